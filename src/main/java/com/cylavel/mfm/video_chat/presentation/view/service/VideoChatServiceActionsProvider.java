/*
 * Per-user bus for video chat service commands: dispatch pushes into a PublishSubject that
 * getActions exposes, so only subscribers attached at the time of dispatch receive an action.
 */
package com.cylavel.mfm.video_chat.presentation.view.service;

import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.Observable;

@UserScoped
public class VideoChatServiceActionsProvider {
    public enum VideoChatServiceAction {
        STOP_SERVICE
    }

    private io.reactivex.subjects.PublishSubject<VideoChatServiceAction> actionSubject = io.reactivex.subjects.PublishSubject.create();

    public Observable<VideoChatServiceAction> getActions() {
        return actionSubject;
    }

    public void dispatch(VideoChatServiceAction action) {
        actionSubject.onNext(action);
    }
}
