/*
 * Base for writers that turn captured picture bytes into the file given at construction.
 * writePicture returns the written file, or null, which makes PictureSaver skip returning a
 * result.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

import java.io.File;

import javax.annotation.Nullable;

public abstract class PictureFileWriter {
    protected final File file;

    public PictureFileWriter(File file) {
        this.file = file;
    }

    @Nullable
    protected abstract File writePicture(PictureData pictureData, Camera.Size pictureSize, Camera.Size previewSize);
}
