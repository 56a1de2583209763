/*
 * Gets protection tokens for requests whose host fully matches a domain pattern, keeping one
 * Protection object per host. transformRequest and addTokenPair both take the url's host and look
 * up or create its Protection in a map guarded by synchronizing on the map. Both then fetch a
 * token by blocking. The first puts the token into a RequestBuilder header; the second hands the
 * header name and token to a consumer. clear empties the map, so Protection objects are built
 * again.
 */
package com.cylavel.mfm.apiguard;

import android.app.Application;
import android.net.Uri;
import android.util.Pair;

import com.welrorel.protection.android.Protection;
import com.welrorel.protection.functional.Receiver;
import com.welrorel.protection.model.NetworkFailureException;
import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.http.RequestBuilder;
import org.apache.commons.lang3.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

public class ProtectionManager {
    private static final String TOKEN_HEADER = "x-d-token";
    private static final Logger2 LOG = Logger2.Factory.getInstance();

    /**
     * Keyed by hostname. A failed creation is not stored, so it is tried again on the next request
     * for that host.
     */
    private final Map<String, Protection> protections = new HashMap<>();
    private final Receiver<NetworkFailureException> receiver = ProtectionManager::logFailure;
    private final Executor executor;
    private final Pattern pattern;

    public final String protectionDomain;

    private ProtectionManager(String protectionDomain) {
        this.protectionDomain = protectionDomain;
        // The domain is compiled as a regular expression, so its dots match any character and an
        // invalid expression throws here. With CASE_INSENSITIVE, "API.Example.com" matches the
        // domain "api.example.com".
        pattern = Pattern.compile(protectionDomain, Pattern.CASE_INSENSITIVE);
        executor = ServiceRegistry.injector.getInstance(Executor.class);
    }

    private static void logFailure(NetworkFailureException e) {
        LOG.warn(e, "ApiGuardManager: Unable to get protection token");
    }

    void clear() {
        synchronized (protections) {
            protections.clear();
        }
    }

    private Protection createProtection(String url) {
        Application application = ServiceRegistry.injector.getInstance(Application.class);
        // Only a hostname is passed in, so the https scheme is prepended to form a URL; a
        // malformed result is logged and yields null.
        url = "https://" + url;
        LOG.debug("ApiGuardManager createProtection for <{}>", url);
        try {
            return Protection.protection(application, new URL(url));
        }
        catch (MalformedURLException e) {
            LOG.error(e, "ApiGuardManager createProtection failed");
            return null;
        }
    }

    private boolean matchesDomain(String hostname) {
        return pattern.matcher(hostname).matches();
    }

    private Protection getOrCreateProtection(String url) {
        // Null when the url has no host, such as a relative path, or when parsing throws.
        String hostname = extractHost(url);
        LOG.debug("ApiGuardManager getOrCreateProtectionByUrl url = <{}> hostname = <{}>", url, hostname);
        if (StringUtils.isBlank(hostname))
            return null;

        if (matchesDomain(hostname)) {
            LOG.debug("ApiGuardManager getOrCreateProtectionByUrl hostname <{}> MATCHES Protection Domain: <{}>", hostname,
                    protectionDomain
            );
            synchronized (protections) {
                Protection protection = protections.get(hostname);
                if (protection != null) {
                    LOG.debug("ApiGuardManager getOrCreateProtectionByUrl protection does exist, returning");
                    return protection;
                }

                protection = createProtection(hostname);
                LOG.debug("ApiGuardManager getOrCreateProtectionByUrl NEWLY created protection");

                if (protection != null)
                    protections.put(hostname, protection);

                return protection;
            }
        }
        LOG.debug("ApiGuardManager getOrCreateProtectionByUrl returning NULL");

        return null;
    }

    private String extractHost(String url) {
        try {
            return Uri.parse(url).getHost();
        }
        catch (Throwable t) {
            return null;
        }
    }

    private static String fetchToken(Protection protection) {
        try {
            // A null token or any failure yields the empty string, so callers still set the
            // header, with an empty value.
            return LangUtils.firstNonNull(protection.blockingGetToken(), "");
        }
        catch (Throwable t) {
            LOG.warn(t, "ApiGuardManager: blockingGetToken() failed");
            return "";
        }
    }

    private void fetchTokenAsync(Protection protection, Receiver<String> tokenReceiver) {
        try {
            // The token goes to tokenReceiver and failures go to logFailure, via the injected
            // executor; an exception thrown by the call itself is only logged.
            protection.getToken(tokenReceiver, receiver, executor);
        }
        catch (Throwable t) {
            LOG.warn(t, "ApiGuardManager: getToken() failed");
        }
    }

    /**
     * Returns the same builder, unchanged when the host is missing or does not match.
     */
    public RequestBuilder transformRequest(RequestBuilder builder) {
        Protection protection = getOrCreateProtection(builder.url);
        if (protection == null)
            return builder;

        String token = fetchToken(protection);

        LOG.debug("ApiGuardManager transformRequest for <{}>, X-D-Token = {}", builder.url,
                StringUtils.left(token, 16)
        );

        builder.withHeader(TOKEN_HEADER, token);

        return builder;
    }

    /**
     * The consumer runs on the caller's thread before this returns, and not at all when no
     * Protection applies.
     */
    public void addTokenPair(String url, Consumer2<Pair<String, String>> c) {
        Protection protection = getOrCreateProtection(url);
        if (protection == null)
            return;

        c.accept(Pair.create(TOKEN_HEADER, fetchToken(protection)));
    }

    static ProtectionManager create(String domain) {
        return new ProtectionManager(domain);
    }

}
