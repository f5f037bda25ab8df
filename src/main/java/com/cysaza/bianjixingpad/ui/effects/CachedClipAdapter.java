/*
 * Feeds a grid of clip thumbnails and pads it with empty cells to at least 12 and to whole rows.
 * It builds one EffectThumbView per position and keeps it in a map instead of reusing convertView.
 * A touch on a cell goes through CachedClipTouchListener, which records selectedIndex, touchedView
 * and the shared drag bitmap. Message 1 sent to the handler then calls selectCurrentClip, which
 * highlights the cell and applies the clip to the main activity's timeline. recycle releases the
 * clips and both bitmaps.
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

import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.BitmapUtils;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;
import com.cysaza.bianjixingpad.ui.views.EffectThumbView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Custom adapter for displaying a grid of clip thumbnails made with Grid View
 */
public class CachedClipAdapter extends BaseAdapter {
        private int columns;
        /**
         * Static, so every instance shares it; CachedClipDragShadow draws it, and
         * CachedClipTouchListener points it at the default background or the fallback bitmap on
         * each touch.
         */
        static Bitmap dragBitmap = null;
        public ArrayList clips = new ArrayList();
        /**
         * Maps the boxed position to the EffectThumbView built for it; entries stay until
         * clearCache, so each position keeps its own view.
         */
        private HashMap cachedViews = new HashMap();

        public boolean editable = false;

        /**
         * Clip index of the last touched cell, set by CachedClipTouchListener; selectCurrentClip
         * reads it without a range check.
         */
        int selectedIndex = -1;
        int gestureMode = -1;
        int clipType = -1;
        Handler handler;
        /**
         * Index of the cell drawn highlighted; -1 means none.
         */
        int highlightedIndex = -1;
        View touchedView = null;
        /**
         * Item-sized RGB_565 bitmap that the touch listener creates when there is no default
         * background; recycle releases it.
         */
        Bitmap fallbackBitmap = null;
        Context context;
        protected int layoutMode;
        private Drawable fixedIcon;
        protected Drawable changedIcon;
        private int drawMargin;
        Bitmap defaultBackground;

        private void createHandler() {
                // Handler() binds to the calling thread's Looper, so the adapter must be built on
                // a thread that has one, normally the UI thread.
                handler = new CachedClipHandler(this);
        }

        /**
         * @param context
         */
        public CachedClipAdapter(Context context, int type) {
                this.context = context;
                layoutMode = 2;
                fixedIcon = null;
                changedIcon = this.context.getResources().getDrawable(
                                R.drawable.clip_edited);
                drawMargin = 1;
                editable = false;
                position = -1;
                // Default cell size is 150x125; loadDefaultBackground and the fallback bitmap use
                // whatever size is set when they run.
                setItemWidth(150);
                setItemHeight(125);

                createHandler();
        }

        public void setColumns(int columns) {
                this.columns = columns;
        }

        public void addClip(Clip clip) {
                clips.add(clip);
        }

        @Override
        public int getCount() {

                int ccount = clips.size();
                // With fewer than 12 clips the grid still shows 12 cells, the extra ones empty.
                int mincount = 12;
                if (ccount < mincount)
                        return mincount;

                // Rounds up to whole rows: 13 clips with 4 columns gives remainder 1 and 4 - 1 +
                // 13 = 16 cells. columns must be non-zero here or the modulo throws
                // ArithmeticException, so setColumns has to come first.
                int remainder = ccount % columns;
                return remainder == 0 ? ccount : columns - remainder + ccount;
        }

