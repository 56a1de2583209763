package com.cylavel.mfm.push_notifications;

/**Used to dispatch received token to listeners*/
public interface TokenCallback {

    /**Receive a token from Push Notifications*/
    void onTokenReceived(String token);
}
