/*
 * Shows a failed-status screen. It inflates the error layout inside a collapsing app bar, paints
 * the canceled-status background, sets the failed icon and title, and shows the text from
 * getDefaultExtra as the error message. The back button just finishes the activity.
 */
package com.cylavel.mfm.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class LoginErrorActivity extends MfmActivity {

    public LoginErrorActivity() {
        super(UiRegionRegistry.dashboardRegion,
                new Options()
                        .withFullscreen()
                        .setAppBarVisible(true));
    }

    @InjectView(R.id.appBarStatusIcon) private ImageView statusIcon;
    @InjectView(R.id.appBarStatusText) private TextView statusText;
    @InjectView(R.id.errorField) private TextView errorText;
    @InjectView(R.id.goBackButton) private View goBackButton;

    @Override
    protected void updateVisibility() {
        inflateContent(
                R.layout.login_error_activity,
                0,
                R.layout.status_activity_layout_appbar_collapsing);

        setContentBackground(ResourceUtils.getColor(R.color.statusBackgroundCanceled));

        statusIcon.setImageResource(R.drawable.mask_status_failed);
        statusText.setText(ResourceUtils.getText(R.string.failedTitle));
        // getDefaultExtra's value is cast to CharSequence, so the launching code must pass text,
        // or null, for this screen.
        errorText.setText((CharSequence) getDefaultExtra());

        ViewListeners.setOnClickListener(goBackButton, this::finish);
    }
}
