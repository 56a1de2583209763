// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Room {
    public enum State {
        CONNECTING, CONNECTED, DISCONNECTED
    }

    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private final Handler handler;
    private final Listener listener;
    private final List<RemoteParticipant> remoteParticipants = new ArrayList<>();
    private LocalParticipant localParticipant;
    private State state = State.CONNECTING;

    Room(Listener listener) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.listener = listener;
    }

    void connect(ConnectOptions options) {
        handler.post(() -> {
            if (state != State.CONNECTING) {
                return;
            }
            // Only a null or empty token fails here and no server is contacted; Twilio's service
            // rejects any token it cannot validate.
            if (options.accessToken == null || options.accessToken.isEmpty()) {
                state = State.DISCONNECTED;
                listener.onConnectFailure(this, new TwilioException(20101, "Invalid Access Token",
                        "The access token is empty"));
                return;
            }
            localParticipant = new LocalParticipant(options.dataTracks);
            state = State.CONNECTED;
            listener.onConnected(this);
        });
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    /**
     * Always empty in this stub, since no participant is ever added.
     */
    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        boolean wasConnected = state == State.CONNECTED;
        state = State.DISCONNECTED;
        if (localParticipant != null) {
            localParticipant.unpublishAll();
        }
        if (wasConnected) {
            handler.post(() -> listener.onDisconnected(this, null));
        }
    }
}
