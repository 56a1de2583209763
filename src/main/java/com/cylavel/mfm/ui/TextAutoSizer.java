package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextAutoSizer {
    /**
     * The search stops once its range is narrower than this many pixels.
     */
    private static final float MIN_TEXT_SIZE = 1f;

    public static void autoSize(TextView textView, float minTextSize) {
        AutoSizeTextWatcher watcher = new AutoSizeTextWatcher(textView, minTextSize);
        textView.addTextChangedListener(watcher);
        textView.addOnLayoutChangeListener(watcher);
        watcher.performResize();
    }

    /**
     * Binary search to find text size that is a fitting text
     *
     * @param text            - input text
     * @param paint           - text paint
     * @param width           - available width
     * @param minimalTextSize - min font size we will handle
     * @param maxTextSize     - max font size we will handle
     * @param metrics         - text DisplayMetrics
     * @return best text size
     */
    private static float findFittingTextSize(CharSequence text, TextPaint paint, float width, float minimalTextSize, float maxTextSize, DisplayMetrics metrics) {
        // Each step tries the midpoint. For example, with min 10 and max 30 the first try is 20.
        float textSize = (maxTextSize + minimalTextSize) / 2;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, metrics));

        float textWidth = paint.measureText(text, 0, text.length());

        // recursion bottom condition
        if (maxTextSize - minimalTextSize < MIN_TEXT_SIZE) {
            // When the range is too narrow, the lower bound is returned, which is the last size
            // not known to be too wide.
            return minimalTextSize;
        }

        if (textWidth > width) {
            // go ask for smaller text
            return findFittingTextSize(text, paint, width, minimalTextSize, textSize, metrics);
        } else if (textWidth < width) {
            // go ask for bigger text
            return findFittingTextSize(text, paint, width, textSize, maxTextSize, metrics);
        }
        // Bullseye
        return textSize;
    }

    private static class AutoSizeTextWatcher implements TextWatcher, View.OnLayoutChangeListener {
        /**
         * Set while a resize runs, so text changes made by setTextSize do not start another
         * resize.
         */
        private boolean isResizing = false;
        private final TextView textView;
        private final TextPaint paint;
        private final float originalSize;
        private final float minSize;

        private AutoSizeTextWatcher(TextView textView, float minTextSize) {
            this.textView = textView;
            paint = new TextPaint();
            minSize = minTextSize;
            // The starting size becomes the upper bound for every later fit, so text can grow back
            // after it was shrunk.
            originalSize = textView.getTextSize();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resize();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a change in width or height means the text has to be fitted again.
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                return;
            }

            // The view size changed, so fit the text again
            textView.post(new Runnable() {
                @Override
                public void run() {
                    AutoSizeTextWatcher.this.resize();
                }
            });
        }

        private void resize() {
            if (isResizing) {
                return; // Guard against resizing recursion caused by nested resize calls
            }

            isResizing = true;
            performResize();
            isResizing = false;
        }

        private void performResize() {
            int availableWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (availableWidth <= 0) {
                // The width is not known yet, so there is nothing to fit the text into
                return;
            }

            CharSequence text = textView.getText();

            // Account for transforms when calculating text size
            TransformationMethod method = textView.getTransformationMethod();
            if (method != null) {
                text = method.getTransformation(text, textView);
            }

            Context context = textView.getContext();
            Resources r = Resources.getSystem();
            if (context != null) {
                r = context.getResources();
            }

            // Update the text paint object with the original text size
            paint.set(textView.getPaint());
            // Measuring starts from the original size each time, not from the size set by the last
            // fit.
            paint.setTextSize(originalSize);

            // If the text does not fit at the original size, search for a smaller one
            float textWidth = paint.measureText(text, 0, text.length());
            float targetTextSize = originalSize;
            if (textWidth > availableWidth) {
                targetTextSize = findFittingTextSize(text, paint, availableWidth, minSize, originalSize, r.getDisplayMetrics());
            }

            // Never go below the minimum size
            if (targetTextSize < minSize) {
                targetTextSize = minSize;
            }

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            textView.requestLayout();
        }
    }
}
