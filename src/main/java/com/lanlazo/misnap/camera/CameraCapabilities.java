/*
 * Holds a mutable snapshot of camera settings: the supported sizes and modes, the chosen sizes and
 * formats, flash and focus modes, JPEG quality, rotation and extra integer parameters. It is
 * filled from live Camera.Parameters or from explicit lists, then changed through its setters.
 * CameraControllerImpl.setCapabilities reads it back to build and apply new parameters.
 */
package com.lanlazo.misnap.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraCapabilities {
    /**
     * Extra integer parameters by name. setCapabilities copies each entry into the camera
     * parameters with params.set.
     */
    private JSONObject extras = new JSONObject();
    private List<String> flashModes;
    private String flashMode;
    private List<String> focusModes;
    private String focusMode;
    private int jpegQuality;
    private PreviewSize pictureSize;
    private int pictureFormat;
    private List<PreviewSize> pictureSizes;
    private PreviewSize previewSize;
    private int previewFormat;
    private List<PreviewSize> previewSizes;
    /**
     * Integer.MIN_VALUE means no rotation was chosen, and setCapabilities skips rotation while it
     * holds. No method in this class changes it.
     */
    private int rotation = Integer.MIN_VALUE;

    /**
     * Copies the camera's current parameters. Size lists become PreviewSize lists in the same
     * order. The flash and focus lists are kept as returned, so flashModes is null when the camera
     * has no flash setting. Rotation stays unset.
     */
    public CameraCapabilities(Camera.Parameters params) {
        this.previewSizes = toResolutionList(params.getSupportedPreviewSizes());
        this.pictureSizes = toResolutionList(params.getSupportedPictureSizes());
        this.flashModes = params.getSupportedFlashModes();
        this.focusModes = params.getSupportedFocusModes();
        this.flashMode = params.getFlashMode();
        this.focusMode = params.getFocusMode();
        this.previewSize = toResolution(params.getPreviewSize());
        this.pictureSize = toResolution(params.getPictureSize());
        this.previewFormat = params.getPreviewFormat();
        this.pictureFormat = params.getPictureFormat();
        this.jpegQuality = params.getJpegQuality();
    }

    /**
     * Each non-empty list supplies its first entry as the current value. A null or empty list
     * leaves that value null, and the formats and JPEG quality stay 0.
     */
    public CameraCapabilities(List<PreviewSize> previewSizes, List<PreviewSize> pictureSizes, List<String> flashModes, List<String> focusModes) {
        this.previewSizes = previewSizes;
        this.pictureSizes = pictureSizes;
        this.flashModes = flashModes;
        this.focusModes = focusModes;
        if (flashModes != null && !flashModes.isEmpty()) {
            this.flashMode = (String) flashModes.get(0);
        }
        if (focusModes != null && !focusModes.isEmpty()) {
            this.focusMode = (String) focusModes.get(0);
        }
        if (previewSizes != null && !previewSizes.isEmpty()) {
            this.previewSize = (PreviewSize) previewSizes.get(0);
        }
        if (pictureSizes != null && !pictureSizes.isEmpty()) {
            this.pictureSize = (PreviewSize) pictureSizes.get(0);
        }
    }

    PreviewSize toResolution(Camera.Size size) {
        return new PreviewSize(size.width, size.height);
    }

    public List<PreviewSize> getPreviewSizes() {
        return this.previewSizes;
    }

    List<PreviewSize> toResolutionList(List<Camera.Size> sizeList) {
        List<PreviewSize> resList = new ArrayList<>();
        for (Camera.Size size : sizeList) {
            resList.add(new PreviewSize(size.width, size.height));
        }
        return resList;
    }

    public void setPreviewFormat(int previewFormat) {
        this.previewFormat = previewFormat;
    }

    /**
     * The new size is not checked against the supported lists. Camera.setParameters throws a
     * RuntimeException when the camera rejects a value.
     */
    public void setPreviewSize(int width, int height) {
        this.previewSize = new PreviewSize(width, height);
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    /**
     * A repeated name replaces the earlier value. A JSONException is printed and the extra is not
     * stored.
     */
    public void putExtra(String name, int value) {
        try {
            this.extras.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<PreviewSize> getPictureSizes() {
        return this.pictureSizes;
    }

    public void setPictureFormat(int pictureFormat) {
        this.pictureFormat = pictureFormat;
    }

    public void setPictureSize(int width, int height) {
        this.pictureSize = new PreviewSize(width, height);
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public List<String> getFlashModes() {
        return this.flashModes;
    }

    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    public List<String> getFocusModes() {
        return this.focusModes;
    }

    public PreviewSize getPreviewSize() {
        return this.previewSize;
    }

    public PreviewSize getPictureSize() {
        return this.pictureSize;
    }

    public int getPreviewFormat() {
        return this.previewFormat;
    }

    public int getPictureFormat() {
        return this.pictureFormat;
    }

    public String getFlashMode() {
        return this.flashMode;
    }

    public String getFocusMode() {
        return this.focusMode;
    }

    public int getJpegQuality() {
        return this.jpegQuality;
    }

    public int getRotation() {
        return this.rotation;
    }

    public JSONObject getExtras() {
        return this.extras;
    }
}
