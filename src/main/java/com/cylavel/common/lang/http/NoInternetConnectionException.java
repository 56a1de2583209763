/*
 * Unchecked exception that RequestBuilder.execute throws when the device reports no network
 * connection.
 */
package com.cylavel.common.lang.http;

public class NoInternetConnectionException extends RuntimeException {
}
