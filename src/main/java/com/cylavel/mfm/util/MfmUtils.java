/*
 * Static helpers shared by the app's screens. They format money strings and validate text inputs,
 * writing any error straight onto the input widget. They also launch other apps and system
 * intents, render HTML in WebViews, set accessibility descriptions, filter transactions by search
 * text, share files and build analytics and JSON data. Money strings flow from toCurrencyString
 * through toTwoDecimalString into formatGroupedCurrency, which calls truncateToCents and, for
 * one-digit cents, padToCents; the amount validators all end in validateAmountWithMax. Footer text
 * goes from setFooterTextWithStyle to showHtmlContentWithStyle to loadStyledHtml. The currency
 * label, currency code and launcher are static fields filled when the class loads, so resources
 * and the application context must be ready before any member is first used.
 */
package com.cylavel.mfm.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.SearchableInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.AccessibilityHelper;
import com.cylavel.mfm.ManagedFragmentPagerAdapter;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.AccountsLoader;
import com.cylavel.mfm.DebugFlags;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Member;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.analytics.AnalyticsService;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.auth.json.OtpChannelType;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.location.LocationSource;
import com.cylavel.mfm.script.ScriptRunner;
import com.cylavel.mfm.storage.AccountPreferences;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MoneyFloatingLabelTextInput;
import com.cylavel.mfm.ui.SelectableClearableTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.user_settings.json.PopupSettings;
import com.cylavel.mfm.web.SchemeWebViewClient;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;

/**
 * Various utility functions.
 */
public final class MfmUtils {
	private static final Logger2 log = Logger2.LogFactory.getLogger();
	/**
	 * Read from resources once, when the class loads. formatGroupedCurrency prints it before the
	 * digits, and validateAmountInput and matchesSearch strip it from typed or formatted amounts.
	 */
	public static final String currencyLabel = ResourceUtils.getString(R.string.labelCurrency);
	public static final String currencyCode = ResourceUtils.getString(R.string.codeCurrency);

	private MfmUtils(){
	}

	/**
	 * Pads a whole amount or an amount with a single decimal digit to two decimal places.
	 */
	public static String padToCents(String amount){
		// Only a single digit after the point is padded: "5.5" becomes "5.50" and "5" becomes
		// "5.00", while "5.55" and "5.123" come back unchanged. Cutting longer fractions is left
		// to truncateToCents.
		if(amount.contains(".")){
			if(amount.charAt(amount.length()-2) == '.'){
				amount += "0";
			}
		}else{
			amount += ".00";
		}
		return amount;
	}

	/**
	 * Truncates to standard monetary format.
	 */
	public static String truncateToCents(String amount){
		// A null amount yields "0", with no decimal part.
		if(amount == null){
			return "0";
		}

		int eIdx = amount.indexOf('.');

		// Example: "12.3456" has its point at index 2 and length 7, so it is cut to "12.34" with
		// no rounding. "12.3" takes the second branch and becomes "12.30". A whole number such as
		// "12", or a trailing point such as "12.", matches neither branch and is returned
		// unchanged.
		if(eIdx > -1 && eIdx < amount.length()-3){
			amount = amount.substring(0, eIdx+3);
		}else if(eIdx > -1 && eIdx == amount.length()-2){
			amount = padToCents(amount);
		}

		return amount;
	}

	public static final char BULLET_CHAR = '\u2022';

	/**
	 * masks all but last few characters with the bullet pattern
	 * E.g. "123456" becomes "••3456".
	 */
	public static String maskAllButLast(String str, int numberOfLastCharacters){
		return maskAllButLastWithChar(str, BULLET_CHAR, numberOfLastCharacters);
	}

	/**
	 * Keeps the last numberOfLastCharacters characters. A count below 1, or one not smaller than
	 * the length, returns the string whole: ("1234", 6) gives "1234".
	 */
	public static String lastCharacters(String str, int numberOfLastCharacters){
		if(numberOfLastCharacters >= 1){
			int len = str.length();
			if(numberOfLastCharacters < len){
				str = str.substring(len - numberOfLastCharacters);
			}
		}
		return str;
	}

	public static String maskAllButLastWithChar(String str, char maskingChar, int numberOfLastCharacters){
		// The same bounds as lastCharacters apply, so a value no longer than the count is shown in
		// full. For ("123456", 4), extra is 2, and the two leading characters are replaced by the
		// mask character.
		if(numberOfLastCharacters >= 1){
			int len = str.length();
			if(numberOfLastCharacters < len){
				int extra = len - numberOfLastCharacters;
				String masked = TextUtil.repeat(maskingChar, extra);
				str = masked + str.substring(extra);
			}
		}
		return str;
	}

	/**
	 * Returns the region code of the activity MfmApp reports as current, or null when there is
	 * none.
	 */
	public static String currentActivityTitle(){
		MfmActivity a = MfmApp.getCurrentActivity();
		return (a == null) ? null : a.getRegionCode();
	}

	/**
	 * Looks for minus signs within a phrase and normalizes them.
	 */
	public static String normalizeNegativeSign(CharSequence val){
		// Null or empty input gives an empty string. A minus sign, ASCII or non-breaking, placed
		// before "$" is moved after it, so "-$5.00" becomes "$-5.00" and both spellings end up in
		// one form.
		if(StringUtils.isEmpty(val)) return "";
		return StringUtils.replace(
			StringUtils.replace(val.toString(), "-$", "$-"),
			"\u2011$",
			"$-"
		);
	}

