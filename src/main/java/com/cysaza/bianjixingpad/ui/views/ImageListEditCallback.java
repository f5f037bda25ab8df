/*
 * Carries out the RemoveSelectDialog choices on the layout's selected cell: rotate either way,
 * toggle the original aspect, remove the cell or its whole column, or clear everything. Each
 * per-cell option finds its cell by splitting layout.selectedIndex into a clipColumns index and a
 * cell index with maxClipsPerColumn, edits through the gesture listener's layout, then calls
 * relayout(false). The removal options also reset maxClipsPerColumn, minRowCount and
 * minColumnCount, so later index splits match the new shape.
 */
package com.cysaza.bianjixingpad.ui.views;

import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.ui.dialogs.DialogOptionCallback;
import com.cysaza.bianjixingpad.ui.dialogs.RemoveSelectDialog;

/**
 * Implements the DialogOptionCallback to provide the implementation for the
 * options in the RemoveSelectDialog.
 */
class ImageListEditCallback implements DialogOptionCallback{
	final ImageListGestureListener listener;
	
	ImageListEditCallback(ImageListGestureListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onOptionOne() {
	    // The quotient of selectedIndex by maxClipsPerColumn is the column and the remainder is
	    // the cell; for example, index 7 with 3 per column gives column 2, cell 1. The range is
	    // checked by onDoubleTap before the dialog opens.
	    int row = listener.layout.selectedIndex/listener.layout.maxClipsPerColumn;
        int image = listener.layout.selectedIndex - (listener.layout.selectedIndex/listener.layout.maxClipsPerColumn)*listener.layout.maxClipsPerColumn;
	    EffectClip clip = (EffectClip) ((ImageCell) listener.layout.clipColumns.get(row).cells.get(image)).effect;
        if (clip != null) {
            clip.rotateClockwise();
        }
        listener.layout.relayout(false);

	}
	
   // Remove the selected picture or picture rows.
	@Override
	public void onOptionOneFor(RemoveSelectDialog dialog) {

	    int row = listener.layout.selectedIndex/listener.layout.maxClipsPerColumn;
        int image = listener.layout.selectedIndex - (listener.layout.selectedIndex/listener.layout.maxClipsPerColumn)*listener.layout.maxClipsPerColumn;
       
		// Cell 0 removes the whole column. Its cells are released from last to first, so each
		// removeCell index stays valid, and then the column itself is dropped.
		if(image ==0){
		    for(int i =listener.layout.clipColumns.get(row).size()-1 ;i>=0;i--)
		        listener.layout.clipColumns.get(row).removeCell(i);
		    listener.layout.clipColumns.remove(row);
		}
		else
	        listener.layout.clipColumns.get(row).removeCell(image);
	    // Clears the selection and rebuilds the size bounds from the remaining columns.
	    // maxClipsPerColumn becomes the longest column, minRowCount is at least 3, and
	    // minColumnCount is at least 4; for example, columns of 2 and 5 cells give 5, 5 and 4.
	    listener.layout.selectedView =null;
	   
	    listener.layout.maxClipsPerColumn = 0;
        listener.layout.minRowCount = 3;
        listener.layout.minColumnCount = 4;
        for(int i=0;i<listener.layout.clipColumns.size();i++){
            ImageColumn imageColumn = listener.layout.clipColumns.get(i);
            if(imageColumn.size()>listener.layout.maxClipsPerColumn )
                listener.layout.maxClipsPerColumn = imageColumn.size()  ;
            if(imageColumn.size()>listener.layout.minRowCount)
                listener.layout.minRowCount = imageColumn.size();
        }
        if(listener.layout.clipColumns.size()>4)
            listener.layout.minColumnCount = listener.layout.clipColumns.size();

	   
		listener.layout.relayout(false);

	}

	@Override
	public void onOptionTwo() {
	    int row = listener.layout.selectedIndex/listener.layout.maxClipsPerColumn;
        int image = listener.layout.selectedIndex - (listener.layout.selectedIndex/listener.layout.maxClipsPerColumn)*listener.layout.maxClipsPerColumn;
        EffectClip clip = (EffectClip) ((ImageCell) listener.layout.clipColumns.get(row).cells.get(image)).effect;
        if (clip != null) {
            clip.rotateCounterClockwise();
        }
        listener.layout.relayout(false);
	}
	// Remove all the pictures.
	@Override
	public void onOptionTwoFor(RemoveSelectDialog dialog) {
		// After clearAll the bounds return to their empty values: no clips per column, 3 rows and
		// 4 columns.
		listener.layout.clearAll();
		listener.layout.maxClipsPerColumn = 0;
        listener.layout.minRowCount = 3;
        listener.layout.minColumnCount = 4;
		listener.layout.relayout(false);
	}

	@Override
	public void onOptionThree() {
	    int row = listener.layout.selectedIndex/listener.layout.maxClipsPerColumn;
        int image = listener.layout.selectedIndex - (listener.layout.selectedIndex/listener.layout.maxClipsPerColumn)*listener.layout.maxClipsPerColumn;
		EffectClip clip = (EffectClip) ((ImageCell) listener.layout.clipColumns.get(row).cells.get(image)).effect;
		if (clip != null) {
			// Flips originalAspect, then calls isReady on the clip before the layout redraws.
			clip.originalAspect = !clip.originalAspect;
			clip.isReady();
		}
		listener.layout.relayout(false);
	}
}
