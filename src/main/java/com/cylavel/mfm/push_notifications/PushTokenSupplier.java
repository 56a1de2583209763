/*
 * Supplies the push token held in MfmApp.pushToken and passes it to registered callbacks. get and
 * currentToken return null when push support is not built in, while getToken logs and throws
 * IllegalStateException in that case.
 */
package com.cylavel.mfm.push_notifications;

import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;

import java.util.ArrayList;
import java.util.List;

public class PushTokenSupplier implements PushTokenSource {

    private static final Logger2 log = Logger2.LogFactory.getLogger();
    /**
     * Callbacks in registration order, without duplicates.
     */
    private List<TokenCallback> listeners = new ArrayList<>();

    @Override
    public String get(){
        return currentToken();
    }

    public String currentToken(){
        return ResourceConstants.pushNotificationsEnabled? MfmApp.pushToken : null;
    }

    @Override
    public String getToken(){
        if(!ResourceConstants.pushNotificationsEnabled) {
            String error = "Push Notifications token supplier is unavailable without PushNotifications feature built-in";
            log.error(error);
            throw new IllegalStateException(error);
        }

        return MfmApp.pushToken;
    }

    @Override
    public void addListener(TokenCallback listener) {
        // contains uses equals, so adding the same callback twice registers it only once.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Notifies all listeners that a token is available.*/
    @Override
    public void notifyListeners() {
        if(CollectionUtils2.isNotEmpty(listeners)) {
            // The token is read once, so every listener receives the same value; it is null when
            // push support is off.
            var token = currentToken();
            for(TokenCallback listener : listeners) {
                listener.onTokenReceived(token);
            }
        }
    }
}
