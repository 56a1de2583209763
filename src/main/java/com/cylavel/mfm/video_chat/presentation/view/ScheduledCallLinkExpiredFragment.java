/*
 * Shows the end screen for a scheduled call link, with the specialist title and a headline that
 * says either expired or completed. newInstance stores the specialist name and view type in the
 * arguments, and onViewReady reads them to choose the text. The back button asks the hosting
 * VideoChatCallActivity to refresh and then closes it.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import roboguice.inject.InjectView;

public class ScheduledCallLinkExpiredFragment extends MfmFragment {
    private static final String ARG_SPECIALIST_NAME = LangUtils.newToken();
    /**
     * Keys pair each value written in newInstance with its read in onViewReady.
     */
    private static final String ARG_VIEW_TYPE = LangUtils.newToken();

    @InjectView(R.id.videoChatScheduledCallLinkExpiredTitle)
    TextView linkExpiredTitleView;

    @InjectView(R.id.videoChatScheduledCallConnectionSpecialistTitle)
    TextView specialistTitleView;

    @InjectView(R.id.videoChatSceduledCallLinkExpiredBackBtn)
    Button backButton;

    public ScheduledCallLinkExpiredFragment() {
        super(R.layout.video_chat_scheduled_call_link_expired, UiRegionRegistry.videoChatCallAltRegion);
    }

    public static ScheduledCallLinkExpiredFragment newInstance(String specialistName, VideoChatCallActivity.VideoChatCallViewType viewType) {
        ScheduledCallLinkExpiredFragment f = new ScheduledCallLinkExpiredFragment();
        Bundle args = new Bundle();
        AndroidUtils.putBundleValue(args, ARG_SPECIALIST_NAME, specialistName);
        AndroidUtils.putBundleValue(args, ARG_VIEW_TYPE, viewType);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onViewReady(View view) {
        final String specialistName = AndroidUtils.getBundleValue(getArguments(), ARG_SPECIALIST_NAME);
        // Whatever view type the caller passed, possibly null, decides the headline below.
        final VideoChatCallActivity.VideoChatCallViewType viewType = AndroidUtils.getBundleValue(getArguments(), ARG_VIEW_TYPE);

        String specialistWaitingTitle = com.cylavel.common.android.ResourceUtils.getString(R.string.videoChatScheduledCallConnectionSpecialistTitle);
        specialistWaitingTitle = MfmApp.formatString(specialistWaitingTitle, "specialistTitle", specialistName);
        specialistTitleView.setText(specialistWaitingTitle);

        // Only SCHEDULED_CALL_LINK_EXPIRED gets the expired title; any other type, including null,
        // shows the completed title.
        linkExpiredTitleView.setText(viewType == VideoChatCallActivity.VideoChatCallViewType.SCHEDULED_CALL_LINK_EXPIRED ?
                R.string.videoChatScheduledCallLinkExpiredTitle :
                R.string.videoChatScheduledCallLinkCompletedTitle);

        ViewListeners.setOnClickListener(backButton, this::closeAndFinish);
    }

    /**
     * onRefresh runs before finish, so the activity does its refresh work while it is still open;
     * both casts require a VideoChatCallActivity host.
     */
    private void closeAndFinish() {
        ((VideoChatCallActivity) getActivity()).onRefresh();
        ((VideoChatCallActivity) getActivity()).finish();
    }
}
