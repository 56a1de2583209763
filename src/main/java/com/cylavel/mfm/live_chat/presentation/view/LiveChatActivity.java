/*
 * Chat screen view in an MVP pair: the injected presenter drives it through LiveChatContract.View2
 * callbacks and receives its user actions. LiveChatMessageAdapter holds the messages with the
 * newest at position 0, so scrolling to 0 shows the latest one and reaching the top edge asks for
 * older history. The input field and scroll listener feed typing, sending, read marks and
 * notification muting to the presenter. Availability updates rebuild a toolbar status badge and
 * toggle the offline texts and input. Error callbacks open error activities, and a retry result
 * reloads the messages.
 */
package com.cylavel.mfm.live_chat.presentation.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.presentation.contract.LiveChatContract;
import com.cylavel.mfm.live_chat.presentation.view.adapter.LiveChatMessageAdapter;
import com.cylavel.mfm.live_chat.presentation.view.adapter.MessageCallback;
import com.cylavel.mfm.mvp.view.BaseView;
import com.cylavel.mfm.targeted_ads.RecyclerAdAdapter;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.error.NonRecoverableErrorActivity;
import com.cylavel.mfm.ui.error.RecoverableErrorActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.annotation.Nonnull;

import roboguice.inject.InjectView;

public class LiveChatActivity extends BaseView<LiveChatContract.View2, LiveChatContract.Presenter> implements LiveChatContract.View2, MessageCallback {
    /**
     * Request code for the recoverable error screen; onActivityResultCustom reloads messages only
     * for this code, and it is the default when an error callback gives no code.
     */
    public static final int RETRY_REQUEST_CODE = 1024;

    @Inject
    private LiveChatContract.Presenter presenter2;

