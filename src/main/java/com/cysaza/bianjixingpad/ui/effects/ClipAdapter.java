/*
 * Feeds a grid of clip thumbnails that reuses convertView. For effect types 42, 43, 53 and 55 it
 * puts an add button in cell 0 and shifts every clip one cell along. Two view types keep the add
 * cell and the thumbnail cells in separate recycling pools. Touching a thumbnail records
 * selectedIndex, touchedView and the drag bitmap through ClipTouchListener. ClipGestureListener
 * then starts drags, opens dialogs, or posts message 1, which makes ClipHandler call
 * selectCurrentClip and apply the clip to the timeline.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectThumbView;

import java.util.ArrayList;

/**
 * Custom adapter for displaying a grid of clip thumbnails made with Grid View
 */
public class ClipAdapter extends BaseAdapter {
	private int cellSpacingY;
	private int columns;
	private int cellSpacingX;
	/**
	 * Static, shared by all adapters and read by ClipDragShadow; ClipTouchListener sets it to the
	 * touched clip's bitmap.
	 */
	static Bitmap dragBitmap = null;
	public ArrayList clips = new ArrayList();
	public boolean editable = false;

	/**
	 * Holds the clip index of the last touched cell, not its grid position.
	 */
	int selectedIndex = -1;
	View touchedView = null;
	/**
	 * Chooses which double-tap action ClipGestureListener runs (0, 2 or 3).
	 */
	int gestureMode = -1;
	/**
	 * Effect type used by ClipGestureListener, together with gestureMode, to pick a dialog.
	 */
	int clipType = -1;
	Handler handler;
	int highlightedIndex = -1;

	Context context;
	protected int layoutMode;
	protected Drawable fixedIcon;
    protected Drawable changedIcon;

	private void createHandler() {
		// The Handler binds to the constructing thread's Looper.
		handler = new ClipHandler(this);
	}

	private int padding;
	private int itemWidth;
	private int itemHeight;
	private int placeholderResId;
	
