/*
 * Collects the settings for one floating action button through chained `with` methods, each of
 * which sets a public field and returns the same builder. The constructor fixes the icon and sets
 * default layout params. The defaults are wrap-content size, 24-dimen right and bottom margins,
 * and bottom-right gravity. The other fields start null until set.
 */
package com.cylavel.mfm.ui.fab;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;

/**
 * A simple way to define our custom FAB.
 */
public class FabBuilder {

    /**
     * A drawable resource id; it is the only field that is final.
     */
    public final int iconRes;
    public Runnable onClick;
    public View anchorView;
    public CoordinatorLayout.LayoutParams layoutParams;
    public CharSequence contentDescription;
    public CharSequence label;

    public FabBuilder(int iconRes) {
        this.iconRes = iconRes;
        layoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both margins come from the same dimension, so the button sits equally inset from the
        // right and bottom edges.
        layoutParams.rightMargin = ResourceUtils.resources.getDimensionPixelSize(R.dimen.margin24);
        layoutParams.bottomMargin = ResourceUtils.resources.getDimensionPixelSize(R.dimen.margin24);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    }

    public FabBuilder withOnClick(Runnable runnable) {
        this.onClick = runnable;
        return this;
    }

    public FabBuilder withAnchor(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /**
     * Replaces the default params object entirely, so its margins and gravity are lost unless the
     * caller sets them again.
     */
    public FabBuilder withLayoutParams(CoordinatorLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    public FabBuilder withContentDescription(CharSequence contentDescription) {
        this.contentDescription = contentDescription;
        return this;
    }

    public FabBuilder withLabel(CharSequence label) {
        this.label = label;
        return this;
    }
}