    @InjectView(R.id.liveChatMessagesList)
    private RecyclerView messagesList;
    @InjectView(R.id.liveChatSwipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View initialLoadingView;
    @InjectView(R.id.liveChatSendMessageNewMessage)
    private EditText messageInput;
    @InjectView(R.id.liveChatSendMessageSendBtn)
    private ImageView sendButton;
    @InjectView(R.id.liveChatTypingView)
    private TextView typingView;
    @InjectView(R.id.toolbarWrapper)
    private FrameLayout toolbarWrapper;
    @InjectView(R.id.liveChatOfflineMessageTitle)
    private TextView offlineMessageTitle;
    @InjectView(R.id.liveChatOfflineMessageDesc)
    private TextView offlineMessageDesc;

    private LiveChatMessageAdapter adapter;

    /**
     * Set by showMessagesWithAgent; onMessageReceived auto-scrolls for new messages whose author
     * equals it.
     */
    private String responderName;
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private static final String CLIP_DATA_LABEL = "clip_data_text";
    /**
     * Tag used to find and remove the previous status badge in toolbarWrapper, so repeated updates
     * leave one badge.
     */
    public static final String RESPONDER_ONLINE_STATUS_TAG = "responder_online_status";

    public LiveChatActivity() {
        this(UiRegionRegistry.liveChatRegion);
    }

    LiveChatActivity(UiRegion region) {
        super(region, new MfmActivity.Options().setAppBarVisible(true));
    }

    /**
     * Views are bound after setContentView, and the adapter and listeners are in place before
     * setPresenter2 and super.onRestoreState, since presenter callbacks such as showMessages write
     * into the adapter.
     */
    @Override
    protected void onRestoreState(final Bundle savedInstanceState) {
        setContentView(R.layout.live_chat_activity);
        setTitle(R.string.liveChatTitle);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        adapter = new LiveChatMessageAdapter(this);
        adapter.setActionListener(this);
        ViewListeners.setAdapter(messagesList, adapter, (EmptyView) null);
        setPresenter2(presenter2);
        // Send starts disabled; the watcher below enables it whenever the input is non-empty.
        sendButton.setEnabled(false);
        ViewListeners.setOnClickListener(sendButton, () -> sendMessageInput());
        ViewListeners.addTextWatcher(messageInput, new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit, so every keystroke, reports typing; clearing the field
                // after a send gives length 0, which disables the button without a typing report.
                sendButton.setEnabled(s.length() > 0);
                if (s.length() > 0) {
                    presenter2.sendTypingStatus();
                }
                super.afterTextChanged(s);
            }
        });
        // Pull-to-refresh stays off; setHistoryLoading turns it on only to show the spinner while
        // history loads.
        swipeRefresh.setEnabled(false);
        messagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Despite the name, this is the first fully visible item, falling back to the
                // first partly visible one when none is fully shown; -1 means no item is visible
                // and nothing is marked read.
                int lastVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition == -1) {
                    lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                }
                if (lastVisibleItemPosition != -1) {
                    final Message message = (Message) adapter.getItem(lastVisibleItemPosition);
                    presenter2.markMessageRead(message);
                }
                // When position 0 is on screen, that item is passed to deleteMessage and
                // notifications are muted.
                if (isNewestMessageVisible()) {
                    presenter2.deleteMessage((Message) adapter.getItem(0));
                    presenter2.setNotificationsMuted(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(-1) is false at the top edge, so each time scrolling settles
                // there older history is requested.
                if (!recyclerView.canScrollVertically(-1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    presenter2.loadHistory();
                }
            }
        });
        // Must follow setAdapter, because it inspects the adapter now installed on messagesList
        // for a bottom ad.
        updateAdapterHeader();
        super.onRestoreState(savedInstanceState);
    }

    private void sendMessageInput() {
        String message = messageInput.getText().toString();
        // Blank text or no agent leaves the input untouched; otherwise the text is sent, the field
        // cleared and the keyboard hidden.
        if (StringUtils.isNotBlank(message) && presenter2.hasAgent()) {
            presenter2.sendMessage(message);
            messageInput.setText("");
            AndroidUtils.hideKeyboardOnTopActivity();
        }
    }

    @Override
    protected void onNewRegionIntent(final Intent intent) {
        // Scrolls to the item found for the last read time, offset 500 pixels from the list's
        // start edge.
        if (intent.hasExtra("scroll_to_unread")) {
            ((LinearLayoutManager) messagesList.getLayoutManager()).scrollToPositionWithOffset(adapter.findPositionById(presenter2.getLastReadTime()), 500);
        }
    }

    @Override
    public void showAvailability(boolean available, String offlineMessageTitle, String offlineMessage) {
        showOnlineStatusBadge(available);
        setOfflineMessage(available, offlineMessageTitle, offlineMessage);
        setVideoEnabled(available);
    }

    private void showOnlineStatusBadge(boolean showText) {
        // A fresh badge is built on each call, aligned right and centered vertically in the
        // toolbar wrapper, with an end margin taken from resources.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.onlineStatusViewMarginEnd), 0);
        TextView textView = new TextView(this);
        textView.setLayoutParams(params);

        int messageId = showText ? R.string.liveChatResponderStatusOnline : R.string.liveChatResponderStatusOffline;
        final String statusString = getString(messageId);
        textView.setText(statusString);
        textView.setTextColor(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnPrimary));
        textView.setAlpha(showText ? 1.0F : 0.54F);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        View onlineStatusView = toolbarWrapper.findViewWithTag(RESPONDER_ONLINE_STATUS_TAG);
        // Removing the old badge by tag before adding stops repeated availability updates from
        // stacking badges.
        if (onlineStatusView != null) toolbarWrapper.removeView(onlineStatusView);
        textView.setTag(RESPONDER_ONLINE_STATUS_TAG);
        toolbarWrapper.addView(textView);

        textView.setContentDescription(MfmApp.getString(R.string.liveChatAgentsAccessibilityOnlineStatus, "status", statusString));

        // Runs 500 ms later on the main handler, after the badge has been added to the toolbar
        // wrapper.
        AndroidUtils.mainHandler.postDelayed(() -> requestAccessibilityFocus(textView), 500);
    }

    private void requestAccessibilityFocus(final TextView textView) {
        // Mode 1 is the polite live-region mode, so badge changes are announced; focus is then
        // cleared from the first toolbar ImageButton, and the badge itself is never focused
        // explicitly.
        ViewCompat.setAccessibilityLiveRegion(textView, 1);
        final ImageButton imageButton = findToolbarImageButton();
        if (imageButton != null) {
            imageButton.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        }
    }

    private void updateAdapterHeader() {
        boolean hasBottomAd = false;
        // The installed adapter may be wrapped; only after unwrapping to a RecyclerAdAdapter can a
        // bottom ad turn on the message adapter's header.
        RecyclerView.Adapter adapter = ViewListeners.unwrapRecyclerAdapter(messagesList.getAdapter());
        if (adapter instanceof RecyclerAdAdapter) {
            hasBottomAd = ((RecyclerAdAdapter) adapter).hasBottomAd();
        }
        this.adapter.setHasHeader(hasBottomAd);
    }

    /**
     * Returns the first direct toolbar child that is an ImageButton, or null when there is none.
     */
    private ImageButton findToolbarImageButton() {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * show carries availability, so both texts are hidden when true and shown when false; a blank
     * title or description keeps the text already in the view.
     */
    private void setOfflineMessage(final boolean show, final String title, final String desc) {
        if (StringUtils.isNotBlank(title)) {
            offlineMessageTitle.setText(title);
        }
        if (StringUtils.isNotBlank(desc)) {
            offlineMessageDesc.setText(desc);
        }
        AndroidUtils.setVisible(offlineMessageTitle, !show);
        AndroidUtils.setVisible(offlineMessageDesc, !show);
    }

    @Override
    public void setVideoEnabled(final boolean enabled) {
        // INVISIBLE keeps the input's layout space; the send button is only dimmed to 0.3 alpha,
        // and its enabled state is left to the text watcher.
        messageInput.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        sendButton.setAlpha(enabled ? 1.0F : 0.3F);
    }

    @Override
    public void showMessagesWithAgent(@Nonnull final List<Message> messages, final String agentName) {
        // responderName and the adapter's current user id both take agentName; the list is then
        // replaced and scrolled to the last-read item with a 500-pixel offset.
        responderName = agentName;
        adapter.setCurrentUserId(agentName);
        adapter.replaceMessages(messages);
        ((LinearLayoutManager) messagesList.getLayoutManager()).scrollToPositionWithOffset(adapter.findPositionById(presenter2.getLastReadTime()), 500);
    }

    @Override
    public void onMessageReceived(final Message message, boolean isNewMessage) {
        // Muting is decided before the new message is added, from whether the newest item is on
        // screen at that moment.
        presenter2.setNotificationsMuted(isNewestMessageVisible());

        adapter.addMessage(message);
        // && binds first: a new message from the responder, or any message while the newest item
        // is visible, smooth-scrolls to position 0.
        if (LangUtils.equalsNullSafe(message.author, responderName) && isNewMessage || isNewestMessageVisible()) {
            messagesList.getLayoutManager().smoothScrollToPosition(messagesList, null, 0);
        }
    }

    private boolean isNewestMessageVisible() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) messagesList.getLayoutManager();
        // Same fallback as the scroll listener, first fully then partly visible; an empty list
        // gives -1 and so false.
        int lastVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (lastVisibleItemPosition == -1) {
            lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        }
        return lastVisibleItemPosition == 0;
    }

    @Override
    public void showMessages(final List<Message> messages) {
        // Adds to the existing messages instead of replacing them as showMessagesWithAgent does.
        adapter.appendMessages(messages);
    }

    @Override
    public void setLoading(final boolean isLoading) {
        AndroidUtils.setVisible(initialLoadingView, isLoading);
        AndroidUtils.setVisible(messagesList, !isLoading);
    }

    @Override
    public void setHistoryLoading(final boolean isHistoryLoading) {
        swipeRefresh.setEnabled(isHistoryLoading);
        swipeRefresh.setRefreshing(isHistoryLoading);
    }

    public void updateMessage(final Message message) {
        adapter.refreshMessage(message);
    }

    @Override
    public void onMessageStatusChanged(final Message message, final Message.SentStatus oldStatus) {
        adapter.updateSentStatus(message, oldStatus);
        // Jumps to position 0 when a send fails, starts, or moves from sending to sent, bringing
        // the newest item into view.
        if (message.sentStatus == Message.SentStatus.MESSAGE_FAILED_TO_DELIVER
                || message.sentStatus == Message.SentStatus.MESSAGE_SENDING
                || oldStatus == Message.SentStatus.MESSAGE_SENDING && message.sentStatus == Message.SentStatus.MESSAGE_SENT) {
            messagesList.getLayoutManager().scrollToPosition(0);
        }
    }

    @Override
    public void showTypingStopped() {
        AndroidUtils.setVisible(typingView, true);
    }

    @Override
    public void showTypingStarted() {
        AndroidUtils.setVisible(typingView, false);
    }

    @Override
    public void showRatingDialog(Message triggerMessage, LiveChatSettingsResponseApiModel.LiveChatRatingSettings ratingSettings) {
        LiveChatRateFragment.newInstance(triggerMessage, ratingSettings).show(getSupportFragmentManager(), null);
    }

    @Override
    public void showRateMessages(List<LiveChatSettingsResponseApiModel.LiveChatRateMessage> rateMessages) {
        adapter.setRateMessages(rateMessages);
    }


    @Override
    public void onText(String text) {
        // Adapter callback: the text goes onto the system clipboard under CLIP_DATA_LABEL.
        clipData = ClipData.newPlainText(CLIP_DATA_LABEL, text);
        clipboardManager.setPrimaryClip(clipData);
    }

    @Override
    public void onMessage(Message message) {
        presenter2.resendMessage(message);
    }

    @Override
    public void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Every result for RETRY_REQUEST_CODE triggers a reload, whatever the result code,
        // including a cancel.
        if (requestCode == RETRY_REQUEST_CODE) {
            presenter2.loadMessages();
        }
    }

    @Override
    public void showMwError(MwErrorException mwException) {
        // Opens the non-recoverable error region with FLAG_ACTIVITY_CLEAR_TOP; the error's message
        // is the title and the chat title the subtitle.
        ActivityLauncher.create().withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.liveChatNonRecoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(mwException))
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.liveChatTitle))
                .withNamedExtra(StatusActivity.EXTRA_ORIGIN_REGION, getString(R.string.liveChatTitleStatusAccessibility))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .launchForResultAndFinishTo(NonRecoverableErrorActivity.class);
    }

    @Override
    public void showOfflineError(Throwable offlineException, Object message) {
        showRecoverableError(offlineException, message);
    }

    @Override
    public void showNetworkError(Throwable networkException, Object message) {
        showRecoverableError(networkException, message);
    }

    @Override
    public void showUnexpectedError(Throwable unexpectedException, Object message) {
        showRecoverableError(unexpectedException, message);
    }

    private void showRecoverableError(final Throwable exception, final Object requestCode) {
        // A null request code falls back to RETRY_REQUEST_CODE (1024); any other value must be an
        // Integer or the cast throws ClassCastException, and only 1024 results reload messages.
        final int theRequestCode = requestCode == null ? RETRY_REQUEST_CODE : (int) requestCode;
        ActivityLauncher.create().withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.liveChatRecoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(exception))
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.liveChatTitle))
                .launchForResultTo(RecoverableErrorActivity.class, theRequestCode);
    }
}
