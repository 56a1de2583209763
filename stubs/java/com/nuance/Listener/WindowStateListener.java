// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.Listener;

import com.nuance.chat.constants.MessagingErrorState;

public interface WindowStateListener {
    void onAssigned(String agent);

    void onClosed();

    void onError(MessagingErrorState error);

    void onMinimized();

    void onEngagementCreated();

    void onEngagementEnded();

    void onConversationResolved();
}
