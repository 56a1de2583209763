/*
 * Runs the on-screen side of a video call and shows overlay screens for connecting, failure and
 * disconnect states. readIntentExtras first copies the launch extras into the presenter.
 * bindToService then starts and binds VideoChatService, and onServiceConnected copies the
 * service's media state into the control buttons and registers this activity for the service's
 * callbacks. Any work that needs the service goes through runWhenServiceBound: it is queued until
 * the first connection and drained in order once callService is set. Remote and local video tracks
 * are drawn into two VideoViews, and the local thumbnail can be dragged and snaps to a screen
 * corner when released.
 */
package com.cylavel.mfm.video_chat.presentation.view;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.transition.TransitionManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.mvp.view.BaseView;
import com.cylavel.mfm.menu.MemberMenu;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.contract.VideoChatContract.VideoChatPresenter;
import com.cylavel.mfm.video_chat.presentation.contract.VideoChatContract.VideoChatView;
import com.cylavel.mfm.video_chat.presentation.model.LegalNotificationModel;
import com.cylavel.mfm.video_chat.presentation.view.media.VideoChatUtils;
import com.cylavel.mfm.video_chat.presentation.view.service.ServiceStopListener;
import com.cylavel.mfm.video_chat.presentation.view.service.VideoChatCallListener;
import com.cylavel.mfm.video_chat.presentation.view.service.VideoChatService;
import com.cylavel.ofxclmobile.R;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.VideoScaleType;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import roboguice.inject.InjectView;

/**
 * Serves two callers: the presenter talks to it through VideoChatView, and the bound service calls
 * back through VideoChatCallListener once setCallView has been called in onServiceConnected.
 */
