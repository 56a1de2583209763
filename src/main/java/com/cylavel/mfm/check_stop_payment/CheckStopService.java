/*
 * Calls the stop-payment endpoints and caches the settings the form needs. loadSettings fetches a
 * settings document on the calling thread, then parses it on the main thread into a reason list
 * and an eligible account id list, which are exposed read-only as reasons and accountIds.
 * stopCheck and stopCheckRange post a request and turn the reply into a StopPaymentResult.
 */
package com.cylavel.mfm.check_stop_payment;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.JsonBuilder;
import com.cylavel.common.lang.JsonUtil;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.ServiceStatus;
import com.cylavel.mfm.auth.MemberScoped;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MemberScoped
public class CheckStopService extends MfmBaseRequest {
	private final List<String> reasonItems = new ArrayList<>();
	/**
	 * An unmodifiable view over reasonItems: readers see each reload without re-reading the field
	 * but cannot change the list. accountIds works the same way over accountIdItems.
	 */
	public final List<String> reasons = Collections.unmodifiableList(reasonItems);

	private final List<String> accountIdItems = new ArrayList<>();
	public final List<String> accountIds = Collections.unmodifiableList(accountIdItems);

	@Inject
	private CheckStopService() {
		super("CheckStopService");
	}

	/**
	 * Amount, reason and payee are trimmed to null before being added, so blank entries are not
	 * sent as text. The stop counts as accepted only when ErrCode equals 'ok', ignoring case, and
	 * Message is passed through for display.
	 */
	public StopPaymentResult stopCheck(String accountId, String amount, String checkNumber, String payeeName, String reason) {
		JsonBuilder data = new JsonBuilder();
		data.putString("AccountId", accountId);
		data.putStringValue("Amount", StringUtils.trimToNull(amount));
		data.putString("CheckNumber", checkNumber);
		data.putStringValue("Reason", StringUtils.trimToNull(reason));
		data.putStringValue("PayeeName", StringUtils.trimToNull(payeeName));

		String json = postJson(ServiceStatus.CHECK_STOP_PAYMENT_STOPPING_CHECK_PAYMENT, "Stop", data);
		JSONObject jsonObject = JsonUtil.parseObject(json);
		return new StopPaymentResult(
			"ok".equalsIgnoreCase(JsonUtil.getString(jsonObject, "ErrCode")),
			JsonUtil.getString(jsonObject, "Message")
		);
	}

	/**
	 * Works like stopCheck, but sends the first and last numbers as separate fields to the range
	 * endpoint.
	 */
	public StopPaymentResult stopCheckRange(String accountId, String amount, String startNumber, String endNumber, String payeeName, String reason) {
		JsonBuilder data = new JsonBuilder();
		data.putString("AccountId", accountId);
		data.putStringValue("Amount", StringUtils.trimToNull(amount));
		data.putString("CheckNumberFirst", startNumber);
		data.putString("CheckNumberLast", endNumber);
		data.putStringValue("Reason", StringUtils.trimToNull(reason));
		data.putStringValue("PayeeName", StringUtils.trimToNull(payeeName));

		String json = postJson(ServiceStatus.CHECK_STOP_PAYMENT_STOPPING_CHECK_RANGE_PAYMENT, "StopRange", data);
		JSONObject jsonObject = JsonUtil.parseObject(json);
		return new StopPaymentResult(
			"ok".equalsIgnoreCase(JsonUtil.getString(jsonObject, "ErrCode")),
			JsonUtil.getString(jsonObject, "Message")
		);
	}

	public void loadSettings() {
		// The network call stays on the caller's thread, which is the background task started by
		// CheckStopPaymentActivity. Only parsing and list replacement run on the main thread, and
		// the caller waits for them, so the task completes after the lists are filled.
		final String settingsJson = getString(null, "Settings");

		AndroidUtils.runOnMainThreadAndWait(new Runnable() {
			@Override
			public void run() {
				buildUrl(settingsJson);
			}
		});

	}

	/**
	 * Expects an object whose Settings member holds Reasons and AccountIds string arrays. Each
	 * list is cleared and then refilled in array order, and a JSONException is rethrown as an
	 * IllegalStateException.
	 */
	private void buildUrl(String settingsJson) {
		try {
			JSONObject objectJSON = new JSONObject(settingsJson);
			JSONObject settingsJSON = objectJSON.getJSONObject("Settings");

			JSONArray reasonsJSON = settingsJSON.getJSONArray("Reasons");
			reasonItems.clear();
			for (int i = 0; i < reasonsJSON.length(); i++) {
				reasonItems.add(reasonsJSON.getString(i));
			}

			JSONArray accountIdsJSON = settingsJSON.getJSONArray("AccountIds");
			accountIdItems.clear();
			for (int i = 0; i < accountIdsJSON.length(); i++) {
				accountIdItems.add(accountIdsJSON.getString(i));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The fixed outcome of a stop request. Only CheckStopService creates one, and it is passed
	 * from the confirm screen to the status screen as an extra.
	 */
	public static class StopPaymentResult {
		public final boolean succeeded;
		public final String message;

		private StopPaymentResult(boolean succeeded, String message) {
			this.succeeded = succeeded;
			this.message = message;
		}
	}
}
