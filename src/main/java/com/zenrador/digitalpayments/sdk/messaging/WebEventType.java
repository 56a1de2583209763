/*
 * The kind of a web event; ERROR is the only value.
 */
package com.zenrador.digitalpayments.sdk.messaging;

public enum WebEventType {
    ERROR
}
