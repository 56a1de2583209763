package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.data.twilio.ConversationEventListener;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.CompletableUseCase;

import io.reactivex.Completable;

/**
 * Attaches a conversation listener after first joining the chat session.
 */
public class RegisterListener extends CompletableUseCase<RegisterListener.Request> {
    @Inject
    private LiveChatRepository repository;

    @Override
    public Completable createCompletable(Request request) {
        // Order matters: the session is joined before the listener is added.
        return repository.connect().andThen(
            repository.addConversationListener(request.listener));
    }

    public static class Request {
        public ConversationEventListener listener;
        public Request(ConversationEventListener listener) {
            this.listener = listener;
        }
    }
}
