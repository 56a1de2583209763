// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

public class User {
    public enum UpdateReason {
        FRIENDLY_NAME, ATTRIBUTES, REACHABILITY_ONLINE, REACHABILITY_NOTIFIABLE
    }

    private final String identity;
    private final ChatStore store;

    User(String identity, ChatStore store) {
        this.identity = identity;
        this.store = store;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isOnline() {
        return store.isOnline(identity);
    }

    public void unsubscribe() {
    }
}
