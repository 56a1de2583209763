// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppError {
    public static final int INVALID_CONFIGURATION = 1001;
    public static final int INVALID_USER = 1002;

    private final int errorCode;
    private final String message;

    CardAppError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
