/*
 * Sets the alpha of a view's background drawable from an integer value, skipping views without a
 * background. mutate keeps the change from reaching other users of the same drawable state.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public class BackgroundAlphaPropertyHandler extends ResolvedDimensionStyleBase {

    @Override
    protected void applyValue(View view, String styleName) {
        view.getBackground().mutate().setAlpha(parseInt(styleName));
    }

    @Override
    public boolean isValid(View view, String styleName) {
        boolean baseValid = super.isValid(view, styleName);
        return baseValid && view.getBackground() != null;
    }
}
