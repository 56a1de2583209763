package com.cylavel.mfm.push_notifications;

import com.cylavel.common.lang.Functions;

/**
 * Source of push token used by push notifications consumers.
 */
public interface PushTokenSource extends Functions.Supplier<String> {
    /** Notify listeners added through {@link #addListener(TokenCallback)}*/
    void notifyListeners();

    /** Registers a listener for the push notification token*/
    void addListener(TokenCallback listener);

    /** @return returns current push token*/
    String getToken();
}
