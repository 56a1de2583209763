/*
 * Live chat settings, carrying only the unread message count.
 */
package com.cylavel.mfm.user_settings.json;

public class LiveChatSettings {
    public int unreadMessagesCount;
}
