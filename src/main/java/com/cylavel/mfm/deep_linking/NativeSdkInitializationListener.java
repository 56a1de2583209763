/*
 * Callback receiving a NativeSdkInitializationState whenever that state changes.
 */
package com.cylavel.mfm.deep_linking;

public interface NativeSdkInitializationListener {
    void onNativeSdkInitializationSateChanged(NativeSdkInitializationState state);
}
