/*
 * Confirms a newly linked external account with a congratulations message filled in by
 * MfmApp.formatString, and closes when the button is tapped.
 */
package com.cylavel.mfm.eft;

import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class LinkAccountSuccessActivity extends MfmActivity {
    public LinkAccountSuccessActivity() {
        // The drawer toggle is left out of this screen's options.
        super(UiRegionRegistry.linkAccountSuccessRegion, new Options().withoutDrawerToggle());
    }

    @InjectView(R.id.successMessage)
    private TextView successMessage;

    @InjectView(R.id.submitButton)
    private View submitButton;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.eft_link_account_success_activity);
        setTitle(R.string.eftLinkAccountTitle);
        successMessage.setText(MfmApp.formatString(ResourceUtils.getString(R.string.eftCongratulationsText)));

        ViewListeners.setOnClickListener(submitButton, new Runnable() {
            @Override
            public void run() {
                // Only this activity is finished; the button starts no other screen.
                LinkAccountSuccessActivity.this.finish();
            }
        });
    }
}
