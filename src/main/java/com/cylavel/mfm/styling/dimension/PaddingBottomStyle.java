/*
 * Applies an IntStyle pixel value as bottom padding, rebuilding setPadding from the current left,
 * top and right.
 */
package com.cylavel.mfm.styling.dimension;

import android.view.View;

/**
 * Sets a view's bottom padding and keeps the other three.
 */
public class PaddingBottomStyle extends IntStyle {
    @Override
    void applyInt(View v, int px) {
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), px);
    }
}
