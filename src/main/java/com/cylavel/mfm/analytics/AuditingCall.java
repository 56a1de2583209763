/*
 * Hook that runs a call while attaching pending analytics events for the given session and token
 * to its payload.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.function.Supplier;

import javax.annotation.Nullable;

public interface AuditingCall<T, P> {
    T execute(String session,
              @Nullable String formerToken,
              P payload,
              Supplier<T> call);
}
