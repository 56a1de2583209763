// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public enum SynchronizationStatus {
        NONE, IDENTIFIER, METADATA, ALL, FAILED
    }

    public enum UpdateReason {
        ATTRIBUTES, FRIENDLY_NAME, LAST_MESSAGE, LAST_READ_MESSAGE_INDEX, UNREAD_MESSAGES_COUNT
    }

    final String myIdentity;
    private final ChatStore.Room room;
    private final List<ConversationListener> listeners = new ArrayList<>();
    private SynchronizationStatus synchronizationStatus = SynchronizationStatus.NONE;
    private int typingCount;

    Conversation(ChatStore.Room room, String myIdentity) {
        this.room = room;
        this.myIdentity = myIdentity;
    }

    public void addListener(ConversationListener listener) {
        listeners.add(listener);
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return synchronizationStatus;
    }

    public Attributes getAttributes() {
        // Always an empty object; the Twilio SDK returns the attributes set on the conversation.
        return new Attributes("{}");
    }

    public List<Participant> getParticipantsList() {
        synchronized (room.store) {
            return new ArrayList<>(room.participants.values());
        }
    }

    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        List<Message> result;
        synchronized (room.store) {
            result = new ArrayList<>(room.messages.subList(Math.max(0, room.messages.size() - count),
                    room.messages.size()));
        }
        room.store.post(() -> listener.onSuccess(result));
    }

    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        List<Message> result;
        synchronized (room.store) {
            int end = (int) Math.min(room.messages.size(), Math.max(0, index + 1));
            result = new ArrayList<>(room.messages.subList(Math.max(0, end - count), end));
        }
        room.store.post(() -> listener.onSuccess(result));
    }

    public void typing() {
        Participant me = room.store.join(room, myIdentity);
        for (Conversation view : room.store.views(room)) {
            if (!myIdentity.equals(view.myIdentity)) {
                room.store.post(() -> view.typing(me, true));
            }
        }
    }

    public Long getLastReadMessageIndex() {
        synchronized (room.store) {
            return room.lastRead.get(myIdentity);
        }
    }

    public void setLastReadMessageIndex(long index, CallbackListener<Long> listener) {
        room.store.markRead(room, myIdentity, index);
        getUnreadMessagesCount(listener);
    }

    public void setAllMessagesRead(CallbackListener<Long> listener) {
        long last;
        synchronized (room.store) {
            last = room.messages.size() - 1;
        }
        setLastReadMessageIndex(last, listener);
    }

    public void getUnreadMessagesCount(CallbackListener<Long> listener) {
        long unread;
        synchronized (room.store) {
            Long read = room.lastRead.get(myIdentity);
            // With no last-read index set, this counts every message as unread; the Twilio SDK
            // gives null for the unread count in that case.
            unread = room.messages.size() - (read == null ? 0 : read + 1);
        }
        room.store.post(() -> listener.onSuccess(Math.max(0, unread)));
    }

    void synchronize() {
        synchronizationStatus = SynchronizationStatus.ALL;
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onSynchronizationChanged(this);
        }
    }

    void messageAdded(Message message) {
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onMessageAdded(message);
        }
    }

    void participantAdded(Participant participant) {
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onParticipantAdded(participant);
        }
    }

    void participantUpdated(Participant participant) {
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onParticipantUpdated(participant, Participant.UpdateReason.LAST_READ_MESSAGE_INDEX);
        }
    }

    void typing(Participant participant, boolean started) {
        if (!started) {
            for (ConversationListener listener : new ArrayList<>(listeners)) {
                listener.onTypingEnded(this, participant);
            }
            return;
        }
        int mark = ++typingCount;
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            listener.onTypingStarted(this, participant);
        }
        room.store.postDelayed(() -> {
            if (mark == typingCount) {
                typing(participant, false);
            }
        }, ChatStore.TYPING_TIMEOUT_MS);
    }

    void leave() {
        listeners.clear();
        room.views.remove(this);
    }
}
