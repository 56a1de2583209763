/*
 * Member-scoped loading hook. The synchronous body loads the user's initial settings. The
 * asynchronous body refreshes every drawer activity and then asks the eligibility manager for
 * deferred settings, passing null.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.EligibilityManager;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.user_settings.UserSettingsService;

import javax.inject.Inject;

@MemberScoped
public class LsMemberHook extends ResourceLoader {

    @Inject
    private UserSettingsService userSettings;
    @Inject
    private EligibilityManager eligibilityManager;

    @Override
    protected void onLoadBody() {
        userSettings.loadInitialSettings();
    }

    @Override
    protected void onLoadAsyncBody() {
        BaseDrawer.refreshAllActivities();
        eligibilityManager.loadDeferredSettings(null);
    }

}
