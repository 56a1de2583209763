/*
 * Implements CryptoService by sending each operation as a JSON Message to
 * SecurityEncryptAndDecryptService, a bound Android service, and waiting for its reply. start
 * binds on demand, retrying until a Messenger arrives. sendRequest serializes calls, sends the
 * request and blocks on a latch until ResponseHandler has gathered every reply chunk or the
 * timeout passes. It then schedules releaseService, which unbinds once the last recent call is
 * done. The public operations only build the request object, short-cut empty inputs and unwrap the
 * typed reply.
 */
package com.cylavel.mfm.security;

import static com.cylavel.mfm.security.SecurityEncryptAndDecryptService.HAS_ERROR_KEY;
import static com.cylavel.mfm.security.SecurityEncryptAndDecryptService.HAS_NEXT_KEY;
import static com.cylavel.mfm.security.SecurityEncryptAndDecryptService.REQUEST_KEY;
import static com.cylavel.mfm.security.SecurityEncryptAndDecryptService.RESPONSE_KEY;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.common.base.Charsets;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.auth.json.AuthResponse;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.network.PinningHostnameVerifier;
import com.cylavel.mfm.security.SecurityEncryptAndDecryptService.RequestedAction;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

@IwsScoped
public class IwsCryptoService implements CryptoService {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    @Inject
    private ScheduledExecutorService scheduler;
    @Inject
    private InstitutionSettings appConfig;
    @Inject
    private StoragePaths systemInfo;
    @Inject
    private Tracer tracer;
    @Inject
    private HttpClientService apiGuard;

    /**
     * Number of requests whose delayed release has not yet run; releaseService unbinds only when
     * this count reaches zero.
     */
    private int activeCalls;
    private ServiceConnection serviceConnection;
    /**
     * Set by the first onServiceConnected callback and cleared on release; non-null means the
     * service is bound, so start returns at once.
     */
    private Messenger serviceMessenger;

    @Inject
    private IwsCryptoService() {
    }

    @Override
    public String encrypt(byte[] bytes) {
        // Null or empty input returns an empty string without contacting the service.
        return bytes == null || bytes.length == 0 ? "" : sendRequest(RequestedAction.ENCRYPT,
                new RawBody(bytes), Tag.class).label;
    }

    @Override
    public String decrypt(String encrypted) {
        // Empty input likewise returns an empty string without a service call.
        return StringUtils.isEmpty(encrypted)
                ? ""
                : sendRequest(RequestedAction.DECRYPT, new Token(encrypted), Body2.class).content;
    }

    @Override
    public Attachment signClientAuth(String scheme, String host, String path, String query) {
        return sendRequest(RequestedAction.CLIENT_AUTH_SIGNATURE, new Address2(scheme, host, path, query), Attachment.class);
    }

    @Override
    public HttpResponse execute(RequestBuilder request) {
        RequestPayload requestBuilder = request.toPayload();
        // Options are replaced, not merged. They take the timeout and cache key from the
        // institution config, and the redirect flag from pinCertificatesEnabled.
        requestBuilder.options = new RequestPayload.Options();
        requestBuilder.options.timeout = appConfig.config.requestTimeout;
        requestBuilder.options.followRedirects = ResourceConstants.pinCertificatesEnabled;
        requestBuilder.options.cacheKey = appConfig.config.cacheSettings.key;
        // A proxy base URL is set only while the HTTP client service reports a connection.
        if (apiGuard.isConnected()) {
            requestBuilder.options.proxy = apiGuard.getBaseUrl();
        }
        try {
            // If loading either certificate folder fails, the error is only logged and the request
            // is still sent, with whatever list was assigned before the failure.
            requestBuilder.options.allowedHosts = PinningHostnameVerifier.loadPinnedCertificates(systemInfo, "pinned_certificates/iws/");
            requestBuilder.options.blockedHosts = PinningHostnameVerifier.loadPinnedCertificates(systemInfo, "pinned_certificates/others/");
        } catch (Exception ex) {
            LOG.error(ex);
        }

        Result2 result = sendRequest(RequestedAction.EXECUTE_REQUEST, requestBuilder, Result2.class);
        return new HttpResponse(result);
    }

