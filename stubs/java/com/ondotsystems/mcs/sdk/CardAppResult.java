// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppResult {
    private final boolean success;

    CardAppResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
