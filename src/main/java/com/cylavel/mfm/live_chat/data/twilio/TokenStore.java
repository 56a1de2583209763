/*
 * Contract for holding a chat token and a refresh token, with token changes published as an
 * Observable.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import io.reactivex.Observable;

public interface TokenStore {
    Observable<String> observeToken();

    void setToken(String token);

    void refreshToken();

    void setRefreshToken(String token);

    String getToken();

    String getRefreshToken();
}
