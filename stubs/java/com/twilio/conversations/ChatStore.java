// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat service's side: what the service's REST API (called by the app's middleware) does to a
 * conversation. Listeners hear of every change on the main thread, as from the real service.
 */
public final class ChatStore {
    static final long TYPING_TIMEOUT_MS = 5000;
    static final ChatStore INSTANCE = new ChatStore();

    static final class Room {
        final ChatStore store;
        final String sid;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Long> lastRead = new HashMap<>();
        final Map<String, Participant> participants = new LinkedHashMap<>();
        final List<Conversation> views = new ArrayList<>();

        Room(ChatStore store, String sid) {
            this.store = store;
            this.sid = sid;
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Set<String> online = new HashSet<>();
    final List<ConversationsClient> clients = new ArrayList<>();
    private Handler handler;

    private ChatStore() {
    }

    public static void addMessage(String conversationSid, String author, String body, String attributesJson) {
        INSTANCE.add(INSTANCE.room(conversationSid), author, body, attributesJson);
    }

    public static void setTyping(String conversationSid, String identity, boolean typing) {
        ChatStore store = INSTANCE;
        Room room = store.room(conversationSid);
        store.setOnline(identity);
        Participant participant = store.join(room, identity);
        for (Conversation view : store.views(room)) {
            if (!identity.equals(view.myIdentity)) {
                store.post(() -> view.typing(participant, typing));
            }
        }
    }

    public static void setLastReadMessageIndex(String conversationSid, String identity, long index) {
        INSTANCE.markRead(INSTANCE.room(conversationSid), identity, index);
    }

    synchronized Room room(String sid) {
        return rooms.computeIfAbsent(sid, key -> new Room(this, key));
    }

    synchronized List<Conversation> views(Room room) {
        return new ArrayList<>(room.views);
    }

    synchronized Participant join(Room room, String identity) {
        Participant participant = room.participants.get(identity);
        if (participant == null) {
            participant = new Participant(identity, room);
            room.participants.put(identity, participant);
            for (Conversation view : room.views) {
                Participant joined = participant;
                post(() -> view.participantAdded(joined));
            }
        }
        return participant;
    }

    void add(Room room, String author, String body, String attributesJson) {
        setOnline(author);
        Participant participant = join(room, author);
        Message message;
        synchronized (this) {
            message = new Message(room.messages.size(), author, body, attributesJson, participant);
            room.messages.add(message);
        }
        for (Conversation view : views(room)) {
            post(() -> view.messageAdded(message));
        }
    }

    void markRead(Room room, String identity, long index) {
        Participant participant = join(room, identity);
        synchronized (this) {
            room.lastRead.put(identity, index);
        }
        for (Conversation view : views(room)) {
            post(() -> view.participantUpdated(participant));
        }
    }

    synchronized boolean isOnline(String identity) {
        return online.contains(identity);
    }

    void setOnline(String identity) {
        List<ConversationsClient> listeners;
        synchronized (this) {
            if (!online.add(identity)) {
                return;
            }
            listeners = new ArrayList<>(clients);
        }
        User user = new User(identity, this);
        for (ConversationsClient client : listeners) {
            post(() -> client.userOnline(user));
        }
    }

    synchronized void setOffline(String identity) {
        online.remove(identity);
    }

    synchronized void post(Runnable action) {
        postDelayed(action, 0);
    }

    synchronized void postDelayed(Runnable action, long delayMs) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(action, delayMs);
    }
}
