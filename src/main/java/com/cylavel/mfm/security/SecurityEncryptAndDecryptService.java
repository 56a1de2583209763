/*
 * Android service that does the encryption work for IwsCryptoService. It receives Messages whose
 * what selects a RequestedAction and whose REQUEST_KEY holds JSON. Each one runs on a new thread
 * against an RsaKeyCipher backed by the Android key store, and the service replies with the JSON
 * result. Replies longer than CHUNK_SIZE characters are sent in pieces, and the client pulls each
 * next piece by messaging the ChunkedResponseHandler attached to the previous one. A failure at
 * any step becomes a single error reply flagged with HAS_ERROR_KEY.
 */
package com.cylavel.mfm.security;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.base.Splitter;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.inject.Binder;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.keystore.AndroidKeyStoreRsaProvider;
import com.cylavel.common.keystore.EcdhKeyExchange;
import com.cylavel.common.keystore.RsaKeyCipher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.network.client.HttpClientFactory;
import com.cylavel.mfm.security.http.Address2;
import com.cylavel.mfm.security.http.Attachment;
import com.cylavel.mfm.security.http.Body2;
import com.cylavel.mfm.security.http.Credential;
import com.cylavel.mfm.security.http.Flag;
import com.cylavel.mfm.security.http.RawBody;
import com.cylavel.mfm.security.http.RequestPayload;
import com.cylavel.mfm.security.http.Resource2;
import com.cylavel.mfm.security.http.Result2;
import com.cylavel.mfm.security.http.Tag;
import com.cylavel.mfm.security.http.Token;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Interceptor;

import roboguice.RoboGuice;

public class SecurityEncryptAndDecryptService extends Service {
    /**
     * Bundle keys shared with the ResponseHandler in IwsCryptoService; both sides must use the
     * same names.
     */
    static final String REQUEST_KEY = "REQUEST";
    static final String RESPONSE_KEY = "RESPONSE";
    static final String HAS_NEXT_KEY = "HAS_NEXT";
    static final String HAS_ERROR_KEY = "HAS_ERROR";

    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    /**
     * Maximum number of characters per reply message; a reply of 450000 characters goes out as
     * pieces of 200000, 200000 and 50000.
     */
    private static final int CHUNK_SIZE = 200000;
    /**
     * Handed to every client in onBind; all requests enter through RequestHandler.
     */
    private final Messenger messenger = new Messenger(new RequestHandler(this));

    private RsaKeyCipher cryptoService;

    @Override
    public void onCreate() {
        // Gets the cipher from the RoboGuice base injector, adding the binding below that maps
        // RsaKeyCipher to the Android key store provider.
        cryptoService = RoboGuice.getOrCreateBaseApplicationInjector(getApplication(),
                RoboGuice.DEFAULT_STAGE,
                SecurityEncryptAndDecryptService::configureBindings)
                .getInstance(RsaKeyCipher.class);
    }

    private static void configureBindings(Binder binder) {
        binder.bind(RsaKeyCipher.class).to(AndroidKeyStoreRsaProvider.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Ends the whole process when the system destroys the service.
        System.exit(0);
    }

    private void handleRequest(Message msg) {
        // The fields are read now because Android recycles the Message after handleMessage
        // returns. The work runs on its own thread, so the handler is free for the next request.
        int msgType = msg.what;
        Messenger replyTo = msg.replyTo;
        String request = msg.getData().getString(REQUEST_KEY);
        new Thread(() -> processRequest(msgType, request, replyTo)).start();
    }

    private void processRequest(int msgType, String request, Messenger replyTo) {
        try {
            RequestedAction operation = RequestedAction.fromValue(msgType);
            Resource2 response = null;
            // GENERATE_AUTHKEY has no case, so it leaves response null. A what value outside
            // RequestedAction makes fromValue throw, and that is sent back as an error reply.
            switch (operation) {
                case ENCRYPT:
                    response = encryptRequest(MfmBaseRequest.parseJson(request, RawBody.class));
                    break;
                case DECRYPT:
                    response = decryptRequest(MfmBaseRequest.parseJson(request, Token.class));
                    break;
                case EQUALS:
                    response = equalsRequest(MfmBaseRequest.parseJson(request, Credential.class));
                    break;
                case EXECUTE_REQUEST:
                    response = executeHttpRequest(MfmBaseRequest.parseJson(request, RequestPayload.class));
                    break;
                case CLIENT_AUTH_SIGNATURE:
                    response = clientAuthSignatureRequest(MfmBaseRequest.parseJson(request, Address2.class));
                default:
                    break;
            }
            // The whole reply is serialized once and split into fixed-length pieces, and the first
            // piece is sent with no chunk handler yet.
            sendChunk(replyTo, Splitter.fixedLength(CHUNK_SIZE).split(MfmBaseRequest.toJson(response)).iterator(), null);
        } catch (Throwable e) {
            sendError(replyTo, e);
            LOG.error(e);
        }
    }

    /**
     * Sends the next piece along with whether more follow. On the first call, if pieces remain, it
     * creates a ChunkedResponseHandler on the main thread that owns the iterator and attaches it
     * as replyTo. Later calls keep attaching that same handler. A reply of a single piece carries
     * no replyTo.
     */
    private static void sendChunk(Messenger replyTo, Iterator<String> it, Handler chunkHandler) {
        try {
            Bundle out = new Bundle();
            out.putString(RESPONSE_KEY, it.next());
            out.putBoolean(HAS_NEXT_KEY, it.hasNext());
            sendMessage(replyTo, out, chunkHandler == null && it.hasNext()
                    ? AndroidUtils.callOnMainThread(() -> newChunkHandler(it))
                    : chunkHandler);
        } catch (Throwable ex) {
            sendError(replyTo, ex);
            LOG.error(ex);
        }
    }

    private static ChunkedResponseHandler newChunkHandler(Iterator it) {
        return new ChunkedResponseHandler(it);
    }

    private static void sendError(Messenger replyTo, Throwable e) {
        Bundle out = new Bundle();
        // The error text is the exception class name plus its message, and HAS_NEXT is false, so
        // the client stops waiting for pieces.
        out.putString(RESPONSE_KEY, e.getClass().getName() + ": " + e.getMessage());
        out.putBoolean(HAS_NEXT_KEY, false);
        out.putBoolean(HAS_ERROR_KEY, true);
        try {
            sendMessage(replyTo, out, null);
        } catch (Throwable ex) {
            // If even the error cannot be delivered, it is only logged, and the client is left to
            // its own timeout.
            LOG.error(ex);
        }
    }

    private static void sendMessage(Messenger replyTo, Bundle out, Handler chunkHandler) throws RemoteException {
        Message response = Message.obtain(null, 0);
        response.setData(out);
        if (chunkHandler != null) {
            // The client replies to this Messenger to request the next piece.
            response.replyTo = new Messenger(chunkHandler);
        }
        replyTo.send(response);
    }

    private Tag encryptRequest(RawBody request) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Tag result = new Tag();
        result.label = cryptoService.encryptToBase64(request.bytes);
        return result;
    }

