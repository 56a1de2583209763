/*
 * Static helpers for screen readers. They announce text from attached or detached views and
 * rewrite phone numbers, substrings and symbols into speakable text. They also mark whole view
 * trees important or not, gather a view tree's text into one comma-separated string, and strip the
 * click action from a view's node. The symbol table is filled once from a string resource when the
 * class loads. The phone and substring helpers rely on SpokenTextFormatter.pronounceNumeric.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.ofxclmobile.R;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccessibilityUtils {
    /**
     * Maps a symbol to its spoken replacement; replaceSymbols applies every entry.
     */
    private static final Map<String, String> registeredSymbols = new HashMap<>();

    static {
        registeredSymbols.put("®", ResourceUtils.getString(R.string.accessibilityRegisteredSymbol));
    }

    private AccessibilityUtils() {
    }

    public static void announce(View view, CharSequence text) {
        // An attached view announces through the normal path, where its parents pass the event on.
        if (view.getParent() != null) {
            view.announceForAccessibility(text);
            return;
        }
        // In case when view is not in hierarchy we have to send directly to accessibility manager
        AccessibilityManager accessibilityManager = ( AccessibilityManager ) view.getContext()
                .getApplicationContext()
                .getSystemService( Context.ACCESSIBILITY_SERVICE );
        // Returning early when accessibility is off avoids building an event that no service would
        // receive.
        if ( !accessibilityManager.isEnabled() ) return;
        // Prepare the event.
        AccessibilityEvent event = AccessibilityEvent.obtain( AccessibilityEvent.TYPE_ANNOUNCEMENT );
        event.getText().add( text );
        event.setEnabled( view.isEnabled() );
        event.setClassName( view.getClass().getName() );
        event.setPackageName( AppContextHolder.packageName );
        // Dispatch the text.
        if (view.getParent() != null) {
            view.getParent().requestSendAccessibilityEvent( view, event );
        } else {
            accessibilityManager.sendAccessibilityEvent( event );
        }
    }

    /**
     * Replaces phone numbers found in the text with their digit by digit spoken form.
     *
     * @param text text which may contain phone numbers
     */
    public static CharSequence speakPhoneNumbers(CharSequence text){
        if (text == null){
            return null;
        }

        String phoneNumber;

        // Replacements are made on a plain-string copy, so any spans in the input are lost in the
        // returned text.
        phoneNumber = text.toString();

        SpannableString spannedText = SpannableString.valueOf( text );

        // Numbers are searched with the device's country as the default region and POSSIBLE
        // leniency, with no limit on attempts.
        Iterable<PhoneNumberMatch> allNumbers =
                PhoneNumberUtil.getInstance().findNumbers(
                        spannedText.toString(),
                        Locale.getDefault().getCountry(),
                        PhoneNumberUtil.Leniency.POSSIBLE,
                        Long.MAX_VALUE );

        for (PhoneNumberMatch phoneNumberMatch : allNumbers) {
            // Each raw match is replaced wherever it occurs. For example, "555-1234" becomes " 5 5
            // 5 1 2 3 4 ": the dash is skipped and each digit is spaced out.
            phoneNumber = phoneNumber.replace(
                    phoneNumberMatch.rawString(),
                    SpokenTextFormatter.pronounceNumeric(phoneNumberMatch.rawString()));
        }

        return phoneNumber;
    }

    public static CharSequence pronounceSubstring(CharSequence text, String substring) {
        if (text == null) {
            return null;
        } else if (substring != null) {
            // Every occurrence of substring is replaced and a plain String is returned. A null
            // substring returns the original CharSequence unchanged.
            return text.toString().replace(substring, SpokenTextFormatter.pronounceNumeric(substring));
        } else {
            return text;
        }
    }

    public static boolean isAccessibilityEnabled() {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) AppContextHolder.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Uses the application context from AppContextHolder, so no view is needed.
        return accessibilityManager.isEnabled();
    }

    public static void setImportantRecursively(ViewGroup viewGroup, int important) {
        // Only the descendants change; the given group keeps its own setting.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            ViewCompat.setImportantForAccessibility(view, important);
            if (view instanceof ViewGroup) {
                setImportantRecursively((ViewGroup) view, important);
            }
        }
    }

    /**
     * returns a summation of all descriptions in a view hierarchy for use in accessibility mode
     *
     * @param viewGroup - the top of the hierarchy
     * @return a string containing all view descriptions separated by commas
     */
    public static String collectDescriptions(ViewGroup viewGroup) {
        StringBuilder description = new StringBuilder();
        appendDescriptions(viewGroup, description);
        // Every entry is prefixed with ", ", and only the first character is dropped. Entries A
        // and B build ", A, B" and return " A, B". A tree with no TextView returns "".
        return (description.length() > 0) ? description.substring(1) : "";
    }

    /**
     * Replace unpronounceable symbols with "pronounceable" ones.
     *
     * @param html text
     */
    public static String replaceSymbols(String html) {
        // The input goes through AndroidUtils.fromHtml and toString first, so the symbol
        // replacements work on the resulting characters.
        String text = AndroidUtils.fromHtml(html).toString();
        for (Map.Entry<String, String> entry : registeredSymbols.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }

    /**
     * recursive function which makes a deep traversal through a view hierarchy
     */
    private static void appendDescriptions(ViewGroup viewGroup,
            StringBuilder description) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Every TextView, including subclasses such as Button or EditText, adds an entry. The
            // entry is its content description when that is non-empty, otherwise its text, which
            // may itself be empty.
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                CharSequence description1 = textView.getContentDescription();
                description.append(", ");
                description.append(StringUtils.isNotEmpty(description1) ? description1 : textView.getText());
            }
            // The traversal is depth-first, so a child's descendants appear before its next
            // sibling.
            if (child instanceof ViewGroup) {
                appendDescriptions(( ViewGroup ) child, description);
            }
        }

    }

    public static void enableAccessibilityFocus(View view) {
        // Replaces any delegate already on the view. The node is reported as not clickable and
        // without a click action, so a screen reader does not offer to activate it.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }
}
