/*
 * Adapts a SimpleSpinner's item list to radio-button rows. It checks the row at the spinner's
 * selectedPosition and gives each row a click listener for its own position.
 */
package com.cysaza.bianjixingpad.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.cysaza.bianjixingpad.R;

import java.util.ArrayList;

class SpinnerItemAdapter extends BaseAdapter {
	final SimpleSpinner spinner;

	/**
	 * Items are cast to String when read, so they must be Strings; a null list means no rows.
	 */
	ArrayList items;

	public SpinnerItemAdapter(SimpleSpinner spinner, ArrayList items) {
		super();
		this.spinner = spinner;
		this.items = items;
	}

	public String getItemText(int pos) {
		return items == null ? null : (String) items.get(pos);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.getItemText(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.spinner_dropdown_view, parent, false);
		}
		RadioButton rb = (RadioButton) convertView
				.findViewById(android.R.id.text1);
		rb.setText(getItemText(pos));
		rb.setChecked(spinner.selectedPosition == pos);
		// Rows are recycled, so the checked state and listener are set on every bind for the
		// current position.
		rb.setOnClickListener(new ItemClickListener(this, pos));
		return convertView;
	}

}
