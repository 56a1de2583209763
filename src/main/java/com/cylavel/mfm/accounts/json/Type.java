/*
 * Transfer point kinds, each tied to a text form that fromString matches against.
 */
package com.cylavel.mfm.accounts.json;

public enum Type {
	UNKNOWN("UNKNOWN"),
	BANK_ACCOUNT("BankAccount"),
	MEMBER_TO_MEMBER("MemberToMember"),
	MEMBER_TO_MEMBER_SHARE("MemberToMemberShare"),
	MEMBER_TO_MEMBER_LOAN("MemberToMemberLoan"),
	EXTERNAL_ACCOUNT("ExternalAccount"),
	EXTERNAL_ACCOUNT_PAYEE("ExternalAccountPayee");

	final String value;

	Type(String value) {
		this.value = value;
	}

	/**
	 * Compares each value ignoring case, so "bankaccount" gives BANK_ACCOUNT. Null or unmatched
	 * input falls through to UNKNOWN.
	 */
	static Type fromString(String value) {
		for (Type e : Type.values()) {
			if (e.value.equalsIgnoreCase(value))
				return e;
		}

		return UNKNOWN;
	}
}
