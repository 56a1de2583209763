// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

public class Participant {
    public enum UpdateReason {
        LAST_READ_MESSAGE_INDEX, LAST_READ_TIMESTAMP, ATTRIBUTES
    }

    private final String identity;
    private final ChatStore.Room room;

    Participant(String identity, ChatStore.Room room) {
        this.identity = identity;
        this.room = room;
    }

    public String getIdentity() {
        return identity;
    }

    public Long getLastReadMessageIndex() {
        return room.lastRead.get(identity);
    }

    public void getAndSubscribeUser(CallbackListener<User> listener) {
        User user = new User(identity, room.store);
        room.store.post(() -> listener.onSuccess(user));
    }
}
