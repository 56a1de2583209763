/*
 * Push notification service for a signed-in member: lookups post to GetSecureInfo, and it can mark
 * one notification as read.
 */
package com.cylavel.mfm.push_notifications;

import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.StringStatusResponse;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
public class MemberPushNotificationService extends PushNotificationsBaseService {

    @Inject
    protected MemberPushNotificationService() {
    }

    /**
     * Builds the descriptor from the session user id, adds the notification id, posts to
     * MarkAsRead, and passes the parsed StringStatusResponse to checkSuccess.
     */
    void markAsRead(String id) {
        JsonBuilder descriptor = buildDescriptor(null);
        descriptor.putString("NotificationId", id);
        checkSuccess(
            parseJson(
                postJson(null,
                    "/Notifications/MarkAsRead",
                    descriptor),
                StringStatusResponse.class
            )
        );
    }

    @Override
    protected RequestBuilder createRequest() {
        return new RequestBuilder(this.baseUrl + "/Notifications/GetSecureInfo");
    }
}
