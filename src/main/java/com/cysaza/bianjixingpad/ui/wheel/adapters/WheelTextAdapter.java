package com.cysaza.bianjixingpad.ui.wheel.adapters;

import android.content.Context;

/**
 * The items of a wheel: one text per item, all drawn in one colour and one size (in sp).
 */
public class WheelTextAdapter {
	private final Context context;
	private final String[] items;
	private int textColor = 0xFF101010;
	private int textSize = 24;

	public WheelTextAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextColor() {
		return textColor;
	}

	/** in sp */
	public int getTextSize() {
		return textSize;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** null for an index outside the items */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items[index];
	}
}
