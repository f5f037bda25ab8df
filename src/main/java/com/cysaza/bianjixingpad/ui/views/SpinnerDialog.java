/*
 * Dialog that lists a SimpleSpinner's items for choice and has a close button that dismisses it.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import com.cysaza.bianjixingpad.R;

class SpinnerDialog extends Dialog {

	final SimpleSpinner spinner;
	private ListView listView;
	private SpinnerItemAdapter adapter;

	public SpinnerDialog(SimpleSpinner spinner, Context context) {
		super(context, R.style.DialogTheme);
		this.spinner = spinner;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.spinner_dlg);
		findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
		listView = (ListView) this.findViewById(android.R.id.list);
	}

	@Override
	public void show() {
		// A new adapter is built on every show, so the list reflects the spinner's current items
		// and selection. A selectedPosition of -1 means nothing is selected, so the list is not
		// scrolled.
		adapter = new SpinnerItemAdapter(spinner, spinner.items);
		listView.setAdapter(adapter);
		if (spinner.selectedPosition != -1)
			listView.setSelection(spinner.selectedPosition);
		super.show();
	}

}
