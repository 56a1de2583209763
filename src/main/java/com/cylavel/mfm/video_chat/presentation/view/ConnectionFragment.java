/*
 * Connecting screen shown inside the call activity, with a title naming the specialist, an
 * optional legal notice with a recording icon, and a cancel button. newInstance packs the
 * specialist skill, the legal notice model and the call history into the arguments Bundle.
 * onViewReady unpacks them under the same keys to fill the views. Cancelling hands control back to
 * the hosting VideoChatCallActivity.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class ConnectionFragment extends MfmFragment {
    /**
     * Argument keys are generated tokens, so newInstance and onViewReady must both go through
     * these same constants.
     */
    private static final String ARG_SKILL = LangUtils.newToken();
    private static final String ARG_MODEL = LangUtils.newToken();
    private static final String ARG_HISTORY = LangUtils.newToken();

    @InjectView(R.id.videoChatConnectionSpecialistTitle)
    TextView titleView;

    @InjectView(R.id.videoChatConnectionMessage)
    TextView messageView;

    @InjectView(R.id.videoChatConnectionCancelBtn)
    ImageButton cancelButton;

    @InjectView(R.id.videoChatConnectionLegalNotificationIcon)
    ImageView legalNotificationIcon;

    public ConnectionFragment() {
        super(R.layout.video_chat_call_connection_fragment,
                UiRegionRegistry.videoChatCallAltRegion);
    }

    public static ConnectionFragment newInstance(
            SpecialistSkill specialistSkill,
            LegalNotificationModel legalNotificationModel,
            CallHistory callHistory
    ) {
        ConnectionFragment fragment = new ConnectionFragment();

        Bundle arguments = new Bundle();
        // Any of the three values may be null; onViewReady copes with a null history or legal
        // model but needs the skill whenever there is no history.
        AndroidUtils.putBundleValue(arguments, ARG_SKILL, specialistSkill);
        AndroidUtils.putBundleValue(arguments, ARG_MODEL, legalNotificationModel);
        AndroidUtils.putBundleValue(arguments, ARG_HISTORY, callHistory);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override protected void onViewReady(View view) {
        final SpecialistSkill specialist = (SpecialistSkill) AndroidUtils
                .getBundleValue(getArguments(), ARG_SKILL);

        final LegalNotificationModel legalNotificationModel = (LegalNotificationModel) AndroidUtils
                .getBundleValue(getArguments(), ARG_MODEL);

        final CallHistory callHistory = (CallHistory) AndroidUtils
                .getBundleValue(getArguments(), ARG_HISTORY);

        // A given history entry wins and its stored specialistName is shown; otherwise the skill's
        // title is used.
        final String titleText = callHistory == null
                ? specialist.getTitle()
                : callHistory.specialistName;
        titleView.setText(titleText);

        // With no legal model, the message view and the icon keep whatever the layout gives them.
        if (legalNotificationModel != null) {
            AndroidUtils.setTextOrHide(messageView, legalNotificationModel.legalNotification);
            // The recording icon needs both the flag and non-empty text; for example, the flag
            // true with an empty notification hides it.
            boolean showIcon = legalNotificationModel.recordingIndicatorEnabled && StringUtils.isNotEmpty(legalNotificationModel.legalNotification);
            AndroidUtils.setVisible(legalNotificationIcon, showIcon);
        }

        ViewListeners.setOnClickListener(
                cancelButton,
                this::onCancelClicked
        );
    }

    /**
     * Assumes the host is VideoChatCallActivity; any other host fails the cast.
     */
    private void onCancelClicked() {
        ((VideoChatCallActivity) getActivity()).onPauseAndFinish();
    }
}
