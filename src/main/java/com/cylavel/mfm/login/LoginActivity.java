/*
 * Builds the login screen and keeps it in step with LoginViewModel. updateVisibility first obtains
 * the view model, then wires each area of the screen. Text typed into the username and password
 * fields reaches the view model through text watchers. The view model's username, password,
 * remember, loading and biometric states come back through LiveData observers, and these skip
 * values the fields already show so the two sides don't echo each other. Sign-in runs a root check
 * and then onAuthError, which validates through the view model and shows a dialog for the returned
 * error. The two nested dialogs reach the current LoginActivity through
 * ResourceUtils.getCurrentActivity and call its private members.
 */
package com.cylavel.mfm.login;

import com.cylavel.mfm.UiRegionRegistry;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.PopUpNotifier;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.RootDetector;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UserProfile;
import com.cylavel.mfm.biometric.BiometricFeatureController;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.IwsHosts;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.eltenix.EltenixUtils;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.security.CryptoService;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.fab.FabBuilder;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.voice_assistant.VoiceAssistantHelper;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

/**
 * Initial login screen.
 */
public class LoginActivity extends MfmActivity {

    /**
     * Lists saved user profiles. Picking a row finishes the dialog activity with that profile's
     * userId as its result; onResult then applies a result, or the lack of one, to the login
     * screen.
     */
    private static class UserSelectDialog extends DialogBuilder {
        private UsernameSelectAdapter userAdapter;

        private UserSelectDialog() {
            setTitleRes(R.string.labelSelectUserLogin);
            setNoContentPadding();
            setTitleAppearance(R.style.Body1_TextDisabledOnBackground);
            setFinishIfUnavailable();
            setCancelableOnTouchOutside();
            setAccessibilityTitle(ResourceUtils.getString(R.string.accessibilitySelectUserDialog));
        }

        @Override
        protected void addMessageView(ViewGroup contentLayout) {
            ListView usernameListView = (ListView) ViewListeners.inflateStyledView(R.layout.login_username_dropdown_dialog, null);
            // The adapter is kept in userAdapter because onUserSelected and onResult both read
            // from it, so addMessageView must have run before either of them is called.
            ViewListeners.setAdapter(usernameListView, userAdapter = new UsernameSelectAdapter());
            ViewListeners.setOnItemClickListener(usernameListView, this::onUserSelected);
            contentLayout.addView(usernameListView);
        }

        private void onUserSelected() {
            // ViewScope.getLastPosition supplies the clicked row index, which indexes the same
            // adapter the list was given.
            final int it = ViewScope.getLastPosition();
            UserProfile userProfile = (UserProfile) userAdapter.getItem(it);
            // The chosen userId is stored under DialogActivity.RESULT_KEY on the current activity,
            // and that activity is finished.
            ResourceUtils.getCurrentActivity().putResult(DialogActivity.RESULT_KEY, userProfile.userId).finish();
        }

        @Override
        protected void onResult(Object result) {
            final LoginActivity activity = (LoginActivity) ResourceUtils.getCurrentActivity();
            final String username;
            // A null result leaves three cases. If the username now in the field is among the
            // adapter's deleted usernames, username becomes an empty string so the field is
            // cleared. Otherwise it stays null and the field is left as is. In both cases the
            // dropdown arrow is refreshed so it matches the current saved-user set.
            if (result == null) {
                String currentUsername = activity.getUsername();
                if (userAdapter.getDeletedUsernames().contains(currentUsername)) {
                    username = "";
                } else {
                    username = null;
                }
                activity.updateUsernameDropdown();
            } else {
                username = result.toString();
            }
            // A non-null username, either a picked id or the empty string, goes to the view model.
            // For the empty case, focus moves to the username field so a new name can be typed.
            if (username != null) {
                activity.loginWithUsername(username);
                if (StringUtils.isEmpty(username)) {
                    activity.usernameField.requestFocus();
                }
            }
        }
    }


