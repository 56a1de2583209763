package com.cylavel.mfm.ui;

import android.view.Gravity;
import android.view.ViewGroup;

import com.cylavel.mfm.UiRegion;

/**
 * A screen shown as a sheet over the bottom of the previous one, without toolbar or drawer; a
 * touch outside the sheet closes it.
 */
public abstract class BottomSheetActivity extends MfmActivity {
    protected BottomSheetActivity(UiRegion region) {
        super(region, new Options().withoutToolbar().withoutDrawer());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);
    }
}
