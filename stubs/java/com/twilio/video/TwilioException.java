// Stand-in for the Twilio Video SDK, which can't be had here: a plain local video service with no media or server.
package com.twilio.video;

public class TwilioException extends Exception {
    private final int code;
    private final String explanation;

    public TwilioException(int code, String message, String explanation) {
        super(message);
        this.code = code;
        this.explanation = explanation;
    }

    public int getCode() {
        return code;
    }

    public String getExplanation() {
        return explanation;
    }
}
