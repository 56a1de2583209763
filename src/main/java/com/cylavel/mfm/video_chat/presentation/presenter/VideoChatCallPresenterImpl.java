/*
 * Runs one video call screen from start to teardown. It picks a start path from whichever inputs
 * were set (scheduled call id, session id, call history or specialist skill), asks the backend for
 * a room and token, and hands them to the view. Call-state changes from callStateProvider arrive
 * on the main thread and are turned into view changes and cleanup in applyCallState. Every start
 * path publishes its room id to roomIdSubject, where the close chains wait for it before
 * cancelling the call or sending a call event. Inputs must be set before attachView, because a
 * call starts there only while the state is NOT_CONNECTED.
 */
package com.cylavel.mfm.video_chat.presentation.presenter;

import com.google.inject.Inject;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.GracePeriodMonitor;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.datachannel.CurrentValueStore;
import com.cylavel.mfm.live_chat.data.model.JoinCallResponseApiModel;
import com.cylavel.mfm.live_chat.data.model.MessageAttributes;
import com.cylavel.mfm.live_chat.data.twilio.ConversationGateway;
import com.cylavel.mfm.live_chat.presentation.util.LiveChatTextHelper;
import com.cylavel.mfm.live_chat.presentation.view.MemberScopedFlag;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.presentation.BasePresenter;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.user_settings.json.VideoChatSettings;
import com.cylavel.mfm.video_chat.data.model.CallBySessionIdResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.CallResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.contract.VideoChatContract.VideoChatPresenter;
import com.cylavel.mfm.video_chat.presentation.contract.VideoChatContract.VideoChatView;
import com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatRateCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.service.ServiceStopListener;
import com.cylavel.mfm.video_chat.presentation.view.service.VideoChatServiceActionsProvider;
import com.cylavel.mfm.video_chat.presentation.view.sound.SoundPlayer;
import com.cylavel.mfm.video_chat.data.repository.VideoChatRepository;
import org.apache.commons.lang3.StringUtils;
import com.twilio.video.RemoteParticipant;

import io.reactivex.Notification;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.CONNECTING_TO_ROOM;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.FAILED_CONNECTION_TO_ROOM;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.FAILED_CONNECTION_TO_SCHEDULED_CALL;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.NOT_CONNECTED;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.CONNECTING_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.PARTICIPANT_DISCONNECTED_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.PARTICIPANT_DISCONNECTED_WITH_ERROR_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.ROOM_CONNECTION_FAILED_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.SCHEDULED_CALL_LINK_COMPLETED;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.SCHEDULED_CALL_LINK_EXPIRED;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.SCHEDULED_CONNECTING_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.SCHEDULED_ROOM_CONNECTION_FAILED_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity.VideoChatCallViewType.SPECIALIST_CONNECTION_TIMEOUT_VIEW;
import static com.cylavel.mfm.video_chat.presentation.view.service.VideoChatServiceActionsProvider.VideoChatServiceAction.STOP_SERVICE;

/**
 * The constructor registers this presenter as a logout listener. The fields hold one call at a
 * time and keep their values across view attachments, so re-attaching shows the current call again
 * instead of starting a new one.
 */
@UserScoped
public class VideoChatCallPresenterImpl extends BasePresenter<VideoChatView> implements RootActivity.LogoutListener, VideoChatPresenter, ServiceStopListener {
    private static final int MAX_CALL_ATTEMPTS = 5;
    /**
     * handleStartError compares these three codes with the MwErrorException code. The first maps
     * to FAILED_CONNECTION_TO_ROOM; the other two map to FAILED_CONNECTION_TO_SCHEDULED_CALL, with
     * the expired or the completed view.
     */
    private static final String ERROR_CODE_ROOM_FAILED = "VCH:1";
    private static final String ERROR_CODE_SCHEDULED_LINK_EXPIRED = "VCH:2";
    private static final String ERROR_CODE_SCHEDULED_LINK_COMPLETED = "VCH:6";
    /**
     * startRingtoneAndConnect loads this file while dialing a specialist; startCall or
     * stopCallAndTimers stops it.
     */
    private static final String CALLING_SOUND_FILE = "video_chat_calling_sound.wav";

    private final Logger2 logger = Logger2.LogFactory.getLogger();

