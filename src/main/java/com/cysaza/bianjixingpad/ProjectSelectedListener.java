/*
 * Runs when the selection in the project list changes. It records the position as
 * selectedProjectIndex and shows the project's name ellipsized to 15 characters, its modifyDate,
 * and its duration as minutes and seconds.
 */
package com.cysaza.bianjixingpad;

import android.view.View;
import android.widget.AdapterView;

import com.cysaza.bianjixingpad.core.EditorUtil;
import com.cysaza.bianjixingpad.core.MediaItem;

class ProjectSelectedListener implements AdapterView.OnItemSelectedListener {
    final QditorActivity activity;

    ProjectSelectedListener(QditorActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.activity.selectedProjectIndex = position;
		MediaItem nameString = activity.projectAdapter.getEntry(position);
		this.activity.projectNameText.setText(EditorUtil.ellipsize(nameString.name, 15));
		String minuteString = this.activity.getResources().getString(R.string.sz_minute);
		String secondString = this.activity.getResources().getString(R.string.sz_second);
		this.activity.currentDateText.setText(nameString.modifyDate);
		// duration is in milliseconds. For 125000: 125000 / 60000 = 2 gives "02", and 125000 %
		// 60000 / 1000 = 5 gives "05", so the text is "02" + minute + "05" + second. Minutes are
		// not capped, so 100 minutes prints "100".
		String durationText = new StringBuilder(String.valueOf(String.format("%02d", new Object[]{Long.valueOf(nameString.duration / 60000)}))).append(minuteString).append(String.format("%02d", new Object[]{Long.valueOf(nameString.duration % 60000 / 1000)})).append(secondString).toString();
		this.activity.totalMinuteText.setText(durationText);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