    @Override
    public <T> T decryptResponse(T response) {
        // Only AuthResponse objects are changed, and they are changed in place; any other object
        // is returned as given.
        if (response instanceof AuthResponse) {
            AuthResponse authResponse = (AuthResponse) response;
            if (CollectionUtils2.isNotEmpty(authResponse.memberAccounts)) {
                for (MemberAccount account : authResponse.memberAccounts) {
                    // Each member passphrase is replaced by its encrypted form; a null passphrase
                    // is left as is.
                    if (account.ofxPassphrase == null)
                        continue;
                    account.ofxPassphrase = encrypt(
                            account.ofxPassphrase.getBytes(Charsets.UTF_8)
                    );
                }
            }
        }
        return response;
    }

    @Override
    public boolean matches(String hidden, String visible) {
        // A blank hidden value matches only a blank visible one, and this is checked locally;
        // otherwise the service decrypts both values and compares them.
        if (StringUtils.isBlank(hidden)) {
            return StringUtils.isBlank(visible);
        }
        return sendRequest(RequestedAction.EQUALS, new Credential(hidden, visible), Flag.class).enabled;
    }

    @Override
    public synchronized void start() {
        // Already bound, so there is nothing to do. Because the method is synchronized, a second
        // caller waits for the first bind instead of starting another.
        if (serviceMessenger != null)
            return;
        tracer.start("startService");
        Intent serviceIntent = new Intent(AppContextHolder.context,
                SecurityEncryptAndDecryptService.class);
        CountDownLatch latch = new CountDownLatch(1);
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Only the first callback is used; later ones, possible after repeated bind
                // attempts, leave the messenger alone.
                if (serviceMessenger == null) {
                    serviceMessenger = new Messenger(service);
                    latch.countDown();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        // The one-element array lets the repeating task reach its own future, which exists only
        // after scheduleAtFixedRate returns. bindService is retried every 20 ms from time zero
        // until the latch opens.
        ScheduledFuture[] scheduledFuture = new ScheduledFuture[1];
        scheduledFuture[0] = scheduler.scheduleAtFixedRate(
                () -> bindServiceAttempt(latch, serviceIntent, scheduledFuture), 0, 20, TimeUnit.MILLISECONDS);
        // Waits on the latch with the configured bind timeout. The retry task is then cancelled
        // without interrupting it, and a messenger that is still null means the bind failed.
        LangUtils.awaitLatchAfterDelay(latch, appConfig.config.serviceBindTimeout);
        scheduledFuture[0].cancel(false);
        tracer.stop();
        if (serviceMessenger == null) {
            throw new RuntimeException("Can`t connect to SecurityEncryptAndDecryptService");
        }
    }

    private void bindServiceAttempt(CountDownLatch latch, Intent serviceIntent, ScheduledFuture[] scheduledFuture) {
        // Keeps binding while no connection has arrived; once the latch is open, the task cancels
        // itself.
        if (latch.getCount() > 0) {
            AppContextHolder.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            scheduledFuture[0].cancel(true);
        }
    }

    private synchronized void releaseService() {
        // Compares the count before decrementing it. With three calls in a burst, the releases see
        // 3, 2 and 1, and only the last one, seeing 1, goes on to unbind.
        if (activeCalls-- > 1)
            return; // not last on-going call. let them finish.
        if (serviceMessenger == null)
            return;
        serviceMessenger = null;
        tracer.start("stopService");
        AppContextHolder.context.unbindService(serviceConnection);
        tracer.stop();
    }


    /**
     * Synchronized, so at most one request is in flight at a time; concurrent callers queue here.
     */
    private synchronized <T extends Resource2> T sendRequest(RequestedAction operation, Object request, Class<T> responseType) {
        start();
        tracer.startRequest(operation.name());
        T result;
        try {
            // Counted so that an earlier call's pending release does not unbind while this call's
            // own release is still scheduled.
            activeCalls++;
            Message msg = Message.obtain(null, operation.value);
            Bundle b = new Bundle();
            // The request object travels as JSON under REQUEST_KEY, and what carries the
            // operation's numeric value.
            b.putString(REQUEST_KEY, MfmBaseRequest.toJson(request));
            msg.setData(b);
            CountDownLatch latch = new CountDownLatch(1);
            Resource2[] response = new Resource2[1];
            // Replies go to a ResponseHandler built through callOnMainThread; it fills response[0]
            // and opens the latch.
            msg.replyTo = new Messenger(AndroidUtils.callOnMainThread(() -> newResponseHandler(latch, response, responseType)));
            serviceMessenger.send(msg);
            // A null slot after the wait means no reply completed in time; a non-null value field
            // carries the service's error text.
            LangUtils.awaitLatchAfterDelay(latch, appConfig.config.serviceRequestTimeout);
            if (response[0] == null) {
                throw new RuntimeException("SecurityEncryptAndDecryptService request timed out");
            }
            if (response[0].value != null) {
                throw new RuntimeException(response[0].value);
            } else {
                tracer.endRequest();
            }
            //noinspection unchecked
            result = (T) response[0];
        } catch (Throwable e) {
            // Any failure, including the two cases above, is traced, logged and rethrown wrapped
            // in a RuntimeException.
            tracer.failRequest();
            LOG.error(e);
            throw new RuntimeException(e);
        } finally {
            // The release runs 400 ms later, so calls made within that window reuse the same
            // binding instead of rebinding.
            scheduler.schedule(this::releaseService, 400, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    private static ResponseHandler newResponseHandler(CountDownLatch latch, Resource2[] response, Class responseType) {
        return new ResponseHandler(latch, response, responseType);
    }

    /**
     * Collects a reply that may arrive in several chunks and asks the service for each next one.
     * It then publishes the parsed result, or an error Resource2, into the shared slot.
     */
    private static class ResponseHandler<T extends Resource2> extends Handler {

        final StringBuilder responseBuilder = new StringBuilder();
        final CountDownLatch latch;
        final Resource2[] result;
        final Class<T> responseType;

        ResponseHandler(CountDownLatch latch, Resource2[] result, Class<T> responseType) {
            this.latch = latch;
            this.result = result;
            this.responseType = responseType;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // An error reply ends the exchange at once, with its text prefixed by "Error: ".
            if (data.getBoolean(HAS_ERROR_KEY)) {
                result[0] = new Resource2("Error: " + data.getString(RESPONSE_KEY));
                latch.countDown();
                return;
            }
            responseBuilder.append(data.getString(RESPONSE_KEY));
            // More chunks are pending. The handler answers the service's chunk handler, through
            // msg.replyTo, with an empty message whose replyTo is this handler, and that triggers
            // the next chunk.
            if (data.getBoolean(HAS_NEXT_KEY, false)) {
                Message resp = Message.obtain(null, 0);
                resp.replyTo = new Messenger(this);
                try {
                    msg.replyTo.send(resp);
                } catch (RemoteException e) {
                    result[0] = new Resource2(e.getMessage());
                    latch.countDown();
                }
            } else {
                // On the final chunk, the joined text is parsed into the requested type; for
                // example, chunks of 200000, 200000 and 50000 characters are joined into 450000
                // before parsing. Empty text gives an "Empty response" error.
                if (StringUtils.isEmpty(responseBuilder.toString())) {
                    result[0] = new Resource2("Empty response");
                } else {
                    result[0] = MfmBaseRequest.parseJson(responseBuilder.toString(), responseType);
                }
                latch.countDown();
            }
        }
    }
}
