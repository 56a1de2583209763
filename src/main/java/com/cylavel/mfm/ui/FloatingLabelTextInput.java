/*
 * A text input with a floating label that wraps its own EditText (an AccessibilityAwareEditText by
 * default) inside a TextInputLayout. The label shows the hint while the field looks empty and
 * idle, and the floating label text once it holds text, focus or an error. updateHintExpanded
 * tracks that state from text changes and drawable state changes, and calls updateHint only when
 * the state flips. The hint, label and an optional styled prefix also feed the accessibility
 * prefix. State is saved as one Bundle under this layout's id instead of through the child's own
 * saving.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.accessibility.AccessibilityAwareEditText;
import com.cylavel.mfm.accessibility.AccessibilityPrefixHolder;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

/**
 * This is an EditText with a floating label and an accessibility prefix support.
 */
public class FloatingLabelTextInput extends TextInputLayout{
    /**
     * Created by the constructor chain and added as a child in initAttributes; subclasses reach it
     * directly.
     */
    final EditText editText;
    private CharSequence hint, floatingLabelText;
    private float textSize;
    private boolean hintExpanded;
    private String accessibilityPrefix;


    public FloatingLabelTextInput(Context context){
        this(context, null);
    }

    public FloatingLabelTextInput(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FloatingLabelTextInput(Context context, AttributeSet attrs, int defStyle){
        this(context, attrs, defStyle, new AccessibilityAwareEditText(context, attrs));
    }

    /**
     * Lets subclasses supply a different EditText; it is assigned only after the super constructor
     * returns.
     */
    protected FloatingLabelTextInput(Context context, AttributeSet attrs, int defStyle, EditText editText){
        super(context, attrs, defStyle);
        this.editText = editText;
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Configures and attaches the EditText first, so the hint logic below can rely on it, and only
     * then reads the styled attributes, which are absent when attrs is null.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle){
        editText.setId(R.id.floatingLabelEditText);
        editText.setHint(null);
        // Child saving is off because dispatchSaveInstanceState stores the EditText state itself
        // under this layout's id.
        editText.setSaveEnabled(false);
        editText.setVisibility(VISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        this.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPasswordVisibilityToggleEnabled(false);
        editText.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
                updateHintExpanded();
            }
        });
        // Sets the initial expanded state before any text change fires the watcher.
        updateHintExpanded();

