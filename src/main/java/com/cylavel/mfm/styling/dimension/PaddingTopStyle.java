/*
 * Applies an IntStyle pixel value as top padding, rebuilding setPadding from the current left,
 * right and bottom.
 */
package com.cylavel.mfm.styling.dimension;

import android.view.View;

/**
 * Sets a view's top padding and keeps the other three.
 */
public class PaddingTopStyle extends IntStyle {
    @Override
    void applyInt(View v, int px) {
        v.setPadding(v.getPaddingLeft(), px, v.getPaddingRight(), v.getPaddingBottom());
    }
}
