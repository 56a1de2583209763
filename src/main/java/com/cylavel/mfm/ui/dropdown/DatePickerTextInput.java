/*
 * Makes a text input layout act as a tappable date field: an inflated inner text view with a
 * calendar icon, whose touches go to the outer layout. initView builds the inner view, sizes it
 * from the XML layout_width, tints the icon and routes touches. setText and setError each rebuild
 * the content description, so screen readers hear hint, value and error from the single outer
 * view.
 */
package com.cylavel.mfm.ui.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

@SuppressWarnings("ConstantConditions")
public class DatePickerTextInput extends TextInputLayout
{
    private TextView editText;

    public DatePickerTextInput(final Context context)
    {
        this(context, null);
    }

    public DatePickerTextInput(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DatePickerTextInput(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(final Context context, final AttributeSet attrs)
    {
        if (isInEditMode())
        {
            // Inside the layout editor the view is inflated through the plain View helper; at
            // runtime through the shared ViewListeners helper.
            editText = (TextView) inflate(context, R.layout.date_picker_text_input_edit_text, null);
        }
        else
        {
            editText = (TextView) ViewListeners.inflateView(R.layout.date_picker_text_input_edit_text, (ViewGroup) null);
        }

        // With saving off the framework does not restore the inner view's text, so its content
        // comes only from setText.
        editText.setSaveEnabled(false);
        setPasswordVisibilityToggleEnabled(false);

        int width = LayoutParams.WRAP_CONTENT;

        if (attrs != null)
        {
            // Reads layout_width from the declaring XML so the inner view matches it, falling back
            // to WRAP_CONTENT; recycle in finally releases the TypedArray even if the read throws.
            final TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width });
            try
            {
                width = a.getLayoutDimension(0, width);
            }
            finally
            {
                a.recycle();
            }
        }

        addView(editText, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

        final Drawable drawable = ResourceUtils.getDrawable(R.drawable.mask_calendar);
        // SRC_IN replaces the icon's colors with the given color while keeping its shape.
        drawable.setColorFilter(ResourceUtils.getColor(R.color.iconSecondaryOnBackground), PorterDuff.Mode.SRC_IN);
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        editText.setOnTouchListener(this::onEditTouch);

        // The inner text view and the outer layout get different accessibility importance values,
        // so the outer layout with its content description is the view that is read.
        ViewCompat.setImportantForAccessibility(editText, 2);
        ViewCompat.setImportantForAccessibility(this, 1);
        updateAccessibility();
    }

    private boolean onEditTouch(View view, MotionEvent motionEvent)
    {
        // The event goes to the outer layout's own onTouchEvent, and returning true means the
        // inner view never handles it itself.
        onTouchEvent(motionEvent);
        return true;
    }

    public void setText(CharSequence text)
    {
        editText.setText(text);
        updateAccessibility();
    }

    @Override
    public void setError(CharSequence error)
    {
        super.setError(error);
        updateAccessibility();
        // The error text is given the same accessibility importance value as the inner text view,
        // and an event is sent from this view only when that error view exists.
        TextView errorText = (TextView) findViewById(com.cylavel.mfm.service.R.id.textinput_error);
        if (errorText != null) {
            errorText.setImportantForAccessibility(2);
            sendAccessibilityEvent(16384);
        }
    }

    private void updateAccessibility()
    {
        // The with-error string is chosen only when getError() is non-empty; null hint, text or
        // error become empty strings, so every placeholder is filled.
        setContentDescription(MfmApp.getString(TextUtils.isEmpty(getError()) ? R.string.accessibilityDatePicker : R.string.accessibilityDatePickerWithError, ImmutableMap.of("name", TextUtil.toStringOrEmpty(getHint()), "value", TextUtil.toStringOrEmpty(editText.getText()), "error", TextUtil.toStringOrEmpty(getError()))));
        AccessibilityUtils.enableAccessibilityFocus(this);
    }
}
