/*
 * Holds the current video chat call state within a user scope and broadcasts changes. setState
 * stores the value and then emits it on a PublishSubject, so getState returns the last value set,
 * starting at NOT_CONNECTED. observeState subscribers receive only states set after they
 * subscribe, so a new subscriber should read getState for the current one.
 */
package com.cylavel.mfm.video_chat.presentation;

import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

@UserScoped
public class VideoChatCallStateProvider {
    private VideoChatCallState state;
    private PublishSubject<VideoChatCallState> stateSubject;

    public VideoChatCallStateProvider() {
        this.state = VideoChatCallState.NOT_CONNECTED;
        this.stateSubject = PublishSubject.create();
    }

    public Observable<VideoChatCallState> observeState() {
        return stateSubject;
    }

    /**
     * The field is written before emitting, so a subscriber calling getState inside onNext sees
     * the new state.
     */
    public void setState(VideoChatCallState state) {
        this.state = state;
        stateSubject.onNext(state);
    }

    public VideoChatCallState getState() {
        return state;
    }

    /**
     * Call lifecycle from connecting to the remote participant joining and leaving, plus failure
     * outcomes for timeout, room and scheduled call.
     */
    public enum VideoChatCallState {
        NOT_CONNECTED,
        CONNECTING_TO_ROOM,
        CONNECTED_TO_ROOM_WAITING_FOR_REMOTE_PARTICIPANT,
        REMOTE_PARTICIPANT_CONNECTED,
        REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_END_CALL,
        REMOTE_PARTICIPANT_DISCONNECTED_DUE_TO_ERROR,
        FAILED_CONNECTION_TO_SPECIALIST_DUE_TO_TIMEOUT,
        FAILED_CONNECTION_TO_ROOM,
        FAILED_CONNECTION_TO_SCHEDULED_CALL
    }
}
