/*
 * Provides remote deposit data and rules: it loads the eligible accounts and the deposit history,
 * fetches check images and posts new deposits. Each of the two ResourceLoaders parses the JSON
 * response in onLoadBody and replaces the contents of a backing list in onLoadAsyncBody; callers
 * see only read-only views of these lists. The limit helpers use an account's own deposit limit,
 * or else the first loaded account's limit. For CREDITLINE accounts, feature-setting loan rules
 * also apply, and the session's paging flag disables all limits.
 */
package com.cylavel.mfm.rdc;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.rdc.json.RdcAccount;
import com.cylavel.mfm.rdc.json.RdcAccounts;
import com.cylavel.mfm.rdc.json.RdcDepositCheck;
import com.cylavel.mfm.rdc.json.RdcDepositResponse;
import com.cylavel.mfm.rdc.json.RdcHistory;
import com.cylavel.mfm.rdc.json.RdcHistoryItem;
import com.cylavel.mfm.rdc.json.RdcImages;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.user_settings.json.LoanSettings;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import org.springframework.util.CollectionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

@MemberScoped
public class RdcService extends MfmBaseRequest {

    @Inject
    private SessionConfig iwsSettings2;
    @Inject
    private FeatureSettingsRegistry2 featureSettingsProvider;
    @Inject
    private AccountsService accountService;

    /**
     * history and accounts wrap these lists in unmodifiable views, so they always reflect the
     * loaders' latest contents while staying read-only to callers.
     */
    private final List<RdcHistoryItem> historyItems = new ArrayList<>();
    final List<RdcHistoryItem> history;
    /**
     * Set from every accounts response. getAccountMessage uses it as the fallback text.
     */
    public String message;
    public String errorMessage;
    private final List<RdcAccount> accountList = new ArrayList<>();
    final List<RdcAccount> accounts;

    {
        history = Collections.unmodifiableList(historyItems);
        accounts = Collections.unmodifiableList(accountList);
    }


    protected RdcService() {
        super("RdcService");
    }

