/*
 * Piecewise curve over ascending times, sampled by valueAt with clamping at both ends.
 * Interpolation 0 picks the nearer keyframe, and any other value blends linearly. setData installs
 * the arrays, and scale multiplies them in place.
 */
package com.cysaza.bianjixingpad.effect.clip;

public class KeyframeCurve {
	public int kind;
	public int interpolation;
	public double[] values;
	public double[] times;
	public int count;

	public KeyframeCurve() {
		this.kind = 0;
		this.interpolation = 1;
		this.values = null;
		this.times = null;
		this.count = 0;
	}

	/**
	 * Returns 0 when empty. For times [0,10] and values [2,6] at 5, linear gives (2*5+6*5)/10 = 4,
	 * while mode 0 gives 6 because the midpoint 5 is not past aTime.
	 */
	public double valueAt(double aTime) {
		double f = 0.0D;
		if (this.count == 0)
			return f;
		int i = this.count - 1;
		if (aTime <= this.times[0]) {
			f = this.values[0];
		} else if (this.times[i] <= aTime) {
			f = this.values[i];
		} else {
			int j = 0;
			while (j < i) {
				if (this.times[j] == aTime) {
					return this.values[j];
				}
				if ((this.times[j] < aTime) && (aTime < this.times[(j + 1)])) {
					switch (this.interpolation) {
					case 0:
						return (this.times[j] + this.times[(j + 1)]) / 2.0D <= aTime ? this.values[(j + 1)]
								: this.values[j];
					default:
						return (this.values[j] * (this.times[(j + 1)] - aTime)
								+ this.values[(j + 1)] * (aTime - this.times[j]))
								/ (this.times[(j + 1)] - this.times[j]);
					}
				}

				j++;
			}
		}

		return f;
	}

	public void scale(double timeScale, double valueScale) {
		for (int i = 0; i < this.count; i++) {
			this.values[i] = (this.values[i] * valueScale);
			this.times[i] = (this.times[i] * timeScale);
		}
	}

	/**
	 * The arrays are stored by reference, so a later scale call also changes the caller's arrays.
	 */
	public void setData(double[] aTimes, double[] aValues, int aCount) {
		this.values = aValues;
		this.times = aTimes;
		this.count = aCount;
	}
}
