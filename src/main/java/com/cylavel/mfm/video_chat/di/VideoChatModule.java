/*
 * Guice module that wires the video chat presentation and data layers by binding contracts to
 * implementations and fixing each binding's scope. The list presenters are RecordScoped. The call
 * presenter, sound player, API repository and refresh notifier are UserScoped, so one instance of
 * each is shared within a user scope.
 */
package com.cylavel.mfm.video_chat.di;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.video_chat.data.repository.VideoChatRepository;
import com.cylavel.mfm.video_chat.domain.VideoChatApi;
import com.cylavel.mfm.video_chat.presentation.VideoChatListRefreshDataNotifier;
import com.cylavel.mfm.video_chat.presentation.contract.VideoChatContract.VideoChatPresenter;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract.CallHistoryContract;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract.SpecialistContract;
import com.cylavel.mfm.video_chat.presentation.presenter.CallHistoryListPresenter;
import com.cylavel.mfm.video_chat.presentation.presenter.SpecialistListPresenter;
import com.cylavel.mfm.video_chat.presentation.presenter.VideoChatCallPresenterImpl;
import com.cylavel.mfm.video_chat.presentation.view.sound.AndroidSoundPlayer;
import com.cylavel.mfm.video_chat.presentation.view.sound.SoundPlayer;

public class VideoChatModule extends AbstractModule {
	@Override
	protected void configure() {
		// Because the list presenters are RecordScoped, each record scope gets its own presenter
		// instance rather than sharing one per user.
		bind(SpecialistContract.class).to(SpecialistListPresenter.class).in(RecordScoped.class);
		bind(CallHistoryContract.class).to(CallHistoryListPresenter.class).in(RecordScoped.class);
		bind(VideoChatPresenter.class).to(VideoChatCallPresenterImpl.class).in(UserScoped.class);
		bind(SoundPlayer.class).to(AndroidSoundPlayer.class).in(UserScoped.class);
		bind(VideoChatApi.class).to(VideoChatRepository.class).in(UserScoped.class);
	}

	/**
	 * The notifier is built here instead of being bound. UserScoped keeps one instance per scope.
	 */
	@UserScoped
	@Provides
	private VideoChatListRefreshDataNotifier provideRefreshNotifier() {
		return new VideoChatListRefreshDataNotifier();
	}
}