    final ResourceLoader historyLoader = new ResourceLoader() {
        RdcHistory historyResponse;

        @Override
        protected void onLoadBody() {
            // The history is read with a GET on the "History" path.
            historyResponse = MwApiClient.parseJson(RdcService.this.getString(null, "History"), RdcHistory.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // The list is cleared before refilling, so a response with a null history leaves it
            // empty.
            historyItems.clear();
            if (historyResponse.history != null) {
                historyItems.addAll(historyResponse.history);
            }
        }
    };

    public final ResourceLoader accountsLoader = new ResourceLoader() {

        RdcAccounts accountsResponse;

        @Override
        protected void onLoadBody() {
            accountsResponse = MwApiClient.parseJson(RdcService.this.getString(null, "Accounts"), RdcAccounts.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            accountList.clear();
            if (accountsResponse.accounts != null) {
                accountList.addAll(accountsResponse.accounts);
            }
            message = accountsResponse.message;
            // errorMessage is set only when no accounts came back, the severity is exactly "Error"
            // and the message is not blank.
            if (CollectionUtils.isEmpty(accountsResponse.accounts) && "Error".equals(accountsResponse.messageSeverity) && StringUtils.isNotBlank(message)) {
                errorMessage = message;
            }
        }
    };

    RdcImages getImages(String which) {
        // Fetches image data from the "Images/" path plus the given value, for example
        // "Images/abc".
        return parseJson(getString(null, "Images/" + which), RdcImages.class);
    }

    RdcDepositResponse deposit(RdcDepositCheck depositCheck) {
        // The deposit is posted as JSON to the "Add" path, and the reply is parsed as an
        // RdcDepositResponse.
        return parseJson(postJson(null, "Add", toJsonObject(depositCheck)), RdcDepositResponse.class);
    }

    /**
     * For CREDITLINE accounts with loans enabled, the limit applies only if loan limits are
     * allowed; getLoanSettings is non-null on that branch because isLoansEnabled checked it. Every
     * other account falls through to the plain limit check.
     */
    boolean exceedsDepositLimit(@Nullable RdcAccount account, BigDecimal amount) {
        final Double depositLimit = getDepositLimit(account);
        if (isLoansEnabled() && account != null && account.accountType == AccountType.CREDITLINE) {
            return getLoanSettings().isLoansLimitsAllowed
                    && exceedsLimit(depositLimit, amount);
        } else {
            return exceedsLimit(depositLimit, amount);
        }
    }

    /**
     * A null, negative or paging-disabled limit never counts as exceeded.
     */
    private boolean exceedsLimit(Double limit, BigDecimal amount) {
        // Compared as BigDecimal built from the double's decimal form. For example, a limit of 500.0 with an
        // amount of 500.01 returns true, while exactly 500 returns false.
        return isValidLimit(limit) && amount.compareTo(BigDecimal.valueOf(limit)) > 0;
    }


    /**
     * The comparison is strict: with a payoff of 250.00, an amount of 250.00 returns false and
     * 250.01 returns true. A missing account, loan details or payoff amount returns false.
     */
    boolean exceedsPayoffAmount(@Nullable RdcAccount account, BigDecimal amount) {
        boolean exceed = false;
        if (account != null && account.accountType == AccountType.CREDITLINE && isLoansEnabled()) {
            Account loanAccount = accountService.getAccount(account.accountId, account.accountType);
            if (loanAccount != null && loanAccount.loanDetails != null) {
                BigDecimal payoffAmount = loanAccount.loanDetails.payoffAmount;
                if (payoffAmount != null && amount.compareTo(payoffAmount) > 0) {
                    exceed = true;
                }
            }
        }
        return exceed;
    }

    /**
     * account is dereferenced directly, so it must be non-null. The method returns true only when
     * the amount is strictly above a non-null minimum from the loan details.
     */
    boolean exceedsLoanMinimum(RdcAccount account, BigDecimal amount) {
        boolean minExceeded = false;
        if (account.accountType == AccountType.CREDITLINE && isLoansEnabled()) {
            Account loanAccount = accountService.getAccount(account.accountId, account.accountType);
            if (loanAccount != null && loanAccount.loanDetails != null) {
                BigDecimal minAmount = loanAccount.loanDetails.getMinAmountOrNull();
                if (minAmount != null && amount.compareTo(minAmount) > 0) {
                    minExceeded = true;
                }
            }
        }
        return minExceeded;
    }

    /**
     * Uses the same CREDITLINE branching as exceedsDepositLimit, so the limit label appears
     * exactly when that check can fail.
     */
    boolean hasDepositLimit(@Nullable RdcAccount account) {
        if(account != null && isLoansEnabled() && account.accountType == AccountType.CREDITLINE) {
            return getLoanSettings().isLoansLimitsAllowed && isValidLimit(getDepositLimit(account));
        } else {
            return isValidLimit(getDepositLimit(account));
        }
    }

    @Nullable
    LoanSettings getLoanSettings() {
        FeatureSettings fs = featureSettingsProvider.getFeatureSettingsFor(InternalFeature.RDC);
        return fs != null && fs.rdcSettings != null ? fs.rdcSettings.loansSettings : null;
    }

    boolean isLoansEnabled() {
            return getLoanSettings() != null
                    && getLoanSettings().isLoansAllowed;
    }

    private Double getDepositLimit(RdcAccount account) {
        // Example: an account without rdcProperties, when the first loaded account's limit is
        // 2500.0, gets 2500.0. If no accounts are loaded, the result is null.
        Double accountLimit = account != null && account.rdcProperties != null ? account.rdcProperties.depositLimit : null;
        Double value = accountLimit == null ? getDefaultDepositLimit() : accountLimit;
        return value;
    }

    String getDepositLimitFormatted(RdcAccount account) {
        // The formatted text falls back to the first loaded account the same way the numeric limit
        // does.
        return ObjectUtils.defaultIfNull(
                account != null && account.rdcProperties != null ? account.rdcProperties.depositLimitFormatted : null,
                getDefaultDepositLimitFormatted());
    }

    @Nullable
    private Double getDefaultDepositLimit() {
        return !accounts.isEmpty() && accounts.get(0).rdcProperties != null
                ? accounts.get(0).rdcProperties.depositLimit
                : null;
    }

    @Nullable
    private String getDefaultDepositLimitFormatted() {
        return !accounts.isEmpty() && accounts.get(0).rdcProperties != null
                ? accounts.get(0).rdcProperties.depositLimitFormatted
                : null;
    }

    private boolean isValidLimit(Double limit) {
        // A limit of zero is valid, so any positive amount exceeds it. When the paging flag is
        // set, every limit is treated as absent.
        return limit != null && limit >= 0 && !iwsSettings2.paging;
    }


    public String getAccountMessage(@Nullable RdcAccount account) {
        if (account != null && account.rdcProperties != null) {
            // The account's own message wins when it is non-empty; otherwise the service-wide
            // message from the last accounts load is used.
            return StringUtils.defaultIfEmpty(account.rdcProperties.message, message);
        }
        return message;
    }

}
