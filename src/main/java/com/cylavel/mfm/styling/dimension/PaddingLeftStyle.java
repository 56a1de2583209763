/*
 * Applies the pixel value to the absolute left edge, not the start edge, so right-to-left layouts
 * still pad the left.
 */
package com.cylavel.mfm.styling.dimension;

import android.view.View;

/**
 * Sets a view's left padding and keeps the other three.
 */
public class PaddingLeftStyle extends IntStyle {
    @Override
    void applyInt(View v, int px) {
        v.setPadding(px, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
    }
}
