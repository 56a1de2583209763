/*
 * Loading screen that shows the splash and watches one of three loaders, chosen by matching the
 * launch extra against three tags. When the chosen loader has nothing pending and holds a last
 * error, it opens the failure screen with that error's message and finishes. Back exits the app.
 */
package com.cylavel.mfm.iws;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.SensitiveFieldEncryptor;
import com.cylavel.mfm.SplashActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.login.LoginDataLoader;
import com.cylavel.mfm.ui.MfmActivity;

import javax.inject.Inject;
import javax.inject.Provider;

public class ObtainingInitialDataActivity extends MfmActivity {
    @Inject
    private SessionMonitor dataLoader;

    @Inject
    private Provider<LoginDataLoader> loginLoader;

    @Inject
    private SensitiveFieldEncryptor settingsLoader;

    /**
     * Each tag is a new token per process, so a launcher must pass one of these fields as the
     * extra to select a loader.
     */
    public static String defaultLoaderTag = LangUtils.newToken();
    public static String loginLoaderTag = LangUtils.newToken();
    public static String settingsLoaderTag = LangUtils.newToken();

    private ResourceLoader activeLoader;

    public ObtainingInitialDataActivity() {
        super(UiRegionRegistry.iwsLoadRegion, new Options().withoutToolbar());
    }

    @Override
    protected void updateVisibility() {
        SplashActivity.showSplashScreen(this);

        if (defaultLoaderTag.equals(getDefaultExtra())) {
            activeLoader = dataLoader;
        } else if (loginLoaderTag.equals(getDefaultExtra())) {
            activeLoader = loginLoader.get();
        } else if (settingsLoaderTag.equals(getDefaultExtra())) {
            activeLoader = settingsLoader;
        }
    }

    @Override
    protected void onRefreshData() {
        // Relies on updateVisibility having set activeLoader from a matching tag; an error is
        // reported only once loading has stopped.
        if (!activeLoader.hasPending() && activeLoader.getLastError() != null) {
            ActivityLauncher.startWithExtraAndFinish(FailedToObtainInitialIwsSettingsActivity.class, MfmApp.getErrorMessage(activeLoader.getLastError()));
        }
    }

    @Override
    protected void navigateBack() {
        RootActivity.exitApp();
    }
}
