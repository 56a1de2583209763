/*
 * Use case that loads recent messages at a given offset, forwarding straight to
 * LiveChatRepository.loadRecentMessages.
 */
package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.ObservableUseCase;

import io.reactivex.Observable;

import java.util.List;

public class LoadMessages extends ObservableUseCase<List<Message>, LoadMessages.Request> {

    @Inject
    private LiveChatRepository repository;

    @Override
    public Observable<List<Message>> createObservable(Request request) {
        // The offset is not validated here, so negative or out-of-range values reach the
        // repository unchanged.
        return repository.loadRecentMessages(request.offset);
    }

    public static class Request {
        public int offset;

        public Request(int offset) {
            this.offset = offset;
        }
    }
}
