/*
 * Deletes the clip being edited in ImageSettingDialog and closes the dialog; with no clip nothing
 * happens and the dialog stays open. For kind codes 41 to 59, it first closes the layer gap on
 * tracks 2 and 3: removing layer 3 turns layers 4 and 5 into 3 and 4. It then queues code 2 with
 * no old clip and a copy of the deleted one, deselects the clip and asks the player to redraw.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.view.View;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class RecycleClickListener implements android.view.View.OnClickListener {

	final ImageSettingDialog dialog;

	RecycleClickListener(ImageSettingDialog d) {
		dialog = d;
	}

	public void onClick(View view) {
		if (dialog.currentEffect != null) {
			if (dialog.currentEffect.clipType > 40L
					&& dialog.currentEffect.clipType < 60L) {
				for (int i = 0; i < QditorApplication.cacheManager.tracks[2].clips.size(); i++) {
					Clip clip = (Clip) QditorApplication.cacheManager.tracks[2].clips.get(i);
					if (clip.layer > dialog.currentEffect.layer)
						clip.layer--;
				}

				for (int i = 0; i < QditorApplication.cacheManager.tracks[3].clips.size(); i++) {
					Clip clip = (Clip) QditorApplication.cacheManager.tracks[3].clips.get(i);
					if (clip.layer > dialog.currentEffect.layer)
						clip.layer--;
				}

			}
			CTimelineCtrl.instance.queueMove(null, EditorUtil.cloneClip(
					dialog.currentEffect, false, false), 2);
			CTimelineCtrl.instance.selectClip(dialog.currentEffect, false);
			dialog.currentEffect = null;
			QditorApplication.player.requestUpdate();
			dialog.cancel();
		}
	}
}
