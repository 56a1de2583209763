/*
 * Runs a server-defined wizard synchronously for a triggered event. It fetches the wizard state,
 * then launches ConfigurableFieldsActivity through the top MFM activity's context with the state
 * id, the first step and a fresh future. The calling thread blocks until that future is set. A
 * result other than SUCCESS, or no MFM activity on top of the back stack, is reported as
 * TriggeredEventsException.
 */
package com.cylavel.mfm.configurable_fields;

import android.app.Activity;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.accounts.RequestScope;
import com.cylavel.mfm.configurable_fields.json.GetStateResponse;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.mfm.ui.MfmActivity;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 Opens the configurable fields wizard for a triggered event and blocks until it reports a result.
 */
@Singleton
public class TriggeredEventAuthenticator implements Authenticator {

    @Inject
    Provider<RequestScope> accountsProvider;

    @Inject
    private AppStartup authorizationRegistry;

    @Inject
    private Provider <ConfigurableWizardService> wizardServiceProvider;

    @Inject
    private TriggeredEventAuthenticator() {
    }

    @Override
    public void authenticate (String stateId) {
        // The state is fetched before any UI work, so a failing fetch throws without launching
        // anything.
        GetStateResponse getStateResponse = wizardServiceProvider.get().getState(stateId);
        ActivityRecord ar = ActivityBackstack.getTopRecord();
        ActivityContext ac = null;
        if (ar != null) {
            Activity activity = ar.getActivity();
            if (activity instanceof MfmActivity) {
                ac = ((MfmActivity) activity).getActivityContext();
            }
        }
        // With no attached MFM activity, the wizard cannot run and authentication fails.
        if (ac == null) {
            throw new TriggeredEventsException("Authentication failed");
        }
        SettableFuture<AuthorizationResult> authFuture = SettableFuture.create();
        // The future is also added to AppStartup's pendingAuthFutures list.
        authorizationRegistry.pendingAuthFutures.add(authFuture);
        // The current request scope action is read here on the calling thread and cancelled just
        // before the wizard launches.
        RequestScope.ScopeAction action = accountsProvider.get().getAction();
        ac.runWhenAttached(() -> startAuthenticatedActivity(action, stateId, authFuture, getStateResponse));
        // Blocks until ConfigurableFieldsActivity sets SUCCESS in performBack or the cancel
        // dialog, which gets the same future, completes it.
        AuthorizationResult result = (AuthorizationResult) Futures.getUnchecked(authFuture);

        if (result != AuthorizationResult.SUCCESS) {
            throw new TriggeredEventsException("Authentication failed");
        }
    }

    private static void startAuthenticatedActivity(RequestScope.ScopeAction action, String stateId, SettableFuture<AuthorizationResult> authFuture, GetStateResponse getStateResponse) {
        if (action != null) {
            action.cancel();
        }

        // The three extras feed the wizard id, the authorization future and the first step that
        // BaseConfigurableFieldsActivity and ConfigurableFieldsActivity read.
        ActivityLauncher.create()
            .withNamedExtra(BaseConfigurableFieldsActivity.stateKey, stateId)
            .withNamedExtra(ConfigurableFieldsActivity.authorizationKey, authFuture)
            .withNamedExtra(BaseConfigurableFieldsActivity.stepKey, getStateResponse.step)
            .launchForDefaultResultTo(ConfigurableFieldsActivity.class);
    }
}
