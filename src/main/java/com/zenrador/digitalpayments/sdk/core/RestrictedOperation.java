/*
 * Wraps one bridge request and its callback as work that needs a permission: subclasses supply the
 * action to run when it is granted, and both denial outcomes answer the request with a warning.
 */
package com.zenrador.digitalpayments.sdk.core;

public abstract class RestrictedOperation {
    private final BridgeRequest mBridgeRequest;
    private final BridgeRequestCallback mBridgeRequestCallback;

    protected RestrictedOperation(BridgeRequest bridgeRequest, BridgeRequestCallback bridgeRequestCallback) {
        mBridgeRequest = bridgeRequest;
        mBridgeRequestCallback = bridgeRequestCallback;
    }

    abstract public void onPermissionGranted();

    /**
     * Replies from a new thread with an unsuccessful response that has no data and carries a
     * PERMISSION_DENIED warning. The permanent-denial path differs only in its code.
     */
    void onPermissionDenied() {
        Bridge.createWarningResponse(
                mBridgeRequest,
                mBridgeRequestCallback,
                BridgeMessageCode.PERMISSION_DENIED);
    }

    void onPermissionPermanentlyDenied() {
        Bridge.createWarningResponse(
                mBridgeRequest,
                mBridgeRequestCallback,
                BridgeMessageCode.PERMISSION_PERMANENTLY_DENIED);

    }
}
