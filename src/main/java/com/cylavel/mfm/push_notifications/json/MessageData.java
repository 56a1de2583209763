/*
 * Serializable body of a push notification: short text, full text and a typed payload.
 */
package com.cylavel.mfm.push_notifications.json;

import java.io.Serializable;

public class MessageData<T extends Serializable> implements Serializable {
    public String shortMessage;
    public String message;
    public T payload;
}