        // A code-created view has no styled attributes, so the label, prefix and input type stay
        // unset.
        if(attrs == null) return;

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs,
                R.styleable.FloatingLabelTextInput, 0, defStyle);

        // Re-apply the extra line spacing whenever the text changes:
        final float lineSpacing = a.getDimension(9, -1);
        // A non-positive or missing value (default -1) adds no watcher.
        if(lineSpacing > 0){
            editText.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count){
                    // Resets and then reapplies the extra spacing on every text change, with
                    // multiplier 1.0 so only the extra pixels are added.
                    editText.setLineSpacing(0, 1.0f);
                    editText.setLineSpacing(lineSpacing, 1.0f);
                }
            });
        }

        floatingLabelText = a.getString(11);
        textSize = a.getDimensionPixelSize(0, 0);

        // Only 0 and 1 change the input type; -1 (absent) and any other value keep the existing
        // one.
        final int inputTypeSimple = a.getInteger(12, -1);
        Typeface oldFont = editText.getTypeface();
        switch(inputTypeSimple){
            case 0: // text password
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                                      InputType.TYPE_TEXT_VARIATION_PASSWORD
                );
                break;
            case 1: // numeric password
                editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                                      InputType.TYPE_NUMBER_VARIATION_PASSWORD
                );
                break;
            default:
        }
        // setInputType with a password variation can switch the typeface to monospace, so the font
        // captured before the switch is put back.
        if(inputTypeSimple != -1) editText.setTypeface(oldFont);

        a.recycle();
        a = theme.obtainStyledAttributes(attrs,
                R.styleable.AccessibilityEditTextDelegate, 0, defStyle);
        accessibilityPrefix = a.getString(0);
        a.recycle();

        // Both refreshes run after the label and prefix are known, so they use the styled values.
        updateHint();
        updateAccessibilityPrefix();
    }


    @Override
    public void setHint(CharSequence hint){
        this.hint = hint;
        updateHint();
        updateAccessibilityPrefix();
    }

    public void setFloatingLabelText(CharSequence text){
        floatingLabelText = text;
        updateHint();
        updateAccessibilityPrefix();
    }

    public CharSequence getLabelText(){
        return floatingLabelText;
    }

    /**
     * Clear an error if present.
     */
    public void clearError(){
        setError(null);
        setErrorEnabled(false);
    }

    /**
     * Set text in EditText programmatically without animation of the hint.
     */
    public void setText(CharSequence text){
        // Turning animation off makes the label jump straight to its new position for programmatic
        // text; it is turned back on afterwards.
        setHintAnimationEnabled(false);
        editText.setText(text);
        if(textSize > 0) editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setHintAnimationEnabled(true);
    }

    public Editable getEditableText(){
        return editText.getText();
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        MfmUtils.setEditableState(editText, enabled);
    }

    public void setInputType(int type){
        editText.setInputType(type);
    }

    @Override
    public void setHintEnabled(boolean enabled){
        super.setHintEnabled(enabled);
        updateHint();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container){
        // Without an id there is no key in the container, so nothing is saved or restored.
        if(getId() == View.NO_ID) return;

        Bundle s = new Bundle();

        s.putParcelable("editText", editText.onSaveInstanceState());
        s.putCharSequence("hint", hint);
        s.putCharSequence("floatingLabelText", floatingLabelText);
        s.putBoolean("focused", editText.isFocused());

        container.put(getId(), s);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
        if(getId() == View.NO_ID) return;

        Bundle s = (Bundle)container.get(getId());

        // Expects a Bundle saved under the same id by dispatchSaveInstanceState.
        editText.onRestoreInstanceState(s.getParcelable("editText"));

        setHint(s.getCharSequence("hint"));
        setFloatingLabelText(s.getCharSequence("floatingLabelText"));

        if(s.getBoolean("focused")){
            // Focus is requested later through the activity's task queue, not during the restore
            // pass itself.
            AndroidUtils.getActivityOf(this).getTaskQueue().enqueue(editText::requestFocus);
        }
    }

    @Override
    protected void drawableStateChanged(){
        super.drawableStateChanged();
        updateHintExpanded();
    }

    /**
     * TextInputLayout (material 1.1.0) keeps its expand/collapse private; it refreshes the label
     * state from drawableStateChanged and from its edit text's text watcher, and this mirrors its
     * rule.
     */
    private void updateHintExpanded(){
        if(editText == null) return;
        // Expanded means no text and not (enabled and either focused or showing an error); for
        // example an empty, disabled, focused field stays expanded.
        boolean expanded = !(editText.length() > 0
                || (isEnabled() && (editText.hasFocus() || getError() != null)));
        // Skips updateHint when the state is unchanged, so repeated drawable state changes cost
        // nothing.
        if(expanded == hintExpanded) return;
        hintExpanded = expanded;
        updateHint();
    }

    private void updateAccessibilityPrefix(){
        // Passes the styled prefix, the label and the hint, in that order, to
        // TextUtil.firstNonBlank, and uses an empty string when it yields null.
        if(editText instanceof AccessibilityPrefixHolder){
            ((AccessibilityPrefixHolder)editText)
                    .setAccessibilityPrefix(TextUtil.toStringOrEmpty(TextUtil
                            .firstNonBlank(accessibilityPrefix, floatingLabelText, hint)));
        }
    }

    private void updateHint(){
        if(isHintEnabled()){
            // With label "Amount" and hint "0.00", an empty idle field shows "0.00" and a filled
            // one shows "Amount"; an empty label always falls back to the hint.
            super.setHint(hintExpanded || StringUtils.isEmpty(floatingLabelText)
                    ? hint
                    : floatingLabelText);
        } else if(editText != null){
            // With the layout's hint turned off, the hint goes onto the EditText itself.
            editText.setHint(hint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info){
        super.onInitializeAccessibilityNodeInfo(info);
        // Below Android O, with the hint disabled, the node text is replaced by the same prefix,
        // label or hint choice that updateAccessibilityPrefix uses.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !isHintEnabled()){
            info.setText(TextUtil.toStringOrEmpty(TextUtil
                    .firstNonBlank(accessibilityPrefix, floatingLabelText, hint)));
        }
    }
}