	/**
	 * Rounds half up to exactly two places and never uses exponent notation: 2.345 gives "2.35"
	 * and 1E+3 gives "1000.00".
	 */
	public static String toTwoDecimalString(BigDecimal amount){
		if(amount == null) return "";
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * A null amount becomes "", which the blank check in formatGroupedCurrency turns back into "".
	 */
	public static String toCurrencyString(BigDecimal amount){
		return formatGroupedCurrency(toTwoDecimalString(amount));
	}

	private static final String NON_BREAKING_HYPHEN = "\u2011";
	private static final String HYPHEN = "-";
	public static final String THOUSANDS_SEPARATOR = ",";
	/**
	 * Captures an optional minus, the whole digits and the fraction digits. The point and both
	 * digit runs are optional, so text holding any other character, such as a comma or currency
	 * sign, does not match.
	 */
	private static final Pattern AMOUNT_PATTERN = Pattern.compile("(-?)(\\d*)\\.?(\\d*)");

	/**
	 * Formats the amount with the following:
	 * 		- 2 decimal places.
	 * 		- thousands separator
	 * 		- Non-breaking hyphen
	 * 		- Currency symbol
	 */
	public static String formatGroupedCurrency(String fullAmount){
		// Blank input gives an empty string. Input the pattern rejects is returned as given,
		// untrimmed and unformatted.
		if(StringUtils.isBlank(fullAmount)){
			return "";
		}

		// Fractions are cut, not rounded, to two digits before matching.
		String trimmedFullAmount = truncateToCents(fullAmount.trim());
		Matcher matcher = AMOUNT_PATTERN.matcher(trimmedFullAmount);
		if(!matcher.matches()){
			return fullAmount;
		}
		String initialPart = matcher.group(2);
		// Leading zeros are dropped, and an empty whole part becomes "0", so "007.5" and ".5" end
		// as "7.50" and "0.50" after the label.
		initialPart = StringUtils.stripStart(initialPart, "0");
		if(initialPart.isEmpty()){
			initialPart = "0";
		}

		// The sign goes before the currency label. An ASCII hyphen is swapped for a non-breaking
		// hyphen, so line wrapping cannot split the sign from the number.
		StringBuilder sb = new StringBuilder();

		//Add the sign and currency
		sb.append(matcher.group(1).replace(HYPHEN, NON_BREAKING_HYPHEN));
		sb.append(currencyLabel);

		//Add non-cents part with thousand separator
		for(int idx = 0; idx < initialPart.length(); idx++){
			sb.append(initialPart.charAt(idx));
			// A comma follows a digit when the number of digits after it (diff minus one) is a
			// positive multiple of three. For "1234567", commas land after the 1 (diff 7) and the
			// 4 (diff 4), giving "1,234,567".
			int diff = initialPart.length() - idx;
			if(diff > 1 && diff % 3 == 1){
				sb.append(',');
			}
		}

		//Add cents part with decimal separator
		String centsPart = matcher.group(3);
		// Missing cents are padded with zeros and anything past two digits is dropped. "5" gives
		// ".00" and "5.1" gives ".10".
		centsPart = StringUtils.rightPad(centsPart, 2, '0');
		sb.append('.').append(centsPart, 0, 2);
		String formatted = sb.toString();
		// A negative zero such as "-0.001" truncates to "-0.00". When the label is "$", this
		// returns the unsigned "$0.00" instead of a version with a leading hyphen.
		if(formatted.equals(NON_BREAKING_HYPHEN + "$0.00")){
			return "$0.00";
		}
		return formatted;
	}

	/**
	 * Formats an amount with the given ISO 4217 currency code. If the currency code
	 * is unknown, the code itself is used as prefix.
	 *
	 * @param currencyCode The currency code used in the format.
	 * @param amount The amount to format.
	 * @return The formatted amount.
	 */
	public static String formatAmount(String currencyCode, String amount){
		if(StringUtils.isBlank(amount)){
			return "";
		}

		// A new Locale.US currency format is built on each call. It shows at least two and at most
		// five fraction digits, so 1.5 shows two places and 1.234567 is limited to five.
		DecimalFormat currencyFormat =
			(DecimalFormat)NumberFormat.getCurrencyInstance(Locale.US);

		currencyFormat.setMinimumFractionDigits(2);
		currencyFormat.setMaximumFractionDigits(5);
		// The negative suffix is cleared here, and applyCurrencyFormat sets the negative prefix,
		// so negatives read with a leading minus before the symbol or code.
		currencyFormat.setNegativeSuffix("");

		// A blank code falls back to DEFAULT_CURRENCY.
		currencyCode = StringUtils.isBlank(currencyCode) ? DEFAULT_CURRENCY : currencyCode;
		applyCurrencyFormat(currencyCode, currencyFormat);

		// Text that cannot be read as a number is not passed to the DecimalFormat. It is shown as
		// given, with a prefix from formatWithCurrencySymbol.
		Double amt = ByteArrayUtils.toDouble((CharSequence)amount);
		if(amt == null){
			return formatWithCurrencySymbol(currencyCode, amount);
		}else{
			return currencyFormat.format(amt);
		}
	}

	/**
	 * Puts the symbol directly before the amount when it differs from the code; otherwise the code
	 * and a space go first. A code that Currency.getInstance rejects is also used as a code
	 * prefix.
	 */
	private static String formatWithCurrencySymbol(String currencyCode, String amount){
		try{
			Currency currency = Currency.getInstance(currencyCode);
			if(currency.getCurrencyCode().equals(currency.getSymbol())){
				return currency.getCurrencyCode() + " " + amount;
			}
			return currency.getSymbol() + amount;
		}catch(IllegalArgumentException ignore){
			return currencyCode + " " + amount;
		}
	}

	/**
	 * Checks the amount the money input holds, as a plain string without exponent, by the same
	 * rules as typed amounts.
	 */
	public static boolean isValidMoneyInput(MoneyFloatingLabelTextInput input){
		return validateAmount(input, input.getAmount().toPlainString());
	}

	/**
	 * Adds an upper bound: an amount above atMostThanAmount fails with messageOnInvalid.
	 */
	public static boolean isValidMoneyInputAtMost(MoneyFloatingLabelTextInput input, BigDecimal atMostThanAmount, String messageOnInvalid){
		return validateAmountWithMax(input, input.getAmount().toPlainString(), atMostThanAmount, messageOnInvalid);
	}

	/**
	 * The currency label is removed from the typed text before checking. With a "$" label,
	 * "$12.50" is checked as "12.50".
	 */
	public static boolean validateAmountInput(FloatingLabelTextInput input){
		String amount = StringUtils.remove(input.getEditableText().toString(), currencyLabel);
		return validateAmount(input, amount);
	}

	public static boolean validateAmount(FloatingLabelTextInput input, String amount){
		return validateAmountWithMax(input, amount, null, null);
	}

	public static boolean validateAmountWithMax(FloatingLabelTextInput input, String amount, BigDecimal atMostThanAmount, String messageOnInvalid){
		// Valid means the expected shape and at least one cent. A blank amount gets the
		// enter-amount message; any other failure gets the invalid-amount message.
		boolean valid = isAmountFormat(amount) && isAtLeastOneCent(amount);
		CharSequence error = valid ?
			null :
			ResourceUtils.getText(StringUtils.isBlank(amount) ? R.string.msgEnterAmount : R.string.msgInvalidAmount);

		// The maximum is checked only after the basic check passes, and an amount equal to the
		// maximum still passes. Without messageOnInvalid, the generic invalid-amount text is used.
		if(valid && atMostThanAmount != null && ByteArrayUtils.toBigDecimal(amount).compareTo(atMostThanAmount) > 0){
			valid = false;
			error = messageOnInvalid != null ? messageOnInvalid : ResourceUtils.getText(R.string.msgInvalidAmount);
		}

		// The error text and the error-enabled state are always written together, so a valid
		// amount clears an earlier error.
		input.setError(error);
		input.setErrorEnabled(!valid);
		return valid;
	}

	public static boolean isAmountFormat(String amount){
		// Accepts up to 14 whole digits with an optional point and at most two decimals, or a
		// point followed by one or two decimals. "12", "12.", "12.5" and ".25" pass; "12.345",
		// "1,000" and a 15-digit number fail. matches() tests the whole string, whatever the
		// anchors in the pattern.
		return !StringUtils.isEmpty(amount) && TextUtil.compilePattern("^((0*|[0-9]{0,14})\\.[0-9]{1,2})|([0-9]{1,14}(\\.[0-9]{0,2})?)$").matcher(amount).matches();
	}

	public static boolean isAtLeastOneCent(String value){
		// Any parse failure, in TextUtil.formatAmount or in the conversion to a double, leaves d
		// null and gives false. "0.01" passes and "0.00" fails.
		Double d = null;

		try{
			d = ByteArrayUtils.toDouble((CharSequence)TextUtil.formatAmount(value));
		}catch(Exception ignore){
		}

		return d != null && d >= 0.01;
	}

	public static boolean validateMemo(FloatingLabelTextInput input, final int allowedCharacters, final int allowedCharactersText,
									   final int allowedLength, final int allowedLengthText){
		// A blank memo is always valid and clears the error. Both patterns and both messages come
		// from string resources, so the actual rules are set there.
		String memo = input.getEditableText().toString();

		if(StringUtils.isBlank(memo)){
			input.setError(null);
			return true;
		}

		Pattern charactersPattern = TextUtil.compilePattern(ResourceUtils.getString(allowedCharacters));
		Pattern lengthPattern = TextUtil.compilePattern(ResourceUtils.getString(allowedLength));

		// Both patterns must match the whole memo.
		boolean isCharactersValid = charactersPattern.matcher(memo).matches();
		boolean isLengthValid = lengthPattern.matcher(memo).matches();
		boolean isValid = isCharactersValid && isLengthValid;

		String msgCharacters = ResourceUtils.getString(allowedCharactersText);
		String msgLenght = ResourceUtils.getString(allowedLengthText);

		input.setErrorEnabled(!isValid);

		if(isValid) input.setError(null);

		// When both checks fail, one combined message names both rules; otherwise only the failing
		// rule's message is set. All messages are rendered as HTML.
		if(!isCharactersValid && !isLengthValid){
			input.setError(AndroidUtils.fromHtml(MfmApp.getString(R.string.memoValidationCharactersAndLengthErrorMsg, "msg1", msgCharacters, "msg2", msgLenght)));
		}else{
			if(!isCharactersValid){
				input.setError(AndroidUtils.fromHtml(msgCharacters));
			}

			if(!isLengthValid){
				input.setError(AndroidUtils.fromHtml(msgLenght));
			}
		}

		return isValid;
	}

	/**
	 * Used by formatAmount when no currency code is given.
	 */
	private static final String DEFAULT_CURRENCY = "USD";

	/**
	 * A code that Currency rejects falls back to a plain code prefix for both signs.
	 */
	private static void applyCurrencyFormat(String code, DecimalFormat format){
		try{
			Currency currency = Currency.getInstance(code);
			applyCurrencyToFormat(currency, format);
		}catch(IllegalArgumentException ignore){
			applyCodePrefix(code, format);
		}
	}

	/**
	 * When the symbol differs from the code, only the negative prefix is forced to a minus
	 * followed by the symbol; positives keep the format's own prefix. When the symbol equals the
	 * code, the code-and-space prefix is used instead.
	 */
	private static void applyCurrencyToFormat(Currency currency, DecimalFormat format){
		format.setCurrency(currency);
		if(!currency.getCurrencyCode().equals(currency.getSymbol())){
			format.setNegativePrefix('-' + currency.getSymbol());
		}else{
			applyCodePrefix(currency.getCurrencyCode(), format);
		}
	}

	/**
	 * With code "ABC", 12 formats as "ABC 12.00" and -12 as "-ABC 12.00".
	 */
	private static void applyCodePrefix(String code, DecimalFormat format){
		String prefix = code + ' ';
		format.setPositivePrefix(prefix);
		format.setNegativePrefix('-' + prefix);
	}

	/**
	 * Built from the application context when the class loads, and shared by every launchApp call.
	 */
	static final PackageLauncher launcher = new PackageLauncher(AppContextHolder.context);

	public static void startApp(String pkg, Map<String, String> params){
		launchApp(pkg, params, null, null);
	}

	public static boolean isIntentResolvable(String data){
		try{
			// Resolving means the package named in the intent URI has a launch intent. Any parse
			// or lookup failure counts as not resolvable.
			return AppContextHolder.context.getPackageManager()
				.getLaunchIntentForPackage(Intent.parseUri(data, 0).getPackage()) != null;
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Launches the app with the given package. When it cannot be launched, runs {@code onFailure}
	 * or, without it, opens the app's market page.
	 *
	 * @return true if the app was launched or its market page was opened.
	 */
	public static boolean launchApp(String pkg, Map<String, String> params, Runnable onIntentLaunchSuccess, Runnable onFailure){
		// Tries three launch strategies in order and stops at the first that reports success. The
		// failure path runs only when all three fail.
		if(
			!launcher.launchLauncherIntent(pkg, params) &&
				!launcher.launchMainActivity(pkg, params) &&
				(!launcher.launchByPackageName(pkg, params))
			){
			// Without onFailure, the result of openMarketPage is returned, so true can mean the
			// app's store page opened rather than the app itself.
			if(onFailure == null){
				return openMarketPage(pkg, ResourceUtils.getString(R.string.runApplicationNoMarketMessage));
			}else{
				onFailure.run();
				return false;
			}
		}else{
			if(onIntentLaunchSuccess != null) onIntentLaunchSuccess.run();
		}
		return true;
	}

	public static boolean openMarketPage(String pkg, CharSequence dialogMessage){
		// Tries the market scheme first, then the web store page. The dialog appears only when
		// neither one has a handling activity.
		if(!startUrlActivity("market://details?id=" + pkg) && !startUrlActivity("https://play.google.com/store/apps/details?id=" + pkg)){
			MfmApp.showDialog(dialogMessage);
			return false;
		}
		return true;
	}

	private static boolean startUrlActivity(String url){
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK. Only a missing
		// handler is caught; other exceptions propagate.
		try{
			AppContextHolder.context.startActivity(
				AndroidUtils.createViewIntentForString(url)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			);
			return true;
		}catch(ActivityNotFoundException ignore){
			return false;
		}
	}

	public static void showHtmlContent(WebView webView, String html, String escapedText){
		showHtmlContentWithStyle(webView, html, escapedText, -1);
	}

	/**
	 * Without HTML, the plain text is XML-escaped so it shows literally. With neither, the WebView
	 * is hidden and its client, settings and content are left as they were.
	 */
	public static void showHtmlContentWithStyle(WebView webView, String html, String escapedText, int style){
		if(StringUtils.isBlank(html)){
			if(StringUtils.isBlank(escapedText)){
				webView.setVisibility(View.GONE);
				return;
			}
			html = StringEscapeUtils.escapeXml(escapedText);
		}

		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(
			new SchemeWebViewClient()
				.addListener(new WebPageListener(){
					@Override
					public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient dispatchingWebViewClient){
						// Network URLs tapped in the content open in an external viewer. Returning
						// false leaves any other URL to the rest of the client's handling.
						if(URLUtil.isNetworkUrl(url)){
							view.getContext().startActivity(AndroidUtils.createViewIntentForString(url));
							return true;
						}
						return false;
					}
				})
		);
		// Long presses are consumed, so no selection or context menu starts.
		webView.setOnLongClickListener(v -> true);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.setContentDescription(ResourceUtils.getString(R.string.descFooter));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		loadStyledHtml(webView, html, style);
	}

	/**
	 * Either the {@code html} or {@code escapedText} should be non-blank. If html is present, it will be used. If html is blank and escapedText isn't, the escapedText will be rendered.
	 */
	public static void setFooterText(Footer footer, String html, String escapedText){
		setFooterTextWithStyle(footer, html, escapedText, -1);
	}

	/**
	 * Either the {@code html} or {@code escapedText} should be non-blank. If html is present, it will be used. If html is blank and escapedText isn't, the escapedText will be rendered.
	 */
	public static void setFooterTextWithStyle(Footer footer, String html, String escapedText, int style){
		// The footer is visible when either source has text. Its accessibility text comes from the
		// same source the WebView renders, HTML first.
		AndroidUtils.setVisible(footer, StringUtils.isNotBlank(html) || StringUtils.isNotBlank(escapedText));
		footer.setAccessibilityText(AndroidUtils.fromHtml(
			StringUtils.isBlank(html) ? StringEscapeUtils.escapeXml(escapedText) : html
		));
		showHtmlContentWithStyle(footer.getWebView(), html, escapedText, style);
	}

	/**
	 * Inserts the given URL into the "link" placeholder of the HTML-formatted string.
	 *
	 * @param htmlString A formatted string with a "link" placeholder.
	 * @param url        The URL to insert. If blank, the HTML tags of the string are stripped.
	 * @return The resulting text.
	 */
	public static String formatLinkText(CharSequence htmlString, @Nullable String url){
		return StringUtils.isBlank(url)
			? AndroidUtils.stripHtmlTags(htmlString)
			: MfmApp.formatString(htmlString, "link", url);
	}

	/**
	 * Loads the HTML content into the WebView using the text size and color
	 * of the given style.
	 *
	 * @param webView    The `WebView` in which the HTML content is displayed.
	 * @param html       The HTML content to be styled and loaded into the `WebView`.
	 * @param styleResId The resource ID of the style to be applied, or -1 for the default label style.
	 */
	public static void loadStyledHtml(WebView webView, String html, int styleResId){
		// -1 selects the default label style.
		styleResId = styleResId == -1 ? R.style.DefaultLabel : styleResId;
		Context context = webView.getContext();
		int[] textAttrs = new int[]{android.R.attr.textSize, android.R.attr.textColor};
		// textSize and textColor are read back by index 0 and 1, in the order of textAttrs.
		TypedArray ta = context.obtainStyledAttributes(styleResId, textAttrs);

		// Get the text size and color
		int textSize = ta.getDimensionPixelSize(0, 14); // Default is 14
		DisplayMetrics displayMetrics = webView.getResources().getDisplayMetrics();
		// Converts pixels to sp using scaledDensity: 42 px at a scaled density of 3 gives 14. The
		// fallback of 14 above is in pixels, so it is divided too.
		int textSizeInSp = Math.round((float)textSize / (float)displayMetrics.scaledDensity);
		int textColor = ta.getColor(1, Color.WHITE); // Default is white

		// Convert the color to a CSS-compatible format (rgba)
		float alpha = (float)Color.alpha(textColor) / 255.0f;
		// Example: the color 0x80FF0000 gives "rgba(255, 0, 0, 0.5019608)", with alpha being 128 /
		// 255.
		String textColorHex = "rgba(" + Color.red(textColor) + ", " + Color.green(textColor) + ", " + Color.blue(textColor) + ", " + alpha + ")";

		// Recycle the TypedArray
		ta.recycle();

		// Set the text size
		webView.getSettings().setDefaultFontSize(textSizeInSp);

		// Wrap HTML in a full document structure to remove WebView margins
		String wrappedHtml = StringUtils.trimToEmpty(html);
		// Content that already starts with <html>, in any case, is loaded as is, without the
		// margin reset or the text color.
		if(!StringUtils.startsWithIgnoreCase(wrappedHtml, "<html>")){
			wrappedHtml = String.format(
				"<html>" +
					"<head>" +
					"<style>" +
					"html,body{margin:0;padding:0;}" +
					"</style>" +
					"</head>" +
					"<body style=\"color: %s\">%s</body>" +
					"</html>", textColorHex, wrappedHtml);
		}

		// Load the wrapped HTML into the WebView
		webView.loadDataWithBaseURL(null, wrappedHtml, "text/html", "UTF-8", null);
	}

	/**
	 * Uses the EditText's own error display. Success returns true without clearing an earlier
	 * error.
	 */
	public static boolean validateRequiredText(EditText textEdit){
		if(StringUtils.isBlank(textEdit.getText())){
			textEdit.setError(ResourceUtils.getString(R.string.msgRequiredField));
			return false;
		}
		return true;
	}

	public static boolean validateRequired(FloatingLabelTextInput textInput){
		return validateNotBlankWithError(textInput, ResourceUtils.getText(R.string.msgRequiredField));
	}

	/**
	 * Same as validateNotBlankWithError but for the other widget type. Blank text sets the given
	 * error and returns false; otherwise the error is cleared.
	 */
	public static boolean validateNotBlank(SelectableClearableTextInput textInput, CharSequence error){
		if(StringUtils.isBlank(textInput.getEditableText())){
			textInput.setError(error);
			return false;
		}
		textInput.clearError();
		return true;
	}

	public static boolean validateNotBlankWithError(FloatingLabelTextInput textInput, CharSequence error){
		if(StringUtils.isBlank(textInput.getEditableText())){
			textInput.setError(error);
			return false;
		}
		textInput.clearError();
		return true;
	}

	public static boolean validatePostalCode(FloatingLabelTextInput postalCodeInput){
		return validatePostalCodeWithError(postalCodeInput, ResourceUtils.getText(R.string.wrongPostalCode));
	}

	public static boolean validatePostalCodeWithError(FloatingLabelTextInput postalCodeInput, CharSequence errorMessage){
		boolean valid = TextUtil.isZipCode(postalCodeInput.getEditableText().toString());
		// An empty field gets the required-field message and a non-empty invalid one gets
		// errorMessage. Valid input clears the error.
		CharSequence result = valid ? null : StringUtils.isEmpty(postalCodeInput.getEditableText()) ? ResourceUtils.getText(R.string.msgRequiredField) : errorMessage;
		if(result == null) postalCodeInput.clearError();
		else postalCodeInput.setError(result);
		return valid;
	}

	/**
	 * The required check runs first and sets its own error. The Luhn checksum is applied only when
	 * validate is true.
	 */
	public static boolean validateCardNumber(FloatingLabelTextInput textInput, boolean validate){
		if(!validateRequired(textInput)){
			return false;
		}
		if(validate && !TextUtil.isValidLuhn(textInput.getEditableText().toString())){
			textInput.setError(ResourceUtils.getString(R.string.loanTransferInvalidCardNumberMsg));
			return false;
		}else{
			textInput.clearError();
			return true;
		}
	}

	public static void showMaskedCardNumber(TextView maskedLabel, TextView maskedNumber, String cardNumber, View emptyingView){
		// With no card number, passing maskedNumber as emptyingView hides both the label and the
		// number; any other emptyingView is hidden alone.
		if(StringUtils.isBlank(cardNumber)){
			if(maskedNumber == emptyingView){
				AndroidUtils.setVisible(maskedLabel, false);
				AndroidUtils.setVisible(maskedNumber, false);
			}else AndroidUtils.setVisible(emptyingView, false);
		}else{
			// Only the last four characters are shown, and a shorter number is shown whole.
			maskedNumber.setText(MfmApp.getString(R.string.loanTransferCardNumberMask, "last4Digits", StringUtils.right(cardNumber, 4)));
			// 2 is View.IMPORTANT_FOR_ACCESSIBILITY_NO, so the label is skipped and the number's
			// content description, set next, carries the announcement.
			ViewCompat.setImportantForAccessibility(maskedLabel, 2);

			MfmUtils.setContentDescriptionWithValue(maskedNumber,
				MfmApp.getString(R.string.loanTransferCardNumberContentDescription, "last4Digits", StringUtils.right(cardNumber, 4)
				), null);
		}
	}

	public static void showMaskedCardNumberDefault(TextView maskedLabel, TextView maskedNumber, String cardNumber){
		showMaskedCardNumber(maskedLabel, maskedNumber, cardNumber, maskedNumber);
	}

	/**
	 * When accessibility services are on, focus is left where the service places it.
	 */
	public static void requestFocusUnlessTalkback(View view){
		if(!AccessibilityUtils.isAccessibilityEnabled())
			view.requestFocus();
	}

	public static void setPhoneCallClickListener(View view, String phoneNumber){
		// With DIAL_SUPPORTED off, no listener is attached and the view keeps whatever click
		// behavior it had.
		if(!DebugFlags.DIAL_SUPPORTED){
			return;
		}

		ViewListeners.setOnClickListener(view, () -> confirmAndDial(phoneNumber));
	}

	/**
	 * Dialing happens only after the confirmation dialog's positive action. ACTION_DIAL opens the
	 * dialer with the number filled in and does not place the call.
	 */
	private static void confirmAndDial(String phoneNumber){
		MfmApp.showDialog(
			null,
			MfmApp.getString(R.string.phoneCallConfirmationText, "phone_number", phoneNumber),
			() -> dialPhone(phoneNumber),
			null
		);
	}

	private static void dialPhone(String phoneNumber){
		ResourceUtils.getContext().startActivity(
			new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))
		);
	}

