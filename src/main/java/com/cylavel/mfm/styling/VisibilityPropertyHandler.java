/*
 * Sets any view's visibility from "gone", "invisible" or "visible" in any case, mapped to the View
 * constants of the same names.
 */
package com.cylavel.mfm.styling;

import android.view.View;

public class VisibilityPropertyHandler extends StringStyleBase {
    private enum Visibility {
        GONE(View.GONE),
        INVISIBLE(View.INVISIBLE),
        VISIBLE(View.VISIBLE);

        private final int value;

        private Visibility(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected String normalizeValue(String value) {
        return value.toUpperCase();
    }

    @Override
    public boolean supportsView(Class<? extends View> cls) {
        return true;
    }

    @Override
    public void applyValue(View view, String styleName) {
        view.setVisibility(parseVisibility(styleName));
    }

    @Override
    public boolean isValid(View view, String styleName) {
        return parseVisibility(styleName) != null;
    }

    /**
     * valueOf throws on an unknown name. Catching that turns the value into null, so isValid
     * rejects it and the visibility stays unchanged.
     */
    private static Integer parseVisibility(String styleName) {
        try {
            Integer visibility = Visibility.valueOf(styleName).getValue();
            return visibility;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
