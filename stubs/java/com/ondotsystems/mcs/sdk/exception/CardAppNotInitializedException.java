// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk.exception;

public class CardAppNotInitializedException extends Exception {
    public CardAppNotInitializedException() {
        super("CardAppSDK is not initialized");
    }
}
