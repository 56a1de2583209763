/*
 * Push notification service for the IWS scope. Its message lookups post to the GetPublicInfo
 * endpoint, and it sends unsubscribe requests off the caller's thread. Its constructor passes the
 * bearer auth interceptor from the service registry to the base request.
 */
package com.cylavel.mfm.push_notifications;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.auth.BearerAuthInterceptor;
import com.cylavel.mfm.iws.IwsScoped;

import java.util.concurrent.Executor;

import javax.inject.Inject;

@IwsScoped
public class IwsPushNotificationService extends PushNotificationsBaseService {

    private static final com.cylavel.common.lang.Logger2 logger = com.cylavel.common.lang.Logger2.LogFactory.getLogger();

    @Inject
    private Executor executor;

    protected IwsPushNotificationService() {
        super(ResourceUtils.ServiceRegistry.getInstance(BearerAuthInterceptor.class));
    }

    public void unsubscribe(String message) {
        // Runs on the injected executor, so the caller returns before the network call; any
        // failure is only logged in sendUnsubscribe.
        executor.execute(() -> sendUnsubscribe(message));
    }

    private void sendUnsubscribe(String message) {
        try {
            // The given message becomes the UserName in the descriptor, in place of the session
            // user id.
            postJson(null, "/subscription/UnsubscribeUser", buildDescriptor(message));
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    @Override
    protected RequestBuilder createRequest() {
        return new RequestBuilder(this.baseUrl + "/Notifications/GetPublicInfo");
    }
}