    private Body2 decryptRequest(Token request) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Body2 result = new Body2();
        result.content = cryptoService.decryptFromBase64(request.token);
        return result;
    }

    private Flag equalsRequest(Credential request) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Flag result = new Flag();
        // Both values arrive encrypted; they are decrypted and compared as plain strings, so two
        // tokens that decrypt to the same text match.
        result.enabled = cryptoService.decryptFromBase64(request.key)
                .equals(cryptoService.decryptFromBase64(request.secret));
        return result;
    }

    private Attachment clientAuthSignatureRequest(Address2 request) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, InvalidKeySpecException, InvalidParameterSpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Only the path arrives encrypted and is decrypted here; scheme, host and query go to
        // EcdhKeyExchange as received.
        return EcdhKeyExchange.encryptPayload(
                request.scheme,
                request.host,
                cryptoService.decryptFromBase64(request.path),
                request.query);
    }

    private Result2 executeHttpRequest(RequestPayload request) throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, IOException {
        // The API-guard interceptor for a proxy base URL is left out with the request-protection
        // SDK it wraps (README).
        Interceptor cachedResponse = null;
        // The client is built from the options that IwsCryptoService.execute filled in; the
        // arguments passed as null here, including the interceptor, stay unset.
        OkHttpClient client = HttpClientFactory.buildClient(
                request.options.timeout,
                request.options.followRedirects,
                request.options.allowedHosts,
                request.options.blockedHosts,
                null,
                request.options.cacheKey,
                null, null,
                cachedResponse);

        Response response;
        // The call goes through the Firebase Performance OkHttp wrapper. The request is built with
        // an Interpolator that is given the request variables and decryptString.
        response = FirebasePerfOkHttpClient.execute(client.newCall(
                request.toRequest(new RequestPayload.Interpolator(request.variables, this::decryptString))));
        // The result also carries the cookies that the client's cookie jar holds for the final
        // request URL.
        return new Result2(response, client.cookieJar().loadForRequest(response.request().url()));
    }

    /**
     * Rethrows the cipher's checked exceptions through LangUtils.propagate, so the method fits as
     * a function reference for the Interpolator.
     */
    private String decryptString(String token) {
        try {
            return cryptoService.decryptFromBase64(token);
        } catch (Exception e) {
            throw LangUtils.propagate(e);
        }
    }

    private static class ChunkedResponseHandler extends Handler {
        final Iterator<String> chunks;

        ChunkedResponseHandler(Iterator<String> chunks) {
            this.chunks = chunks;
        }

        public void handleMessage(Message msg) {
            sendChunk(msg.replyTo, chunks, this);
        }
    }

    /**
     * Numeric codes sent as Message.what; both sides must agree on each value.
     */
    enum RequestedAction {
        ENCRYPT(0),
        DECRYPT(1),
        EQUALS(2),
        EXECUTE_REQUEST(3),
        GENERATE_AUTHKEY(4),
        CLIENT_AUTH_SIGNATURE(5);

        final int value;

        RequestedAction(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unknown code throws IllegalArgumentException.
         */
        static RequestedAction fromValue(int value) {
            for (RequestedAction operation : RequestedAction.values()) {
                if (operation.value == value)
                    return operation;
            }
            throw new IllegalArgumentException("No operation found for value = " + value);
        }
    }

    /**
     * Forwards each incoming Message to handleRequest on the thread of this Handler's Looper.
     */
    private static class RequestHandler extends Handler {
        final SecurityEncryptAndDecryptService service;

        RequestHandler(SecurityEncryptAndDecryptService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            service.handleRequest(msg);
        }
    }
}
