// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat.persistence;

import android.content.Context;

import com.nuance.chat.NuanMessaging;

public final class ChatData {
    private static final String PREFERENCES = "nuance_chat_data";

    private ChatData() {
    }

    public static void persistToShared(String key, String value) {
        Context context = NuanMessaging.getInstance().getContext();
        if (context != null) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
