/*
 * Runs a video call as a foreground service. It holds the room connection, the local microphone,
 * camera, screen and data tracks, the audio routing and a wake lock, while an activity binds
 * through LocalBinder and attaches a VideoChatCallListener view. Room and participant callbacks
 * push new states into VideoChatCallStateProvider, and the service reads those states back through
 * an Rx subscription on the main thread, which ends or releases the call on end or timeout. View
 * updates pass through runWhenViewReady, which queues them while no view is attached and replays
 * them in setCallView. connect relies on the codecs, encoding parameters and AudioManager set up
 * in onCreate, and cleanup happens in onDestroy.
 */
package com.cylavel.mfm.video_chat.presentation.view.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.SplashActivity;
import com.cylavel.mfm.UserScopedFlag;
import com.cylavel.mfm.datachannel.CurrentValueStore;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider;
import com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState;
import com.cylavel.mfm.video_chat.presentation.model.VideoChatDataStreamOutcomeMessage;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.media.CameraCapturerProvider;
import com.cylavel.mfm.video_chat.presentation.view.media.VideoChatUtils;
import com.cylavel.mfm.video_chat.presentation.view.service.VideoChatServiceActionsProvider.VideoChatServiceAction;
import com.cylavel.ofxclmobile.R;
import com.twilio.video.AudioCodec;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.EncodingParameters;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalDataTrack;
import com.twilio.video.LocalParticipant;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.OpusCodec;
import com.twilio.video.RemoteAudioTrack;
import com.twilio.video.RemoteAudioTrackPublication;
import com.twilio.video.RemoteDataTrack;
import com.twilio.video.RemoteDataTrackPublication;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.RemoteVideoTrack;
import com.twilio.video.RemoteVideoTrackPublication;
import com.twilio.video.Room;
import com.twilio.video.ScreenCapturer;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoCodec;
import com.twilio.video.VideoTrack;
import com.twilio.video.Vp8Codec;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.CONNECTING_TO_ROOM;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.NOT_CONNECTED;
import static com.cylavel.mfm.video_chat.presentation.VideoChatCallStateProvider.VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED;

/**
 * Registered as a logout listener in onCreate, so a logout runs shutdown like any other end of the
 * service.
 */
@SuppressLint("MissingPermission")
public class VideoChatService extends Service implements RootActivity.LogoutListener {

    private static final Logger2 LOG = Logger2.Factory.getLogger();
    /**
     * Static, so the id is drawn once per process when the class loads, and every instance posts
     * its foreground notification under that same id.
     */
    private static final int NOTIFICATION_ID = LangUtils.nextShortId();
    /**
     * Holds the same string as SCREEN_SHARE_TRACK, the name given to the published screen-capture
     * track.
     */
    public static final String SHARE_TAG = "share";
    /**
     * Track names passed to LocalVideoTrack.create and LocalAudioTrack.create for the camera and
     * microphone tracks.
     */
    private static final String CAMERA_TRACK = "camera";
    private static final String MIC_TRACK = "mic";
    private static final String SCREEN_SHARE_TRACK = "share";

    /**
     * Static flag set to true in onCreate and back to false in onDestroy, so other code can check
     * it without binding.
     */
    public static boolean running;
    private final IBinder binder = new LocalBinder();
    /**
     * Receives the parsed text of every string message that arrives on the remote participant's
     * data track.
     */
    private final CurrentValueStore dataChannelHandler =
            ResourceUtils.ServiceRegistry.getInstance(CurrentValueStore.class);
    /**
     * Enabled while the screen is being shared, and cleared in stopScreenShare, shutdown and
     * onDestroy.
     */
    private final UserScopedFlag screenSecurityGuard =
            ResourceUtils.ServiceRegistry.getInstance(UserScopedFlag.class);

    /**
     * UI actions queued by runWhenViewReady while no callView is attached. setCallView drains them
     * in first-in first-out order.
     */
    private final LinkedBlockingQueue<Runnable> pendingActions =
            new LinkedBlockingQueue<>();
    /**
     * Null while no view is attached. Most view calls reach it through runWhenViewReady, so they
     * wait in pendingActions until a view exists.
     */
    private VideoChatCallListener callView;

    /**
     * Copy of the provider's most recent state, written in onCallStateChanged. The room listener
     * and the toggle methods decide what to do from it.
     */
    private VideoChatCallState callState = VideoChatCallState.NOT_CONNECTED;

    /**
     * Set by connect and cleared by releaseCallResources.
     */
    private Room room;
    private LocalAudioTrack localAudioTrack;
    /**
     * Replaced with a new track on each publish and set to null after release, so null means no
     * camera track exists.
     */
    private LocalVideoTrack cameraTrack;
    private LocalVideoTrack screenTrack;
    private LocalDataTrack dataTrack;
    /**
     * Last subscribed remote video track. It is kept so setCallView can attach it again after the
     * view was detached and reattached.
     */
    private RemoteVideoTrack remoteVideoTrack;
    private AudioManager audioManager;
    /**
     * Built in initTracks and passed to the connect options by connect.
     */
    private EncodingParameters encodingParameters;
    private AudioCodec audioCodec;
    private VideoCodec videoCodec;

