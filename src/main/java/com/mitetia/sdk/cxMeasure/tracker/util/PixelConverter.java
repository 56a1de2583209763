package com.mitetia.sdk.cxMeasure.tracker.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts density-independent pixel values to pixels using the given display metrics.
 */
public class PixelConverter {

    /**
     * Display metrics used for the conversion.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Creates a converter for the given display metrics.
     */
    public PixelConverter(DisplayMetrics measurement) {

        // The metrics are kept as given, so later conversions use whatever values this object
        // holds at call time.
        this.displayMetrics = measurement;
    }

    /**
     * Converts a value in Density-independent Pixels (dp) to pixels.
     *
     * @param original The original value to be converted.
     * @return conversion value of the original argument.
     */
    public int dpToPx(int original) {

        // The scaled float is truncated toward zero, not rounded; for example 2 dp at density 1.75
        // gives 3.5, which becomes 3 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, original, this.displayMetrics);
    }
}
