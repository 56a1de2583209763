/*
 * Collects a request's content type and headers through chainable setters, keeping headers in
 * insertion order.
 */
package com.mitetia.sdk.common.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content type and headers of a request.
 */
public class RequestBuilder {
    private String contentType;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public RequestBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public RequestBuilder addHeader(String name, String value) {
        // Re-adding an existing name replaces its value but keeps its first position.
        headers.put(name, value);
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the live map, so edits through it change this builder.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }
}
