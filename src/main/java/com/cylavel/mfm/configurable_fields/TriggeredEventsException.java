/*
 * Failure reported when a triggered-event wizard cannot run or does not succeed.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.mfm.ClientMessageException;

public class TriggeredEventsException extends ClientMessageException {
    TriggeredEventsException(String caFailed) {
        super(caFailed);
    }
}
