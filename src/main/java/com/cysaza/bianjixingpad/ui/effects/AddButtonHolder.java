/*
 * View holder stored in the add-button cell's tag so the cell can be reused.
 */
package com.cysaza.bianjixingpad.ui.effects;

import android.widget.ImageButton;

class AddButtonHolder {
	final ClipAdapter adapter;
	ImageButton addButton;
	AddButtonHolder(ClipAdapter adapter){
		this.adapter = adapter;
	}
}