	/**
	 * Gated by the same DIAL_SUPPORTED flag as phone calls, but a tap opens the sms: URI with no
	 * confirmation.
	 */
	public static void setSmsClickListener(View view, String phone){
		if(!DebugFlags.DIAL_SUPPORTED){
			return;
		}

		ViewListeners.setOnClickListener(view, () -> sendSms(phone));
	}

	private static void sendSms(String phone){
		ResourceUtils.getContext().startActivity(
			new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone))
		);
	}

	/**
	 * Returns null when logged out. The stored member id is preferred; otherwise the leading
	 * digits of the first account's id are used, so "12345-S1" gives "12345", and an id starting
	 * with a non-digit gives "".
	 */
	public static String getMemberNumber(){
		if(!AppState.authStatus.isLoggedIn()) return null;

		String memberNumber = AppState.authStatus.isLoggedIn()
			? ResourceUtils.injector.getInstance(MemberCredentials.class).memberId
			: null;
		if(memberNumber != null) return memberNumber;

		// An empty account list gives null.
		List<Account> accounts = ResourceUtils.injector.getInstance(AccountsService.class).accounts;
		Account account = accounts.isEmpty() ? null : accounts.get(0);
		if(account == null) return null;

		Matcher matcher = TextUtil.compilePattern("^(\\d+)").matcher(account.id);
		return matcher.find() ? matcher.group(1) : "";
	}

	public static void setEmailClickListener(View view, String email){
		ViewListeners.setOnClickListener(view, () -> sendEmail(email));
	}

	private static void sendEmail(String email){
		ResourceUtils.getContext().startActivity(
			new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email))
		);
	}

	/**
	 * Null is ignored. Disabling also removes focusability and clears focus; enabling restores
	 * focusability only in touch mode.
	 */
	public static void setEditableState(EditText editText, boolean editable){
		if(editText == null) return;

		editText.setEnabled(editable);
		if(editable){
			editText.setFocusableInTouchMode(true);
		}else{
			editText.setFocusable(false);
			editText.clearFocus();
		}
	}

	public static void preflightUrl(String url){
		if(url == null) return;

		try{
			URI u = new URI(url);
			new RequestBuilder(new URI(u.getScheme(), u.getAuthority(), null, null, null).toString())
				.withMethod(HttpMethod.OPTIONS)
				.execute()
				.close();
		}catch(Throwable t){
			log.d(t);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T getPageFragment(ViewPager pager, int pos){
		return (T)((ManagedFragmentPagerAdapter)pager.getAdapter()).getFragmentAt(pos);
	}

	public static <T extends Fragment> T getPageFragmentByClass(ViewPager pager, Class<T> fclass){
		return ((ManagedFragmentPagerAdapter)pager.getAdapter()).findFragmentByType(fclass);
	}

	/**
	 * Text that cannot be parsed counts as zero. For each sign, the institution's amountColors
	 * entry is tried first, then defaultColors, and the bundled resource color is passed as the
	 * default.
	 */
	public static int getAmountColor(SessionConfig sc, CharSequence s){
		SessionConfig.ServiceConfig serviceConfig = sc.serviceConfig;
		double a = ObjectUtils.defaultIfNull(ByteArrayUtils.toDouble(s), 0.0);
		if(a == 0){
			return AndroidUtils.parseColorOrDefault(
				LangUtils.firstNonNull(serviceConfig.amountColors.zeroAmountColor, serviceConfig.defaultColors.zeroAmountColor),
				ResourceUtils.getColor(R.color.zeroAmount)
			);
		}else if(a < 0){
			return AndroidUtils.parseColorOrDefault(
				LangUtils.firstNonNull(serviceConfig.amountColors.negativeAmountColor, serviceConfig.defaultColors.negativeAmountColor),
				ResourceUtils.getColor(R.color.negativeAmount)
			);
		}else{
			return AndroidUtils.parseColorOrDefault(
				LangUtils.firstNonNull(serviceConfig.amountColors.positiveAmountColor, serviceConfig.defaultColors.positiveAmountColor),
				ResourceUtils.getColor(R.color.positiveAmount)
			);
		}
	}

	/**
	 * Takes a color resource id, not a color value. The alpha byte is masked off, so a resource
	 * holding 0x80FF8800 prints as "#FF8800".
	 */
	public static String toHexColor(int color){
		int c = ResourceUtils.getColor(color);
		c &= 0xffffff;
		return String.format("#%06X", c);
	}



	/**
	 * Holds the account fields copied into the analytics map, with the account type stored by its
	 * code.
	 */
	private static class OfxAccount{
		String accountId;
		boolean historySupported;
		boolean transferSourceAllowed;
		boolean transferDestinationAllowed;
		String description;
		String bankId;
		String typeCode;
	}

	/**
	 * The LinkedHashMap keeps insertion order. With no last location, latitude and longitude are
	 * the string "null".
	 */
	public static Map<String, Object> buildAnalyticsParams() {
		InstitutionSettings settings = MfmApp.getInstitution();

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("clientuid", AndroidConstants.installationId);
		map.put("appid", settings.appInfo.appId);
		map.put("appver", settings.appInfo.appVersion);
		map.put("appversion", "4.42.61");
		map.put("platform", "Android");
		map.put("adobeAnalyticsVisitorId", ResourceUtils.injector.getInstance(AnalyticsService.class).getGuid());

		Location lastLocation = ResourceUtils.injector.getInstance(LocationSource.class).getLastLocation();
		map.put("latitude", String.valueOf(lastLocation == null ? null : lastLocation.getLatitude()));
		map.put("longitude", String.valueOf(lastLocation == null ? null : lastLocation.getLongitude()));

		// The user name is added only while an auth session is active. The login fields and the
		// account list are added only while logged in.
		if (AppState.authSession.isActive()) {
			AccountsLoader accountsLoader = ResourceUtils.injector.getInstance(AccountsLoader.class);
			map.put("username", accountsLoader.getUserId());
		}
		if (AppState.authStatus.isLoggedIn()) {
			AccountPreferences accountPreferences = ResourceUtils.injector.getInstance(AccountPreferences.class);
			map.put("userid", accountPreferences.userId);
			map.put("password", "${password}");
			map.put("memberNumber", MfmUtils.getMemberNumber());
			AccountsService accountsService = ResourceUtils.injector.getInstance(AccountsService.class);
			List<Account> ofxAccounts = accountsService.accounts;

			Collection<OfxAccount> acctinfo = new ArrayList<OfxAccount>(ofxAccounts.size());
			for (Account o : ofxAccounts) {
				OfxAccount acct = new OfxAccount();
				acct.accountId = o.id;
				acct.historySupported = o.isTransactionsHistorySupported;
				acct.transferSourceAllowed = o.isTransferSourceAllowed;
				acct.transferDestinationAllowed = o.isTransferDestinationAllowed;
				acct.description = o.description;
				acct.bankId = o.bankId;
				acct.typeCode = o.type.getCode();
				acctinfo.add(acct);
			}

			map.put("ofxaccounts", acctinfo);
		}

		return map;
	}

	/**
	 * Evaluates the template with a new ScriptRunner, using parms as its inputs. A null result
	 * becomes "", and any error is logged and also gives "".
	 */
	public static String renderTemplate(Map<String, ?> parms, String template){
		try{
			ScriptRunner slr = new ScriptRunner();
			slr.setScript(template);
			return TextUtil.toStringOrEmpty(slr.evaluate(parms));
		}catch(Throwable t){
			log.d(t);
			return "";
		}
	}

	/**
	 * Updates the content description of a TextView using its text as the content description.
	 */
	public static void setContentDescriptionFromText(TextView textView){
		setContentDescriptionWithValue(textView, textView.getText(), null);
	}

	/**
	 * Sets the content description text for a given View.
	 * 
	 * @param view The view to set content description on
	 * @param text The content description text
	 */
	public static void setContentDescriptionText(View view, CharSequence text){
		setContentDescriptionWithValue(view, text, null);
	}

	/**
	 * A generic function that updates the contentDescription of a View to the
	 * specified text. It also cleans up negative amounts a bit.
	 * 
	 * @param descriptionTemplate the phrase to apply to the content description.
	 * @param value the value inserted into the "value" placeholder of the phrase,
	 *        if not empty.
	 */
	public static void setContentDescriptionWithValue(View view, CharSequence descriptionTemplate, CharSequence value){
		// An empty value leaves the template as written; otherwise its "value" placeholder is
		// filled. Negative-sign normalization runs in both cases.
		if(!StringUtils.isEmpty(value)){
			descriptionTemplate = MfmApp.formatString(descriptionTemplate, "value", value);
		}
		view.setContentDescription(normalizeNegativeSign(descriptionTemplate));
	}

	/**
	 * Splits filter text into space-separated words (where each word is substring of requested text).
	 * Returns true if transaction amount or description contians all the filter words.
	 * Otherwise returns false.
	 */
	public static boolean matchesSearch(Transaction trx, CharSequence filterText){
		// Null or whitespace-only filter text has no words, so every transaction matches. Each
		// word must pass at least one test: a case-insensitive prefix of an amount form listed
		// below, or a substring of the description. A raw amount of "-1234.00" matches the word
		// "1234" through its hyphen-stripped form.
		String[] filters = StringUtils.split(filterText == null ? "" : filterText.toString());
		for(String filter : filters){
			if(
				!(
					StringUtils.startsWithIgnoreCase(trx.amount, filter)
						|| StringUtils.startsWithIgnoreCase(trx.amountFormatted, filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(trx.amountFormatted, currencyLabel), filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(trx.amountFormatted, THOUSANDS_SEPARATOR), filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(trx.amount, HYPHEN), filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(trx.amountFormatted, HYPHEN), filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(StringUtils.remove(trx.amountFormatted, HYPHEN), currencyLabel), filter)
						|| StringUtils.startsWithIgnoreCase(StringUtils.remove(StringUtils.remove(trx.amountFormatted, HYPHEN), THOUSANDS_SEPARATOR), filter)
						|| StringUtils.containsIgnoreCase(trx.description, filter)
				)
				){
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets up the search view of the search menu item.
	 *
	 * @param searchMenuItem Search menu item.
	 * @param onQueryTextListener Listener of the search query text.
	 */
	public static SearchView setupSearchView(MenuItem searchMenuItem, SearchView.OnQueryTextListener onQueryTextListener, Runnable onFocus, Runnable onClearText, SearchableInfo searchableInfo){
		// The menu item's action view must be an androidx SearchView. Text color, hint and
		// no-suggestion input type are applied to its inner text field, which is found by id.
		SearchView searchView = (SearchView)searchMenuItem.getActionView();
		searchView.setSearchableInfo(searchableInfo);

		int primaryOnPrimary = com.cylavel.mfm.service.R.color.textPrimaryOnPrimary;
		int secondaryOnPrimary = R.color.textSecondaryOnPrimary;
		TextView searchPlate = (TextView)searchView.findViewById(com.cylavel.mfm.common.R.id.search_src_text);
		searchPlate.setTextColor(ResourceUtils.getColor(primaryOnPrimary));
		searchPlate.setHintTextColor(ResourceUtils.getColor(secondaryOnPrimary));
		searchPlate.setHint(ResourceUtils.getString(R.string.hintSearch));
		searchPlate.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		ViewCompat.setAccessibilityDelegate(searchPlate, new AccessibilityDelegateCompat(){
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info){
				super.onInitializeAccessibilityNodeInfo(host, info);
				String searchDescription = ResourceUtils.getString(R.string.hintSearch);
				// The spoken description gets the search hint as a prefix, unless it already
				// equals the hint.
				if(!StringUtils.equals(searchDescription, info.getContentDescription())){
					info.setContentDescription(searchDescription + ". " + info.getContentDescription());
				}
			}
		});

		ViewListeners.setOnFocusChangeListener(searchPlate, onFocus);

		ImageView closeButton = (ImageView)searchView.findViewById(com.cylavel.mfm.common.R.id.search_close_btn);
		// The close button clears the query text and then calls onClearText when one is given.
		ViewListeners.setOnClickListener(closeButton, () -> {
			searchPlate.setText("");
			LangUtils.runIfPresent(onClearText);
		});

		searchView.setOnQueryTextListener(onQueryTextListener);

		// Remove the margins and padding around the search text
		LinearLayout searchEditFrame = (LinearLayout)searchView.findViewById(com.cylavel.mfm.common.R.id.search_edit_frame);
		// The edit frame's margins and the text field's padding are set to zero.
		ViewGroup.MarginLayoutParams searchEditFrameParams = (ViewGroup.MarginLayoutParams)searchEditFrame.getLayoutParams();
		searchEditFrameParams.setMargins(0, 0, 0, 0);
		searchPlate.setPadding(0, 0, 0, 0);

		return searchView;
	}

	/**
	 * When isEmpty is true, the EmptyView is shown, the other content is hidden from accessibility
	 * and the EmptyView's parent gets the dark background; false reverses all three.
	 */
	public static void setEmptyState(View srcDecorViewParent, EmptyView emptyView, boolean isEmpty){
		AndroidUtils.setVisible(emptyView, isEmpty);

		// While EmptyView is visible, the other view is not important for accessibility.
		int importantForAccessibility = isEmpty ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES;
		srcDecorViewParent.setImportantForAccessibility(importantForAccessibility);

		// use a dark background while EmptyView is visible
		final View decorView = AndroidUtils.getParentView(emptyView);
		// With no parent view, the background is left as it is.
		if(decorView != null){
			int backgroundRes = isEmpty ? com.cylavel.mfm.service.R.color.backgroundDark : R.color.background;
			decorView.setBackgroundColor(ResourceUtils.getColor(backgroundRes));
		}
	}

	/**
	 * Sends email with given context.
	 *
	 * @param ctx Context to run intent.
	 * @param email Email to send.
	 */
	public static void sendEmailIntent(Context ctx, String email){
		try{
			// Sends ACTION_SEND with text/plain and the address in EXTRA_EMAIL. Any failure to
			// start, such as no handling app, shows the mailer-not-found dialog with the address.
			Intent clientPickerIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			ctx.startActivity(clientPickerIntent);
		}catch(Exception e){
			MfmApp.showDialog(MfmApp.getString(R.string.mailerNotFoundText, "email", email));
		}
	}

	/**
	 * A failure to start the activity is ignored without any message.
	 */
	public static void sendToUri(Context ctx, Uri uri){
		Intent intent = new Intent(Intent.ACTION_SENDTO).setData(uri);
		try{
			ctx.startActivity(intent);
		}catch(Exception ignored){
		}
	}

	/**
	 * A missing popup, or a type other than Message or Confirmation, shows nothing, runs onDismiss
	 * at once and returns null.
	 */
	public static ActivityContext showPopup(PopupSettings popupSettings, @Nullable final Runnable onDismiss){
		if(popupSettings == null || (popupSettings.popupType != PopupSettings.PopupType.Message && popupSettings.popupType != PopupSettings.PopupType.Confirmation)){
			LangUtils.runIfPresent(onDismiss);
			return null;
		}

		String title = popupSettings.title;
		// HTML messages are parsed; plain ones get their registered-trademark signs superscripted.
		CharSequence message = popupSettings.isHtml() ?
			AndroidUtils.fromHtml(popupSettings.message) :
			superscriptRegistered(popupSettings.message);

		DialogBuilder dialogBuilder = new DialogBuilder().setTitle2(title).setMessage(message)
			.setButtonClickCallback(clickedButton -> runIfDismissed(onDismiss, clickedButton));
		// Confirmation gets Cancel and OK buttons; Message gets OK only.
		if(popupSettings.popupType == PopupSettings.PopupType.Confirmation){
			dialogBuilder.addCancelButton().addOkButton();
		}else dialogBuilder.addOkButton();
		return dialogBuilder.show();
	}

	/**
	 * onDismiss runs only when the clicked label is the OK_LABEL object itself. The comparison is
	 * by reference, so Cancel leaves it unrun.
	 */
	private static void runIfDismissed(@Nullable Runnable onDismiss, CharSequence l){
		if(l == DialogBuilder.OK_LABEL){
			LangUtils.runIfPresent(onDismiss);
		}
	}

	/**
	 * Registered trademark sign, shown smaller and superscripted in popup messages.
	 */
	private static final String REGISTERED_TRADEMARK_SIGN = "\u00AE";

	/**
	 * Text without the sign is returned with no spans.
	 */
	private static CharSequence superscriptRegistered(String message){
		if(StringUtils.contains(message, REGISTERED_TRADEMARK_SIGN)){
			Spannable sb = new SpannableString(message);
			int i = 0;
			// Each sign gets a 0.8 relative size and a superscript over its one character. i is
			// advanced past the sign inside the setSpan arguments, so the next search starts after
			// it. In "A® B®", the spans start at indices 1 and 4.
			while((i = StringUtils.indexOf(message, REGISTERED_TRADEMARK_SIGN, i)) >= 0){
				sb.setSpan(new RelativeSizeSpan(.8f), i, ++i, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				sb.setSpan(new SuperscriptSpan(), i - 1, i, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			return sb;
		}
		return message;
	}

	/**
	 * Copies file to shared storage and shares it.
	 * 
	 * @param sourceFile copied file.
	 * @param sharedFilename that will define the name of the shared file.
	 */
	public static void shareFile(final File sourceFile, final String sharedFilename){
		shareFileWithIntent(sourceFile, sharedFilename, null, null);
	}

	/**
	 * Copies file to shared storage and shares it.
	 * 
	 * @param sourceFile that will be copied.
	 * @param sharedFilename that will define the name of the shared file.
	 * @param mimeType same as {@link Intent#setType(String)}.
	 * @param extraIntent to open file with.
	 */
	public static void shareFileWithIntent(final File sourceFile, final String sharedFilename, @Nullable final String mimeType, @Nullable final Intent extraIntent){
		int i = 1;
		// Picks a name not yet taken: if "report.pdf" exists it tries "1-report.pdf", then
		// "2-report.pdf", and so on.
		File dstFile = ResourceUtils.getSharedFile(sharedFilename);
		while(dstFile.exists()){
			dstFile = ResourceUtils.getSharedFile(i + "-" + sharedFilename);
			i++;
		}
		try{
			// A failed copy throws an IllegalStateException before anything is shared.
			FileUtils.copyFile(sourceFile, dstFile);
		}catch(IOException e){
			throw new IllegalStateException(e);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The copy is exposed through the app's FileProvider authority, and the receiving app gets
		// read permission on that content URI. Without a mimeType, the content resolver is asked
		// for the type.
		final Uri contentUri = FileProvider.getUriForFile(
			AppContextHolder.context,
			ResourceUtils.getString(R.string.sharedFileProviderAuthority),
			dstFile
		);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		shareIntent.setType(
			mimeType != null ? mimeType : AppContextHolder.context.getContentResolver().getType(contentUri)
		);
		// The intent is wrapped in a chooser and started from the application context, which needs
		// FLAG_ACTIVITY_NEW_TASK. extraIntent is offered as an initial choice in that chooser.
		shareIntent = Intent.createChooser(shareIntent, ResourceUtils.getText(R.string.shareButtonText))
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(extraIntent != null){
			shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{extraIntent});
		}
		AppContextHolder.context.startActivity(shareIntent);
	}

	/**
	 * Finds the member account whose hashed number equals the given one.
	 */
	public static MemberAccount findMemberAccount(String hashedNumber, Collection<MemberAccount> accounts){
		// Returns the first account whose number, hashed by either of the two LangUtils functions,
		// equals hashedNumber; returns null when none does.
		for(MemberAccount a : accounts){
			if(LangUtils.equalsNullSafe(LangUtils.hashWithRandomSalt(a.number), hashedNumber)
				|| LangUtils.equalsNullSafe(LangUtils.hashFast(a.number), hashedNumber)){
				return a;
			}
		}
		return null;
	}

	/**
	 * A null or empty list, or one with no primary member, gives null. The first primary member
	 * wins.
	 */
	public static String getPrimaryMemberName(List<Member> members){
		if(CollectionUtils2.isNullOrEmpty(members)){
			return null;
		}
		for(Member member : members){
			if(member.isPrimary){
				return member.displayName;
			}
		}
		return null;
	}

	public static Drawable getOtpIcon(OtpChannelType channelType){
		// Any other channel throws IllegalArgumentException, and a null channel fails in the
		// switch itself.
		switch(channelType){
			case Sms:
				return ResourceUtils.getDrawable(R.drawable.mask_note_inverted);
			case VoiceCall:
				return ResourceUtils.getDrawable(R.drawable.mask_phone);
			case Email:
				return ResourceUtils.getDrawable(R.drawable.mask_envelope);
			default:
				throw new IllegalArgumentException();
		}
	}

	/**
	 * Below Android O, null is returned and no channel is created. The id joins the package name
	 * and the category. An existing channel is reused untouched, so the importance and sound
	 * settings apply only when the channel is first created.
	 */
	public static String ensureNotificationChannel(Context context, String category, int importance, boolean playNotificationSound){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String channelId = AppContextHolder.packageName + "_generalNotificationChannelId_" + category;
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
			if(channel == null){
				channel = new NotificationChannel(channelId, category, importance);
				if(!playNotificationSound){
					channel.setSound(null, null);
				}
				notificationManager.createNotificationChannel(channel);
			}
			return channelId;
		}
		return null;
	}

	public static boolean containsCsvValue(String csv, String value){
		// Each comma-separated item is converted by TextUtil.toConstantName and then compared to
		// value, ignoring case.
		String[] items = csv.split(",");
		for(String item : items){
			if(TextUtil.toConstantName(item).equalsIgnoreCase(value)) return true;
		}
		return false;
	}

	/**
	 * Removes every non-digit, so "(555) 123-4567" gives "5551234567". Null and empty input come
	 * back as they are.
	 */
	public static String digitsOnly(String input){
		if(StringUtils.isEmpty(input)) return input;
		return input.replaceAll("\\D", "");
	}

	/**
	 * Uses the first member whose number matches. The display name is added only when it differs
	 * from the masked number, and with no match the label is left unchanged.
	 */
	public static void setCurrentMemberLabel(TextView label, List<MemberAccount> members, String memberNumber){
		for(MemberAccount member : members){
			if(member.number.equals(memberNumber)){
				if(StringUtils.equals(member.maskedNumber, member.displayName)){
					label.setText(MfmApp.getString(R.string.currentMemberLabel, "maskedNumber", member.maskedNumber));
				}else{
					label.setText(MfmApp.getString(R.string.currentMemberAndDisplayNameLabel, "maskedNumber", member.maskedNumber, "displayName", member.displayName));
				}
				break;
			}
		}
	}

	@Nullable
	public static <T> T readJson(@Nullable String json, Class<T> clazz){
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			return StringUtils.isEmpty(json) ? null : objectMapper.readValue(json, clazz);
		}catch(IOException e){
			log.e(e);
			return null;
		}
	}

	/**
	 * Null gives null. A serialization error is logged and also gives null.
	 */
	public static String toJson(@Nullable Object object){
		try{
			ObjectMapper objectMapper = new ObjectMapper();
			return object == null ? null : objectMapper.writeValueAsString(object);
		}catch(JsonProcessingException e){
			log.e(e);
			return null;
		}
	}

	/**
	 * A lookup result of 0 means not found and selects the default. A color that resolves to 0,
	 * fully transparent black, is replaced the same way.
	 */
	public static int resolveColor(String attrStyle, int defaultColor){
		int colorFromAttr = ResourceUtils.getColorAttribute(attrStyle);
		return colorFromAttr != 0 ? colorFromAttr : defaultColor;
	}

	/**
	 * A drawable name that is not found gives id 0 and falls back to the default.
	 */
	public static int resolveDrawable(String name, int defaultDrawable){
		int drawableFromName = ResourceUtils.getDrawableId(name);
		return drawableFromName != 0 ? drawableFromName : defaultDrawable;
	}

	/**
	 * The visible text is the parsed HTML with its links made active. The spoken description is
	 * built from the same text by AccessibilityUtils.speakPhoneNumbers.
	 */
	public static void setHtmlText(TextView textView, String html){
		Spanned spannedText = AndroidUtils.fromHtml(html);
		textView.setText(spannedText);
		AccessibilityHelper.linkify(textView);
		textView.setContentDescription(
			AccessibilityUtils.speakPhoneNumbers(spannedText)
		);
	}
	public static String booleanToYesNo(boolean value) {
		return value ? "yes" : "no";
	}

	/**
	 * Starts from a copy of WebViewHelper's headers, so the shared set itself is not changed. Each
	 * pair that fetchAsync delivers is put into that copy, and the map is returned as soon as
	 * fetchAsync returns.
	 */
	public static Map<String, String> collectHeaders(String url, HttpClientService httpClient){
		Map<String, String> headers = new HashMap<>(WebViewHelper.getHeaders());
		httpClient.fetchAsync(url, pair -> headers.put((String) pair.first, (String) pair.second));
		return headers;
	}

}
