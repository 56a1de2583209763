/*
 * Builds the accessibility node for an edit text so that a screen reader hears a label while the
 * field is empty and a hint otherwise. It also speaks phone numbers digit by digit and, below API
 * 26, gives a password's length instead of its masking. The constructor installs an anonymous
 * delegate that calls populateNodeInfo and reads the label from layout attributes. The owning view
 * forwards prefix changes through setAccessibilityPrefix. populateNodeInfo applies its steps in
 * order, so later steps overwrite text set by earlier ones.
 */
package com.cylavel.mfm.accessibility;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

/**
 * For sightless people floating text labels is not easy to understand, because label is
 * not read immediately. Therefore we replace it with the label text, when edit text field doesn't have
 * any text.
 */
public class AccessibilityEditTextDelegate {
    private final EditText applyLabelText;
    private CharSequence labelText;

    AccessibilityEditTextDelegate(EditText editText, Context context, AttributeSet attrs) {
        applyLabelText = editText;
        // The owning views also call populateNodeInfo from their own
        // onInitializeAccessibilityNodeInfo, so it can run twice for one node. Running it again
        // sets the same values.
        applyLabelText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                populateNodeInfo(info);
            }

        });
        if (context != null && attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.AccessibilityEditTextDelegate, 0, 0);
            // Index 0 of the styleable supplies the label. Without a context or attributes the
            // label stays null until setAccessibilityPrefix is called.
            labelText = a.getString(0);

            a.recycle();
        }

    }

    void setAccessibilityPrefix(CharSequence text) {
        this.labelText = text;
    }

    void populateNodeInfo(AccessibilityNodeInfo info) {
        // The label replaces the node text only while a label exists and the field is empty. For
        // example, label "Email" with no input makes the node read "Email".
        if (StringUtils.isNotEmpty(labelText) && StringUtils.isEmpty(applyLabelText.getText())) {
            info.setText(labelText);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Otherwise, from API 26 on, the label, or the field's hint when there is no label,
            // becomes the node's hint text.
            info.setHintText(TextUtil.toStringOrEmpty((Object) LangUtils.firstNonNull(labelText, applyLabelText.getHint())));
        }

        // This path runs only when the input type equals TYPE_CLASS_PHONE with no variation or
        // flag bits. It replaces any label set above with the typed number, marked for
        // digit-by-digit speech.
        if (applyLabelText.getInputType() == InputType.TYPE_CLASS_PHONE) {
            info.setText(PhoneNumberUtils.createTtsSpannable(applyLabelText.getText().toString()));
        }

        // Hide a password field from the screen reader and just say "num characters"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26 the node is labelled by the nearest FloatingLabelTextInput ancestor;
            // without one, nothing more is changed.
            FloatingLabelTextInput floatingLabelView = findFloatingLabel(applyLabelText);
            if (floatingLabelView != null) {
                info.setLabeledBy(floatingLabelView);
                if (info.isPassword()) {
                    // disable the default behavior
                    info.setPassword(false);
                }
                // now set the text ourselves to say the number of characters and optional label text
                if (StringUtils.isNotBlank(applyLabelText.getText()) &&
                    applyLabelText.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    // The quantity string is chosen by the text length and then formatted with
                    // that length. A five-character password therefore gets the plural form filled
                    // with 5.
                    String accountPasswordDetails = MfmApp.formatString(
                            ResourceUtils.getQuantityString(R.plurals.passwordCharactersQuantity,
                                    applyLabelText.getText().length()),
                            "characters", applyLabelText.getText().length());
                    // When the floating label has no text, the delegate's label is appended after
                    // a comma. Otherwise only the count is set, and the labelled-by link supplies
                    // the label.
                    if (StringUtils.isEmpty(floatingLabelView.getLabelText())) {
                        info.setText(accountPasswordDetails + ", " + labelText);
                    } else {
                        info.setText(accountPasswordDetails);
                    }
                }
            }
        }
    }

    /**
     * Walks parents up to the root and returns the first FloatingLabelTextInput. Returns null when
     * the field is detached or no ancestor matches.
     */
    private FloatingLabelTextInput findFloatingLabel(EditText applyLabelText) {
        ViewParent parent = applyLabelText.getParent();
        while (parent != null) {
            if (parent instanceof FloatingLabelTextInput) {
                return (FloatingLabelTextInput) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
