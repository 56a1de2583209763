/*
 * Applies a parsed color as the background of any view. Parsing, caching and validity come from
 * IntegerStyleBase.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public class BackgroundColorPropertyHandler extends IntegerStyleBase {
    @Override
    public void applyColor(View view, Integer color) {
        view.setBackgroundColor(color);
    }

    @Override
    public boolean supportsView(Class<? extends View> cls) {
        return true;
    }
}
