package com.cylavel.mfm.live_chat.presentation.presenter;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.inject.Inject;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.live_chat.domain.usecase.JoinConversation;
import com.cylavel.mfm.live_chat.domain.usecase.LoadMessages;
import com.cylavel.mfm.live_chat.domain.usecase.LoadMessagesSince;
import com.cylavel.mfm.live_chat.domain.usecase.RegisterListener;
import com.cylavel.mfm.live_chat.domain.usecase.UnregisterListener;
import com.cylavel.mfm.live_chat.data.model.LiveChatSettingsResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.data.model.MessageUtils;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.presentation.IncomingCallHandler;
import com.cylavel.mfm.live_chat.presentation.LiveChatNotifier;
import com.cylavel.mfm.live_chat.presentation.contract.LiveChatContract;
import com.cylavel.mfm.live_chat.presentation.view.MemberScopedFlag;
import com.cylavel.mfm.mvp.presentation.BasePresenter;
import com.cylavel.mfm.mvp.presentation.Resource;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import com.twilio.conversations.Conversation;
import com.twilio.conversations.Participant;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

@RecordScoped
public class LiveChatPresenter extends BasePresenter<LiveChatContract.View2>
        implements RootActivity.LogoutListener, ConversationEventListener, LiveChatContract.Presenter {

    @Inject
    private SessionStorageGateway sessionStorage;

    private final Logger2 logger = Logger2.factory.getLogger();

    private static final int PAGE_SIZE = 20;

    @Inject
    private LiveChatRepository repository;
    @Inject
    private RegisterListener registerListener;
    @Inject
    private UnregisterListener unregisterListener;
    @Inject
    private LoadMessages loadMessages;
    @Inject
    private JoinConversation joinConversation;

    @Inject
    private LoadMessagesSince loadMessagesSince;
    @Inject
    private LiveChatNotifier notifier;

    @Inject
    private IncomingCallHandler incomingCallHandler;


    @Inject
    private MemberScopedFlag ratingShownFlag;

    private MutableLiveData<Resource> messagesState = new MutableLiveData<>();
    private MutableLiveData<Resource> historyState = new MutableLiveData<>();

    private MutableLiveData<Resource> settingsState = new MutableLiveData<>();

    private String conversationSid;

    private List<Message> messages = new ArrayList<>();

    private boolean historyLoading;

    private LiveChatSettingsResponseApiModel.LiveChatRatingSettings ratingSettings;
    private String offlineTitle;
    private String offlineDesc;

    @Inject
    public LiveChatPresenter() {
        RootActivity.addLogoutListener(this);
    }

    @Override
    public void createDisposables() {
        super.createDisposables();
        loadSettings();
        repository.setMessageSubject(notifier.getMessageSubject());
        repository.addMessageListener(incomingCallHandler);
    }

    @Override
    public void onViewCreated(LiveChatContract.View2 view) {
        super.onViewCreated(view);
        messagesState.observe(view, state -> renderMessages(state, view));
        historyState.observe(view, state -> renderHistory(state, view));
        settingsState.observe(view, state -> renderSettings(state, view));
    }

    @Override
    public void onViewStopped() {
        super.onViewStopped();
        notifier.setNotificationsEnabled(true);
    }

    private void loadSettings() {
        disposables.add(repository.getSettings()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSettingsRequested)
                .doAfterTerminate(this::loadMessages)
                .subscribe(this::onSettingsLoaded, this::onSettingsError));
    }

    @Override
    public void loadMessages() {
        disposables.add(createRegistration()
                .andThen(loadRecentMessagesCall(PAGE_SIZE))
                .doOnSubscribe(this::showMessagesLoading)
                .subscribe(this::onMessagesLoaded, this::onMessagesError));
    }

    private void renderMessages(Resource state, LiveChatContract.View2 view) {
        switch (state.status) {
            case LOADING:
                view.setLoading(true);
                break;
            case SUCCESS:
                view.setLoading(false);
                view.showMessagesWithAgent(messages, conversationSid);
                break;
            case ERROR:
                view.setLoading(false);
                handleError((Throwable) state.data, null);
                break;
        }
    }

    private void renderSettings(Resource state, LiveChatContract.View2 view) {
        switch (state.status) {
            case LOADING:
                view.setVideoEnabled(false);
                break;
            case SUCCESS:
                LiveChatSettingsResponseApiModel settings = (LiveChatSettingsResponseApiModel) state.data;
                if (settings.ratingSettings != null) {
                    view.showRateMessages(settings.ratingSettings.rateMessages);
                }
                offlineTitle = getOfflineTitle(settings);
                offlineDesc = getOfflineDesc(settings);
                view.showAvailability(
                        settings.getAvailability() == LiveChatSettingsResponseApiModel.Availability.Available
                                || settings.getAvailability() == LiveChatSettingsResponseApiModel.Availability.Busy,
                        offlineTitle,
                        offlineDesc);
                break;
            case ERROR:
                logger.error(state.data);
                view.setVideoEnabled(true);
                break;
        }
    }

    private void renderHistory(Resource state, LiveChatContract.View2 view) {
        if (state == null) {
            return;
        }
        switch (state.status) {
            case LOADING:
                view.setHistoryLoading(true);
                break;
            case SUCCESS:
                view.setHistoryLoading(false);
                List<Message> batch = (List<Message>) state.data;
                messages.addAll(0, batch);
                view.showMessages(batch);
                historyState.postValue((Resource) null);
                break;
            case ERROR:
                view.setHistoryLoading(false);
                historyState.postValue((Resource) null);
                break;
        }
    }

    private void onSettingsRequested(io.reactivex.disposables.Disposable disposable) {
        settingsState.setValue(Resource.loading());
    }

    private void onSettingsLoaded(LiveChatSettingsResponseApiModel result) {
        ratingSettings = result.ratingSettings;
        settingsState.setValue(Resource.success(result));
    }

    private void onSettingsError(Throwable throwable) {
        settingsState.setValue(Resource.error(throwable));
    }

    private void showMessagesLoading(io.reactivex.disposables.Disposable disposable) {
        messagesState.setValue(Resource.loading());
    }

    private void onMessagesLoaded(List<Message> result) {
        conversationSid = repository.getConversationSid();
        updateSentStatuses(result);
        messages = result;
        messagesState.setValue(Resource.success(result));
    }

    private void onMessagesError(Throwable e) {
        messagesState.setValue(Resource.error(e));
    }

    private void updateSentStatuses(List<Message> result) {
        final long unreadPointer = getUnreadCount();
        for (Message message : result) {
            if (LangUtils.equalsNullSafe(message.author, conversationSid)) {
                if (message.sentStatus != Message.SentStatus.MESSAGE_FAILED_TO_DELIVER &&
                        message.sentStatus != Message.SentStatus.MESSAGE_SENDING) {
                    message.sentStatus = message.messageIndex <= unreadPointer && message.messageIndex != -1 ?
                            Message.SentStatus.MESSAGE_READ : Message.SentStatus.MESSAGE_SENT;
                }
            }
        }
    }

    private io.reactivex.Completable createRegistration() {
        return registerListener.createCompletable(new RegisterListener.Request(this));
    }

    private Observable<List<Message>> loadRecentMessagesCall(int pageSize) {
        return loadMessages.createRaw(
                new LoadMessages.Request(pageSize));
    }

    @Override
    public long getLastReadTime() {
        return repository.getLastReadIndex();
    }

    @Override
    public long getUnreadCount() {
        return repository.getMessageCount();
    }

    private String getOfflineTitle(LiveChatSettingsResponseApiModel r) {
        if (r.getMessage() != null) {
            try {
                return MwApiClient.JSON_MAPPER.readValue(r.getMessage(),
                        LiveChatSettingsResponseApiModel.Message.class).title;
            } catch (Exception e1) {
               logger.error(e1);
            }
        }
        return ResourceUtils.getString(R.string.liveChatOfflineMessageTitle);
    }

    private String getOfflineDesc(LiveChatSettingsResponseApiModel r) {
        if (r.getMessage() != null) {
            try {
                return MwApiClient.JSON_MAPPER.readValue(r.getMessage(),
                        LiveChatSettingsResponseApiModel.Message.class).text;
            } catch (Exception e1) {
                logger.error(e1);
            }
        }
        return ResourceUtils.getString(R.string.liveChatOfflineMessageDesc);
    }

    @Override
    public boolean hasAgent() {
        return StringUtils.isNotBlank(conversationSid);
    }

    @Override
    public void sendMessage(String message) {
        disposables.add(joinConversation.execute(new io.reactivex.observers.DisposableCompletableObserver() {
                                                   @Override
                                                   public void onComplete() {
                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       logger.error(e);

                                                   }
                                               },
                new JoinConversation.Request(message)));
    }

    @Override
    public void onMessageRemoved(Message message) {
        Message macth = findMessage(message);
        if (macth != null) {
            macth.sentStatus = Message.SentStatus.MESSAGE_FAILED_TO_DELIVER;
            view.onMessageStatusChanged(macth, Message.SentStatus.MESSAGE_SENDING);
        }
    }

    @Override
    public void resendMessage(Message message) {
        sendMessageAsync(message);
    }

    private void sendMessageAsync(Message message) {
        disposables.add(repository.sendMessage(message)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> markSending(message, d))
                .subscribe(() -> markSent(message), this::logSendError));
    }

    private void markSending(Message message, io.reactivex.disposables.Disposable d) {
        Message match = findMessage(message);
        if (match != null) {
            match.sentStatus = Message.SentStatus.MESSAGE_SENDING;
            view.onMessageStatusChanged(match, Message.SentStatus.MESSAGE_FAILED_TO_DELIVER);
        }
    }

    private void markSent(Message message) {
        Message match = findMessage(message);
        if (match != null) {
            match.sentStatus = Message.SentStatus.MESSAGE_SENT;
            view.onMessageStatusChanged(match, Message.SentStatus.MESSAGE_SENDING);
        }
    }

    private void logSendError(Throwable throwable) {
        logger.error(throwable);
    }

    private Message findMessage(Message message) {
        for (Message m : messages) {
            if (TextUtils.equals(m.attributes.clientMessageId, message.attributes.clientMessageId)) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void loadHistory() {
        if (!CollectionUtils2.isNullOrEmpty(messages) && !historyLoading) {
            historyLoading = true;

            disposables.add(loadMessagesSince
                    .subscribeAsync(new LoadMessagesSince.Request(
                            messages.get(0).messageIndex, PAGE_SIZE))
                    .doOnSubscribe(this::onHistoryRequested)
                    .subscribe(this::onHistoryLoaded, this::onHistoryError));
        }
    }

    @Override
    public void sendTypingStatus() {
        if (StringUtils.isNotBlank(conversationSid)) {
            repository.clearCache();
        }
    }

    private void onHistoryRequested(io.reactivex.disposables.Disposable disposable) {
        historyState.setValue(Resource.loading());
    }

    private void onHistoryLoaded(List<Message> result) {
        historyLoading = false;
        if (CollectionUtils2.isNotEmpty(result)) {
            result.remove(result.size() - 1);
        }
        updateSentStatuses(result);
        historyState.setValue(Resource.success(result));
    }

    private void onHistoryError(Throwable throwable) {
        historyLoading = false;
        historyState.setValue(Resource.error(throwable));
    }

    @Override
    public void markMessageRead(Message message) {
        notifier.cancelNotification();
    }

    @Override
    public void setNotificationsMuted(boolean muted) {
        notifier.setNotificationsEnabled(!muted);
    }

    @Override
    public void deleteMessage(Message message) {
        repository.deleteMessage(message);
    }

    private static void noop() {

    }

    @Override
    public void onViewDestroyed(boolean sneaky) {
        if (!sneaky) {
            if (sessionStorage.isLoggedIn()) {
                notifier.setNotificationsEnabled(true);
                repository.removeConversationListener(this)
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(LiveChatPresenter::noop, this::logError);
            }
        }
        super.onViewDestroyed(sneaky);
    }

    private void logError(Throwable e) {
        logger.error(e);
    }

    @Override
    public void onLogout() {
        unregisterConversationListener();
    }

    private void unregisterConversationListener() {
        unregisterListener.execute(new io.reactivex.observers.DisposableCompletableObserver() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }, new UnregisterListener.Request(this));
    }

    @Override
    public void onMessageAdded(Message message) {
        runOnView(() -> applyMessage(message));
    }

    private void applyMessage(Message message) {
        boolean isNew = !MessageUtils.replaceMatchingMessage(message, conversationSid, messages);
        if (isNew) {
            if (!StringUtils.equals(message.author, "system")) {
                message.sentStatus = Message.SentStatus.MESSAGE_SENDING;
            }
            messages.add(message);
        } else if (StringUtils.equals(message.author, conversationSid)) {
            message.sentStatus = message.messageIndex <= getUnreadCount() ?
                    Message.SentStatus.MESSAGE_READ : Message.SentStatus.MESSAGE_SENT;
        }
        view.onMessageReceived(message, isNew);
        view.showTypingStarted();
        if (StringUtils.equals(message.author, "system")) {
            handleSystemMessage(message);
        }
    }

    private void handleSystemMessage(Message message) {
        switch (message.attributes.type) {
            case SpecialistManualResolve:
                if (ratingSettings != null && ratingSettings.isEnabled && ratingShownFlag.getEnabled()) {
                    view.showRatingDialog(message, ratingSettings);
                }
                ratingShownFlag.setEnabled(true);
                break;
        }
    }

    @Override
    public void onParticipantUpdated(Participant participant, Participant.UpdateReason updateReason) {
        runOnView(() -> updateReadStatus(updateReason));
    }

    private void updateReadStatus(Participant.UpdateReason updateReason) {
        if (updateReason == Participant.UpdateReason.LAST_READ_MESSAGE_INDEX) {
            final long unreadPointer = getUnreadCount();
            for (Message message : messages) {
                if (StringUtils.equals(message.author, conversationSid)) {
                    if (message.messageIndex == -1) {
                        continue;
                    }
                    Message.SentStatus oldStatus = message.sentStatus;
                    message.sentStatus = message.messageIndex <= unreadPointer ?
                            Message.SentStatus.MESSAGE_READ : Message.SentStatus.MESSAGE_SENT;
                    if (message.sentStatus == Message.SentStatus.MESSAGE_READ &&
                            oldStatus == Message.SentStatus.MESSAGE_SENT) {
                        view.onMessageStatusChanged(message, oldStatus);
                        if (message.messageIndex == messages.get(messages.size() - 1)
                                .messageIndex)
                            break;
                    }
                }
            }
        }
    }

    private void notifyTypingStopped() {
        view.showTypingStopped();
    }

    @Override
    public void onParticipantJoined(Conversation conversation, Participant participant) {
        runOnView(this::notifyTypingStopped);
    }

    private void notifyTypingStarted() {
        view.showTypingStarted();
    }

    @Override
    public void onParticipantLeft(Conversation conversation, Participant participant) {
        runOnView(this::notifyTypingStarted);
    }

    private void updateAvailability(boolean isConnected) {
        view.showAvailability(isConnected, offlineTitle, offlineDesc);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            runOnView(() -> updateAvailability(connected));
        }
    }
}
