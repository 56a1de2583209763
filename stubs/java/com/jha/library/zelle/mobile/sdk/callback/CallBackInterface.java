// Stand-in for the JHA Zelle mobile SDK, which can't be had here: a plain SDK screen with no Zelle service behind it.
package com.jha.library.zelle.mobile.sdk.callback;

public interface CallBackInterface {
    void onSuccess();

    void onFailure(int error);

    void onCancel();

    void onSDKVisible();

    void onSDKInvisible();

    void onSDKLostFocus();
}
