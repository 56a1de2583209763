// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat.Responses;

public class Response {
    private final int statusCode;
    private final String rawData;

    public Response(int statusCode, String rawData) {
        this.statusCode = statusCode;
        this.rawData = rawData;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRawData() {
        return rawData;
    }
}
