package com.cylavel.mfm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout behavior that stops a fling of the scrolling view once the app bar
 * is fully expanded or fully collapsed.
 */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior{
    /**
     * Stops a fling once the pre-scroll has moved the app bar, so the fling's reported dy is
     * checked against the offset after it was applied.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type){
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopFlingAtEdge(dy, child, target, type);
    }

    /**
     * Routes through fixNestedScroll so the unconsumed part of the scroll is also checked against
     * the edges.
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type){
        fixNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, type);
    }

    FixAppBarLayoutBehavior(){
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Performs the regular nested scroll and then stops a fling at the app bar's edge.
     */
    public void fixNestedScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type){

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, type);
        // Only the unconsumed dy is checked here, because the consumed part already moved the app
        // bar.
        stopFlingAtEdge(dyUnconsumed, child, target, type);
    }

    private void stopFlingAtEdge(int dy, AppBarLayout child, View target, int type){
        // A non-touch (fling) scroll is stopped when the user scrolls up and the app bar
        // is fully expanded, or scrolls down and the app bar is fully collapsed.
        if(type == ViewCompat.TYPE_NON_TOUCH){
            // The offset is 0 when fully expanded and negative while collapsing, reaching minus
            // the total scroll range when collapsed.
            int topAndBottomOffset = getTopAndBottomOffset();
            // A zero dy never stops the scroll, and touch scrolls are never stopped, only
            // non-touch ones.
            if(dy < 0 && topAndBottomOffset == 0 ||
               dy > 0 && topAndBottomOffset == -child.getTotalScrollRange()){
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }
}
