/*
 * Contract for storing events on the device: saving single events or whole payloads, loading them
 * back into a payload, deleting, clearing and closing.
 */
package com.mitetia.sdk.common.persistence;

import android.content.Context;

import com.mitetia.sdk.common.payload.BaseEvent;
import com.mitetia.sdk.common.payload.IngestionPayload;

public interface EventStore {
    boolean persistPayload(IngestionPayload payload);

    IngestionPayload loadPayload(Context context);

    boolean saveEvent(BaseEvent event);

    boolean deletePayload(IngestionPayload payload);

    void close();

    boolean resetEvents();
}
