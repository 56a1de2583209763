/*
 * Whenever the app bar moves, and after the usual offsetting, walks the whole content view tree
 * and sets visibility from each view's onAppbarExpanded tag. Untagged views keep their visibility,
 * but their children are still visited.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.cylavel.ofxclmobile.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Scrolling-content behavior under the app bar that also shows or hides the content views tagged
 * with an {@link OnAppbarExpanded} value as the app bar expands past half way or collapses below it.
 */
public class AppBarScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {
    /** What a tagged view does while the app bar is expanded; it does the opposite when collapsed. */
    public enum OnAppbarExpanded {
        SHOW,
        HIDE
    }

    public AppBarScrollingBehavior() {
    }

    public AppBarScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            AppBarLayout appBar = (AppBarLayout) dependency;
            int range = appBar.getTotalScrollRange();
            // getTop runs from 0 when fully expanded to -range when collapsed. With range 200, top
            // -90 gives -180 > -200, so expanded; top -110 gives -220, so collapsed. A bar that
            // cannot scroll counts as expanded.
            boolean expanded = range == 0 || appBar.getTop() * 2 > -range;
            applyTags(child, expanded);
        }
        return changed;
    }

    private static void applyTags(View view, boolean expanded) {
        Object tag = view.getTag(R.id.onAppbarExpanded);
        if (tag instanceof OnAppbarExpanded) {
            boolean show = (tag == OnAppbarExpanded.SHOW) == expanded;
            // INVISIBLE rather than GONE keeps the view's space, so hiding it does not shift the
            // layout.
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTags(group.getChildAt(i), expanded);
            }
        }
    }
}
