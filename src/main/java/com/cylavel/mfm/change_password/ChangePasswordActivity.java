/*
 * Shows a password change form with three fields and an expandable list of policy rules, checks
 * the fields locally, then sends the encrypted current and new passwords to a profile service.
 * updateVisibility builds the views and wires the listeners. After the first submit click, every
 * text change re-runs validateFields without moving focus, while a submit click runs it with
 * focus. A passing submit builds a ResourceLoader through createChangePasswordTask. On success the
 * loader stores the encrypted new password and finishes the current activity; on failure it routes
 * server field errors back to showErrors. The @RecordManaged fields hold the submit, task and
 * expansion state that onRefreshData reapplies.
 */
package com.cylavel.mfm.change_password;

import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Provider;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ListenerArguments;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.personal_profile.ChangePasswordException;
import com.cylavel.mfm.personal_profile.PersonalProfileService;
import com.cylavel.mfm.personal_profile.json.ChangePasswordError;
import com.cylavel.mfm.personal_profile.json.ChangePasswordErrorDetails;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

public class ChangePasswordActivity extends MfmActivity {
    /**
     * Single static sentinel passed as the key when the focus listener on the new-password input
     * is registered.
     */
    private static final Object refreshKey = new Object();

    @Inject
    private FeatureSettingsRegistry2 featureSettingsStore;
    @Inject
    private MemberAccountSettings memberAccountSettings;
    @InjectView(R.id.currentPasswordField)
    private FloatingLabelTextInput currentPasswordField;
    @InjectView(R.id.newPasswordField)
    private FloatingLabelTextInput newPasswordField;
    @InjectView(R.id.confirmNewPasswordField)
    private FloatingLabelTextInput confirmPasswordField;
    @InjectView(R.id.policyRules)
    private TextView policyRulesView;
    @InjectView(R.id.expandPolicyRulesButton)
    private ImageView expandPolicyRulesButton;
    @InjectView(R.id.submitButton)
    private View submitButton;
    /**
     * Stays false until the first submit click. While it is false, validateFields returns true and
     * sets no errors, so typing before a submit never flags a field.
     */
    @RecordManaged
    private boolean submitAttempted;
    /**
     * Loader of the latest submit, or null if none has started; onRefreshData shows its loading
     * state whenever it is set.
     */
    @RecordManaged
    private ResourceLoader changePasswordTask;
    /**
     * Current expansion of the policy rules; onRefreshData applies it to the views again.
     */
    @RecordManaged
    private boolean policyRulesExpanded;

    public ChangePasswordActivity() {
        super(UiRegionRegistry.changePasswordRegion, new Options().withoutDrawer());
    }

