/*
 * Use case that joins a conversation by its SID, delegating to LiveChatRepository.joinChat.
 */
package com.cylavel.mfm.live_chat.domain.usecase;

import com.google.inject.Inject;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.mvp.usecase.CompletableUseCase;

import io.reactivex.Completable;

public class JoinConversation extends CompletableUseCase<JoinConversation.Request> {
    @Inject
    private LiveChatRepository repository;

    @Override
    public Completable createCompletable(Request request) {
        // The repository's Completable is returned unchanged, so its completion and errors reach
        // the caller as they are.
        return repository.joinChat(request.conversationSid);
    }

    public static class Request {
        public String conversationSid;
        public Request(String conversationSid) {
            this.conversationSid = conversationSid;
        }
    }
}
