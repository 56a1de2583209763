/*
 * Expands ${name} placeholders in ad URLs, config URLs and HTML templates with StrSubstitutor.
 * replaceDeviceTokens fills device values and is used alone for the config URL. buildAdUrl adds
 * user, session, location, screen, alignment and size values on top of those. Placeholders with no
 * value are left in the text.
 */
package com.cylavel.mfm.targeted_ads;

import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.location.LocationSource;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.util.MfmUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;

import java.util.HashMap;
import java.util.Map;

public final class AdUrlBuilder {

	private AdUrlBuilder() {}

	public static final String KEY_USER_ID = "userId";

	public static final String KEY_MEMBER_NUMBER = "memberNumber";

	public static final String KEY_DEEP_TARGET_ID = "deepTargetId";

	/**
	 * Empty values for the user and location keys. Substituting them only detects whether such
	 * placeholders exist, by the change in length.
	 */
	private static final Map<String, String> defaultValues = ImmutableMap.of(KEY_USER_ID, "", KEY_MEMBER_NUMBER, "",
			KEY_DEEP_TARGET_ID, "", "latitude", "", "longitude", "");

	/**
	 * An adHeightPixels of 0 or less means unknown, and the screen height is sent instead. Values
	 * are URL-encoded, and a null user, deep target or member value becomes an empty string.
	 */
	static String buildAdUrl(final String unprocessedUrl,
							 final String fullScreenName,
							 final Alignment alignment,
							 final int adHeightPixels) {
		// 1. replace device tokens
		String url = replaceDeviceTokens(unprocessedUrl);

		// 2. resolve user id, deep target id and current location
		final Location location =
				ResourceUtils.injector.getInstance(LocationSource.class).getLastLocation();

		// The user id is set only while the auth status is active, and the deep target id only
		// while the auth session is active; otherwise each is null and sent as empty.
		final String userId =
				AppState.authStatus.isActive() ? ResourceUtils.injector.getInstance(AccountPreferences.class).userId : null;
		final String deepTargetId =
				AppState.authSession.isActive() ? ResourceUtils.injector.getInstance(AccountsLoader.class).deepTargetId : null;

		// 3. fix non-secure request if there were tokens to replace
		if (url.startsWith("http://")) {
			final String replacedUrl = StrSubstitutor.replace(url, defaultValues);
			if (replacedUrl.length() != url.length()) {
				url = "https://" + url.substring(7);
			}
		}

		// 4. add user id, deep target ID, member number
		final Map<String, String> values = new HashMap<String, String>();
		values.put(KEY_USER_ID, StringUtils.trimToEmpty(LangUtils.urlEncode(userId)));
		values.put(KEY_DEEP_TARGET_ID, StringUtils.trimToEmpty(LangUtils.urlEncode(deepTargetId)));
		values.put(KEY_MEMBER_NUMBER, StringUtils.trimToEmpty(LangUtils.urlEncode(MfmUtils.getMemberNumber())));

		// 5. use current location
		values.put("latitude", location == null ? "" : LangUtils.urlEncode(String.valueOf(location.getLatitude())));
		values.put("longitude",
				location == null ? "" : LangUtils.urlEncode(String.valueOf(location.getLongitude())));

		// 6. use full screen name
		values.put("screenName", LangUtils.urlEncode(fullScreenName.toUpperCase()));

		// 7. include alignment (top/bottom)
		values.put("alignment", LangUtils.urlEncode(alignment.name()));

		// 8. include current orientation/size
		values.put("orientation", LangUtils.urlEncode(AndroidUtils.getOrientationName()));
		DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();
		values.put("adWidth", LangUtils.urlEncode(String.valueOf(metrics.widthPixels)));
		// adWidth is always the full screen width.
		values.put("adHeight", LangUtils.urlEncode(String.valueOf(adHeightPixels > 0 ? adHeightPixels : metrics.heightPixels)));

		return StrSubstitutor.replace(url, values);
	}

	/**
	 * AdBannerManager.refreshConfig compares this result between calls, so a value that changes
	 * with the display, such as screen size, changes the URL and starts a new fetch.
	 */
	public static String replaceDeviceTokens(CharSequence url) {
		DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();

		return StrSubstitutor.replace(url.toString(),
				ImmutableMap.of(
						"platform", LangUtils.urlEncode("Android".toLowerCase()),
						"model", LangUtils.urlEncode(Build.MANUFACTURER + " " + Build.MODEL),
						"screenWidth", LangUtils.urlEncode(Integer.toString(metrics.widthPixels)),
						"screenHeight", LangUtils.urlEncode(Integer.toString(metrics.heightPixels)),
						"appVersion", LangUtils.urlEncode("4.42.61")));
	}
}
