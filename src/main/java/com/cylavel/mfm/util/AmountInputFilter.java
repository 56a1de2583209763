/*
 * Rejects edits that would leave a text field holding anything other than a dollar amount.
 */
package com.cylavel.mfm.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {
	/**
	 * Allows an optional $, an integer part of 0 or one without a leading zero, and up to two
	 * decimals: "$12.5" passes, while "01" and "1.234" fail.
	 */
	private static final Pattern pattern = Pattern.compile("^(\\$)?(0|[1-9]+[0-9]*)?(\\.\\d{0,2})?");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence prefix = dest.subSequence(0, dstart);
		CharSequence suffix = dest.subSequence(dend, dest.length());
		CharSequence middle = source.subSequence(start, end);
		//keep the previous valid in case if the new data is not
		String data = prefix.toString() + middle + suffix;
		// Returning "" drops the inserted text, and null keeps it.
		return !pattern.matcher(data).matches() ? "" : null;
	}
}
