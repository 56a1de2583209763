package com.cylavel.mfm.video_chat.presentation.view.service;

import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.m;

@UserScoped
public class VideoChatServiceActionsProvider {
    public enum VideoChatServiceAction {
        STOP_SERVICE
    }

    /**
     * A subject that emits only actions dispatched after a subscriber attaches.
     */
    private io.reactivex.g.b<VideoChatServiceAction> actionSubject = io.reactivex.g.b.a();

    /**
     * Returns the subject itself, so callers could also cast it and push actions into it.
     */
    public m<VideoChatServiceAction> getActions() {
        return actionSubject;
    }

    public void dispatch(VideoChatServiceAction action) {
        actionSubject.onNext(action);
    }
}
