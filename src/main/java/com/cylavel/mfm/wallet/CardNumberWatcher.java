/*
 * Reports the detected card type on every edit: after each change, the whole current text goes to
 * CardType.detect and the result is passed to the listener, if one was given.
 */
package com.cylavel.mfm.wallet;

import android.text.Editable;
import android.text.TextWatcher;

import com.cylavel.mfm.card_controls.CreditCardValidator;

public class CardNumberWatcher implements TextWatcher {

    private final CardTypeListener listener;

    CardNumberWatcher(final CardTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        CreditCardValidator.CardType cardType = CreditCardValidator.CardType.detect(s.toString());
        // A null listener is allowed; detection still runs but the result is dropped.
        if (listener != null) {
            listener.onCardTypeChanged(cardType);
        }
    }

    public interface CardTypeListener {
        void onCardTypeChanged(CreditCardValidator.CardType cardType);
    }
}
