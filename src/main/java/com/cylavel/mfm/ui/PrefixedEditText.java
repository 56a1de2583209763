/*
 * An AppCompatEditText that renders a prefix TextView into a compound drawable on the left or
 * right of the text. An inner helper builds one accessibility string from a styled label, the
 * prefix and the text or hint. It applies that string through both an accessibility delegate and
 * this view's own node info override.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.ofxclmobile.R;

/**
 * This EditText shows a prefix view as a compound drawable before or after the text.
 */
public class PrefixedEditText extends androidx.appcompat.widget.AppCompatEditText{
    private TextView prefixView;
    /**
     * 0 places the prefix drawable on the left; any other value places it on the right.
     */
    private int prefixPosition;
    private final AccessibilityHelper accessibilityHelper;

    public PrefixedEditText(Context context){
        this(context, null);
    }

    public PrefixedEditText(Context context, AttributeSet attrs){
        super(context, attrs);

        accessibilityHelper = new AccessibilityHelper(this, context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefixedEditText);
            // A zero resource id means no prefix view, so no drawable is set.
            int prefixId = a.getResourceId(2, 0);
            if(prefixId != 0){
                CharSequence prefixText = a.getText(3);
                prefixPosition = a.getInt(1, 0);

                prefixView = (TextView)inflate(context, prefixId, null);
                prefixView.setText(prefixText);

                // The inflated TextView is not added to the hierarchy; it is only rendered once
                // into a drawable.
                Drawable prefixDrawable = AndroidUtils.viewToDrawable(prefixView);
                setCompoundDrawablesWithIntrinsicBounds(
                        prefixPosition == 0 ? prefixDrawable : null,
                        null,
                        prefixPosition == 0 ? null : prefixDrawable,
                        null
                );
            }
            a.recycle();
        }
    }

    /**
     * Holds the styled accessibility label and writes the combined description into node info.
     */
    private static class AccessibilityHelper{
        final PrefixedEditText owner;
        CharSequence prefixText;

        AccessibilityHelper(PrefixedEditText owner, Context context, AttributeSet attrs){
            this.owner = owner;

            // The delegate and the override of onInitializeAccessibilityNodeInfo both call
            // describe.
            owner.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info){
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    describe(info);
                }
            });

            if(attrs != null){
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrefixedEditText);
                prefixText = a.getText(0);
                a.recycle();
            }
        }

        void describe(AccessibilityNodeInfo info){
            // With label "Amount", left prefix "$" and text "12", the result is "Amount $12"; a
            // right prefix "%" with hint "5" gives "Amount 5%".
            String r = prefixText +
                    " " +
                    (owner.prefixPosition == 0 && owner.prefixView != null ? owner.prefixView.getText() : "") +
                    TextUtil.firstNonBlank(owner.getText(), owner.getHint()) +
                    (owner.prefixPosition == 0 || owner.prefixView == null ? "" : owner.prefixView.getText());

            info.setText(r);
            info.setContentDescription(r);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info){
        super.onInitializeAccessibilityNodeInfo(info);
        accessibilityHelper.describe(info);
    }
}
