/*
 * Takes JSON messages from the page through postMessage, parses them into BridgeRequests and
 * dispatches each on the WebView's thread. A request gets a warning unless the page's current host
 * is a listed domain or a subdomain of one, and again unless a bridge is registered under its
 * bridgeId. Otherwise that bridge handles it, with a callback that writes back into the same
 * WebView.
 */
package com.zenrador.digitalpayments.sdk.core;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenrador.digitalpayments.sdk.messaging.WebEventListener;

import org.json.JSONException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The object the page's javascript calls: each request goes to the bridge named by its bridgeId,
 * and only while the page comes from a whitelisted domain.
 */
public class BridgeInterface {
    private final WebView mWebView;
    private final List<String> mWhitelistedDomains;
    private final WebEventListener mErrorListener;
    private final Map<String, Bridge> mBridges = new ConcurrentHashMap<>();

    public BridgeInterface(final WebView webView, final String[] whitelistedDomains, final WebEventListener errorListener) {
        mWebView = webView;
        mWhitelistedDomains = Arrays.asList(whitelistedDomains);
        mErrorListener = errorListener;
    }

    public void addBridge(final Bridge bridge) {
        mBridges.put(bridge.getBridgeId(), bridge);
    }

    @JavascriptInterface
    public void postMessage(final String json) {
        final BridgeRequest request;
        try {
            // Unparseable JSON, or a message without bridgeId or callbackMethod, is dropped with
            // no reply to the page.
            request = new BridgeRequest(json);
        } catch (JSONException e) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The page URL is read when the runnable runs, so the domain check applies to the
                // page shown at that moment.
                handle(request, mWebView.getUrl());
            }
        });
    }

    private void handle(final BridgeRequest request, final String pageUrl) {
        BridgeRequestCallback callback = new WebViewBridgeRequestCallback(mWebView, mErrorListener);
        // The domain check comes first, so a page outside the list gets DOMAIN_NOT_WHITELISTED
        // even for an unknown bridgeId.
        if (!isWhitelisted(pageUrl)) {
            Bridge.createWarningResponse(request, callback, BridgeMessageCode.DOMAIN_NOT_WHITELISTED);
            return;
        }
        Bridge bridge = mBridges.get(request.getBridgeId());
        if (bridge == null) {
            Bridge.createWarningResponse(request, callback, BridgeMessageCode.UNKNOWN_BRIDGE);
            return;
        }
        bridge.handleRequest(request, callback, mWebView.getContext());
    }

    private boolean isWhitelisted(final String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : mWhitelistedDomains) {
            String d = domain.toLowerCase(Locale.US);
            // The leading dot limits matches to whole labels: a listed a.b admits a.b and x.a.b
            // but not xa.b, and both sides are lower-cased with Locale.US first.
            if (host.equals(d) || host.endsWith("." + d)) {
                return true;
            }
        }
        return false;
    }
}
