package com.cylavel.mfm;

public class FundAccount
{
	public enum Type
	{
		/**
		 * Each value holds the type's name in text form, for example "MoneyMarket" for
		 * MONEY_MARKET.
		 */
		UNDEFINED("Undefined"),
		CHECKING("Checking"),
		SAVINGS("Savings"),
		MONEY_MARKET("MoneyMarket"),
		CERT_OF_DEPOSIT("CertOfDeposit"),
		LOAN("Loan");

		public final String value;

		Type(String value)
		{
			this.value = value;
		}
	}


	public String accountId;

	/**
	 * Account label that is used to display the account to the user.
	 */
	public String label;

	/**
	 * Account type: Checking, Savings,...
	 */
	public Type type;

	/**
	 * Account number.
	 */
	public String accountNumber;

	/**
	 * Account name to display.
	 */
	public String name;

	/**
	 * True if the account is closed.
	 */
	public boolean closed = false;

	/**
	 * Institution name.
	 */
	public String bankName;

	/**
	 * True if this is the primary account.
	 */
	public boolean primary = false;


	/**
	 * Shows "label: name"; a null part prints as "null".
	 */
	@Override
	public String toString()
	{
		return label + ": " + name;
	}
}
