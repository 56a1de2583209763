/*
 * Sets a TextView's typeface style from a name such as "bold" or "bold_italic", keeping the
 * current typeface family. Values are upper-cased and matched against the Style names. There is no
 * isValid override, so an unknown name is still applied and resets the text to NORMAL.
 */
package com.cylavel.mfm.styling;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class TextStylePropertyHandler extends StringStyleBase {

    enum Style {
        NORMAL(Typeface.NORMAL),
        BOLD(Typeface.BOLD),
        ITALIC(Typeface.ITALIC),
        BOLD_ITALIC(Typeface.BOLD_ITALIC);

        int value;

        Style(int value) {
            this.value = value;
        }

        public static int getStyle(String name) {
            for (Style style : Style.values()) {
                if (style.name().equals(name)) {
                    return style.value;
                }
            }

            return NORMAL.value;
        }
    }

    @Override
    protected String normalizeValue(String value) {
        return value.toUpperCase();
    }

    @Override
    public boolean supportsView(Class<? extends View> cls) {
        return TextView.class.isAssignableFrom(cls);
    }

    @Override
    public void applyValue(View view, String styleName) {
        TextView textView = ((TextView) view);
        textView.setTypeface(Typeface.create(textView.getTypeface(), Style.getStyle(styleName)));
    }
}
