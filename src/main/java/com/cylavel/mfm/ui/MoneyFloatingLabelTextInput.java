/*
 * A money input built on FloatingLabelTextInput. It forces decimal number input and shows a
 * currency sign drawable before the text only while there is text. It strips leading zeros when
 * focus changes and parses the text into a BigDecimal. The sign is a TextView inflated from a
 * layout and rendered to a drawable at the EditText's text size.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

/**
 * This widget is aimed to replace EditText fields for Money inputs, by adding currency signs.
 */
public class MoneyFloatingLabelTextInput extends FloatingLabelTextInput{
    private Drawable currencyDrawable;

    public MoneyFloatingLabelTextInput(Context context){
        super(context);
        setupCurrency();
    }

    public MoneyFloatingLabelTextInput(Context context, AttributeSet attrs){
        super(context, attrs);
        setupCurrency();
    }

    public MoneyFloatingLabelTextInput(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setupCurrency();
    }

    private void setupCurrency(){
        // The layout editor skips the sign and listeners.
        if(isInEditMode()) return;
        createCurrencySign();
        // Works on the EditText created by the parent constructor, which is complete by this
        // point.
        configureEditText(editText);
    }

    @Override
    public void setText(CharSequence text){
        super.setText(text);
        updateCurrencyDrawable();
    }

    private void configureEditText(final EditText editText){
        // Replaces any input type set by the parent's styled attributes with decimal numbers.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        ViewListeners.addTextWatcher(editText, new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s){
                updateCurrencyDrawable();
            }
        });
        ViewListeners.setOnFocusChangeListener(editText, () -> stripLeadingZeros(editText));
    }

    private static void stripLeadingZeros(final EditText editText){
        if(ViewScope.getBoolean()){
            // When ViewScope.getBoolean() is true the cursor moves to the end; otherwise leading
            // zeros are stripped.
            editText.setSelection(editText.getText().length());
        } else{
            String text = editText.getText().toString();
            // "007.5" becomes "7.5", and "000.5" becomes ".5", which the next line turns into
            // "0.5"; "000" becomes empty and a lone "." is kept.
            text = StringUtils.stripStart(text, "0");
            text = text.startsWith(".") && text.length() > 1 ? "0" + text : text;

            editText.setText(text);
        }
    }

    private void updateCurrencyDrawable(){
        // The sign shows only when the field has text, and it disappears when the field is
        // cleared.
        Drawable icon = StringUtils.isNotEmpty(editText.getText()) ? currencyDrawable : null;
        editText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    private void createCurrencySign(){
        // Created once; later calls reuse the same drawable.
        if(currencyDrawable == null){
            TextView sign = (TextView)ViewListeners.inflateView(R.layout.currency_sign_prefix, (ViewGroup)null);

            // The `sign` is converted to a drawable below.
            // The textSize needs to be the same to get a convenient alignment.
            sign.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize());
            currencyDrawable = AndroidUtils.viewToDrawable(sign);
        }
    }

    public BigDecimal getAmount(){
        // Conversion of the raw text is left to ByteArrayUtils.toBigDecimal.
        return ByteArrayUtils.toBigDecimal(getAmountText());
    }

    public String getAmountText(){
        return getEditableText().toString();
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
        super.dispatchRestoreInstanceState(container);
        // The drawable is refreshed after the restore has run, through the activity's task queue.
        AndroidUtils.getActivityOf(MoneyFloatingLabelTextInput.this).getTaskQueue()
                .enqueue(new Runnable(){
                    @Override
                    public void run(){
                        updateCurrencyDrawable();
                    }
                });
    }
}
