/*
 * Records a bearer token's expiry on the elapsed-since-boot clock, so changes to the wall clock do
 * not move it. isNearExpiry turns true once less than one second remains, and stays true after
 * expiry.
 */
package com.cylavel.mfm.auth;

import android.os.SystemClock;

/**
 * A token with its lifetime; used as the bearer token when accessing the APIs.
 */
public class ExpiringToken {
    public final String token;

    public final String owner;

    final long lifetimeMillis;

    private final long expiresAtMillis;

    private static final long expiryMarginMillis = 1_000;

    public ExpiringToken(String token, String tokenOwner, int lifetimeSeconds) {
        this.token = token;
        this.owner = tokenOwner;
        // The long literal keeps the multiplication in long: 3,600 seconds gives 3,600,000 ms
        // without int overflow.
        this.lifetimeMillis = lifetimeSeconds * 1_000L;
        expiresAtMillis = SystemClock.elapsedRealtime() + lifetimeMillis;
    }

    public boolean isNearExpiry() {
        long remainingMillis = expiresAtMillis - SystemClock.elapsedRealtime();
        return remainingMillis < expiryMarginMillis;
    }

    long getExpiresAt() {
        return expiresAtMillis;
    }
}
