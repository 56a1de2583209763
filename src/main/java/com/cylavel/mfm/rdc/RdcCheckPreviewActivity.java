/*
 * Full-screen preview of a captured check photo with its label, letting the user keep the photo or
 * ask to retake it. The caller passes a File under imageExtraKey and a String under labelExtraKey.
 * Keeping the photo just finishes. Retake finishes with resultCode and echoes both extras back, so
 * the caller can tell which capture to redo.
 */
package com.cylavel.mfm.rdc;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.io.File;

import roboguice.inject.InjectView;

public class RdcCheckPreviewActivity extends MfmActivity {
    /**
     * File
     */
    static final String imageExtraKey = LangUtils.newToken();
    /**
     * String
     */
    static final String labelExtraKey = LangUtils.newToken();

    /**
     * 'Retake' button pressed
     */
    static final int resultCode = RESULT_FIRST_USER;

    public RdcCheckPreviewActivity() {
        super(UiRegionRegistry.rdcCheckPreviewRegion,new Options().withoutToolbar());
    }

    @InjectView(R.id.preview)
    private EnhancedSubsamplingScaleImageView previewImage;
    @InjectView(R.id.rdcPreviewLabel)
    private TextView previewLabel;

    @InjectView(R.id.rdcPreviewRetakeButton)
    private Button retakeButton;
    @InjectView(R.id.rdcPreviewUsePhoto)
    private Button usePhotoButton;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.rdc_check_preview_activity);
        // Hides the status bar so the image fills the screen; the constructor has already dropped
        // the toolbar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final File image = (File) getExtra(imageExtraKey);
        previewImage.setImage(image);

        final String label = (String) getExtra(labelExtraKey);
        previewLabel.setText(label);

        // The listener captures the image and label read above, so the result carries exactly what
        // was previewed.
        ViewListeners.setOnClickListener(retakeButton, new Runnable() {
            @Override
            public void run() {
                final Intent data = new Intent();
                AndroidUtils.putExtra2(data, imageExtraKey, image);
                AndroidUtils.putExtra2(data, labelExtraKey, label);
                setResult(resultCode, data);
                finish();
            }
        });

        ViewListeners.setOnClickListener(usePhotoButton, new Runnable() {
            @Override
            public void run() {
                // Finishing without setResult returns the default result, which differs from
                // resultCode, so only Retake is signalled explicitly.
                finish();
            }
        });
    }
}
