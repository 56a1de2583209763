// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

public class ErrorInfo {
    private final int code;
    private final String message;

    ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo: code=" + code + ", message=" + message;
    }
}
