/*
 * Holds the millisecond gap from past to future and reports it in days.
 */
package com.mitetia.sdk.cxMeasure.util;

import java.util.Date;

public class Interval {
	private long mInterval = 0;
	
	public Interval(Date past, Date future) {
		mInterval = future.getTime() - past.getTime();
	}
	
	public float getDays() {
		// Divides by 86,400,000 ms per day, so 36 hours gives 1.5.
		return (float) mInterval / (1000.0f * (24.0f * 3600));
	}

	public int getWholeDays() {
		// Floor rounds down rather than toward zero, so -0.5 days gives -1, not 0.
		return (int) Math.floor(getDays());
	}
}
