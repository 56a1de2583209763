/*
 * Shared base for the member and IWS push notification services. It builds the JSON descriptor
 * that identifies the user, the member and the installation, and posts it together with a
 * notification id to the endpoint each subclass supplies through createRequest. Replies are parsed
 * into MessageResponse, and any status other than Success or WrongUser becomes a
 * ClientMessageException.
 */
package com.cylavel.mfm.push_notifications;

import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.common.lang.http.RequestInterceptor;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.ClientMessageException;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.push_notifications.json.MessageResponse;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * App Service for Push Notifications for member and IWS users.
 */
public abstract class PushNotificationsBaseService extends MfmBaseRequest {

    @Inject
    private SessionStorageGateway userSession;

    @Inject
    private Provider<AccountsLoader> tokenProvider;

    @Inject
    private AuthComponent memberSession;

    @Inject
    private Provider<MemberCredentials> userProvider;

    PushNotificationsBaseService(@Nonnull RequestInterceptor interceptor){
        super("PushNotificationsService", interceptor);
    }

    PushNotificationsBaseService(){
        super("PushNotificationsService");

    }

    <T extends Serializable> MessageResponse<T> buildUrl(String id) {
        // A null argument makes the descriptor use the session user id; the notification id sits
        // beside Descriptor at the top level of the body.
        JsonBuilder descriptor = buildDescriptor(null);
        descriptor.putString("NotificationId", id);
        String response = execute(null,
            createRequest()
                .withMediaType(RequestBuilder.MEDIA_TYPE_JSON)
                .withMethod(HttpMethod.POST)
                .withBody(descriptor.toString())
        ).body.asString();

        // Parsed against the raw MessageResponse class, so the payload type T is not checked here.
        MessageResponse<T> result = parseJson(response, MessageResponse.class);

        // WrongUser is passed through so callers can decide what to do; fetchAndShow drops it only
        // for secured messages.
        if(!("Success".equals(result.status) || "WrongUser".equals(result.status)))
            throw new ClientMessageException(result.message);

        return result;
    }

    /**
     * A given token is used as UserName unchanged; with null, the session user id is used while a
     * session is active, and UserName is null otherwise. MemberAccount is the member id only when
     * a member is authenticated.
     */
    JsonBuilder buildDescriptor(@Nullable String providedToken) {
        String resultToken;
        if(providedToken == null) {
            if(userSession.isSessionActive()) {
                resultToken = tokenProvider.get().getUserId();
            }
            else {
                resultToken = null;
            }
        }
        else {
            resultToken = providedToken;
        }

        String memberAccount = memberSession.isAuthenticated() ? userProvider.get().memberId : null;

        return new JsonBuilder().putObject("Descriptor", new JsonBuilder()
            .putStringValue("UserName", resultToken)
            .putStringValue("MemberAccount", memberAccount)
            .putStringValue("InstallationId", AndroidConstants.installationId)
        );
    }

    /**
     * Subclasses return the builder for their lookup URL; buildUrl then sets the JSON media type,
     * the POST method and the body on it.
     */
    protected abstract RequestBuilder createRequest();
}
