/*
 * Holds one stored payment card as plain string fields plus a list check flag, and moves it
 * between forms. It can be built from a Card, written to and read from a Parcel, and saved to or
 * loaded from scoped settings. The parcel form carries holder, number, expiry month, expiry year
 * and card type, in that order on both sides, and leaves out the token and the check flag. The
 * settings form stores the token under its own scope but no card type.
 */
package com.cylavel.mfm.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.StateBundle;
import com.cylavel.mfm.card_controls.json.Card;
import com.cylavel.mfm.wallet.cardservices.PaymentToken;

import java.io.Serializable;

public class StoredCard implements Parcelable, Checkable, Serializable {
    public static final Creator<StoredCard> CREATOR = new Creator<StoredCard>() {

        @Override
        public StoredCard createFromParcel(final Parcel source) {
            return readCard(source);
        }

        @Override
        public StoredCard[] newArray(final int size) {
            return newCardArray(size);
        }

        public StoredCard readCard(final Parcel source) {
            return new StoredCard(source);
        }

        public StoredCard[] newCardArray(final int size) {
            return new StoredCard[size];
        }

    };
    private static final long serialVersionUID = 8980913702437043934L;
    public String cardholder;
    public String number;
    public String expireMonth;
    public String expireYear;
    public String cardType;
    public PaymentToken paymentToken;
    private boolean checked;

    public StoredCard() {
    }

    public StoredCard(final Card card) {
        this.cardholder = card.cardholder;
        this.number = card.number;
        // Text before the slash becomes the month and text after it the year; a value with nothing
        // after a slash makes parts[1] throw.
        String[] parts = card.expirationDate.split("/");
        this.expireMonth = parts[0];
        this.expireYear = parts[1];
        this.cardType = card.cardType.name();
    }

    /**
     * Reads in the exact order writeToParcel writes, so a change to one side must be made on the
     * other.
     */
    public StoredCard(final Parcel parcel) {
        this.cardholder = parcel.readString();
        this.number = parcel.readString();
        this.expireMonth = parcel.readString();
        this.expireYear = parcel.readString();
        this.cardType = parcel.readString();
    }

    /**
     * paymentToken is always created here, while cardType stays null because saveTo does not store
     * it.
     */
    public StoredCard(final ScopedSettings settings) {
        this.cardholder = settings.getString("holder");
        this.number = settings.getString("number");
        this.expireMonth = settings.getString("expireMonth");
        this.expireYear = settings.getString("expireYear");
        this.paymentToken = new PaymentToken(settings.scope("paymentToken"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.cardholder);
        dest.writeString(this.number);
        dest.writeString(this.expireMonth);
        dest.writeString(this.expireYear);
        dest.writeString(this.cardType);
    }

    @Override
    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }

    public void saveTo(final StateBundle bundle) {
        bundle.putString("holder", this.cardholder);
        bundle.putString("number", this.number);
        bundle.putString("expireMonth", this.expireMonth);
        bundle.putString("expireYear", this.expireYear);
        // Needs a non-null paymentToken. Only the settings constructor sets one, so a card built
        // from a Card or a Parcel must get a token before saving.
        this.paymentToken.saveTo(bundle.scope("paymentToken"));
    }
}
