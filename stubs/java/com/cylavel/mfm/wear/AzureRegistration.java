package com.cylavel.mfm.wear;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the wearable alerts' registration with the outside notification hub, which this
 * build cannot reach: every registration is refused, and the caller logs it.
 */
public class AzureRegistration {

    public void register(Context context, String tags) throws IOException {
        throw new IOException("The wearable notification hub is not available");
    }
}
