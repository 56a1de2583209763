/*
 * Message as stored by the chat server, with attributes kept as a raw JSON string.
 */
package com.cylavel.mfm.live_chat.data.model;

public class ServerMessage {
    public String id;
    public String body;
    public String attributes;
}
