package com.cysaza.bianjixingpad.core;

import android.graphics.RectF;
import android.text.TextUtils;

public class ElementState {

	public ElementState() {
		logoPath = "";
	}

	/**
	 * logoBounds is copied into a RectF of its own, so a later edit to one state's bounds leaves the
	 * other as it was.
	 */
	public void copyFrom(ElementState elem) {
		photoDuration = elem.photoDuration;
		textDuration = elem.textDuration;
		effectDuration = elem.effectDuration;
		transitionDuration = elem.transitionDuration;
		titleDuration = elem.titleDuration;
		timeScale = elem.timeScale;
		minGap = elem.minGap;
		trackIndex = elem.trackIndex;
		styleIndex = elem.styleIndex;
		seekStepSeconds = elem.seekStepSeconds;
		useFlag = elem.useFlag;
		transparency = elem.transparency;
		logoPath = elem.logoPath;
		logoBounds = new RectF(elem.logoBounds);
	}

	/**
	 * Fields other than logoBounds must match exactly; the logoBounds edges may differ by up to 0.001.
	 * Both states need non-null logoBounds.
	 */
	public boolean sameAs(ElementState elem) {
		if (photoDuration == elem.photoDuration && textDuration == elem.textDuration && effectDuration == elem.effectDuration
				&& transitionDuration == elem.transitionDuration
				&& titleDuration == elem.titleDuration
				&& timeScale == elem.timeScale
				&& minGap == elem.minGap
				&& trackIndex == elem.trackIndex
				&& styleIndex == elem.styleIndex
				&& seekStepSeconds == elem.seekStepSeconds
				&& useFlag == elem.useFlag
				&& transparency == elem.transparency
				&& TextUtils.equals(logoPath, elem.logoPath)) {

			float tr = 0.001f;
			if (Math.abs(logoBounds.left - elem.logoBounds.left) > tr)
				return false;
			if (Math.abs(logoBounds.right - elem.logoBounds.right) > tr)
				return false;
			if (Math.abs(logoBounds.top - elem.logoBounds.top) > tr)
				return false;
			if (Math.abs(logoBounds.bottom - elem.logoBounds.bottom) > tr)
				return false;

		} else
			return false;

		return true;
	}

	public float photoDuration;
	public float textDuration;
	public float effectDuration;
	public float transitionDuration;
	public float titleDuration;
	public long timeScale;
	public int minGap;
	public int trackIndex;
	public int styleIndex;
	public int seekStepSeconds;

	public boolean useFlag;
	public long transparency;
	public String logoPath;
	public RectF logoBounds;
}
