/*
 * Opens the display settings screen for the clip selected on the timeline, after stopping
 * playback. Only a selected clip whose type is 12 passes. With no selection or any other type, a
 * dialog shows the select-picture message instead.
 */
package com.cysaza.bianjixingpad.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.cysaza.bianjixingpad.QditorApplication;
import com.cysaza.bianjixingpad.R;
import com.cysaza.bianjixingpad.effect.clip.Clip;
import com.cysaza.bianjixingpad.ui.dialogs.ActionDialog;
import com.cysaza.bianjixingpad.ui.views.CTimelineCtrl;

class PictureSettingClickListener implements OnClickListener {

	final QditorMainActivity activity;

	PictureSettingClickListener(QditorMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		QditorApplication.player.stop();
		Clip selectClip = CTimelineCtrl.instance.getSelectedClip();
		// 时间轴上选中的片段为图片片段时才打开照片设置
		if (selectClip != null && selectClip.clipType == 12) {
			// The intent carries only the target class; no extra identifies the selected clip.
			Intent intent = new Intent(activity, DisplaySettingActivity.class);
			activity.startActivity(intent);
		} else {
			// 在弹出的对话框中提示相应的错误信息
			String msg = activity
					.getResources().getString(R.string.msg_select_picture);
			new ActionDialog(activity, msg).show();
		}
	}
}
