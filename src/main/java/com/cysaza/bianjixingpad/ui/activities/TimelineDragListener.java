/*
 * Drag listener for the timeline drop target. It accepts drags whose description has a text/plain
 * type and keeps dropTargetView pressed while a drag is over it. On drop it turns the dragged
 * clip, carried as local state, into a queued timeline edit or move chosen by clipType, then asks
 * the player to redraw. Every action except DRAG_STARTED returns true.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.view.DragEvent;
import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EffectClip;
import com.cysaza.bianjixingpad.player.CPlayer;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class TimelineDragListener implements View.OnDragListener {
	final QditorMainActivity activity;

	TimelineDragListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	public boolean onDrag(View view, DragEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
			// Returning false refuses the whole drag, so this view receives no further events for
			// that drag.
			if (event.getClipDescription().hasMimeType("text/plain"))
				result = true;
			break;
		case DragEvent.ACTION_DRAG_LOCATION:
			activity.dropTargetView.setPressed(true);
			result = true;
			break;
		case DragEvent.ACTION_DROP:
			activity.dropTargetView.setPressed(false);
			Clip draggedClip = (Clip) event.getLocalState();
			// A drop that carries no clip is accepted without any edit.
			if (draggedClip == null) {
				result = true;
				break;
			}
			// clipType picks which edit is queued. Any other value is consumed without a change.
			switch ((int) draggedClip.clipType) {
			case 11:
			case 12:
				// Types 11 and 12 look up the clip's index in track 0, left at -1 when it is
				// absent. They pair it with a track 1 transition: the one at the clip's
				// transitionIndex, else the first one, else none with index -1.
				Clip curClip = null;
				int timeline_index = -1;
				int curClipIndex = -1;
				for (int i = 0; i < CTimelineCtrl.instance.tracks[0].clips
						.size(); i++) {
					if ((Clip) CTimelineCtrl.instance.tracks[0].clips.get(i) == draggedClip) {
						curClipIndex = i;
						break;
					}
				}

				if (((EffectClip) draggedClip).transitionIndex != -1L) {
					timeline_index = (int) ((EffectClip) draggedClip).transitionIndex;
					curClip = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(timeline_index);
				} else if (CTimelineCtrl.instance.tracks[1].clips.size() > 0) {
					timeline_index = 0;
					curClip = (Clip) CTimelineCtrl.instance.tracks[1].clips.get(timeline_index);
				}

				Clip eClip = EditorUtil.cloneClip(
						curClip, false, false);
				// The transition copy takes the original's duration only when both the copy and
				// the original exist.
				if (eClip != null && curClip != null)
					eClip.duration = curClip.duration;
				// The edit is queued with kind 2, the clip's track 0 index and the chosen
				// transition index.
				CTimelineCtrl.instance.queueEdit(null, EditorUtil.cloneClip(draggedClip, false,
						false), eClip, 2, curClipIndex,
						timeline_index);
				CTimelineCtrl.instance.selectClip(draggedClip, true);
				QditorApplication.player.requestUpdate();
				break;
			case 21:
			case 22:
				if (draggedClip.clipType > 40 && draggedClip.clipType < 60) {

					for (int i = 0; i < QditorApplication.cacheManager.tracks[2].clips
							.size(); i++) {

						Clip oclip = (Clip) QditorApplication.cacheManager.tracks[2].clips
								.get(i);
						if (oclip.layer > draggedClip.layer) {
							oclip.layer--;
						}
					}
					for (int i = 0; i < QditorApplication.cacheManager.tracks[3].clips
							.size(); i++) {

						Clip oclip = (Clip) QditorApplication.cacheManager.tracks[3].clips
								.get(i);
						if (oclip.layer > draggedClip.layer) {
							oclip.layer--;
						}
					}
				}
				// Types 21 and 22 queue a copy of the clip as a move of kind 2 with no source
				// clip, then select the clip.
				CTimelineCtrl.instance.queueMove(null, EditorUtil.cloneClip(draggedClip, false,
						false), 2);
				CTimelineCtrl.instance.selectClip(draggedClip, false);
				QditorApplication.player.requestUpdate();
				break;
			// Type 31 queues a move from one copy of the clip to a second copy whose duration is
			// set to 0.
			case 31:
				Clip tClip = EditorUtil.cloneClip(
						draggedClip, false, false);
				CTimelineCtrl.instance.selectClip(draggedClip, false);
				Clip movedClip = EditorUtil.cloneClip(
						draggedClip, false, false);
				movedClip.duration = 0;
				CTimelineCtrl.instance.queueMove(tClip, movedClip, 2);
				QditorApplication.player.requestUpdate();
				break;
			}
			// A drop counts as handled whatever clipType it carried.
			result = true;
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			result = true;
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			activity.dropTargetView.setPressed(true);
			result = true;
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			activity.dropTargetView.setPressed(false);
			result = true;
			break;
		default:
			MediaConfig.logError("DragDrop Example",
					"Unknown action type received by OnDragListener.");
			// Unknown actions are logged but still reported as handled.
			result = true;
		}
		return result;
	}
}
