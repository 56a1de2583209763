/*
 * Callback that receives an autofocus result, true when focus succeeded.
 */
package com.lanlazo.misnap.camera;

public interface CameraCallback {
    void onFocusResult(boolean focused);
}
