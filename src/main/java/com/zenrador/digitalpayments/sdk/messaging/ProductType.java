/*
 * The product a web event came from; PLATFORM is the only value.
 */
package com.zenrador.digitalpayments.sdk.messaging;

public enum ProductType {
    PLATFORM
}
