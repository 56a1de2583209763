/*
 * Adds a session cookie to pages on the web app's host and flushes cookies to storage on pause.
 * The handler is built with the web app's address and token, and the token is set again each time
 * such a page starts loading.
 */
package com.cylavel.mfm.web.handler;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Keeps a web app signed in for a persistent session: pages on the web app's host get its session
 * token as a cookie, and the cookies are written to storage when the page is paused.
 */
public class PageHandler {
    /**
     * Cookie name the token is stored under.
     */
    private static final String SESSION_COOKIE = "sessionToken";

    private final String url;
    private final String sessionToken;

    public PageHandler(String url, String sessionToken) {
        this.url = url;
        this.sessionToken = sessionToken;
    }

    public void handlePageStarted(WebView view, String pageUrl) {
        // With no token, base address or page address, no cookie is set.
        if (sessionToken == null || url == null || pageUrl == null) {
            return;
        }
        String host = Uri.parse(url).getHost();
        // Hosts are compared ignoring case and must match exactly, so a subdomain of the base host
        // gets no cookie.
        if (host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
            // Set for the page's own address each time it starts loading.
            CookieManager.getInstance().setCookie(pageUrl, SESSION_COOKIE + "=" + sessionToken);
        }
    }

    public void pause(WebView view) {
        // Flushes all cookies, not only this handler's; the view is not used.
        CookieManager.getInstance().flush();
    }
}
