/*
 * Forwards an add-button tap to the main activity as addEffect(addType); the adapter's context
 * must be a QditorMainActivity or the cast fails.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.view.View;

import com.cysaza.bianjixingpad.ui.activities.QditorMainActivity;

class AddButtonClickListener implements View.OnClickListener {
	final ClipAdapter adapter;
	AddButtonClickListener(ClipAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View v) {
		((QditorMainActivity)adapter.context).addEffect(adapter.addType);
	}

}
