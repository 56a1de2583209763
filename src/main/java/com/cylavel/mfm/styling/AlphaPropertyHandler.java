/*
 * Sets the view's alpha from a float style value, e.g. "0.5"; isValid skips values that won't
 * parse.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public class AlphaPropertyHandler extends FloatPropertyHandler {

    @Override
    protected void applyValue(View view, String styleName) {
        float alpha = parseFloat(styleName);
        view.setAlpha(alpha);
    }
}
