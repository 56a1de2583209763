/*
 * Catalog of analytics events. Each constant pairs an mw name and a firebase name with a list of
 * AnalyticsMetaField entries for each of the two. The getters hand these values out unchanged, so
 * the constant alone settles which fields go with the event for either target. Of the 38
 * constants, 33 use "Event" as mwName; the screen and timing constants use their own name, and the
 * three voice assistant constants have null. An empty list means no fields are listed for that
 * target. Every non-empty mw list starts with SCREEN and ends with JAIL_BROKEN, then
 * TIME_TO_END_OF_SESSION.
 */
package com.cylavel.mfm.analytics;

import static com.cylavel.mfm.analytics.AnalyticsMetaField.*;

public enum EventType {
	/**
	 * The suppression silences an IDE inspection about explicit array creation. This is the only
	 * constant whose mw list has ACCOUNT_ID, and its firebase list holds just NAME.
	 */
	@SuppressWarnings("RedundantArrayCreation")
	SCREEN_TYPE(
			"Screen",
			"screen",
			new AnalyticsMetaField[]{SCREEN, ACCOUNT_ID, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{NAME}
	),
	/**
	 * The only constant with INTERVAL in its mw list. The empty firebase list means no firebase
	 * fields are listed.
	 */
	TIMING_TYPE(
			"Timing",
			"timing",
			new AnalyticsMetaField[]{SCREEN, ACTION, RESULT_KEY, INTERVAL, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{}
	),
	/**
	 * Its firebase name "event" is shared with TRANSACTION_SELECT, so a firebase name does not
	 * pick out one constant.
	 */
	EVENT_TYPE(
			"Event",
			"event",
			new AnalyticsMetaField[]{SCREEN, ACTION, RESULT_KEY, VALUE, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{}
	),
	/**
	 * APP_OPEN and APP_CLOSE have identical field lists and differ only in firebase name; their
	 * firebase list holds ACTION alone.
	 */
	APP_OPEN(
			"Event",
			"app_open",
			new AnalyticsMetaField[]{SCREEN, ACTION, RESULT_KEY,
					VALUE, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{ACTION}
	),
	APP_CLOSE(
			"Event",
			"app_close",
			new AnalyticsMetaField[]{SCREEN, ACTION, RESULT_KEY,
					VALUE, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{ACTION}
	),
	/**
	 * From here through APP_AD_CLOSE, SESSION_COMPLETE and LOGIN excepted, the mw list is empty
	 * while the firebase list is not.
	 */
	SELECT_CONTENT(
			"Event",
			"select_content",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{CONTENT_TYPE, ITEM_ID}),
	QUICK_BALANCE("Event",
			"quick_balance",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),
	/**
	 * The firebase name is quick_balance_enabled, which differs from the constant name. This
	 * constant lists RESULT_ALIAS where QUICK_BALANCE lists RESULT_KEY.
	 */
	QUICK_BALANCE_ENABLE("Event",
			"quick_balance_enabled",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_ALIAS}
	),
	QUICK_LOGIN(
			"Event",
			"quick_login",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}),
	/**
	 * The firebase name is session_duration. The firebase list holds only VALUE, which the mw list
	 * leaves out.
	 */
	SESSION_COMPLETE(
			"Event",
			"session_duration",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					VALUE
			}
	),
	/**
	 * Its mw list matches EVENT_TYPE's exactly. The firebase list adds METHOD, RESULT_ALIAS,
	 * ERROR_CODE and MESSAGE.
	 */
	LOGIN(
			"Event",
			"login",
			new AnalyticsMetaField[]{SCREEN, ACTION, RESULT_KEY, VALUE, JAIL_BROKEN, TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					METHOD,
					RESULT_ALIAS,
					ERROR_CODE,
					MESSAGE
			}
	),
	LOGIN_OTP("Event",
			"login_otp",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_ALIAS}),
	/**
	 * The three layered authentication constants each list one firebase field: RESULT_KEY for
	 * start and completion, METHOD for the method step.
	 */
	LAYERED_AUTHENTICATION_START(
			"Event",
			"layered_authentication_start",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),
	LAYERED_AUTHENTICATION_METHOD(
			"Event",
			"layered_authentication_method",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{METHOD}
	),
	LAYERED_AUTHENTICATION_COMPLETED(
			"Event",
			"layered_authentication_completed",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),
	/**
	 * The three ad constants differ only in firebase name, and each lists RESULT_KEY alone.
	 */
	APP_AD_CLICK("Event",
			"app_ad_click",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),
	APP_AD_QUERY("Event",
			"app_ad_query",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),
	APP_AD_CLOSE("Event",
			"app_ad_close",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{RESULT_KEY}
	),

	/**
	 * Same as EVENT_TYPE, plus TRANSACTION_ID ahead of JAIL_BROKEN in the mw list. Its firebase
	 * name is also "event", and its firebase list is empty.
	 */
	TRANSACTION_SELECT("Event",
			"event",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					TRANSACTION_ID,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{}
	),

	/**
	 * The mw list carries payee and from/to account details. The firebase list matches
	 * BILLPAY_TRANSACTION's apart from the extra METHOD.
	 */
	PAYPAL_TRANSACTION(
			"Event",
			"paypal_transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					PAYEE,
					PAYEE_NAME,
					PAYMENT_ID,
					FROM_ACCOUNT,
					FROM_ACCT_TYPE,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					ACCOUNT_FROM,
					TYPE,
					RESULT_ALIAS,
					METHOD,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	/**
	 * Only the destination side is listed: TO_ACCOUNT for mw and ACCOUNT_TO for firebase. The
	 * firebase list takes RESULT_KEY where the other transaction constants take RESULT_ALIAS.
	 */
	PAYPAL_REFUND(
			"Event",
			"paypal_refund",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					TO_ACCOUNT,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					RESULT_KEY,
					VALUE,
					ACCOUNT_TO,
					TYPE,
					CURRENCY,
					ERROR_CODE,
					MESSAGE
			}),
	/**
	 * Its mw list is identical to PAYPAL_TRANSACTION's.
	 */
	BILLPAY_TRANSACTION(
			"Event",
			"billpay_transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					PAYEE,
					PAYEE_NAME,
					PAYMENT_ID,
					FROM_ACCOUNT,
					FROM_ACCT_TYPE,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					ACCOUNT_FROM,
					TYPE,
					RESULT_ALIAS,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	/**
	 * Destination side only, like PAYPAL_REFUND, but it adds TO_ACCT_TYPE and uses RESULT_ALIAS.
	 */
	RDC_TRANSACTION(
			"Event",
			"rdc_transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					ACCOUNT_TO,
					RESULT_ALIAS,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	/**
	 * Both account sides appear in each list; unlike PA3_TRANSACTION and TRANSACTION, there is no
	 * FROM_BANK_ID.
	 */
	ACH_TRANSACTION(
			"Event",
			"ach_transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					FROM_ACCOUNT,
					FROM_ACCT_TYPE,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION},
			new AnalyticsMetaField[]{
					ACCOUNT_FROM,
					ACCOUNT_TO,
					RESULT_ALIAS,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	/**
	 * Its field lists are identical to TRANSACTION's; only the firebase name m2m_transaction tells
	 * the two apart.
	 */
	PA3_TRANSACTION(
			"Event",
			"m2m_transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					FROM_ACCOUNT,
					FROM_ACCT_TYPE,
					FROM_BANK_ID,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					ACCOUNT_FROM,
					ACCOUNT_TO,
					RESULT_ALIAS,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	TRANSACTION(
			"Event",
			"transaction",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					VALUE,
					FROM_ACCOUNT,
					FROM_ACCT_TYPE,
					FROM_BANK_ID,
					TO_ACCOUNT,
					TO_ACCT_TYPE,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					ACCOUNT_FROM,
					ACCOUNT_TO,
					RESULT_ALIAS,
					CURRENCY,
					ERROR_CODE,
					MESSAGE,
					VALUE
			}
	),
	/**
	 * The mw list is the bare set SCREEN, ACTION, RESULT_KEY, JAIL_BROKEN, TIME_TO_END_OF_SESSION,
	 * which all the card constants share. The firebase list takes ACCOUNT_TO, RESULT_ALIAS and
	 * VALUE.
	 */
	STOP_PAYMENT(
			"Event",
			"check_stop_payment",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					ACCOUNT_TO,
					RESULT_ALIAS,
					VALUE
			}
	),
	/**
	 * The only constant with DESTINATIONS in its firebase list.
	 */
	CARD_TRAVEL_SCHEDULE(
			"Event",
			"card_travel_schedule",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					DESTINATIONS,
					RESULT_ALIAS
			}
	),
	/**
	 * CARD_TRAVEL_MODIFY, CARD_TRAVEL_DELETE, CARD_CHANGE_PIN and CARD_ACTIVATE share one shape:
	 * the card mw fields, with RESULT_ALIAS alone for firebase.
	 */
	CARD_TRAVEL_MODIFY(
			"Event",
			"card_travel_modify",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					RESULT_ALIAS
			}
	),
	CARD_TRAVEL_DELETE(
			"Event",
			"card_travel_delete",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					RESULT_ALIAS
			}
	),
	CARD_CHANGE_PIN(
			"Event",
			"card_change_pin",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					RESULT_ALIAS
			}
	),
	/**
	 * CARD_CONTROLS and CARD_REORDER list ACTION_LOWER ahead of RESULT_ALIAS for firebase.
	 */
	CARD_CONTROLS(
			"Event",
			"card_controls",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					ACTION_LOWER,
					RESULT_ALIAS
			}
	),
	CARD_ACTIVATE(
			"Event",
			"card_activate",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					RESULT_ALIAS
			}
	),
	CARD_REORDER(
			"Event",
			"card_reorder",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					ACTION_LOWER,
					RESULT_ALIAS
			}
	),
	/**
	 * Besides RESULT_ALIAS, the firebase list also carries VALUE and CURRENCY.
	 */
	CARD_LIMITS(
			"Event",
			"card_limits",
			new AnalyticsMetaField[]{
					SCREEN,
					ACTION,
					RESULT_KEY,
					JAIL_BROKEN,
					TIME_TO_END_OF_SESSION
			},
			new AnalyticsMetaField[]{
					RESULT_ALIAS,
					VALUE,
					CURRENCY
			}
	),
	/**
	 * The three voice assistant constants pass null as mwName, so getMwName returns null for them,
	 * and their mw lists are empty. Their firebase lists hold *_FILLED fields, and the two show
	 * constants add RESULT_KEY.
	 */
	VOICE_ASSISTANT_OPEN_APP_TYPE(
			null,
			"voice_assistant_open_app",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{
					FROM_FILLED,
					TO_FILLED,
					AMOUNT_FILLED,
					ACCOUNT_FILLED
			}
	),
	VOICE_ASSISTANT_SHOW_ACCOUNTS_TYPE(
			null,
			"voice_assistant_show_slice_accounts",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{
					ACCOUNT_FILLED,
					RESULT_KEY
			}
	),
	VOICE_ASSISTANT_SHOW_TRANSFER_TYPE(
			null,
			"voice_assistant_show_slice_transfer",
			new AnalyticsMetaField[]{},
			new AnalyticsMetaField[]{
					ACCOUNT_FILLED,
					RECIPIENT_FILLED,
					AMOUNT_FILLED,
					RESULT_KEY
			}
	);

	/**
	 * "Event" for most constants, null for the voice assistant ones.
	 */
	private final String mwName;
	private final String firebaseName;
	/**
	 * The arrays are stored as passed, with no copy.
	 */
	private final AnalyticsMetaField<?>[] mwFields;
	private final AnalyticsMetaField<?>[] firebaseFields;

	EventType(String mwName, String firebaseName, AnalyticsMetaField<?>[] mwFields, AnalyticsMetaField<?>[] firebaseFields) {
		this.mwName = mwName;
		this.firebaseName = firebaseName;
		this.mwFields = mwFields;
		this.firebaseFields = firebaseFields;
	}

	/**
	 * Returns the constant's own array, shared by every caller, so a write into it changes the
	 * fields everyone sees afterwards.
	 */
	public AnalyticsMetaField<?>[] getMwFields() {
		return mwFields;
	}

	public AnalyticsMetaField<?>[] getFirebaseFields() {
		return firebaseFields;
	}
	public String getFirebaseName() {
		return firebaseName;
	}
	public String getMwName() {
		return mwName;
	}

	/**
	 * Prints only the two names, so EVENT_TYPE and TRANSACTION_SELECT both print
	 * EventType{mwName='Event', firebaseName='event'}; the field lists are left out.
	 */
	@Override
	public String toString() {
		return "EventType{" +
				"mwName='" + mwName + '\'' +
				", firebaseName='" + firebaseName + '\'' +
				'}';
	}
}
