/*
 * Use case that fetches messages from a given message index with a count, forwarding both fields
 * to LiveChatRepository.loadMessagesSince.
 */
package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.model.Message;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.SingleUseCase;

import io.reactivex.Single;

import java.util.List;

public class LoadMessagesSince extends SingleUseCase<List<Message>, LoadMessagesSince.Request> {

    @Inject
    private LiveChatRepository repository;

    @Override
    public Single<List<Message>> createSingle(Request request) {
        return repository.loadMessagesSince(request.since, request.count);
    }

    public static class Request {
        /**
         * Message index to read from, held as a long to match the repository's index type.
         */
        public long since;
        /**
         * Passed on unchanged, with zero or negative counts not checked here.
         */
        public int count;

        public Request(long since, int count) {
            this.since = since;
            this.count = count;
        }
    }
}