    /**
     * Told about the stop from onDestroy, if one has been set.
     */
    private ServiceStopListener callSessionHandler;
    /**
     * Whether the camera track is meant to be published. connect resets it to false. It survives
     * detachCallView so that setCallView can republish the camera.
     */
    private boolean videoEnabled;
    private AudioRouteReceiver audioReceiver;
    private AudioDeviceCallback audioDeviceCallback;
    private PowerManager.WakeLock wakeLock;
    /**
     * Holds the call-state and service-action subscriptions. onDestroy clears and then disposes
     * it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables =
            new io.reactivex.disposables.CompositeDisposable();
    private VideoChatServiceActionsProvider actionsProvider;
    private VideoChatCallStateProvider callStateProvider;
    private LocalParticipant localParticipant;
    /**
     * Starts as true, so the microphone is published as soon as a remote participant joins, unless
     * the user has toggled it off.
     */
    private boolean audioEnabled = true;
    /**
     * Audio mode captured in onCreate before any change, and restored on room disconnect and in
     * onDestroy.
     */
    private int previousAudioMode;
    /**
     * Identity of the most recently joined remote participant. Disconnect events from any other
     * identity are ignored.
     */
    private String remoteIdentity;
    private boolean screenSharing;
    /**
     * Set by onScreenCapturePermissionResult. toggleScreenShare reuses the existing capturer only
     * while this is true.
     */
    private boolean screenPermissionGranted;
    private ScreenCapturer screenCapturer;
    /**
     * A capture error stops sharing, which unpublishes and releases the screen track. The
     * first-frame event is ignored.
     */
    private final ScreenCapturer.Listener screenCaptureListener = new ScreenCapturer.Listener() {
        @Override
        public void onScreenCaptureError(String s) {
            LOG.error("screenCaptureError = {}", s);
            stopScreenShare();
        }

        @Override
        public void onFirstFrameAvailable() {
        }
    };
    /**
     * Created once in initTracks. Every later camera track reuses its capturer.
     */
    private CameraCapturerProvider cameraCapturerProvider;
    /**
     * Shown when a view attaches and when the service is destroyed, and hidden when the view
     * detaches.
     */
    private FloatingWidget floatingWidget;
    /**
     * Handle of the periodic sendAppLink job, cancelled with interruption in onDestroy.
     */
    private Future statsTask;
    /**
     * Microphone mute state saved when audio focus is taken and restored when it is given up. It
     * defaults to false before the first save.
     */
    private boolean previousMicMuted;
    /**
     * Translates room events into call states. Reconnection and recording events are only logged.
     */
    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room room) {
            LOG.debug("videochat: onConnected");

            // Moves to the waiting state first. If a participant is already in the room, it moves
            // straight on to the connected state.
            callStateProvider.setState(
                    VideoChatCallState.CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT);
            // Toggle methods require this to be non-null, so they do nothing until the room
            // connects.
            localParticipant = room.getLocalParticipant();
            // Only the first participant in the remote list is handled when the room already has
            // participants.
            if (room.getRemoteParticipants().size() > 0) {
                callStateProvider.setState(VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED);
                onRemoteParticipantJoined(room.getRemoteParticipants().get(0));
                // Switches to communication mode only once a remote participant is present, not
                // when the local side connects.
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }

        @Override
        public void onReconnecting(@Nonnull Room room, @Nonnull TwilioException twilioException) {
            LOG.debug("videochat: onReconnecting: code = {}, explanation = {}",
                    twilioException != null ? twilioException.getCode() : "n/a",
                    twilioException != null ? twilioException.getExplanation() : "n/a");
        }

        @Override
        public void onReconnected(@Nonnull Room room) {
            LOG.debug("videochat: onReconnected");
        }

        @Override
        public void onConnectFailure(Room room, TwilioException e) {
            LOG.debug("videochat: onConnectFailure: code = {}, explanation = {}",
                    e != null ? e.getCode() : "n/a", e != null ? e.getExplanation() : "n/a");
            // Gives up audio focus and restores the saved microphone mute state before the failure
            // state is published.
            configureAudioFocus(false);
            callStateProvider.setState(VideoChatCallState.FAILED_CONNECTION_TO_ROOM);
        }

        @Override
        public void onDisconnected(Room room, TwilioException e) {
            // Restores the mode saved in onCreate, undoing the communication mode set when the
            // participant joined.
            audioManager.setMode(previousAudioMode);
            LOG.debug("videochat: onDisconnected: code = {}, explanation = {}",
                    e != null ? e.getCode() : "n/a", e != null ? e.getExplanation() : "n/a");
            localParticipant = null;
            configureAudioFocus(false);
            // After a timeout or when the state is already NOT_CONNECTED, a disconnect leaves the
            // state alone. Otherwise, no exception or code 53118 counts as a normal end call,
            // which makes onCallStateChanged run shutdown. Any other code becomes
            // FAILED_CONNECTION_TO_ROOM. For example, a null exception while
            // REMOTE_PARTICIPANT_CONNECTED leads to shutdown.
            if (callState != VideoChatCallState.FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT
                    && callState != VideoChatCallState.NOT_CONNECTED) {
                if (e == null ||
                        (e.getCode() == 53118)) {
                    callStateProvider.setState(VideoChatCallState
                            .REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL);
                } else {
                    callStateProvider.setState(VideoChatCallState.FAILED_CONNECTION_TO_ROOM);
                }
            }
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
            // A participant who arrives after the timeout is ignored, so no video is attached, no
            // listener is set and no microphone is published.
            if (callState ==
                    VideoChatCallState.FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT) {
                // the call has already timed out
                return;
            }
            // The state is set before the join handling so that callState is
            // REMOTE_PARTICIPANT_CONNECTED by the time toggles are called.
            callStateProvider.setState(VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED);
            onRemoteParticipantJoined(remoteParticipant);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
            // Any departing participant sets this state, even one whose identity is filtered out
            // below. onCallStateChanged has no case for this state, so the service keeps running.
            callStateProvider.setState(VideoChatCallState
                    .REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_ERROR);
            onRemoteParticipantDisconnected(remoteParticipant);
        }

        @Override
        public void onRecordingStarted(Room room) {
            LOG.debug("onRecordingStarted");
        }

        @Override
        public void onRecordingStopped(Room room) {
            LOG.debug("onRecordingStopped");
        }
    };

    /**
     * Set on each joined participant. Most callbacks only log. Only data-track subscription, video
     * subscription and video unsubscription change anything.
     */
    private final RemoteParticipant.Listener participantListener =
            new RemoteParticipant.Listener() {
                @Override
                public void onAudioTrackPublished(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication) {
                    LOG.info("onAudioTrackPublished: [RemoteParticipant: identity={"
                                    + "}], [RemoteAudioTrackPublication: " +
                                    "sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteAudioTrackPublication.getTrackSid(),
                            remoteAudioTrackPublication.isTrackEnabled(),
                            remoteAudioTrackPublication.isTrackSubscribed(),
                            remoteAudioTrackPublication.getTrackName());
                }

                @Override
                public void onAudioTrackUnpublished(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication) {
                    LOG.info("onAudioTrackUnpublished: [RemoteParticipant:" +
                                    " identity={}], [RemoteAudioTrackPublication:" +
                                    " sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteAudioTrackPublication.getTrackSid(),
                            remoteAudioTrackPublication.isTrackEnabled(),
                            remoteAudioTrackPublication.isTrackSubscribed(),
                            remoteAudioTrackPublication.getTrackName());
                }

                @Override
                public void onDataTrackPublished(RemoteParticipant remoteParticipant,
                        RemoteDataTrackPublication remoteDataTrackPublication) {
                    LOG.info("onDataTrackPublished: [RemoteParticipant: " +
                                    "identity={}], [RemoteDataTrackPublication: " +
                                    "sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteDataTrackPublication.getTrackSid(),
                            remoteDataTrackPublication.isTrackEnabled(),
                            remoteDataTrackPublication.isTrackSubscribed(),
                            remoteDataTrackPublication.getTrackName());
                }

                @Override
                public void onDataTrackUnpublished(RemoteParticipant remoteParticipant,
                        RemoteDataTrackPublication remoteDataTrackPublication) {
                    LOG.info("onDataTrackUnpublished: [RemoteParticipant: " +
                                    "identity={}], [RemoteDataTrackPublication:" +
                                    " sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteDataTrackPublication.getTrackSid(),
                            remoteDataTrackPublication.isTrackEnabled(),
                            remoteDataTrackPublication.isTrackSubscribed(),
                            remoteDataTrackPublication.getTrackName());
                }

                @Override
                public void onVideoTrackPublished(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication) {
                    LOG.info("onVideoTrackPublished: [RemoteParticipant: " +
                                    "identity={}], [RemoteVideoTrackPublication:" +
                                    " sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteVideoTrackPublication.getTrackSid(),
                            remoteVideoTrackPublication.isTrackEnabled(),
                            remoteVideoTrackPublication.isTrackSubscribed(),
                            remoteVideoTrackPublication.getTrackName());
                }

                @Override
                public void onVideoTrackUnpublished(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication) {
                    LOG.info("onVideoTrackUnpublished: [RemoteParticipant: " +
                                    "identity={}], " +
                                    "[RemoteVideoTrackPublication: sid={}, enabled={}, " +
                                    "subscribed={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteVideoTrackPublication.getTrackSid(),
                            remoteVideoTrackPublication.isTrackEnabled(),
                            remoteVideoTrackPublication.isTrackSubscribed(),
                            remoteVideoTrackPublication.getTrackName());
                }

                @Override
                public void onAudioTrackSubscribed(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication,
                        RemoteAudioTrack remoteAudioTrack) {
                    LOG.info("onAudioTrackSubscribed: [RemoteParticipant: identity={}], " +
                                    "[RemoteAudioTrack: enabled={}, playbackEnabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteAudioTrack.isEnabled(),
                            remoteAudioTrack.isPlaybackEnabled(),
                            remoteAudioTrack.getName());
                }

                @Override
                public void onAudioTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication,
                        TwilioException twilioException) {
                    LOG.info("onAudioTrackSubscriptionFailed: [RemoteParticipant:" +
                                    " identity={}], " +
                                    "[RemoteAudioTrackPublication: sid={}, name={}]" +
                                    "[TwilioException: code={}, message={}]",
                            remoteParticipant.getIdentity(),
                            remoteAudioTrackPublication.getTrackSid(),
                            remoteAudioTrackPublication.getTrackName(),
                            twilioException.getCode(), twilioException.getMessage());
                }

                @Override
                public void onAudioTrackUnsubscribed(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication,
                        RemoteAudioTrack remoteAudioTrack) {
                    LOG.info("onAudioTrackUnsubscribed: [RemoteParticipant: identity={}], " +
                                    "[RemoteAudioTrack: enabled={}, playbackEnabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteAudioTrack.isEnabled(),
                            remoteAudioTrack.isPlaybackEnabled(),
                            remoteAudioTrack.getName());
                }

                @Override
                public void onDataTrackSubscribed(RemoteParticipant remoteParticipant,
                        RemoteDataTrackPublication remoteDataTrackPublication,
                        RemoteDataTrack remoteDataTrack) {
                    LOG.info("onDataTrackSubscribed: [RemoteParticipant: identity={}], " +
                                    "[RemoteDataTrack: enabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteDataTrack.isEnabled(),
                            remoteDataTrack.getName());
                    // Incoming messages go to dataTrackListener. sendAppLink is then scheduled on
                    // the app's shared pool: first after 2 seconds, then every 10 seconds, off the
                    // main thread.
                    remoteDataTrack.setListener(dataTrackListener);
                    statsTask =
                            MfmApp.scheduledThreadPool.scheduleAtFixedRate(VideoChatService.this::sendAppLink,
                                    2, 10, TimeUnit.SECONDS);
                }

                @Override
                public void onDataTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                        RemoteDataTrackPublication remoteDataTrackPublication,
                        TwilioException twilioException) {
                    LOG.info("onDataTrackSubscriptionFailed: [RemoteParticipant: " +
                                    "identity={}], " +
                                    "[RemoteDataTrackPublication: sid={}, name={}]" +
                                    "[TwilioException: code={}, message={}]",
                            remoteParticipant.getIdentity(),
                            remoteDataTrackPublication.getTrackSid(),
                            remoteDataTrackPublication.getTrackName(),
                            twilioException.getCode(), twilioException.getMessage());
                }

                @Override
                public void onDataTrackUnsubscribed(RemoteParticipant remoteParticipant,
                        RemoteDataTrackPublication remoteDataTrackPublication,
                        RemoteDataTrack remoteDataTrack) {
                    LOG.info("onDataTrackUnsubscribed: [RemoteParticipant: identity={}]," +
                                    " [RemoteDataTrack: enabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteDataTrack.isEnabled(),
                            remoteDataTrack.getName());
                }

                @Override
                public void onVideoTrackSubscribed(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication,
                        RemoteVideoTrack remoteVideoTrack) {
                    LOG.info("onVideoTrackSubscribed: [RemoteParticipant: identity={}], " +
                                    "[RemoteVideoTrack: enabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteVideoTrack.isEnabled(),
                            remoteVideoTrack.getName());
                    // Stores the track and attaches it to the view now, or later when a view
                    // attaches.
                    setRemoteVideoTrack(remoteVideoTrack);
                }

                @Override
                public void onVideoTrackSubscriptionFailed(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication,
                        TwilioException twilioException) {
                    LOG.info("onVideoTrackSubscriptionFailed: [RemoteParticipant: " +
                                    "identity={}], " +
                                    "[RemoteVideoTrackPublication: sid={}, name={}]" +
                                    "[TwilioException: code={}, message={}]",
                            remoteParticipant.getIdentity(),
                            remoteVideoTrackPublication.getTrackSid(),
                            remoteVideoTrackPublication.getTrackName(),
                            twilioException.getCode(), twilioException.getMessage());
                }

                @Override
                public void onVideoTrackUnsubscribed(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication,
                        RemoteVideoTrack remoteVideoTrack) {
                    LOG.info("onVideoTrackUnsubscribed: [RemoteParticipant: identity={}], " +
                                    "[RemoteVideoTrack: enabled={}, name={}]",
                            remoteParticipant.getIdentity(),
                            remoteVideoTrack.isEnabled(),
                            remoteVideoTrack.getName());
                    // The unsubscribed track is removed from the attached view, if there is one.
                    showRemoteVideo(remoteVideoTrack);
                }

                // Enable and disable events of remote tracks are deliberately left empty.
                @SuppressWarnings("EmptyMethod")
                @Override
                public void onAudioTrackEnabled(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication) {
                }

                @SuppressWarnings("EmptyMethod")
                @Override
                public void onAudioTrackDisabled(RemoteParticipant remoteParticipant,
                        RemoteAudioTrackPublication remoteAudioTrackPublication) {
                }

                @SuppressWarnings("EmptyMethod")
                @Override
                public void onVideoTrackEnabled(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication) {
                }

                @SuppressWarnings("EmptyMethod")
                @Override
                public void onVideoTrackDisabled(RemoteParticipant remoteParticipant,
                        RemoteVideoTrackPublication remoteVideoTrackPublication) {
                }
            };

    @SuppressLint("MissingPermission")
    private void sendAppLink() {
        // releaseCallResources sets dataTrack to null, so ticks that run after teardown send
        // nothing.
        if (dataTrack != null) {
            try {
                String url = ResourceUtils.getString(R.string.app_scheme).concat("://go?screen=")
                        .concat(Screen.videoChatRoot.name);
                String video =
                        MwApiClient.JSON_MAPPER.writeValueAsString(new VideoChatDataStreamOutcomeMessage(url));
                dataTrack.send(video);
            } catch (JsonProcessingException e) {
                Logger2.Factory.getLogger().error(e);
            }
        }
    }

    /**
     * Ignores participants other than the one recorded at join. For that participant, it removes
     * their first video track from the view if it is still subscribed.
     */
    private void onRemoteParticipantDisconnected(RemoteParticipant remoteParticipant) {
        if (!remoteParticipant.getIdentity().equals(remoteIdentity)) {
            return;
        }
        if (!remoteParticipant.getRemoteVideoTracks().isEmpty()) {
            RemoteVideoTrackPublication videoTrackPublication =
                    remoteParticipant.getRemoteVideoTracks().get(0);
            if (videoTrackPublication.isTrackSubscribed()) {
                showRemoteVideo(videoTrackPublication.getRemoteVideoTrack());
            }
        }
    }

    /**
     * Removes the given track from the attached view. It does nothing when either the track or the
     * view is null, and the removal is not queued for a later view.
     */
    private void showRemoteVideo(VideoTrack remoteVideoTrack) {
        if (remoteVideoTrack != null && callView != null) {
            callView.removeRemoteVideoTrack(remoteVideoTrack);
        }
    }

    /**
     * The track is stored even without a view, so setCallView can reattach it. Null tracks are
     * ignored, and the stored one is kept.
     */
    private void setRemoteVideoTrack(RemoteVideoTrack remoteVideoTrack) {
        if (remoteVideoTrack != null) {
            this.remoteVideoTrack = remoteVideoTrack;
            runWhenViewReady(() -> attachRemoteVideo(remoteVideoTrack));
        }
    }

    /**
     * Runs only through runWhenViewReady, so callView is set when it executes.
     */
    private void attachRemoteVideo(RemoteVideoTrack remoteVideoTrack) {
        callView.addRemoteVideoTrack(remoteVideoTrack);
    }

    /**
     * Binary messages are only logged as errors. Text messages are parsed by VideoChatUtils, and
     * the result is stored in CurrentValueStore.
     */
    private final RemoteDataTrack.Listener dataTrackListener = new RemoteDataTrack.Listener() {
        @Override
        public void onMessage(RemoteDataTrack remoteDataTrack, ByteBuffer byteBuffer) {
            LOG.error("Error in dataTrack's message listening");
        }

        @Override
        public void onMessage(RemoteDataTrack remoteDataTrack, String s) {
            dataChannelHandler.setValue(VideoChatUtils.parseDocuSignUrl(s));
        }
    };

    /**
     * Records the identity and attaches the first video track if it is already subscribed. Later
     * subscriptions arrive through the participant listener. It then tells the view about the
     * participant, and when audio is enabled it takes focus and publishes a new microphone track.
     */
    private void onRemoteParticipantJoined(RemoteParticipant remoteParticipant) {
        remoteIdentity = remoteParticipant.getIdentity();
        if (remoteParticipant.getRemoteVideoTracks().size() > 0) {
            RemoteVideoTrackPublication audioTrackPublication =
                    remoteParticipant.getRemoteVideoTracks().get(0);
            if (audioTrackPublication.isTrackSubscribed()) {
                setRemoteVideoTrack(audioTrackPublication.getRemoteVideoTrack());
            }
        }
        // The listener is set after the existing tracks are inspected. Subscriptions completed
        // later reach onVideoTrackSubscribed and onDataTrackSubscribed through it.
        remoteParticipant.setListener(participantListener);

        runWhenViewReady(() -> notifyParticipantAdded(remoteParticipant));

        // Taking focus also unmutes the microphone and saves its earlier mute state. Passing false
        // instead gives up focus and restores that state.
        configureAudioFocus(audioEnabled);
        if (audioEnabled) {
            publishMicrophoneTrack();
        }
    }

    private void notifyParticipantAdded(RemoteParticipant remoteParticipant) {
        callView.onParticipantChanged(remoteParticipant);
    }

    /**
     * Returned from onBind, so bound clients in the same process get a direct reference to the
     * service.
     */
    public class LocalBinder extends Binder {
        public VideoChatService getService() {
            return VideoChatService.this;
        }
    }


    /**
     * Enters the foreground before anything else. It then builds the widget and local tracks,
     * subscribes to state and actions, registers for logout and sets up audio routing and the wake
     * lock.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // startForeground is called inside onCreate, so the service is in the foreground as soon
        // as it exists.
        showForegroundNotification();
        createFloatingWidget();
        initTracks();
        observeCallState();
        observeServiceActions();

        RootActivity.addLogoutListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before any mode change, so onDisconnected and onDestroy can return to the mode
        // that was active before the call.
        previousAudioMode = audioManager.getMode();

        // Any output device added or removed recalculates the speaker routing. Registering it with
        // a null handler delivers the callbacks on the main looper.
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                updateSpeakerRouting();
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                updateSpeakerRouting();
            }
        };

        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        // Applies routing at once: the speaker is on unless a wired, USB or Bluetooth output is
        // present.
        updateSpeakerRouting();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on, and the lock is tagged with the app scheme.
        // The timed acquire of 2 × 60 × 60 × 1000 = 7,200,000 ms lets it expire by itself if
        // onDestroy never runs.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                ResourceConstants.appScheme + ":WAKE_LOCK");
        wakeLock.acquire(2L * 60 * 60 * 1000L/*two hours*/);
    }

    private void showForegroundNotification() {
        // Tapping the notification opens VideoChatCallActivity. FLAG_IMMUTABLE keeps the intent
        // unmodifiable by the receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, VideoChatCallActivity.class), PendingIntent.FLAG_IMMUTABLE);

        // MfmUtils creates or reuses a low-importance channel for video chat notifications.
        String notificationChannelId = MfmUtils.ensureNotificationChannel(this,
                String.valueOf(getText(R.string.videoChatNotificationsChannelName))
                , NotificationManagerCompat.IMPORTANCE_LOW,
                false);

        // The notification is ongoing and not auto-cancelled, so it stays until
        // stopForeground(true) in shutdown removes it.
        Notification notification = new NotificationCompat.Builder(this, notificationChannelId)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.mask_video_chat)
                .setAutoCancel(false)
                .setContentTitle(getText(R.string.videoChatBackgroundNotificationTitle))
                .setContentText(getText(R.string.videoChatBackgroundNotificationText))
                .setOngoing(true)
                .build();

        startForeground(NOTIFICATION_ID, notification);
    }

    private void createFloatingWidget() {
        floatingWidget = new FloatingWidget(this);
    }

    /**
     * State changes are subscribed on the io scheduler and delivered on the main thread. Errors
     * are only logged, so onCallStateChanged runs on the main thread.
     */
    private void observeCallState() {
        callStateProvider =
                ResourceUtils.ServiceRegistry.getInstance(VideoChatCallStateProvider.class);
        disposables.add(callStateProvider.observeState()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCallStateChanged, LOG::error));
    }

    /**
     * Stores the state first, so the room listener and toggles see it. An end call shuts the
     * service down. A timeout only releases the room and tracks while the service stays alive. All
     * other states are just recorded.
     */
    private void onCallStateChanged(VideoChatCallState callState) {
        this.callState = callState;
        switch (callState) {
            case REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL:
                shutdown();
                break;

            case FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT:
                releaseCallResources();
                break;
        }
    }

    /**
     * Actions are delivered on the main thread like states. Only STOP_SERVICE is handled, and it
     * leads to shutdown.
     */
    private void observeServiceActions() {
        actionsProvider =
                ResourceUtils.ServiceRegistry
                        .getInstance(VideoChatServiceActionsProvider.class);
        disposables.add(actionsProvider.getActions()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onServiceActionRequested, LOG::error));
    }

    private void onServiceActionRequested(
            VideoChatServiceAction action) {
        switch (action) {
            case STOP_SERVICE:
                shutdown();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service after killing its process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    /**
     * Tears down in this order: audio mode, running flag, widget, device callback, session
     * handler, periodic send, call resources, subscriptions, wake lock, splash flag and screen
     * guard.
     */
    @Override
    public void onDestroy() {
        audioManager.setMode(previousAudioMode);
        running = false;
        floatingWidget.show();
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
        if (callSessionHandler != null) {
            callSessionHandler.onServiceStop();
        }
        if (statsTask != null) {
            // Passing true interrupts a sendAppLink run that is in progress and prevents further
            // runs.
            statsTask.cancel(true);
        }
        releaseCallResources();
        disposables.clear();
        disposables.dispose();
        // The timed acquire may already have expired. Releasing a reference-counted wake lock that
        // is not held throws, so the state is checked first.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The launchPending flag is set only when no activity records are left on the backstack.
        if (ActivityBackstack.getActiveRecords().isEmpty()) {
            SplashActivity.launchPending = true;
        }
        screenSecurityGuard.setEnabled(false);
        super.onDestroy();
    }

    /**
     * Disconnects the room and releases the local tracks. Only dataTrack among the tracks is set
     * to null, so the next connect creates a fresh data track. room and localParticipant are
     * cleared too, so toggles do nothing afterwards.
     */
    private void releaseCallResources() {
        if (room != null) {
            room.disconnect();
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
        }
        if (cameraTrack != null) {
            cameraTrack.release();
        }

        if (screenTrack != null) {
            screenTrack.release();
        }
        if (dataTrack != null) {
            dataTrack.release();
            dataTrack = null;
        }
        localParticipant = null;
        room = null;
    }

    @Override
    public void onLogout() {
        shutdown();
    }

    /**
     * Attaches the view. If a remote participant is connected, it reattaches the stored remote
     * video and republishes a new camera track when video was on, since detachCallView released
     * the old one. It then shows the widget and runs queued actions in order.
     */
    public void setCallView(VideoChatCallListener callView) {
        this.callView = callView;
        if (callState
                == VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED) {
            setRemoteVideoTrack(remoteVideoTrack);
            if (videoEnabled) {
                publishCameraTrack();
            }
        }
        floatingWidget.show();
        // Runs after callView is assigned, so each queued action finds a non-null view. The
        // actions run on the caller's thread.
        runPendingActions();
    }

    /**
     * Removes the remote video from the view. If the camera is on, it also removes the local track
     * from the view and unpublishes and releases it on a background thread. videoEnabled stays
     * true, so setCallView publishes a new camera track.
     */
    public void detachCallView() {
        if (callView == null) {
            return; // nothing to detach
        }
        if (callState
                == VideoChatCallState.REMOTE_PARTICIPANT_CONNECTED) {
            showRemoteVideo(remoteVideoTrack);
            if (videoEnabled && localParticipant != null) {
                callView.removeLocalVideoTrack(cameraTrack);
                // The track and participant are copied to locals because cameraTrack is cleared
                // right away and localParticipant can be cleared before the background task runs.
                LocalVideoTrack track = cameraTrack;
                LocalParticipant participant = localParticipant;
                cameraTrack = null;
                MfmApp.cachedThreadPool.execute(() -> {
                    participant.unpublishTrack(track);
                    track.release();
                });
            }
        }
        callView = null;
        floatingWidget.hide();
    }

    public void setCallSessionHandler(
            ServiceStopListener callSessionHandler) {
        this.callSessionHandler = callSessionHandler;
    }

    /**
     * With a view attached, the action is posted to the main thread through AndroidUtils. Without
     * one, it waits in pendingActions until setCallView drains it.
     */
    public void runWhenViewReady(Runnable action) {
        if (callView != null) {
            AndroidUtils.runOnMainThread(action);
        } else {
            pendingActions.add(action);
        }
    }

    /**
     * Polls until the queue is empty. Actions queued by runWhenViewReady during draining are not
     * queued, because callView is already set.
     */
    private void runPendingActions() {
        while (!pendingActions.isEmpty()) {
            pendingActions.poll().run();
        }
    }

    /**
     * Resets video, audio and screen flags and gives up audio focus, which restores the saved mute
     * state. For example, the initial false unmutes the microphone. It then connects with the
     * token, room name, data track, preferred Opus and VP8 codecs and the encoding parameters from
     * initTracks. Audio and camera tracks are not passed here; they are published after a
     * participant joins or on toggle.
     */
    public void connect(String roomName, String accessToken) {
        videoEnabled = false;
        audioEnabled = true;
        screenSharing = false;
        configureAudioFocus(false);
        ConnectOptions.Builder connectOptionsBuilder =
                new ConnectOptions.Builder(accessToken)
                        .roomName(roomName);
        // dataTrack is null after releaseCallResources, so a new one is created for a reconnect.
        if (dataTrack == null) {
            dataTrack = LocalDataTrack.create(this);
        }
        connectOptionsBuilder.dataTracks(Collections.singletonList(dataTrack));
        connectOptionsBuilder.preferAudioCodecs(Collections.singletonList(audioCodec));
        connectOptionsBuilder.preferVideoCodecs(Collections.singletonList(videoCodec));
        connectOptionsBuilder.encodingParameters(encodingParameters);
        room = Video.connect(this, connectOptionsBuilder.build(), roomListener);
    }

    /**
     * Enabling takes focus, saves the current mute state and unmutes. Disabling gives up focus and
     * restores the saved state. For example, a microphone muted before the call is saved as true
     * when audio is enabled and muted again when it is disabled.
     */
    private void configureAudioFocus(boolean enabled) {
        if (enabled) {
            requestAudioFocus();
            previousMicMuted = audioManager.isMicrophoneMute();
            audioManager.setMicrophoneMute(false);
        } else {
            // Uses the legacy call without a listener, which matches the null listener used by the
            // pre-O request branch.
            audioManager.abandonAudioFocus(null);
            audioManager.setMicrophoneMute(previousMicMuted);
        }
    }

    // audio focus changes are not handled
    private static void ignoreInt(int ignore) {
    }

    /**
     * On API 26 and above, it requests transient focus with voice-communication speech attributes,
     * accepts delayed gain, and registers a listener that ignores changes. Older versions use the
     * stream-based request for STREAM_VOICE_CALL. The result is not checked in either branch.
     */
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
            AudioFocusRequest focusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                            .setAudioAttributes(audioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(VideoChatService::ignoreInt)
                            .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Sets the Opus and VP8 codecs and the encoding parameters, then creates any missing
     * microphone, camera and data tracks. The camera track is built from a capturer on the front
     * camera when one exists.
     */
    @SuppressWarnings("deprecation")
    private void initTracks() {
        audioCodec = new OpusCodec();
        videoCodec = new Vp8Codec();

        encodingParameters = new EncodingParameters(
                0, 0);

        if (localAudioTrack == null) {
            // The microphone track is created enabled and named "mic". It is not published until a
            // remote participant joins.
            localAudioTrack = LocalAudioTrack.create(this, true, MIC_TRACK);
        }
        if (cameraTrack == null) {
            CameraCapturer.CameraSource cameraSource = chooseCameraSource();

            cameraCapturerProvider = new CameraCapturerProvider(this,
                    cameraSource);

            cameraTrack = LocalVideoTrack.create(this,
                    true,
                    cameraCapturerProvider.getCapturer(),
                    CAMERA_TRACK);
        }
        if (dataTrack == null) {
            dataTrack = LocalDataTrack.create(this);
        }
    }

    /**
     * Picks the front camera when the capturer reports it available, and otherwise the back camera
     * without checking it.
     */
    private CameraCapturer.CameraSource chooseCameraSource() {
        return CameraCapturer.isSourceAvailable(
                CameraCapturer.CameraSource.FRONT_CAMERA) ?
                CameraCapturer.CameraSource.FRONT_CAMERA :
                CameraCapturer.CameraSource.BACK_CAMERA;
    }

    /**
     * Only acts while a remote participant is connected and the local participant exists. Turning
     * video on stops screen sharing first, and startScreenShare stops video, so the camera and
     * screen tracks are not published together.
     */
    public void toggleVideo() {
        if (callState ==
                REMOTE_PARTICIPANT_CONNECTED
                && localParticipant != null) {
            boolean enabled = !videoEnabled;
            if (enabled) {
                stopScreenShare();
            }
            setVideoEnabled(enabled);
        }
    }

    /**
     * Does nothing when the state is unchanged. Enabling publishes a new camera track. Disabling
     * unpublishes it at once and leaves removing it from the view and releasing it to a view
     * action. The view is told the new state either way.
     */
    private void setVideoEnabled(boolean enabled) {
        if (videoEnabled == enabled) {
            return;
        }
        videoEnabled = enabled;
        if (enabled) {
            publishCameraTrack();
        } else if (cameraTrack != null) {
            localParticipant.unpublishTrack(cameraTrack);
            // The release happens inside the view action after the track leaves the view. Without
            // a view, the track stays allocated until setCallView runs the action.
            runWhenViewReady(this::removeCameraTrackFromView);
        }
        runWhenViewReady(() -> notifyVideoEnabled(enabled));
    }

    /**
     * Requires cameraTrack to be non-null when it runs, since it removes the track from the view
     * and then releases it.
     */
    private void removeCameraTrackFromView() {
        callView.removeLocalVideoTrack(cameraTrack);
        releaseCameraTrack();
    }

    private void releaseCameraTrack() {
        cameraTrack.release();
        cameraTrack = null;
    }

    /**
     * Releases any existing camera track and creates a new enabled one from the shared capturer.
     * It publishes the track and queues adding it to the view. localParticipant must be non-null
     * when this runs.
     */
    private void publishCameraTrack() {
        if (cameraTrack != null) {
            releaseCameraTrack();
        }
        cameraTrack = LocalVideoTrack.create(this,
                true,
                cameraCapturerProvider.getCapturer(),
                CAMERA_TRACK);
        localParticipant.publishTrack(cameraTrack);
        runWhenViewReady(this::notifyCameraTrackAdded);
    }

    private void notifyCameraTrackAdded() {
        callView.addLocalVideoTrack(cameraTrack);
    }

    /**
     * Scans the current output devices and returns true on the first wired, Bluetooth SCO/A2DP or
     * USB match.
     */
    private boolean isHeadsetConnected() {
        // wired, USB and Bluetooth outputs count as a headset
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                    || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the speakerphone state straight from AudioManager rather than keeping a field.
     */
    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Flips the current speakerphone state. Routing can be overridden again by the next device
     * change.
     */
    public void toggleSpeaker() {
        setSpeakerOn(!isSpeakerOn());
    }

    /**
     * The speaker is turned on exactly when no headset-type output is found. For example, plugging
     * in wired headphones gives setSpeakerOn(false).
     */
    private void updateSpeakerRouting() {
        setSpeakerOn(!isHeadsetConnected());
    }

    /**
     * Sets the speakerphone state. With a headset present, the mode becomes MODE_IN_COMMUNICATION
     * when the speaker is on and MODE_NORMAL when it is off. Without a headset, the mode is left
     * unchanged. The view is then updated, now or when it attaches.
     */
    private void setSpeakerOn(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);

        if (isHeadsetConnected()) {
            audioManager.setMode(enabled ? AudioManager.MODE_IN_COMMUNICATION:
                    AudioManager.MODE_NORMAL);
        }

        runWhenViewReady(this::notifySpeakerState);
    }

    /**
     * Passes the current speakerphone state to the view's setMuted.
     */
    private void notifySpeakerState() {
        callView.setMuted(audioManager.isSpeakerphoneOn());
    }

    /**
     * Only acts with a microphone track, a connected remote participant and a local participant.
     * It flips audioEnabled, enables or disables the current track and takes or gives up focus.
     * Turning on publishes a newly created track, and turning off unpublishes the current one.
     */
    public void toggleMicrophone() {
        if (localAudioTrack != null
                && callState == REMOTE_PARTICIPANT_CONNECTED
                && localParticipant != null) {
            boolean enable = !audioEnabled;
            audioEnabled = enable;
            localAudioTrack.enable(enable);
            configureAudioFocus(enable);
            if (enable) {
                publishMicrophoneTrack();
            } else {
                localParticipant.unpublishTrack(localAudioTrack);
            }
            runWhenViewReady(() -> notifyMicrophoneState(enable));
        }
    }

    private void notifyMicrophoneState(boolean enable) {
        callView.setAudioEnabled(enable);
    }

    /**
     * Creates a new enabled track named "mic" and stores it. It publishes the track only if a
     * local participant exists; before connection the track is only created.
     */
    public void publishMicrophoneTrack() {
        localAudioTrack = LocalAudioTrack.create(this, true, MIC_TRACK);
        if (localParticipant != null) {
            localParticipant.publishTrack(localAudioTrack);
        }
    }

    private void notifyVideoEnabled(boolean enabled) {
        callView.setVideoEnabled(enabled);
    }

    /**
     * Only acts while connected. When not sharing, it starts directly if a capturer exists and
     * permission was granted, and otherwise asks the view. When already sharing, it stops.
     */
    public void toggleScreenShare() {
        if (callState == REMOTE_PARTICIPANT_CONNECTED
                && localParticipant != null) {
            if (!screenSharing) {
                if (screenCapturer != null && screenPermissionGranted) {
                    startScreenShare();
                } else {
                    requestScreenCapturePermission();
                }
            } else {
                stopScreenShare();
            }

        }
    }

    /**
     * Stops the camera first if it is on, turns on the screen guard and marks sharing. It then
     * publishes a new track from the existing capturer and updates the view and widget.
     */
    private void startScreenShare() {
        stopVideoIfEnabled();
        screenSecurityGuard.setEnabled(true);
        screenSharing = true;
        screenTrack = LocalVideoTrack.create(this, true, screenCapturer, SCREEN_SHARE_TRACK);
        localParticipant.publishTrack(screenTrack);
        runWhenViewReady(this::notifyScreenShareStarted);
    }

    private void notifyScreenShareStarted() {
        callView.setScreenSharing(true);
        floatingWidget.setCallMode(FloatingWidget.CallMode.SHARING_SCREEN_DURING_CALL);
    }

    /**
     * Does nothing unless sharing. It clears the guard and flag and queues the view update, then
     * unpublishes the screen track, stops capturing and releases the track.
     */
    private void stopScreenShare() {
        if (screenSharing) {
            screenSecurityGuard.setEnabled(false);
            screenSharing = false;
            runWhenViewReady(this::notifyScreenShareStopped);
            if (screenTrack != null) {
                localParticipant.unpublishTrack(screenTrack);
                screenCapturer.stopCapture();
                releaseScreenTrack();
            }
        }
    }

    private void notifyScreenShareStopped() {
        callView.setScreenSharing(false);
        floatingWidget.setCallMode(FloatingWidget.CallMode.CALL_ONLY);
    }

    private void releaseScreenTrack() {
        screenTrack.release();
        screenTrack = null;
    }

    /**
     * Hands the request to the attached view through onCallEnded.
     */
    private void requestScreenCapturePermission() {
        callView.onCallEnded();
    }

    /**
     * Stores whether the result equals RESULT_OK. Only on success does it build a new capturer
     * from the returned intent and start sharing right away. Any other result code leaves the
     * capturer as it was.
     */
    public void onScreenCapturePermissionResult(int resultCode, Intent data) {
        screenPermissionGranted = resultCode == Activity.RESULT_OK;
        if (screenPermissionGranted) {
            screenCapturer = new ScreenCapturer(this, resultCode, data, screenCaptureListener);
            startScreenShare();
        }
    }

    /**
     * Reports off while not connected or connecting, whatever videoEnabled holds. For example,
     * CONNECTING_TO_ROOM with videoEnabled true returns false.
     */
    public boolean isVideoOn() {
        return callState == NOT_CONNECTED
                || callState == CONNECTING_TO_ROOM ? false : videoEnabled;
    }

    /**
     * Reports on while not connected or connecting, matching the default publishing of the
     * microphone on join. After that, it reports audioEnabled.
     */
    public boolean isMicrophoneOn() {
        return callState == NOT_CONNECTED
                || callState == CONNECTING_TO_ROOM ? true : audioEnabled;
    }

    public boolean isScreenSharing() {
        return screenSharing;
    }

    /**
     * Audio becoming noisy turns the speaker on, and an A2DP connection turns it off. Every other
     * broadcast, including A2DP disconnects, recalculates routing from the device list. A missing
     * state extra reads as -1.
     */
    private class AudioRouteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                setSpeakerOn(true);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                    && BluetoothProfile.STATE_CONNECTED == state) {
                setSpeakerOn(false);
            } else {
                updateSpeakerRouting();
            }
        }
    }

    /**
     * Removing the app's task from recents ends the call through shutdown.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        shutdown();
    }

    /**
     * Clears the screen guard, leaves the foreground and removes the notification, then asks the
     * system to stop the service. Releasing tracks and audio happens in onDestroy.
     */
    public void shutdown() {
        screenSecurityGuard.setEnabled(false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Goes through isVideoOn, so before the room connects nothing is unpublished even if
     * videoEnabled is set.
     */
    private void stopVideoIfEnabled() {
        if (isVideoOn()) {
            setVideoEnabled(false);
        }
    }
}
