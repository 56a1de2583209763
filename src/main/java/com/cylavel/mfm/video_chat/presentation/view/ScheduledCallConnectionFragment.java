/*
 * Shows the waiting screen for a scheduled video call: a title naming the specialist, an optional
 * legal notice with a recording icon, and a cancel button. newInstance packs the specialist name
 * and connection info into the fragment arguments, and onViewReady reads them back under the same
 * keys once the injected views exist. Cancelling hands control to the hosting
 * VideoChatCallActivity, which must be the activity this fragment is attached to.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class ScheduledCallConnectionFragment extends MfmFragment {
    /**
     * Argument keys shared by newInstance and onViewReady; a value put under one key must be read
     * back under the same key.
     */
    private static final String ARG_SPECIALIST_NAME = LangUtils.newToken();
    private static final String ARG_CONNECTION_INFO = LangUtils.newToken();

    @InjectView(R.id.videoChatScheduledCallConnectionSpecialistTitle)
    TextView specialistTitleView;

    @InjectView(R.id.videoChatScheduledCallConnectionNotificationMessage)
    TextView notificationMessageView;

    @InjectView(R.id.videoChatScheduledCallConnectionNotificationIcon)
    ImageView notificationIconView;

    @InjectView(R.id.videoChatScheduledCallConnectionCancelBtn)
    ImageView cancelButton;

    public ScheduledCallConnectionFragment() {
        // Binds the fragment to its layout and to the call screen's alternate UI region.
        super(R.layout.video_chat_scheduled_call_connection_fragment, UiRegionRegistry.videoChatCallAltRegion);
    }

    /**
     * Creation path for this fragment; values go into the arguments Bundle rather than fields, so
     * they are still available when onViewReady runs.
     */
    public static ScheduledCallConnectionFragment newInstance(String specialistName, com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel connectionInfo) {
        ScheduledCallConnectionFragment f = new ScheduledCallConnectionFragment();
        Bundle args = new Bundle();
        AndroidUtils.putBundleValue(args, ARG_SPECIALIST_NAME, specialistName);
        AndroidUtils.putBundleValue(args, ARG_CONNECTION_INFO, connectionInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onViewReady(View view) {
        final String specialistName = AndroidUtils.getBundleValue(getArguments(), ARG_SPECIALIST_NAME);
        final com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel connectionInfo = AndroidUtils.getBundleValue(getArguments(), ARG_CONNECTION_INFO);

        String specialistWaitingTitle = com.cylavel.common.android.ResourceUtils.getString(R.string.videoChatScheduledCallConnectionSpecialistTitle);
        // Fills the title template's specialistTitle placeholder with the name passed to
        // newInstance.
        specialistWaitingTitle = MfmApp.formatString(specialistWaitingTitle, "specialistTitle", specialistName);
        specialistTitleView.setText(specialistWaitingTitle);

        // With no connection info, the notice message and icon are left as the layout defines
        // them.
        if (connectionInfo != null) {
            AndroidUtils.setTextOrHide(notificationMessageView, connectionInfo.legalNotification);
            // The icon needs both the recording flag and non-empty notice text; for example,
            // recordingIndicatorEnabled true with an empty legalNotification keeps the icon
            // hidden.
            AndroidUtils.setVisible(notificationIconView, connectionInfo.recordingIndicatorEnabled && StringUtils.isNotEmpty(connectionInfo.legalNotification));
        }

        if (connectionInfo != null) {
            AndroidUtils.setTextOrHide(notificationMessageView, connectionInfo.legalNotification);
            AndroidUtils.setVisible(notificationIconView, connectionInfo.recordingIndicatorEnabled && StringUtils.isNotEmpty(connectionInfo.legalNotification));
        }

        ViewListeners.setOnClickListener(cancelButton, this::cancelCall);
    }

    /**
     * The cast throws ClassCastException unless the host activity is a VideoChatCallActivity.
     */
    private void cancelCall() {
        ((VideoChatCallActivity) getActivity()).onPauseAndFinish();
    }
}
