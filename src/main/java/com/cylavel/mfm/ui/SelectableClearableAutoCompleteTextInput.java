/*
 * Places an AccessibilityAwareAutoCompleteTextView inside the clearable text input and feeds it a
 * list of suggestions. setAutocompleteValues stores the list in items and installs either a simple
 * ArrayAdapter over it or the caller's adapter. getMatchingValue compares the typed text against
 * each stored value, converting it through the adapter's filter when the adapter has one. Saved
 * view state also records whether the drop-down popup was showing, and on restore the popup is
 * reopened or dismissed once the activity state reports ready.
 */
package com.cylavel.mfm.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.accessibility.AccessibilityAwareAutoCompleteTextView;

import java.util.List;

import javax.annotation.Nonnull;

public class SelectableClearableAutoCompleteTextInput extends SelectableClearableTextInput {

    private AccessibilityAwareAutoCompleteTextView autoCompleteView;
    /**
     * getMatchingValue searches this list, not the adapter's rows. While it is null, which is the
     * case until setAutocompleteValues runs, the match result is an empty string.
     */
    private List items;

    @Override
    @Nonnull
    public EditText getEditText() {
        return getAutoCompleteTextView();
    }

    public SelectableClearableAutoCompleteTextInput(Context context, AttributeSet attrs) {
        // The auto-complete view is handed to the superclass as its edit text and then read back,
        // so the field and the superclass refer to the same instance.
        super(context, attrs, new AccessibilityAwareAutoCompleteTextView(context, attrs));
        this.autoCompleteView = (AccessibilityAwareAutoCompleteTextView) getAutoCompleteTextView();

        // A single AutoCompleteListener receives key, touch and item-click events;
        // setClearableTextEnteredListener later replaces all three at once.
        AutoCompleteListener listener = new AutoCompleteListener();
        autoCompleteView.setOnKeyListener(listener);
        autoCompleteView.setOnTouchListener(listener);
        autoCompleteView.setOnItemClickListener(listener);
    }

    @Nonnull
    public AutoCompleteTextView getAutoCompleteTextView() {
        return (AutoCompleteTextView) super.getEditText();
    }


    public void setAutocompleteValues(List values) {
        setAutocompleteValues(values, null);
    }

    public <T extends ListAdapter & Filterable> void setAutocompleteValues(List values, T adapter) {
        items = values;

        if (adapter == null) {
            // The simple_list_item_1 row shows each value's string form on one line.
            autoCompleteView.setAdapter(
                    new ArrayAdapter<CharSequence>(
                            getContext(), android.R.layout.simple_list_item_1, items));
        }
        else {
            autoCompleteView.setAdapter(adapter);
        }
    }

    public void setClearableTextEnteredListener(AutoCompleteListener listener) {
        autoCompleteView.setOnKeyListener(listener);
        autoCompleteView.setOnTouchListener(listener);
        autoCompleteView.setOnItemClickListener(listener);
    }

    public String getMatchingValue() {
        if (items == null) return "";

        // The match ignores case and returns the stored item's text, so typing "abc" against an
        // item "ABC" returns "ABC".
        String input = String.valueOf(autoCompleteView.getText());
        for (Object item: items) {

            // The adapter is read again for each item; with a Filterable adapter,
            // convertResultToString decides the text each item is matched by.
            ListAdapter adapter = autoCompleteView.getAdapter();
            if (adapter instanceof Filterable) {
                Filter filter = ((Filterable) adapter).getFilter();
                item = filter.convertResultToString(item);
            }

            String itemText = String.valueOf(item);

            if (itemText.equalsIgnoreCase(input)) {
                return itemText;
            }
        }
        return "";
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // super has dependency on having an id on this view
        if (getId() == View.NO_ID) return;

        // Adds the popup flag to the Bundle the superclass saved under this view's id.
        super.dispatchSaveInstanceState(container);

        Bundle bundle = (Bundle) container.get(getId());
        bundle.putBoolean("showDropDown", getAutoCompleteTextView().isPopupShowing());
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // super has dependency on having an id on this view
        if (getId() == View.NO_ID) return;

        super.dispatchRestoreInstanceState(container);

        final Bundle bundle = (Bundle) container.get(getId());
        // The popup change is deferred through runWhenReady on the owning activity's state instead
        // of running during the restore itself.
        AndroidUtils.getActivityOf(this).getState().runWhenReady(() -> restoreDropDownState(bundle));
    }

    private void restoreDropDownState(Bundle bundle) {
        // A missing flag reads as false, so the popup is dismissed.
        if (bundle.getBoolean("showDropDown")) {
            getAutoCompleteTextView().showDropDown();
        }
        else {
            getAutoCompleteTextView().dismissDropDown();
        }
    }

}
