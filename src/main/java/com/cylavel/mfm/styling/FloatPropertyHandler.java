/*
 * Base for handlers whose value is a float. isValid accepts a value only if parseFloat succeeds,
 * and subclasses parse it again in applyValue.
 */
package com.cylavel.mfm.styling;

import android.view.View;

import com.cylavel.common.lang.Logger2;

public abstract class FloatPropertyHandler extends StringStyleBase {

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    @Override
    public boolean isValid(View view, String styleName) {
        Float value = parseFloat(styleName);
        return value != null;
    }

    /**
     * Returns null instead of throwing for text like "half", so bad input leaves the view
     * unchanged.
     */
    protected Float parseFloat(String styleName) {
        try {
            return Float.parseFloat(styleName);
        } catch (NumberFormatException e) {
            log.d(e, styleName + " is not float.");
            return null;
        }
    }
}
