/*
 * An abstract login screen that subclasses finish by supplying three hooks: a secure-flag update,
 * a back step and a provider of the account-selector operation. updateVisibility builds the
 * screen. On first creation it resets the auth, agreement and session stores, then wires the
 * biometric button, the username field, the quick-balance button, the debug menu and the app bar
 * images, and passes the launching intent to the login navigator. onRefreshData shows loading for
 * the provider's operation and onReady cancels it. Back navigation leaves the app instead of
 * returning to an earlier screen.
 */
package com.cylavel.mfm.login;

import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.fab.FabBuilder;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import roboguice.inject.InjectView;

public abstract class BaseLoginActivity extends MfmActivity
{
    static final int maxAttempts = 4;
    /**
     * Item ids for the debuggable-only menu, added in updateVisibility and matched again in
     * onMenuItemClicked.
     */
    private static final int MENU_DEBUG_INFO = 0;
    private static final int MENU_LOGIN = 1;
    /**
     * Supplies the username preset, the users map and the last logged-in user id that
     * updateVisibility reads.
     */
    @Inject
    InstitutionSettings loginState;
    /**
     * Its flags decide whether the quick-balance button is wired or hidden and whether a seasonal
     * app bar image is added.
     */
    @Inject
    SessionConfig featureFlags4;
    @Inject
    SessionStorageGateway sessionManager;
    @Inject
    AgreementUpdater authStateStore;
    @Inject
    Provider<AuthSessionState> authenticatorProvider;
    @Inject
    Provider<MemberAccountSettings> accountProvider;
    @Inject
    Provider<AgreementStatusProvider> authStepProvider;
    @InjectView(R.id.loginUsernameIcon)
    ImageView usernameIcon;
    @InjectView(R.id.loginField)
    SelectableClearableTextInput usernameInput;
    @InjectView(R.id.signin_button)
    Button signInButton;
    @InjectView(R.id.FormLoginFooter)
    Footer formFooter;
    @InjectView(R.id.loginQuickBalanceButton)
    View quickBalanceButton;
    @Inject
    private BiometricLoginController biometricLoginHelper;
    @Inject
    private BiometricFeatureController biometricManager;
    @Inject
    private AuthComponent authSessionCleaner;
    @Inject
    private QuickBalanceManager quickBalanceManager;
    @Inject
    private AppStartup fieldValidator;
    @Inject
    private LoginNavigator loginNavigator;

    public BaseLoginActivity() {
        // Passes the region and an options chain: app bar visible, fullscreen, transparent status
        // bar and an extended app bar ratio.
        super(UiRegionRegistry.resetDeepLinkRegion, new Options().setAppBarVisible(true).withFullscreen().withTransparentStatusBar().setAppbarRatio(AppbarRatio.EXTENDED));
    }

    @Override
    protected void updateVisibility() {
        MfmApp.initOnce();

        // The three resets run only when isFirstCreate is true, so later passes through this
        // method keep the current auth, agreement and session state.
        if (isFirstCreate()) {
            authSessionCleaner.reset();
            authStateStore.reset();
            sessionManager.reset();
        }

        // Subclass hook, called before any view is wired.
        updateSecureFlag();

        // Without an activation ID, fall back to the one bundled in the resources.
        if (StringUtils.isEmpty(IwsHosts.getHost()) && !ResourceConstants.showActivation) {
            IwsHosts.setHost(ResourceUtils.getString(R.string.activationID));
        }

        // Layout params for the biometric login button
        var params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the floating button to the app bar at its bottom end corner, inset from the
        // right by the margin16 dimension.
        params.setAnchorId(R.id.appbarLayout);
        params.gravity = Gravity.BOTTOM | GravityCompat.END;
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin16);

        // Setup Floating Action Button
        showFab(new FabBuilder(biometricManager.getFailureLimit())
                .withLayoutParams(params)
                .withContentDescription(getString(R.string.accessibilityBiometricLoginButton)),
            false);

        LoginFlow2.bind(usernameInput, loginState.preset);