	private boolean hasAddButton;
	/**
	 * Effect type passed to addEffect by the add button; it is set only when hasAddButton is true.
	 */
	int addType;
	/**
	 * @param context
	 * @param type
	 *            effect type; types 42, 43, 53 and 55 show an add button in the first cell
	 */
	public ClipAdapter(Context context, int type) {
		this.context = context;
		layoutMode = 2;
		fixedIcon = null;
		changedIcon = this.context.getResources().getDrawable(R.drawable.clip_edited);
		offset = 0;
		drawMargin = 1;
		editable = false;
		position = -1;
		setItemWidth(150);
		setItemHeight(125);
		hasAddButton = false;
		// Only these four types get the add cell.
		if(type == 42 || type == 43 || type == 53 || type == 55)
		{
			hasAddButton = true;
			addType = type;
		}
		createHandler();
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setCellSpacingY(int dat){
		cellSpacingY = dat;
	}
	
	public void setCellSpacingX(int dat){
		cellSpacingX = dat;
	}
	
	public void addClip(Clip clip) {
		clips.add(clip);
	}

	public int getClipCount() {
		return clips.size();
	}

	@Override
	public int getCount() {

		int ccount = clips.size();
		// The add button takes up a cell of its own.
		if(hasAddButton )  ++ccount;
		int mincount = 12;
		if (ccount < mincount) return mincount;

		// With the add cell, 11 clips make 12 cells; with 5 columns the remainder is 2, giving 5 -
		// 2 + 12 = 15 cells. columns must be non-zero once the count reaches 12.
		int remainder = ccount % columns;
		int total = remainder == 0 ? ccount : columns - remainder + ccount;

		return total;
	}

	@Override
	public Object getItem(int position) {
		return position < clips.size() ? clips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
        // BaseAdapter's default puts every cell in type 0.
        if(!hasAddButton) return super.getItemViewType(position);
        else
        {
        	// The add cell is type 0 and thumbnails are type 1, so a recycled add layout never
        	// arrives as convertView for a thumbnail, where the EffectThumbView cast would fail.
        	if(position == 0) return 0;
        	else return 1;
        }
	}
	
	@Override
    public int getViewTypeCount() {
		// BaseAdapter returns 1, so this gives 2 with the add cell and 1 without.
		int count = super.getViewTypeCount() ; 
		if(hasAddButton ) ++ count;
		else count =  super.getViewTypeCount();
        return count; 
    }
	
	private int offset;
	private int drawMargin;
	public int position;

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setPlaceholderResId(int placeholderResId) {
		this.placeholderResId = placeholderResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectThumbView clipThumbView;
		View v = convertView;
		
		if (hasAddButton  && position == 0) {
			AddButtonHolder holder;
			if(convertView == null)
			{
				// A new add cell is inflated, sized like the thumbnails, and stores its holder in
				// the plain tag.
				v = View.inflate(context, R.layout.efs_add, null);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
				v.setLayoutParams(layoutParams);
				
				holder = new AddButtonHolder(this);
				holder.addButton = (ImageButton) v.findViewById(R.id.btn_add);
				v.setTag(holder);
			}
			else
			{
				holder = (AddButtonHolder) convertView.getTag();
			}
			// Uses a keyed tag so the holder in the plain tag is left in place.
			v.setTag(R.string.fileIndex, position);
			// A new listener is attached on each bind; it only reads adapter.addType.
			holder.addButton.setOnClickListener(new AddButtonClickListener(this));
		}
		else
		{
            if (convertView == null) {
                    clipThumbView = new EffectThumbView(parent.getContext(), new ClipGestureListener(this));
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
                    clipThumbView.setLayoutParams(layoutParams);
            } else {
                    clipThumbView = (EffectThumbView) convertView;
                    // Clears a recycled thumbnail's old bitmap before it is rebound.
                    clipThumbView.setImageBitmap(null);
            }

            // the add button occupies the first cell
            if (hasAddButton)
                    --position;
            
            // From here position is the clip index: with the add cell, grid position 3 shows clip
            // 2.
            this.position = position;
            clipThumbView.setSize(itemWidth, itemHeight);
            clipThumbView.setDrawMargin(drawMargin);
            clipThumbView.setFixedIcon(fixedIcon);
            clipThumbView.setAdapterFlag(getClipType());
            // Padding cells get no clip; ClipTouchListener ignores their ids because they are at
            // or past the clip count.
            if (position >= clips.size()) {
                    clipThumbView.setClip(null);
            } else {
                    Clip clip = (Clip) clips.get(position);
                    // A null entry hands back the given convertView untouched.
                    if (clip == null) return convertView;
                    
                    clipThumbView.setClip(clip);
                    clipThumbView.setHighlighted(position == highlightedIndex);
                    clipThumbView.setChangedIcon(changedIcon);
                    clipThumbView.setOnTouchListener(new ClipTouchListener(this));
            }
            // The id carries the clip index to ClipTouchListener.
            clipThumbView.setId(position);
            // This empty-string tag becomes the ClipData label and item text when
            // ClipGestureListener starts a drag.
            clipThumbView.setTag("");
            v = clipThumbView;
		}
		return v;
	}

	void selectCurrentClip() {
		// Sets the static track count on the timeline control to 2 before the clip is applied.
		CTimelineCtrl.trackCount = 2;

		// Needs selectedIndex in range, or get throws.
		Clip clip = (Clip) clips.get(selectedIndex);
		if (highlightedIndex != selectedIndex) {
			highlightedIndex = selectedIndex;
			this.notifyDataSetChanged();
		}

		QditorMainActivity.instance.timeline.applyClip(clip);
	}

	public void removeAllClips() {
		if (!clips.isEmpty()) {
			int count = clips.size();
			for(int i = 0;i < count; ++i)
			{
				Clip clip = (Clip)clips.get(i);
				// Each clip is handed to EditorUtil.releaseClip before the list is emptied.
				EditorUtil.releaseClip(clip);
			}
			clips.clear();
		}
	}

	public void resetClips() {
		// Reloads the thumbnails without notifying, so callers must trigger the redraw.
		highlightedIndex = -1;
		if (!clips.isEmpty()) {
			int count = clips.size();
			for(int i = 0;i < count; ++i)
			{
				Clip clip = (Clip)clips.get(i);
				clip.loadThumbnail();
			}
		}
	}

	/**
	 * Drops the highlight and redraws the grid.
	 */
	public void clearSelection() {
		highlightedIndex = -1;
		notifyDataSetChanged();
	}

	/**
	 * Loads every clip's thumbnail and source data.
	 */
	public void loadEffects() {
		for (int i = 0; i < clips.size(); ++i) {
			((Clip) clips.get(i)).loadThumbnail();
		}
	}

	/**
	 * Reloads the clips and redraws the grid.
	 */
	public void refresh() {
		loadEffects();
		notifyDataSetChanged();
	}

	public void checkEmpty() {
		if (clips.isEmpty()) {
	
		}
	}

	public void recycle() {
		// Releases the clips and drops fixedIcon so loadFixedIcon loads it again.
		removeAllClips();
		fixedIcon = null;
	}

	public void setGestureMode(int gestureMode) {
		this.gestureMode = gestureMode;
	}

	public int getClipType() {
		return clipType;
	}

	public void setClipType(int clipType) {
		this.clipType = clipType;
	}

	/**
	 * Load Fixed thumb icon, only for editors item.
	 */
	public void loadFixedIcon() {
		// Loaded only once; placeholderResId must be set first, because its default 0 is not a
		// valid resource id.
		if (fixedIcon == null) {
			fixedIcon = context.getResources().getDrawable(placeholderResId);
		}
	}
}
