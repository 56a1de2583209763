package com.cylavel.mfm;

import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;

/**
 * Handles error responses of the JSON REST API. A set of handlers can be chained together using
 * {@link #setNext(MwResponseHandler)}.
 */
public abstract class MwResponseHandler {

    private MwResponseHandler next;

    /**
     * Handles the response if it is an error response and then passes the result on to the next handler, if any.
     *
     * @param pojo     POJO received from the server.
     * @param response HTTP response instance passed into the very top-level handler.
     * @param request  HTTP request instance passed into the very top-level handler.
     */
    public final HttpResponse process(MwResponse pojo, HttpResponse response, RequestBuilder request) {
        // The pojo is passed down the chain unchanged. Only the response can be replaced by each
        // handler.
        if (isErrorResponse(pojo)) {
            response = handleResponse(pojo, response, request);
        }
        return next != null
            ? next.process(pojo, response, request)
            : response;
    }

    /**
     * Specifies the next handler in the chain.
     *
     * @param next certain {@link MwResponseHandler} instance.
     * @return Returns the given {@link MwResponseHandler} instance for convenient chained code like: {@code
     * <pre>some.setNext(the.next()).setNext(something.else());</pre>}
     */
    public MwResponseHandler setNext(MwResponseHandler next) {
        // Replaces any existing successor and returns the new one rather than this handler.
        return this.next = next;
    }

    /**
     * Tests the given {@link MwResponse} for an error response.
     *
     * @param pojo parsed server response.
     * @return Returns true if the response contains errors.
     */
    protected abstract boolean isErrorResponse(MwResponse pojo);

    /**
     * Handles the case when the given {@link MwResponse} is an error response.
     *
     * @param pojo     {@link MwResponse} object parsed from an error response.
     * @param response HTTP response instance passed into the very top-level handler.
     * @param request  HTTP request instance passed into the very top-level handler.
     */
    protected abstract HttpResponse handleResponse(MwResponse pojo, HttpResponse response, RequestBuilder request);

}
