/*
 * Receives a bridge's response to a request, ready to be sent back to the page.
 */
package com.zenrador.digitalpayments.sdk.core;

public interface BridgeRequestCallback {
    void onRequestComplete(BridgeResponse bridgeResponse);
}
