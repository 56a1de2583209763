// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat.Responses;

import com.nuance.chat.constants.MessageTypes;

import java.util.HashMap;
import java.util.Map;

public class GetMessageResponse extends Response {
    private final MessageTypes messageType;
    private final Map<String, Object> properties;

    public GetMessageResponse(int statusCode, String rawData, MessageTypes messageType, Map<String, Object> properties) {
        super(statusCode, rawData);
        this.messageType = messageType;
        this.properties = new HashMap<>(properties);
    }

    public MessageTypes getMessageType() {
        return messageType;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
