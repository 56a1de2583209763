/*
 * Mutable holder for one wallet's account, PIN, PIN state, retry count, alias and stored cards,
 * with plain getters and setters. getCards returns the map itself, so callers add and remove cards
 * on it directly.
 */
package com.cylavel.mfm.wallet;

import java.util.HashMap;
import java.util.Map;

public class WalletSettings {
    private final Map<String, StoredCard> cards = new HashMap<>();
    private String accountId;
    private String pin;
    /**
     * Starts UNSET until setPinState changes it; retryCount likewise starts at zero.
     */
    private PinState pinState = PinState.UNSET;

    private int retryCount;

    private String alias;

    public Map<String, StoredCard> getCards() {
        return cards;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public PinState getPinState() {
        return pinState;
    }

    public void setPinState(PinState pinState) {
        this.pinState = pinState;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
