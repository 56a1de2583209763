/*
 * Computes the seconds left until the member token expires, or null when no expiry is known.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.auth.MemberScoped;

import javax.inject.Inject;

@MemberScoped
public class SessionDurationCalculator implements SessionDurationFunction {
    @Inject
    AuthTokenManager memberSession;

    @Override
    public Long apply(Long t) {
        return durationSeconds(t);
    }

    public Long durationSeconds(Long nowMillis) {
        Long expired = memberSession.getTokenExpiryMillis();
        // For example, an expiry of 1,000,000 ms and a now of 940,500 ms give 59,500 / 1000 = 59,
        // truncated. A time past expiry gives a negative value.
        return expired == null ? null : (expired - nowMillis) / 1000;
    }
}
