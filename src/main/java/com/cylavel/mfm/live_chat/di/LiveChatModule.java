/*
 * Guice module that binds the live chat presenter and repository and provides two member-scoped
 * objects. The presenter is record-scoped, while the repository, call handler and flag live for
 * the member scope, so every presenter created within one member scope uses the same repository.
 */
package com.cylavel.mfm.live_chat.di;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.repository.ChatServiceImpl;
import com.cylavel.mfm.live_chat.domain.LiveChatRepository;
import com.cylavel.mfm.live_chat.presentation.IncomingCallHandler;
import com.cylavel.mfm.live_chat.presentation.contract.LiveChatContract;
import com.cylavel.mfm.live_chat.presentation.presenter.LiveChatPresenter;
import com.cylavel.mfm.live_chat.presentation.view.MemberScopedFlag;

public class LiveChatModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(LiveChatContract.Presenter.class)
                .to(LiveChatPresenter.class)
                .in(RecordScoped.class);

        bind(LiveChatRepository.class)
                .to(ChatServiceImpl.class)
                .in(MemberScoped.class);
    }

    @Provides
    @MemberScoped
    private IncomingCallHandler providePresenter() {
        return new IncomingCallHandler();
    }

    @Provides
    @MemberScoped
    private MemberScopedFlag provideChatView() { return new MemberScopedFlag(); }
}