    /**
     * Confirmation shown when validation answers CONFIRM_PASSWORD_SAVE. OK adds the current
     * username to noSavePasswordWarningUserIds and runs onAuthError again. Any other result
     * unchecks remember in the view model.
     */
    private static class SavePasswordDialog extends DialogBuilder {
        private SavePasswordDialog() {
            setTitle2(ResourceUtils.getString(R.string.titleAccountLogin));
            setMessage(MfmApp.getServiceConfig().savePasswordMessage);
            addCancelButton();
            addOkButton();
        }

        @Override
        protected void onResult(Object result) {
            final LoginActivity activity = (LoginActivity) ResourceUtils.getCurrentActivity();
            // result is compared by identity with OK_LABEL, so only that exact object counts as
            // confirmation.
            if (result == OK_LABEL) {
                MfmApp.getInstitution().noSavePasswordWarningUserIds.add(activity.getUsername());
                activity.onAuthError();
            } else {
                activity.viewModel.setRememberChecked(false);
            }
        }
    }


    @Inject private BiometricLoginController biometricHelper;
    @Inject private BiometricFeatureController biometricController;

    @InjectView(R.id.login_mwVersionLabel) private TextView mwVersionLabel;
    @InjectView(R.id.loginIwsLastUpdate) private TextView iwsLastUpdateLabel;
    @InjectView(R.id.loginTrustUserInstalledCertificatesWarning) private View trustUserCertificatesWarning;
    @InjectView(R.id.loginAppDebuggableWarning) private View appDebuggableWarning;

    @Inject private InstitutionSettings appSettings;
    @Inject private SessionConfig iwsConfig;

    @Inject
    private LoginNavigator loginIntentHandler;

    /**
     * Key passed with the username focus listener to ViewListeners.setOnFocusChangeListener.
     */
    private static final Object focusTag = new Object();

    @InjectView(R.id.loginField) private SelectableClearableTextInput usernameField;
    @InjectView(R.id.passwordField) SelectableClearableTextInput passwordInput;

    @InjectView(R.id.loginUsernameIcon) private ImageView usernameIcon;
    @InjectView(R.id.loginPasswordIcon) private ImageView passwordIcon;

    @InjectView(R.id.login_saveCredsCheckbox) private CompoundButton saveCredsCheckbox;

    @InjectView(R.id.signin_button) private Button signInButton;

    @InjectView(R.id.FormLoginFooter) private Footer formFooter;

    @InjectView(R.id.loginScreenLinksView) private View linksView;
    @InjectView(R.id.loginScreenLinksLeft) private TextView linksLeft;
    @InjectView(R.id.loginScreenLinksCenter) private TextView linksCenter;
    @InjectView(R.id.loginScreenLinksRight) private TextView linksRight;

    @InjectView(R.id.loginScreenButtonsViewGroup) private ViewGroup buttonsViewGroup;

    /**
     * The value 0 serves two roles: it is the first addMenuItem argument for the debug item, and
     * it is the case label that onMenuItemClicked handles.
     */
    private static final int DEFAULT_FLAGS = 0;

    private LoginViewModel viewModel;
    /**
     * Set by the first username state that differs from the field. The initial focus choice
     * (username when there is none, password otherwise) therefore happens once per activity
     * instance.
     */
    private boolean focusRequested;

    /**
     * Used by both the sign-in button and the password field's editor action. It passes
     * validation, wrapped in PopUpNotifier.runWithNotifications, as the continuation of
     * RootDetector.checkRootWarning, so the root warning comes first.
     */
    private final Runnable onSignIn = () -> ResourceUtils.injector.getInstance(RootDetector.class)
            .checkRootWarning(() -> PopUpNotifier.runWithNotifications(this::onAuthError));

    public LoginActivity() {
        super(UiRegionRegistry.resetDeepLinkRegion,
                new Options().setAppBarVisible(true)
                        .withFullscreen()
                        .withTransparentStatusBar()
                        .setAppbarRatio(MfmActivity.AppbarRatio.EXTENDED));
    }

    @Inject private Provider<ConvertUserLoginSession> accountSelectorProvider;
    @InjectView(R.id.loginQuickBalanceButton) private View quickBalanceButton;
    @Inject private QuickBalanceManager quickBalanceManager;
    @Inject private CryptoService cryptoManager;


