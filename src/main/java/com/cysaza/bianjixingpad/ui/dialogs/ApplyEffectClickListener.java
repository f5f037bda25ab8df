/*
 * Replaces the effect clip being edited in ImageSettingDialog with a new clip of the kind and item
 * picked in the dialog's two-column picker, keeping the old clip's other settings. It reads the
 * picker columns and the static opacity seek bar, and builds the new clip from the adapter entry
 * at the chosen row. It then swaps the new clip into track 2 and onto the old clip's view, and
 * releases the old clip. A copy of the old clip is taken first, so the change can be queued on the
 * timeline together with a copy of the new one.
 */
package com.cysaza.bianjixingpad.ui.dialogs;

import android.os.Message;
import android.view.View;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaConfig;
import com.cysaza.bianjixingpad.effect.clip.AniImageClip;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.effect.clip.EmptyImageClip;
import com.cysaza.bianjixingpad.effect.clip.FilterImageClip;
import com.cysaza.bianjixingpad.effect.clip.FrameImageClip;
import com.cysaza.bianjixingpad.effect.clip.ImageClip;
import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class ApplyEffectClickListener implements android.view.View.OnClickListener {

	final ImageSettingDialog dialog;

	ApplyEffectClickListener(ImageSettingDialog aFXListener) {
		dialog = aFXListener;
	}

	public void onClick(View view) {
		// With no clip being edited, the button only closes the dialog.
		if (dialog.currentEffect == null) {
			dialog.cancel();
			return;
		}
		Clip oldEffect = null;
		ImageClip newEffect = null;

		int j = -1;
		int k = -1;

		try {
			// Snapshot of the clip before the change, later handed to queueMove; if cloning
			// throws, the dialog closes and nothing is changed.
			oldEffect = EditorUtil.cloneClip(dialog.currentEffect, false, false);
		} catch (Exception e) {
			dialog.cancel();
			return;
		}
		// Column 0 gives the effect kind and column 1 the row inside it, in the order
		// ImageSettingDialog set them up: 0 fx, 1 filter, 2 animation, 3 frame; any other column
		// value falls to the filter branch.
		j = dialog.rollingView.getValue(0);
		k = dialog.rollingView.getValue(1);
		if (j == 0) {
			String caps[] = dialog.context.getResources().getStringArray(R.array.fx_effect_array);
			EmptyImageClip srcFxImageClip = (EmptyImageClip) QditorMainActivity.fxAdapter
					.getItem(k);
			newEffect = new EmptyImageClip();
			newEffect.clipType = 41L;
			newEffect.effectType = k + 1;
			newEffect.sourcePath = srcFxImageClip.sourcePath;
			// A row beyond the end of the resource caption array gets no caption from it.
			if (k < caps.length)
				newEffect.setCaption(caps[k]);
			newEffect.loadThumbnail();
			// The caption is saved here so it can be put back after copyFrom brings over the
			// current clip's settings.
			String cap = newEffect.caption[0];

			// After copyFrom, the kind code 41, the source path and the saved caption are put
			// back, and effectType becomes MediaConfig.effectIds[k] rather than the k + 1 set
			// earlier.
			newEffect.copyFrom((ImageClip) dialog.currentEffect);
			((EmptyImageClip) newEffect).clipType = 41L;
			((EmptyImageClip) newEffect).effectType = MediaConfig.effectIds[k];
			((EmptyImageClip) newEffect).sourcePath = srcFxImageClip.sourcePath;
			newEffect.caption[0] = cap;
		} else if (j == 3) {
			String caps[] = dialog.context.getResources().getStringArray(R.array.frame_effect_array);
			FrameImageClip srcFrameImageClip = (FrameImageClip) QditorMainActivity.frameAdapter
					.getItem(k);
			newEffect = new FrameImageClip();
			newEffect.clipType = 42L;
			newEffect.effectType = k + 1;
			newEffect.sourcePath = srcFrameImageClip.sourcePath;
			((FrameImageClip) newEffect).dataPath = srcFrameImageClip.dataPath;
			if (k < caps.length)
				newEffect.setCaption(caps[k]);
			newEffect.loadThumbnail();
			String cap = newEffect.caption[0];

			// Same pattern for frames: after copyFrom, kind 42, effectType k + 1, the source path,
			// the data path and the caption are restored.
			newEffect.copyFrom((ImageClip) dialog.currentEffect);

			((FrameImageClip) newEffect).clipType = 42L;
			((FrameImageClip) newEffect).effectType = k + 1;
			((FrameImageClip) newEffect).sourcePath = srcFrameImageClip.sourcePath;
			((FrameImageClip) newEffect).dataPath = srcFrameImageClip.dataPath;
			newEffect.caption[0] = cap;
		} else if (j == 2) {
			String caps[] = dialog.context.getResources().getStringArray(
					R.array.animation_effect_array);
			AniImageClip srcAniImageClip = (AniImageClip) QditorMainActivity.aniAdapter
					.getItem(k);

			newEffect = new AniImageClip();
			newEffect.clipType = 43L;
			newEffect.effectType = k + 1;
			newEffect.sourcePath = srcAniImageClip.sourcePath;
			((AniImageClip) newEffect).frameCount = srcAniImageClip.frameCount;
			((AniImageClip) newEffect).pathPattern = srcAniImageClip.pathPattern;
			if (k < caps.length)
				newEffect.setCaption(caps[k]);
			newEffect.loadThumbnail();
			String cap = newEffect.caption[0];

			// For animations, kind 43, effectType k + 1, the source path, the path pattern and the
			// caption are restored after copyFrom.
			newEffect.copyFrom((ImageClip) dialog.currentEffect);

			((AniImageClip) newEffect).clipType = 43L;
			((AniImageClip) newEffect).effectType = k + 1;
			((AniImageClip) newEffect).sourcePath = srcAniImageClip.sourcePath;
			((AniImageClip) newEffect).pathPattern = srcAniImageClip.pathPattern;
			newEffect.caption[0] = cap;
		} else {
			String caps[] = dialog.context.getResources().getStringArray(R.array.filter_effect_array);
			FilterImageClip srcFilterImageClip = (FilterImageClip) QditorMainActivity.filterAdapter
					.getItem(k);
			newEffect = new FilterImageClip();
			newEffect.clipType = 45L;
			newEffect.effectType = k + 1;
			newEffect.sourcePath = srcFilterImageClip.sourcePath;
			if (k < caps.length)
				newEffect.setCaption(caps[k]);
			newEffect.loadThumbnail();
			String cap = newEffect.caption[0];
			// For filters, kind 45, effectType k + 1, the source path and the caption are restored
			// after copyFrom.
			newEffect.copyFrom((ImageClip) dialog.currentEffect);
			((FilterImageClip) newEffect).clipType = 45L;
			((FilterImageClip) newEffect).effectType = k + 1;
			((FilterImageClip) newEffect).sourcePath = srcFilterImageClip.sourcePath;
			newEffect.caption[0] = cap;
		}

		// ///处理透明度
		newEffect.opacity = 255 - ImageSettingDialog.translateSeekBar.getProgress();
		// Opacity was just set to 255 minus the bar's progress, e.g. progress 55 gives 200; the
		// new clip then takes over the old clip's view so the display stays in place.
		newEffect.view = dialog.currentEffect.view;
		newEffect.view.setEffect(newEffect);
		// On track 2 the old clip is removed and the new one is added in its place.
		QditorApplication.cacheManager.tracks[2].removeClip(dialog.currentEffect);
		QditorApplication.cacheManager.tracks[2].addClip(newEffect);
		// The view now belongs to the new clip, so the old clip drops its reference before it is
		// released and the dialog forgets it.
		dialog.currentEffect.view = null;
		EditorUtil.releaseClip(dialog.currentEffect);
		dialog.currentEffect = null;
		newEffect.view.setLabel(newEffect.caption[0]);
		Message message;
		message = newEffect.view.handler.obtainMessage();
		message.what = 1;
		newEffect.view.handler.sendMessage(message);
		// Queued with code 4, pairing the pre-change snapshot with a copy of the new clip.
		CTimelineCtrl.instance.queueMove(oldEffect, EditorUtil.cloneClip(newEffect, false,
				false), 4);
		dialog.cancel();
		QditorApplication.player.requestUpdate();
	}
}
