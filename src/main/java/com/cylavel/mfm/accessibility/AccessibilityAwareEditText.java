/*
 * Edit text that hands its node text to an AccessibilityEditTextDelegate, which puts a label in
 * place of an empty field. The delegate is created in the constructor and receives each prefix set
 * through setAccessibilityPrefix.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class AccessibilityAwareEditText extends AppCompatEditText implements AccessibilityPrefixHolder {
    private final AccessibilityEditTextDelegate accessibilityDelegate;

    public AccessibilityAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        accessibilityDelegate = new AccessibilityEditTextDelegate(this, context, attrs);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Runs after the superclass, so the delegate's values replace the default node text.
        accessibilityDelegate.populateNodeInfo(info);
    }

    @Override
    public void setAccessibilityPrefix(CharSequence text) {
        accessibilityDelegate.setAccessibilityPrefix(text);
    }

}
