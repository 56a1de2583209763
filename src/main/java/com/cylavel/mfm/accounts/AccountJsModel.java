/*
 * Turns an Account into a set of display values that are mostly strings. Balances and formatted
 * amounts pass through LangUtils.toStringOrNull, the description is stripped and split into parts,
 * and the id is cut down to a short suffix. Loan data, when present, is copied the same way into a
 * nested bean. The two-argument constructor runs the main one first and then records Skip-A-Pay
 * eligibility, which otherwise keeps its default of false.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accounts.json.Account;
import org.apache.commons.lang3.StringUtils;

import java.util.regex.Pattern;

import org.joda.time.LocalDate;

public class AccountJsModel {
	
	/**
	 * Splits only on a comma followed by at least one whitespace character, so "Checking, Primary"
	 * gives two parts while "A,B" stays a single part.
	 */
	private static final Pattern SPLIT_ACCOUNT_DESCRIPTION_PATTERN = Pattern.compile("\\s*,\\s+");
	
	private final String description, descriptionHead; 
	private final String id, idSuffix;
	private final String availableBalance, defaultBalance, ledgerBalance;
	private final String defaultBalanceCurrencyValue, availableBalanceCurrencyValue;
	private final String ledgerBalanceCurrencyValue;
	private final boolean isBank, isBP;
	private final boolean isForCrossAccountTransferOnly;
	private final String typeAbbreviation;
	private final int typeOrderNumber;
	private final boolean canBeTransferSource, canBeTransferDestination;
	
	private final String[] descriptionParts;

	private final LoanDetailsJsBean loanDetails;
	/**
	 * Whether the account is eligible for the Skip A Pay program or not
	 */
	private boolean isEligibleForSkipAPay;
	
	/**
	 * Always returns at least two elements, padding with null. An empty description gives {null,
	 * null} and "Savings" gives {"Savings", null}. The input is never null here, because the
	 * constructor passes the result of stripToEmpty.
	 */
	private static String[] splitAccountDescription(String description) {
		if (description.isEmpty())
			return new String[]{null, null};
        
        String[] descriptionParts=SPLIT_ACCOUNT_DESCRIPTION_PATTERN.split(description);
        if(descriptionParts.length==0)
        	return new String[]{null, null};
        
        for(int i=0;i<descriptionParts.length;++i)
        	descriptionParts[i]=StringUtils.stripToEmpty(descriptionParts[i]);
        
        // With one part the array is rebuilt as {part, null}, so readers of index 1 never go out
        // of bounds.
        return descriptionParts.length<2 ? new String[]{descriptionParts[0], null} : descriptionParts;
        
	}
	
	/**
	 * For ids containing "S:" or "L:", keeps everything from one character before the last colon,
	 * so "1234-S:05" becomes "S:05". Other ids keep their last four characters, and ids shorter
	 * than four come back unchanged.
	 */
	private static String parseAccountIdSuffix(String accountId) {
		if (accountId.contains("S:") || accountId.contains("L:")) {
            int index=accountId.lastIndexOf(':')-1;
            accountId=accountId.substring(index);
        } else if (accountId.length()>=4) {
        	accountId=accountId.substring(accountId.length()-4);
        }
		return accountId;
	}
	
	public AccountJsModel(Account account) {
		description = StringUtils.stripToEmpty(account.description);
		
		descriptionParts=splitAccountDescription(description);
		// Null when the description is empty, since the split returns {null, null} in that case.
		descriptionHead = descriptionParts[0];
		
		id = account.id;
	    idSuffix = parseAccountIdSuffix(id);		
		
		availableBalance = LangUtils.toStringOrNull(account.getAvailableBalance());
		ledgerBalance = LangUtils.toStringOrNull(account.getLedgerBalance());
		defaultBalance = LangUtils.toStringOrNull(account.getDefaultBalance());
		
		defaultBalanceCurrencyValue = LangUtils.toStringOrNull(account.getDefaultBalanceFormatted());
		availableBalanceCurrencyValue = LangUtils.toStringOrNull((Object) account.availableBalanceFormatted);
		ledgerBalanceCurrencyValue = LangUtils.toStringOrNull((Object) account.ledgerBalanceFormatted);
		
		// isBank, isBP and typeOrderNumber are fixed values here and are not read from the
		// account.
		isBank = true;
		isBP = false;
		isForCrossAccountTransferOnly = account.isForCrossAccountTransferOnly;
		// The abbreviation is looked up from the institution held by MfmApp using the account's
		// type, rather than being taken from the Account itself.
		typeAbbreviation = MfmApp.getInstitution().getAccountTypeCode(account.type);
		typeOrderNumber = 0;
		canBeTransferSource = account.isTransferSourceAllowed;
		canBeTransferDestination = account.isTransferDestinationAllowed;
		
		if(account.loanDetails!=null){
			loanDetails= new LoanDetailsJsBean();
			loanDetails.dueDate=account.loanDetails.dueDate;
			loanDetails.dueAmount=LangUtils.toStringOrNull(account.loanDetails.dueAmount);
			loanDetails.dueAmountCurrencyValue=LangUtils.toStringOrNull((Object) account.loanDetails.dueAmountFormatted);
			loanDetails.minAmount=LangUtils.toStringOrNull(account.loanDetails.minAmount);
			loanDetails.minAmountCurrencyValue=LangUtils.toStringOrNull((Object) account.loanDetails.minAmountFormatted);
			loanDetails.payoffAmount=LangUtils.toStringOrNull(account.loanDetails.payoffAmount);
			loanDetails.payoffAmountCurrencyValue=LangUtils.toStringOrNull((Object) account.loanDetails.payoffAmountFormatted);
			loanDetails.overdueAmount=LangUtils.toStringOrNull(account.loanDetails.overdueAmount);
			loanDetails.overdueAmountCurrencyValue=LangUtils.toStringOrNull((Object) account.loanDetails.overdueAmountFormatted);
			// regDCount comes from the account, not from its loan details, but it is only copied
			// when loan details exist.
			loanDetails.regDCount = account.getRegDCount();
		}else
			loanDetails=null;
	}

	/**
	 * @param isEligible Whether the account is eligible for the Skip-A-Pay program
	 */
	AccountJsModel(Account account, boolean isEligible){
		this(account);
		// This is the only place isEligibleForSkipAPay is assigned, so models built with the
		// one-argument constructor report false.
		isEligibleForSkipAPay = isEligible;
	}
	
	private static class LoanDetailsJsBean{
		LocalDate dueDate;
		String dueAmount, dueAmountCurrencyValue;
		String minAmount, minAmountCurrencyValue;
		String payoffAmount, payoffAmountCurrencyValue;
		String overdueAmount, overdueAmountCurrencyValue;
		Integer regDCount;
	}
}
