package com.cylavel.mfm;

import android.app.Activity;
import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.nuance.Listener.NinaTransitionListener;
import com.nuance.Listener.OnSuccessListener;
import com.nuance.Listener.WindowStateListener;
import com.nuance.chat.DataPassAPI;
import com.nuance.chat.NuanMessaging;
import com.nuance.chat.Responses.GetMessageResponse;
import com.nuance.chat.Responses.Response;
import com.nuance.chat.constants.MessageTypes;
import com.nuance.chat.constants.MessagingErrorState;
import com.nuance.chat.persistence.ChatData;
import com.nuance.profile.CustomVariable;
import com.nuance.profile.DCEvent;
import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.user_settings.json.NuanceMessagingSettings;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Wraps the Nuance chat SDK: static process-wide session setup plus per-user chat state.
 */
@UserScoped
public class NuanceMessagingManager {

    /**
     * Static so the session survives user scope changes; null means Nuance is unavailable or
     * initialization failed.
     */
    private static NuanceSession nuanceSession;
    private static NuanceActivityCallbacks lifecycleCallbacks;

    private static final Logger2 logger = Logger2.LogFactory.getLogger();

    private HashMap<String, String> brandingParams;
    private HashMap<String, String> ninaVars;

    private NuanceTransitionListener transitionListener;
    private NuanceEventListener eventListener;
    private boolean ready;

    @Inject
    private SessionStorageGateway authService;

    @Inject
    private DeepLinkNavigator deepLinking;

    /**
     * Any failure during setup leaves nuanceSession null, which disables chat for every later call
     * that checks it.
     */
    public static void initialize2() {
        if (NuanceMessagingManager.isNuanceAvailable()) {
            final SessionConfig serviceConfig = MfmApp.getServiceConfig();
            if (isConfigured(serviceConfig)) {
                try {
                    nuanceSession = new NuanceSession(NuanMessaging.getInstance());
                    nuanceSession.nuanceMessaging.initialize(AppContextHolder.appContext,
                        serviceConfig.auth.nuance.appId,
                        serviceConfig.auth.nuance.appSecret,
                        serviceConfig.auth.nuance.tenantId,
                        serviceConfig.auth.nuance.apiKey);

                    // The tag domain is overridden only when configured; otherwise the SDK default
                    // stays in place.
                    if (StringUtils.isNotBlank(serviceConfig.auth.nuance.tagDomain))
                        nuanceSession.nuanceMessaging.overrideTagDomain(serviceConfig.auth.nuance.tagDomain);
                }
                catch (Throwable e) {
                    logger.error(e, "Error during Nuance Messaging initialization");
                    nuanceSession = null;
                }
            }
            else {
                logger.error("Failed to initialize Nuance Messaging due to incorrect IWS parameters");
            }
        }
    }

    /**
     * Ends an engagement left open, for example from an earlier run; errors are logged and never
     * propagate.
     */
    public static void closeStalledChat() {
        if (NuanceMessagingManager.isNuanceAvailable() && nuanceSession != null) {
            try {
                if (nuanceSession.nuanceMessaging.isChatInProgress()) {
                    nuanceSession.nuanceMessaging.closeEngagement(
                        response -> logStalledChatClosed((Response)response),
                        response -> logStalledChatCloseError(response));
                }
            }
            catch (Throwable e) {
                logger.error(e, "Nuance Messaging close stalled chat session failed");
            }
        }
    }

    private static void logStalledChatClosed(Response response) {
        logger.debug("NuanceMessaging: existing (stalled) engagement is closed: error code = {}, raw data = {}",
            response.getStatusCode(), response.getRawData());
    }

    private static void logStalledChatCloseError(Response response) {
        logger.warn("NuanceMessaging: error while ending existing (stalled) engagement: error code = {}, raw data = {}",
            response.getStatusCode(), response.getRawData());
    }

    /**
     * Ready is cleared first so a failed or skipped start leaves launchChat showing the error
     * dialog instead of using stale state.
     */
    public void start(NuanceMessagingSettings settings) {
        setReady(false);
        if (NuanceMessagingManager.isNuanceAvailable() && nuanceSession != null) {
            ninaVars = buildNinaVars(settings.userToken);
            sendProfileEvent(nuanceSession.nuanceMessaging);
            // Registered once per process; a repeated start does not add duplicate callbacks.
            registerLifecycleCallbacks(); // callbacks to track activity lifecycle

            final SessionConfig sessionConfig = MfmApp.getServiceConfig();

            brandingParams = buildBrandingParams(sessionConfig);
            transitionListener = new NuanceTransitionListener();
            nuanceSession.nuanceMessaging.setEngagementTimeoutInSeconds(sessionConfig.auth.engagementTimeoutSeconds);

            eventListener = new NuanceEventListener();
            nuanceSession.nuanceMessaging.setMessageOnMinimizedListener(eventListener);
            nuanceSession.nuanceMessaging.setOnWindowStateListener(eventListener);

            // Ready is set last, so chat can launch only after listeners and branding are in
            // place.
            registerForceClose();
            setReady(true);
        }
    }

