/*
 * Routes push messages to their actions and shows fetched messages as system notifications.
 * handleMessage acts on public messages at once, fetches secured ones through MessageTask while a
 * session is valid, and otherwise keeps the id in pendingMessageId for PendingMessageTask to take
 * after login. fetchAndShow, called from the background worker, loads a message through the member
 * or IWS service and posts a notification whose tap intent opens SplashActivity with the message
 * attached. dispatchMessage navigates according to the message kind, then marks the message read
 * in the background while the session is valid.
 */
package com.cylavel.mfm.push_notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.FingerprintBuilder;
import com.cylavel.common.lang.Functions;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.RequestScope;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.SplashActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.iws.IwsBase;
import com.cylavel.mfm.login.LoginFlow;
import com.cylavel.mfm.push_notifications.json.DeepLinkingMessage;
import com.cylavel.mfm.push_notifications.json.InfoMessage;
import com.cylavel.mfm.push_notifications.json.MessageResponse;
import com.cylavel.mfm.push_notifications.json.PnMessage;
import com.cylavel.mfm.push_notifications.json.QuickLoginMessage;
import com.cylavel.mfm.push_notifications.json.QuickLoginPayload;
import com.cylavel.mfm.push_notifications.json.SecurityType;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import org.springframework.web.util.UriComponentsBuilder;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/** App message dispatcher for Push Notifications. */
@Singleton
public class PushNotificationManager {

    private static final Logger2 logger = Logger2.LogFactory.getLogger();

    @Inject
    private Executor executor;

    @Inject
    private IwsBase iwsSessionManager;

    @Inject
    private AuthComponent memberSession;

    @Inject
    private DeepLinkNavigator deepLinkNavigator;

    @Inject
    private AppStartup sessionState;

    /**
     * Provides member-scoped services for secured lookups and for mark-as-read.
     */
    @Inject
    private Provider<MemberPushNotificationService> pushTokenRequest;

    /**
     * Provides the IWS-scoped service used when no member is authenticated.
     */
    @Inject
    private Provider<IwsPushNotificationService> tokenService;

    @Inject
    private Provider<LoginFlow> loginProvider;

    @Inject
    private Provider<MessageTask> messageTaskProvider;

    @Inject
    private AgreementUpdater authManager;

    /**
     * Id of a message that arrived without a usable session; PendingMessageTask reads and clears
     * it, and a later message overwrites it, so only the newest id is kept.
     */
    private String pendingMessageId;

    /** Passes the current FirebaseMessaging token to the consumer if push notifications are
     * {@link ResourceConstants#pushNotificationsEnabled supported} */
    public static void registerTokenListener(Functions.Consumer2<String> l) {
        // When push support is off, the consumer is never called; otherwise it runs only when
        // Firebase returns a token successfully, and a failed token request never reaches it.
        if(!ResourceConstants.pushNotificationsEnabled) return;
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(l::accept);
    }

    public void handleMessage(PnMessage<?> message) {
        // Public messages are dispatched at once, with no session check.
        if (message.securityType == SecurityType.PUBLIC) {
            dispatchMessage(message);
        } else if (sessionState.isSessionValid()) {
            // The task is obtained here, on the caller's thread, so its session snapshot is taken
            // now and not when the executor runs it.
            var task = messageTaskProvider.get();
            final var id = message.id;
            executor.execute(() -> task.run(id));
        } else if (authManager.isActive()) {
            // While a login is under way, the id is kept only when not yet signed in; no
            // navigation happens.
            if (!loginProvider.get().isSignedIn()) {
                pendingMessageId = message.id;
            }
        } else {
            pendingMessageId = message.id;
            // With no login under way, the id is kept and login is shown.
            deepLinkNavigator.navigateToFeature(Screen.login);
        }
    }

