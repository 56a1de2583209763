package com.cylavel.mfm.video_chat.presentation;

import io.reactivex.g.b;
import io.reactivex.m;

/**
 * Lets one screen ask the video chat list to reload its data.
 */
public class VideoChatListRefreshDataNotifier {

    private b<RefreshDataEvent> refreshSubject;

    public VideoChatListRefreshDataNotifier() {
        refreshSubject = b.a();
    }

    /**
     * Raw type; subscribers receive only the single refresh event value.
     */
    public m observeRefresh() {
        return refreshSubject;
    }

    /**
     * Subscribers added after this call do not receive it.
     */
    public void requestRefresh() {
        refreshSubject.onNext(RefreshDataEvent.REFRESH_DATA_EVENT);
    }

    enum RefreshDataEvent {
        REFRESH_DATA_EVENT
    }

}
