// Stand-in for the Nuance messaging SDK, which can't be had here: an engagement opens the SDK's chat screen (NuanceMessagingActivity2)
// on an in-memory messaging service (MessagingService, the assistant's side).
package com.nuance.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nuance.Listener.NinaTransitionListener;
import com.nuance.Listener.OnFailedListener;
import com.nuance.Listener.OnSuccessListener;
import com.nuance.Listener.WindowStateListener;
import com.nuance.chat.Responses.GetMessageResponse;
import com.nuance.chat.Responses.Response;
import com.nuance.chat.constants.MessageTypes;
import com.nuance.chat.constants.MessagingErrorState;
import com.nuance.profile.ProfileManager;

import java.util.HashMap;
import java.util.Map;

public class NuanMessaging {
    private static final NuanMessaging INSTANCE = new NuanMessaging();

    private final ProfileManager profileManager = new ProfileManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private String tagDomain;
    private int engagementTimeoutSeconds;
    private Map<String, String> ninaVars = new HashMap<>();
    private boolean chatInProgress;
    private WindowStateListener windowStateListener;
    private OnSuccessListener<GetMessageResponse> minimizedMessageListener;
    private NinaTransitionListener transitionListener;

    private NuanMessaging() {
    }

    public static NuanMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * This stub only checks that the four credentials are non-empty and keeps the application
     * context, opening no connection, whereas the SDK uses these credentials to authenticate with
     * the Nuance service.
     */
    public void initialize(Context context, String appId, String appSecret, String tenantId, String apiKey) {
        if (isEmpty(appId) || isEmpty(appSecret) || isEmpty(tenantId) || isEmpty(apiKey)) {
            throw new IllegalArgumentException("Nuance messaging needs an app id, app secret, tenant id and api key");
        }
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void overrideTagDomain(String tagDomain) {
        this.tagDomain = tagDomain;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public void setEngagementTimeoutInSeconds(int seconds) {
        engagementTimeoutSeconds = seconds;
    }

    public void setMessageOnMinimizedListener(OnSuccessListener<GetMessageResponse> listener) {
        minimizedMessageListener = listener;
    }

    public void setOnWindowStateListener(WindowStateListener listener) {
        windowStateListener = listener;
    }

    public void registerNinaTransitionListener(NinaTransitionListener listener) {
        transitionListener = listener;
    }

    public void setNinaVars(HashMap<String, String> ninaVars, boolean append) {
        if (!append) {
            this.ninaVars = new HashMap<>();
        }
        this.ninaVars.putAll(ninaVars);
    }

    public boolean isChatInProgress() {
        return chatInProgress;
    }

    /** Opens an engagement with the messaging service and shows its chat screen; before initialize() it reports the failure. */
    public void launchBrandedMessaging(Context context, HashMap<String, String> brandingParams,
            HashMap<String, String> businessRuleAttributes, String agentGroup) {
        // The branding parameters, business rule attributes and agent group are ignored in this
        // stub, and the engagement opens on the in-memory MessagingService rather than the SDK's
        // service.
        WindowStateListener listener = windowStateListener;
        if (this.context == null) {
            if (listener != null) {
                handler.post(() -> listener.onError(MessagingErrorState.NOT_INITIALIZED));
            }
            return;
        }
        if (!chatInProgress) {
            chatInProgress = true;
            MessagingService.open();
            if (listener != null) {
                handler.post(listener::onEngagementCreated);
            }
        }
        context.startActivity(new Intent(context, com.nuance.chat.components.NuanceMessagingActivity2.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A line from the assistant: the open chat screen shows it; while the chat is minimized the app hears of it. */
    void delivered(String text) {
        OnSuccessListener<GetMessageResponse> minimized = minimizedMessageListener;
        if (com.nuance.chat.components.NuanceMessagingActivity2.showing == null && minimized != null) {
            java.util.Map<String, Object> properties = new HashMap<>();
            properties.put("messageText", text);
            minimized.onResponse(new GetMessageResponse(200, text, MessageTypes.TYPE_CHATLINE, properties));
        }
    }

    /** The chat screen went to the background. */
    public void minimized() {
        WindowStateListener listener = windowStateListener;
        if (listener != null) {
            handler.post(listener::onMinimized);
        }
    }

    public void closeEngagement(OnSuccessListener<Response> onSuccess, OnFailedListener onFailed) {
        if (chatInProgress) {
            endEngagement();
            handler.post(() -> onSuccess.onResponse(new Response(200, "")));
        } else {
            handler.post(() -> onFailed.onFailure(new Response(404, "no engagement in progress")));
        }
    }

    public void forceCloseChat() {
        if (chatInProgress) {
            endEngagement();
        }
    }

    public void finishNuanceMessagingActivity() {
        forceCloseChat();
    }

    private void endEngagement() {
        chatInProgress = false;
        WindowStateListener listener = windowStateListener;
        if (listener != null) {
            handler.post(listener::onEngagementEnded);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
