package com.zenrador.digitalpayments.sdk.core;

import android.content.Context;

/**
 * Abstract bridge class that provides some convenience methods for accessing
 * protected APIs on the bridge interface
 */
public abstract class Bridge {
    /**
     * Get the ID of the bridge, this will be set to the bridgeId value on the
     * bridgeRequest object that it wants to handle.
     */
    public abstract String getBridgeId();

    /**
     * Handle the request made by the javascript bridge.
     * @param bridgeRequest - The bridge request
     * @param callback - The callback the bridgeRequest handler must call to inform success or failure of the request
     * @param context - The context to be used to access system resources
     */
    public abstract void handleRequest(final BridgeRequest bridgeRequest,
                                       final BridgeRequestCallback callback,
                                       final Context context);

    static void createWarningResponse(final BridgeRequest bridgeRequest,
                                      final BridgeRequestCallback bridgeRequestCallback,
                                      final BridgeMessageCode bridgeMessageCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BridgeMessage bridgeMessage = BridgeMessage.CreateWarning(bridgeMessageCode, bridgeMessageCode.toString());
                final BridgeResponse bridgeResponse = new BridgeResponse(
                        bridgeRequest.getCallbackMethod(), null, null,
                        bridgeRequest.getCallbackKey(), false, bridgeMessage);

                bridgeRequestCallback.onRequestComplete(bridgeResponse);
            }
        }).start();
    }

    protected void executeWithPermission(final String permission,
                                         final RestrictedOperation operation,
                                         final Context context,
                                         final boolean isProvideJustification) {
        RestrictedExecutor.executeWithPermission(permission, operation, context, isProvideJustification);
    }
}
