/*
 * Lets the user edit a card's billing address. It loads the card named by the default extra and
 * fills the inputs from the stored address. It then checks the required fields, the state and the
 * postal code, sends the new address to the card controls service and finishes on success. No
 * errors show until the first save request; after that, each edited field rechecks itself. Leaving
 * with unsaved changes offers a save-or-discard choice, and its save path runs the same validation
 * and submit.
 */
package com.cylavel.mfm.card_controls;

import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.card_controls.json.BillingAddress;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SelectableClearableAutoCompleteTextInput;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.util.UsaStatesSupportUtils;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class BillingAddressActivity extends MfmActivity {
    @Inject
    private CardControlService service;

    @InjectView(R.id.value_phone)
    private FloatingLabelTextInput phoneInput;
    @InjectView(R.id.value_line1)
    private FloatingLabelTextInput line1Input;
    @InjectView(R.id.value_line2)
    private FloatingLabelTextInput line2Input;
    @InjectView(R.id.value_city)
    private FloatingLabelTextInput cityInput;
    @InjectView(R.id.value_state)
    private SelectableClearableAutoCompleteTextInput stateInput;
    @InjectView(R.id.value_zip)
    private FloatingLabelTextInput zipInput;
    @InjectView(R.id.value_country)
    private FloatingLabelTextInput countryInput;
    @InjectView(R.id.button_save)
    private Button saveButton;

    @RecordManaged
    private boolean saveRequested;

    /**
     * The card being edited, looked up again on each updateVisibility pass; navigateBack compares
     * the inputs against its stored address.
     */
    private Card card;

    public BillingAddressActivity() {
        super(UiRegionRegistry.billingAddressRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.cc_billing_address_activity);
        setTitle(R.string.cardControlBillingAddressTitle);

        String activeCardId = (String) getDefaultExtra();
        card = service.findCard(activeCardId);

        // With no matching card, the method returns before filling inputs or attaching listeners,
        // so the save button is never wired.
        if (card == null) {
            return;
        }

        BillingAddress address = card.getBillingAddress();
        phoneInput.setText(address.phone);
        line1Input.setText(address.line1);
        line2Input.setText(address.line2);
        cityInput.setText(address.city);
        // The state input offers state names for autocomplete and shows the stored code as its
        // name; validation and saving convert the text back to a code.
        stateInput.setAutocompleteValues(UsaStatesSupportUtils.stateLabelsView);
        stateInput.setText(UsaStatesSupportUtils.withStateName(address.state));
        zipInput.setText(address.zip);

        ViewListeners.addTextWatcher(line1Input.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (saveRequested)
                    MfmUtils.validateRequired(line1Input);
            }
        });
        ViewListeners.addTextWatcher(cityInput.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (saveRequested)
                    MfmUtils.validateRequired(cityInput);
            }
        });
        ViewListeners.addTextWatcher(stateInput.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (saveRequested)
                    validateState();
            }
        });
        ViewListeners.addTextWatcher(zipInput.getEditText(), new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (saveRequested)
                    MfmUtils.validatePostalCode(zipInput);
            }
        });
        ViewListeners.setOnClickListener(saveButton, this::requestSave);

        registerOffsetViews(new View[]{saveButton});
    }

    private void requestSave() {
        saveRequested = true;
        validateAndSubmit();
    }

    private void validateAndSubmit() {
        // Every check runs even after one fails, so each invalid field shows its error. Failures
        // request focus in the order first address line, city, state, zip.
        boolean ret = true;
        if (!MfmUtils.validateRequired(line1Input)) {
            line1Input.getEditText().requestFocus();
            ret = false;
        }
        if (!MfmUtils.validateRequired(cityInput)) {
            cityInput.getEditText().requestFocus();
            ret = false;
        }
        if (!validateState()) {
            stateInput.getEditText().requestFocus();
            ret = false;
        }
        if (!MfmUtils.validatePostalCode(zipInput)) {
            zipInput.getEditText().requestFocus();
            ret = false;
        }

        if (!ret)
            return;

        // A fresh BillingAddress is built from all inputs, including phone, second line and
        // country, which are not validated.
        BillingAddress address = new BillingAddress();
        address.phone = phoneInput.getEditableText().toString();
        address.line1 = line1Input.getEditableText().toString();
        address.line2 = line2Input.getEditableText().toString();
        address.city = cityInput.getEditableText().toString();
        address.state = UsaStatesSupportUtils.toStateCode(stateInput.getEditableText()
                .toString());
        address.zip = zipInput.getEditableText().toString();
        address.country = countryInput.getEditableText().toString();
        sendUpdate(card.id, address);
    }

    private boolean validateState() {
        // The state is valid only when toStateCode maps the text to a code; any text it returns
        // null for gets the required-field error.
        String value = UsaStatesSupportUtils.toStateCode(stateInput.getEditableText().toString());
        if (value == null) {
            stateInput.setError(ResourceUtils.getText(R.string.msgRequiredField));
            return false;
        }
        stateInput.clearError();
        return true;
    }

    private void sendUpdate(final String cardId, final BillingAddress address) {
        // The update runs in the background and the current activity finishes on success. The
        // request is tagged with the MW_REQUEST / UPDATE_BILLING_INFO analytics subtype.
        new CardAuthorizationTask() {
            @Override
            protected void doInBackground() {
                service.updateBillingAddress(cardId, address);
            }

            @Override
            protected void onSuccess() {
                finishActivity();
            }

            private void finishActivity() {
                ResourceUtils.currentActivity().finish();
            }
        }.setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", "UPDATE_BILLING_INFO")
                .start();
    }

    @Override
    protected void navigateBack() {
        // Back goes through without asking only when phone, both address lines, city and zip match
        // the stored values. The stored state must also be non-null and match the state input
        // either as a name or as a code, since the input may hold either form. A null stored state
        // always brings up the save prompt, and country is not compared.
        BillingAddress address = card.getBillingAddress();
        if (allEqualPairs(address.phone, phoneInput.getEditableText(), address.line1,
                line1Input.getEditableText(), address.line2, line2Input.getEditableText(), address.city,
                cityInput.getEditableText(), address.zip, zipInput.getEditableText())
                && address.state != null
                && (address.state.equals(UsaStatesSupportUtils.toStateName(stateInput
                .getEditableText().toString())) || address.state.equals(UsaStatesSupportUtils
                .toStateCode(stateInput.getEditableText().toString())))) {
            super.navigateBack();
        } else {
            askToSaveChanges();
        }
    }

    private static void askToSaveChanges() {
        // Discarding runs AndroidUtils.finishRunnable; saving casts the current activity back to
        // this class, so it relies on this screen still being current when the choice is made.
        DialogBuilder.showSaveChoice(MfmApp.getServiceConfig().cardControlsMessages.feature,
                AndroidUtils.finishRunnable, () -> saveOnCurrentActivity());
    }

    private static void saveOnCurrentActivity() {
        ((BillingAddressActivity) ResourceUtils.currentActivity()).validateAndSubmit();
    }

    /**
     * Compares values two at a time as stored/typed pairs, after turning each into a String or
     * null. Ten values make five pairs, and i = 2 compares values[4] with values[5]. With an odd
     * count the last value is ignored.
     */
    private static boolean allEqualPairs(CharSequence... values) {
        for (int i = 0; i < values.length / 2; i++) {
            String left = LangUtils.toStringOrNull(values[i * 2]);
            String right = LangUtils.toStringOrNull(values[i * 2 + 1]);
            if (!LangUtils.equalsNullSafe(left, right))
                return false;
        }
        return true;
    }
}