    void fetchAndShow(Context context, String id) {
        // Does nothing while the IWS session manager is inactive.
        if(!iwsSessionManager.isActive()) return;

        // A member-authenticated session queries GetSecureInfo through the member service; any
        // other session queries GetPublicInfo through the IWS service.
        PushNotificationsBaseService request = memberSession.isAuthenticated() ? pushTokenRequest.get() : tokenService.get();
        try {
            // buildUrl throws ClientMessageException unless the status is Success or WrongUser;
            // the catch below logs that exception.
            var response = request.buildUrl(id);

            PnMessage message = response.notification;

            // A WrongUser reply for a secured message is dropped with no notification, while a
            // WrongUser reply for a public message is still shown.
            if ("WrongUser".equals(response.status) && SecurityType.SECURED == message.securityType){
                return;
            }

            // The requested id is copied onto the message because showNotification uses it for the
            // intent data and for the notification id.
            message.id = id;

            showNotification(context, message);
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    private void dispatchMessage(PnMessage<?> message) {
        if(message == null) return;

        // The quick-login payload is serialized to JSON and passed as a query parameter of an
        // "open" URI that targets the quick-login region.
        if (message instanceof QuickLoginMessage) {
            String json = MfmUtils.toJson((Object) message.data.payload);
            deepLinkNavigator.navigateToUri(UriComponentsBuilder.newInstance()
                .host("open")
                .queryParam("screen", UiRegionRegistry.quickLoginRegion.name)
                .queryParam(Screen.ParamKeys.quickLoginPayload, json)
                .build());
        } else if (message instanceof DeepLinkingMessage) {
            // The deep link's private payload is cast to String and stripped of surrounding
            // whitespace before navigation.
            deepLinkNavigator.navigateToUrl(StringUtils.strip((String) ((DeepLinkingMessage) message).privateData.payload));
        } else if(!(message instanceof InfoMessage)){
            throw new IllegalStateException();
        }

        // The service is obtained on this thread, and the mark-as-read call then runs on the
        // executor.
        if(sessionState.isSessionValid()) {
            MemberPushNotificationService request = pushTokenRequest.get();
            executor.execute(() -> markMessageRead(request, message));
        }
    }

    /**
     * Quick-login notifications are keyed by a fingerprint of the case-insensitive username, so a
     * newer one for the same user replaces the older one in the tray; all other notifications are
     * keyed by message id.
     */
    private static int notificationId(@Nonnull PnMessage message) {
        if(message instanceof QuickLoginMessage){
            return new FingerprintBuilder().addValues(((QuickLoginPayload)((QuickLoginMessage) message).data.payload).caseInsensitiveUsername).build().asInt();
        } else {
            return new FingerprintBuilder().addValues(message.id).build().asInt();
        }
    }

    /** Fetches a secured message by id and dispatches it if the member session has not changed. */
    @MemberScoped
    private static class MessageTask implements Runnable {

        /**
         * Id used by the no-argument run; only PendingMessageTask sets it, and run(String) returns
         * at once when it is null.
         */
        String messageId;

        @Inject
        private PushNotificationManager owner;

        @Inject
        private MemberPushNotificationService service;

        @Inject
        private AuthComponent session;

        /**
         * Session values captured at injection and compared by reference in handleResponse.
         */
        private RequestScope.ScopedValues sessionSnapshot;

        @Inject
        private MessageTask() {
        }

        @Inject
        private void captureSession() {
            // The injector calls this after construction, so the snapshot reflects the session
            // that was current when the task was provided.
            sessionSnapshot = session.getScopedValues();
        }

        @Override
        public void run() {
            run(messageId);
        }

        void run(final String id) {
            if (id == null) return;
            try {
                // The network fetch runs on the calling thread, and the response passes through
                // checkSuccess before use; any exception is logged and nothing is dispatched.
                var response = MfmBaseRequest.checkSuccess(service.buildUrl(id));
                // Dispatch runs on the main thread, and this thread blocks until it finishes.
                AndroidUtils.runOnMainThreadAndWait(() -> handleResponse(response));
            } catch (Throwable e) {
                logger.error(e);
            }
        }

        private void handleResponse(MessageResponse response) {
            // If getScopedValues now returns a different object, the member session changed while
            // the fetch ran, and the response is discarded.
            if (sessionSnapshot == session.getScopedValues()) {
                owner.dispatchMessage(response.notification);
            }
        }
    }

    @MemberScoped
    public static class PendingMessageTask extends MessageTask {
        @Inject
        private PendingMessageTask(PushNotificationManager m) {
            // Takes the pending id and clears it in the same step, so two tasks created one after
            // the other never fetch the same pending message.
            messageId = m.pendingMessageId;
            m.pendingMessageId = null;
        }
    }

    /**
     * Runs on the executor with no caller to report to, so failures are logged and swallowed.
     */
    private static void markMessageRead(MemberPushNotificationService request, PnMessage message) {
        try {
            request.markAsRead(message.id);
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    private static void showNotification(Context context, PnMessage message) {
        try {
            Intent pushMessageIntent = new Intent(context, SplashActivity.class);
            pushMessageIntent.setPackage(AppContextHolder.packageName);
            // Using the message id as the data URI makes intents for different messages unequal,
            // so PendingIntent does not reuse one message's extras for another, even though every
            // intent uses request code 0.
            pushMessageIntent.setData(Uri.parse(message.id));
            pushMessageIntent.putExtra("MFM_PUSH_MESSAGE_EXTRA", message);
            PendingIntent intent = PendingIntent.getActivity(
                    context,
                    0,
                    pushMessageIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            // The channel is ensured before the notification is built, because Android 8 and later
            // drop notifications posted to a missing channel.
            String channelId = MfmUtils.ensureNotificationChannel(
                    context,
                    ResourceUtils.getString(R.string.pushNotificationsDefaultChannelName),
                    NotificationManager.IMPORTANCE_HIGH,
                    true
            );

            // The value returned by resolveColor for "push_notification_icon", with
            // mask_notification_small as the default argument, is used as the small icon.
            int smallIcon = MfmUtils.resolveColor("push_notification_icon", R.drawable.mask_notification_small);

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(intent)
                    .setSmallIcon(smallIcon)
                    .setTicker(message.data.shortMessage)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentTitle(message.data.shortMessage)
                    .setContentText(message.data.message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message.data.message)) // Add support for long messages.
                    .build();
            // Any failure while building or posting is logged, and no notification is shown.
            NotificationManagerCompat.from(context).notify(notificationId(message), notification);
        } catch (Throwable e) {
            logger.error(e);
        }
    }
}
