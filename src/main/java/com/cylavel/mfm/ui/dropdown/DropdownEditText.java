/*
 * Extends the AppCompat edit text with the three standard view constructors, so it can be inflated
 * from layouts, and changes only touch handling.
 */
package com.cylavel.mfm.ui.dropdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text that ignores touch events.
 */
public class DropdownEditText extends AppCompatEditText {
    public DropdownEditText(final Context context) {
        super(context);
    }

    public DropdownEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DropdownEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    // Ignore all touch events.
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false without calling super leaves each touch unhandled, so it goes on to the
        // enclosing views instead of moving the cursor.
        return false;
    }
}
