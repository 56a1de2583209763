/*
 * Swaps a CheckBox for a Switch, or the reverse, when the style value is "checkbox" or "switch" in
 * any case. isValid lets a change through only when the view has a parent and is currently of the
 * other kind. So a view already of the requested kind is left as is, and re-applying the same
 * value to the replacement does nothing. applyValue builds the new button, copies the listed
 * attributes onto it, puts it at the old index in the parent and runs StyleApplier on it.
 */
package com.cylavel.mfm.styling;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

public class ToggleButtonTypeHandler extends StringStyleBase {

    enum ToggleType {
        CHECKBOX,
        SWITCH
    }

    @Override
    protected String normalizeValue(String value) {
        return value.toUpperCase();
    }

    @Override
    public void applyValue(View view, String styleName) {
        CompoundButton checkButton;
        if (parseType(styleName) == ToggleType.CHECKBOX) {
            checkButton = new CheckBox(view.getContext());
        } else {
            checkButton = (CompoundButton) ViewListeners.inflateView(R.layout.switch_toggle, null);
        }

        copyAttributes((CompoundButton) view, checkButton);
        ViewGroup parent = (ViewGroup) view.getParent();
        // The index is read before removal, so the new button lands in the same slot among its
        // siblings.
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        parent.addView(checkButton, index);
        StyleApplier.apply(checkButton);
    }

    private static void copyAttributes(CompoundButton source, CompoundButton target) {
        target.setId(source.getId());

        ViewGroup.LayoutParams layoutParams = source.getLayoutParams();
        if (layoutParams != null) {
            target.setLayoutParams(layoutParams);
        }

        target.setText(source.getText());
        target.setContentDescription(source.getContentDescription());
        target.setTextColor(source.getTextColors());
        // getTextSize reports pixels, so the size is set in pixel units to avoid scaling it a
        // second time.
        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, source.getTextSize());
    }

    @Override
    protected boolean isValid(View view, String styleName) {
        ViewParent parent = view.getParent();
        if (parent == null) {
            return false;
        }

        ToggleType newType = parseType(styleName);
        Class<?> existingClass = view.getClass();
        return newType != null && ((newType == ToggleType.CHECKBOX && Switch.class.isAssignableFrom(existingClass))
            || (newType == ToggleType.SWITCH && CheckBox.class.isAssignableFrom(existingClass)));
    }

    private static ToggleType parseType(String styleName) {
        try {
            return ToggleType.valueOf(styleName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
