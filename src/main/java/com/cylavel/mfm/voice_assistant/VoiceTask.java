/*
 * Runs the background work behind one slice URI and reports back through notifySliceChanged, so
 * SliceProvider2 can rebuild the slice. validate starts a chain once: with a valid session it goes
 * straight to AccountsLoadTask; otherwise it runs an AgreementCheckTask, whose error leads to a
 * LoginTask, whose error in turn leads to an AccountsLoadTask. finishWith moves on only when the
 * previous step passed an error; a null error goes through complete and ends the chain there.
 * complete records the outcome, calls applyComplete, clears started and notifies, and then may
 * clear session state if the session was never valid. Subclasses receive the account selections
 * through applyAccounts.
 */
package com.cylavel.mfm.voice_assistant;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.HttpResponseException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.LogoutService;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.storage.AccountPreferences;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class VoiceTask {
    public boolean started = false;
    public Throwable error;

    private Context context;
    final Uri uri;
    /**
     * True when the session was valid at the start, or when an agreement or login step ran its
     * success callback; while it is false, runSafely may clear session state.
     */
    private boolean done;

    VoiceTask(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Any exception during the check counts as an invalid session and is logged.
     */
    private boolean apply() {
        try {
            return ResourceUtils.injector.getInstance(AppStartup.class).isSessionValid();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            return false;
        }
    }

    public void validate() {
        if (started) {
            return;
        }

        // The assignment records whether the session was valid when the chain started.
        if (done = apply()) {
            var task = new AccountsLoadTask(this::reportError);

            // started is only set when runSafely returns true; otherwise no task runs, and a later
            // validate call tries again.
            if (task.runSafely()) {
                started = true;
                task.execute();
            }
        } else {
            var task = new AgreementCheckTask(this::handleError, this::markCompleted);

            if (task.runSafely()) {
                started = true;
                task.execute();
            }
        }
    }

    private void markCompleted() {
        done = true;
    }

    private void handleError(Throwable e) {
        finishWith(e, new LoginTask(this::retryAccounts, this::markFinished));
    }

    private void markFinished() {
        done = true;
    }

    private void retryAccounts(Throwable e) {
        finishWith(e, new AccountsLoadTask(this::reportError));
    }

    private void finishWith(Throwable previous, AsyncStepTask task) {
        complete(previous, false);
        if (!started) {
            return;
        }
        if (task.runSafely()) {
            task.execute();
        }
    }

    private void reportError(Throwable e) {
        complete(e, true);
    }

    /**
     * An error with completed set to false returns at once and leaves started set, so finishWith
     * runs the next task. Example: reportError(e) stores e, logs its text, calls
     * applyComplete(false), and notifies once if the task had started.
     */
    private void complete(Throwable e, boolean completed) {
        boolean appliedOK = e == null;
        if (!appliedOK && !completed) {
            return;
        }

        if (!appliedOK) {
            this.error = e;
            Log.e(getClass().getSimpleName(), load(), e);
        }

        applyComplete(appliedOK);

        // Checking started keeps a second completion from notifying again.
        if (started) {
            started = false;
            VoiceAssistantSliceProvider.notifySliceChanged(context, uri);
        }

        try {
            runSafely();
        } catch (Exception e2) {
            Log.e(getClass().getSimpleName(), e2.getMessage(), e2);
        }
    }

    /**
     * Call only when error is set. An HttpResponseException gives the status message, a colon and
     * the status code, such as Not Found: 404; other errors give their message, or the class's
     * simple name when there is no message.
     */
    String load() {
        String res;
        if (error instanceof HttpResponseException) {
            var response = ((HttpResponseException) error).response;
            res = response.statusMessage.concat(": ").concat(String.valueOf(response.statusCode));
        } else {
            res =  LangUtils.firstNonNull(error.getMessage(), error.getClass().getSimpleName());
        }

        return res;
    }

    abstract void applyComplete(boolean ok);

    abstract void applyAccounts(Map<String, Boolean> accounts, boolean showBalances);

    /**
     * Applies the same three checks as VoiceAssistantSession.isAuthorized against the injected
     * account prefs, but throws a distinct exception for each one so SliceProvider2 can pick a
     * message. load then passes the selections on, and apply does nothing.
     */
    class AccountsLoadTask extends AsyncStepTask {
        private Map<String, Boolean> accountStates;
        private boolean showBalances;

        AccountsLoadTask(TaskCallback onComplete) {
            super(onComplete);
        }

        @Override
        protected void validate() {
            var settings = ResourceUtils.injector.getInstance(InstitutionSettings.class);
            showBalances = settings.preferences.balancesVisible;
            var prefs = ResourceUtils.injector.getInstance(AccountPreferences.class);

            if (!settings.voiceAssistantEnabled) {
                throw new VoiceAssistantNotSetupException();
            }

            if (!prefs.userId.equals(settings.voiceAssistantUserId)) {
                // Unauthorized use of slice
                throw new SliceException();
            }

            if (!showBalances && !LangUtils.equalsNullSafe(prefs.memberNumberHash,
                    settings.voiceAssistantMemberHash)) {
                // Only the member who activated voice assistant may use slice when
                // balances are hidden
                throw new AnotherMemberLoggedInException();
            }

            // Keys are account ids, and each value tells whether that account's balance is shown.
            accountStates = ResourceUtils.injector.getInstance(AppSettingsStore.class)
                    .getAccountSelections();
        }

        @Override
        protected void load() {
            applyAccounts(accountStates, showBalances);
        }

        @Override
        protected void apply() {

        }
    }

    /**
     * Keeps the non-hidden accounts that have a selection entry, then keeps those that
     * VoiceAssistantHelper.matchesAccount accepts for the prefix. A null prefix becomes empty, and
     * every prefix is trimmed and lowercased first.
     */
    static List<AccountOption> buildItems(List<Account> accounts,
            String prefix,
            boolean reserved,
            Map<String, Boolean> accountStates,
            boolean showBalances
    ) {

        var selectedAccounts = CollectionUtils2.filter(accounts, t -> isSelectable(accountStates, t));

        var res = new ArrayList<AccountOption>(selectedAccounts.size());
        prefix = StringUtils.trimToEmpty(prefix).toLowerCase();
        for (Account t : selectedAccounts) {
            if (VoiceAssistantHelper.matchesAccount(prefix, t, showBalances, reserved)) {
                res.add(toItem(t, prefix, accountStates, showBalances));
            }
        }
        return res;
    }

    /**
     * With an invalid session that was not valid at start, clears each open scope: member,
     * sign-in and user.
     */
    private void runSafely() {
        if (!ResourceUtils.injector.getInstance(AppStartup.class).isSessionValid()) {
            if (!done) {
                var store = ResourceUtils.injector.getInstance(SessionStorageGateway.class);
                var authComponent = ResourceUtils.injector.getInstance(AuthComponent.class);
                var agreementUpdater = ResourceUtils.injector.getInstance(AgreementUpdater.class);
                if (authComponent != null && authComponent.isAuthenticated()) {
                    var loginService = ResourceUtils.injector.getInstance(LogoutService.class);
                    // Logout runs on its own thread while the local auth state is cleared at once.
                    new Thread(loginService::logout).start();
                    authComponent.clear();
                }
                if (agreementUpdater != null && agreementUpdater.isActive()) {
                    agreementUpdater.clear();
                }
                if (store != null && store.isActive()) {
                    store.clear();
                }
            }
        }
    }

    private static boolean isSelectable(
            Map<String, Boolean> accountStates,
            Account account
    ) {
        return accountStates.containsKey(account.id) && !account.isHidden;
    }

    /**
     * The subtitle carries the formatted balance only for accounts stored with true; accounts
     * stored with false get an empty subtitle.
     */
    private static AccountOption toItem(Account account,
            String prefix,
            Map<String, Boolean> accountStates,
            boolean showBalances
    ) {
        return new AccountOption(
                account.id,
                VoiceAssistantHelper.describeAccount(account, showBalances),
                accountStates.get(account.id) ? account.getDefaultBalanceFormatted() : "",
                prefix
        );
    }
}
