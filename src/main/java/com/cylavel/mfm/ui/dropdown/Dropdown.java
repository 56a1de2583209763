/*
 * A select box built on FrameLayout. It shows the selected item in a TextInputLayout and, on
 * click, opens a DropdownDialog listing the filtered items. The dialog sends the chosen item back
 * through onResult, which finds this view by its id in the current activity. The state (items,
 * selectedItem, loading and the hint texts) is turned into visibility, hint, text, padding and an
 * accessibility description by refreshViews, which each setter calls after a change. The adjuster
 * supplies the display text, sub-value and gray label. A view id is required because saving state,
 * restoring state and the dialog lookup all key on it.
 */
package com.cylavel.mfm.ui.dropdown;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Equivalence;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.WrapContentListView;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.lang.function.Predicate;
import com.cylavel.common.lang.function.Supplier;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Singleton;

public class Dropdown<T> extends FrameLayout {
    /**
     * These are applied only when the dialog builds its list; items and the selection are never
     * filtered.
     */
    private final List<Predicate<? super T>> filters = new ArrayList<>();
    @Nonnull
    public Equivalence<T> equivalence = (Equivalence<T>) Equivalence.equals();

    private final List<T> mutableItems = new ArrayList<>();
    /**
     * A read-only view of mutableItems, so it always reflects the latest setItems call.
     */
    public final List<T> items = Collections.unmodifiableList(mutableItems);

    /**
     * Runs before the constructor body, which keeps this value only when the layout gives no
     * nothingSelectedText attribute; edit mode uses a literal so no resource lookup is needed.
     */
    private CharSequence nothingSelectedText = isInEditMode()
            ? "Nothing Selected"
            : ResourceUtils.getString(R.string.labelChooseAccount);

    /**
     * When set and items is empty, a click runs this instead of opening the dialog.
     */
    public Runnable onEmptyClick;
    private final TextInputLayout inputLayout;
    private final TextView textView;
    private final View arrowView;
    private final View clearButton;
    /**
     * Read only by refreshViews, so a change shows after the next refresh.
     */
    public boolean showClearButton;

    private final TextView subValueView;
    private final TextView grayLabelView;
    private final float textSize;
    /**
     * The text view's original left, top, right and bottom padding. refreshViews always adds to
     * the saved bottom, so repeated refreshes do not pile up padding.
     */
    private final int[] paddings = new int[4];
    private final ProgressBar progressBar;
    @Nullable
    private T selectedItem;
    private boolean loading;
    public boolean highlightSelected = true;

    private boolean accessibilityFocused;
    /**
     * While the dialog is showing, a focus-cleared event keeps accessibilityFocused true, so focus
     * can be sent back once a result arrives.
     */
    private boolean dialogShowing;

    private Consumer2<T> selectionListener;
    private final CharSequence title;
    private CharSequence floatingLabelText;
    private CharSequence loadingText;
    private final boolean selectSingleItem;
    private boolean announceSecondLine;

    /**
     * The dialog asks the injector for its own renderer from this class; adjuster is used by the
     * view itself.
     */
    private Class<? extends DefaultItemRenderer<? super T>> adjusterClass;
    private DefaultItemRenderer<? super T> adjuster;


    public Dropdown(final Context context) {
        this(context, null);
    }

