package com.cylavel.mfm;

import android.content.Intent;
import android.text.util.Linkify;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;

import java.util.regex.Pattern;

public class DebugFlags {

    private DebugFlags() {
    }

    /**
     * Resolved once when the class loads; if no app handles ACTION_DIAL, phone numbers stay plain
     * text.
     */
    public static final boolean DIAL_SUPPORTED = AndroidUtils.isIntentResolvable(new Intent(Intent.ACTION_DIAL));
    public static final String TEL_PREFIX = "tel:";
    /**
     * LITERAL makes the prefix match as plain text, with no regex meaning for any character.
     */
    public static final Pattern TEL_PATTERN = Pattern.compile(TEL_PREFIX, Pattern.LITERAL);

    /**
     * Loose phone number pattern: digits and parenthesized groups, optionally separated by spaces or dashes.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile(
            "((\\(\\d+\\)|\\d)[ -]?)+");

    /**
     * Accepts a match only if it contains at least seven digits.
     */
    private final static Linkify.MatchFilter PHONE_MATCH_FILTER = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            // Stops at the seventh digit. For example, "(555) 12-3" has only 6 digits and is
            // rejected.
            int digitCount = 0;
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i)) && ++digitCount >= 7)
                    return true;
            }
            return false;
        }
    };

    /**
     * Adds tel: links for phone numbers in the view's text when dialing is supported.
     */
    static void linkifyPhoneNumbers(TextView textView, CharSequence text) {
        if (DebugFlags.DIAL_SUPPORTED)
            Linkify.addLinks(textView, PHONE_PATTERN, TEL_PREFIX, PHONE_MATCH_FILTER, Linkify.sPhoneNumberTransformFilter);
    }
}
