/*
 * Applies the pixel value to the absolute right edge, not the end edge, so right-to-left layouts
 * still pad the right.
 */
package com.cylavel.mfm.styling.dimension;

import android.view.View;

/**
 * Sets a view's right padding and keeps the other three.
 */
public class PaddingRightStyle extends IntStyle {
    @Override
    void applyInt(View v, int px) {
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), px, v.getPaddingBottom());
    }
}
