// Stand-in for the Twilio Conversations SDK and its chat service, which can't be had here: conversations live in memory.
package com.twilio.conversations;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

public class ConversationsClient {
    public enum ConnectionState {
        CONNECTING, CONNECTED, DISCONNECTED, DENIED, ERROR, FATAL_ERROR
    }

    public enum SynchronizationStatus {
        STARTED, CONVERSATIONS_COMPLETED, COMPLETED, FAILED
    }

    public static class Properties {
        private final String region;

        private Properties(String region) {
            this.region = region;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String region = "us1";

            public Builder setRegion(String region) {
                this.region = region;
                return this;
            }

            /**
             * The region is kept but never read, so it picks nothing here; the Twilio SDK uses it
             * to choose the service region it connects to.
             */
            public Properties createProperties() {
                return new Properties(region);
            }
        }
    }

    private final ChatStore store = ChatStore.INSTANCE;
    private final String identity;
    private final List<ConversationsClientListener> listeners = new ArrayList<>();
    private final List<Conversation> conversations = new ArrayList<>();

    private ConversationsClient(String identity) {
        this.identity = identity;
    }

    public static void create(Context context, String token, Properties properties,
            CallbackListener<ConversationsClient> listener) {
        String identity = identityOf(token);
        ChatStore store = ChatStore.INSTANCE;
        if (identity == null) {
            store.post(() -> listener.onError(new ErrorInfo(20101, "Invalid Access Token")));
            return;
        }
        ConversationsClient client = new ConversationsClient(identity);
        synchronized (store) {
            store.clients.add(client);
        }
        store.setOnline(identity);
        store.post(() -> listener.onSuccess(client));
    }

    /** The identity grant of a Twilio access token, a JWT; null when the token is not one. */
    private static String identityOf(String token) {
        try {
            String[] parts = token.split("\\.");
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            String identity = new JSONObject(new String(payload, StandardCharsets.UTF_8))
                    .getJSONObject("grants").getString("identity");
            return identity.isEmpty() ? null : identity;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMyIdentity() {
        return identity;
    }

    /**
     * Of these listener methods only onUserUpdated is ever called here; the Twilio SDK also
     * reports connection state and client synchronization.
     */
    public void addListener(ConversationsClientListener listener) {
        listeners.add(listener);
    }

    public void updateToken(String token, StatusListener listener) {
        if (identity.equals(identityOf(token))) {
            store.post(listener::onSuccess);
        } else {
            store.post(() -> listener.onError(new ErrorInfo(20101, "Invalid Access Token")));
        }
    }

    /**
     * Any sid succeeds, creating the conversation and joining the caller; the Twilio SDK reports
     * an error for a conversation that doesn't exist.
     */
    public void getConversation(String sid, CallbackListener<Conversation> listener) {
        ChatStore.Room room = store.room(sid);
        Conversation conversation = new Conversation(room, identity);
        synchronized (store) {
            room.views.add(conversation);
        }
        conversations.add(conversation);
        store.join(room, identity);
        store.post(() -> listener.onSuccess(conversation));
        store.post(conversation::synchronize);
    }

    public void shutdown() {
        synchronized (store) {
            store.clients.remove(this);
            for (Conversation conversation : conversations) {
                conversation.leave();
            }
        }
        conversations.clear();
        listeners.clear();
        store.setOffline(identity);
    }

    void userOnline(User user) {
        for (ConversationsClientListener listener : new ArrayList<>(listeners)) {
            listener.onUserUpdated(user, User.UpdateReason.REACHABILITY_ONLINE);
        }
    }
}
