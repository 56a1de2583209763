/*
 * Wires a BridgeInterface into a WebView and keeps it so bridges can be registered later. The
 * constructor is private, so instances come only from create, which switches on javascript and
 * exposes the interface to the page as DigitalPaymentsBridge.
 */
package com.zenrador.digitalpayments.sdk;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrador.digitalpayments.sdk.core.Bridge;
import com.zenrador.digitalpayments.sdk.core.BridgeInterface;
import com.zenrador.digitalpayments.sdk.messaging.WebEventListener;

/** Joins the digital payments javascript bridge to a web view. */
public class SDKManager {
    static final String JAVASCRIPT_INTERFACE_NAME = "DigitalPaymentsBridge";

    private final BridgeInterface mBridgeInterface;

    private SDKManager(final BridgeInterface bridgeInterface) {
        mBridgeInterface = bridgeInterface;
    }

    public static SDKManager create(final Activity activity, final WebView webView,
                                    final String[] whitelistedDomains, final WebEventListener errorListener) {
        BridgeInterface bridgeInterface = new BridgeInterface(webView, whitelistedDomains, errorListener);
        // The page can only call the interface if javascript runs, so javascript is switched on
        // before the interface is added.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(bridgeInterface, JAVASCRIPT_INTERFACE_NAME);
        return new SDKManager(bridgeInterface);
    }

    /**
     * Bridges may be added at any time after create; each one replaces any earlier bridge with the
     * same id.
     */
    public void addBridge(final Bridge bridge) {
        mBridgeInterface.addBridge(bridge);
    }
}
