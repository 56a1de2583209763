/*
 * Failed-call screen with a title, a message, a close button and one action button whose label and
 * behaviour the caller picks. newInstance stores the texts and the chosen RetryButtonListenerType,
 * as its ordinal, in the arguments Bundle. onViewReady reads them back, maps the ordinal to the
 * enum, and binds the action button either to retry the call or to go back to accounts. Every
 * button calls into the hosting VideoChatCallActivity.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class VideoChatCallFailedFragment extends MfmFragment {
    private static final String ARG_TITLE = LangUtils.newToken();
    private static final String ARG_MESSAGE = LangUtils.newToken();
    private static final String ARG_BUTTON_TEXT = LangUtils.newToken();
    private static final String ARG_LISTENER_TYPE = LangUtils.newToken();

    @InjectView(R.id.videoChatFailedTitle)
    private TextView titleView;

    @InjectView(R.id.videoChatFailedMessage)
    private TextView messageView;

    @InjectView(R.id.videoChatFailedCloseButton)
    private ImageButton closeButton;

    @InjectView(R.id.videoChatFailedRetryButton)
    private Button retryButton;

    @Inject
    private AccountsDeepLinkRunner accountsNavigator;

    /**
     * Chooses what the action button does; it is stored by ordinal, so the order of the constants
     * is part of the argument format.
     */
    enum RetryButtonListenerType {
        RETRY,
        BACK_TO_ACCOUNTS
    }

    public VideoChatCallFailedFragment() {
        super(R.layout.video_chat_call_failed_fragment,
                UiRegionRegistry.videoChatCallAltRegion);
    }

    /**
     * Creates new instance of the fragment.
     *
     * @param title          Title.
     * @param message        Message.
     * @param buttonText     Button's label.
     * @param listener       Listener to set on the action button.
     */
    public static VideoChatCallFailedFragment newInstance(
            String title,
            String message,
            String buttonText,
            RetryButtonListenerType listener
    ) {
        Bundle args = new Bundle();
        AndroidUtils.putBundleValue(args, ARG_TITLE, title);
        AndroidUtils.putBundleValue(args, ARG_MESSAGE, message);
        AndroidUtils.putBundleValue(args, ARG_BUTTON_TEXT, buttonText);
        // listener must not be null; its ordinal is what gets stored, for example 1 for
        // BACK_TO_ACCOUNTS.
        AndroidUtils.putBundleValue(args, ARG_LISTENER_TYPE, listener.ordinal());

        VideoChatCallFailedFragment fragment = new VideoChatCallFailedFragment();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    protected void onViewReady(View view) {
        // A missing key gives getString null, which setText shows as empty text.
        setTitleText(getArguments().getString(ARG_TITLE));
        setMessageText(getArguments().getString(ARG_MESSAGE));
        setButtonText(getArguments().getString(ARG_BUTTON_TEXT));

        // Turns the stored int back into the constant: 0 gives RETRY and 1 gives BACK_TO_ACCOUNTS.
        RetryButtonListenerType listenerType = LangUtils.enumByOrdinal(
                RetryButtonListenerType.class,
                getArguments().getInt(ARG_LISTENER_TYPE)
        );

        switch (listenerType) {
            case RETRY:
                ViewListeners.setOnClickListener(retryButton, this::onRetry);
                break;
            case BACK_TO_ACCOUNTS:
                ViewListeners.setOnClickListener(retryButton, this::onBackToAccounts);
                break;
        }

        ViewListeners.setOnClickListener(closeButton, this::onClose);
    }

    private void onRetry() {
        ((VideoChatCallActivity) getActivity()).onAcceptCall();
    }

    /**
     * Refreshes the call activity first, then runs the accounts deep link.
     */
    private void onBackToAccounts() {
        ((VideoChatCallActivity) getActivity()).onRefresh();
        accountsNavigator.run();
    }

    /**
     * Requires VideoChatCallActivity as host, as do the other two button handlers.
     */
    private void onClose() {
        ((VideoChatCallActivity) getActivity()).onToggleMuteAndFinish();
    }

    private void setTitleText(String title) {
        titleView.setText(title);
        // The activity title is always the end-call title resource, whatever title text was passed
        // in.
        getActivity().setTitle(R.string.videoChatEndCallScreenTitle);
    }

    private void setMessageText(String message) {
        messageView.setText(message);
    }

    private void setButtonText(String text) {
        retryButton.setText(text);
    }
}