    /**
     * Registers a forced chat close with RootActivity's logout listeners so a chat does not outlive
     * the app session.
     */
    protected void registerForceClose() {
        RootActivity.addLogoutListener(() -> forceCloseChat());
    }

    private static void forceCloseChat() {
        if (nuanceSession != null)
            nuanceSession.nuanceMessaging.forceCloseChat();
    }

    protected static void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new NuanceActivityCallbacks();
            AppContextHolder.appContext.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    protected static HashMap<String, String> buildBrandingParams(SessionConfig sessionConfig) {
        HashMap<String, String> brandingParams = new HashMap<>();
        for (SessionConfig.ChatConfig.Branding.Entry entry : sessionConfig.auth.branding.entries)
            brandingParams.put(entry.key, entry.value);
        return brandingParams;
    }

    protected void setReady(boolean ready) {
        this.ready = ready;
    }

    protected boolean isReady() {
        return ready;
    }

    /**
     * A blank token is still sent, as the warning says, so chat starts without pre-authentication
     * instead of failing.
     */
    protected static HashMap<String, String> buildNinaVars(String userToken) {
        if(StringUtils.isBlank(userToken))
            logger.warn("NuanceMessaging: userToken is empty, user will not be pre-authenticated.");

        HashMap<String, String> ninaVars = new HashMap<>();
        ninaVars.put("nuance_channel", "mobile_app");
        ninaVars.put("UserToken", userToken);

        return ninaVars;
    }

    protected static DCEvent.AttributeBuilder buildProfileEvent() {
        DCEvent.AttributeBuilder eventBuilder = DCEvent.builder()
            .addName("nativeApp")
            .addValue("Android")
            .addType(DCEvent.Type.VISITOR_ATTRIBUTE)
            .addAction(DCEvent.Action.APPEND)
            .isUniqueCustomerID(DCEvent.UniqueID.YES);

        return eventBuilder.addCustomVariable(
            CustomVariable.builder()
                .addName("boosed")
                .addValue("no")
                .addAction(CustomVariable.Action.REMOVE));
    }

    protected static void sendProfileEvent(NuanMessaging nuanceMessaging) {
        nuanceMessaging.getProfileManager().sendCustomEvent(buildProfileEvent());
    }

    /**
     * All four credentials must be non-empty and no relevant switch disabled; otherwise
     * initialization is skipped.
     */
    protected static boolean isConfigured(SessionConfig serviceConfig) {
        return !serviceConfig.auth.disabled
            && !serviceConfig.auth.branding.disabled
            && !serviceConfig.auth.nuance.disabled
            && StringUtils.isNotEmpty(serviceConfig.auth.nuance.appId)
            && StringUtils.isNotEmpty(serviceConfig.auth.nuance.appSecret)
            && StringUtils.isNotEmpty(serviceConfig.auth.nuance.tenantId)
            && StringUtils.isNotEmpty(serviceConfig.auth.nuance.apiKey);
    }

    public void launchChat(Context context) {
        if (isNuanceAvailable() && isReady())
            startChat(context);
        else
            DialogBuilder.showMessage(null, ResourceUtils.getString(R.string.nuanceMessagingInitializationError), null, true);
    }

    /**
     * startChat expects start() to have run, since brandingParams, ninaVars and the listeners come
     * from it.
     */
    protected void startChat(Context context) {
        logger.debug("NuanceMessaging: launching chat");
        clearUnread();
        persistBrandId(brandingParams.get("brID"));
        nuanceSession.nuanceMessaging.setNinaVars(ninaVars, false);
        nuanceSession.nuanceMessaging.launchBrandedMessaging(context, brandingParams, null, null);
        nuanceSession.nuanceMessaging.registerNinaTransitionListener(transitionListener);
    }

    protected static void persistBrandId(String brandId) {
        ChatData.persistToShared("brid", brandId);
    }


    /**
     * Both the build-time flag and the service config "retry" flag must be true; a null "retry"
     * counts as false.
     */
    public static boolean isNuanceAvailable() {
        return ResourceConstants.nuanceMessagingEnabled
                && BooleanUtils.isTrue(MfmApp.getServiceConfig().retry);
    }

    /**
     * The unread counter lives in AccountsStore, so it is touched only while logged in.
     */
    protected void clearUnread() {
        if (authService.isLoggedIn()) {
            ResourceUtils.injector.getInstance(AccountsStore.class).refreshCount = 0;
            BaseDrawer.notifyFeatureChanged(InternalFeature.NUANCE_MESSAGING);
        }
    }