    @Inject
    private FeatureSettingsRegistry2 featureProvider;
    @Inject
    private SoundPlayer ringtonePlayer;
    /**
     * setMediaEnabled sets this monitor's foreground flag together with the activityInFlight flag
     * of videoController, and always to the same value.
     */
    @Inject
    private GracePeriodMonitor audioRouter;
    @Inject
    private AppStartup videoController;
    @Inject
    private VideoChatRepository videoChatApi;
    @Inject
    private VideoChatCallStateProvider callStateProvider;
    /**
     * A non-empty value here raises the call-ended notice through observeRoomIds. An empty string
     * means no value: endCall and cancelScheduledCallTimer write it, and the filter ignores it.
     */
    @Inject
    private CurrentValueStore callIdStore;
    @Inject
    private VideoChatServiceActionsProvider serviceActions;

    /**
     * Starts empty and receives the room id from each start path. Because a BehaviorSubject
     * replays its latest value, a close chain that subscribes after the id arrived acts at once,
     * and one that subscribes earlier waits for the response. Close chains push "" back after they
     * act.
     */
    private BehaviorSubject<String> roomIdSubject = BehaviorSubject.createDefault("");
    /**
     * A local copy of the provider's state. It is set by applyCallState and reset by
     * resetCallState, and it is read by the view-selection and finishing logic.
     */
    private VideoChatCallStateProvider.VideoChatCallState callState;
    private CallType callType;
    private SpecialistSkill specialistSkill;
    private CallHistory callHistory;
    private String roomAccessToken;
    private String videoRoomId;
    private String taskId;
    private String sessionId;
    private String sessionToken;
    private String sessionPin;
    private String scheduledCallId;
    private RemoteParticipant remoteParticipant;
    /**
     * Read from feature settings. A value of zero or below means no dialing timeout is scheduled.
     */
    private int dialingTimeoutSeconds;
    private Disposable stateSubscription;
    private Disposable timerSubscription;
    private Disposable roomIdSubscription;
    private Disposable joinSubscription;
    private Disposable endCallSubscription;
    private Disposable scheduledCallTimer;
    /**
     * Non-null while a dialing timeout is pending. cancelSpecialistTimeout sets it back to null so
     * a later start can schedule a new one.
     */
    private ScheduledFuture<?> specialistTimeoutTask;
    /**
     * True from handleRoomCallEnded until endCall or cancelScheduledCallTimer. isConnected returns
     * it, and attachView shows progress while it is set.
     */
    private boolean awaitingRedial;
    /**
     * Stays false until onSettingsLoaded runs, so toggleVideo opens the rating screen only after
     * the settings response has arrived.
     */
    private boolean isRateEnabled;
    private SettingsResponseApiModel.RatingSettings ratingSettings;
    /**
     * Built in loadVideoChatSettings and passed to the connecting views. It is null before
     * createDisposables runs.
     */
    private LegalNotificationModel callViewModel;

    @Override
    public void onViewAttached(@Nonnull PresentedView view) {
        // Takes the general view type from the framework and sends it through attachView, which
        // may start the call.
        attachView((VideoChatView) view);
    }

    @Inject
    public VideoChatCallPresenterImpl() {
        super();
        RootActivity.addLogoutListener(this);
        callState = NOT_CONNECTED;
    }

    /**
     * The order matters. The state observer subscribes first, and loadVideoChatSettings builds
     * callViewModel before updateCallView shows a connecting view that uses it.
     */
    @Override
    public void createDisposables() {
        super.createDisposables();
        observeCallState();
        observeRoomIds();
        loadVideoChatSettings();
        updateCallView();
    }

    @Override
    public VideoChatCallStateProvider.VideoChatCallState loadMessages() {
        return callStateProvider.getState();
    }

