/*
 * Auto-complete text field that gets its screen-reader text from an AccessibilityEditTextDelegate
 * and can announce a prefix when its suggestion popup opens. The constructor reads a threshold and
 * a prefix from the layout attributes. setAccessibilityPrefix updates both the delegate and the
 * local prefix, and showDropDown reads the local copy.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class AccessibilityAwareAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView implements AccessibilityPrefixHolder {
    private final AccessibilityEditTextDelegate accessibilityDelegate;
    private int threshold;
    private CharSequence accessibilityPrefix;

    public AccessibilityAwareAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityDelegate = new AccessibilityEditTextDelegate(this, context, attrs);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.AccessibilityAwareAutoCompleteTextView, 0, 0);
            // The attribute at index 1 sets the threshold, with the current threshold as fallback;
            // calling the overridden setThreshold also stores the clamped copy that enoughToFilter
            // uses.
            setThreshold(a.getInt(1, getThreshold()));
            accessibilityPrefix = a.getText(0);

            a.recycle();
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        accessibilityDelegate.populateNodeInfo(info);
    }

    @Override
    public void setAccessibilityPrefix(CharSequence text) {
        accessibilityDelegate.setAccessibilityPrefix(text);
        accessibilityPrefix = text;
    }

    @Override
    public void setThreshold(int threshold) {
        super.setThreshold(threshold);
        // Negative values are clamped to 0. A threshold of 0 makes enoughToFilter true even for an
        // empty field, so suggestions can show before any typing.
        this.threshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public boolean enoughToFilter() {
        return threshold == 0 || super.enoughToFilter();
    }

    @Override
    public void showDropDown() {
        // The prefix is announced only when the popup opens from closed and the prefix has
        // non-whitespace text, so repeated calls while it is showing stay silent.
        if (!isPopupShowing() && StringUtils.isNotBlank(accessibilityPrefix)) {
            AccessibilityUtils.announce(this, accessibilityPrefix);
        }
        super.showDropDown();
    }
}
