package com.cylavel.mfm.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Consumer2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * InputFilter that lets through only the edits after which the field's full text matches all given
 * regexes, dropping offending chars one by one.
 */
public class RegexInputFilter implements InputFilter {
	private final Pattern[] patterns;
	private final Runnable onAccepted;
	private final Consumer2<CharSequence> listener;
	private final boolean restoreOnEmpty;

	private RegexInputFilter(Runnable onAccepted, Consumer2<CharSequence> listener,
							 boolean restoreOnEmpty, String... regexArray) {
		// At least one regex is required, otherwise every input would be accepted.
		if(regexArray == null || regexArray.length == 0)
			throw new IllegalArgumentException("Should be used as minimum one regular expression");
		patterns = new Pattern[regexArray.length];
		for (int x = 0; x < patterns.length ; x++)
			patterns[x] = LangUtils.compilePattern(regexArray[x]);
		this.onAccepted = onAccepted;
		this.listener = listener;
		this.restoreOnEmpty = restoreOnEmpty;
	}

	/**
	 * Text must match every pattern, not just one; matches() requires the whole text to match.
	 */
	private boolean matchesAll(CharSequence text) {
		for (Pattern p : patterns) {
			if (!p.matcher(text).matches())
				return false;
		}
		return true;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence prefix = dest.subSequence(0, dstart);
		CharSequence suffix = dest.subSequence(dend, dest.length());
		CharSequence newData= source.subSequence(start, end);

		StringBuilder validDataSb = new StringBuilder();
		//fullDataSb is used only as temporary variable
		StringBuilder fullDataSb = new StringBuilder();
		fullDataSb.append(prefix);
		fullDataSb.append(newData);
		fullDataSb.append(suffix);
		CharSequence fullData = fullDataSb.subSequence(0, fullDataSb.length());
		// Fast path: the whole edit is valid, so null keeps the source as typed.
		if(matchesAll(fullData)) {//new data does not break the regex
			if (onAccepted != null)
				AndroidUtils.runOnMainThread(onAccepted);
			return null;
		}

		//fullData is not correct we have to test for every char
		for (int x = start; x < end; ++x) {
			CharSequence nextChar = source.subSequence(x, x + 1);
			validDataSb.append(nextChar);
			fullDataSb.setLength(0);
			fullDataSb.append(prefix);
			fullDataSb.append(validDataSb);
			fullDataSb.append(suffix);
			if (!matchesAll(fullDataSb.subSequence(0, fullDataSb.length())))
				validDataSb.setLength(validDataSb.length() - 1);
		}
		// The rejected listener receives the full text that would have resulted, not the filtered
		// one, and runs on the main thread.
		if (listener != null)
			AndroidUtils.runOnMainThread(() -> notifyListener(fullData));
		// When the edit replaced a non-empty selection and no char survived, the replaced text is
		// returned so the selection is not lost; otherwise the surviving chars are returned,
		// possibly empty.
		return restoreOnEmpty && dstart < dend && validDataSb.length() == 0
			? dest.subSequence(dstart, dend) : validDataSb.subSequence(0, validDataSb.length());
	}

	private void notifyListener(CharSequence data) {
		listener.accept(data);
	}

	private static void addFilter(@Nullable EditText et, @Nullable InputFilter filter) {
		if(filter == null || et == null)//nothing to do
			return;
		InputFilter[] filterArray = et.getFilters();
		if(filterArray == null || filterArray.length == 0)
			et.setFilters( new InputFilter[]{filter});
		else {
			List<InputFilter> listFilters = new ArrayList<>(Arrays.asList(filterArray));
			// The new filter is placed first, so it sees edits before filters already on the
			// field.
			listFilters.add(0, filter);
			et.setFilters(listFilters.toArray(new InputFilter[listFilters.size()]));
		}
	}

	/**
	 * calls {@link #apply(EditText, Runnable, Consumer2, boolean, String...)} with null setters for
	 * listeners
	 * @param et {@code EditText} to add input filter
	 * @param restoreOnEmpty indicates if need to use the existing data
	 *                   if {@code Spanned dest} is empty after filter applied
	 * @param regexArray the regular expressions used for filter
	 */
	public static void apply(@Nullable EditText et, boolean restoreOnEmpty, String... regexArray) {
		apply(et, null, null, restoreOnEmpty, regexArray);
	}
	/**
	 * adds the {@code RegexInputFilter} filter for the not-null {@code EditText}
	 * @param et {@code EditText} to add input filter
	 * @param acceptedListener Runnable to be called if the {@code InputFilter#filter} use the new data,
	 *                           passed as parameter <code>source</code>
	 * @param rejectedListener Consumer2<CharSequence> to be called if the new data is rejected
	 *                         the parameter is full data (full EditText content)
	 * @param restoreOnEmpty indicates if need to use the existing data
	 *                       if {@code Spanned dest} is empty after filter applied
	 * @param regexArray the regular expressions used for filter
	 */
	public static void apply(
		@Nullable EditText et,
		@Nullable Runnable acceptedListener,
		@Nullable Consumer2<CharSequence> rejectedListener,
		boolean restoreOnEmpty,
		String... regexArray)
	{
		addFilter(et, new RegexInputFilter(acceptedListener, rejectedListener, restoreOnEmpty, regexArray));
	}
}
