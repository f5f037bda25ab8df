/*
 * Lays out clip thumbnails on an absolute grid: each ImageColumn in clipColumns is drawn as one
 * horizontal line of ListCellView cells, with each line placed below the previous one. Lines are
 * padded with empty cells to at least minRowCount cells, and empty lines are added until there are
 * minColumnCount lines. A cell is addressed by the flat index columnIndex * maxClipsPerColumn +
 * row, which is used for view ids, the selection and the highlight. Callers add clips with
 * addColumn or addClipToColumn, then call relayout to rebuild the views; refreshCell, trimViews
 * and highlightCell later find views by their child order. Selecting a cell applies its clip to
 * the main activity's timeline, and relayout can notify that activity's handler and scroll the
 * horizontal scroll view.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.FileBgmClip;
import com.cysaza.bianjixingpad.effect.clip.FileMovieClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

import java.util.ArrayList;

public class ImageListLayout extends AbsoluteLayout{

	/**
	 * One entry per grid line, in display order.
	 */
	ArrayList<ImageColumn> clipColumns = new ArrayList<ImageColumn>();

	private ArrayList clipViews = new ArrayList();

	public boolean loaded = false;
	/**
	 * Longest line so far and the stride of the flat index; it is only ever raised, never lowered
	 * by removeColumn or clearAll.
	 */
	int maxClipsPerColumn = 0;

	protected Drawable fixedIcon = null, cornerIcon1 = null, cornerIcon2 = null;
	/**
	 * Lines shorter than this are padded with empty cells; addClipToColumn raises it to the
	 * longest line.
	 */
	protected int minRowCount = 3;
	protected int minColumnCount = 4;

	int mediaType = -1;
	/**
	 * Flat index of the selection, -1 for none.
	 */
	int selectedIndex = -1;
	View selectedView = null;
	private int highlightedIndex = -1;
	/**
	 * Cell last passed to highlightCell, kept so its highlight can be redrawn off.
	 */
	private int prevRow = -1, prevColumn = -1;
	static Bitmap placeholderBitmap = null;
	Context context;
	Handler handler;
	
	private ScrollView scrollView;
	HorizontalScrollView horizontalScrollView;
	
	/**
	 * the cell size and the distance between cells horizontally and vertically (in pixels)
	 */
	private int cellWidth, cellHeight, horizontalGap, verticalGap; 
	
	/**
	 * Kind of list shown; selects the update message sent after layout.
	 */
	private int listType;
	/**
	 * Append a clip to the column at columnIndex.
	 */
	public void addClipToColumn(Clip clip, int columnIndex) {
		// -1 means no column; any other value must be a valid index.
		if (columnIndex != -1) {
			ImageColumn addedColumn = clipColumns.get(columnIndex);
			ImageCell cell = new ImageCell(this);
			cell.effect = clip;
			addedColumn.addCell(cell);

			// Growing past the old maximum changes the index stride and the padding, so relayout
			// is needed before ids and refreshCell positions match again.
			if (addedColumn.size() > maxClipsPerColumn)
				maxClipsPerColumn = addedColumn.size();

			if (addedColumn.size() > minRowCount)
				minRowCount = addedColumn.size();
		}
	}
	/**
	 * Append a column holding a single clip.
	 */
	public void addColumn(Clip clip){
		ImageColumn column = new ImageColumn(this);
		ImageCell cell = new ImageCell(this);
		cell.effect = clip;
		column.addCell(cell);
		clipColumns.add(column);
		if(1 > maxClipsPerColumn)
			maxClipsPerColumn = 1;
	}
	
	public ImageListLayout(Context context) {
		super(context);
		this.context = context;
		loaded = false;
		cellWidth = 150;
		cellHeight = 125;
		horizontalGap = 0;
		verticalGap = 0;
		initHandler();
	}
	public ImageListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loaded = false;
		cellWidth = 150;
		cellHeight = 125;
		horizontalGap = 0;
		verticalGap = 0;
		initHandler();
	}

	/**
	 * set the system highlighted cell.
	 */
	final void highlightCell(int row, int column) {
		// Acts only when the selection changed since the last highlight: it redraws the previous
		// cell without highlight, then the new one. The first argument reaches refreshCell as the
		// column, as select passes it, so selectedIndex must be set first.
		if (highlightedIndex != selectedIndex) {
			highlightedIndex = selectedIndex;
			if (prevRow > -1 && prevColumn > -1)
				refreshCell(prevRow, prevColumn);
			prevRow = row;
			prevColumn = column;
			refreshCell(row, column);
		}
	}
	
	
	private void initHandler()
	{
		handler= new ImageListHandler(this);
	}
	
	
	/**
	 * Opens the clip at the selected index.
	 */
	final void selectClip() {
		// convert the selected index to column and row
		int columnIndex = selectedIndex / maxClipsPerColumn;
		// With maxClipsPerColumn 3, index 7 is column 2, row 1.
		int row = selectedIndex % maxClipsPerColumn;

		// Indexes past the stored clips, such as padding cells, are ignored.
		if (columnIndex > clipColumns.size() - 1 || row > clipColumns.get(columnIndex).cells.size() - 1) 
			return;
		Clip clip = clipColumns.get(columnIndex).getCell(row).effect;
		
		// A cell is ready once its thumbnail is in, as for a press or a double tap.
		if (EditorUtil.getClipBitmap(clip) != null) {
			
			 // Sets shared state in the timeline control and the editor activity before the
			 // timeline applies the clip.
			 CTimelineCtrl.trackCount=2;
			QditorActivity.pendingActionId = columnIndex;
			highlightCell(columnIndex, row);
			QditorMainActivity.instance.timeline.applyClip(clip);
		}
	}

	public Clip getColumnClip(int index) {
		// Clip in the first cell of the line at index.
		return ((ImageCell) clipColumns.get(index).cells.get(0)).effect;
	}

	public void clearAll() {
		// Releases every cell before dropping the columns; maxClipsPerColumn and minRowCount keep
		// their values.
		for (int ii = 0; ii < clipColumns.size(); ii++) {
			ImageColumn columnNii = clipColumns.get(ii);
			
			for(int innerCopy = 0; innerCopy < columnNii.size(); innerCopy++) {
				((ImageCell) columnNii.cells.get(innerCopy)).release();
			}
			columnNii.cells.clear();
		}

		clipColumns.clear();
		clearViews();
	}
	
	public void setCornerIcons(int resourceId1, int resourceId2) {
		// A resource id of 0 means no icon.
		this.cornerIcon1 = resourceId1 == 0 ? null : getResources().getDrawable(resourceId1);
		this.cornerIcon2 = resourceId2 == 0 ? null : getResources().getDrawable(resourceId2);
	}

	public void relayout(boolean notifyUpdated) {
		relayoutFrom(notifyUpdated, -1);
	}
	
	/**
	 * Rebuilds the cell views of all columns, padding with empty cells.
	 */
	public void relayoutFrom(boolean notifyUpdated, int lastColumn) {
		// Views are rebuilt from scratch in this child order: for each line its clip cells, then
		// its padding cells, then the trailing empty lines; refreshCell and trimViews depend on
		// that order.
		clearViews();
		

		int yCopy = 0, xCopy = 0, selectedElement = 0;
		for (int iCopy = 0; iCopy < clipColumns.size(); iCopy++) {
			ImageColumn columnI = clipColumns.get(iCopy);
			xCopy = 0;
			for (int jCopy = 0; jCopy < columnI.size(); jCopy++) {
				Clip clip = columnI.getCell(jCopy).effect;
				// Only clip cells get a gesture listener, a touch listener and an id; padding
				// cells get none of these.
				ListCellView view = new ListCellView(context,new ImageListGestureListener(this));
				
				view.setClip(clip);
				view.setSize(cellWidth, cellHeight);
				view.setFixedIcon(fixedIcon);
				view.setCornerIcon1(cornerIcon1);
				view.setCornerIcon2(cornerIcon2);
				view.setCol(jCopy);
				view.setListType(listType);

				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						cellWidth, cellHeight, xCopy, yCopy);
				view.setLayoutParams(params);
				view.setId(iCopy * maxClipsPerColumn + jCopy);
				columnI.getCell(jCopy).bounds = new Rect(xCopy, yCopy, xCopy + cellWidth, yCopy + cellHeight);
				addView(view);
				view.setOnTouchListener(new ImageListTouchListener(this));
				xCopy += cellWidth + horizontalGap;
			}
			
			// selectedElement becomes the right edge of lastColumn's last clip cell, padding
			// excluded.
			if (lastColumn == iCopy)
				selectedElement = xCopy;

			for (int jCopy = columnI.size(); jCopy < minRowCount; jCopy++) {
				ListCellView lastClipView = new ListCellView(context);
				lastClipView.setSize(cellWidth, cellHeight);
				lastClipView.setFixedIcon(fixedIcon);
				lastClipView.setListType(listType);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						cellWidth, cellHeight, xCopy, yCopy);
				lastClipView.setLayoutParams(params);
				addView(lastClipView);
				xCopy += cellWidth + horizontalGap;
			}

			yCopy += cellHeight + verticalGap;
			xCopy = 0;
		}
		for (int iCopy = clipColumns.size(); iCopy < minColumnCount; iCopy++) {
			for (int jCopy = 0; jCopy < minRowCount; jCopy++) {
				ListCellView lastClipView = new ListCellView(context);
				lastClipView.setSize(cellWidth, cellHeight);
				lastClipView.setFixedIcon(fixedIcon);
				lastClipView.setListType(listType);
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						cellWidth, cellHeight, xCopy, yCopy);
				lastClipView.setLayoutParams(params);
				addView(lastClipView);
				xCopy += cellWidth + horizontalGap;
			}
			yCopy += cellHeight + verticalGap;
			xCopy = 0;
		}
		
		// Type 61 sends message 17 and type 11 sends message 18 to the main activity's handler;
		// other types send nothing.
		if (notifyUpdated) {
			if(listType == 61)
			{
				Message  msg = QditorMainActivity.instance.handler.obtainMessage(); 
				msg.what = 17;
				QditorMainActivity.instance.handler.sendMessage(msg);
			}
			else if(listType == 11)
			{
				Message  msg = QditorMainActivity.instance.handler.obtainMessage(); 
				msg.what = 18;
				QditorMainActivity.instance.handler.sendMessage(msg);
			}
		}
			
		// && binds tighter than ||, so type 11 gets here even with lastColumn -1; then
		// selectedElement is 0, scrollWidth is not positive and nothing scrolls.
		// horizontalScrollView must be set for both list types.
		if(lastColumn >= 0 && listType == 61 || listType == 11)
		{	
			// How far the selected line's end lies past the viewport, e.g. 900 - 600 = 300 pixels;
			// the scroll is posted so it runs after layout.
			int scrollWidth = selectedElement - horizontalScrollView.getWidth();
			if(scrollWidth >0)
			{
				horizontalScrollView.post(new ImageListScrollTask(this,scrollWidth));
			}
		}
	}

	/**
	 * Drops the drawing caches of views held in clipViews, then removes every child view.
	 */
	public void clearViews() {
		for (int ii = 0; ii < clipViews.size(); ii++)
			((ImageView) clipViews.get(ii)).destroyDrawingCache();
		clipViews.clear();
		this.removeAllViews();
	}

	public void removeColumn(int index) {
		// Removes the data only, from the last cell back to the first; the views stay until the
		// next relayout or trimViews.
		ImageColumn column = clipColumns.get(index);
		for(int ii = column.size()-1; ii>= 0; ii--)
			column.removeCell(ii);
		clipColumns.remove(index);
	}


	public void setCellSize(int width,int height)
	{
		cellWidth  = width;
		cellHeight =  height; 
	}

	/**
	 * Reloads each clip's thumbnail: a clip of type 11 is cast to FileMovieClip, and every other
	 * clip is cast to FileBgmClip.
	 */
	public void recycleClips()
	{
		for(int index = 0;index<clipColumns.size();index++)
		{
			ImageColumn column = clipColumns.get(index);
			for(int index2 = 0;index2 < column.size();index2++)
			{
				Clip clip = ((ImageCell) column.cells.get(index2)).effect;
				if(clip.clipType == 11L)
				{
					FileMovieClip movieClip = (FileMovieClip) clip;
					movieClip.loadThumbnail(); 
				}
				else
				{
					FileBgmClip fileBgmClip = (FileBgmClip) clip;
					fileBgmClip.loadThumbnail();
				}
			}
		}
	}
	

	/**
	 * Set the pixel spaces between the icons horizontally and vertically.
	 * @param hGap the horizontal space between abreast icons (default 0). 
	 * @param vGap the vertical space between abreast icons (default 0). 
	 */
	public void setGaps(int hGap,int vGap) 
	{
		this.horizontalGap  = hGap;
		this.verticalGap    = vGap;
	}

	/**
	 * Removes the views of the last column, or relays out when there are few columns.
	 */
	public void trimViews() 
	{
		// With at most minColumnCount lines, empty padding lines may follow the last one, so the
		// whole grid is relaid out without notifying. Otherwise the last line's views are the
		// final children, and max(size, minRowCount) of them are removed from the end.
		int lastColumn = clipColumns.size() - 1;
		if(lastColumn< minColumnCount)
			relayout(false);
		else {
			ImageColumn column = clipColumns.get(lastColumn); 
			int count = column.size();
			count = count < minRowCount ? minRowCount : count;
			for(int ii = count -1 ; ii >= 0; ii--)
				removeViewAt(getChildCount() - 1);
		}
	}

	/**
	 * Refresh the icon at position (col,row), while the other icons keeps the same.
	 * @param col    the column the icon.
	 * @param row    the row you want refresh.
	 */
	public void refreshCell(int col, int row)
	{
		int index = 0, num = 0;
		// A cell's child index is the number of views in the lines before it plus row; with
		// minRowCount 3 and lines of 2 and 5 cells, (1,1) sits at 3 + 1 = 4.
		for (int iCopy = 0; iCopy < col; iCopy++)
		{
			ImageColumn column    =  clipColumns.get(iCopy);
			num += column.size() < minRowCount ? minRowCount : column.size();
		}
		index               = num + row;
		ListCellView refreshView       = (ListCellView) this.getChildAt(index);

		if (refreshView != null)
		{
			Clip clip = null;

			// Padding cells get a null clip.
			if(clipColumns.size() > col)
			{
				ImageColumn refreshColumn   = clipColumns.get(col);
				if(refreshColumn.size() > row)
				{
					clip = refreshColumn.getCell(row).effect;
				}
			}

			int refreshIndex  = maxClipsPerColumn * col + row;
			refreshView.setClip(clip);
			refreshView.setSize(cellWidth, cellHeight);
			refreshView.setFixedIcon(fixedIcon);
			refreshView.setCornerIcon1(cornerIcon1);
			refreshView.setCornerIcon2(cornerIcon2);
			refreshView.setCol(row);
			refreshView.setListType(listType);
			// Highlighted when the cell's flat index equals highlightedIndex.
			refreshView.setHighlighted(refreshIndex == highlightedIndex);
			refreshView.invalidate();
		}
	}

	/**
	 * Drops the selection and the highlight, and redraws the cell that was highlighted.
	 */
	public void clearSelection() {
		selectedIndex = -1;
		selectedView = null;
		highlightedIndex = -1;
		// Redraws the old cell so its highlight disappears.
		if (prevRow > -1 && prevColumn > -1)
			refreshCell(prevRow, prevColumn);
		prevRow = prevColumn = -1;
	}

	/**
	 * Selects and highlights the first cell of the column at columnIndex.
	 */
	public void select(int columnIndex) {
		selectedIndex = columnIndex * maxClipsPerColumn;
		highlightCell(columnIndex, 0);
	}

	/**
	 * Scrolls the list so the selected column's line is at the top, smoothly or at once.
	 */
	public void scrollToSelection(boolean smooth) {
		if (selectedIndex < 0 || maxClipsPerColumn == 0)
			return;
		// Line number times the line pitch; index 7, stride 3, cell height 125 and gap 0 give y =
		// 250.
		int y = (selectedIndex / maxClipsPerColumn) * (cellHeight + verticalGap);
		if (smooth)
			scrollView.smoothScrollTo(0, y);
		else
			scrollView.scrollTo(0, y);
	}

	public void scrollToBottom() {
		// Scrolls by this layout's full height; ScrollView clamps that to its maximum scroll.
		scrollView.scrollTo(0, getHeight());
	}

	public int getBaseClipCount() {
		return clipColumns.size();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A relayout after this draws no icons until they are set again.
		fixedIcon = cornerIcon1 = cornerIcon2 = null;
	}

	public void setFixedResource(int res) {
		// A resource id of 0 means no icon.
		fixedIcon = res == 0 ? null : getResources().getDrawable(res);
	}


	public void setHScrollView(HorizontalScrollView horizontalScrollView) {
		this.horizontalScrollView = horizontalScrollView;
	}


	public void setListType(int type) {
		this.listType = type;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
}
