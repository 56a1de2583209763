/*
 * Listener with one callback for text, one for a Message.
 */
package com.cylavel.mfm.live_chat.presentation.view.adapter;

import com.cylavel.mfm.live_chat.data.model.Message;

public interface MessageCallback {
    void onText(String text);
    void onMessage(Message message);
}
