/*
 * Entry points that keep the balance widget in step with the institution settings.
 * refreshIfChanged and syncWidgetState start a RefreshTask when the widget should be active.
 * applySelection stores the given value as the institution's balanceWidgetToken, refreshes the app
 * cache and asks the update service for a server refresh of every widget.
 */
package com.cylavel.mfm.widget;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.storage.AccountPreferences;

public class WidgetRefresher {

    public static void refreshIfChanged() {
        // Returns early when the feature is off globally, quick balance is disabled, the user id
        // differs, a stored member hash does not match, or the widget is disabled.
        if (!ResourceConstants.balanceWidgetEnabled) {
            return;
        }
        
        InstitutionSettings settings = MfmApp.getInstitution();
        final AccountPreferences preferences = settings.getAnalyticsService();

        if (!settings.quickBalanceEnabled ||
                !preferences.userId.equals(settings.quickBalanceUserId) ||
                (preferences.memberNumberHash != null && !preferences.memberNumberHash.equals(settings.quickBalanceMemberHash)) ||
                !settings.balanceWidgetEnabled) {
            return;
        }

        new RefreshTask().start();
    }

    static void persistSelection(String selectedAccount) {
        applySelection(selectedAccount);
    }

    private WidgetRefresher() {

    }

    /**
     * Loads transactions to the balance widget.
     */
    public static synchronized void syncWidgetState() {
        if (!ResourceConstants.balanceWidgetEnabled) {
            return;
        }
        // Three cases: disabled but still holding a token clears it; enabled without a token
        // starts a RefreshTask; any other state just triggers a server refresh.
        if (!MfmApp.getInstitution().balanceWidgetEnabled && MfmApp.getInstitution().balanceWidgetToken != null) {
            applySelection(null);
        } else if (MfmApp.getInstitution().balanceWidgetEnabled && MfmApp.getInstitution().balanceWidgetToken == null) {
            new RefreshTask().start();
        } else {
            BalanceWidgetUpdateService.startUpdate(AppContextHolder.appContext, null, true);
        }
    }

    public static synchronized void clearSelection() {
        applySelection(null);
    }

    private static void applySelection(String selectedAccount) {
        // Setting the token before the refresh means the update service reads the new value when
        // it checks the token.
        MfmApp.getInstitution().balanceWidgetToken = selectedAccount;
        AppState.cacheRefresher.refresh();
        BalanceWidgetUpdateService.startUpdate(AppContextHolder.appContext, null, true);
    }

    private static class RefreshTask extends ListenableTask {

        String selection;

        @Override
        protected void doInBackground() {
            // onSuccess passes this value to persistSelection, which stores it as the token.
            selection = "";
        }

        @Override
        protected void onSuccess() {
            persistSelection(selection);
        }
    }
}
