/*
 * Maps a time to a value from evenly spaced samples: times at or before start give the first
 * sample, times at or after end give the last, and times in between blend the two neighbouring
 * samples or take the nearest one. setTable must run before setStart, because end is computed from
 * step and count.
 */
package com.cysaza.bianjixingpad.effect.clip;

/**
 * A curve given by evenly spaced samples. Can interpolate linearly or use the 
 * closest sample.
 */
public class SampledCurve {
	public int kind = 0, linear = 1;
	public double values[] = null, start=0, end=0, step=0;
	public int count = 0;
	
	public void setStart(double timeMs) {
		this.start = timeMs;
		end = start + step * (count-1);
	}
	public void setTable(double values[], int count, double step) {
		this.values = values;
		this.count = count;
		this.step = step;
	}
	public double valueAt(double time) {
		double value = 0;
		// With no samples the curve is flat zero, and values is never read.
		if (count == 0) return 0.0;
		if (time <= start) {
			value = values[0];
		}
		else if (end <= time) {
			value = values[count-1];
		}
		else if (linear == 1) {
			double offset = time - start;
			// For start 0, step 10 and time 25: prev is 2, both weights are 5, and the result is
			// the average of values[2] and values[3].
			int prev = (int) (offset / step);
			double prevTime = prev * step;
			double nextTime = prevTime + step;
			double prevDist = nextTime - offset;
			double nextDist = offset - prevTime;
			double dist = nextTime - prevTime;
			double prevNum = values[prev] * prevDist;
			double nextNum = values[prev+1] * nextDist;
			double num = prevNum + nextNum;
			value = num / dist;
		}
		else {
			// Nearest neighbor
			int index = (int) (0.5 + (time-start) / step);
			value = values[index];
		}
		return value;
	}
}
