/*
 * Hosts the balance-transfer area as two tabs, new transfer and history, and routes deep links to
 * them or to the calculator. updateVisibility builds the pager and, on first creation, starts the
 * history load whose failure onRefreshData reports. A calculator result, requested with
 * REQUEST_ENTER_MANUALLY, is stored in transferInfo and selectedAccount and, when RESULT_OK,
 * forwarded as extras to EnterManuallyActivity. buildAccountLabel is shared with the confirm and
 * status screens, and the three extra keys declared here are used by every screen in the flow.
 */
package com.cylavel.mfm.loan_transfer;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.EltenixManager;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.json.AccountItem;
import com.cylavel.mfm.loan_transfer.json.LoanTransferInfo;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;

import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class LoanTransferTabsActivity extends MfmActivity {
    public LoanTransferTabsActivity() {
        super(UiRegionRegistry.loanTransferTabsRegion, new MfmActivity.Options().setAppBarVisible(true));
    }

    /**
     * Key to store and retrieve {@link LoanTransferInfo} in the intent extension.
     */
    static final String infoExtraKey = LangUtils.newToken();

    /**
     * Key to store and retrieve {@link AccountItem} in the intent extension.
     */
    static final String accountExtraKey = LangUtils.newToken();

    /**
     * Key to store and retrieve {@link com.cylavel.mfm.loan_transfer.json.PeriodItem} in the intent extension.
     */
    static final String balanceExtraKey = LangUtils.newToken();

    @RecordManaged
    LoanTransferInfo transferInfo;

    @RecordManaged
    AccountItem selectedAccount;

    @Inject
    private AccountPreferences settingsStore;

    @Inject
    private SessionConfig iwsSettings;

    @Inject
    private EltenixManager loanTransferStarter;

    @Inject
    private LoanTransferService loanTransferService;

    @Inject
    private AccountDropdownAdjuster accountLabelFormatter;

    @InjectView(R.id.removableTabLayout)
    private TabLayout tabLayout;

    @InjectView(R.id.pager)
    private ViewPager viewPager;

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.loan_transfer_activity);

        setTitle(R.string.loanTransferMyBalanceTransferTitle);

        // The stored flag is cleared before enable() is called, so enable() runs once each time
        // the flag has been set.
        if (settingsStore.showLendingDialog) {
            settingsStore.showLendingDialog = false;
            loanTransferStarter.enable();
        }

        // The adapter is given a page count of two; getItem and getPageTitle cover positions 0 and
        // 1, and any other position throws IllegalStateException.
        viewPager.setAdapter(new ManagedFragmentPagerAdapter(getSupportFragmentManager(), 2) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new LoanTransferOptionsFragment();

                    case 1:
                        return new HistoryFragment();

                    default:
                        throw new IllegalStateException("Unexpected tab position " + position);
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return ResourceUtils.getString(R.string.loanTransferNewTitle);

                    case 1:
                        return ResourceUtils.getText(R.string.loanTransferHistoryTitle);

                    default:
                        throw new IllegalStateException("Unexpected tab position " + position);
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Only on first creation, so recreating the activity does not start another history load.
        if(isFirstCreate())
            loanTransferService.historyLoader.start();
    }

    @Override
    protected void onRefreshData() {
        showRequestError(loanTransferService.historyLoader, R.string.msgLoadHistoryError);
    }

    /**
     * Request code passed when CalculatorActivity is started from a deep link;
     * onActivityResultCustom matches its result by this value.
     */
    private static final int REQUEST_ENTER_MANUALLY = 3;

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENTER_MANUALLY:
                if (data == null)
                    return;

                // Both values are stored before anything else, and the first tab is selected
                // whatever the result code.
                transferInfo = (LoanTransferInfo) AndroidUtils.getExtra(data, infoExtraKey);
                selectedAccount = (AccountItem) AndroidUtils.getExtra(data, accountExtraKey);

                this.viewPager.setCurrentItem(0);

                // Only a RESULT_OK result opens the manual entry form, prefilled from the
                // calculator's info and account; other codes stop after selecting the first tab.
                if (resultCode == RESULT_OK)
                    ActivityLauncher.create()
                            .setTargetClass(EnterManuallyActivity.class)
                            .withNamedExtra(infoExtraKey, transferInfo)
                            .withNamedExtra(accountExtraKey, selectedAccount)
                            .launchForDefaultResult();
                break;
        }
    }

    @Override
    protected boolean handleDeepLink(final UiRegion region, Intent intent) {
        if (region == UiRegionRegistry.loanTransferCalculatorRegion) {
            ActivityLauncher.startForResult(CalculatorActivity.class, REQUEST_ENTER_MANUALLY);
        }
        else if (region == UiRegionRegistry.loanTransferNewRegion) {
            this.viewPager.setCurrentItem(0);
        }
        else if (region == UiRegionRegistry.loanTransferHistoryRegion) {
            this.viewPager.setCurrentItem(1);
        }
        return true;
    }

    /**
     * Fills accountItemPattern with the account text in the account slot and the formatter's
     * secondary text, which may be null, in the amount slot.
     */
    static CharSequence buildAccountLabel(AccountDropdownAdjuster accountLabelFormatter, AccountItem account) {
        return MfmApp.getString(R.string.accountItemPattern,
                "account", accountLabelFormatter.toText(account),
                "amount", accountLabelFormatter.secondaryTextOrNull(account));
    }

    @Override
    public void onLaunchParams(final Map<String, Object> deflt) {
        // Exposes calculatorAvailable from the session config to the launch parameters under the
        // loanTransferSettings key.
        deflt.put("loanTransferSettings", new LoanTransferSettingsJsBean(iwsSettings.config.calculatorAvailable));
    }
}
