/*
 * Base push notification message that Jackson reads polymorphically. The OperationType property
 * picks InfoMessage, DeepLinkingMessage or QuickLoginMessage, and T types the payload in both data
 * blocks.
 */
package com.cylavel.mfm.push_notifications.json;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonSubTypes({
        @JsonSubTypes.Type(name = "info", value = InfoMessage.class),
        @JsonSubTypes.Type(name = "DeepLinking", value = DeepLinkingMessage.class),
        @JsonSubTypes.Type(name = "QuickLogin", value = QuickLoginMessage.class)})
@JsonTypeInfo(
        include = JsonTypeInfo.As.PROPERTY,
        use = JsonTypeInfo.Id.NAME,
        visible = true,
        property = "OperationType")
public class PnMessage<T extends Serializable> implements Serializable {

    public String id;
    public MessagePriority priority;
    public SecurityType securityType;
    public String operationType;

    // data and privateData share the payload type T chosen by the subtype.
    public MessageData<T> data;
    public MessageData<T> privateData;

}
