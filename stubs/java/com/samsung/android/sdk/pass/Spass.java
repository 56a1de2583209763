// Stand-in for the Samsung Pass SDK, which can't be had here: a device with no fingerprint hardware.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.a;

public class Spass implements a {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public boolean isFeatureEnabled(int type) {
        // Always false; the Samsung library asks the device.
        return false;
    }
}
