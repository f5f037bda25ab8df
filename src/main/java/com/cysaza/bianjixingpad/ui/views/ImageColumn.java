package com.cysaza.bianjixingpad.ui.views;

import java.util.ArrayList;

import com.cysaza.bianjixingpad.core.EditorUtil;

/**
*
* The class represents a Column for the cells frame in the ImageListLayout class.
*
*/
public class ImageColumn{
    final ImageListLayout layout;
    /**
     * Untyped list of ImageCell entries; getCell casts each one.
     */
    ArrayList cells;

    public ImageColumn(ImageListLayout layout){
        this.layout = layout;
        cells = new ArrayList();
    }
    /**
     * Get the number of cells in the column.
     */
    public int size() {
        return cells.size();
    }

    /**
     * Remove a cell from the column and release its clip.
     */
    public void removeCell(int position) {
      
        // Out-of-range positions are ignored. The clip is released before its cell leaves the
        // list.
        if (position >= 0 && position < cells.size()) {

            EditorUtil.releaseClip(this.getCell(position).effect);
            this.cells.remove(position);
        }
    }

    /**
     * Add a cell to the column.
     */
    public void addCell(ImageCell imageCell) {
        this.cells.add( imageCell);
    }
    /**
     * Get the cell at the index in the column.
     */
    public ImageCell getCell(int position) {
        return (ImageCell) this.cells.get(position);
    }
  
}
