/*
 * Opens an AutoCompleteTextView's suggestion list and reports submitted text. Releasing a touch,
 * or releasing Enter or D-pad center, schedules the drop-down to open after 300 ms unless it is
 * already showing. An Enter or center release with non-empty text, or a click on a non-null list
 * item, passes a string to onTextSubmitted for subclasses to act on. The same instance is meant to
 * be registered as the view's key, touch and item-click listener, since the view is cast to
 * AutoCompleteTextView.
 */
package com.cylavel.mfm.ui;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.cylavel.common.android.AndroidUtils;

public class AutoCompleteListener implements View.OnKeyListener,
        View.OnTouchListener, AdapterView.OnItemClickListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            showDropDownDelayed((AutoCompleteTextView) v);
        // Returning false leaves the touch unconsumed, so the view still handles it itself.
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> adView, View view, int pos, long id) {
        if (adView == null) return;
        final Object item = adView.getItemAtPosition(pos);
        // itemToString defaults to String.valueOf, so subclasses can override it to submit a
        // display value instead.
        if (item != null)
            onTextSubmitted(itemToString(item));
    }

    protected String itemToString(Object item) {
        return String.valueOf(item);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP &&
                (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            final AutoCompleteTextView tv = (AutoCompleteTextView) view;
            showDropDownDelayed(tv);
            final Editable text = tv.getText();
            if (text != null && text.length() > 0) {
                onTextSubmitted(text.toString());
                // The list is closed only after a non-empty submission; an empty Enter just
                // schedules it to open.
                tv.dismissDropDown();
            }
        }
        return false;
    }

    private static void showDropDownDelayed(final AutoCompleteTextView tv) {
        if (!tv.isPopupShowing()) {
            // Whether the popup is showing is checked when the task is scheduled, not when the
            // posted task runs.
            AndroidUtils.mainHandler.postDelayed(() -> showDropDown(tv), 300);
        }
    }

    private static void showDropDown(AutoCompleteTextView tv) {
        tv.showDropDown();
    }

    protected void onTextSubmitted(String text) {
        // Called when non-empty text is entered or a list item is picked.
    }
}
