package com.cysaza.bianjixingpad.core;

import android.graphics.RectF;

public class ElementState {

	public ElementState() {
		text = "";
	}

	/**
	 * bounds is shared, not copied: both states then hold the same RectF, so an edit to one shows
	 * in the other.
	 */
	public void copyFrom(ElementState elem) {
		posX = elem.posX;
		posY = elem.posY;
		scaleX = elem.scaleX;
		scaleY = elem.scaleY;
		rotation = elem.rotation;
		startTime = elem.startTime;
		layerIndex = elem.layerIndex;
		trackIndex = elem.trackIndex;
		styleIndex = elem.styleIndex;
		frameIndex = elem.frameIndex;
		visible = elem.visible;
		duration = elem.duration;
		text = elem.text;
		bounds = elem.bounds;
	}

	/**
	 * Fields other than bounds must match exactly; the bounds edges may differ by up to 0.001.
	 * Both states need non-null bounds.
	 */
	public boolean sameAs(ElementState elem) {
		if (posX == elem.posX && posY == elem.posY && scaleX == elem.scaleX
				&& scaleY == elem.scaleY
				&& rotation == elem.rotation
				&& startTime == elem.startTime
				&& layerIndex == elem.layerIndex
				&& trackIndex == elem.trackIndex
				&& styleIndex == elem.styleIndex
				&& frameIndex == elem.frameIndex
				&& visible == elem.visible
				&& duration == elem.duration
				&& text == elem.text) {

			float tr = 0.001f;
			if (Math.abs(bounds.left - elem.bounds.left) > tr)
				return false;
			if (Math.abs(bounds.right - elem.bounds.right) > tr)
				return false;
			if (Math.abs(bounds.top - elem.bounds.top) > tr)
				return false;
			if (Math.abs(bounds.bottom - elem.bounds.bottom) > tr)
				return false;

		} else
			return false;

		return true;
	}

	public float posX;
	public float posY;
	public float scaleX;
	public float scaleY;
	public float rotation;
	public long startTime;
	public int layerIndex;
	public int trackIndex;
	public int styleIndex;
	public int frameIndex;

	public boolean visible;
	public long duration;
	public String text;
	public RectF bounds;
}
