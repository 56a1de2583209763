/*
 * Deep-link loader that opens the Zelle SDK when it is enabled both in resource constants and in
 * the service configuration. The link's parameters arrive through onParams and are kept until
 * load, which receives the response holding the JWE token, so onParams must be called first. load
 * closes an active web page at the top of the backstack and posts SDK initialisation to the main
 * thread. The SDK reports back through ZelleCallback, which runs the injected accounts deep-link
 * action on failure or cancel and restyles the status bar when the SDK screen becomes visible.
 */
package com.cylavel.mfm.zelle;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.jha.library.zelle.mobile.sdk.ZellePaymentLauncher;
import com.jha.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;
import com.jha.library.zelle.mobile.sdk.callback.CallBackInterface;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.accounts.AccountsDeepLinkRunner;
import com.cylavel.mfm.deep_linking.DeepLinkLoader;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import javax.inject.Inject;

/**
 * Launches the Zelle SDK with the parameters of a deep link.
 */
public class ZelleLauncher implements DeepLinkLoader {
    private static Logger2 log = Logger2.LogFactory.getLogger();

    private Map<String, String> launchParams;

    @Inject
    private AccountsDeepLinkRunner completionAction;

    public ZelleLauncher() {
        // Injects the @Inject members of this instance, which fills completionAction.
        ResourceUtils.injector.injectMembers(this);
    }

    @Override
    public boolean isReady() {
        // BooleanUtils.isTrue treats a null config flag as disabled.
        return ResourceConstants.zelleSdkEnabled
                && BooleanUtils.isTrue(MfmApp.getServiceConfig().zelleEnabled);
    }

    @Override
    public void onParams(Map<String, String> params) {
        launchParams = params;
    }

    @Override
    public void load(Map<String, String> response) {
        closeWebPage();
        AndroidUtils.postToMainThread(() -> launchSdk(response));
    }

    private void launchSdk(Map response) {
        // Reads fiid, screentype, pid and envid from the stored link parameters and jweToken from
        // the response; screentype falls back to 0 when it is missing or not an integer.
        ZellePaymentLauncher.initZelleSDK(AppContextHolder.appContext,
                launchParams.get("fiid"),
                (String) response.get("jweToken"),
                parseIntOrZero(launchParams.get("screentype")),
                new ZelleCallback(completionAction),
                launchParams.get("pid"),
                "",
                launchParams.get("envid"));
    }

    private void closeWebPage() {
        ActivityRecord topRecord = ActivityBackstack.getTopRecord();
        // Finishes the top activity only if it is an active WebPageActivity; any other screen
        // stays open.
        if (topRecord != null
                && WebPageActivity.class.equals(topRecord.activityClass)
                && topRecord.isActive()) {
            topRecord.getActivity().finish();
        }
    }

    /**
     * Blank input, non-numeric text and values outside int range all yield 0; "3" gives 3.
     */
    int parseIntOrZero(String src) {
        if (StringUtils.isNotBlank(src)) {
            try {
                return Integer.parseInt(src);
            } catch (NumberFormatException e) {
                // Suppress
            }
        }
        return 0;
    }

    /** Handles Zelle SDK status callback */
    static class ZelleCallback implements CallBackInterface {
        private AccountsDeepLinkRunner completionAction;

        ZelleCallback(AccountsDeepLinkRunner completionAction) {
            this.completionAction = completionAction;
        }

        @Override
        public void onSuccess() {
            log.info("JHZelleSdk launched successfully");
        }

        @Override
        public void onFailure(int error) {
            log.warn("JHZelleSdk launch failed: {}", error);
            completionAction.run();
        }

        @Override
        public void onCancel() {
            completionAction.run();
        }

        @Override
        public void onSDKVisible() {
            ActivityRecord topRecord = ActivityBackstack.getTopRecord();
            if (topRecord != null && topRecord.getActivity() instanceof ZelleMobileLiteSDKActivity) {
                applyStatusBarStyle(topRecord.getActivity());
            }
        }

        /** Recolors the status bar and lets the system draw its background */
        void applyStatusBarStyle(Activity topActivity) {
            final Window window = topActivity.getWindow();
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // is not translucent, so both flag changes must come before it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppContextHolder.appContext.getColor(R.color.jhzelleStatusBarColor));
        }

        @Override
        public void onSDKInvisible() {
            // do nothing
        }

        @Override
        public void onSDKLostFocus() {
            // do nothing
        }
    }
}
