/*
 * Base for handlers whose value is a whole number that the helpers can scale by display density
 * into pixels. isValid only needs parseInt to succeed.
 */
package com.cylavel.mfm.styling;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.cylavel.common.lang.Logger2;

public abstract class ResolvedDimensionStyleBase extends StringStyleBase {
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    @Override
    public boolean isValid(View view, String styleName) {
        Integer value = parseInt(styleName);
        return value != null;
    }

    protected Integer getPixelSize(View view, String styleName) {
        Float value = toPixelFloat(view, styleName);
        if (value == null) {
            return null;
        }
        Integer result = Math.round(value);
        return result;
    }

    /**
     * Scales by the display density when the view's context is an Activity, and returns the number
     * unscaled otherwise. For example, "8" at density 2.0 gives 16.0, and getPixelSize rounds "3"
     * at density 1.5, which is 4.5, up to 5.
     */
    protected Float toPixelFloat(View view, String styleName) {
        Integer value = parseInt(styleName);
        if (value == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        if (!(view.getContext() instanceof Activity)) {
            return (float) value;
        }
        Activity activity = ((Activity) view.getContext());
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float result = value * metrics.density;
        return result;
    }

    /**
     * Integer.parseInt accepts only plain integers, so values like "8dp" or "1.5" yield null and
     * make isValid false.
     */
    protected Integer parseInt(String styleName) {
        try {
            return Integer.parseInt(styleName);
        } catch (NumberFormatException e) {
            log.d(e, styleName + " is not integer.");
            return null;
        }
    }
}
