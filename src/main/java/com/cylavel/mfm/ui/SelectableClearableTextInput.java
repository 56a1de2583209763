/*
 * Adds three icon buttons to the floating-label text input, all placed at the right of the edit
 * text: a drop-down arrow, a clear button and an info button. Their starting state comes from
 * styled XML attributes. After focus changes, text changes, clears and setter calls,
 * updateAccessibilityPrefix recomputes which icons show, along with the edit text's right padding,
 * the icon margins and the arrow tint. Clicks on the clear and info buttons run the listeners
 * stored by the setters, while the arrow's listener is attached to it directly. The padding
 * baseline is kept in originalPaddingRight and carried through saved view state.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityAwareEditText;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

public class SelectableClearableTextInput extends FloatingLabelTextInput {

    /**
     * The three icons share one button layout and are added to the edit text's parent; updateHint
     * casts their params to FrameLayout.LayoutParams, so that parent must be a FrameLayout.
     */
    private final ImageView arrowView;
    private final ImageView clearView;
    private final ImageView infoView;

    /**
     * Assigned only from the XML attribute; no setter in this class changes it.
     */
    private boolean showClearButton;
    private boolean arrowEnabled;
    private boolean howItWorksEnabled;
    private Runnable clearListener;
    private Runnable howItWorksListener;

    /**
     * Right padding the edit text had before any icon space was added. Each update starts from
     * this value, so the extra 32dp is never added twice.
     */
    private int originalPaddingRight;

    public SelectableClearableTextInput(Context context, AttributeSet attrs) {
        this(context, attrs, new AccessibilityAwareEditText(context, attrs));
    }

    protected SelectableClearableTextInput(Context context, AttributeSet attrs,
            EditText editText) {

        super(context, attrs, R.style.EditTextStyle, editText);

        // The icons go into the edit text's own parent, not into this view.
        ViewGroup root = (ViewGroup) this.editText.getParent();
        arrowView = (ImageView) ViewListeners.inflateView(
                R.layout.selectable_clearable_text_input_image_button, root, false);
        arrowView.setImageResource(R.drawable.mask_arrow_dropdown);

        clearView = (ImageView) ViewListeners.inflateView(
                R.layout.selectable_clearable_text_input_image_button, root, false);
        clearView.setImageResource(R.drawable.mask_cross);
        AndroidUtils.setImageTint(clearView,
                ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
        clearView.setContentDescription(ResourceUtils.getText(R.string.accessibilityClearTextButton));
        ViewAnalytics.setAnalyticsLabel(clearView, ResourceUtils.getString(R.string.analyticsClearTextButton));

        infoView = (ImageView) ViewListeners.inflateView(
                R.layout.selectable_clearable_text_input_image_button, root, false);
        infoView.setImageResource(R.drawable.mask_info);
        infoView.setContentDescription(ResourceUtils.getText(R.string.accessibilityHowItWorksTextButton));

        root.addView(arrowView, arrowView.getLayoutParams());
        root.addView(clearView, clearView.getLayoutParams());
        root.addView(infoView, infoView.getLayoutParams());

        // Attributes are read by index from the SelectableClearableTextInput styleable. A positive
        // resource id read here replaces the edit text's id.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SelectableClearableTextInput,
                0, 0); int resId = a.getResourceId(9, 0);
        if (resId > 0) {
                this.editText.setId(resId);
        }
        showClearButton = a.getBoolean(8, false);
        arrowEnabled = a.getBoolean(7, false);
        howItWorksEnabled = a.getBoolean(10, false);
        // An optional drawable replaces the default arrow image.
        Drawable drawable = a.getDrawable(6);
        if (drawable != null) {
            arrowView.setImageDrawable(drawable);
        }
        a.recycle();

        // Captured before the first update, so the baseline does not yet include any icon padding.
        originalPaddingRight = this.editText.getPaddingRight();
        updateAccessibilityPrefix();
        // Focus changes and every text change both rerun the update, because clear and arrow
        // visibility depend on focus and on whether the text is empty.
        ViewListeners.setOnFocusChangeListener(this.editText, this::updateAccessibilityPrefix);
        ViewListeners.addTextWatcher(
                this.editText,
                new SimpleTextWatcher() {

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        updateAccessibilityPrefix();
                    }
                });

        ViewListeners.setOnClickListener(clearView, this::onClearClicked);
        ViewListeners.setOnClickListener(infoView, this::onHowItWorksClicked);
    }

    private void onClearClicked() {
        // The text is emptied before the caller's listener runs; setText also fires the text
        // watcher, so the update runs from there as well as from the next line.
        editText.setText("");
        updateAccessibilityPrefix();
        LangUtils.runIfPresent(clearListener);
    }

    private void onHowItWorksClicked() { LangUtils.runIfPresent(howItWorksListener); }

    public void setOnArrowClickListener(Runnable listener) {
        // Attached straight to the arrow view, unlike the clear and info listeners, which are
        // stored and called from this class's own handlers.
        ViewListeners.setOnClickListener(arrowView, listener);
    }

    public void setOnClearClickListener(Runnable listener) {
        clearListener = listener;
    }

    public void setOnHowItWorksClickListener(Runnable listener) {
        howItWorksListener = listener;
    }

    public void setArrowVisible(boolean visible) {
        // The change takes effect through the update run right away.
        arrowEnabled = visible;
        updateAccessibilityPrefix();
    }

    public void setHowItWorksVisible(boolean visible) {
        howItWorksEnabled = visible;
        updateAccessibilityPrefix();
    }

    public void setArrowContentDescription(CharSequence contentDescription) {
        arrowView.setContentDescription(contentDescription);
    }

    public void setArrowAnalyticsLabel(String label) {
        ViewAnalytics.setAnalyticsLabel(arrowView, label);
    }

    public void setTransformationMethod(TransformationMethod method) {
        editText.setTransformationMethod(method);
    }

    @Override
    public void clearError() {
        // Removes both the error message and the error state.
        setError(null);
        setErrorEnabled(false);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // super has dependency on having an id on this view
        if (getId() == View.NO_ID) return;

        // Stores the padding baseline in the Bundle the superclass saved under this view's id.
        super.dispatchSaveInstanceState(container);

        Bundle bundle = (Bundle) container.get(getId());
        bundle.putInt("originalPaddingRight", originalPaddingRight);
        container.put(getId(), bundle);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // super has dependency on having an id on this view
        if (getId() == View.NO_ID) return;

        super.dispatchRestoreInstanceState(container);

        Bundle bundle = (Bundle) container.get(getId());
        // getInt yields 0 when the key is absent.
        originalPaddingRight = bundle.getInt("originalPaddingRight");
    }

    private void updateAccessibilityPrefix() {
        // Clear needs the option on, focus and some text; the arrow needs to be enabled and the
        // field unfocused or empty. The two conditions exclude each other, so with both enabled a
        // focused field with text shows clear, and every other case shows the arrow.
        final boolean showClear = showClearButton
                && editText.isFocused()
                && StringUtils.isNotEmpty(editText.getText());
        final boolean showArrow = arrowEnabled
                && (!editText.isFocused() || StringUtils.isEmpty(editText.getText()));

        AndroidUtils.setVisible(clearView, showClear);
        AndroidUtils.setVisible(arrowView, showArrow);
        AndroidUtils.setVisible(infoView, howItWorksEnabled);

        updateHint();

        // For example, with a baseline of 16px and a visible arrow, the right padding becomes 16px
        // plus 32dp in pixels. The info icon adds nothing here; its room comes from the margins in
        // updateHint.
        int paddingRight = originalPaddingRight;
        if (showArrow || showClear) {
            paddingRight += AndroidUtils.dpToPx(32f);
        }

        editText.setPadding(
                editText.getPaddingLeft(), editText.getPaddingTop(),
                paddingRight, editText.getPaddingBottom());

        AndroidUtils.measureTextViewIfNeeded(editText);

        // The arrow is tinted primary when focused, hint-colored when unfocused and empty, and
        // primary-on-background otherwise.
        AndroidUtils.setImageTint(
                arrowView,
                ResourceUtils.getColor(
                        editText.isFocused()?
                                com.cylavel.mfm.service.R.color.primary:
                                StringUtils.isEmpty(editText.getText())?
                                        R.color.textHint:
                                        com.cylavel.mfm.service.R.color.textPrimaryOnBackground));
    }

    private void updateHint() {
        // The edit text, arrow and clear icons get a 36dp right margin when the info icon is
        // enabled and 4dp otherwise. The info icon stays at 4dp, to their right.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.rightMargin = AndroidUtils.dpToPx(howItWorksEnabled? 36f: 4f);

        layoutParams = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = AndroidUtils.dpToPx(howItWorksEnabled? 36f: 4f);

        layoutParams = (FrameLayout.LayoutParams) clearView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = AndroidUtils.dpToPx(howItWorksEnabled? 36f: 4f);

        layoutParams = (FrameLayout.LayoutParams) infoView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = AndroidUtils.dpToPx(4f);
    }
}
