package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.Functions;

import java.util.List;

/**
 * Typed event-field key. Fields are map keys by identity, because equals is not overridden, so two
 * fields with the same name stay distinct.
 */
public class AnalyticsMetaField<T> {
	/** Event screen name. */
	public static final AnalyticsMetaField<String> SCREEN = new AnalyticsMetaField<>("Screen");

	/** Event action name. */
	public static final AnalyticsMetaField<String> ACTION = new AnalyticsMetaField<>("Action");
	/** Event action name. */
	public static final AnalyticsMetaField<String> ACTION_LOWER = new AnalyticsMetaField<>("action");

	/** Event result name. */
	public static final AnalyticsMetaField<String> RESULT_KEY = new AnalyticsMetaField<>("Result");
	/**
	 * A separate key from RESULT_KEY even though the name is the same.
	 */
	public static final AnalyticsMetaField<String> RESULT_ALIAS = new AnalyticsMetaField<>("Result");

	/** Event result value. */
	public static final AnalyticsMetaField<Object> VALUE = new AnalyticsMetaField<>("Value");

	/** Time interval between two events. */
	public static final AnalyticsMetaField<Integer> INTERVAL = new AnalyticsMetaField<>("Interval");

	/** Primary account id. */
	public static final AnalyticsMetaField<String> ACCOUNT_ID = new AnalyticsMetaField<>("AccountId");

	/** Indicates whether the device is jailbroken. */
	public static final AnalyticsMetaField<Boolean> JAIL_BROKEN = new AnalyticsMetaField<>("JailBroken");

	/** Server time of the event. */
	public static final AnalyticsMetaField<Functions.Supplier<String>> TIMESTAMP_UTC = new AnalyticsMetaField<>("TimeStampUtc");

	/** Time to the end of the session. */
	public static final AnalyticsMetaField<Functions.Supplier<Long>> TIME_TO_END_OF_SESSION = new AnalyticsMetaField<>("TimeToEndOfSession");

	/** Content fields. */
	public static final AnalyticsMetaField<String> CONTENT_TYPE = new AnalyticsMetaField<>("content_type");
	public static final AnalyticsMetaField<String> ITEM_ID = new AnalyticsMetaField<>("item_id");

	/** Bill Pay related fields for Analytics */
	public static final AnalyticsMetaField<String> PAYEE = new AnalyticsMetaField<>("Payee");
	public static final AnalyticsMetaField<String> PAYEE_NAME = new AnalyticsMetaField<>("PayeeName");
	public static final AnalyticsMetaField<String> FROM_ACCOUNT = new AnalyticsMetaField<>("FromAccount");
	public static final AnalyticsMetaField<String> FROM_ACCT_TYPE = new AnalyticsMetaField<>("FromAcctType");
	public static final AnalyticsMetaField<String> TO_ACCOUNT = new AnalyticsMetaField<>("ToAccount");
	public static final AnalyticsMetaField<String> TO_ACCT_TYPE = new AnalyticsMetaField<>("ToAcctType");
	public static final AnalyticsMetaField<String> FROM_BANK_ID = new AnalyticsMetaField<>("FromBankID");
	public static final AnalyticsMetaField<String> PAYMENT_ID = new AnalyticsMetaField<>("PaymentID");

	/** Type field. */
	public static final AnalyticsMetaField<String> TYPE = new AnalyticsMetaField<>("type");

	/** Transaction and form fields. */
	public static final AnalyticsMetaField<String> TRANSACTION_ID = new AnalyticsMetaField<>("transaction_id");
	public static final AnalyticsMetaField<String> METHOD = new AnalyticsMetaField<>("method");
	public static final AnalyticsMetaField<String> CURRENCY = new AnalyticsMetaField<>("currency");
	public static final AnalyticsMetaField<Integer> ERROR_CODE = new AnalyticsMetaField<>("error_code");
	public static final AnalyticsMetaField<String> MESSAGE = new AnalyticsMetaField<>("message");
	public static final AnalyticsMetaField<List<String>> DESTINATIONS = new AnalyticsMetaField<>("destinations");
	public static final AnalyticsMetaField<Boolean> FROM_FILLED = new AnalyticsMetaField<>("from_filled");
	public static final AnalyticsMetaField<Boolean> TO_FILLED = new AnalyticsMetaField<>("to_filled");
	public static final AnalyticsMetaField<Boolean> AMOUNT_FILLED = new AnalyticsMetaField<>("amount_filled");
	public static final AnalyticsMetaField<Boolean> ACCOUNT_FILLED = new AnalyticsMetaField<>("account_filled");
	public static final AnalyticsMetaField<Boolean> RECIPIENT_FILLED = new AnalyticsMetaField<>("recipient_filled");

	/** Event category (child of the screen field). */
	static final AnalyticsMetaField<String> CATEGORY = SCREEN.child("Category");
	/** Event name (child of the screen field). */
	static final AnalyticsMetaField<String> NAME = SCREEN.child("Name");

	/** From account (child of the from account type field). */
	static final AnalyticsMetaField<String> ACCOUNT_FROM = FROM_ACCT_TYPE.child("account_from");

	/** To account (child of the to account type field). */
	static final AnalyticsMetaField<String> ACCOUNT_TO = TO_ACCT_TYPE.child("account_to");

	/** The field name. */
	private final String name;

	/** Parent field. */
	private AnalyticsMetaField<T> parent;

	/** @param name The field name. */
	AnalyticsMetaField(String name) {
		this.name = name;
	}

	/** @return The field name. */
	public String getName() {
		return name;
	}

	/**
	 * @return The parent meta field, or {@code null} for a top-level field.
	 */
	public AnalyticsMetaField<T> getParent() {
		return parent;
	}

	/**
	 * Creates a child meta field.
	 * @param name The name of the child field to create.
	 * @return The child meta field.
	 */
	private AnalyticsMetaField<T> child(String name) {
		// The child takes the parent's value type, since it reads the parent's slot.
		return new AnalyticsMetaField<>(name, this);
	}

	@Override
	public String toString() {
		return "AnalyticsMetaField{" +
				"name='" + name + '\'' +
				'}';
	}

	/**
	 * Create a meta field with a parent.
	 * @param name The field name.
	 * @param parent The parent field.
	 */
	private AnalyticsMetaField(String name, AnalyticsMetaField<T> parent) {
		this.name = name;
		this.parent = parent;
	}
}
