/*
 * Prints a single check image. When visibility is updated, the activity shows an empty frame,
 * decodes the image file whose path is the default extra, and hands the bitmap to PrintHelper. It
 * finishes itself once the print flow reports completion.
 */
package com.cylavel.mfm;

import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

public class PrintCheckImagesActivity extends MfmActivity {
    public PrintCheckImagesActivity() {
        super(UiRegionRegistry.printCheckImagesRegion, new Options().withoutToolbar());
    }

    @Override
    protected void updateVisibility() {
        setContentView(new FrameLayout(this));
        final androidx.print.PrintHelper mPrintHelper = new androidx.print.PrintHelper(this);
        // These are PrintHelper constants: scale mode 1 is SCALE_MODE_FIT and orientation 2 is
        // ORIENTATION_PORTRAIT.
        mPrintHelper.setScaleMode(1);
        mPrintHelper.setOrientation(2);
        mPrintHelper.printBitmap(ResourceUtils.getString(R.string.shareCheckPrintJobName), BitmapFactory.decodeFile((String) getDefaultExtra()), new androidx.print.PrintHelper.OnPrintFinishCallback() {
            @Override
            public void onFinish() {
                PrintCheckImagesActivity.this.finish();
            }
        });
    }
}
