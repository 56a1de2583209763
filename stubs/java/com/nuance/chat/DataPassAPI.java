// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataPassAPI {
    private final Map<String, String> data;

    private DataPassAPI(Map<String, String> data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Hands the data to the assigned agent; with no chat service here there is no agent to reach. */
    public boolean sendDataPassToAgent() {
        return NuanMessaging.getInstance().isChatInProgress() && !data.isEmpty();
    }

    public static class Builder {
        private final Map<String, String> data = new LinkedHashMap<>();

        public Builder add(String key, String value) {
            data.put(key, value);
            return this;
        }

        public DataPassAPI build() {
            return new DataPassAPI(new LinkedHashMap<>(data));
        }
    }
}
