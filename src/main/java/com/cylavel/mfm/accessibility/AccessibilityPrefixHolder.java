/*
 * Lets callers set the spoken prefix on a text field without knowing its concrete type.
 */
package com.cylavel.mfm.accessibility;

public interface AccessibilityPrefixHolder {
    void setAccessibilityPrefix(CharSequence text);
}
