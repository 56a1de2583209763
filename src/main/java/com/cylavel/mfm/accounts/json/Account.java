/*
 * An account record from the accounts response, with getters that choose between the available and
 * ledger balances. The default balance follows defaultBalanceType: AVAILABLE selects the available
 * balance, and any other value, including UNKNOWN or null, selects the ledger balance. The
 * secondary balance is always the other of the two. The available amount and its formatted text
 * are withheld as null for closed-end loan types, through isAvailableBalanceApplicable.
 */
package com.cylavel.mfm.accounts.json;

import com.google.common.base.Equivalence;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class Account
{
    /**
     * Treats two accounts as the same when id, type and bankId all match, comparing nulls safely;
     * every other field is ignored.
     */
    public static final Equivalence<Account> BANKID_ID_TYPE_EQUIVALENCE = new Equivalence<Account>()
    {
        @Override
        protected boolean doEquivalent(Account account, Account account1)
        {
            return Objects.equals(account.id, account1.id)
                    && Objects.equals(account.type, account1.type)
                    && Objects.equals(account.bankId, account1.bankId);
        }

        // Hashes only the three compared fields, with a fixed constant for each null, so accounts
        // that are equivalent under doEquivalent always hash alike.
        @Override
        protected int doHash(Account account)
        {
            return ((account.bankId == null ? -1715977277 : account.bankId.hashCode()) * -1951215297
                    + (account.id == null ? 1214325001 : account.id.hashCode())) * 2116380403
                    + (account.type == null ? -204103845 : account.type.hashCode());
        }
    };
    public AccountType type;
    public String id;
    public String bankId;
    public String groupId;
    public String name;
    public String description;
    public String details;
    public String quickBalanceName;
    public String shortName;
    public String shortSelectionName;
    public String selectionName;
    public String selectionDetails;
    public String key;
    public String appendix;
    public String ledgerBalanceFormatted;
    public String availableBalanceFormatted;
    public BalanceType defaultBalanceType;
    public boolean isHidden;
    public boolean isTransactionsHistorySupported;
    public boolean isTransferSourceAllowed;
    public boolean isTransferDestinationAllowed;
    public boolean isEligibleForBillpay;
    public boolean isQuickBalanceNameOnSettings;
    public boolean isForCrossAccountTransferOnly;
    public Integer debitCardTransactionsCount;
    public SavingDetails savingDetails;
    public LoanDetails loanDetails;
    public List<Member> members;
    public List<DisplayDetails> displayDetails;
    private BigDecimal ledgerBalance;
    private BigDecimal availableBalance;

    /**
     * Returns null for accounts whose loan is CLOSEEND or LEASE, even when an amount was loaded.
     */
    public BigDecimal getAvailableBalance()
    {
        return isAvailableBalanceApplicable() ? availableBalance : null;
    }

    public BigDecimal getLedgerBalance()
    {
        return ledgerBalance;
    }

    public BigDecimal getDefaultBalance()
    {
        // For a lease loan whose default type is AVAILABLE, this returns null and
        // getSecondaryBalance returns the ledger balance.
        return defaultBalanceType == BalanceType.AVAILABLE ? getAvailableBalance() : getLedgerBalance();
    }

    public CharSequence getDefaultBalanceFormatted()
    {
        return defaultBalanceType == BalanceType.AVAILABLE
                ? isAvailableBalanceApplicable() ? availableBalanceFormatted : null :
                ledgerBalanceFormatted;
    }

    public BigDecimal getSecondaryBalance()
    {
        return defaultBalanceType == BalanceType.AVAILABLE ? getLedgerBalance() : getAvailableBalance();
    }

    public CharSequence getSecondaryBalanceFormatted()
    {
        return defaultBalanceType == BalanceType.AVAILABLE
                ? ledgerBalanceFormatted
                : isAvailableBalanceApplicable() ? availableBalanceFormatted : null;
    }

    public boolean isAvailableBalanceUsed()
    {
        return defaultBalanceType == BalanceType.AVAILABLE;
    }

    /**
     * True when there are no loan details; with loan details, false only for CLOSEEND and LEASE.
     */
    private boolean isAvailableBalanceApplicable()
    {
        return loanDetails == null || !LoanType.isCloseEnd(loanDetails.loanType);
    }

    /**
     * Null when the account has no saving details.
     */
    public Integer getRegDCount()
    {
        return savingDetails != null ? savingDetails.regDCount : null;
    }
}
