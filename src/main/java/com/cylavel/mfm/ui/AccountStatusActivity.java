package com.cylavel.mfm.ui;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.TransactionStatus;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.accounts.AccountsService;

import javax.inject.Inject;

/**
 * Result screen of a transaction that changed an account's balance: the account list is loaded
 * again so the new balance shows. Launchers pass the account's ID and a text for the account to
 * show while it is not loaded.
 */
public abstract class AccountStatusActivity extends StatusActivity {
    public static final String ACCOUNT_ID_KEY = LangUtils.newToken();
    public static final String FALLBACK_TEXT_KEY = LangUtils.newToken();
    /** The same keys under the names some launchers use. */
    public static final String accountIdKey = ACCOUNT_ID_KEY;
    public static final String accountDescriptionKey = FALLBACK_TEXT_KEY;

    @Inject
    protected AccountsService accountManager;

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

    /** The text for the account; the launcher's text unless a subclass knows better. */
    protected CharSequence updateAccountSelector() {
        return getExtra(FALLBACK_TEXT_KEY);
    }

    @Override
    protected void setUpContent() {
        if (isFirstCreate() && transactionStatus != TransactionStatus.FAILED) {
            accountManager.accountsTask.reload();
        }
        loadData();
    }
}
