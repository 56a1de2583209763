/*
 * Holds the chat server base URL that LiveChatMwRemoteClient sets from settings and
 * LiveChatRemoteClient reads on every call.
 */
package com.cylavel.mfm.live_chat.data.network.api;

import com.cylavel.mfm.auth.UserScoped;

@UserScoped
public class ServerUrlHolder {
    private String url = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
