package com.cysaza.bianjixingpad.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail of a store grid cell for effects without a GIF preview (borders, stickers, words).
 * EffectThumbLoader puts the downloaded thumbnail into it.
 */
public class EfsView extends ImageView {

	public EfsView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public EfsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
