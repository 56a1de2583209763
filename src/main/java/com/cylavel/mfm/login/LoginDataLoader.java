/*
 * Works in the two phases of ResourceLoader. onLoadBody fetches the state of the "Login" wizard
 * and keeps its step in firstStep. onLoadAsyncBody stores that step as JSON in the institution
 * settings, refreshes the caches, waits for the refresh to finish and restarts the app. The field
 * carries the step between the two phases, so the second phase relies on the first having run.
 */
package com.cylavel.mfm.login;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.configurable_fields.PublicConfigurableWizardService;
import com.cylavel.mfm.configurable_fields.json.EventStep;
import com.cylavel.mfm.iws.IwsScoped;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Fetches the first step of the login wizard, keeps it with the institution settings, and
 * restarts the app so that routing opens the wizard login screen with it.
 */
@IwsScoped
public class LoginDataLoader extends ResourceLoader {
    /**
     * The wizard id asked of the wizard service, which must match the login wizard configured on
     * the server.
     */
    static final String LOGIN_WIZARD_ID = "Login";

    @Inject
    private Provider<InstitutionSettings> settingsProvider;
    @Inject
    private Provider<PublicConfigurableWizardService> wizardService;

    private EventStep firstStep;

    @Override
    protected void onLoadBody() {
        firstStep = wizardService.get().getState(LOGIN_WIZARD_ID).step;
    }

    @Override
    protected void onLoadAsyncBody() {
        // LoginFlow2 picks the wizard login whenever the institution's loginWizardFirstStep is
        // non-null.
        settingsProvider.get().loginWizardFirstStep = MfmBaseRequest.toJson(firstStep);
        AppState.cacheRefresher.refresh();
        // Waiting here keeps the restart from happening while the caches are still refreshing.
        AppState.cacheRefresher.awaitIdle();
        RootActivity.restartApp();
    }
}
