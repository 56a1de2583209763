/*
 * Base for result screens that show an account row. setUpContent starts an account reload on first
 * creation unless the transaction failed, then lets the subclass fill its views through loadData.
 * onRefreshData shows a spinner or the icon and sets the account text. That text is the formatted
 * reloaded account once loading ends, and the launcher's text while loading or when the account is
 * not found.
 */
package com.cylavel.mfm.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Result screen of a transaction that changed an account's balance: the account list is loaded
 * again so the new balance shows. Launchers pass the account's ID and a text for the account to
 * show while it is not loaded.
 */
public abstract class AccountStatusActivity extends StatusActivity {
    /**
     * Each key is made by LangUtils.newToken when the class loads, so launchers must use these
     * constants rather than copy their text.
     */
    public static final String ACCOUNT_ID_KEY = LangUtils.newToken();
    public static final String FALLBACK_TEXT_KEY = LangUtils.newToken();
    /** The same keys under the names some launchers use. */
    public static final String accountIdKey = ACCOUNT_ID_KEY;
    public static final String accountDescriptionKey = FALLBACK_TEXT_KEY;

    @Inject
    protected AccountsService accountManager;

    @InjectView(R.id.progressBarAccount)
    private ProgressBar accountProgress;

    @InjectView(R.id.iconAccount)
    private ImageView accountIcon;

    @InjectView(R.id.account)
    protected TextView accountText;

    protected AccountStatusActivity(UiRegion region, Options options,
            Class<? extends MfmActivity> activityClass, int contentLayoutId) {
        super(region, options, activityClass, contentLayoutId);
    }

    protected AccountStatusActivity(UiRegion region, Options options,
            Class<? extends MfmActivity> activityClass, int contentLayoutId, int appBarLayoutId) {
        super(region, options, activityClass, contentLayoutId, appBarLayoutId);
    }

    /** Fills the screen's own views. */
    protected abstract void loadData();

    /** Whether the account list is still being loaded. */
    protected boolean updateSecureFlag() {
        return accountManager.accountsTask.hasPending();
    }

    /** The text for the account: the reloaded account once it is there, else the launcher's text. */
    protected CharSequence updateAccountSelector() {
        String accountId = getExtra(ACCOUNT_ID_KEY);
        // With ID "123" and the load finished, the service's account 123 is formatted. While
        // loading, or with no ID, the lookup is skipped and the fallback text is returned, which
        // may itself be null.
        Account account = accountId == null || updateSecureFlag() ? null : accountManager.getAccount(accountId);
        return account == null ? getExtra(FALLBACK_TEXT_KEY) : JavaScriptAccountFormatter.formatDescriptionHead(account);
    }

    @Override
    protected void setUpContent() {
        // Only the first creation starts a reload, so a recreated screen does not start another. A
        // failed transaction skips the reload entirely.
        if (isFirstCreate() && transactionStatus != TransactionStatus.FAILED) {
            accountManager.accountsTask.reload();
        }
        // Runs on every setUpContent, after any reload has been started.
        loadData();
    }

    /** While the account list loads a spinner replaces the account's icon. */
    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        boolean loading = updateSecureFlag();
        AndroidUtils.setVisible(accountProgress, loading);
        AndroidUtils.setVisible(accountIcon, !loading);
        // Recomputed on each refresh, so the text moves from the fallback to the formatted account
        // once loading ends.
        accountText.setText(updateAccountSelector());
    }
}
