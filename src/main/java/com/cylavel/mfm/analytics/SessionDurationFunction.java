/*
 * Long-to-Long function that EventEnricher passes to populate as the session-duration calculation.
 */
package com.cylavel.mfm.analytics;

import com.cylavel.common.lang.function.Function2;

public interface SessionDurationFunction extends Function2<Long, Long> {}
