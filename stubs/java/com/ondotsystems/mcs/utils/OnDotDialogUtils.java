// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.utils;

public final class OnDotDialogUtils {
    public enum DialogButtonType {
        POSITIVE, NEGATIVE
    }

    private OnDotDialogUtils() {
    }
}
