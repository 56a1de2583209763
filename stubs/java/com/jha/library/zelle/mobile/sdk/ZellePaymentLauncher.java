// Stand-in for the JHA Zelle mobile SDK, which can't be had here: a plain SDK screen with no Zelle service behind it.
package com.jha.library.zelle.mobile.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.jha.library.zelle.mobile.sdk.activity.ZelleMobileLiteSDKActivity;
import com.jha.library.zelle.mobile.sdk.callback.CallBackInterface;

public final class ZellePaymentLauncher {
    public static final int ERROR_INVALID_PARAMETERS = 1;
    public static final int ERROR_LAUNCH_FAILED = 2;

    private static CallBackInterface callback;

    private ZellePaymentLauncher() {
    }

    public static void initZelleSDK(Context context, String fiId, String jweToken, int screenType,
            CallBackInterface callBack, String partnerId, String applicationData, String environmentId) {
        callback = callBack;
        if (isEmpty(fiId) || isEmpty(jweToken)) {
            callBack.onFailure(ERROR_INVALID_PARAMETERS);
            return;
        }
        Intent intent = new Intent(context, ZelleMobileLiteSDKActivity.class)
                .putExtra(ZelleMobileLiteSDKActivity.EXTRA_SCREEN_TYPE, screenType)
                .putExtra(ZelleMobileLiteSDKActivity.EXTRA_FI_ID, fiId).putExtra(ZelleMobileLiteSDKActivity.EXTRA_JWE_TOKEN, jweToken)
                .putExtra(ZelleMobileLiteSDKActivity.EXTRA_PARTNER_ID, partnerId).putExtra(ZelleMobileLiteSDKActivity.EXTRA_ENVIRONMENT_ID, environmentId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            callBack.onSuccess();
        } catch (ActivityNotFoundException e) {
            callBack.onFailure(ERROR_LAUNCH_FAILED);
        }
    }

    public static CallBackInterface getCallback() {
        return callback;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
