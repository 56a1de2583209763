/*
 * A single bill payment: amount, dates, status, payee and memo. The dates are Joda LocalDate
 * values, so they carry no time of day.
 */
package com.cylavel.mfm.billpay.json;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

@SuppressWarnings("UnusedDeclaration")
public class Payment {
	public enum Status {
		UNKNOWN,
		PENDING,
		NOFUNDS,
		FAILED,
		CANCELED,
		PROCESSED;
	}

	public String id;
	public BigDecimal amount;
	public LocalDate paymentDate;
	public LocalDate processingDateUtc;
	public LocalDate dateDueUtc;
	/**
	 * Starts as UNKNOWN rather than null whenever a Payment is constructed.
	 */
	public Status status = Status.UNKNOWN;
	public Payee payee;
	public String bpKey;
	public String memo;
    public String paymentReferenceId;
}
