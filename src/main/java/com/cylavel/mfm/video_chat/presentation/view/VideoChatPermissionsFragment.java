/*
 * Explains the call permissions and offers one continue button; tapping it hands over to the host
 * VideoChatPermissionsActivity, which runs the overlay, camera and microphone requests.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class VideoChatPermissionsFragment extends MfmFragment {
    @InjectView(R.id.videoChatPermissionsContinueBtn)
    Button continueButton;

    @InjectView(R.id.videoChatPermissionsTitle)
    TextView titleView;

    @InjectView(R.id.videoChatPermissionsMessage)
    TextView messageView;

    public VideoChatPermissionsFragment() {
        super(R.layout.video_chat_permissions_fragment,
                UiRegionRegistry.videoChatCallAltRegion);
    }

    public static VideoChatPermissionsFragment newInstance() {
        return new VideoChatPermissionsFragment();
    }

    @Override protected void onViewReady(View view) {
        // The message resource is filled with the app's name under the "appName" key, and the
        // result is parsed as HTML.
        messageView.setText(Html.fromHtml(
                MfmApp.getString(R.string.videoChatPermissionsMessage,
                        "appName",
                        AndroidConstants.getAppName(getActivity()))
        ));

        // The title is announced to accessibility services as soon as the view is ready.
        AccessibilityUtils.announce(titleView, titleView.getText());

        ViewListeners.setOnClickListener(continueButton, this::onContinueClicked);
    }

    /**
     * Assumes VideoChatPermissionsActivity as host; its updateSecureFlag starts the permission
     * sequence.
     */
    private void onContinueClicked() {
        ((VideoChatPermissionsActivity) getActivity()).updateSecureFlag();
    }
}
