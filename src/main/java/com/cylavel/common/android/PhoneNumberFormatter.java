/*
 * Reformats digit strings as dashed phone numbers. formatPhone strips non-digits and groups them
 * 3-3-4, or 1-3-3-4 when eleven or more digits remain, and three watchers rewrite an Editable in
 * place with this or fixed splits. Each watcher replaces the text only when the result differs, so
 * already-formatted text is left as is. Also holds null-guarded helpers for adapters and
 * preference editors.
 */
package com.cylavel.common.android;

import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.ArrayAdapter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;

import java.util.Collection;
import java.util.regex.Pattern;

public class PhoneNumberFormatter {

    /**
     * All non-digit characters, including dashes, are removed.
     */
    public static final Pattern NON_DIGITS = Pattern.compile("[^0-9]");

    private PhoneNumberFormatter() {
    }

    public static <T> void addItems(ArrayAdapter<T> adapter, Collection<? extends T> items) {
        if (adapter == null || items == null)
            return;
        adapter.addAll(items);
    }

    public static <T> void addItems(ArrayAdapter<T> adapter, T[] items) {
        if (adapter == null || items == null)
            return;
        adapter.addAll(items);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null)
            editor.apply();
    }


    /**
     * Normalizes the input.
     */
    public static CharSequence formatPhone(CharSequence str) {
        if (StringUtils.isEmpty(str))
            return str;

        String digits = NON_DIGITS.matcher(str).replaceAll("");

        // Text with no digits, such as "--", comes back as an empty string.
        if (digits.length() == 0) return digits;

        StrBuilder sb = new StrBuilder();

        // An 11-digit number without a leading 1 loses its last digit: 55512345678 becomes
        // 5551234567 and then 555-123-4567.
        if (digits.length() == 11 && digits.charAt(0) != '1')
            digits = digits.substring(0, digits.length() - 1);

        // The short branch keeps every digit, with a dash after the third and sixth only when more
        // digits follow: 5551 gives 555-1, and 555 gives 555 with no dash.
        if (digits.length() < 11) {
            for (int i = 0; i < Math.min(10, digits.length()); ++i) {
                sb.append(digits.charAt(i));

                if (i < digits.length() - 1 &&
                        (i == (3 - 1) ||
                                i == (6 - 1)))
                    sb.append("-");
            }
        } else {
            // Eleven or more digits keep the first eleven, dashed after positions one, four and
            // seven: 15551234567 gives 1-555-123-4567.
            for (int i = 0; i < Math.min(11, digits.length()); ++i) {
                sb.append(digits.charAt(i));

                if (i < digits.length() - 1 &&
                        (i == (1 - 1) ||
                                i == (4 - 1) ||
                                i == (7 - 1)))
                    sb.append("-");
            }
        }

        String r = sb.toString();

        // Returns the caller's own sequence when the text is already formatted.
        if (r.contentEquals(str))
            return str;

        return r;
    }

    public static final SimpleTextWatcher US_PHONE_WATCHER = new SimpleTextWatcher() {
        private String lastNonce = "";

        @Override
        public void afterTextChanged(Editable e) {
            String digits = NON_DIGITS.matcher(e).replaceAll("");
            // lastNonce keeps the last text that did not overflow. An 11-digit entry not starting
            // with 1, or a 12-digit one starting with 1, is rejected, and the field reverts to the
            // formatted earlier text.
            boolean tooManyDigits = (digits.length() == 11 && digits.charAt(0) != '1') ||
                    (digits.length() == 12 && digits.charAt(0) == '1');

            if (!tooManyDigits) {
                lastNonce = e.toString();
            }


            CharSequence replace = formatPhone(lastNonce);

            if (!e.toString().contentEquals(replace))
                e.replace(0, e.length(), replace);
        }
    };

    public static final SimpleTextWatcher DASH_AFTER_FOUR = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            String digits = NON_DIGITS.matcher(e).replaceAll("");
            StrBuilder sb = new StrBuilder();
            for (int i = 0; i < digits.length(); ++i) {
                sb.append(digits.charAt(i));
                // The dash goes after the fifth digit (index 4), and only if another digit
                // follows: 123456 gives 12345-6.
                if (i == 4 && i < digits.length() - 1)
                    sb.append("-");
            }
            String replace = sb.toString();

            if (!e.toString().equals(replace))
                e.replace(0, e.length(), replace);
        }
    };

    public static final SimpleTextWatcher SPLIT_3_3 = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            String digits = NON_DIGITS.matcher(e).replaceAll("");
            StrBuilder sb = new StrBuilder();
            for (int i = 0; i < digits.length(); ++i) {
                sb.append(digits.charAt(i));
                // These are the same 3-3 dashes as formatPhone's short branch, but with no limit
                // on length, so 1234567890123 gives 123-456-7890123.
                if (i < digits.length() - 1 &&
                        (i == (3 - 1) ||
                                i == (6 - 1)))
                    sb.append("-");
            }
            String replace = sb.toString();

            if (!e.toString().equals(replace))
                e.replace(0, e.length(), replace);
        }
    };

    public static CharSequence format(CharSequence str) {
        return formatPhone(str);
    }
}
