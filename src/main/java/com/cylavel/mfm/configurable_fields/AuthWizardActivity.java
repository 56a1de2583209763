/*
 * Drives the sign-in wizard. The first step comes from the auth session state. When the step with
 * id "PasswordEntry" is submitted, the move to the next step is held back while PasswordSubmitTask
 * encrypts the entered password and stores it with the user login. Only after that task succeeds
 * does the base class move on. Going back asks for confirmation, and both discarding and onReady
 * cancel pending login work and restart the app.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.auth.AuthSessionScoped;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.configurable_fields.json.EventStep;
import com.cylavel.mfm.configurable_fields.json.Field;
import com.cylavel.mfm.configurable_fields.json.SubmitStepRequest;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.login.ConfiguredLoginSession;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.inject.Inject;

/**
 Runs the configurable wizard during authentication and saves the encrypted password after the password step.
 */
@AuthSessionScoped
public class AuthWizardActivity extends BaseConfigurableFieldsActivity {

    /**
     * Handed to the base class for every step submission; its execute and submitStep keep the auth
     * session's nonce and step hash in step with the server.
     */
    @Inject
    private PublicConfigurableWizardService wizardService;

    @Override
    protected ConfigurableWizardService getWizardService() {
        return wizardService;
    }

    @Inject
    private AuthSessionState authSession;

    @Inject
    private ConfiguredLoginSession loginSession;

    public AuthWizardActivity() { super(UiRegionRegistry.authWizardRegion); }

    @Override
    void updateSecureFlag() {
        // The step comes from the auth session only on first creation; on re-creation the base
        // class rebinds its saved currentStep instead.
        if (isFirstCreate()) {
            onStepLoaded(authSession.currentEventStep);
        }
    }

    /**
     * Reached when the wizard reports it is finished or when no next step arrives.
     */
    @Override
    void performBack() {
        tracer.complete();
        loginSession.fetchDefault();
    }

    @Override
    void onStepChanged(EventStep oldStep, List<SubmitStepRequest.Value> values, EventStep nextStep, boolean isFinished) {
        // The password step is intercepted once. PasswordSubmitTask runs first, and its onSuccess
        // calls this method again with the same step. By then wasExecuted is true, so the second
        // call falls through to super and the next step is loaded.
        if ("PasswordEntry".equals(oldStep.id) && !passwordSubmitTask.wasExecuted()) {
            passwordSubmitTask.executeAsync(findPassword(oldStep, values));
        } else {
            super.onStepChanged(oldStep, values, nextStep, isFinished);
        }
    }

    @Override
    protected boolean updateAccountSelector() {
        // Feeds the loading indicator in onRefreshData, so it stays on while the step submission,
        // the password task or the login session still has work.
        return super.updateAccountSelector()
            || passwordSubmitTask.hasPending()
            || loginSession.hasPending();
    }

    @Override
    protected void navigateBack() {
        AuthWizardActivity _this = this;
        // Back never leaves the wizard directly: only the discard choice runs
        // discardAuthentication, and the cancel choice is given no action.
        DialogBuilder.showChoice(
            getString(R.string.configurableFields_confirmDiscardAuthentication),
            _this::discardAuthentication,
            null,
            getText(R.string.configurableFields_discard),
            getText(R.string.configurableFields_cancel));
    }

    private void discardAuthentication() {
        if (loginSession != null)
            loginSession.cancelAll();
        // Pending login work is cancelled before the restart so none of it keeps running against
        // the discarded sign-in.
        RootActivity.restartApp();
    }

    @Override
    protected void onReady() {
        if (loginSession != null)
            loginSession.cancelAll();
        if (passwordSubmitTask != null)
            passwordSubmitTask.cancelAll();
        RootActivity.restartApp();
    }

    /**
     * Encrypts the password off the UI thread, then on success saves the ciphertext and resumes
     * the wizard that was held back in onStepChanged.
     */
    @RecordScoped
    private static class PasswordSubmitTask extends UnaryOperation<String> {

        @Inject
        CryptoService encryptor;

        @Inject
        AccountsLoader accountStore;

        @Inject
        AuthSessionState authSession;

        @Inject
        InstitutionSettings userSettings;

        @Inject
        MemberAccountSettings profileState;

        String encryptedPassword;

        /**
         * The UTF-8 bytes of the plaintext are encrypted, and the result is kept in a field for
         * saveAndProceed rather than returned.
         */
        protected void encryptPassword(String plaintext) {
            encryptedPassword = encryptor.encrypt(plaintext.getBytes(com.google.common.base.Charsets.UTF_8));
        }

        protected void saveAndProceed(String password) {
            // The same ciphertext goes to the accounts store and the member settings, and the
            // login becomes the last logged user id, all before the wizard moves on.
            accountStore.initialize(authSession.userLogin, encryptedPassword);
            profileState.encryptedPassword = encryptedPassword;
            userSettings.lastLoggedUserId = authSession.userLogin;
            // The host is looked up when the task completes, so a re-created activity is the one
            // resumed. It must be an AuthWizardActivity for the cast to hold, and the step and
            // values come from the submit task's last result.
            AuthWizardActivity host = (AuthWizardActivity) ResourceUtils.getCurrentActivity();
            host.onStepChanged(
                host.currentStep,
                host.submitTask.submittedValues,
                host.submitTask.nextStep,
                host.submitTask.isWizardFinished()
            );
        }

        protected void showError(String password) {
            DialogBuilder.showError(getLastError(), null);
        }

        @Override
        protected void doWork(String input) {
            encryptPassword(input);
        }

        @Override
        protected void onSuccess(String input) {
            saveAndProceed(input);
        }

        @Override
        protected void onFailure(String input) {
            showError(input);
        }
    }

    @Inject
    private PasswordSubmitTask passwordSubmitTask;

    /**
     * Finds each field named "Password" in the step, then returns the submitted value whose
     * fieldId matches that field's id. For example, a "Password" field with id "f2" and values
     * [("f1","bob"),("f2","pw")] gives "pw"; it returns null when no such field or value exists.
     */
    private static String findPassword(EventStep step, List<SubmitStepRequest.Value> values) {
        for (Field field : step.fields) {
            if (!"Password".equals(field.name))
                continue;
            // found password input
            for (SubmitStepRequest.Value value : values) {
                if (value.fieldId.equals(field.id)) {
                    // found password field value
                    return value.value;
                }
            }
        }
        return null;
    }
}
