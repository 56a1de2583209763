/*
 * Failure screen shown when initial data cannot be loaded; ObtainingInitialDataActivity opens it
 * with the error text as its extra. It shows a failed status, a message built from that extra, and
 * a retry button that finishes the screen and restarts the app. Back navigation exits the app
 * instead of returning to the loading screen.
 */
package com.cylavel.mfm.iws;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class FailedToObtainInitialIwsSettingsActivity extends MfmActivity {
    @InjectView(R.id.appBarStatusIcon)
    private ImageView statusIcon;
    @InjectView(R.id.appBarStatusText)
    private TextView statusText;
    @InjectView(R.id.failedToObtainIws_failureMessage)
    private TextView failureMessage;

    @InjectView(R.id.retryButton)
    private View retryButton;

    public FailedToObtainInitialIwsSettingsActivity() {
        super(UiRegionRegistry.failedIwsSettingsRegion,null);
    }

    @Override
    protected void updateVisibility() {
        inflateContent(R.layout.failed_to_obtain_initial_iws_settings_activity, 0, R.layout.status_activity_layout_appbar_collapsing);
        setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));

        statusIcon.setImageResource(R.drawable.mask_status_failed);
        statusText.setText(ResourceUtils.getString(R.string.failedTitle));

        // The extra is cast to String, and stripToEmpty turns null or blank input into "", which
        // leaves the message placeholder empty.
        String errorMessage = StringUtils.stripToEmpty((String)getDefaultExtra());

        if (!StringUtils.isEmpty(errorMessage)) {
            // A non-empty message gets a leading space and a period if it lacks one: "Timeout"
            // becomes " Timeout.".
            errorMessage = " " + StringUtils.appendIfMissing(errorMessage, ".");
        }
        failureMessage.setText(MfmApp.getString(R.string.msgErrorLoadingPresets, "detailedMessage", errorMessage));

        ViewListeners.setOnClickListener(retryButton, new Runnable() {
            @Override
            public void run() {
                finish();
                RootActivity.restartApp();
            }
        });
    }

    @Override
    protected void navigateBack() {
        RootActivity.exitApp();
    }
}