    @Override
    protected void updateVisibility() {
        // ViewModelProvider scoped to this activity returns the same LoginViewModel across
        // configuration changes. It must be assigned before every setup call below, and before
        // onPreCreate2 uses it.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        setContentView(R.layout.login_activity);
        //override common layout param
        getContentRoot().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        setupUsernameField();
        setupPasswordField();
        setupSaveCredsCheckbox();
        setupIwsButtons();
        setupBiometricFab();
        updateLinksVisibility();
        setupIwsButtons2();
        setupQuickBalanceButton();
        setupVersionAndDebugInfo();
        setupTitleAndLogo();
        refreshLayout();
        viewModel.loadingData.observe(this, this::onLoadingChanged);
        MfmApp.initOnce();

        // Only on first creation, not after recreation, the launch intent goes to
        // loginIntentHandler together with the settings stored under lastLoggedUserId. A toast is
        // also shown when that intent carries a voice-assistant session token.
        if (isFirstCreate()) {
            loginIntentHandler.handleIntent(getIntent(), (MemberAccountSettings) appSettings.getUsersByKey().get(appSettings.lastLoggedUserId));
            final boolean isVoiceAssistantLogin = VoiceAssistantHelper.hasSessionToken(getIntent());
            if (isVoiceAssistantLogin) {
                AndroidUtils.showToastResource(R.string.voiceAssistantLoginMessage);
            }
        }
    }

    private void onLoadingChanged(Boolean loading) {
        if (loading == null) {
            return;
        }

        // Null states are ignored. Otherwise the spinner stays up while the view model is loading
        // or a biometric operation is pending.
        setLoading(loading || viewModel.hasPendingBiometric(), R.string.titlePleaseWait);
    }

