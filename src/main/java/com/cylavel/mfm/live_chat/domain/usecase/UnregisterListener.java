/*
 * Use case that detaches a conversation listener and then resets the chat through
 * LiveChatRepository.
 */
package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.CompletableUseCase;

import io.reactivex.Completable;

public class UnregisterListener extends CompletableUseCase<UnregisterListener.Request> {
    @Inject
    private LiveChatRepository repository;

    @Override
    public Completable createCompletable(Request request) {
        // andThen subscribes to resetChat only after the removal completes. If the removal fails,
        // the reset is skipped and the error ends the chain.
        return repository.removeConversationListener(request.listener).andThen(
            repository.resetChat());
    }

    public static class Request {
        public ConversationEventListener listener;
        public Request(ConversationEventListener listener) {
            this.listener = listener;
        }
    }
}
