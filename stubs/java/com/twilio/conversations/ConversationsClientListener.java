// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

public interface ConversationsClientListener {
    void onConversationAdded(Conversation conversation);

    void onConversationUpdated(Conversation conversation, Conversation.UpdateReason reason);

    void onConversationDeleted(Conversation conversation);

    void onConversationSynchronizationChange(Conversation conversation);

    void onError(ErrorInfo errorInfo);

    void onUserUpdated(User user, User.UpdateReason reason);

    void onUserSubscribed(User user);

    void onUserUnsubscribed(User user);

    void onClientSynchronization(ConversationsClient.SynchronizationStatus status);

    void onNewMessageNotification(String conversationSid, String messageSid, long messageIndex);

    void onAddedToConversationNotification(String conversationSid);

    void onRemovedFromConversationNotification(String conversationSid);

    void onNotificationSubscribed();

    void onNotificationFailed(ErrorInfo errorInfo);

    void onConnectionStateChange(ConversationsClient.ConnectionState state);

    void onTokenExpired();

    void onTokenAboutToExpire();
}
