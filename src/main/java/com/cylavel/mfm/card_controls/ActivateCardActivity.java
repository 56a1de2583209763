/*
 * Collects card activation details, checks them on the client and sends them to the card controls
 * service on a background task. The ActivationKind shapes the form: its validation set decides
 * whether the SSN and CVV inputs appear, and its pin mode makes PIN entry hidden, optional or
 * required. No errors show until the first submit. After that, each text change rechecks every
 * field, while a submit also moves focus to failing fields and sends only when all pass. The
 * activation itself is the UnaryOperation fetched from the service on first create.
 */
package com.cylavel.mfm.card_controls;

import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.SimpleTextWatcher;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.card_controls.json.ActivationKind;
import com.cylavel.mfm.card_controls.json.CardActivationData;
import com.cylavel.mfm.card_controls.json.Validation;
import com.cylavel.mfm.ui.FloatingLabelTextInput;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrBuilder;

import javax.inject.Inject;

import roboguice.inject.InjectView;

public class ActivateCardActivity extends MfmActivity {
    @InjectView(R.id.card_number)
    private FloatingLabelTextInput cardNumberInput;
    @InjectView(R.id.ssn_number)
    private FloatingLabelTextInput ssnInput;
    @InjectView(R.id.cvv2_number)
    private FloatingLabelTextInput cvv2Input;
    @InjectView(com.cylavel.mfm.service.R.id.pin)
    private FloatingLabelTextInput pinInput;
    @InjectView(R.id.confirm_pin)
    private FloatingLabelTextInput confirmPinInput;
    @InjectView(R.id.submitButton)
    private Button submitButton;

    @Inject
    private CardControlService cardControlsService;

    @RecordManaged
    private boolean submitted;

    @RecordManaged
    private UnaryOperation<CardActivationData> activationCallback;

    @RecordManaged
    private ActivationKind activationKind;

    public ActivateCardActivity() {
        super(UiRegionRegistry.activateCardRegion);
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.cc_activate_card_activity);
        setTitle(R.string.cardControlsActivateCardTitle);

        // Kind selection runs only on first create; later passes keep the earlier choice.
        if(isFirstCreate()) {
            activationKind = (ActivationKind) getDefaultExtra();

            if(activationKind == null && CollectionUtils2.isNotEmpty(cardControlsService.getActivationKinds()))
                activationKind = cardControlsService.getActivationKinds().get(0);
        }

        AndroidUtils.setVisible(ssnInput,  activationKind.validation.contains(Validation.SSN));
        AndroidUtils.setVisible(cvv2Input, activationKind.validation.contains(Validation.CVV));

        // HIDE hides both PIN inputs, OPTIONAL only swaps the PIN hint, and REQUIRED keeps the
        // layout as is; validatePin applies the matching rule.
        switch(activationKind.pin) {
            case HIDE:
                AndroidUtils.setVisible(pinInput, false);
                AndroidUtils.setVisible(confirmPinInput, false);
                break;

            case OPTIONAL:
                pinInput.setHint(ResourceUtils.getString(R.string.cardControlsNewPinOptional));
                break;

            case REQUIRED:
                break;
        }

