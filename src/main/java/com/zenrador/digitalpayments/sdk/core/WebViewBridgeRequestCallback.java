/*
 * Delivers bridge responses back to a WebView. A failed response is first reported to the optional
 * error listener as a platform INTERNAL_ERROR event. Every response, failed or not, then has its
 * JavaScript callback loaded into the page on the WebView's thread.
 */
package com.zenrador.digitalpayments.sdk.core;

import android.webkit.WebView;

import com.zenrador.digitalpayments.sdk.messaging.ProductType;
import com.zenrador.digitalpayments.sdk.messaging.WebEvent;
import com.zenrador.digitalpayments.sdk.messaging.WebEventListener;
import com.zenrador.digitalpayments.sdk.messaging.WebEventType;

import java.util.HashMap;

class WebViewBridgeRequestCallback implements BridgeRequestCallback {
    private final WebView mWebView;
    private final WebEventListener mErrorListener;

    WebViewBridgeRequestCallback(final WebView webView, final WebEventListener errorListener) {
        mWebView = webView;
        mErrorListener = errorListener;
    }

    @Override
    public void onRequestComplete(final BridgeResponse bridgeResponse) {
        // With a null listener, failures reach only the page's own callback.
        if (!bridgeResponse.getIsSuccessful() && mErrorListener != null) {
            // Sent empty; the event carries only the response message.
            HashMap<String, String> eventData = new HashMap<>();
            mErrorListener.onEventReceived(new WebEvent(
                    "INTERNAL_ERROR",
                    WebEventType.ERROR,
                    ProductType.PLATFORM,
                    bridgeResponse.getMessage(),
                    eventData));
        }
        // Responses can arrive off the UI thread, as warnings are sent from a new Thread, and
        // WebView must be driven from its own thread, so loading is posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(bridgeResponse.getJavascriptCallback());
            }
        });
    }
}
