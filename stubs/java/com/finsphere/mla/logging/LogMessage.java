// Stand-in for the Finsphere MLA location SDK, which can't be had here: a plain location service that reports no locations to a server.
package com.finsphere.mla.logging;

public class LogMessage {
    private final LogType type;
    private final String message;

    public LogMessage(LogType type, String message) {
        this.type = type;
        this.message = message;
    }

    public LogType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
