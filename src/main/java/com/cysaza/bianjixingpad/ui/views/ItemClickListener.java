/*
 * Click listener for one drop-down row: it passes the row's position and text to the spinner's
 * selectItem, then dismisses the spinner's dropDown.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	private final int position;
	final SpinnerItemAdapter adapter;

	ItemClickListener(SpinnerItemAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.spinner.selectItem(position,
				adapter.getItemText(position));

		adapter.spinner.dropDown.dismiss();

	}
}
