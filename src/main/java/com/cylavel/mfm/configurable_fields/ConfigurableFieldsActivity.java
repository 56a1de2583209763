/*
 * Runs a wizard for a triggered event and reports the outcome through the future passed under
 * authorizationKey. Finishing the wizard sets SUCCESS on that future and closes the activity. Back
 * hands the same future to AuthorizationCancelDialog with a confirmation message.
 */
package com.cylavel.mfm.configurable_fields;

import com.google.common.util.concurrent.SettableFuture;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.layered_security.AuthorizationCancelDialog;
import com.cylavel.mfm.layered_security.AuthorizationResult;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

/**
 Asks user to enter some information and submits step upon completion.
 */
public class ConfigurableFieldsActivity extends BaseConfigurableFieldsActivity {

    /**
     * Extra name for the SettableFuture that TriggeredEventAuthenticator blocks on.
     */
    static final String authorizationKey = LangUtils.newToken();

    @Inject
    private ConfigurableWizardService wizardService;

    @Override
    protected ConfigurableWizardService getWizardService() {
        return wizardService;
    }

    public ConfigurableFieldsActivity() {
        super(UiRegionRegistry.configurableFieldsRegion);
    }

    @Override
    void performBack() {
        ((SettableFuture<AuthorizationResult>) getExtra(authorizationKey)).set(AuthorizationResult.SUCCESS);
        finish();
    }

    @Override
    protected void navigateBack() {
        SettableFuture<AuthorizationResult> authFuture = (SettableFuture<AuthorizationResult>) getExtra(authorizationKey);
        new AuthorizationCancelDialog(
            authFuture,
            ResourceUtils.getString(R.string.configurableFields_confirmVerificationCancel)
        ).show();
    }
}
