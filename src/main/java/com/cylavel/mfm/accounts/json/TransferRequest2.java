/*
 * Flat transfer request holding the source and destination ids, banks and types. Jackson's
 * NON_NULL leaves null strings out of the JSON, but the primitive amount is always written, as 0.0
 * when unset.
 */
package com.cylavel.mfm.accounts.json;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TransferRequest2 {
	public String sourceAccountId;
	public String sourceBankId;
	public String sourceAccountType;

	public String destinationAccountId;
	public String destinationBankId;
	public String destinationAccountType;

	public String destinationTransferAccountType;
	public String destinationAccountNumber;
	public String shareLoanId;
	public String lastName;

	public String xferMemo;
	public double amount;

}
