/*
 * Error body with a code, a reason and per-property messages held in the nested ErrorProperty.
 */
package com.cylavel.mfm.auth.json;

import java.util.List;

public class ErrorResponse {
    public String code;
    public String reason;
    public List<ErrorProperty> errors;

    public static class ErrorProperty {
        public String propertyName;
        public String errorMessage;
    }
}
