/*
 * Member-scoped startup for a logged-in session. initialize records the first-login time and
 * registers the MFM feature. When the session flag is enabled, it also starts quick balance,
 * startup tasks, wearable sync and widget refresh. It then starts the eBill, account-settings and
 * investment loads, marks the member state dirty with its initialization time, runs resume tasks
 * and checks agreements. The background loads chain their follow-ups through thenRun.
 * buildAccountsJson renders the landing target template with the current accounts.
 */
package com.cylavel.mfm;

import android.os.SystemClock;

import com.cylavel.mfm.accounts.AccountJsModel;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.billpay.EbillService;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.wear.WearableHelper;
import com.cylavel.mfm.widget.WidgetRefresher;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Initializes the member session.
 */
@MemberScoped
public class MemberSessionInitializer {

    @Nullable
    public String pendingTarget;
    @Inject
    private AppStartup featureFlags;
    @Inject
    private InstitutionSettings memberSession;
    @Inject
    private SessionConfig appConfig;
    @Inject
    private EltenixManager accountsLoader;
    @Inject
    private AccountsService accountList;
    @Inject
    private Provider<EbillService> billPayProvider;
    @Inject
    private Provider<AccountsService> accountTaskProvider;
    @Inject
    private FeatureSettingsRegistry2 accountsState;
    @Inject
    private NotificationManager2 syncController;
    @Inject
    private QuickBalanceManager quickBalance;
    @Inject
    private AgreementUpdater authSession;
    @Inject
    private MemberState memberState;
    @Inject
    private AuthSessionState memberSettings;
    @Inject
    private InvestmentsService investments;
    @Inject
    private AccountPreferences wearState;

    @Inject
    private MemberSessionInitializer() {
    }

    public void initialize() {
        // This local holds the last logged user's settings. The field with the same name, used
        // below as this.memberSettings, is the auth session state.
        final MemberAccountSettings memberSettings = memberSession.getLastLoggedUser();

        // Records the time of the first login
        if (memberSettings.firstLoginTime == 0) {
            // Zero means unset, so the first call stores the current wall-clock time and later
            // calls keep it.
            memberSettings.firstLoginTime = System.currentTimeMillis();
        }

        accountsState.putFeatureIfAbsent(InternalFeature.MFM, new FeatureSettings(InternalFeature.MFM.name()));

        if (this.memberSettings.enabled) {
            quickBalance.ensureEnabled();
            syncController.scheduleStartupTasks();
            WearableHelper.startWearableSync();
            WidgetRefresher.refreshIfChanged();
        }
        if (appConfig.billPay.ebill.enabled) {
            EbillService ebillService = billPayProvider.get();
            // Starts the eBill settings load only when none is running, none has finished and no
            // settings exist, so a repeated initialize does not start a second load. Once the load
            // finishes, unpaid eBills are refreshed.
            if (!ebillService.settingsLoader.isLoading() && !ebillService.settingsLoader.isLoaded() && ebillService.settings == null) {
                ebillService.settingsLoader.load().thenRun(() -> refreshUnpaidEbills(ebillService));
            }
        }
        accountTaskProvider.get().settingsTask.start();
        if (accountsState.isFeatureEligible(InternalFeature.INVESTMENTS.name())) {
            // After the investment accounts load, refreshAccountCache sets the wearable flag and
            // runs accountsLoader.update a second time.
            investments.getAccountsLoader().load().thenRun(this::refreshAccountCache);
            investments.getSettingsLoader().refresh();
        }

        memberSession.publicKeyRegistered = true;

        accountsLoader.update();

        memberState.isDirty = true;
        // elapsedRealtime counts from boot, so this timestamp is not affected by wall-clock
        // changes.
        memberState.initializedAtElapsed = SystemClock.elapsedRealtime();

        // Resume tasks run only after the member state is marked, and only when the session flag
        // is enabled.
        if (this.memberSettings.enabled) {
            featureFlags.runResumeTasks();
        }

        // Check that agreements are up-to-date
        authSession.checkAgreements();
    }

    private static void refreshUnpaidEbills(EbillService ebillService) {
        // Skips the reload when eBills are not available, even though settings have loaded.
        if (ebillService.isEbillAvailable()) {
            ebillService.unpaidLoader.reload();
        }
    }

    private void refreshAccountCache() {
        // True only when the investment account list is non-null and non-empty.
        wearState.hasInvestmentAccount = CollectionUtils.isNotEmpty(investments.getAccounts());
        accountsLoader.update();
    }

    /**
     * Renders the landing target with the member's accounts.
     *
     * @return the rendered landing target, or null if there is no landing target.
     */
    public String buildAccountsJson() {
        // A null, empty or whitespace-only landing target yields null, so callers never get a
        // rendered empty template.
        if (StringUtils.isBlank(accountsState.getLandingTarget())) {
            return null;
        }
        Collection<AccountJsModel> accounts = new ArrayList<>();
        for (Account account : accountList.accounts) {
            accounts.add(new AccountJsModel(account));
        }
        // The template sees one variable, accounts, which holds one AccountJsModel per account in
        // list order.
        return MfmUtils.renderTemplate(com.google.common.collect.ImmutableMap.of("accounts", accounts), accountsState.getLandingTarget());
    }

}
