/*
 * Lists the accounts from the accounts store as tappable rows, with a remember checkbox, and
 * starts sign-in for the account that is tapped. A tap disables navigation, logs an analytics
 * event and copies the checkbox into the auth session state. If the user was not signed in at
 * first creation, it then starts a SessionAuthTask. Otherwise it stores the account number as the
 * session, starts the RefreshTokenLogin task and fires the registered callbacks. The static
 * callbacks list is shared with AccountSelectorDialog, which also fires and clears it.
 */
package com.cylavel.mfm.account_selector;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavel.common.android.ServiceRegistry;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.MemberAccountSettings;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AgreementStatusProvider;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.login.SessionAuthTask;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import roboguice.inject.InjectView;

/**
 * Screen for choosing one of the member accounts.
 */
public class AccountSelectorActivity extends MfmActivity {

    /**
     * Listeners notified once a member account has been selected.
     */
    public static List<AccountSelectionCallback> callbacks = new ArrayList<>();

    /**
     * Used only to persist memberAccountSettings after the remember box is unchecked.
     */
    @Inject
    private EltenixManager accountSelectorController;
    @Inject
    private MemberAccountSettings memberAccountSettings;
    @Inject
    private AuthComponent accountsProvider2;
    @Inject
    private AgreementUpdater authService;
    @Inject
    private AccountsStore memberAccountsLoader;
    @Inject
    private Provider<AuthSessionState> authSessionProvider;
    /**
     * Supplies the refresh-token task started on selection; the same provider goes to
     * cancelPending in onReady and to showLoading in onRefreshData.
     */
    @Inject
    private Provider<RefreshTokenLogin> accountSelectorProvider;
    @Inject
    private AgreementStatusProvider rootNavigator;

    @InjectView(R.id.accountsList)
    private LinearLayout accountsListLayout;
    @InjectView(R.id.rememberThisAccount)
    private CheckBox rememberCheckBox;

    /**
     * Set on the first tap and applied again in updateVisibility, so a rebuilt screen keeps
     * navigation disabled while sign-in runs.
     */
    @RecordManaged
    private boolean hasSelectedAccount;
    /**
     * Computed only on first create, so later rebuilds keep the value captured before any sign-in;
     * it picks the sign-in path and the back behaviour.
     */
    @RecordManaged
    private boolean requiresLogin;

    /**
     * Appends without a duplicate check; the list is emptied only after a selection fires it, so
     * each registration is fired at most once.
     */
    public static void registerCallback(AccountSelectionCallback callback) {
        callbacks.add(callback);
    }

    public AccountSelectorActivity() {
        super(UiRegionRegistry.cardhubRegion, new Options()
            .withRootScreen()
            .setAppBarVisible(ServiceRegistry.injector.getInstance(AuthComponent.class).isSignedIn()));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.account_selector_activity);
        setTitle(R.string.accountSelectorScreenTitle);
        if(isFirstCreate()) {
            requiresLogin = !accountsProvider2.isSignedIn();
        }
        List<MemberAccount> memberAccounts = memberAccountsLoader.accounts;
        for(int i = 0; i < memberAccounts.size(); ++i) {
            final MemberAccount memberAccount = memberAccounts.get(i);
            // Inflated with no parent and attached explicitly below, after its labels and click
            // listener are set.
            View row = ViewListeners.inflateStyledView(R.layout.list_item_account_selector,null);
            ((TextView) row.findViewById(R.id.memberAccountLabel)).setText(memberAccount.maskedNumber);
            ((TextView) row.findViewById(R.id.bankAccountsLabel)).setText(StringUtils.join(memberAccount.accounts, '\n'));
            ViewListeners.setOnClickListener(row, ()->selectMemberAccount(memberAccount));
            accountsListLayout.addView(row);
            // Dividers go only between rows: with three accounts, dividers follow indices 0 and 1
            // but not 2.
            if (i < memberAccounts.size() - 1) {
                ViewListeners.inflateStyledView(R.layout.account_selector_divider, accountsListLayout);
            }
        }
        rememberCheckBox.setChecked(memberAccountSettings.defaultMemberNumberHash != null);
        // Attached after setChecked so that restoring the initial state does not call
        // onRememberChanged.
        rememberCheckBox.setOnCheckedChangeListener(this::onRememberChanged);
        if (hasSelectedAccount) {
            setNavigationEnabled(false);
        }
    }

    private void selectMemberAccount(MemberAccount memberAccount) {
        tracer.reset();

        setNavigationEnabled(false);
        hasSelectedAccount = true;

        if (!authService.isActive()) {
            authService.setAgreementStatus(rootNavigator.getAgreementStatus());
        }
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
            .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
            .put(AnalyticsMetaField.RESULT_KEY, "SELECT_MEMBER_ACCOUNT"));
        final AuthSessionState authSessionState = authSessionProvider.get();
        // hasCredentials reflects the checkbox at the moment of the tap, not when it was toggled.
        authSessionState.hasCredentials = rememberCheckBox.isChecked();
        // On this path the callbacks are neither fired nor cleared.
        if (requiresLogin) {
            new SessionAuthTask(memberAccount.number).start();
        } else {
            authSessionState.session = memberAccount.number;
            accountSelectorProvider.get().start();
            for(AccountSelectionCallback callback : callbacks) {
                callback.onSelected();
            }
            // Cleared after firing so a later selection, here or in the dialog, does not notify
            // the same listeners again.
            callbacks.clear();
        }
    }

    /**
     * Only unchecking acts: it clears the stored hash and saves it at once. Checking the box
     * changes nothing until a selection reads it into hasCredentials.
     */
    private void onRememberChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            memberAccountSettings.defaultMemberNumberHash = null;
            accountSelectorController.save();
        }
    }

    @Override
    protected void navigateBack() {
        // Back only closes this screen when the session is valid and no login was required at
        // first creation; otherwise the app restarts.
        if(session.isSessionValid() && !requiresLogin) {
            finish();
        } else {
            RootActivity.restartApp();
        }
    }

    @Override
    protected void onReady() {
        // Pending refresh-token work from the provider is cancelled first, before the session
        // check can restart the app.
        UnaryOperation.cancelPending(accountSelectorProvider);
        // restart if the session is no longer active
        if (!session.isSessionValid()) {
            RootActivity.restartApp();
        }
    }

    @Override
    protected void onRefreshData() {
        // Passes the refresh-token task to showLoading, or null when getOrNull yields none.
        showLoading(LangUtils.getOrNull(accountSelectorProvider));
    }

    public interface AccountSelectionCallback {
        void onSelected();
    }
}
