// Stand-in for the Samsung Pass SDK, which can't be had here: a device with no fingerprint hardware.
package com.samsung.android.sdk;

import android.content.Context;

public interface a {
    void initialize(Context context);

    boolean isFeatureEnabled(int type);
}
