/*
 * PIN state of the wallet: UNSET before setup, ACTIVE once stored.
 */
package com.cylavel.mfm.wallet;

/**
 * Whether the wallet PIN has been chosen yet.
 */
public enum PinState {
    UNSET,
    ACTIVE
}
