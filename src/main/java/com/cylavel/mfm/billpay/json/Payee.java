/*
 * Models a bill-pay payee read from JSON, with nested enums and a DateToPay timing block, and
 * decides when two payees are the same one. toString supplies the display text. isEqualById holds
 * the identity rule, which PAYEE_EQUIVALENCE applies to pairs of payees: local ids decide when
 * both sides have one, and global ids decide otherwise.
 */
package com.cylavel.mfm.billpay.json;

import com.google.common.base.Equivalence;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("UnusedDeclaration")
public class Payee {
	public enum PayAccountType {
		UNKNOWN,
		CHECKING,
		SAVINGS;
	}

	public enum Status {
		ACTIVE,
		INACTIVE
	}

	public enum PayeeType {
		UNKNOWN,
		INDIVIDUAL,
		BUSINESS,
		FI;
	}

	public static class DateToPay {
		public Date cutOffDateUtc;
		public Date nextDateUtc;
		public Date earliestDateUtc;
		public int daysToPay;
	}

	public String name;
	public BigDecimal lastPaymentAmount;
	public Date lastPaymentDateUtc;
	public String keyword;
	public String globalId;
	public String localId;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String zipCode;
	public String phone;
	public String email;
	public String routingNumber;
	public String payAccountNumber;
	public String subscriberAccountNumber;
	public PayAccountType payAccountType;
	public Status status;
    public PayeeType payeeType;
	public DateToPay dateToPay;
	public String nickname;
	public String isListed;
	public PaymentOption paymentOption;
	public String secondLineDisplayName;
    public String displayName;

    /**
     * A non-empty nickname wins; a null or empty nickname falls back to name, which may itself be
     * null.
     */
    @Override
	public String toString() {
		return StringUtils.isEmpty(nickname) ? name : nickname;
	}

	/**
	 * Local ids decide whenever both are present, even if the global ids match; for example, local
	 * ids a and b with the same global id g give false. If either local id is null, the global ids
	 * must match, and a null globalId argument never matches.
	 */
	public boolean isEqualById(String localId, String globalId) {
		if(this.localId != null && localId!=null) {
			return this.localId.equals(localId);
		} else {
			return globalId != null && globalId.equals(this.globalId);
		}
	}

	/**
	 * Guava's equivalent() settles identical and null arguments itself before it calls
	 * doEquivalent.
	 */
	public static final Equivalence<Payee> PAYEE_EQUIVALENCE = new Equivalence<Payee>() {
		@Override
		protected boolean doEquivalent(Payee payee, Payee other) {
			return payee != null && other != null && payee.isEqualById(other.localId, other.globalId);
		}

		@Override
		protected int doHash(Payee payee) {
			// A match may rest on either the local or the global id, so no id-based hash agrees with doEquivalent.
			return 0;
		}
	};
}