    @Override
    protected void updateVisibility() {
        // views
        setContentView(R.layout.change_password_activity);
        setTitle(R.string.changePasswordTitle);

        // The settings lookup runs twice, because the first result serves only as the null check.
        // A null settings object, settings list or rule list gives null. Rules are joined with
        // HTML breaks, so rules "A" and "B" become "A<br/>B".
        var passwordPolicy = Optional.ofNullable(featureSettingsStore.getFeatureSettingsFor(InternalFeature.CHANGE_PASSWORD))
                .map(s -> featureSettingsStore.getFeatureSettingsFor(InternalFeature.CHANGE_PASSWORD).changePasswordSettings)
                .map(v -> StringUtils.join(v.userPasswordPolicyStrings, "<br/>"))
                .orElse(null);
        AndroidUtils.setTextOrHide(policyRulesView, AndroidUtils.fromHtml(passwordPolicy));

        // analytics
        ViewAnalytics.setAnalyticsLabel(currentPasswordField, "CURRENT_PASSWORD");
        ViewAnalytics.setAnalyticsLabel(newPasswordField, "NEW_PASSWORD");
        ViewAnalytics.setAnalyticsLabel(confirmPasswordField, "CONFIRM_PASSWORD");

        // listeners
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Passes false so that live revalidation updates the errors without taking focus
                // from the field being typed in.
                validateFields(false);
            }
        }, currentPasswordField, newPasswordField, confirmPasswordField);

        ViewAnalytics.setAnalyticsLabel(submitButton, "SAVE_PASSWORD");
        ViewListeners.setOnClickListener(submitButton, this::onSubmitClicked);
        ViewListeners.setOnClickListener(expandPolicyRulesButton, this::onExpandPolicyRulesClicked);

        // Tapping the rules text toggles them only when accessibility is off; the arrow button
        // toggles them in both cases.
        if (!AccessibilityUtils.isAccessibilityEnabled()) {
            ViewListeners.setOnClickListener(policyRulesView, this::onPolicyRulesClicked);
        }

        ViewListeners.setOnFocusChangeListener(newPasswordField.getEditText(), refreshKey, this::expandPolicyRulesOnFocus);
    }

    private void onSubmitClicked() {
        // Set before validating, so this click turns on error display and later text edits
        // revalidate as well.
        submitAttempted = true;
        submitIfValid();
    }

    private void onExpandPolicyRulesClicked() {
        setPolicyRulesExpanded(!policyRulesExpanded);
    }

    private void onPolicyRulesClicked() {
        setPolicyRulesExpanded(!policyRulesExpanded);
    }

    private void expandPolicyRulesOnFocus() {
        // Sets the expanded state from the boolean that ListenerArguments supplies for this focus
        // change, rather than toggling it.
        setPolicyRulesExpanded(ListenerArguments.getBoolean());
    }

    @Override
    protected void onRefreshData() {
        // After a submit the task is kept, so a refresh shows its loading state again.
        if (changePasswordTask != null) {
            showLoading(changePasswordTask);
        }
        // Reapplies the stored flag so that the icon, line limit and descriptions agree with it.
        setPolicyRulesExpanded(policyRulesExpanded);
    }

    private void submitIfValid() {
        if (!validateFields(true))
            return;

        startChangePassword();
    }

    /**
     * Returns false if any of the three fields fails. With focus true, only the first failing
     * field gets focus, because later branches request focus only while result is still true.
     * Example: current password filled, new empty, confirm "x". New gets the required error and
     * focus, confirm gets the mismatch error, and the result is false.
     */
    private boolean validateFields(boolean focus) {
        if (!submitAttempted)
            return true;
        boolean result = true;

        if (!MfmUtils.validateRequired(currentPasswordField)) {
            result = false;
            if (focus) {
                currentPasswordField.getEditText().requestFocus();
            }
        }
        if (StringUtils.isEmpty(newPasswordField.getEditText().getText())) {
            if (result && focus) {
                newPasswordField.getEditText().requestFocus();
            }
            newPasswordField.setError(ResourceUtils.getString(R.string.msgRequiredField));
            result = false;
        } else {
            newPasswordField.clearError();
        }
        // Fails when the confirmation is empty or differs from the new password in any character,
        // using an exact, case-sensitive string comparison.
        if (StringUtils.isEmpty(confirmPasswordField.getEditText().getText()) || !confirmPasswordField.getEditText().getText().toString().equals(newPasswordField.getEditableText().toString())) {
            if (result && focus) {
                confirmPasswordField.getEditText().requestFocus();
            }
            // An empty confirmation gets the required-field message; a non-empty one that differs
            // gets the not-equal message.
            confirmPasswordField.setError(ResourceUtils.getString(StringUtils.isEmpty(confirmPasswordField.getEditText().getText()) ? R.string.msgRequiredField : R.string.changePasswordPasswordsNotEqualError));
            result = false;
        } else {
            confirmPasswordField.clearError();
        }

        return result;
    }

    private void startChangePassword() {
        // Passes method references rather than strings, so the field text is read only when the
        // loader calls the providers, not at this point.
        changePasswordTask = createChangePasswordTask(this::getCurrentPassword, this::getNewPassword);
        // The value returned by getLatest is not used; success and failure are handled in the
        // loader's callbacks.
        changePasswordTask.getLatest();
    }

    private String getCurrentPassword() {
        return currentPasswordField.getEditableText().toString();
    }

    private String getNewPassword() {
        return newPasswordField.getEditableText().toString();
    }

    /**
     * Updates every view that depends on the flag: the arrow icon, the button's description and
     * analytics label, and the rules view's line limit and description. Collapsed shows one line;
     * expanded allows Integer.MAX_VALUE lines.
     */
    private void setPolicyRulesExpanded(boolean expanded) {
        policyRulesExpanded = expanded;
        expandPolicyRulesButton.setImageResource(expanded ?
                R.drawable.mask_arrow_up : R.drawable.mask_arrow_down);
        expandPolicyRulesButton.setContentDescription(ResourceUtils.getString(expanded ?
                R.string.changePasswordCollapseButtonContentDescription : R.string.changePasswordExpandButtonContentDescription));
        ViewAnalytics.setAnalyticsLabel(expandPolicyRulesButton, getString(expanded ?
                R.string.analyticsCollapsePolicyRulesButton : R.string.analyticsExpandPolicyRulesButton));
        policyRulesView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
        // The description template receives the current rules text under the key policyRules.
        policyRulesView.setContentDescription(MfmApp.formatString(ResourceUtils.getString(expanded ?
                        R.string.changePasswordPolicyRulesExpandedContentDescription : R.string.changePasswordPolicyRulesCollapsedContentDescription),
                ImmutableMap.of("policyRules", policyRulesView.getText())));
    }

    /**
     * Static, so it reaches the screen only through MfmApp.getCurrentActivity(). Both providers
     * are read on the executor during onFetched.
     */
    static ResourceLoader createChangePasswordTask(Provider<String> currentPasswordProvider,
                                                   Provider<String> newPasswordProvider) {
        return new ResourceLoader() {
            @Inject
            ExecutorService executor;
            @Inject
            CryptoService crypto;
            @Inject
            PersonalProfileService service;
            @Inject
            MemberAccountSettings memberAccountSettings;
            Future<String> oldPasswordFuture;
            Future<String> newPasswordFuture;
            @Inject
            private EltenixManager eltenixManager;

            @Override
            protected void onFetched() {
                // Both encryptions are submitted together to the injected executor; their futures
                // are read in the later callbacks.
                oldPasswordFuture = executor.submit(() -> encryptCurrentPassword(currentPasswordProvider));
                newPasswordFuture = executor.submit(() -> encryptNewPassword(newPasswordProvider));
            }

            @Override
            protected void onLoadBody() throws InterruptedException, ExecutionException {
                // get() blocks until each encryption finishes, and an encryption failure surfaces
                // as ExecutionException.
                service.changePassword(oldPasswordFuture.get(), newPasswordFuture.get());
            }

            @Override
            protected void onLoadAsyncBody() throws InterruptedException, ExecutionException {
                // Reads the same completed future, so the stored encrypted password is exactly the
                // value sent to the service.
                memberAccountSettings.encryptedPassword = newPasswordFuture.get();
                eltenixManager.refresh();
                // Finishes whichever activity is current at this point. The success snackbar is
                // deferred through runWhenReady to the activity that is ready afterwards.
                MfmApp.getCurrentActivity().finish();
                ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE).put(AnalyticsMetaField.SCREEN, "ADV_CHANGE_PASSWORD").put(AnalyticsMetaField.ACTION, "MW_REQUEST").put(AnalyticsMetaField.RESULT_KEY, "CHANGE_PASSWORD_SUCCESS"));
                ActivityContext.runWhenReady(this::showSuccessMessage);
            }

            private void showSuccessMessage() {
                MfmApp.getCurrentActivity().showSnackbar(ResourceUtils.getString(R.string.changePasswordSuccessMessage));
            }

            @Override
            protected void onCancelBody() {
                ViewAnalytics.sendEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE).put(AnalyticsMetaField.SCREEN, "ADV_CHANGE_PASSWORD").put(AnalyticsMetaField.ACTION, "MW_REQUEST").put(AnalyticsMetaField.RESULT_KEY, "CHANGE_PASSWORD_FAILED"));
                // Requires the current activity to be a ChangePasswordActivity; any other activity
                // makes this cast throw ClassCastException.
                var activity = (ChangePasswordActivity) MfmApp.getCurrentActivity();
                // Server validation errors are mapped onto the fields; any other failure gets the
                // generic request error.
                if (this.getLastError() instanceof ChangePasswordException) {
                    activity.showErrors(((ChangePasswordException) this.getLastError()).errorDetails);
                } else {
                    activity.showRequestError(this, R.string.changePasswordUnknownError);
                }
            }

            // Encrypts the UTF-8 bytes of the password; the method body is identical to
            // encryptNewPassword.
            private String encryptCurrentPassword(Provider<String> passwordProvider) {
                return crypto.encrypt(passwordProvider.get().getBytes(com.google.common.base.Charsets.UTF_8));
            }

            private String encryptNewPassword(Provider<String> passwordProvider) {
                return crypto.encrypt(passwordProvider.get().getBytes(com.google.common.base.Charsets.UTF_8));
            }
        };
    }

    /**
     * Splits the server errors by property, and errors for any other property are dropped. If an
     * old-password message exists, only the current password is cleared and focused; otherwise the
     * new and confirmation fields are cleared. Example: OLD "wrong" plus NEW "too short" clears
     * and focuses the current field, shows both messages, and keeps the new password text.
     */
    private void showErrors(ChangePasswordErrorDetails errorDetails) {
        var oldPasswordErrors = CollectionUtils2.filter(errorDetails.errors,
                (Predicate<ChangePasswordError>) ChangePasswordActivity::isOldPasswordError);
        var oldPasswordMessages = CollectionUtils.collect(oldPasswordErrors, ChangePasswordActivity::getOldPasswordErrorMessage);

        var newPasswordErrors = CollectionUtils2.filter(errorDetails.errors,
                (Predicate<ChangePasswordError>) ChangePasswordActivity::isNewPasswordError);
        var newPasswordMessages = CollectionUtils.collect(newPasswordErrors, ChangePasswordActivity::getNewPasswordErrorMessage);

        if (CollectionUtils2.isNotEmpty(oldPasswordMessages)) {
            this.currentPasswordField.setText(null);
            this.currentPasswordField.getEditText().requestFocus();
        } else {
            this.newPasswordField.setText(null);
            this.confirmPasswordField.setText(null);
            this.newPasswordField.getEditText().requestFocus();
        }
        // Messages are joined with HTML breaks, and an empty list joins to an empty string. The
        // confirmation error is always cleared.
        this.currentPasswordField.setError(AndroidUtils.fromHtml(StringUtils.join(oldPasswordMessages, "<br/>")));
        this.newPasswordField.setError(AndroidUtils.fromHtml(StringUtils.join(newPasswordMessages, "<br/>")));
        this.confirmPasswordField.setError(null);
    }

    private static boolean isOldPasswordError(ChangePasswordError errorDetail) {
        // Compares the enum constants by identity.
        return errorDetail.propertyName == ChangePasswordError.Property.OLD_PASSWORD;
    }

    private static String getOldPasswordErrorMessage(ChangePasswordError errorDetail) {
        return errorDetail.errorMessage;
    }

    private static boolean isNewPasswordError(ChangePasswordError errorDetail) {
        return errorDetail.propertyName == ChangePasswordError.Property.NEW_PASSWORD;
    }

    private static String getNewPasswordErrorMessage(ChangePasswordError errorDetail) {
        return errorDetail.errorMessage;
    }
}
