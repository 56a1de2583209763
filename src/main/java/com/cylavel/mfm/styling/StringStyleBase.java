/*
 * Template for string style handlers. applyString calls applyValue only when supportsView accepts
 * the view's runtime class and isValid accepts the normalized value. Both checks default to true,
 * and normalizeValue defaults to returning its input.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public abstract class StringStyleBase implements StringSetter {

    @Override
    public final void applyString(View view, String styleName) {
        // normalizeValue runs separately for the check and for the apply, so it must give the same
        // result each time.
        if (supportsView(view.getClass()) && isValid(view, normalizeValue(styleName))) {
            applyValue(view, normalizeValue(styleName));
        }
    }

    protected abstract void applyValue(View view, String styleName);

    protected String normalizeValue(String value) {
        return value;
    }

    protected boolean isValid(View view, String styleName) {
        return true;
    }

    protected boolean supportsView(Class<? extends View> cls) {
        return true;
    }
}