        ViewListeners.addTextWatcher(cardNumberInput.getEditText(), new SimpleTextWatcher() {
            // Formatted length after the previous change, used to tell deleting apart from typing.
            private int previousLength;
            @Override
            public void afterTextChanged(Editable s) {
                String cardNumber = TextUtil.removeWhitespace(s);

                StrBuilder sb = new StrBuilder();
                // Group the digits by four
                for(int i = 0; i < cardNumber.length(); i++) {
                    sb.append(cardNumber.charAt(i));

                    if(((i + 1) % 4) == 0)
                        sb.append(" ");
                }
                String newCardNumber = sb.toString();
                // While typing, the trailing space after a full group is kept, so entering the
                // fourth digit turns "1234" into "1234 ". The space is trimmed when the text got
                // shorter, so deleting "5" from "1234 5" leaves "1234". It is also trimmed once
                // the length reaches 19, which is 16 digits plus three separators.
                if (previousLength > s.length() || (s.length() >= 19))
                    newCardNumber = StringUtils.trim(newCardNumber);

                // Replacing only when the text differs stops the watcher call that replace itself
                // triggers from looping, because that second pass finds the text already
                // formatted.
                if(!s.toString().equals(newCardNumber))
                    s.replace(0, s.length(), newCardNumber);

                // Read after any replace, so it holds the formatted length.
                previousLength = s.length();

                revalidate();
            }
        });
        // The other inputs only revalidate; their format rules live in validateFields.
        ViewListeners.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                revalidate();
            }
        }, ssnInput, cvv2Input, pinInput, confirmPinInput);

        ViewListeners.setOnClickListener(submitButton, this::submit);

        // The activation operation is fetched once; later passes reuse the stored one.
        if (isFirstCreate())
            activationCallback = cardControlsService.activateCardTask();

        registerOffsetViews(new View[]{submitButton});
    }

    private void submit() {
        submitted = true;
        activateCard();
    }

    private void revalidate() {
        validateFields(false);
    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors together.
     * With focus true, each failing field requests focus in the order checked: card number, SSN,
     * CVV, then PIN.
     */
    private boolean validateFields(boolean focus) {
        if(!submitted)
            return true;

        boolean ret = true;

        boolean accountSelected = validateCardNumber();

        if(!accountSelected)
        {
            ret = false;
            if(focus) {
                cardNumberInput.getEditText().requestFocus();
            }
        }

        // SSN is checked only when the kind requires it, and must be exactly four digits.
        if(activationKind.validation.contains(Validation.SSN)) {
            CharSequence ssn = ssnInput.getEditableText();
            if (CardControlHelpers.isFourDigits(ssn))
                ssnInput.clearError();
            else {
                ssnInput.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
                if(focus)
                    ssnInput.requestFocus();
                ret = false;
            }
        }

        // CVV is checked only when the kind requires it, and accepts three or four digits.
        if(activationKind.validation.contains(Validation.CVV)) {
            CharSequence cvv2 = cvv2Input.getEditableText();
            if(!CardControlHelpers.isThreeOrFourDigits(cvv2)) {
                cvv2Input.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
                ret = false;
                if(focus) {
                    cvv2Input.requestFocus();
                }
            }
            else {
                cvv2Input.setError(null);
            }
        }

        if(!validatePin()) {
            ret = false;
            if(focus) {
                pinInput.getEditText().requestFocus();
            }
        }

        return ret;
    }

    private void activateCard() {
        if(!validateFields(true)) {
            return;
        }

        // The card number is sent with its spaces removed; SSN, CVV and PIN are sent as typed,
        // even when their inputs are hidden.
        CardActivationData data = new CardActivationData(
                TextUtil.removeWhitespace(cardNumberInput.getEditableText()),
                ssnInput.getEditableText().toString(),
                cvv2Input.getEditableText().toString(),
                pinInput.getEditableText().toString(),
                activationKind != null ? activationKind.source : null);
        sendActivation(activationCallback, data);
    }

    /**
     * Being static, the anonymous task has no enclosing activity instance; finishing goes through
     * ResourceUtils.currentActivity() instead.
     */
    private static void sendActivation(
            final UnaryOperation<CardActivationData> callback,
            CardActivationData data
    ) {
        new CardAuthorizationTask() {
            @Override protected void doInBackground() {
                callback.execute(data);
            }

            @Override protected void onSuccess() {
                // Logs a CARD_ACTIVATE success event, then shows the configured card controls
                // dialog with a callback that finishes the current activity with RESULT_OK.
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_ACTIVATE)
                                .put(AnalyticsMetaField.SCREEN,     ViewAnalytics.getCurrentLabel())
                                .put(AnalyticsMetaField.ACTION,     "USER_INTERACTION")
                                .put(AnalyticsMetaField.RESULT_KEY, "ACTIVATE_CARD_SUCCESS")
                                .put(AnalyticsMetaField.RESULT_ALIAS, "success")

                );
                MfmApp.showDialog(MfmApp.getServiceConfig().cardControlsMessages.screenName, () -> finishActivity());
            }

            private void finishActivity() {
                ResourceUtils.currentActivity().finishWithResult(RESULT_OK);
            }

            @Override protected void getElapsed() {
                // Logs an ACTIVATE_CARD_FAILED event before deferring to the base getElapsed.
                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.CARD_ACTIVATE)
                                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                .put(AnalyticsMetaField.RESULT_KEY, "ACTIVATE_CARD_FAILED")
                                .put(AnalyticsMetaField.RESULT_ALIAS, "failed")

                );
                super.getElapsed();
            }
        }.setListenerKey(MfmApp.getCurrentActivity().getRegionCode()).start();
    }

    private boolean validateCardNumber() {
        String cardNumber = TextUtil.removeWhitespace(cardNumberInput.getEditableText());

        // Only the length is checked once spaces are removed: 16 or more characters pass, while
        // "1234 5678 9012 345" (15 digits) fails.
        if (StringUtils.isEmpty(cardNumber) || cardNumber.length() < 16) {
            cardNumberInput.setError(ResourceUtils.getString(R.string.cardControlsFieldRequired));
            return false;
        }

        cardNumberInput.clearError();
        return true;
    }

    private boolean validatePin(){
        switch (activationKind.pin) {
            case REQUIRED:
                return CardControlHelpers.validateNewPin(pinInput, confirmPinInput);
            case OPTIONAL:
                //only validate if one of the PIN fields is being used
                if ( !(StringUtils.isEmpty(pinInput.getEditableText()) && StringUtils.isEmpty(confirmPinInput.getEditableText()))){
                    return CardControlHelpers.validateNewPin(pinInput, confirmPinInput);
                }
            // HIDE reaches this point, and so does OPTIONAL when both PIN fields are empty; both
            // then pass.
            default:
                //no pin validation
        }
        return true;
    }

    @Override
    protected void onRefreshData() {
        // Revalidation shows errors only after a submit, so a refresh before one leaves the fields
        // untouched.
        revalidate();
    }
}
