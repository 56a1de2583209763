/*
 * Single-method callback that receives one Message per event.
 */
package com.cylavel.mfm.live_chat.data.twilio;

import com.cylavel.mfm.live_chat.data.model.Message;

public interface MessageListener {
    void onEventReceived(Message message);
}
