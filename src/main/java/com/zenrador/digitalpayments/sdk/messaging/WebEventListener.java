/*
 * Receives web events; SDKManager takes one as its error listener.
 */
package com.zenrador.digitalpayments.sdk.messaging;

public interface WebEventListener {
    void onEventReceived(WebEvent webEvent);
}