    public Dropdown(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Dropdown(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Must run before refreshViews, which calls the adjuster.
        setAdjusterClass(DefaultAdjuster.class);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Dropdown);
        try {
            nothingSelectedText = LangUtils.firstNonNull(
                    a.getString(R.styleable.Dropdown_nothingSelectedText),
                    nothingSelectedText);
            // Falls back to nothingSelectedText, which by now already holds the attribute value or
            // the default.
            floatingLabelText = LangUtils.firstNonNull(
                    a.getString(R.styleable.Dropdown_floatingLabelText),
                    nothingSelectedText);
            selectSingleItem = a.getBoolean(R.styleable.Dropdown_selectSingleItem, true);
            // loadingText has no initializer, so it stays null unless the attribute is set;
            // refreshViews then shows nothingSelectedText while loading.
            loadingText = LangUtils.firstNonNull(
                    a.getString(R.styleable.Dropdown_loadingText),
                    loadingText);
            // Zero when the attribute is missing; refreshViews only applies a size above zero.
            textSize = a.getDimensionPixelSize(R.styleable.Dropdown_android_textSize, 0);
            title = a.getText(R.styleable.Dropdown_android_title);
        } finally {
            a.recycle();
        }

        if (isInEditMode()) {
            inflate(context, R.layout.dropdown, this);
        } else {
            ViewListeners.inflateStyledView(R.layout.dropdown, this);
        }

        inputLayout = (TextInputLayout) findViewById(R.id.dropDownTextWrapper);
        textView = (TextView) inputLayout.findViewById(R.id.dropdownText);
        // The arrow and clear button are added to the text view's own FrameLayout, so they sit
        // over the text field.
        final FrameLayout parent = (FrameLayout) textView.getParent();
        arrowView = ViewListeners.inflateStyledView(R.layout.dropdown_image_arrow, parent, false);
        parent.addView(arrowView);
        clearButton = ViewListeners.inflateStyledView(R.layout.dropdown_button_clear, parent, false);
        parent.addView(clearButton);
        subValueView = (TextView) findViewById(R.id.subValueField);
        grayLabelView = (TextView) findViewById(R.id.grayLabelText);
        // Recorded before any refresh changes the bottom padding.
        paddings[0] = textView.getPaddingLeft();
        paddings[1] = textView.getPaddingTop();
        paddings[2] = textView.getPaddingRight();
        paddings[3] = textView.getPaddingBottom();
        // The text can't be typed in or focused, so a click reaches the click listener on this
        // view.
        textView.setKeyListener(null);
        textView.setFocusable(false);

        progressBar = (ProgressBar) findViewById(R.id.dropdownProgressBar);

        // In the layout editor, setup stops before accessibility, refresh and listeners.
        if (isInEditMode()) {
            return;
        }

        // The inner views are hidden from accessibility so that only this view is read, using the
        // content description from updateAccessibility.
        ViewCompat.setImportantForAccessibility(this.inputLayout, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(this.textView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

        refreshViews();

        //noinspection Convert2MethodRef
        ViewListeners.setOnClickListener(this, () -> showDialog());
        ViewListeners.setOnClickListener(clearButton, () -> clearSelection());
    }

    private void clearSelection() {
        setSelectedItem(null);
    }

    public void setAdjusterClass(Class<? extends DefaultItemRenderer<? super T>> adjusterClass) {
        this.adjusterClass = adjusterClass;
        this.adjuster = ResourceUtils.injector.getInstance(adjusterClass);
    }

    public void addFilter(Predicate<? super T> filter) {
        filters.add(filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Require this view to have an id
        Preconditions.checkState(getId() != NO_ID);
    }

    @Override
    public void sendAccessibilityEvent(final int eventType) {
        super.sendAccessibilityEvent(eventType);
        // Example: focus lands (true), the dialog opens (dialogShowing true), then focus is
        // cleared: true && true keeps it true. With no dialog showing, clearing gives false.
        switch (eventType) {
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                accessibilityFocused = true;
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                accessibilityFocused = dialogShowing && accessibilityFocused;
                break;
        }
    }

    public void showDialog() {
        if (items.isEmpty() && onEmptyClick != null) {
            onEmptyClick.run();
            return;
        }

        // Hides the keyboard before the dialog is built and shown.
        AndroidUtils.hideKeyboardOnTopActivity();

        new DropdownDialog<>(this)
                .setNoContentPadding()
                .setCancelableOnTouchOutside()
                .setTitle2(title)
                .setTitleAppearance(R.style.Body1_TextSecondaryOnBackground)
                .show();

        // Reset only in onResult when a non-null result arrives.
        dialogShowing = true;
    }

    public void setAnnounceSecondLine(boolean announceSecondLine) {
        this.announceSecondLine = announceSecondLine;
    }

    @Override
    protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
        // We need the view ID to actually save the instance state
        Preconditions.checkState(getId() != NO_ID);

        // super is not called, so child views save nothing of their own; all state goes into one
        // Bundle under this view's id.
        final Bundle bundle = new Bundle();
        AndroidUtils.putBundleValue(bundle, "items", items);
        AndroidUtils.putBundleValue(bundle, "selectedItem", selectedItem);
        bundle.putBoolean("loading", loading);
        bundle.putBoolean("enabled", isEnabled());
        bundle.putBoolean("accessibilityFocused", accessibilityFocused);
        container.put(getId(), bundle);
    }

    @Override
    protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        // We need the view ID to actually restore the instance state
        Preconditions.checkState(getId() != NO_ID);

        final Bundle bundle = (Bundle) container.get(getId());
        // Items are restored before the selection because setSelectedItem resolves through indexOf
        // against items; a saved selection missing from items is not restored.
        setItems((Collection<T>) AndroidUtils.getBundleValue(bundle, "items"));
        setSelectedItem((T) AndroidUtils.getBundleValue(bundle, "selectedItem"));
        setLoading(bundle.getBoolean("loading"));
        // Applied after setLoading, which sets enabled to !loading, so the saved enabled flag
        // wins.
        setEnabled(bundle.getBoolean("enabled"));
        accessibilityFocused = bundle.getBoolean("accessibilityFocused");
        // Moves focus back after a delay if the view had accessibility focus when state was saved.
        scheduleAccessibilityFocus();
    }


    @Nullable
    public T getSelectedItem() {
        return selectedItem;
    }

    /**
     * A linear scan using equivalence; returns the first match or -1. Guava's equivalent treats
     * two nulls as equal, so a null item matches only a null entry.
     */
    public int indexOf(T item) {
        for (int i = 0; i < items.size(); i++) {
            if (equivalence.equivalent(item, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public void setOnSelectionChangedListener(final Consumer2<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectedItem(@Nullable T item) {
        // A non-null item not found in items gives -1, and selectIndex then ignores it, so the
        // current selection stays unchanged rather than being cleared.
        if (item == null) {
            setSelectedInternal(null);
        } else {
            selectIndex(indexOf(item));
        }
    }

    public void selectIndex(int i) {
        // Out-of-range indices, including -1, are silently ignored.
        if (i >= 0 && i < items.size()) {
            setSelectedInternal(items.get(i));
        }
    }

    public CharSequence getSelectedText() {
        T selected = this.selectedItem;
        if (this.loading || selected == null) {
            return null;
        } else {
            // Returns the adjuster's secondary text, not the text shown in the field; it is null
            // while loading and, with the default renderer, always null.
            return this.adjuster.secondaryTextOrNull(selected);
        }
    }

    private void setSelectedInternal(@Nullable T selectedItem) {
        final T oldSelectedItem = this.selectedItem;
        // Same instance only. An equivalent but different instance still replaces the field and
        // refreshes the views, but the check below then keeps the listener from firing.
        if (oldSelectedItem == selectedItem) {
            return;
        }

        this.selectedItem = selectedItem;
        // Any change of selection clears a shown error.
        this.inputLayout.setError(null);
        this.inputLayout.setErrorEnabled(false);

        refreshViews();

        if (this.selectionListener != null && !equivalence.equivalent(oldSelectedItem, selectedItem)) {
            // The listener runs with this view's activity pushed on ResourceUtils, and the finally
            // block pops it even if the listener throws.
            Activity activity = AndroidUtils.getActivityOf(this);
            ResourceUtils.pushActivity(activity);
            try {
                this.selectionListener.accept(selectedItem);
            } finally {
                ResourceUtils.popActivity();
            }
        }
    }

    private void refreshViews() {
        // Example: an item selected, showClearButton true and not loading shows the clear button
        // and hides the arrow; with nothing selected, the arrow shows instead. While loading, only
        // the progress bar shows.
        AndroidUtils.setVisible(progressBar, loading);
        AndroidUtils.setVisible(clearButton, !loading && selectedItem != null && showClearButton);
        AndroidUtils.setVisible(arrowView, !loading && (selectedItem == null || !showClearButton));

        // The adjuster is called even with a null selection; a null result hides the view.
        AndroidUtils.setTextOrHide(subValueView, loading ? null : adjuster.getSubValue(selectedItem));
        AndroidUtils.setTextOrHide(grayLabelView, loading ? null : adjuster.getGrayLabel(selectedItem));

        // Turned off so switching the hint during a refresh is not animated, and turned back on at
        // the end.
        inputLayout.setHintAnimationEnabled(false);
        if (loading) {
            inputLayout.setHint(loadingText == null ? nothingSelectedText : loadingText);
        } else if (selectedItem == null) {
            inputLayout.setHint(nothingSelectedText);
        } else {
            inputLayout.setHint(floatingLabelText);
        }
        textView.setText(loading || selectedItem == null ? null : adjuster.toText(selectedItem));
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Example: a base of 8px plus a visible sub-value 40px tall with 4px top and bottom
        // margins gives 56px, so the text clears the lines drawn below it.
        int paddingBottom = paddings[3];

        //noinspection ConstantConditions
        if (AndroidUtils.isVisible(subValueView)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) subValueView.getLayoutParams();
            // Measured here because the view may not have been laid out yet, so its height would
            // otherwise be unknown.
            AndroidUtils.measureView(subValueView);
            paddingBottom += subValueView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        //noinspection ConstantConditions
        if (AndroidUtils.isVisible(grayLabelView)) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) grayLabelView.getLayoutParams();
            AndroidUtils.measureView(grayLabelView);
            paddingBottom += grayLabelView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        textView.setPadding(paddings[0], paddings[1], paddings[2], paddingBottom);
        inputLayout.setHintAnimationEnabled(true);

        // Runs last because it reads the text view's text that was just set.
        updateAccessibility();
    }


    void updateAccessibility() {
        // The floating label, unless blank, else the nothing-selected text.
        final CharSequence hint = TextUtil.firstNonBlank(floatingLabelText, nothingSelectedText);
        final String value = MfmUtils.normalizeNegativeSign(TextUtil.toStringOrEmpty(textView.getText()));
        final String description;
        // With announceSecondLine and a selection, the secondary text is read; otherwise the gray
        // label (null selection included).
        if (announceSecondLine && selectedItem != null) {
            description = TextUtil.toStringOrEmpty(adjuster.secondaryTextOrNull(selectedItem));
        } else {
            description = TextUtil.toStringOrEmpty(adjuster.getGrayLabel(selectedItem));
        }

        // Fills the named placeholders name, value and description in the select-box template.
        String contentDescription = MfmApp.getString(R.string.accessibilitySelectBox,
                ImmutableMap.of("name", hint,
                        "value", value,
                        "description", description));

        CharSequence error = inputLayout.getError();
        // The error part is added only for non-blank error text; the actions part is always added.
        if (StringUtils.isNotBlank(error)) {
            contentDescription += MfmApp.getString(R.string.accessibilitySelectBoxError, "error", error);
        }
        contentDescription += ResourceUtils.getString(R.string.accessibilitySelectBoxActions);

        setContentDescription(contentDescription);

        AccessibilityUtils.enableAccessibilityFocus(this);
    }

    public void setNothingSelectedText(final CharSequence nothingSelectedText) {
        this.nothingSelectedText = nothingSelectedText;
        refreshViews();
    }

    public void setFloatingLabelText(final CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        refreshViews();
    }

    public CharSequence getNothingSelectedText() {
        return nothingSelectedText;
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText;
    }

    /**
     * Copies the collection; null leaves the list empty.
     */
    public void setItems(@Nullable final Collection<? extends T> items) {
        this.mutableItems.clear();
        if (items != null) {
            mutableItems.addAll(items);
        }

        // Re-resolves the old selection against the new list. Example: if an equal copy of the
        // selected item arrives, the copy becomes selected without a listener call; if none
        // matches, the selection becomes null and the listener gets null.
        final int selectedIndex = indexOf(selectedItem);
        setSelectedInternal(selectedIndex > -1 && selectedIndex < this.items.size() ? this.items.get(selectedIndex) : null);

        // Example: one item and nothing selected selects it, which fires the listener.
        if (selectSingleItem && selectedItem == null && this.items.size() == 1) {
            selectIndex(0);
        }
    }

    public void setError(final CharSequence text) {
        // Only the accessibility description is rebuilt; the visible views are not refreshed.
        inputLayout.setError(text);
        updateAccessibility();
    }

    @SuppressWarnings("unchecked")
    public void setItemsArray(final T... items) {
        setItems(Arrays.asList(items));
    }

    public void setLoading(final boolean loading) {
        this.loading = loading;
        // The view is disabled while loading, so it can't be clicked.
        setEnabled(!loading);
        refreshViews();
    }

    private void scheduleAccessibilityFocus() {
        if (accessibilityFocused) {
            //noinspection Convert2MethodRef
            postDelayed(() -> sendAccessibilityFocus(), 500);
        }
    }

    private void sendAccessibilityFocus() {
        // TYPE_VIEW_FOCUSED matches neither case in sendAccessibilityEvent, so the focus flags are
        // left as they are.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public boolean requireSelection(int messageRes) {
        // Shows the message when nothing is selected and clears the error otherwise; returns true
        // only if there is a selection.
        boolean error = getSelectedItem() == null;
        setError(error ? ResourceUtils.getText(messageRes) : null);
        return !error;
    }

    /**
     * Copies the id, selection, highlight flag and renderer class from the dropdown when built.
     * The supplier re-reads and re-filters the dropdown's items each time it is called.
     */
    private static class DropdownDialog<T> extends DialogBuilder {

        final int dropdownId;
        final Supplier<List<T>> itemsSupplier;
        final T selectedItem;
        final Boolean highlightSelected;
        final Class<? extends ItemRenderer<? super T, ? super ItemRenderer.ItemHolder>> adjusterClass;
        DropdownListAdapter<T> adapter;

        DropdownDialog(Dropdown<T> dropdown) {
            adjusterClass = dropdown.adjusterClass;
            dropdownId = dropdown.getId();
            itemsSupplier = () -> filteredItems(dropdown);
            selectedItem = dropdown.selectedItem;
            highlightSelected = dropdown.highlightSelected;

            setMinWidth(280);
            setAccessibilityTitle(MfmApp.getString(
                    R.string.accessibilitySelectDialogMessage,
                    "title", dropdown.floatingLabelText));
        }

        /**
         * An item is kept only if every filter accepts it; with no filters all items are kept.
         */
        private static List filteredItems(final Dropdown dropdown) {
            return CollectionUtils2.filter(dropdown.items,
                    (Predicate<Object>) t -> matchesFilters(dropdown, t));
        }

        private static boolean matchesFilters(Dropdown dropdown, Object t) {
            for (Predicate filter : (List<Predicate>) dropdown.filters) {
                if (!filter.test(t)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void addMessageView(final ViewGroup parent) {
            // Built from the filtered items at the time the message view is added.
            adapter = new DropdownListAdapter<>(
                    itemsSupplier.get(),
                    selectedItem,
                    ResourceUtils.injector.getInstance(adjusterClass),
                    highlightSelected);

            final WrapContentListView listView = (WrapContentListView) ViewListeners.inflateStyledView(R.layout.dropdown_list_layout, null);

            ViewListeners.setAdapter(listView, adapter);
            //noinspection Convert2MethodRef
            ViewListeners.setOnItemClickListener(listView, () -> finishWithItem());

            parent.addView(listView);
        }

        private void finishWithItem() {
            // The item is stored under RESULT_KEY and the activity finishes, which delivers it to
            // onResult.
            ResourceUtils.getActivity()
                    .putResult(DialogActivity.RESULT_KEY, adapter.getItem(ViewScope.getPosition().intValue()))
                    .finish();
        }

        @Override
        protected void onHide() {
            // Reloads the adapter with the current filtered items.
            adapter.setItems(itemsSupplier.get());
        }

        @Override
        protected void onResult(Object result) {
            // Only a non-null result changes the dropdown; otherwise dialogShowing stays true.
            if (result != null) {
                Dropdown dropdownView = (Dropdown) ResourceUtils.getActivity().findViewById(dropdownId);
                if (dropdownView != null) {
                    // The selection is made inside a ViewScope marked as a user action, so the
                    // selection listener runs within it.
                    ViewScope.push(new ViewScope.Builder(dropdownView).userAction().build());
                    dropdownView.setSelectedItem(result);
                    dropdownView.dialogShowing = false;
                    dropdownView.scheduleAccessibilityFocus();
                    ViewScope.pop();
                }
            }
        }
    }

    /**
     * The default adjuster: the base renderer over Object, set by every constructor.
     */
    @Singleton
    private static class DefaultAdjuster extends DefaultItemRenderer<Object> {
    }
}
