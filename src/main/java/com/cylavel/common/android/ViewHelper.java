/*
 * Forwards visibility, text-or-hide and HTML parsing to AndroidUtils without change, so null or
 * empty input behaves exactly as it does there.
 */
package com.cylavel.common.android;

import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import javax.annotation.Nullable;

/** View helpers of AndroidUtils, under the name some callers use. */
public final class ViewHelper {
    private ViewHelper() {
    }

    public static void setVisible(View view, boolean visible) {
        AndroidUtils.setVisible(view, visible);
    }

    public static void setTextOrHide(TextView textView, CharSequence text) {
        AndroidUtils.setTextOrHide(textView, text);
    }

    /**
     * A null html value is passed through to AndroidUtils as it is.
     */
    public static Spanned fromHtml(@Nullable String html) {
        return AndroidUtils.fromHtml(html);
    }
}
