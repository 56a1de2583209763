/*
 * Codes a bridge message carries; toJson sends each one by its enum name.
 */
package com.zenrador.digitalpayments.sdk.core;

public enum BridgeMessageCode {
    PERMISSION_DENIED,
    PERMISSION_PERMANENTLY_DENIED,
    INVALID_REQUEST,
    UNKNOWN_BRIDGE,
    DOMAIN_NOT_WHITELISTED
}