public class VideoChatCallActivity extends BaseView<VideoChatView, VideoChatPresenter>
        implements VideoChatView, VideoChatCallListener {

    /**
     * Length of the short transition used when the thumbnail jumps under the finger on
     * ACTION_DOWN; the settle transition on ACTION_UP keeps the AutoTransition default duration
     * and uses a decelerate interpolator instead.
     */
    private static final int ANIMATION_DURATION_MS = 70;
    /**
     * Request code given to startActivityForResult in onCallEnded and matched in
     * onActivityResultCustom, so that only the screen-capture consent result is forwarded to the
     * service.
     */
    private static final int SCREEN_CAPTURE_REQUEST = 100;
    private static final String TAG = "VideoChatCallActivity";

    /**
     * The key is lowercased when the class loads, so a caller must use this constant; an intent
     * built with the literal mixed-case text would not match hasExtra in readIntentExtras.
     */
    public static final String SELECTED_SPECIALIST_EXTRA =
            "SelectedVideoChatSpecialist".toLowerCase();

    public static final String SELECTED_SPECIFIC_SPECIALIST_EXTRA =
            "SelectedVideoChatSpecificSpecialist".toLowerCase();

    /**
     * The overlay variants that showCallView can build. The two SCHEDULED_CALL_LINK values share
     * one fragment, which receives the value to tell them apart. ROOM_CONNECTION_FAILED_VIEW has
     * no case of its own and gets the generic network-error fragment from the default branch.
     */
    public enum VideoChatCallViewType {
        CONNECTING_VIEW,
        SCHEDULED_CONNECTING_VIEW,
        SCHEDULED_CALL_LINK_EXPIRED,
        SCHEDULED_CALL_LINK_COMPLETED,
        SPECIALIST_CONNECTION_TIMEOUT_VIEW,
        ROOM_CONNECTION_FAILED_VIEW,
        SCHEDULED_ROOM_CONNECTION_FAILED_VIEW,
        PARTICIPANT_DISCONNECTED_VIEW,
        PARTICIPANT_DISCONNECTED_WITH_ERROR_VIEW
    }

    /**
     * Public no-argument constructor, which Android uses to instantiate the activity; it binds the
     * screen to the video chat call region.
     */
    public VideoChatCallActivity() {
        this(UiRegionRegistry.videoChatCallRegion);
    }

    /**
     * Package-private so another UiRegion can be supplied. The options hide the app bar and the
     * toolbar and make the status bar transparent, so the video can fill the screen.
     */
    VideoChatCallActivity(UiRegion uiRegion) {
        super(uiRegion, new MfmActivity.Options()
                .setAppBarVisible(false)
                .withoutToolbar()
                .withTransparentStatusBar());
    }

    /**
     * Package-private injected presenter. onServiceConnected casts it to ServiceStopListener, so
     * the bound implementation must also implement that interface or binding fails with a
     * ClassCastException.
     */
    @Inject
    VideoChatPresenter presenter;

    /**
     * Runs actions passed to runWhenServiceBound once a service is already bound, so those actions
     * run later on the executor and not inline in the caller.
     */
    @Inject
    private ExecutorService executorService;

    @Inject
    private MemberMenu memberMenu;

    @InjectView(R.id.videoChatCallBackBtn)
    private ImageButton backButton;

    @InjectView(R.id.videoChatCallDuration)
    private TextView durationView;

    @InjectView(R.id.videoChatCallSpecialistTypeAndName)
    private TextView specialistNameView;

    @InjectView(R.id.videoChatCallCancelBtn)
    private FloatingActionButton cancelCallButton;

    @InjectView(R.id.videoChatCallDisableVideoBtn)
    private FloatingActionButton disableVideoButton;

    @InjectView(R.id.videoChatCallMuteBtn)
    private FloatingActionButton muteButton;

    @InjectView(R.id.videoChatShareScreenBtn)
    private FloatingActionButton shareScreenButton;

    @InjectView(R.id.videoChatSpeakerphoneToggleBtn)
    private FloatingActionButton speakerphoneButton;

    @InjectView(R.id.videoChatCallDocumentForSignContainer)
    private FrameLayout documentContainer;

    @InjectView(R.id.videoChatCallSignDocumentView)
    private TextView signDocumentView;

    /**
     * Stays null until onServiceConnected sets it; runWhenServiceBound treats a non-null value as
     * "bound" and decides between queueing and submitting on that basis.
     */
    private VideoChatService callService;

    /**
     * Target for the remote participant's video track; see addRemoteVideoTrack and
     * removeRemoteVideoTrack.
     */
    private VideoView primaryVideoView;
    /**
     * Shows the local camera track, mirrored, inside the draggable and snapping thumbnail.
     */
    private VideoView thumbnailVideoView;

    // Actions queued until the call service is bound
    private LinkedBlockingQueue<Runnable> pendingActions = new LinkedBlockingQueue<>();

    @RecordManaged
    private String remoteIdentity;

    @RecordManaged
    private boolean videoEnabled;

    /**
     * Starts true and is overwritten from callService.isMicrophoneOn() on connect; setupViews
     * reads it once to pick the initial mic icon and description.
     */
    @RecordManaged
    private boolean micEnabled = true;

    /**
     * Starts at BOTTOM_RIGHT and is updated each time a drag ends. setupThumbnail reads it to
     * decide whether a re-applied layout needs the bottom margin adjusted for the current
     * orientation.
     */
    @RecordManaged
    private ThumbnailPosition thumbnailPosition = ThumbnailPosition.BOTTOM_RIGHT;

    /**
     * Filled from callService.isScreenSharing() when the service connects; setupViews passes it to
     * setScreenSharing to paint the share button.
     */
    @RecordManaged
    private boolean speakerEnabled;

    /**
     * Starts as an empty instance so readIntentExtras can call setTitle and setId even when
     * SELECTED_SPECIALIST_EXTRA is absent. When that extra is present, this object is replaced by
     * the one it carries.
     */
    @RecordManaged
    private SpecialistSkill specialistSkill = new SpecialistSkill();

    /**
     * One mutable params object shared by setupThumbnail and the touch listener. It is read from
     * the view on the first setup, then edited in place and re-applied on every drag step.
     */
    @RecordManaged
    private FrameLayout.LayoutParams thumbnailLayoutParams;

    /**
     * Binding callbacks for VideoChatService, used by both bindService and unbindService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service's state is read first so that setupViews paints the buttons from it. The
            // view is registered after the views are ready, and the queue is drained last, so
            // queued actions see a non-null callService and a configured screen.
            VideoChatService.LocalBinder binder = (VideoChatService.LocalBinder) service;
            callService = binder.getService();
            videoEnabled = callService.isVideoOn();
            micEnabled = callService.isMicrophoneOn();
            speakerEnabled = callService.isScreenSharing();
            setupViews();
            callService.setCallView(VideoChatCallActivity.this);
            callService.setCallSessionHandler((ServiceStopListener) presenter);
            drainPendingActions();
        }

        // Nothing is cleared here, so callService keeps its last reference after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * When the service is bound, the runnable is submitted to the executor and may finish after
     * this method returns. Otherwise it is queued in FIFO order and runs synchronously inside
     * onServiceConnected. For example, a mute tap made before binding queues toggleMicrophone,
     * which then runs right after setupViews.
     */
    public void runWhenServiceBound(Runnable runnable) {
        if (callService != null) {
            executorService.submit(runnable);
        } else {
            pendingActions.add(runnable);
        }
    }

    /**
     * Because callService is already set when this runs, a queued action that calls
     * runWhenServiceBound again submits to the executor and does not re-queue, so the loop ends
     * once the queue is empty.
     */
    private void drainPendingActions() {
        while (!pendingActions.isEmpty()) {
            Runnable pendingRunnable = pendingActions.poll();

            pendingRunnable.run();
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Without call permissions or overlay permission, the permissions screen is opened and
        // this activity finishes. finish() only schedules the end, so the rest of this method
        // still runs.
        if (!VideoChatUtils.hasCallPermissions()
                || !AndroidUtils.canDrawOverlays()) {
            Intent intent = new Intent(this, VideoChatPermissionsActivity.class);
            // Copies every extra of this intent, so the permissions screen receives the same
            // specialist and call data.
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.video_chat_call_activity);
        primaryVideoView = findViewById(R.id.primaryVideoView);
        thumbnailVideoView = findViewById(R.id.thumbnailVideoView);

        // Runs before attachPresenter and before the superclass restore, so the presenter already
        // holds the call history, specialist and error values when it is attached.
        readIntentExtras();

        attachPresenter(presenter);

        super.onRestoreState(savedInstanceState);
    }

    /**
     * Returns early when there are no extras, so in that case none of the presenter setters below
     * are called, not even with null. Blocks applied later override the specialist title and id
     * set by earlier ones.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || bundle.isEmpty()) {
            return;
        }

        if (getIntent().hasExtra(SELECTED_SPECIALIST_EXTRA)) {
            specialistSkill = (SpecialistSkill) AndroidUtils.getBundleValue(bundle, SELECTED_SPECIALIST_EXTRA);
        }

        if (getIntent().hasExtra(SELECTED_SPECIFIC_SPECIALIST_EXTRA)) {
            // Title and id come from the call history's fields and are written into
            // specialistSkill, which may be the object that was just read from
            // SELECTED_SPECIALIST_EXTRA.
            CallHistory callHistory = (CallHistory) AndroidUtils.getBundleValue(bundle, SELECTED_SPECIFIC_SPECIALIST_EXTRA);
            presenter.showCallHistory(callHistory);
            specialistSkill.setTitle(callHistory.specialistSkill);
            specialistSkill.setId(callHistory.specialistId);
        } else {
            presenter.showCallHistory((CallHistory) null);
        }

        // Title and id extras are applied after the call-history block, so they win over it when
        // both are present.
        if (getIntent().hasExtra(Screen.ParamKeys.selectedVideoChatSpecialistTitle)) {
            specialistSkill.setTitle((String) AndroidUtils.getBundleValue(bundle, Screen.ParamKeys.selectedVideoChatSpecialistTitle));
            specialistSkill.setId((String) AndroidUtils.getBundleValue(bundle, Screen.ParamKeys.selectedVideoChatSpecialistSkill));
        }

        // When the timestamp extra exists, it and the two channel id extras are handed to three
        // presenter methods in this order. Otherwise only the first method is called, with null.
        if (getIntent().hasExtra(Screen.ParamKeys.videoChatCallTimestamp)) {
            presenter.onDocuSignUrl((String) AndroidUtils.getBundleValue(bundle, Screen.ParamKeys.videoChatCallTimestamp));
            presenter.onRedirect((String) AndroidUtils.getBundleValue(bundle, Screen.ParamKeys.videoChatCallTwilioChannelId));
            presenter.declineCall((String) AndroidUtils.getBundleValue(bundle, Screen.ParamKeys.videoChatCallGlobalChannelId));
        } else {
            presenter.onDocuSignUrl(null);
        }

        // This is the last block to touch the specialist, so a sessionId extra sets the title from
        // specialistName and the id to an empty string, overriding every earlier source.
        if (getIntent().hasExtra("sessionId")) {
            specialistSkill.setTitle((String) AndroidUtils.getBundleValue(bundle, "specialistName"));
            specialistSkill.setId("");
            presenter.onCallError((String) AndroidUtils.getBundleValue(bundle, "sessionId"));
        } else {
            presenter.onCallError(null);
        }

        presenter.showSpecialist(specialistSkill);
    }

    /**
     * Called only from onServiceConnected, after the media flags have been refreshed from the
     * service.
     */
    private void setupViews() {
        thumbnailVideoView.setMirror(true);
        thumbnailVideoView.setVideoScaleType(VideoScaleType.ASPECT_BALANCED);
        AndroidUtils.setVisible(thumbnailVideoView, videoEnabled);
        // Requests the overlay z-order for the thumbnail surface, so it draws above the primary
        // video surface.
        thumbnailVideoView.applyZOrder(true);
        setupThumbnail();

        disableVideoButton.setImageDrawable(
                ContextCompat.getDrawable(this,
                videoEnabled ? R.drawable.mask_video_chat : R.drawable.ic_video_off));
        disableVideoButton.setContentDescription(
                getString(videoEnabled ?
                        R.string.videoChatCallDisableVideoDescription :
                        R.string.videoChatCallEnabeVideoDescription));

        muteButton.setImageDrawable(
                ContextCompat.getDrawable(this,
                micEnabled ? R.drawable.ic_mic_on : R.drawable.ic_mic_off));
        muteButton.setContentDescription(
                getString(micEnabled ?
                        R.string.videoChatCallDisableMicDescription :
                        R.string.videoChatCallEnabeMicDescription));

        // The share button is painted from speakerEnabled and the speakerphone button from
        // callService.isSpeakerOn() through setMuted. setupViews only runs when callService is
        // set, so that call is reached with a non-null service.
        setScreenSharing(speakerEnabled);
        setMuted(callService.isSpeakerOn());

        // Shares the container with showProgress and hideProgress. Here its visibility follows
        // presenter.isConnected() at the moment of binding.
        AndroidUtils.setVisible(documentContainer, presenter.isConnected());

        // Listeners are installed again on every connection. Each call replaces the previous
        // listener, so handlers do not pile up.
        ViewListeners.setOnClickListener(backButton, this::onBackClicked);
        ViewListeners.setOnClickListener(cancelCallButton, this::onCancelClicked);
        ViewListeners.setOnClickListener(muteButton, this::onMuteClicked);
        ViewListeners.setOnClickListener(disableVideoButton, this::onVideoToggleClicked);
        ViewListeners.setOnClickListener(shareScreenButton, this::onShareScreenClicked);
        ViewListeners.setOnClickListener(speakerphoneButton, this::onSpeakerClicked);

        setupSignDocumentClick();
    }

    private void onBackClicked() {
        navigateBack();
    }

    /**
     * Finishes with RESULT_OK right after the presenter call. Unbinding is left to onPauseHook.
     */
    private void onCancelClicked() {
        presenter.toggleVideo();
        finishWithResult(RESULT_OK);
    }

    /**
     * Only asks the service to toggle; the mute button's icon changes only when setAudioEnabled is
     * called.
     */
    private void onMuteClicked() {
        runWhenServiceBound(this::toggleMicrophone);
    }

    private void toggleMicrophone() {
        callService.toggleMicrophone();
    }

    private void onVideoToggleClicked() {
        runWhenServiceBound(this::toggleVideoOnService);
    }

    private void toggleVideoOnService() {
        callService.toggleVideo();
    }

    private void onShareScreenClicked() {
        runWhenServiceBound(this::toggleScreenShare);
    }

    private void toggleScreenShare() {
        callService.toggleScreenShare();
    }

    private void onSpeakerClicked() {
        runWhenServiceBound(this::toggleSpeaker);
    }

    private void toggleSpeaker() {
        callService.toggleSpeaker();
    }

    /**
     * Called from setupViews and also from bindToService when no call is active, so the sign link
     * responds even without a bound service.
     */
    private void setupSignDocumentClick() {
        ViewListeners.setOnClickListener(signDocumentView, this::onSignDocumentClicked);
    }

    private void onSignDocumentClicked() {
        presenter.endCall();
    }

    /**
     * Binds before the superclass refresh runs.
     */
    @Override
    protected void onRefreshUi() {
        bindToService();

        super.onRefreshUi();
    }

    private void bindToService() {
        // No service is started or bound unless the presenter reports an active call.
        if (presenter.isCallActive()) {
            Intent serviceIntent = new Intent(VideoChatCallActivity.this, VideoChatService.class);
            // Starts the service as a foreground service only when its static running flag is
            // false. BIND_AUTO_CREATE would create the service anyway, but a started service is
            // not destroyed when this activity unbinds.
            if (!VideoChatService.running) {
                ContextCompat.startForegroundService(this, serviceIntent);
            }
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            setupSignDocumentClick();
        }
    }

    private void detachView() {
        callService.detachCallView();
    }

    /**
     * Both steps go through runWhenServiceBound in this order. When not yet connected, both are
     * queued, and onServiceConnected runs them right after registering the view. When connected,
     * both are submitted to the executor.
     */
    @Override
    protected void onPauseHook() {
        runWhenServiceBound(this::detachView);
        runWhenServiceBound(this::unbindFromService);

        super.onPauseHook();
    }

    private void unbindFromService() {
        unbindService(serviceConnection);
    }

    @Override
    protected void onStopHook() {
        // The superclass stop runs first. Then, if the presenter's state is
        // FAILED_CONNECTION_TO_SCHEDULED_CALL, navigateBack ends the call and leaves the screen.
        super.onStopHook();

        if (presenter.loadMessages() == VideoChatCallStateProvider.VideoChatCallState.FAILED_CONNECTION_TO_SCHEDULED_CALL) {
            // Leave the screen when connecting to a scheduled call failed.
            navigateBack();
        }
    }

    /**
     * Builds one fragment for the given type and adds it on top of videoChatCallContainer. It then
     * hides the main container from accessibility services so screen readers stay on the overlay;
     * showEmptyState undoes both.
     */
    @Override
    public void showCallView(VideoChatCallViewType container, @Nullable LegalNotificationModel legalNotification) {
        MfmFragment fragment;

        switch (container) {
            case CONNECTING_VIEW:
                // The connecting overlay gets the specialist, the optional legal notice and any
                // call history taken from the intent.
                fragment = ConnectionFragment.newInstance(presenter.getSpecialist(), legalNotification, presenter.getCallHistory());
                setTitle(ResourceUtils.getText(R.string.videoChatCallConnectionTitle));
                break;
            case SCHEDULED_CONNECTING_VIEW: {
                fragment = ScheduledCallConnectionFragment.newInstance(presenter.getSpecialist().getTitle(), legalNotification);
                setTitle(ResourceUtils.getText(R.string.videoChatScheduledCallToolbarTitle));
                break;
            }
            case SCHEDULED_CALL_LINK_EXPIRED:
            case SCHEDULED_CALL_LINK_COMPLETED: {
                fragment = ScheduledCallLinkExpiredFragment.newInstance(
                        presenter.getSpecialist().getTitle(), container);
                setTitle(ResourceUtils.getText(R.string.videoChatScheduledCallToolbarTitle));
                break;
            }
            case SCHEDULED_ROOM_CONNECTION_FAILED_VIEW: {
                fragment = VideoChatCallFailedFragment.newInstance(
                        getString(R.string.videoChatCallNetworkErrorTitle),
                        getString(R.string.videoChatScheduledCallNetworkErrorMessage),
                        getString(R.string.videoChatTryAgainLabel),
                        VideoChatCallFailedFragment.RetryButtonListenerType.RETRY);
                break;
            }
            case SPECIALIST_CONNECTION_TIMEOUT_VIEW: {
                final String titleString = ResourceUtils.getString(R.string.videoChatCallConnectionFailedTitle);
                // Prefers the call history's specialist name when history was passed in the
                // intent, and otherwise uses the specialist title. The result fills the
                // specialistType placeholder.
                final String specialistName = presenter.getCallHistory() == null
                        ? presenter.getSpecialist().getTitle() : presenter.getCallHistory().specialistName;
                fragment = VideoChatCallFailedFragment
                        .newInstance(
                                MfmApp.formatString(titleString, "specialistType", specialistName),
                                getString(R.string.videoChatCallConnectionFailedMessage),
                                getString(R.string.videoChatTryAgainLabel),
                                VideoChatCallFailedFragment.RetryButtonListenerType.RETRY);
                break;
            }
            case PARTICIPANT_DISCONNECTED_VIEW: {
                // isEmpty() is called directly on the presenter value, so that value must not be
                // null. When it is empty, the generic title without a name is used; otherwise it
                // fills the specialistName placeholder.
                final String titleString = presenter.getDocuSignUrl().isEmpty()
                        ? ResourceUtils.getString(R.string.videoChatCallParticipantWithoutIdentityDisconnectedTitle)
                        : MfmApp.formatString(ResourceUtils.getString(R.string.videoChatCallParticipantDisconnectedTitle),
                        "specialistName", presenter.getDocuSignUrl());
                fragment = VideoChatCallFailedFragment
                        .newInstance(
                                titleString,
                                "",
                                getString(R.string.labelBackToAccountsScreen),
                                VideoChatCallFailedFragment.RetryButtonListenerType.BACK_TO_ACCOUNTS);
                break;
            }
            case PARTICIPANT_DISCONNECTED_WITH_ERROR_VIEW: {
                // Same title rule as the plain disconnect case. Only the message differs, and it
                // leads back to the accounts screen.
                final String titleString = presenter.getDocuSignUrl().isEmpty()
                        ? ResourceUtils.getString(R.string.videoChatCallParticipantWithoutIdentityDisconnectedTitle)
                        : MfmApp.formatString(ResourceUtils.getString(R.string.videoChatCallParticipantDisconnectedTitle),
                        "specialistName", presenter.getDocuSignUrl());
                fragment = VideoChatCallFailedFragment
                        .newInstance(
                                titleString,
                                ResourceUtils.getString(R.string.videoChatCallParticipantDisconnectedWithErrorMessage),
                                getString(R.string.labelBackToAccountsScreen),
                                VideoChatCallFailedFragment.RetryButtonListenerType.BACK_TO_ACCOUNTS);
                break;
            }
            // Reached by ROOM_CONNECTION_FAILED_VIEW, which shows the generic network error with a
            // retry button.
            default: {
                fragment = VideoChatCallFailedFragment
                        .newInstance(
                                getString(R.string.videoChatCallNetworkErrorTitle),
                                getString(R.string.videoChatCallNetworkErrorMessage),
                                getString(R.string.videoChatTryAgainLabel),
                                VideoChatCallFailedFragment.RetryButtonListenerType.RETRY);
                break;
            }
        }

        // Fragments are added rather than replaced, so repeated calls stack overlays.
        // showEmptyState pops the whole back stack inclusively to clear them all.
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(fragment.getTag())
                .add(R.id.videoChatCallContainer, fragment)
                .commit();

        AccessibilityUtils.setImportantRecursively(findViewById(R.id.videoChatCallMainContainer), View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // While an overlay is shown, the volume keys use the default stream. onParticipantChanged
        // switches them to STREAM_VOICE_CALL once someone joins.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void showEmptyState() {
        AccessibilityUtils.setImportantRecursively(findViewById(R.id.videoChatCallMainContainer), View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so all overlays added by
        // showCallView are removed.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setTitle(R.string.videoChatCallScreenTitle);
    }

    @Override
    public void showError(String errorMessage) {
        // Error text is shown inside the duration view through the videoChatCallBack format string
        // and does not use a dialog.
        durationView.setText(getString(R.string.videoChatCallBack, errorMessage));
    }

    @Override
    public void showMwError(MwErrorException ex) {
        showUnexpectedError(ex, null);
    }

    @Override
    public void showNetworkError(Throwable exception, Object operationId) {
        showUnexpectedError(exception, operationId);
    }

    @Override
    public void showOfflineError(Throwable exception, Object operationId) {
        showUnexpectedError(exception, operationId);
    }

    @Override
    public void showUnexpectedError(Throwable exception, Object operationId) {
        // Every error variant ends here. MfmApp.getErrorMessage is given the
        // videoChatDefaultErrorMessage string as its fallback text.
        showError(MfmApp.getErrorMessage(exception, ResourceUtils.getString(R.string.videoChatDefaultErrorMessage)).toString());
    }

    void onAcceptCall() {
        presenter.acceptCall();
    }

    /**
     * Shutdown goes through runWhenServiceBound. When bound, it runs on the executor, so it can
     * still be running after presenter.refresh() has started.
     */
    void onRefresh() {
        runShutdown();
        presenter.refresh();
    }

    void onPauseAndFinish() {
        presenter.onPause();
        finishWithResult(RESULT_OK);
    }

    void onToggleMuteAndFinish() {
        presenter.toggleMute();
        finishWithResult(RESULT_OK);
    }

    @Override
    public void setRecordingIndicator(boolean recording) {
        // When not recording, the cancel button is disabled and dimmed to 30% opacity.
        cancelCallButton.setEnabled(recording);
        cancelCallButton.setAlpha(recording ? 1.0f : 0.3f);
    }

    private void runShutdown() {
        runWhenServiceBound(this::shutdownService);
    }

    private void shutdownService() {
        callService.shutdown();
    }

    /**
     * Reached only through runWhenServiceBound, so callService is set. callId is passed as the
     * room name.
     */
    private void connectToRoom(String token, String roomName) {
        callService.connect(token, roomName);
    }

    @Override
    public void showRedirect(@Nonnull String token, String callId) {
        runWhenServiceBound(() -> connectToRoom(token, callId));
    }

    @Override
    public void onParticipantChanged(RemoteParticipant participant) {
        // Once a participant is present, the volume keys adjust the voice-call stream. The
        // identity is stored before the presenter is told about the participant.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        remoteIdentity = participant.getIdentity();
        presenter.onRemoteParticipant(participant);
        showRemoteParticipant(participant);
    }

    @Override
    public void showRemoteParticipant(RemoteParticipant participant) {
        // With a specialist, the label shows the participant identity and the specialist title;
        // otherwise it shows only the identity.
        if (presenter.getSpecialist() != null) {
            final String name = participant.getIdentity();
            final String type = presenter.getSpecialist().getTitle();
            specialistNameView.setText(MfmApp.getString(
                    R.string.videoChatCallSpecialistNameAndType,
                    "specialistName", name,
                    "specialistType", type));
        } else {
            final String name = participant.getIdentity();
            specialistNameView.setText(MfmApp.getString(R.string.videoChatCallSpecialistName,
                    "specialistName", name));
        }
    }

    @Override
    public void addRemoteVideoTrack(VideoTrack remoteVideoTrack) {
        // A remote track named "share" is fitted whole (ASPECT_FIT) so a shared screen is not
        // cropped. Any other track fills the view (ASPECT_FILL), which may crop the edges.
        primaryVideoView.setVideoScaleType(
                "share".equals(remoteVideoTrack.getName()) ?
                VideoScaleType.ASPECT_FIT :
                VideoScaleType.ASPECT_FILL);
        primaryVideoView.setMirror(false);
        remoteVideoTrack.addRenderer(primaryVideoView);
    }

    @Override
    public void removeRemoteVideoTrack(VideoTrack remoteVideoTrack) {
        // The renderer is detached first, then the view is cleared so the last frame does not stay
        // on screen.
        remoteVideoTrack.removeRenderer(primaryVideoView);
        primaryVideoView.clearImage();
    }

    /**
     * Uses the same icon and description rules as setupViews. It also shows or hides the self-view
     * thumbnail to match the enabled flag.
     */
    @Override
    public void setVideoEnabled(boolean enabled) {
        disableVideoButton.setImageDrawable(
                ContextCompat.getDrawable(this,
                enabled ? R.drawable.mask_video_chat : R.drawable.ic_video_off));
        disableVideoButton.setContentDescription(
                getString(enabled ?
                        R.string.videoChatCallDisableVideoDescription :
                        R.string.videoChatCallEnabeVideoDescription));

        AndroidUtils.setVisible(thumbnailVideoView, enabled);
    }

    @Override
    public void addLocalVideoTrack(LocalVideoTrack localVideoTrack) {
        // Local frames go only to the thumbnail, which setupViews mirrored.
        localVideoTrack.addRenderer(thumbnailVideoView);
    }

    @Override
    public void removeLocalVideoTrack(LocalVideoTrack localVideoTrack) {
        localVideoTrack.removeRenderer(thumbnailVideoView);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        muteButton.setImageDrawable(
                ContextCompat.getDrawable(this,
                enabled ? R.drawable.ic_mic_on : R.drawable.ic_mic_off));
        muteButton.setContentDescription(
                getString(enabled ?
                        R.string.videoChatCallDisableMicDescription :
                        R.string.videoChatCallEnabeMicDescription));
    }

    @Override
    public void setScreenSharing(boolean sharing) {
        // Active state draws a dark icon on the active background colour. Inactive state draws a
        // white icon on the semi-transparent background. SRC_IN makes each tint replace the
        // drawable's own colours.
        shareScreenButton.setSupportImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(
                sharing ?
                        R.color.transparent_black :
                        com.cylavel.mfm.service.R.color.white)));
        shareScreenButton.setSupportImageTintMode(PorterDuff.Mode.SRC_IN);
        shareScreenButton.setSupportBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(
                sharing ? R.color.videoChatBtnActiveStateBackgroundColor : R.color.videoChatBtnSemiTransparentBackgroundColor)));
        shareScreenButton.setSupportBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        shareScreenButton.setContentDescription(
                getString(sharing ?
                        R.string.videoChatCallDisableShareDescription :
                        R.string.videoChatCallEnabeShareDescription));
    }

    @Override
    public void onCallEnded() {
        // Opens the system screen-capture consent screen. Its answer comes back to
        // onActivityResultCustom under SCREEN_CAPTURE_REQUEST.
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {

        if (requestCode == SCREEN_CAPTURE_REQUEST) {
            // A refusal shows a toast, but the result is still forwarded, so the service receives
            // every resultCode including cancellations.
            if (resultCode != RESULT_OK) {
                AndroidUtils.showToastResource(R.string.videoChatSharePermissionsDeclinedMessage);
            }

            runWhenServiceBound(() -> forwardScreenCaptureResult(resultCode, data));
        }
    }

    private void forwardScreenCaptureResult(int resultCode, Intent data) {
        callService.onScreenCapturePermissionResult(resultCode, data);
    }

    @Override
    public void setMuted(boolean muted) {
        // Uses the same two-state styling as setScreenSharing, applied to the speakerphone button.
        speakerphoneButton.setSupportImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(
                muted ?
                        R.color.transparent_black :
                        com.cylavel.mfm.service.R.color.white)));
        speakerphoneButton.setSupportImageTintMode(PorterDuff.Mode.SRC_IN);
        speakerphoneButton.setSupportBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(
                muted ? R.color.videoChatBtnActiveStateBackgroundColor : R.color.videoChatBtnSemiTransparentBackgroundColor)));
        speakerphoneButton.setSupportBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        speakerphoneButton.setContentDescription(
                getString(muted ?
                        R.string.videoChatCallDisableSpeakerphoneDescription :
                        R.string.videoChatCallEnableSpeakerphoneDescription));
    }

    @Override
    public void showProgress() {
        // showProgress and hideProgress only toggle documentContainer, which setupViews also sets
        // from presenter.isConnected().
        AndroidUtils.setVisible(documentContainer, true);
    }

    @Override
    public void hideProgress() {
        AndroidUtils.setVisible(documentContainer, false);
    }

    @Override
    public void onText(String docuSignUrl) {
        // Builds a URI with host "open" and query parameters screen and url, and hands it to
        // deepLinkHelper to open the web document region with the given address.
        deepLinkHelper.navigateToUri(org.springframework.web.util.UriComponentsBuilder.newInstance()
                .host("open")
                .queryParam("screen", UiRegionRegistry.webDocuSignRegion.name)
                .queryParam(Screen.ParamKeys.url, docuSignUrl)
                .build());
    }

    @Override
    protected void navigateBack() {
        // The call is always ended first. When recording, the activity finishes with RESULT_OK;
        // otherwise it finishes and opens the member menu's activity class.
        presenter.endCall();
        if (presenter.isRecording()) {
            finishWithResult(RESULT_OK);
        } else {
            finish();
            memberMenu.navigateTo(memberMenu.activityClass);
        }
    }

    /**
     * The first call captures the view's layout params. Later calls, when the params are already
     * set, re-apply them; for a bottom corner the bottom margin is first reset for the current
     * orientation. getDimension returns pixels, which the casts truncate to int.
     */
    private void setupThumbnail() {
        ViewGroup root = findViewById(R.id.thumbnailVideoViewContainer);
        final int orientation = getResources().getConfiguration().orientation;
        final int marginDp =
                (int) getResources().getDimension(R.dimen.videoThumbnailViewMarginBottom);
        final int margin =
                (int) getResources().getDimension(R.dimen.videoThumbnailViewMarginEnd);

        if (thumbnailLayoutParams == null) {
            thumbnailLayoutParams = (FrameLayout.LayoutParams) thumbnailVideoView.getLayoutParams();
        } else {
            if (thumbnailPosition == ThumbnailPosition.BOTTOM_LEFT
                    || thumbnailPosition == ThumbnailPosition.BOTTOM_RIGHT) {
                thumbnailLayoutParams.bottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT
                        ? marginDp : margin;
            }
            thumbnailVideoView.setLayoutParams(thumbnailLayoutParams);
        }

        // Every event is consumed. ACTION_DOWN and ACTION_MOVE center the thumbnail under the
        // finger, and ACTION_UP snaps it to a corner.
        thumbnailVideoView.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    androidx.transition.AutoTransition set = new androidx.transition.AutoTransition();
                    set.setDuration(ANIMATION_DURATION_MS);
                    TransitionManager.beginDelayedTransition(root, set);
                    // Centers the view on the touch point. For example, rawY 800 with a height of
                    // 300 gives topMargin 650. NO_GRAVITY makes the margins act as offsets from
                    // the container's top-left corner.
                    thumbnailLayoutParams.topMargin = (int) motionEvent.getRawY() - (view.getHeight() / 2);
                    thumbnailLayoutParams.leftMargin = (int) motionEvent.getRawX() - (view.getWidth() / 2);
                    thumbnailLayoutParams.gravity = Gravity.NO_GRAVITY;
                    view.setLayoutParams(thumbnailLayoutParams);
                    break;
                case MotionEvent.ACTION_MOVE:
                    thumbnailLayoutParams.topMargin = (int) motionEvent.getRawY() - (view.getHeight() / 2);
                    thumbnailLayoutParams.leftMargin = (int) motionEvent.getRawX() - (view.getWidth() / 2);
                    view.setLayoutParams(thumbnailLayoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // Snap the thumbnail to the nearest screen corner
                    final int screenWidth = AppContextHolder.getScreenWidth(this);
                    final int screenHeight = AppContextHolder.getScreenHeight(this);
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // getLocationOnScreen fills location with the view's x and y. Each edge is
                    // computed from that position plus the pxToDp value of the view's size.
                    final int thumbnailLeftX = location[0] + AndroidUtils.pxToDp((float) view.getWidth());
                    final int thumbnailBottomY = screenHeight - location[1]
                            - AndroidUtils.pxToDp((float) view.getHeight());

                    // thumbnailBottomY greater than half the height means the thumbnail sits in
                    // the upper half. Values exactly at either midpoint fail every strict
                    // comparison and fall to BOTTOM_RIGHT. For example, with screenWidth 1080, a
                    // thumbnailLeftX of 800 is over 540, so the view snaps right.
                    if (thumbnailLeftX < screenWidth / 2 && thumbnailBottomY > screenHeight / 2) {
                        thumbnailLayoutParams.gravity = Gravity.TOP | Gravity.START;
                        thumbnailLayoutParams.topMargin = margin;
                        thumbnailLayoutParams.leftMargin = margin;
                        thumbnailLayoutParams.bottomMargin = 0;
                        thumbnailLayoutParams.rightMargin = 0;
                        thumbnailPosition = ThumbnailPosition.TOP_LEFT;
                    } else if (thumbnailLeftX > screenWidth / 2 && thumbnailBottomY > screenHeight / 2) {
                        thumbnailLayoutParams.gravity = Gravity.TOP | Gravity.END;
                        thumbnailLayoutParams.topMargin = margin;
                        thumbnailLayoutParams.leftMargin = 0;
                        thumbnailLayoutParams.bottomMargin = 0;
                        thumbnailLayoutParams.rightMargin = margin;
                        thumbnailPosition = ThumbnailPosition.TOP_RIGHT;
                    } else if (thumbnailLeftX < screenWidth / 2 && thumbnailBottomY < screenHeight / 2) {
                        thumbnailLayoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                        thumbnailLayoutParams.topMargin = 0;
                        thumbnailLayoutParams.leftMargin = margin;
                        thumbnailLayoutParams.rightMargin = 0;
                        // For the bottom corners, landscape uses the smaller end margin and
                        // portrait uses the bottom dimension, matching the rule in setupThumbnail.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            thumbnailLayoutParams.bottomMargin = margin;
                        } else {
                            thumbnailLayoutParams.bottomMargin = marginDp;
                        }
                        thumbnailPosition = ThumbnailPosition.BOTTOM_LEFT;
                    } else {
                        thumbnailLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                        thumbnailLayoutParams.topMargin = 0;
                        thumbnailLayoutParams.leftMargin = 0;
                        thumbnailLayoutParams.rightMargin = margin;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            thumbnailLayoutParams.bottomMargin = margin;
                        } else {
                            thumbnailLayoutParams.bottomMargin = marginDp;
                        }
                        thumbnailPosition = ThumbnailPosition.BOTTOM_RIGHT;
                    }

                    // The snap to the corner is animated with a decelerating transition over the
                    // root container.
                    androidx.transition.AutoTransition settleTransitionSet = new androidx.transition.AutoTransition();
                    settleTransitionSet.setInterpolator(new DecelerateInterpolator());
                    TransitionManager.beginDelayedTransition(root, settleTransitionSet);
                    view.setLayoutParams(thumbnailLayoutParams);
                    break;
                default:
                    break;
            }

            return true;
        });
    }

    /**
     * The corner the thumbnail last snapped to; setupThumbnail uses it when re-applying the
     * layout.
     */
    enum ThumbnailPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
