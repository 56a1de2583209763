/*
 * Shows an incoming-call prompt for a conversation message that start passes as an extra. On
 * creation it works out the call timestamp from the message attributes. If that is missing it
 * falls back to the Twilio message's timeStamp JSON attribute, and then to the message's creation
 * date. It reads the conversation SID and the identity from the injected
 * TwilioConversationRepository. Accept sends a CallAccepted event with the room id, opens the call
 * screen by deep link with those three values and finishes. Decline sends CallDeclined and
 * finishes.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.twilio.ConversationGateway;
import com.cylavel.mfm.live_chat.data.twilio.TwilioConversationRepository;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.user_settings.json.VideoChatSettings;
import com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

import roboguice.inject.InjectView;

public class VideoChatCallAcceptCallActivity extends MfmActivity {

    /**
     * Key under which start stores the Message and from which onRestoreState reads it back.
     */
    public static final String EXTRA_MESSAGE_EVENT = "message_event_extra";

    @InjectView(R.id.rootCoordinatorLayout)
    private ViewGroup rootLayout;

    public VideoChatCallAcceptCallActivity() {
        super(UiRegionRegistry.videoChatCallRegion, new Options().withoutToolbar());
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        setContentView(R.layout.accept_video_chat_call_activity);

        setTitle(R.string.videoChatAcceptCallDialogTitle);

        // A transparent root lets the screen underneath show around the dialog.
        rootLayout.setBackgroundColor(Color.TRANSPARENT);

        // Precondition: the screen was launched through start, because message is dereferenced
        // straight away.
        Message message = (Message) getExtra(EXTRA_MESSAGE_EVENT);

        String timestamp = message.attributes != null ? message.attributes.timestamp : null;

        if (timestamp == null) {
            try {
                // Fallback when the attributes or their timestamp are absent: the raw timeStamp
                // JSON value, converted with String.valueOf.
                timestamp = String.valueOf(message.twilioMessage.getAttributes().getJSONObject().get("timeStamp"));
            } catch (JSONException e) {
                // If that key cannot be read, the creation date is used instead and the exception
                // is only logged.
                timestamp = message.twilioMessage.getDateCreated();
                Logger2.Factory.getLogger().e(e);
            }
        }

        String twilioChannelId = ResourceUtils.injector.getInstance(TwilioConversationRepository.class).getConversationSid();
        String globalChannelIdFinal = ResourceUtils.injector.getInstance(TwilioConversationRepository.class).getIdentity();
        // Effectively final copy, so that the accept lambda can capture it.
        String timestampFinal = timestamp;

        // The ids are captured now, so a later accept uses the conversation values read at
        // creation.
        findViewById(R.id.accept_video_chat_call_dialog_accept_btn).setOnClickListener(v -> onAcceptClicked(message, timestampFinal, twilioChannelId, globalChannelIdFinal, v));
        findViewById(R.id.accept_video_chat_call_dialog_decline_btn).setOnClickListener(this::onNavigationClicked);

        showLegalNotification();
    }

    @SuppressWarnings("unused")
    private void onAcceptClicked(Message callMessage, String callTimestamp, String twilioChannelId, String globalChannelId, View view) {
        // Only the room id is copied into a fresh attributes object; without source attributes the
        // event is sent with null.
        MessageAttributes attributes;
        if (callMessage.attributes != null) {
            attributes = new MessageAttributes();
            attributes.roomId = callMessage.attributes.roomId;
        } else {
            attributes = null;
        }
        // The send is asynchronous; navigation and finish go ahead without waiting for it.
        sendCallStatus(MessageAttributes.MessageType.CallAccepted, attributes);
        ResourceUtils.injector.getInstance(DeepLinkNavigator.class)
                .openScreenWithParams(UiRegionRegistry.videoChatCallRegion, Screen.ParamKeys.videoChatCallTimestamp, callTimestamp,
                        Screen.ParamKeys.videoChatCallTwilioChannelId, twilioChannelId,
                        Screen.ParamKeys.videoChatCallGlobalChannelId, globalChannelId);

        finish();
    }

    @SuppressWarnings("unused")
    private void onNavigationClicked(View view) {
        sendCallStatus(MessageAttributes.MessageType.CallDeclined, null);
        finish();
    }

    /**
     * Subscribes on io and delivers on the main thread; success does nothing and errors are only
     * logged, so a failed send is not shown to the user.
     */
    private void sendCallStatus(MessageAttributes.MessageType type, MessageAttributes attributes) {
        ResourceUtils.injector.getInstance(ConversationGateway.class).sendEvent(type, attributes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VideoChatCallAcceptCallActivity::onCallStatusSent, VideoChatCallAcceptCallActivity::logError);
    }

    private static void onCallStatusSent() {

    }

    private static void logError(Throwable throwable) {
        Logger2.Factory.getLogger().e(throwable);
    }

    /**
     * The empty override keeps the base back navigation from running on this screen.
     */
    @Override
    protected void navigateBack() {
    }

    private void showLegalNotification() {
        TextView descNotificationText = findViewById(R.id.accept_video_chat_call_dialog_legal_notification_description);
        ImageView iconView = findViewById(R.id.accept_video_chat_call_dialog_legal_notification_icon);

        LegalNotificationModel legalNotificationModel = createLegalNotificationModel();

        if (legalNotificationModel != null) {
            AndroidUtils.setTextOrHide(descNotificationText, legalNotificationModel.legalNotification);
            // The icon shows only when the indicator is enabled and the notice text is non-empty;
            // for example, enabled with an empty notice hides the icon.
            AndroidUtils.setVisible(iconView, legalNotificationModel.recordingIndicatorEnabled && StringUtils.isNotEmpty(legalNotificationModel.legalNotification));
        } else {
            AndroidUtils.setVisible(descNotificationText, false);
            AndroidUtils.setVisible(iconView, false);

            TextView descTextView = findViewById(R.id.accept_video_chat_call_dialog_description);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) descTextView.getLayoutParams();
            params.bottomMargin = (int) AppContextHolder.context.getResources().getDimension(R.dimen.videoChatAcceptCallDialogDescViewMarginBottom);
            descTextView.setLayoutParams(params);
        }
    }

    private LegalNotificationModel createLegalNotificationModel() {
        // Settings are read from the injected feature registry on every call, and a new model is
        // built each time.
        VideoChatSettings videoChatSettings = ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class).getFeatureSettingsFor(InternalFeature.VIDEO_CHAT).videoChatSettings;

        LegalNotificationModel legalNotificationModel = new LegalNotificationModel();
        legalNotificationModel.legalNotification = videoChatSettings.callLegalNotification;
        legalNotificationModel.recordingIndicatorEnabled = videoChatSettings.isRecordingIndicatorEnabled;
        return legalNotificationModel;
    }

    /**
     * Runs on pause, so the transition away from this screen has no animation.
     */
    @Override
    protected void onPauseHook() {
        // No transition animation
        overridePendingTransition(0, 0);
    }

    /**
     * Static entry point that puts the message under EXTRA_MESSAGE_EVENT, which onRestoreState
     * requires.
     */
    public static void start(Message message) {
        ActivityLauncher.create()
                .withNamedExtra(VideoChatCallAcceptCallActivity.EXTRA_MESSAGE_EVENT, message)
                .launchForDefaultResultTo(VideoChatCallAcceptCallActivity.class);
    }
}
