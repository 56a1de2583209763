package com.cylavel.common.lang.http;

/**
 * Optionally decorates response creation functionality.
 */
public interface ResponseInterceptor {
    HttpResponse intercept(HttpResponse response);
}
