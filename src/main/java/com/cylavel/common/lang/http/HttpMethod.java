package com.cylavel.common.lang.http;

/**
 * Types of REST requests.
 */
public enum HttpMethod {
    /**
     * Only these four verbs can be set on a RequestBuilder.
     */
    GET, POST, DELETE, OPTIONS
}
