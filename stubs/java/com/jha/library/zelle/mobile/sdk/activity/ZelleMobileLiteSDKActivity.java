// Stand-in for the JHA Zelle mobile SDK, which can't be had here: a plain SDK screen with no Zelle service behind it.
package com.jha.library.zelle.mobile.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.jha.library.zelle.mobile.sdk.ZellePaymentLauncher;
import com.jha.library.zelle.mobile.sdk.callback.CallBackInterface;

public class ZelleMobileLiteSDKActivity extends Activity {
    public static final String EXTRA_SCREEN_TYPE = "screenType";
    /** What the host handed the SDK: its institution, the member's signed token, partner and environment. */
    public static final String EXTRA_FI_ID = "fiId", EXTRA_JWE_TOKEN = "jweToken", EXTRA_PARTNER_ID = "partnerId", EXTRA_ENVIRONMENT_ID = "environmentId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallBackInterface callback = ZellePaymentLauncher.getCallback();
        if (callback != null) {
            callback.onSDKVisible();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallBackInterface callback = ZellePaymentLauncher.getCallback();
        if (callback != null) {
            callback.onSDKInvisible();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CallBackInterface callback = ZellePaymentLauncher.getCallback();
        if (!hasFocus && callback != null) {
            callback.onSDKLostFocus();
        }
    }

    @Override
    public void onBackPressed() {
        CallBackInterface callback = ZellePaymentLauncher.getCallback();
        if (callback != null) {
            callback.onCancel();
        }
        super.onBackPressed();
    }
}
