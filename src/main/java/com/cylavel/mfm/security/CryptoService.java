/*
 * Contract that puts encryption, decryption, secret comparison, client-auth signing and HTTP
 * execution behind one service, which start prepares. CryptoTask checks a user name against a
 * password through matches during the loading step. It calls onVerified only when they match.
 */
package com.cylavel.mfm.security;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.security.http.Attachment;

import javax.inject.Inject;

public interface CryptoService {
    String PASSWORD_PLACEHOLDER = "${password}";

    String encrypt(byte[] bytes);
    String decrypt(String encrypted);
    <T> T decryptResponse(T response);

    boolean matches(String hidden, String visible);
    Attachment signClientAuth(String scheme, String host, String path, String query);

    HttpResponse execute(RequestBuilder request);

    void start();

    abstract class CryptoTask extends ResourceLoader {

        @Inject
        CryptoService cryptoService;
        final String userName;
        final String password;
        boolean verified;

        protected CryptoTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onLoadBody() {
            // The comparison runs in onLoadBody, and its result is kept in verified for
            // onLoadAsyncBody.
            verified = cryptoService.matches(userName, password);
        }

        @Override
        protected void onLoadAsyncBody() {
            if (verified) {
                onVerified();
            }
        }

        protected abstract void onVerified();
    }
}
