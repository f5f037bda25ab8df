/*
 * Interprets touches on a clip track item for a CachedClipAdapter. A double tap stops the player
 * and, depending on the adapter's gestureMode and clip type, opens a TextSettingDialog bound to
 * the selected clip. A show press starts a drag of the touched view, carrying the selected clip. A
 * confirmed single tap highlights the selection and schedules message 1 on the adapter's handler.
 * Each gesture reads the adapter's selectedIndex, touchedView and clips, so the adapter must set
 * these before events arrive.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.dialogs.TextSettingDialog;
import com.cysaza.bianjixingpad.ui.views.CPlayerScreen;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

final class EffectGestureListener extends GestureDetector.SimpleOnGestureListener {
	EffectGestureListener(CachedClipAdapter cachedClipadapter) {
		trackAdapter = cachedClipadapter;
	}

	final CachedClipAdapter trackAdapter;

	public boolean onDoubleTap(MotionEvent motionevent) {
		QditorApplication.player.stop();
		switch (trackAdapter.gestureMode) {
		case 0:
			// Mode 0 checks the adapter's own clipType: only types 21 and 22 open the dialog,
			// which is built with true.
			if(trackAdapter.clipType == 21
			|| trackAdapter.clipType == 22){
				TextSettingDialog mTextSettingDialog = new TextSettingDialog(trackAdapter.context, true);
				mTextSettingDialog.bindEffect((Clip) trackAdapter.clips.get(trackAdapter.selectedIndex));
				mTextSettingDialog.show();
			}
			return true;
		case 1:
			return true;
		case 2:
			return true;
		case 3:
			TextSettingDialog mTextSettingDialog ;
			// Mode 3 checks the selected clip's own type instead and always opens the dialog,
			// passing true only for types 21 and 22.
			if(((Clip) trackAdapter.clips.get(trackAdapter.selectedIndex)).clipType == 22 ||
			((Clip) trackAdapter.clips.get(trackAdapter.selectedIndex)).clipType == 21){
				mTextSettingDialog = new TextSettingDialog(trackAdapter.context, true);
			}else{
				mTextSettingDialog = new TextSettingDialog(trackAdapter.context, false);
			}
			mTextSettingDialog .bindEffect((Clip) trackAdapter.clips.get(trackAdapter.selectedIndex));
			mTextSettingDialog .show();
			return true;
		case 4:
			return true;
		default:
			return true;
		}
	}

	public boolean onDoubleTapEvent(MotionEvent motionevent) {
		return true;
	}

	public boolean onDown(MotionEvent motionevent) {
		return true;
	}

	public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1,
			float f, float f1) {
		return true;
	}

	public void onLongPress(MotionEvent motionevent) {
	}

	public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1,
			float f, float f1) {
		return true;
	}

	public void onShowPress(MotionEvent motionevent) {
		if (trackAdapter.touchedView != null) {
			if(QditorApplication.player.playerScreen != null){
				if(QditorApplication.player.playerScreen.getEditState() != CPlayerScreen.STATE_NONE){
					QditorApplication.player.playerScreen.exitEditMode(true);
				}
			}
			CTimelineCtrl.trackCount = 2;
			
			// The view's tag serves as both the drag label and the plain-text item, so it must be
			// a CharSequence or the cast fails.
			ClipData.Item item = new ClipData.Item((CharSequence)trackAdapter.touchedView.getTag());
			String[] str = { ClipDescription.MIMETYPE_TEXT_PLAIN };
			ClipData data = new ClipData((CharSequence)trackAdapter.touchedView.getTag(),str, item);
			CachedClipDragShadow shadow = new CachedClipDragShadow(trackAdapter.touchedView);
			// The highlight is moved to the dragged clip first, so the list redraws it as
			// selected.
			if(trackAdapter.highlightedIndex != trackAdapter.selectedIndex){
				trackAdapter.highlightedIndex = trackAdapter.selectedIndex;
				trackAdapter.notifyDataSetChanged();
			}
			
			// The selected clip is passed as the drag's local state, which drop targets can read
			// from the drag event.
			trackAdapter.touchedView.startDrag(data, shadow, trackAdapter.clips.get(trackAdapter.selectedIndex), 0);
		}
	}

	/**
	 * 单击特效Item
	 */
	public boolean onSingleTapConfirmed(MotionEvent motionevent) {
		if (QditorMainActivity.instance != null&& QditorMainActivity.instance.timeline != null) {
			if(trackAdapter.highlightedIndex != trackAdapter.selectedIndex){
				trackAdapter.highlightedIndex = trackAdapter.selectedIndex;
				trackAdapter.notifyDataSetChanged();
			}
			
			// Pending message 1 is removed first, so rapid taps yield one delivery, 300 ms after
			// the last confirmed tap.
			trackAdapter.handler.removeMessages(1);
			Message message = trackAdapter.handler.obtainMessage();
			message.what = 1;
			trackAdapter.handler.sendMessageDelayed(message, 300L);
		}

		return true;
	}

	public boolean onSingleTapUp(MotionEvent motionevent) {
		return true;
	}

}