        // Tint the username icon depending on whether the field is empty
        ViewListeners.addTextWatcher(usernameInput.getEditText(), new SimpleTextWatcher()
        {
            @Override
            public void afterTextChanged(final Editable s) {
                // The icon takes the hint colour while the field is empty and the
                // primary-on-background colour once it holds text.
                AndroidUtils.setImageTint(usernameIcon,
                        ResourceUtils.getColor(StringUtils.isEmpty(s) ? R.color.textHint
                                : com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
            }
        });

        // When the flag is off the button is set to GONE, so it takes up no space in the layout.
        if(featureFlags4.quickBalanceEnabled) {
            ViewListeners.setOnClickListener(quickBalanceButton, this::launchQuickBalance);
        }
        else {
            quickBalanceButton.setVisibility(View.GONE);
        }

        // Debuggable builds get two menu items, ordered 0 and 1: debug info and a login entry.
        if (MfmApplication.DebugFlags.debuggable) {
            addMenuItem(0, MENU_DEBUG_INFO, 0, R.string.menuDebugInfo, 0);
            addMenuItem(0, MENU_LOGIN, 1, R.string.labelLogin, 0);
        }

        if(featureFlags4.seasonalLogoEnabled) {
            // Joda months run from 1 to 12. March to May picks spring, June to August summer and
            // September to November fall. Every other month falls through to winter, so month 12
            // gives winter.
            final var month = org.joda.time.LocalDate.now().getMonthOfYear();

            addAppbarImage((month >= 3 && month <= 5)
                    ? ResourceUtils.getDrawableId("spring")
                    : (month >= 6 && month <= 8)
                    ? ResourceUtils.getDrawableId("summer")
                    : (month >= 9 && month <= 11)
                    ? ResourceUtils.getDrawableId("fall")
                    : ResourceUtils.getDrawableId("winter"), true);
        }

        // The logo is always added, after any seasonal image, with false as the second argument
        // where the seasonal image uses true.
        addAppbarImage(R.drawable.logo, false);

        if(isFirstCreate()) {
            // Looks up the last logged-in user by id in the users map and hands that entry, with
            // the intent, to the navigator before the session state is reset.
            loginNavigator.handleIntent(getIntent(),
                    (MemberAccountSettings) loginState.getUsersByKey().get(loginState.lastLoggedUserId));
            LoginFlow.resetSessionState();
        }

        // Runs on every call, not only on first creation.
        fieldValidator.failPendingAuth();
    }

    private void launchQuickBalance() {
        quickBalanceManager.launch(null);
    }

    @Override
    protected void onPreCreate2() {
        // The subclass back step runs first. After it, biometrics are set to turn off when the
        // session ends and the biometric button is bound to the username text currently in the
        // field.
        performBack();

        biometricManager.disableOnSessionEnd();

        onText(usernameInput.getEditText().getText().toString());
    }

    @Override
    protected void navigateBack() {
        // Back leaves the app rather than going to an earlier activity.
        RootActivity.exitApp();
    }

    @Override
    protected void onRefreshData() {
        // Passes a one-element array holding the provider's operation, or null as
        // LangUtils.getOrNull returns it, to the loading display.
        showLoading(new UnaryOperation[]{LangUtils.getOrNull(updateAccountSelector())});
    }

    @Override
    protected void onReady() {
        // Cancels any pending work of the operation obtained from the same subclass provider that
        // onRefreshData uses.
        UnaryOperation.cancelPending(updateAccountSelector());

        LoginFlow.clearCaches();
    }

    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        // Every item returns true, including ids not matched by either case.
        switch (item.getItemId()) {
            case MENU_DEBUG_INFO:
                // Shows the activation host, version code, device manufacturer and user agent in
                // one dialog.
                MfmApp.showDialog(
                    "ActivationID: " + IwsHosts.getHost() +
                        "\nVersionCode: " + AppContextHolder.versionCode +
                        "\nDevice manufacturer: " + Build.MANUFACTURER +
                        "\nUserAgent: " + ResourceUtils.userAgent,
                    getString(R.string.menuDebugInfo));
                break;
            case MENU_LOGIN:
                ActivityLauncher.start(LoginActivity.class);
                break;
        }
        return true;
    }

    @Override
    protected void onPermissionsGranted(
            final int requestCode,
            final Object requestExtra,
            final String[] permissions,
            final List<String> denial) {
        // Forwards every permission result to the navigator, whatever the request code or denials.
        loginNavigator.onPermissionsResult();
    }

    private void onText(final String value) {
        // Passes the username and the view with id floatingActionButton to the biometric helper.
        biometricLoginHelper.bindView(value, findViewById(R.id.floatingActionButton));
    }

    /**
     * Subclass hook, called from updateVisibility before the screen is wired.
     */
    abstract void updateSecureFlag();

    /**
     * Subclass hook, called first in onPreCreate2.
     */
    abstract void performBack();

    /**
     * Supplies the operation that onRefreshData shows loading for and that onReady cancels.
     */
    abstract Provider<? extends UnaryOperation> updateAccountSelector();
}
