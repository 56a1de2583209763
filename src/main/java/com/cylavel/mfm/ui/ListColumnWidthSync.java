/*
 * Keeps list rows and an anchor view at one shared minimum width: the widest measured width seen
 * so far, starting from the anchor's own. When a row measures wider, the anchor's minimum width is
 * raised in a task posted to the anchor. The whole AbsListView is also invalidated so that rows
 * already shown are drawn again.
 */
package com.cylavel.mfm.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cylavel.common.android.AndroidUtils;

/**
 * Synchronize the width of the view items
 */
public class ListColumnWidthSync {

    private final View anchor;
    /**
     * Only ever grows; a narrower view never lowers it.
     */
    private int columnWidth;

    public ListColumnWidthSync(View anchor) {
        this.anchor = anchor;
        AndroidUtils.measureView(anchor);
        columnWidth = anchor.getMeasuredWidth();
    }

    /**
     * Synchronize width of view items
     * @param parent - parent view
     * @param view  - child view
     */
    public void matchColumnWidth(final ViewGroup parent, View view) {
        AndroidUtils.measureView(view);
        // A narrower view skips this block and is still widened to the current maximum below.
        // Example: anchor 120, row 150 makes the maximum 150, and a later row of 100 gets a
        // minimum of 150.
        if (view.getMeasuredWidth() > columnWidth) {
            columnWidth = view.getMeasuredWidth();
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    anchor.setMinimumWidth(columnWidth);
                }
            });
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((AbsListView) parent).invalidateViews();
                }
            });
        }
        view.setMinimumWidth(columnWidth);
    }
}
