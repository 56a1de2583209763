package com.cylavel.common.lang.http;

/**
 * Optionally decorates request creation functionality.
 */
public interface RequestInterceptor {
    RequestBuilder intercept2(RequestBuilder request);
}
