/*
 * Adds a protection token header to HTTP requests whose host matches a configured domain, once a
 * one-time setup has run. setOffline builds a ProtectionManager and a ProtectionInterceptor and
 * records the outcome in an ApiGuardState. intercept2 and fetchAsync wait on that state's latch
 * until setup has finished, then pass through to the manager only if setup succeeded. clearCache
 * resets the state and drops both objects so that setup can run again.
 */
package com.cylavel.mfm.apiguard;

import android.util.Pair;

import com.cylavel.common.lang.Lifecycle;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.RequestBuilder;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Singleton
public class ApiGuardDecorator implements HttpClientService {
    private static final Logger2 LOG = Logger2.Factory.getInstance();
    /**
     * Returned by getSettings. Its flags are named oddly: isActive means setup began, isClosed
     * means setup finished, and isReady means setup succeeded.
     */
    private final ApiGuardState state = new ApiGuardState();

    private ProtectionManager manager;
    private ProtectionInterceptor interceptor;

    /**
     * Returns the state to "not begun" with a fresh latch and empties the manager's per-host
     * cache, so the next setOffline call runs setup again.
     */
    @Override
    public void clearCache() {
        LOG.debug("ApiGuardDecorator: resetting initialization state");
        state.reset2();

        if (manager != null) {
            manager.clear();
            manager = null;
            interceptor = null;
        }

    }

    /**
     * A call returns at once if setup has begun or finished. After markStarted, an inactive mode
     * or a blank domain ends setup as failed. Otherwise the domain becomes the manager's pattern,
     * and any Throwable, such as an invalid regular expression, also ends setup as failed. Each
     * outcome calls markComplete, which releases waiting callers.
     */
    @Override
    public void setOffline(boolean inActiveMode, String outageDomain) {
        LOG.debug("ApiGuardDecorator: INIT START; started = {}, complete = {}, success = {}, protectedDomain = {}",
                state.isActive(), state.isClosed(), state.isReady(), manager != null ? manager.protectionDomain : "N/A"
        );

        if (state.isClosed() || state.isActive()) {
            return;
        }

        state.markStarted();

        if (!inActiveMode) {
            state.markComplete(false);
            return;
        }

        if (StringUtils.isBlank(outageDomain)) {
            LOG.error("ImpervaSdk feature is not configured properly: <IMPERVA_SDK><PROTECTED_DOMAIN> is not set or set to blank value");
            state.markComplete(false);
            return;
        }

        try {
            manager = ProtectionManager.create(outageDomain);
            interceptor = new ProtectionInterceptor(manager);
            state.markComplete(true);
        }
        catch (Throwable e) {
            state.markComplete(false);
            LOG.error(e, "Failed to initialize ApiGuardManager");
        }

        LOG.debug("ApiGuardDecorator: INIT END; started = {}, complete = {}, success = {}, protectedDomain = {}",
                state.isActive(), state.isClosed(), state.isReady(), manager != null ? manager.protectionDomain : "N/A"
        );
    }

    @Override
    public Lifecycle getSettings() {
        return state;
    }

    /**
     * Unless setup has finished, waits on the latch, so a request made before or during setOffline
     * is held until the outcome is known. The token header is then added only on success;
     * otherwise the builder comes back unchanged.
     */
    @Override
    public RequestBuilder intercept2(RequestBuilder builder) {
        if (!state.isClosed())
            state.reset();

        if (!state.isReady())
            return builder;

        return manager.transformRequest(builder);

    }

    /**
     * Unlike intercept2, returns without waiting if setup has not begun, and the consumer is not
     * called then. After a successful setup, the consumer is called only when the url's host
     * matches the domain.
     */
    @Override
    public void fetchAsync(String url, Consumer2<Pair<String, String>> c) {
        if (!state.isActive())
            return;

        if (!state.isClosed())
            state.reset();

        if (!state.isReady())
            return;

        manager.addTokenPair(url, c);
    }

    /**
     * Builds a separate interceptor for the given domain, independent of the shared state. Returns
     * null if creating the manager throws.
     */
    @Override
    public Interceptor getCachedResponse(String domain) {
        try {
            return new ProtectionInterceptor(ProtectionManager.create(domain));
        }
        catch (Throwable e) {
            LOG.error(e, "Failed to createProtectionInterceptor");
            return null;
        }
    }

    /**
     * Null until setOffline succeeds, and null again after clearCache.
     */
    @Override
    public Interceptor getLastResponse() {
        return interceptor;
    }

    @Override
    public boolean isConnected() {
        return state.isClosed() && state.isReady();
    }

    @Override
    public String getBaseUrl() {
        return manager != null ? manager.protectionDomain : null;
    }

    /**
     * addTokenPair runs the lambda synchronously, so the header is already on the builder when
     * chain.proceed sends the request.
     */
    static class ProtectionInterceptor implements Interceptor {
        private final ProtectionManager manager;

        ProtectionInterceptor(ProtectionManager manager) {
            this.manager = manager;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            LOG.debug("ProtectionInterceptor: url = {}", chain.request().url());
            Request.Builder builder = chain.request().newBuilder();
            manager.addTokenPair(chain.request().url().toString(), pair -> addTokenHeader(builder, pair));

            return chain.proceed(builder.build());
        }

        /**
         * Removing first leaves a single token header on the request; only the first 10 characters
         * of the token are logged.
         */
        private static void addTokenHeader(Request.Builder builder, Pair<String, String> pair) {
            builder.removeHeader(pair.first);
            LOG.debug("ProtectionInterceptor: protection token added = {} ", StringUtils.left(pair.second, 10));
            builder.addHeader(pair.first, pair.second);
        }
    }

}
