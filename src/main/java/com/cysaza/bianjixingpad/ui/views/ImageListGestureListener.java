/*
 * Turns gestures on the image list into actions on the selected cell, which is found by splitting
 * layout.selectedIndex by maxClipsPerColumn. A confirmed single tap highlights the cell and posts
 * message 1 to the layout handler after 300 ms; a double tap or a press cancels any such pending
 * message. A double tap opens RemoveSelectDialog with an ImageListEditCallback. A press starts a
 * drag whose shadow is the clip's bitmap and whose local state is the clip.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cysaza.bianjixingpad.QditorActivity;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.RemoveSelectDialog;

final class ImageListGestureListener extends GestureDetector.SimpleOnGestureListener{
	
	final ImageListLayout layout;
	
	ImageListGestureListener(ImageListLayout layout) {
		this.layout = layout;
	}
	
	// Open the RemoveSelectDialog menu
	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    // Drops any message 1 still pending from onSingleTapConfirmed, then stops playback.
	    layout.handler.removeMessages(1);
	    QditorApplication.player.stop();
  

	    // isVideo is true for every mediaType other than 1.
	    boolean isVideo = layout.mediaType != 1;
	    int row = layout.selectedIndex/layout.maxClipsPerColumn;
        int image = layout.selectedIndex - (layout.selectedIndex/layout.maxClipsPerColumn)*layout.maxClipsPerColumn;
	    

	    // The dialog opens only for an existing cell whose clip yields a bitmap; otherwise false
	    // is returned and nothing is shown.
	    if ( row <= layout.clipColumns.size() - 1 && image <= layout.clipColumns.get(row).size()-1 ) {
	        Clip clip = layout.clipColumns.get(row).getCell(image).effect;
	        if ( (EditorUtil.getClipBitmap(clip) != null)) {
	            RemoveSelectDialog removeSelectDialog = new RemoveSelectDialog(layout.context, isVideo, new ImageListEditCallback(ImageListGestureListener.this));
	            removeSelectDialog.updateOriginAspectText(clip);
	            removeSelectDialog.show();
	        } else
	            return false;
	    }
	    else
	        return false;

		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// The true return becomes the detector's result for the down event.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	    MediaConfig.logEvent("OnShowPress", String.valueOf(e.getY()));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	    layout.handler.removeMessages(1);
        // Leaves the player screen's edit mode first if its state is anything other than
        // STATE_NONE.
        if (QditorApplication.player.playerScreen != null
                && QditorApplication.player.playerScreen.getEditState() != CPlayerScreen.STATE_NONE) {
            QditorApplication.player.playerScreen
                    .exitEditMode(true);
        }
	    int row = layout.selectedIndex/layout.maxClipsPerColumn;
	    int image = layout.selectedIndex - (layout.selectedIndex/layout.maxClipsPerColumn)*layout.maxClipsPerColumn;
      if ( row <= layout.clipColumns.size() - 1 && image <= layout.clipColumns.get(row).size()-1 ) {
            Clip clip = layout.clipColumns.get(row).getCell(image).effect;
            Bitmap bmp = EditorUtil.getClipBitmap(clip);
            if (bmp == null) {
                return;
            }

            CTimelineCtrl.trackCount = 2;

            // ImageDragShadowBuilder draws this static bitmap, so it must be set before startDrag.
            ImageListLayout.placeholderBitmap = bmp;
            // The drag data carries the selected view's tag as text/plain.
            ClipData.Item item = new ClipData.Item((CharSequence) layout.selectedView.getTag());

            String[] mimeTypes = { "text/plain" };
            ClipData dragData = new ClipData((CharSequence) layout.selectedView.getTag(), mimeTypes, item);
            ImageDragShadowBuilder myShadow = new ImageDragShadowBuilder(layout.selectedView);

            layout.highlightCell(row,image);
            QditorActivity.pendingActionId = layout.selectedIndex/layout.maxClipsPerColumn;
            // selectedIndex % maxClipsPerColumn equals image above, so the local state is the same
            // clip that was checked for a bitmap.
            layout.selectedView.startDrag(dragData, myShadow, layout.clipColumns.get(QditorActivity.pendingActionId).getCell((layout.selectedIndex)% layout.maxClipsPerColumn).effect, 0);
        }
    }
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Taps do nothing while the main activity or its timeline is absent, but they still return
		// true.
		if (QditorMainActivity.instance != null && QditorMainActivity.instance.timeline != null) {

		    int row = layout.selectedIndex/layout.maxClipsPerColumn;
	        int image = layout.selectedIndex - (layout.selectedIndex/layout.maxClipsPerColumn)*layout.maxClipsPerColumn;
            
	        if ( row <= layout.clipColumns.size() - 1 && image <= layout.clipColumns.get(row).size()-1 ) {
	            layout.highlightCell(row,image);
	            // Removing before sending keeps at most one message 1 pending, so taps less than
	            // 300 ms apart restart the delay.
	            layout.handler.removeMessages(1);
	            Message msg = layout.handler.obtainMessage();
	            msg.what = 1;
	            layout.handler.sendMessageDelayed(msg, 300);
	        }
	    }

		return true;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
}
