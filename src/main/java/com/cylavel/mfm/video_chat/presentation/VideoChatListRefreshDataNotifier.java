/*
 * Lets one part of the video chat screens ask list views to reload: requestRefresh emits an event
 * and observeRefresh subscribers react. A PublishSubject is used, so only current subscribers are
 * told.
 */
package com.cylavel.mfm.video_chat.presentation;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

public class VideoChatListRefreshDataNotifier {

    private PublishSubject<RefreshDataEvent> refreshSubject;

    public VideoChatListRefreshDataNotifier() {
        refreshSubject = PublishSubject.create();
    }

    /**
     * Raw Observable; each item is the same single enum value.
     */
    public Observable observeRefresh() {
        return refreshSubject;
    }

    public void requestRefresh() {
        refreshSubject.onNext(RefreshDataEvent.REFRESH_DATA_EVENT);
    }

    enum RefreshDataEvent {
        REFRESH_DATA_EVENT
    }

}