    /**
     * Configures masking, hints and the dropdown arrow, then links the field and the view model
     * both ways: a text watcher sends edits up, and the usernameData observer writes states back.
     */
    private void setupUsernameField() {
        // A positive appSettings.state turns on masking, passed as the first argument to
        // MaskingTransformationMethod; zero or negative leaves the text unmasked.
        if (appSettings.state > 0) {
            usernameField.setTransformationMethod(new MaskingTransformationMethod(appSettings.state, 0));
        }
        usernameField.getEditText().setHint(appSettings.userIdLabel);
        usernameField.setHint(appSettings.userIdLabel);
        usernameField.setArrowContentDescription(getString(R.string.accessibilitySelectUserButton));
        usernameField.setArrowAnalyticsLabel(getString(R.string.selectUserArrow));
        usernameField.setOnClearClickListener(this::onUsernameClearClicked);
        updateUsernameDropdown();
        if (appSettings.state > 0) {
            usernameField.setTransformationMethod(new MaskingTransformationMethod(appSettings.state, 0));
        }

        // onTextChanged keeps only the inserted characters, from start to start + count, so
        // afterTextChanged can send both the full text and the latest insertion to setCredentials.
        // For example, typing b after a gives s = ab, start = 1, count = 1 and lastText = b; a
        // deletion gives count = 0 and an empty lastText.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            private CharSequence lastText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.subSequence(start, start + count);
            }
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setCredentials(s.toString(),lastText);}
        }, new TextInputLayout[]{usernameField});
        // Focus changes on the username editor suspend the view model's text sync through
        // onPasswordEdited.
        ViewListeners.setOnFocusChangeListener(usernameField.getEditText(), focusTag, this::onPasswordEdited);

        viewModel.usernameData.observe(this, this::onUsernameChanged);
    }

    private void onUsernameClearClicked() {
        loginWithUsername(null);
    }

    private void onPasswordEdited() {
        viewModel.suspendTextSync();
    }

    private void onUsernameChanged(LoginViewModel.UsernameState state) {
        if (state == null) {
            return;
        }

        // Returns early when the field already shows this username. Otherwise the setText below
        // would fire the text watcher and send the same value back to the view model.
        if (StringUtils.equals(state.username, usernameField.getEditableText().toString())) {
            return;
        }

        if (!focusRequested) {
            focusRequested = true;
            // A null username focuses the username field; any other value, even an empty one,
            // focuses the password field.
            View focus = state.username == null ? usernameField : passwordInput;
            focus.requestFocus();
        }

        usernameField.setText(state.username);
        // Moves the caret to the end of the restored text.
        usernameField.getEditText().setSelection(usernameField.getEditableText().length());

        // The icon tint shows whether a username is present: the hint colour when it is null or
        // empty, the primary text colour otherwise.
        int colorId = StringUtils.isEmpty(state.username) ? R.color.textHint : com.cylavel.mfm.service.R.color.textPrimaryOnBackground;
        AndroidUtils.setImageTint(usernameIcon, ResourceUtils.getColor(colorId));
    }

    private void setupPasswordField() {
        // The IME action with id R.integer.imeActionId triggers the same onSignIn as the button.
        ViewListeners.setOnEditorActionListener(passwordInput.getEditText(), R.integer.imeActionId, onSignIn, true);
        passwordInput.setTransformationMethod(new MaskingTransformationMethod(0, iwsConfig.pageSize));

        // The inner edit-text hint has its colons removed, while the outer layout hint keeps the
        // label as it is.
        passwordInput.getEditText().setHint(StringUtils.replace(getString(R.string.labelPassword), ":", ""));
        passwordInput.setHint(getString(R.string.labelPassword));

        // Works like the username watcher: the inserted slice and the full text go to setPassword.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            private CharSequence lastText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s.subSequence(start, start+count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setPassword(s.toString(), lastText);
            }
        }, new TextInputLayout[]{passwordInput});

        viewModel.loginFieldData.observe(this, this::onPasswordChanged);
    }

    private void onPasswordChanged(LoginViewModel.PasswordFieldState state) {
        if (state == null) {
            return;
        }

        // Same echo guard as onUsernameChanged, but no focus or caret change follows.
        if (StringUtils.equals(state.password, passwordInput.getEditableText().toString())) {
            return;
        }

        passwordInput.setText(state.password);

        int colorId = StringUtils.isEmpty(state.password) ? R.color.textHint : com.cylavel.mfm.service.R.color.textPrimaryOnBackground;
        AndroidUtils.setImageTint(passwordIcon, ResourceUtils.getColor(colorId));
    }

    private void setupSaveCredsCheckbox() {
        viewModel.rememberData.observe(this, this::onRememberChanged);
        ViewListeners.setOnCheckedChangeListener(saveCredsCheckbox, this::onSaveCredsToggled);
    }

    private void onRememberChanged(LoginViewModel.RememberState state) {
        if (state == null) {
            return;
        }

        // The checkbox's visibility follows state.visible and its enabled flag follows
        // state.enabled.
        AndroidUtils.setVisible(saveCredsCheckbox, state.visible);
        saveCredsCheckbox.setText(state.label);
        saveCredsCheckbox.setEnabled(state.enabled);
        ViewListeners.setCheckedSilently(saveCredsCheckbox, state.checked);
    }

    private void onSaveCredsToggled() {
        // Sends the box's new checked state to the view model.
        viewModel.setRememberChecked(saveCredsCheckbox.isChecked());
    }

    private void setupIwsButtons() {
        ViewListeners.setOnClickListener(signInButton, onSignIn);
    }

    /**
     * Anchors the floating button to the bottom-end of the app bar, with its right margin taken
     * from R.dimen.margin16. biometricData then drives the button's look through
     * applyBiometricState.
     */
    private void setupBiometricFab() {
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        params.setAnchorId(R.id.appbarLayout);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin16);
        showFab(new FabBuilder(biometricController.getFailureLimit())
                        .withLayoutParams(params)
                        .withContentDescription(getString(R.string.accessibilityBiometricLoginButton)),
                false);

        viewModel.biometricData.observe(this, this::applyBiometricState);
    }

    private void applyBiometricState(BiometricLoginController.BiometricState state) {
        // The button is looked up by id on each state change rather than held in a field, and
        // applyView renders the state onto it.
        ImageView fab = (ImageView) findViewById(R.id.floatingActionButton);
        biometricHelper.applyView(fab, state);
    }

    private void setupQuickBalanceButton() {
        // When quick balance is disabled in the config, the button is set to GONE and gets no
        // click listener.
        if (iwsConfig.quickBalanceEnabled) {
            ViewListeners.setOnClickListener(quickBalanceButton, this::onQuickBalanceClicked);
        } else {
            quickBalanceButton.setVisibility(View.GONE);
        }
    }


    private void onQuickBalanceClicked() {
        quickBalanceManager.launch(null);
    }

    private void setupVersionAndDebugInfo() {
        if (iwsConfig.mwVersionEnabled) {
            mwVersionLabel.setText("MW " + MfmBaseRequest.getApiVersion());
        } else {
            mwVersionLabel.setVisibility(View.GONE);
        }
        // The user-certificate warning needs both the resource flag and a debuggable build; the
        // debuggable warning needs only the latter.
        AndroidUtils.setVisible(trustUserCertificatesWarning, ResourceConstants.trustUserInstalledCertificatesEnabled && AndroidUtils.isDebuggable());
        AndroidUtils.setVisible(appDebuggableWarning, AndroidUtils.isDebuggable());
        // When DebugFlags.debuggable is set, the IWS last-update label is shown and the debug-info
        // menu item is added; onMenuItemClicked handles that item.
        if (MfmApplication.DebugFlags.debuggable) {
            AndroidUtils.setVisible(iwsLastUpdateLabel, true);
            iwsLastUpdateLabel.setText("IWS Last Update:" + iwsConfig.iwsLastUpdate);
            addMenuItem(DEFAULT_FLAGS, 0, 0, R.string.menuDebugInfo, 0);
        }
    }

    private void setupTitleAndLogo() {
        setTitle(R.string.titleAccountLogin);
        if (iwsConfig.seasonalGreetingEnabled) {
            // The current month picks the seasonal image: 3 to 5 gives spring, 6 to 8 summer, 9 to
            // 11 fall, and 12, 1 and 2 fall through to winter. For example, month 7 gives summer.
            // The seasonal image is added before the logo.
            org.joda.time.LocalDate now = org.joda.time.LocalDate.now();
            int month = now.getMonthOfYear();
            int id;
            if (month >= 3 && month <= 5) {
                id = ResourceUtils.getDrawableId("spring");
            } else if (month >= 6 && month <= 8) {
                id = ResourceUtils.getDrawableId("summer");
            } else if (month >= 9 && month <= 11) {
                id = ResourceUtils.getDrawableId("fall");
            } else {
                id = ResourceUtils.getDrawableId("winter");
            }
            addAppbarImage(id, true);
        }
        addAppbarImage(R.drawable.logo, false);
    }

    private void refreshLayout() {
        MfmUtils.setFooterText(formFooter, MfmApp.getServiceConfig().loginScreen.footer.text, MfmApp.getServiceConfig().loginScreen.footer.link);
    }

    /**
     * Reloads saved credentials in the view model, then calls loginIntentHandler.processPending.
     * The Eltenix nudge is limited to first creation, so recreation does not repeat it.
     */
    @Override
    protected void onPreCreate2() {
        viewModel.reloadCredentials();
        loginIntentHandler.processPending();

        if (isFirstCreate()) {
            EltenixUtils.showNudge(this);
        }
    }

    /**
     * After any permission result the nudge is shown, whatever ended up in rejects, and then
     * loginIntentHandler is told that the result arrived.
     */
    @Override
    protected void onPermissionsGranted(int requestCode, Object stuff, String[] permissions, List<String> rejects) {
        EltenixUtils.showNudge(this);

        loginIntentHandler.onPermissionsResult();
    }

    /**
     * Returns true for every item, including ids other than 0, which get no action.
     */
    @Override
    protected boolean onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            // Menu id 0 is the debug-info item added in setupVersionAndDebugInfo.
            case DEFAULT_FLAGS:
                MfmApp.showDialog(
                                "ActivationID: " + IwsHosts.getHost() +
                                "\nVersionCode: " + AppContextHolder.versionCode +
                                "\nDevice manufacturer: " + Build.MANUFACTURER +
                                "\nUserAgent: " + ResourceUtils.userAgent,
                                getString(R.string.menuDebugInfo));
                break;
        }
        return true;
    }

    @Override
    protected void navigateBack() {
        // Back calls RootActivity.exitApp instead of the inherited back navigation.
        RootActivity.exitApp();
    }

    /**
     * Null comes from the clear button, and an empty string from UserSelectDialog when the current
     * user was deleted; both go to setUsername unchanged.
     */
    private void loginWithUsername(String username) {
        viewModel.setUsername(username);
    }

    /**
     * Called from setupUsernameField and from UserSelectDialog.onResult. The arrow is visible only
     * when at least one saved user exists; otherwise its click listener is
     * LangUtils.EMPTY_RUNNABLE instead of the selector.
     */
    private void updateUsernameDropdown() {
        usernameField.setArrowVisible(!appSettings.getUsersByKey().isEmpty());
        usernameField.setOnArrowClickListener(appSettings.getUsersByKey().isEmpty() ? LangUtils.EMPTY_RUNNABLE : LoginActivity::showUserSelector);
    }

    /**
     * Holds no reference to the activity; UserSelectDialog finds the current LoginActivity itself
     * when a result arrives.
     */
    private static void showUserSelector() {
        new UserSelectDialog().show();
    }

    /**
     * The whole row is removed up front when hideLinks is set or all three links are hidden. Past
     * that point, visibility depends only on url and text.
     */
    private void updateLinksVisibility() {
        SessionConfig.ChannelConfig headers = iwsConfig.headers;
        SessionConfig.LinkConfig left = headers.leftLink;
        SessionConfig.LinkConfig center = headers.centerLink;
        SessionConfig.LinkConfig right = headers.rightLink;
        boolean hideAllLinks = headers.hideLinks;
        if (hideAllLinks || left.hidden && center.hidden && right.hidden) {
            AndroidUtils.setVisible(linksView, false);
            return;
        }

        // A link is usable only when both its url and its text are non-blank. For example, if only
        // center has both, the row shows, only center is visible, and center's width becomes
        // WRAP_CONTENT below.
        boolean useLeft = StringUtils.isNotBlank(left.url) &&
                StringUtils.isNotBlank(left.text);
        boolean useCenter = StringUtils.isNotBlank(center.url) &&
                StringUtils.isNotBlank(center.text);
        boolean useRight = StringUtils.isNotBlank(right.url) &&
                StringUtils.isNotBlank(right.text);
        // The row shows if at least one link is usable, and setupLink still runs for all three so
        // the unusable ones are hidden.
        boolean show = useLeft || useCenter || useRight;
        AndroidUtils.setVisible(linksView, show);
        setupLink(linksLeft, left, useLeft);
        setupLink(linksCenter, center, useCenter);
        setupLink(linksRight, right, useRight);

        // a lone center link wraps its content, otherwise the links share the row
        linksCenter.getLayoutParams().width = (!useLeft && useCenter && !useRight) ?
                ViewGroup.LayoutParams.WRAP_CONTENT :
                0;
    }

    /**
     * Adds one inflated button for each timeout.buttons entry, but only when timeout.data is false
     * and the list is non-empty; otherwise buttonsViewGroup keeps its layout visibility. The first
     * child of each inflated group is taken as the Button.
     */
    private void setupIwsButtons2() {
        if (!iwsConfig.timeout.data && !CollectionUtils.isEmpty(iwsConfig.timeout.buttons)) {
            AndroidUtils.setVisible(buttonsViewGroup, true);
            for (SessionConfig.AlertConfig.ButtonConfig alert : iwsConfig.timeout.buttons) {
                final ViewGroup newInstance = (ViewGroup) ViewListeners.inflateStyledView(R.layout.login_activity_button, null);
                Button newButton = (Button) newInstance.getChildAt(0);
                newButton.setText(alert.label);
                // The lambda captures this iteration's alert, so each button navigates to its own
                // link.
                ViewListeners.setOnClickListener(newButton, () -> onIwsButtonClicked(alert));
                buttonsViewGroup.addView(newInstance);
            }
        }
    }

    private void onIwsButtonClicked(SessionConfig.AlertConfig.ButtonConfig alert) {
        deepLinkHelper.navigateTo(alert.link, true);
    }

    private static void setupLink(TextView linkView, SessionConfig.LinkConfig link, boolean show) {
        AndroidUtils.setVisible(linkView, show);
        if (show) {
            // Link text is parsed as HTML, and a click listener is attached only to links that are
            // shown.
            linkView.setText(AndroidUtils.fromHtml(link.text));
            ViewListeners.setOnClickListener(linkView, linkAction(link.url));
        }
    }

    /**
     * Captures the raw URL per link view. Surrounding whitespace is stripped only at click time,
     * in openDeepLink.
     */
    static Runnable linkAction(final String link) {
        return () -> openDeepLink(link);
    }

    private static void openDeepLink(String link) {
        ResourceUtils.injector.getInstance(DeepLinkNavigator.class)
                .navigateToUrl(StringUtils.strip(link));
    }

    public void onText(String inputText) {
        biometricHelper.bindView(inputText, (ImageView) findViewById(R.id.floatingActionButton));
    }

    /**
     * Trimmed, so surrounding spaces do not count toward the username that the dialogs and the
     * dropdown check read.
     */
    private String getUsername() {
        return usernameField.getEditText().getText().toString().trim();
    }

    private String getPassword() {
        return passwordInput.getEditText().getText().toString();
    }


    @Override
    protected void onReady() {
        // Hides loading, cancels whatever UnaryOperation has pending for accountSelectorProvider,
        // and clears the LoginFlow caches.
        viewModel.hideLoading();

        UnaryOperation.cancelPending(accountSelectorProvider);
        LoginFlow.clearCaches();
    }

    private static void showNoLockScreenDialog() {
        // The first callback opens the system's set-new-password screen; the second unchecks
        // remember.
        DialogBuilder.showMessage(null,
                ResourceUtils.getString(R.string.msgNoLockScreenPwd),
                LoginActivity::openSetNewPassword,
                LoginActivity::cancelNoLockScreen);
    }

    private static void openSetNewPassword() {
        // Set before startActivity, so it is already true when this activity is paused by the
        // system screen.
        ResourceUtils.injector.getInstance(AppStartup.class).activityInFlight = true;
        ResourceUtils.getCurrentActivity().startActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
    }

    private static void cancelNoLockScreen() {
        ((LoginActivity) ResourceUtils.getCurrentActivity()).viewModel.setRememberChecked(false);
    }


    @Override
    protected boolean handleDeepLink(UiRegion region, Intent data) {
        boolean isVoiceAssistantLogin = false;

        // The toast needs a non-null data argument and a session token in the activity's own
        // intent. The base class then handles the link and decides the return value.
        if (data != null) {
            isVoiceAssistantLogin = VoiceAssistantHelper.hasSessionToken(getIntent());
        }

        if (isVoiceAssistantLogin) {
            AndroidUtils.showToastResource(R.string.voiceAssistantLoginMessage);
        }

        return super.handleDeepLink(region, data);
    }

    public void updateSecureFlag() {
        viewModel.autoLoginIfSaved();
    }

    /**
     * validateLogin returns one AuthError. Three of its values show a dialog here, and any other
     * value passes the switch without showing anything.
     */
    private void onAuthError() {
        LoginViewModel.AuthError error = viewModel.validateLogin();
        switch (error) {
            case EMPTY_CREDENTIALS:
                // Example: with a userIdLabel of Member ID: the colon is removed,
                // msgUserIDPassword is appended after a space, and the combined text fills the
                // placeholder in msgVerifyEmpty2.
                String cred = StringUtils.replace(appSettings.userIdLabel, ":", "")
                        + " " + ResourceUtils.getString(R.string.msgUserIDPassword);
                String msg = String.format(ResourceUtils.getString(R.string.msgVerifyEmpty2), cred);
                MfmApp.showDialog(msg, ResourceUtils.getString(R.string.titleAccountLogin));
                break;
            case NO_SCREEN_LOCK:
                showNoLockScreenDialog();
                break;
            case CONFIRM_PASSWORD_SAVE:
                new SavePasswordDialog().show();
                break;
        }
    }
}
