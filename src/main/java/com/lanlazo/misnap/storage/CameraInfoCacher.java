/*
 * Stores each probed camera fact as its own preference entry, keyed by the camera key given at
 * construction, a dot and the fact's name, so one preference file holds the facts of all cameras
 * side by side. The *Calculated flags say whether a group of facts was ever probed. The support
 * flags beside them mean something only once their flag is true, because every boolean reads false
 * and every size reads 0 until it is written.
 */
package com.lanlazo.misnap.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What was found out about a camera (focus modes, torch, resolutions, preview size), kept in
 * preferences per camera key so later sessions skip probing it again.
 */
public class CameraInfoCacher {
    private final SharedPreferences prefs;
    /**
     * For camera key 1 this is "1.", so the torch fact is stored under "1.torch".
     */
    private final String prefix;

    public CameraInfoCacher(Context context, int cameraKey) {
        prefs = context.getSharedPreferences("com.lanlazo.misnap.CameraInfo", Context.MODE_PRIVATE);
        prefix = cameraKey + ".";
    }

    /**
     * An unwritten entry reads false, the same as a probed "not supported", which is why callers
     * need the matching *Calculated flag.
     */
    private boolean get(String name) {
        return prefs.getBoolean(prefix + name, false);
    }

    private void put(String name, boolean value) {
        // Each setter makes and applies its own edit: apply updates the in-memory preferences at
        // once and writes the file in the background, so a read right after sees the new value.
        prefs.edit().putBoolean(prefix + name, value).apply();
    }

    private void putInt(String name, int value) {
        prefs.edit().putInt(prefix + name, value).apply();
    }

    /**
     * 0 means no preview width was ever stored; check isPreviewSizeCalculated before using it.
     */
    public int getPreviewWidth() { return prefs.getInt(prefix + "previewWidth", 0); }
    public void setPreviewWidth(int value) { putInt("previewWidth", value); }
    public int getPreviewHeight() { return prefs.getInt(prefix + "previewHeight", 0); }
    public void setPreviewHeight(int value) { putInt("previewHeight", value); }
    public boolean isPreviewSizeCalculated() { return get("previewSizeCalculated"); }
    public void setPreviewSizeCalculated(boolean value) { put("previewSizeCalculated", value); }
    public boolean isPictureSizeCalculated() { return get("pictureSizeCalculated"); }
    public void setPictureSizeCalculated(boolean value) { put("pictureSizeCalculated", value); }
    public boolean isResolutionCalculated() { return get("resolutionCalculated"); }
    public void setResolutionCalculated(boolean value) { put("resolutionCalculated", value); }
    public boolean isHighResSupported() { return get("highRes"); }
    public void setHighResSupported(boolean value) { put("highRes", value); }
    public boolean isLowResSupported() { return get("lowRes"); }
    public void setLowResSupported(boolean value) { put("lowRes", value); }
    public boolean isTorchCalculated() { return get("torchCalculated"); }
    public void setTorchCalculated(boolean value) { put("torchCalculated", value); }
    public boolean hasTorch() { return get("torch"); }
    public void setHasTorch(boolean value) { put("torch", value); }
    public boolean isFocusCalculated() { return get("focusCalculated"); }
    public void setFocusCalculated(boolean value) { put("focusCalculated", value); }
    public boolean isAutoFocusSupported() { return get("autoFocus"); }
    public void setAutoFocusSupported(boolean value) { put("autoFocus", value); }
    public boolean isVideoFocusSupported() { return get("videoFocus"); }
    public void setVideoFocusSupported(boolean value) { put("videoFocus", value); }
    public boolean isPictureFocusSupported() { return get("pictureFocus"); }
    public void setPictureFocusSupported(boolean value) { put("pictureFocus", value); }
    public boolean isInfinityFocusSupported() { return get("infinityFocus"); }
    public void setInfinityFocusSupported(boolean value) { put("infinityFocus", value); }
    public boolean isFixedFocusSupported() { return get("fixedFocus"); }
    public void setFixedFocusSupported(boolean value) { put("fixedFocus", value); }
}
