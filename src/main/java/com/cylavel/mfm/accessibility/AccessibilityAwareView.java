/*
 * Plain view whose screen-reader node text is whatever was last passed to setAccessibilityText.
 * populateNodeInfo runs both from the view's own onInitializeAccessibilityNodeInfo and from the
 * delegate installed in the constructor, so either path sets the text.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityAwareView extends View {
    private CharSequence accessibilityText;

    public AccessibilityAwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                populateNodeInfo(info);
            }
        });
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        populateNodeInfo(info);
    }

    public void populateNodeInfo(AccessibilityNodeInfo info) {
        // Before setAccessibilityText is called the text is null, and null is passed through as
        // is.
        info.setText(accessibilityText);
    }

    public void setAccessibilityText(CharSequence accessibilityText) {
        this.accessibilityText = accessibilityText;
    }
}
