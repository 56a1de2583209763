/*
 * Makes the activity a bottom sheet. attachContent gives the content view a BottomSheetBehavior,
 * and onAttachedToWindow pins the window to the bottom edge at full width and wrapped height. Both
 * hiding the sheet and touching outside the window end in finish.
 */
package com.cylavel.mfm.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.cylavel.mfm.UiRegion;

/**
 * A screen shown as a sheet over the bottom of the previous one, without toolbar or drawer; a
 * touch outside the sheet closes it.
 */
public abstract class BottomSheetActivity extends MfmActivity {
    protected BottomSheetActivity(UiRegion region) {
        super(region, new Options().withoutToolbar().withoutDrawer());
    }

    /** The content is the sheet: it opens expanded, and hiding it (dragged down or set hidden) closes the screen. */
    @Override
    protected void attachContent(View view, int pinnedHeaderChild, int collapsingBodyChild) {
        // The cast below needs the content inside a CoordinatorLayout, or ClassCastException
        // follows; a view with no layout params throws NullPointerException.
        super.attachContent(view, pinnedHeaderChild, collapsingBodyChild);
        BottomSheetBehavior<View> sheet = new BottomSheetBehavior<>();
        sheet.setHideable(true);
        // With the collapsed state skipped, a drag down goes straight from expanded to hidden,
        // which finishes the screen.
        sheet.setSkipCollapsed(true);
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheetView, int state) {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                }
            }

            @Override
            public void onSlide(@NonNull View sheetView, float offset) {
            }
        });
        ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).setBehavior(sheet);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);
    }
}
