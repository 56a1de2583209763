package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.CompletableUseCase;

import io.reactivex.Completable;

/**
 * Attaches a conversation listener after first disconnecting, so a previous connection is dropped
 * before the new listener is added.
 */
public class RegisterListener extends CompletableUseCase<RegisterListener.Request> {
    @Inject
    private LiveChatRepository repository;

    @Override
    public Completable createCompletable(Request request) {
        // Order matters: disconnect must run before the listener is added, or a stale connection
        // could deliver events to the new listener.
        return repository.disconnect().andThen(
            repository.addConversationListener(request.listener));
    }

    public static class Request {
        public ConversationEventListener listener;
        public Request(ConversationEventListener listener) {
            this.listener = listener;
        }
    }
}
