/*
 * Carries server validation errors per field; a null propertyName marks an error the activity
 * shows in a dialog rather than on a field.
 */
package com.cylavel.mfm.configurable_fields;

import com.cylavel.mfm.ClientMessageException;

import java.util.ArrayList;
import java.util.List;

class ValidationFailedException extends ClientMessageException {
    static class FieldError {
        String propertyName;
        String message;
        FieldError(String propertyName, String message) {
            this.propertyName = propertyName;
            this.message = message;
        }
    }

    List<FieldError> errors = new ArrayList<>();

    ValidationFailedException() {
        super("Authorization failed");
    }
}
