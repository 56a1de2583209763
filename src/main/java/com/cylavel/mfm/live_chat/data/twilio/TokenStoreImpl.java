/*
 * Keeps the Twilio token and the middleware token in memory and pushes each new Twilio token to
 * observers. refreshToken fetches both tokens from the remote source on the io scheduler and
 * stores them through setToken and setRefreshToken. If the fetch fails, the error is only logged
 * and the old values stay in place.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.live_chat.data.model.TokenResponseApiModel;
import com.cylavel.mfm.live_chat.data.repository.source.ChatDataSourceProvider;

import io.reactivex.Observable;

import javax.inject.Inject;

@MemberScoped
public class TokenStoreImpl implements TokenStore {

    private String token;
    private String refreshToken;
    /**
     * A PublishSubject does not replay. A subscriber sees only tokens set after it subscribes, so
     * a token set before observeToken is subscribed never reaches that observer.
     */
    private io.reactivex.subjects.PublishSubject<String> tokenSubject = io.reactivex.subjects.PublishSubject.create();

    @Inject
    private ChatDataSourceProvider dataSourceProvider;

    @Override
    public Observable<String> observeToken() {
        return tokenSubject;
    }

    @Override
    public void refreshToken() {
        // Fire-and-forget: the Disposable from subscribe is discarded, and callers get no
        // completion or error signal. A failure only reaches the log.
        dataSourceProvider.getRemoteDataSource().fetchToken()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::storeTokens, TokenStoreImpl::logError);
    }

    private void storeTokens(TokenResponseApiModel token) {
        // setToken runs first and notifies observers of the new Twilio token. The refresh token is
        // stored without notifying anyone.
        setToken(token.twilioToken);
        setRefreshToken(token.liveChatMWToken);
    }

    private static void logError(Throwable throwable) {
        Logger2.Companion.get().error(throwable);
    }

    @Override
    public void setToken(String token) {
        this.token = token;
        // The field is updated before the emission, so an observer that calls getToken during
        // onNext sees the new value.
        emitToken(token);
    }

    private void emitToken(String token) {
        tokenSubject.onNext(token);
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setRefreshToken(String token) {
        this.refreshToken = token;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }
}
