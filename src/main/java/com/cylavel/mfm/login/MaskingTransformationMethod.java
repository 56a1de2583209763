/*
 * Masks an input field's text by returning a view of the source whose characters are worked out
 * again each time they are read. getTransformation records when the text last grew and schedules a
 * redraw for when the reveal time ends, so the newest character turns into a dot without further
 * typing. lastChange and lastLength are shared by this object and every Masked it returns, so one
 * instance should serve one field.
 */
package com.cylavel.mfm.login;

import android.graphics.Rect;
import android.os.SystemClock;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a field's text as dots, keeping the last {@code visibleTail} characters readable and,
 * when {@code revealMillis} is above 0, the character just typed readable for that long.
 */
public class MaskingTransformationMethod implements TransformationMethod {
    /**
     * The bullet character U+2022 is drawn in place of each masked character.
     */
    private static final char DOT = '\u2022';

    private final int visibleTail;
    private final int revealMillis;
    /**
     * Uptime in milliseconds of the last call in which the text got longer.
     */
    private long lastChange;
    /**
     * Length at the previous call; deletions or text of the same length do not restart the reveal.
     */
    private int lastLength;

    public MaskingTransformationMethod(int visibleTail, int revealMillis) {
        this.visibleTail = visibleTail;
        this.revealMillis = revealMillis;
    }

    @Override
    public CharSequence getTransformation(final CharSequence source, final View view) {
        // Only growth counts, so pasting several characters still reveals only the last one.
        if (revealMillis > 0 && source.length() > lastLength) {
            lastChange = SystemClock.uptimeMillis();
            // charAt checks the clock only when it is read, so without this delayed invalidate the
            // typed character would stay visible until some other redraw.
            view.postDelayed(view::invalidate, revealMillis);
        }
        lastLength = source.length();
        return new Masked(source);
    }

    /**
     * Focus changes have no effect on the masking.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    private final class Masked implements CharSequence {
        private final CharSequence source;

        Masked(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            int length = source.length();
            // With a length of 8 and visibleTail 2, indexes 6 and 7 are shown; with visibleTail 0,
            // index >= length is never true, so nothing is shown by this rule.
            boolean tail = index >= length - visibleTail;
            // With revealMillis 1500 and a character typed at 1000 ms, a read at 2000 ms shows it
            // because 1000 < 1500, while a read at 2600 ms gives a dot.
            boolean justTyped = revealMillis > 0 && index == length - 1
                    && SystemClock.uptimeMillis() - lastChange < revealMillis;
            return tail || justTyped ? source.charAt(index) : DOT;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Built through charAt so that substrings are masked too, and the result is a plain
            // String with no spans.
            StringBuilder b = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                b.append(charAt(i));
            }
            return b.toString();
        }

        @Override
        public String toString() {
            // toString returns the masked text, not the source.
            return subSequence(0, length()).toString();
        }
    }
}
