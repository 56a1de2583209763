/*
 * Base activity for full-screen document camera screens. It reads a header, a target image file, a
 * front flag and an optional UI region from intent extras. updateVisibility checks these values
 * and then hands control to the subclass through startCamera. A finished capture returns to the
 * caller through finishWithImage, which puts the file in the result intent. Failures come back as
 * negative result codes, which setFabBottomMargin maps to message strings.
 */
package com.cylavel.mfm.document_photo;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.Extra;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.io.File;

public abstract class AbstractCameraActivity extends MfmActivity {
    public static final String HEADER_EXTRA = "com.cylavel.mfm.CameraActivity#HEADER";
    public static final String UI_REGION_EXTRA = "com.cylavel.mfm.CameraActivity#UI_REGION";
    public static final String IMAGE_FILE_EXTRA = "com.cylavel.mfm.CameraActivity#IMAGE_FILE";
    public static final String FRONT_EXTRA = "com.cylavel.mfm.CameraActivity#FRONT";

    /**
     * Maps ERROR_CAMERA_NOT_FOUND and ERROR_CAMERA_NOT_ACCESSIBLE to their message resources; any
     * other code, including a positive one, falls back to the general error message.
     */
    public static int setFabBottomMargin(int targetCode) {
        switch (targetCode) {
            case ERROR_CAMERA_NOT_FOUND:
                return R.string.msgCameraNotFound;
            case ERROR_CAMERA_NOT_ACCESSIBLE:
                return R.string.msgCameraNotAccessible;
            default:
                return R.string.msgGeneralError;
        }
    }

    /**
     * Negative result codes that the preview passes to finishWithResult: the first when the device
     * has no camera, the second when the camera cannot be opened or driven.
     */
    static final int ERROR_CAMERA_NOT_FOUND = -2;
    static final int ERROR_CAMERA_NOT_ACCESSIBLE = -3;

    @Extra(HEADER_EXTRA)
    protected String header;
    @Extra(IMAGE_FILE_EXTRA)
    protected File imageFile;
    @Extra(FRONT_EXTRA)
    protected boolean front = true;

    protected AbstractCameraActivity(UiRegion region) {
        super(region, new Options().withoutToolbar());
    }

    protected abstract void startCamera();

    @Override
    protected final void updateVisibility() {
        // A region given in the intent overrides the one passed to the constructor; without the
        // extra, the constructor's region stays.
        UiRegion region = AndroidUtils.getExtra(getIntent(), UI_REGION_EXTRA);
        if (region != null) {
            this.setRegion(region);
        }

        // Throws IllegalStateException unless the header is non-blank and an image file was
        // supplied, so startCamera never runs without a target file.
        Preconditions.checkState(StringUtils.isNotBlank(this.header) && imageFile != null);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startCamera();
    }

    /**
     * Closes this activity by returning imageFile to the activity that started it.
     */
    public void finishWithImage(File imageFile) {
        Intent intent = new Intent();
        // The file is returned both as a file URI and as the IMAGE_FILE_EXTRA value, so callers
        // can read either.
        intent.setData(Uri.fromFile(imageFile));
        intent.putExtra(AbstractCameraActivity.IMAGE_FILE_EXTRA, imageFile);

        setResult(RESULT_OK, intent);
        finish();
    }
}
