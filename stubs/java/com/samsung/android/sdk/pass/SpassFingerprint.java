// Stand-in for the Samsung Pass SDK, which can't be had here: a device with no fingerprint hardware.
package com.samsung.android.sdk.pass;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpassFingerprint {
    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public interface RegisterListener {
        void onFinished();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void registerFinger(Context context, RegisterListener listener) {
        // Posts onFinished without opening any enrollment screen, so no finger ever gets
        // registered, unlike the Samsung library.
        new Handler(Looper.getMainLooper()).post(listener::onFinished);
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean passwordAllowed) {
        throw new UnsupportedOperationException("Fingerprint Service is not supported in the device");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("No identify request in progress");
    }

    public void setDialogTitle(String title, int color) {
    }
}