    private void observeCallState() {
        // The guard stops a second subscription. Once resetCallState disposes this one, the next
        // createDisposables subscribes again.
        if (stateSubscription == null || stateSubscription.isDisposed()) {
            stateSubscription = callStateProvider.observeState()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::applyCallState, this::logError);
        }
    }

    /**
     * Stores the state, then dispatches. Each failure or disconnect state ends in
     * stopCallAndTimers, either directly or through onDisconnected, onStart2, onConnected or
     * onSpecialistConnectionTimeout. CONNECTING_TO_ROOM and NOT_CONNECTED take no action here.
     */
    private void applyCallState(VideoChatCallStateProvider.VideoChatCallState state) {
        callState = state;
        switch (state) {
            case CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT:
                runOnView(this::showWaitingForParticipant);
                break;
            case REMOTE_PARTICIPANT_CONNECTED:
                startCall();
                break;
            case REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL:
                onDisconnected();
                break;
            case REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_ERROR:
                onStart2();
                break;
            // handleStartError chooses the expired or completed view because it knows the error
            // code, so this branch only stops media and timers.
            case FAILED_CONNECTION_TO_SCHEDULED_CALL:
                stopCallAndTimers();
                break;
            case FAILED_CONNECTION_TO_ROOM:
                onConnected();
                break;
            case FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT:
                onSpecialistConnectionTimeout();
                break;
            default:
                break;
        }
    }

    private void showWaitingForParticipant() {
        ((VideoChatView) view).setRecordingIndicator(true);
    }

    private void logError(Throwable throwable) {
        logger.e(throwable);
    }

    private void loadVideoChatSettings() {
        // The dialing timeout and the legal-notice model come from local feature settings right
        // away. The rating settings arrive later from the backend request below.
        VideoChatSettings videoChatSettings = featureProvider.getFeatureSettings(InternalFeature.VIDEO_CHAT.name()).videoChatSettings;
        dialingTimeoutSeconds = videoChatSettings.dialingTimeoutInSeconds;
        callViewModel = new LegalNotificationModel();
        callViewModel.legalNotification = videoChatSettings.callLegalNotification;
        callViewModel.recordingIndicatorEnabled = videoChatSettings.isRecordingIndicatorEnabled;

        // The request is held in disposables. closeRoomConnection clears disposables, which also
        // drops this request if it is still pending.
        disposables.add(
                videoChatApi.getSettings()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onSettingsLoaded, this::logSettingsError)
        );
    }

    private void onSettingsLoaded(SettingsResponseApiModel model) {
        this.ratingSettings = model.ratingSettings;
        this.isRateEnabled = model.isRateEnabled;
    }

    private void logSettingsError(Throwable throwable) {
        logger.e(throwable);
    }

    /**
     * Restores the screen for the state held when disposables are created again. Connecting states
     * pick the scheduled variant by callType, and any other state leaves the view as it is.
     */
    private void updateCallView() {
        switch (callState) {
            case CONNECTING_TO_ROOM:
            case CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT:
                if (callType == CallType.ScheduledCall) {
                    runOnView(this::showScheduledConnectingView);
                } else {
                    runOnView(this::showConnectingView);
                }
                break;
            case REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL:
                runOnView(this::showParticipantDisconnectedView);
                break;
            case REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_ERROR:
                runOnView(this::showParticipantDisconnectedWithErrorView);
                break;
            default:
                break;
        }
    }

    private void showScheduledConnectingView() {
        ((VideoChatView) view).showCallView(SCHEDULED_CONNECTING_VIEW, callViewModel);
    }

    private void showConnectingView() {
        ((VideoChatView) view).showCallView(CONNECTING_VIEW, callViewModel);
    }

    private void showParticipantDisconnectedView() {
        ((VideoChatView) view).showCallView(PARTICIPANT_DISCONNECTED_VIEW, null);
    }

    private void showParticipantDisconnectedWithErrorView() {
        ((VideoChatView) view).showCallView(PARTICIPANT_DISCONNECTED_WITH_ERROR_VIEW, null);
    }

    /**
     * A call starts only from NOT_CONNECTED. In other states, re-attaching only shows the remote
     * participant again or shows the redial progress.
     */
    public void attachView(@Nonnull VideoChatView view) {
        super.onViewAttached(view);
        if (callState == NOT_CONNECTED) {
            startCall2();
        }
        if (callState == REMOTE_PARTICIPANT_CONNECTED && remoteParticipant != null) {
            view.showRemoteParticipant(remoteParticipant);
        }
        if (callState == REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL && awaitingRedial) {
            view.showProgress();
        }
    }

    @Override
    public void cancelSpecialistTimeout() {
        if (specialistTimeoutTask != null) {
            // Passing true lets a running timeout task be interrupted. Setting the field to null
            // lets startCall2 schedule a new one.
            specialistTimeoutTask.cancel(true);
            specialistTimeoutTask = null;
        }
    }

    @Override
    public void showSpecialist(SpecialistSkill specialist) {
        // A specialist that is null or has no id is ignored, and the earlier specialist stays.
        if (specialist != null && specialist.getId() != null) {
            this.specialistSkill = specialist;
        }
    }

    @Override
    public void showCallHistory(CallHistory callHistory) {
        this.callHistory = callHistory;
    }

    /**
     * Stores the value as sessionId, which selects the incoming-call path in startCall2. A
     * non-null value also clears the specialist and the call history.
     */
    @Override
    public void onDocuSignUrl(String url) {
        if (url != null) {
            this.specialistSkill = null;
            this.callHistory = null;
        }
        this.sessionId = url;
    }
    @Override
    public void onRedirect(String token) {
        this.sessionToken = token;
    }

    @Override
    public void declineCall(String pin) {
        this.sessionPin = pin;
    }

    /**
     * Stores the value as scheduledCallId, which startCall2 checks before every other start path.
     */
    @Override
    public void onCallError(String callId) {
        this.scheduledCallId = callId;
    }


    @Override
    public CallHistory getCallHistory() {
        return callHistory;
    }

    /**
     * True in every state except an end by the remote side, including NOT_CONNECTED and the
     * failure states.
     */
    @Override
    public boolean isCallActive() {
        return callState != REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL;
    }

    @Override
    public void onRemoteParticipant(RemoteParticipant remoteParticipant) {
        this.remoteParticipant = remoteParticipant;
    }

    /**
     * Returns the remote participant's identity, or "" when no participant has been set.
     */
    @Override
    public String getDocuSignUrl() {
        return remoteParticipant != null ? remoteParticipant.getIdentity() : "";
    }

    @Override
    public SpecialistSkill getSpecialist() {
        return specialistSkill;
    }

    /**
     * Set in startCall2. It chooses the scheduled or the normal views, decides whether endCallFlow
     * sends a call event, and decides whether the call-ended message and the NOT_CONNECTED reset
     * happen.
     */
    enum CallType {
        CallSpecialistBySkill,
        CallSpecificSpecialist,
        IncomingCall,
        ScheduledCall
    }

    /**
     * Each non-empty value in callIdStore raises the ended notice. The empty strings written on
     * clearing are filtered out.
     */
    private void observeRoomIds() {
        if (roomIdSubscription == null || roomIdSubscription.isDisposed()) {
            roomIdSubscription = callIdStore.asObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(VideoChatCallPresenterImpl::isRoomIdPresent)
                    .subscribe(this::onRoomIdReceived, VideoChatCallPresenterImpl::logUnhandledError);
        }
    }

    private static boolean isRoomIdPresent(String roomId) {
        return !roomId.isEmpty();
    }

    private void onRoomIdReceived(String roomId) {
        handleRoomCallEnded();
    }

    private static void logUnhandledError(Throwable throwable) {
        Logger2.LogFactory.getLogger().e(throwable);
    }

    /**
     * Shows progress, marks the redial wait and starts the timer that clears both the notice and
     * the stored value.
     */
    private void handleRoomCallEnded() {
        runOnView(this::showCallEndedView);
        awaitingRedial = true;
        startScheduledCallTimer();
    }

    private void showCallEndedView() {
        ((VideoChatView) view).showProgress();
    }

    /**
     * Hides the progress, passes the stored value to the view's onText, then clears the store. The
     * observer filter ignores the cleared value.
     */
    @Override
    public void endCall() {
        ((VideoChatView) view).hideProgress();
        awaitingRedial = false;
        ((VideoChatView) view).onText(callIdStore.getValue());
        callIdStore.setValue("");
    }

    // The call-ended notice is hidden after five minutes
    private void startScheduledCallTimer() {
        // Whether the timer completes after its tick or is disposed early, doFinally runs
        // cancelScheduledCallTimer, which clears awaitingRedial and the store.
        scheduledCallTimer = Observable.timer(5L, TimeUnit.MINUTES)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onScheduledCallTimerStopped)
                .subscribe(this::onTimeoutTick, this::logTimerError);
    }

    private void onScheduledCallTimerStopped() {
        cancelScheduledCallTimer();
    }

    private void hideCallEndedView() {
        ((VideoChatView) view).hideProgress();
    }

    private void onTimeoutTick(Long timeElapsed) {
        runOnView(this::hideCallEndedView);
    }

    private void logTimerError(Throwable throwable) {
        logger.e(throwable);
    }

    /**
     * Clears the flag and the store even when no timer exists. This is how onLogout, refresh,
     * toggleMute and toggleVideo drop the notice.
     */
    private void cancelScheduledCallTimer() {
        awaitingRedial = false;
        callIdStore.setValue("");
        if (scheduledCallTimer != null) {
            scheduledCallTimer.dispose();
        }
    }

    @Override
    public boolean isConnected() {
        return awaitingRedial;
    }

    /**
     * True only before a call starts or after a scheduled link fails. onStop2 passes this value as
     * closeRoom.
     */
    @Override
    public boolean isRecording() {
        return callState == NOT_CONNECTED || callState == FAILED_CONNECTION_TO_SCHEDULED_CALL;
    }

    /**
     * Priority order: scheduledCallId, then sessionId, then callHistory or specialistSkill. If
     * none is set, nothing happens and the state stays NOT_CONNECTED. Each path sets callType,
     * keeps its request in disposables, and sets CONNECTING_TO_ROOM when it subscribes.
     */
    private void startCall2() {
        if (scheduledCallId != null) {
            callType = CallType.ScheduledCall;
            disposables.add(videoChatApi
                    .getCallBySessionId(scheduledCallId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onJoinStarted(disposable))
                    .subscribe(this::onSessionResponse, e -> handleStartError(e)));
        } else if (sessionId != null) {
            callType = CallType.IncomingCall;
            runOnView(this::hideWaitingIndicator);
            setMediaEnabled(true);
            disposables.add(ServiceRegistry.injector.getInstance(LiveChatRepository.class)
                    .joinCall(sessionId, sessionToken, sessionPin)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> markConnectingToRoom(disposable))
                    .subscribe(this::onJoinCallResponse, e -> onJoinCallError(e)));
        } else if (this.callHistory != null || specialistSkill != null) {
            // When both are set, callHistory wins. It dials that specialist by id and skill;
            // otherwise the call is requested by skill id alone.
            Single<CallResponseApiModel> call;
            if (callHistory != null) {
                call = videoChatApi.joinCall(callHistory.specialistId, callHistory.specialistSkill);
            } else {
                call = videoChatApi.getCall(specialistSkill.getId());
            }
            callType = (callHistory != null) ? CallType.CallSpecificSpecialist : CallType.CallSpecialistBySkill;
            disposables.add(call
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onCallAccepted(disposable))
                    .subscribe(this::onCallResponse, e -> onSpecialistCallError(e)));
            // Only specialist dialing gets a timeout. The null check keeps a pending task from
            // being scheduled twice.
            if (specialistTimeoutTask == null) {
                scheduleSpecialistTimeout();
            }
        }
    }

    private void onJoinStarted(Disposable disposable) {
        startScheduledConnection();
    }

    /**
     * The view is asked to connect only if the state has left NOT_CONNECTED, for example when a
     * reset happened while the request was in flight. The room id is published either way.
     */
    private void onSessionResponse(CallBySessionIdResponseApiModel model) {
        roomAccessToken = model.roomAccessToken;
        videoRoomId = model.videoRoomId;
        roomIdSubject.onNext(videoRoomId);
        if (callState != NOT_CONNECTED) {
            runOnView(this::connectAfterSessionSetup);
        }
    }

    private void connectAfterSessionSetup() {
        ((VideoChatView) view).showRedirect(videoRoomId, roomAccessToken);
    }

    /**
     * An MwErrorException with any other code sets no state and is only logged. Any other
     * exception counts as a room failure.
     */
    private void handleStartError(Throwable e) {
        if (e instanceof MwErrorException) {
            MwErrorException exception = (MwErrorException) e;
            if (exception.error.code.equals(ERROR_CODE_ROOM_FAILED)) {
                callStateProvider.setState(FAILED_CONNECTION_TO_ROOM);
            } else if (exception.error.code.equals(ERROR_CODE_SCHEDULED_LINK_EXPIRED)) {
                callStateProvider.setState(FAILED_CONNECTION_TO_SCHEDULED_CALL);
                runOnView(this::showScheduledLinkExpired);
                stopCallAndTimers();
            } else if (exception.error.code.equals(ERROR_CODE_SCHEDULED_LINK_COMPLETED)) {
                callStateProvider.setState(FAILED_CONNECTION_TO_SCHEDULED_CALL);
                runOnView(this::showScheduledLinkCompleted);
                stopCallAndTimers();
            }
        } else {
            callStateProvider.setState(FAILED_CONNECTION_TO_ROOM);
        }
        logger.e(e);
    }

    private void showScheduledLinkExpired() {
        ((VideoChatView) view).showCallView(SCHEDULED_CALL_LINK_EXPIRED, null);
    }

    private void showScheduledLinkCompleted() {
        ((VideoChatView) view).showCallView(SCHEDULED_CALL_LINK_COMPLETED, null);
    }

    private void hideWaitingIndicator() {
        ((VideoChatView) view).setRecordingIndicator(false);
    }

    private void markConnectingToRoom(Disposable disposable) {
        callStateProvider.setState(CONNECTING_TO_ROOM);
    }

    /**
     * Unlike the scheduled path, this path asks the view to connect whatever the current state is.
     */
    private void onJoinCallResponse(JoinCallResponseApiModel model) {
        roomAccessToken = model.accessToken;
        videoRoomId = model.roomId;
        roomIdSubject.onNext(videoRoomId);
        runOnView(this::connectAfterJoinSetup);
    }

    private void connectAfterJoinSetup() {
        ((VideoChatView) view).showRedirect(videoRoomId, roomAccessToken);
    }

    private void onJoinCallError(Throwable e) {
        callStateProvider.setState(FAILED_CONNECTION_TO_ROOM);
        logger.e(e);
    }

    private void onCallAccepted(Disposable disposable) {
        startRingtoneAndConnect();
    }

    private void onCallResponse(CallResponseApiModel response) {
        roomAccessToken = response.getRoomAccessToken();
        taskId = response.getTaskId();
        videoRoomId = response.getVideoRoomId();
        roomIdSubject.onNext(videoRoomId);
        runOnView(this::connectAfterCallSetup);
    }

    private void connectAfterCallSetup() {
        ((VideoChatView) view).showRedirect(videoRoomId, roomAccessToken);
    }

    private void onSpecialistCallError(Throwable e) {
        callStateProvider.setState(FAILED_CONNECTION_TO_ROOM);
        logger.e(e);
    }

    /**
     * The source is set before play. The state moves to CONNECTING_TO_ROOM before the overlay is
     * shown, so a re-attach in between does not start a second call.
     */
    private void startRingtoneAndConnect() {
        ringtonePlayer.setSource(AppContextHolder.context, CALLING_SOUND_FILE);
        callStateProvider.setState(CONNECTING_TO_ROOM);
        runOnView(this::showConnectingOverlay);
        ringtonePlayer.play();
        setMediaEnabled(true);
    }

    private void showConnectingOverlay() {
        ((VideoChatView) view).showCallView(CONNECTING_VIEW, callViewModel);
    }

    private void startScheduledConnection() {
        callStateProvider.setState(CONNECTING_TO_ROOM);
        runOnView(this::showScheduledConnectingOverlay);
        setMediaEnabled(true);
    }

    private void showScheduledConnectingOverlay() {
        ((VideoChatView) view).showCallView(SCHEDULED_CONNECTING_VIEW, callViewModel);
    }

    /**
     * Set to true when connecting begins and to false on every stop path.
     */
    private void setMediaEnabled(boolean active) {
        audioRouter.setForeground(active);
        videoController.activityInFlight = active;
    }

    /**
     * The callback runs on a pool thread and only sets provider state. The view work happens later
     * in applyCallState, on the main thread.
     */
    private void scheduleSpecialistTimeout() {
        if (dialingTimeoutSeconds > 0) {
            specialistTimeoutTask = MfmApp.scheduledThreadPool.schedule(
                    this::onSpecialistTimeout,
                    dialingTimeoutSeconds, TimeUnit.SECONDS);
        }
    }

    private void onSpecialistTimeout() {
        callStateProvider.setState(FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT);
    }

    /**
     * The interval's first tick comes one second after subscribing and carries the value 0. The
     * guard keeps to a single running timer.
     */
    private void startCallTimer() {
        if (timerSubscription == null || timerSubscription.isDisposed()) {
            timerSubscription = Observable.interval(1, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerTick, this::logTimerStartError);
        }
    }

    private void onTimerTick(Long timeElapsed) {
        runOnView(() -> this.updateTimerText(timeElapsed));
    }

    /**
     * Splits the seconds into hours, minutes and seconds and passes the text to the view's
     * showError. For example, 3725 gives 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5, so the
     * text is "01:02:05".
     */
    private void updateTimerText(Long timeElapsed) {
        ((VideoChatView) view).showError(String.format("%02d:%02d:%02d",
                timeElapsed / 3600,
                (timeElapsed % 3600) / 60,
                (timeElapsed % 60)));
    }

    private void logTimerStartError(Throwable throwable) {
        logger.e(throwable);
    }

    /**
     * Resets the provider to NOT_CONNECTED and starts again with the stored inputs, then clears
     * the room id. A response that arrives later publishes the new id.
     */
    @Override
    public void acceptCall() {
        callStateProvider.setState(NOT_CONNECTED);
        startCall2();
        roomIdSubject.onNext("");
    }

    private void onSpecialistConnectionTimeout() {
        runOnView(this::showSpecialistTimeoutView);
        stopCallAndTimers();
    }

    private void showSpecialistTimeoutView() {
        ((VideoChatView) view).showCallView(SPECIALIST_CONNECTION_TIMEOUT_VIEW, null);
    }

    /**
     * Runs when the remote participant connects. It cancels the dialing timeout and the ringtone
     * before the elapsed-time counter starts.
     */
    @Override
    public void startCall() {
        cancelSpecialistTimeout();
        ringtonePlayer.stop();
        runOnView(this::showCallView);
        startCallTimer();
    }

    private void showCallView() {
        ((VideoChatView) view).showEmptyState();
    }


    private void showWaitingIndicator() {
        ((VideoChatView) view).setRecordingIndicator(true);
    }

    /**
     * The room-failure path. showRoomFailedView picks the scheduled or normal failure view by
     * callType.
     */
    @Override
    public void onConnected() {
        runOnView(this::showWaitingIndicator);
        runOnView(this::showRoomFailedView);
        stopCallAndTimers();
    }

    private void showRoomFailedView() {
        ((VideoChatView) view).showCallView(
                callType == CallType.ScheduledCall
                        ? SCHEDULED_ROOM_CONNECTION_FAILED_VIEW
                        : ROOM_CONNECTION_FAILED_VIEW,
                null);
    }

    private void showDisconnectedView() {
        ((VideoChatView) view).showCallView(PARTICIPANT_DISCONNECTED_VIEW, null);
    }

    @Override
    public void onDisconnected() {
        runOnView(this::showDisconnectedView);
        stopCallAndTimers();
    }

    private void showParticipantErrorView() {
        ((VideoChatView) view).showCallView(PARTICIPANT_DISCONNECTED_WITH_ERROR_VIEW, null);
    }

    @Override
    public void onStart2() {
        runOnView(this::showParticipantErrorView);
        stopCallAndTimers();
    }

    /**
     * Stops the timeout, the ringtone, the media flags and the elapsed timer. It leaves the room
     * id and the state alone, so finishCall or endCallFlow must still close the room.
     */
    private void stopCallAndTimers() {
        cancelSpecialistTimeout();
        ringtonePlayer.stop();
        setMediaEnabled(false);
        disposeTimer();
    }

    private void disposeTimer() {
        if (timerSubscription != null) {
            timerSubscription.dispose();
        }
    }

    /**
     * Acts only when a state subscription exists. After disposal, no further state changes reach
     * applyCallState until observeCallState subscribes again.
     */
    private void resetCallState() {
        if (stateSubscription != null) {
            callState = NOT_CONNECTED;
            callStateProvider.setState(NOT_CONNECTED);
            stateSubscription.dispose();
        }
    }

    private void disposeRoomObserver() {
        if (roomIdSubscription != null) {
            roomIdSubscription.dispose();
        }
    }

    @Override
    public void onPause() {
        endCallFlow();
    }

    /**
     * Scheduled calls get only local cleanup. Other calls wait for a room id, send the call event
     * together with taskId, then clear the id and stop the service.
     */
    private void endCallFlow() {
        resetCallState();
        cancelSpecialistTimeout();
        ringtonePlayer.stop();
        setMediaEnabled(false);
        if (callType != CallType.ScheduledCall) {
            // Leaves the room as soon as its id is known, then stops the service
            joinSubscription = roomIdSubject
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .filter(VideoChatCallPresenterImpl::hasRoomId)
                    .switchMapSingle(this::joinRoomSingle)
                    .doOnEach(this::onRoomClosing)
                    .subscribe(this::onCloseSuccess, this::onCloseError);
        }
    }

    private static boolean hasRoomId(String roomId) {
        return StringUtils.isNotEmpty(roomId);
    }

    private SingleSource<MwResponse> joinRoomSingle(String roomId) {
        return videoChatApi.sendCallEvent(roomId, taskId);
    }

    /**
     * doOnEach also runs on error, so the id is cleared and the service stop is sent whatever the
     * result.
     */
    private void onRoomClosing(Notification<MwResponse> notification) {
        roomIdSubject.onNext("");
        serviceActions.dispatch(STOP_SERVICE);
    }

    /**
     * Disposing after the first response makes the chain run once, so ids published later by
     * another start do not set it off again.
     */
    private void onCloseSuccess(MwResponse response) {
        joinSubscription.dispose();
    }

    private void onCloseError(Throwable throwable) {
        joinSubscription.dispose();
        logger.e(throwable);
    }

    /**
     * Finishes with closeRoom set to true. It sends no call-ended message and opens no rating
     * screen.
     */
    @Override
    public void toggleMute() {
        cancelScheduledCallTimer();
        finishCall(true);
    }

    /**
     * Clears the redial notice, may send the call-ended message, then finishes the call. If rating
     * is enabled, it opens the rating screen for videoRoomId, and for incoming calls with live
     * chat enabled it also turns MemberScopedFlag off.
     */
    @Override
    public void toggleVideo() {
        cancelScheduledCallTimer();
        // The call-ended message is sent only for an incoming call that was under way and not
        // already ended by the remote side (read before finishCall resets the state).
        if (callType == CallType.IncomingCall
                && callState != REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL
                && callState != NOT_CONNECTED) {
            sendCallEndedMessage(MessageAttributes.MessageType.CallEnded, null);
        }
        finishCall(true);
        if (isRateEnabled) {
            VideoChatRateCallActivity.start(ratingSettings, videoRoomId);
            if (LiveChatTextHelper.isLiveChatEnabled() && callType == CallType.IncomingCall) {
                ServiceRegistry.injector.getInstance(MemberScopedFlag.class).setEnabled(false);
            }
        }
    }

    /**
     * The subscription is not kept in disposables, so presenter cleanup does not cancel this send.
     * Errors are only logged.
     */
    private void sendCallEndedMessage(MessageAttributes.MessageType messageType,
                                      MessageAttributes messageAttributes) {
        ServiceRegistry.injector.getInstance(ConversationGateway.class)
                .sendEvent(messageType, messageAttributes)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VideoChatCallPresenterImpl::doNothing, this::logMessageError);
    }

    // Do nothing on purpose
    private static void doNothing() {
    }

    private void logMessageError(Throwable throwable) {
        logger.e(throwable);
    }

    /**
     * Drops the redial notice and resets the state without touching the room or the service.
     */
    @Override
    public void refresh() {
        cancelScheduledCallTimer();
        resetCallState();
    }

    /**
     * States that are active or not yet started return at once. Other states finish the call, and
     * the room is closed only when isRecording is true. For example, FAILED_CONNECTION_TO_ROOM
     * gives finishCall(false).
     */
    @Override
    public void onStop2() {
        switch (callState) {
            case CONNECTING_TO_ROOM:
            case CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT:
            case NOT_CONNECTED:
            case REMOTE_PARTICIPANT_CONNECTED:
                return;
            default:
                finishCall(isRecording());
                break;
        }
    }

    /**
     * When the call was ended by the remote side or never started, only the service is stopped.
     * Otherwise the room connection is closed. The state is reset in both cases.
     */
    private void finishCall(boolean closeRoom) {
        if (callState == REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL
                || callState == NOT_CONNECTED) {
            serviceActions.dispatch(STOP_SERVICE);
        } else {
            closeRoomConnection(closeRoom);
        }
        resetCallState();
    }

    /**
     * The media flags are dropped first in both branches. With a room id present, the call is
     * cancelled on the backend for that id.
     */
    private void closeRoomConnection(boolean closeRoom) {
        setMediaEnabled(false);
        // With no known room id there is nothing to close. Only the service is stopped, and any
        // earlier close chain and a join or dial request still in flight are dropped.
        if (roomIdSubject.getValue().isEmpty()) {
            if (closeRoom) {
                serviceActions.dispatch(STOP_SERVICE);
            }
            if (endCallSubscription != null) {
                endCallSubscription.dispose();
            }
            disposables.clear();
        } else {
            // A one-shot chain. Whatever the outcome, onRoomClosedSignal clears the id, and for
            // incoming calls it resets the state to NOT_CONNECTED.
            endCallSubscription = roomIdSubject
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .filter(VideoChatCallPresenterImpl::hasDialedId)
                    .switchMapSingle(this::closeRoomSingle)
                    .doOnEach(notification -> onRoomClosedSignal(closeRoom, notification))
                    .subscribe(this::onCloseResponse, this::onCloseFailed);
        }
    }

    private static boolean hasDialedId(String roomId) {
        return StringUtils.isNotEmpty(roomId);
    }

    private SingleSource<MwResponse> closeRoomSingle(String roomId) {
        return videoChatApi.cancelCall(roomId);
    }

    /**
     * When closeRoom is false, the service is left running after the room is cleared.
     */
    private void onRoomClosedSignal(boolean closeRoom, Notification<MwResponse> notification) {
        roomIdSubject.onNext("");
        if (closeRoom) {
            serviceActions.dispatch(STOP_SERVICE);
        }
        if (callType == CallType.IncomingCall) {
            callStateProvider.setState(NOT_CONNECTED);
        }
    }

    private void onCloseResponse(MwResponse mwResponse) {
        endCallSubscription.dispose();
    }

    private void onCloseFailed(Throwable throwable) {
        endCallSubscription.dispose();
        logger.e(throwable);
    }

    /**
     * Stops the elapsed timer and the room-id observation. The state observer and the redial timer
     * keep running.
     */
    @Override
    public void onServiceStop() {
        disposeTimer();
        disposeRoomObserver();
    }

    /**
     * Clears the redial notice and the stored call id for the user who is logging out.
     */
    @Override
    public void onLogout() {
        cancelScheduledCallTimer();
    }
}
