/*
 * Transfer request between two transfer point ids; under NON_NULL, Jackson omits every null field
 * from the JSON.
 */
package com.cylavel.mfm.accounts.json;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.joda.time.LocalDate;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TransferRequest3 {

	public String sourceTransferPointId;
	public String destinationTransferPointId;

	/**
	 * amount is a Double, so it is omitted when null. The primitive isSameDay below is always
	 * sent, as false unless it is set.
	 */
	public Double amount;
	public boolean isSameDay = false;

	public String memo;
	public String paymentOptionId;


	public Boolean savePayeeToList;

	public TransferRequest3() {
	}

	/**
	 * Fills only the ids, amount and memo. Every other reference field stays null and is left out
	 * of the JSON.
	 */
	public TransferRequest3(String sourceTransferPointId, String destinationTransferPointId, Double amount, String memo) {
		this.sourceTransferPointId = sourceTransferPointId;
		this.destinationTransferPointId = destinationTransferPointId;
		this.amount = amount;
		this.memo = memo;
	}

	public String destinationAccountNumber;
	public DestinationShareType destinationShareType;
	public String destinationShareLoanId;
	public String destinationVerificationName;
	public LocalDate scheduledDate;
}