    protected void incrementUnread() {
        if (authService.isLoggedIn()) {
            ResourceUtils.injector.getInstance(AccountsStore.class).refreshCount++;
            BaseDrawer.notifyFeatureChanged(InternalFeature.NUANCE_MESSAGING);
        }
    }


    static class NuanceSession {
        final NuanMessaging nuanceMessaging;
        DataPassAPI dataPassApi;

        NuanceSession(NuanMessaging nuanceMessaging) {
            this.nuanceMessaging = nuanceMessaging;
        }
    }


    protected class NuanceEventListener implements OnSuccessListener<GetMessageResponse>, WindowStateListener {

        @Override
        public void onResponse(GetMessageResponse response) {
            handleMessage(response);
        }

        public void handleMessage(GetMessageResponse response) {
            MessageTypes type = response.getMessageType();
            // Only agent chat lines and automation requests count as unread; the count change is
            // sent to the main thread because UI is refreshed.
            if (type == MessageTypes.TYPE_CHATLINE || type == MessageTypes.TYPE_AUTOMATION_REQUEST) {
                AndroidUtils.runOnMainThread(NuanceMessagingManager.this::incrementUnread);
            }
        }

        @Override
        public void onAssigned(String agent) {
            logger.debug("NuanceMessaging: live agent assigned {}", agent);
            // Customer data is sent to the agent only when an earlier VA message supplied a CIF.
            if (nuanceSession.dataPassApi != null) {
                logger.debug("NuanceMessaging: sending CIF via DataPassAPI");
                nuanceSession.dataPassApi.sendDataPassToAgent();
            }
        }

        @Override
        public void onClosed() {
            clearUnread();
        }

        @Override
        public void onError(MessagingErrorState error) {
            // ignore
        }

        @Override
        public void onMinimized() {
            // ignore
        }

        @Override
        public void onEngagementCreated() {
            clearUnread();
        }

        @Override
        public void onEngagementEnded() {
            clearUnread();
        }

        @Override
        public void onConversationResolved() {
            // ignore
        }

    }

    protected class NuanceTransitionListener implements NinaTransitionListener {

        /**
         * Navigates in-app first, then closes the chat screen so the target screen is visible.
         */
        @Override
        public void onNinaTransition(String url) {
            deepLinking.navigateToUrl(url);
            nuanceSession.nuanceMessaging.finishNuanceMessagingActivity();
        }

        @Override
        public void onVAMessage(GetMessageResponse arg0) {
            // ignore
        }

        @Override
        public void interceptVAMessage(GetMessageResponse getMessageResponse) {
            Object vaDataPass = getMessageResponse.getProperty("vaDataPass");
            if (vaDataPass != null) {
                String cif = parseCif(vaDataPass);
                if (cif != null) {
                    logger.debug("NuanceMessaging: setting decrypted CIF");
                    nuanceSession.dataPassApi = DataPassAPI.builder().add("cif", cif).build();
                }
            }
        }

        /**
         * Expects a JSON string with a "cif" field; non-strings, a missing field or bad JSON give
         * null.
         */
        protected String parseCif(Object vaDataPass) {
            if (!(vaDataPass instanceof String))
                return null;

            try {
                JsonNode node = MwApiClient.JSON_MAPPER.readTree((String)vaDataPass).get("cif");
                return node != null ? node.asText() : null;
            }
            catch (IOException e) {
                logger.error("Error parsing vaDP", e);
                return null;
            }
        }
    }

    protected static class NuanceActivityCallbacks extends ActivityLifecycleAdapter {
        private static final String NUANCE_ACTIVITY = "com.nuance.chat.components.NuanceMessagingActivity2";
        private static final String FILE_UPLOAD_ACTIVITY = "com.nuance.chat.upload.FileUploadActivity";

        @Override
        public void onActivityResumed(Activity activity) {
            // A pending intent takes priority, so chat screens are closed to let it be handled.
            if (isNuanceActivity(activity)) {
                if (MfmApp.pendingLivePersonIntent != null)
                    activity.finish();
                else if (activity.getLocalClassName().equals(NUANCE_ACTIVITY))
                    AndroidUtils.handler.postDelayed(WebViewHelper::resumeTimers2, 500L);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (isNuanceActivity(activity) && activity.getLocalClassName().equals(NUANCE_ACTIVITY))
                WebViewHelper.pauseTimers2();
        }

        protected boolean isNuanceActivity(Activity activity) {
            return activity.getLocalClassName().equals(NUANCE_ACTIVITY)
                || activity.getLocalClassName().equals(FILE_UPLOAD_ACTIVITY);
        }

    }

}
