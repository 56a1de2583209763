/*
 * Collects a new PIN, plus SSN digits and a CVV2 when the card service requires them for this
 * card, and sends them through a background card task. Validation in setVideoEnabled does nothing
 * until the first submit. After that, each text change and each refresh checks the fields again
 * without moving focus, while a submit also focuses the first invalid field. On success an
 * analytics event is logged and a dialog leads to finishing with RESULT_OK.
 */
package com.cylavel.mfm.card_controls;

import android.app.Activity;
import android.text.Editable;
import android.widget.Button;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.card_controls.json.SetPinData;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ChangePinActivity extends MfmActivity {
    @Inject private CardControlService cardControlsManager;
    @InjectView(R.id.verificationLabel) private TextView verificationLabel;
    @InjectView(R.id.ssn_number) private FloatingLabelTextInput ssnInput;
    @InjectView(R.id.cvv2_number) private FloatingLabelTextInput cvv2Input;
    @InjectView(com.cylavel.mfm.service.R.id.pin) private FloatingLabelTextInput pinInput;
    @InjectView(R.id.confirm_pin) private FloatingLabelTextInput confirmPinInput;
    @InjectView(R.id.changePinButton) private Button changePinButton;

    @RecordManaged
    private Card card;
    @RecordManaged
    boolean pinChangeRequested;
    /**
     * Set only by setVideoEnabled as fields pass their checks. A value stays null when its field
     * is not required.
     */
    private String ssn, cvv2, pin;


    public ChangePinActivity() {
        super(UiRegionRegistry.changePinRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.cc_change_pin_activity);
        setTitle(R.string.cardControlChangePinTitle);
        if (isFirstCreate()) {
            // The card is read from the default extra only on first create.
            card = (Card)getDefaultExtra();
        }

        ViewListeners.setOnClickListener(changePinButton, ()->submitPinChange());

        boolean requiresSsn = cardControlsManager.requiresSsnForPin(card);
        boolean requiresCvv = cardControlsManager.requiresCvvForPin(card);

        AndroidUtils.setVisible(verificationLabel, requiresSsn || requiresCvv);
        AndroidUtils.setVisible(ssnInput, requiresSsn);
        AndroidUtils.setVisible(cvv2Input, requiresCvv);

        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                // Checks again on every edit without moving focus; before the first submit this
                // returns at once.
                setVideoEnabled(false);
            }
        }, ssnInput, cvv2Input, pinInput, confirmPinInput);
    }

    private void submitPinChange() {
        // Set before validating, so errors start appearing only from the first submit on.
        pinChangeRequested = true;
        if (setVideoEnabled(true)) {
            sendChangePin(new SetPinData(card.id, cvv2, pin, ssn));
        }
    }

    @Override
    protected final void onRefreshData() {
        setVideoEnabled(false);
    }

    /**
     * Returns true without checks until a submit happens. After that it checks every required
     * field, sets an error on each failure and stores the values that pass. For example, with a
     * bad SSN and a bad CVV both fields get errors, but focus goes only to the SSN because result
     * is already false at the CVV check.
     */
    boolean setVideoEnabled(boolean focusFirstInvalid) {
        if (!pinChangeRequested) {
            return true;
        }

        boolean result = true;

        if (cardControlsManager.requiresSsnForPin(card)) {
            if (CardControlHelpers.isFourDigits(ssnInput.getEditableText())) {
                ssn = ssnInput.getEditableText().toString();
            }
            else {
                ssnInput.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
                if (focusFirstInvalid) {
                    ssnInput.requestFocus();
                }
                result = false;
            }
        }

        if (cardControlsManager.requiresCvvForPin(card)) {
            if (!CardControlHelpers.isThreeOrFourDigits(cvv2Input.getEditableText())) {
                cvv2Input.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
                if (result && focusFirstInvalid) {
                    cvv2Input.requestFocus();
                }
                result = false;
            }
            else {
                cvv2 = cvv2Input.getEditableText().toString();
            }
        }

        // &= still runs the PIN check after earlier failures, so PIN errors appear alongside the
        // others.
        result &= CardControlHelpers.validateNewPin(pinInput, confirmPinInput);

        if (result) {
            // The PIN is stored only when every check passes.
            pin = pinInput.getEditableText().toString();
        }

        return result;
    }

    /**
     * Static, so the anonymous task holds no reference to the activity; finishing goes through the
     * current activity.
     */
    private static void sendChangePin(final SetPinData request) {
        new CardAuthorizationTask() {
            @Override
            protected void doInBackground() {
                cardService.setPin(request);
            }

            @Override
            protected void onSuccess() {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_CHANGE_PIN)
                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
                        .put(AnalyticsMetaField.RESULT_KEY, "CARD_CHANGE_PIN_SUCCESS")
                        .put(AnalyticsMetaField.RESULT_ALIAS, "success"));


                // finishWithSuccess is passed to the dialog as its callback.
                MfmApp.showDialog(ResourceUtils.getText(R.string.cardControlsChangePinSuccess), this::finishWithSuccess);
            }

            private void finishWithSuccess() {
                ResourceUtils.getCurrentActivity().finishWithResult(Activity.RESULT_OK);
            }

            // Logs the CARD_CHANGE_PIN failed event, then runs the base getElapsed.
            @Override
            protected void getElapsed() {
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_CHANGE_PIN)
                        .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                        .put(AnalyticsMetaField.ACTION, "MW_REQUEST")
                        .put(AnalyticsMetaField.RESULT_KEY, "CARD_CHANGE_PIN_FAILED")
                        .put(AnalyticsMetaField.RESULT_ALIAS, "failed"));

                super.getElapsed();
            }
        }.setListenerKey(MfmApp.getCurrentActivity().getRegionCode())
            .setAnalyticsWithSubtype(ViewAnalytics.getCurrentLabel(), "MW_REQUEST", "PIN_UPDATE")
            .start();
    }
}