        @Override
        public Object getItem(int position) {
                // Padding cells past the last clip map to null.
                return position < clips.size() ? clips.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        public int position;

        public void setItemWidth(int itemWidth) {
                this.itemWidth = itemWidth;
        }

        public void setItemHeight(int itemHeight) {
                this.itemHeight = itemHeight;
        }

        int itemWidth;
        int itemHeight;

        /**
         * Drops the per-position views so the next getView builds fresh ones.
         */
        public void clearCache() {
                cachedViews.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                boolean first = false;
                EffectThumbView clipThumbView;
                View v = convertView;
                // Views come from the map, not from convertView, so a position keeps its view and
                // any running animation across scrolls.
                clipThumbView = (EffectThumbView) cachedViews.get(position);

                if (clipThumbView == null) {
                        clipThumbView = new EffectThumbView(parent.getContext(),
                                        new EffectGestureListener(this));
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth,
                                        itemHeight);
                        clipThumbView.setLayoutParams(layoutParams);
                        // first marks a newly built view; it gates both caching and the start of
                        // the animation.
                        first = true;
                }

                this.position = position;
                clipThumbView.setSize(itemWidth, itemHeight);
                clipThumbView.setDrawMargin(drawMargin);
                clipThumbView.setFixedIcon(fixedIcon);
                clipThumbView.setAdapterFlag(getClipType());
                // A padding cell shows nothing: the clip, image and click listener are all
                // cleared.
                if (position >= clips.size()) {
                        clipThumbView.setClip(null);
                        clipThumbView.setImageDrawable(null);
                        clipThumbView.setOnClickListener(null);
                } else {
                        Clip clip = (Clip) clips.get(position);
                        if (clip == null) {
                                clipThumbView.setImageDrawable(null);
                                // A null entry returns the given convertView and is never cached,
                                // so the next call builds a new view again.
                                return convertView;
                        }

                        clipThumbView.setDefaultBg(defaultBackground);
                        clipThumbView.setClip(clip);
                        clipThumbView.setHighlighted(position == highlightedIndex);
                        clipThumbView.setChangedIcon(changedIcon);
                        // A new touch listener is attached on each bind; it reads the adapter's
                        // state, not data held by the view.
                        clipThumbView.setOnTouchListener(new CachedClipTouchListener(this));

                        if (clip.animation != null) {
                                // Only a newly built view receives the animation with restart set;
                                // later binds leave the running drawable alone.
                                if (first) {
                                        clipThumbView.setImageDrawable(clip.animation);
                                        clip.animation.setVisible(true, true);
                                }
                        } else
                                clipThumbView.setImageDrawable(null);
                }
                // The id is the clip index that CachedClipTouchListener reads back as
                // selectedIndex.
                clipThumbView.setId(position);
                clipThumbView.setTag("");
                if (first)
                        cachedViews.put(position, clipThumbView);
                v = clipThumbView;

                return v;
        }

        void selectCurrentClip() {
                // Sets the static track count on the timeline control to 2 before the clip is
                // applied.
                CTimelineCtrl.trackCount = 2;

                // Throws IndexOutOfBoundsException if selectedIndex is -1 or past the end, so a
                // clip must have been touched first.
                Clip clip = (Clip) clips.get(selectedIndex);
                // Redraws only when the highlight actually moves.
                if (highlightedIndex != selectedIndex) {
                        highlightedIndex = selectedIndex;
                        this.notifyDataSetChanged();
                }

                QditorMainActivity.instance.timeline.applyClip(clip);
        }

        public void removeAllClips() {
                if (!clips.isEmpty()) {
                        int count = clips.size();
                        for (int i = 0; i < count; ++i) {
                                Clip clip = (Clip) clips.get(i);
                                // Each clip is handed to EditorUtil.releaseClip before the list is
                                // emptied.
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
                        for (int i = 0; i < count; ++i) {
                                Clip clip = (Clip) clips.get(i);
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

        public void recycle() {
                // Releases the clips first, then both bitmaps, which are nulled so the touch
                // listener recreates the fallback later; fixedIcon is dropped so loadFixedIcon
                // loads it again.
                removeAllClips();

                BitmapUtils.recycleBitmap(fallbackBitmap);
                fallbackBitmap = null;
                fixedIcon = null;
                BitmapUtils.recycleBitmap(defaultBackground);
                defaultBackground = null;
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

        private int placeholderResId;

        public void setPlaceholderResId(int placeholderResId2) {
                this.placeholderResId = placeholderResId2;
        }

        /**
         * Load Fixed thumb icon, only for editors item.
         */
        public void loadFixedIcon() {
                // Loaded only once; placeholderResId must be set first, because its default 0 is
                // not a valid resource id.
                if (fixedIcon == null) {
                        fixedIcon = context.getResources().getDrawable(
                                        placeholderResId);
                }
        }

        public void loadDefaultBackground(int resId) {
                // Decodes the resource and scales it to the current itemWidth x itemHeight, so it
                // should run after the size setters.
                defaultBackground = BitmapUtils.scaleBitmap(
                                BitmapUtils.decodeResource(context.getResources(),
                                                resId), itemWidth, itemHeight, false);
        }
}
