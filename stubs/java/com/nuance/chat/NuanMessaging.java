// Stand-in for the Nuance messaging SDK, which can't be had here: a plain stand-in with no Nuance chat service behind it.
package com.nuance.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nuance.Listener.NinaTransitionListener;
import com.nuance.Listener.OnFailedListener;
import com.nuance.Listener.OnSuccessListener;
import com.nuance.Listener.WindowStateListener;
import com.nuance.chat.Responses.GetMessageResponse;
import com.nuance.chat.Responses.Response;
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

    /** Opens an engagement with the chat service; with no service reachable here it reports the failure. */
    public void launchBrandedMessaging(Context context, HashMap<String, String> brandingParams,
            HashMap<String, String> businessRuleAttributes, String agentGroup) {
        WindowStateListener listener = windowStateListener;
        if (listener != null) {
            handler.post(() -> listener.onError(this.context == null
                    ? MessagingErrorState.NOT_INITIALIZED : MessagingErrorState.ENGAGEMENT_FAILED));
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
