/*
 * Decodes the captured JPEG, rescales it to TARGET_WIDTH pixels wide while keeping the aspect
 * ratio, re-encodes it at quality 30 and writes it to the target file. Checked exceptions from
 * decoding or writing propagate through @SneakyThrows.
 */
package com.cylavel.mfm.document_photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.cylavel.common.lang.ExposedByteArrayOutputStream;
import com.cylavel.mfm.ui.BitmapOptions;

import java.io.File;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

class ScaledJpegWriter extends PictureFileWriter {
    private static final int JPEG_QUALITY = 30;

    ScaledJpegWriter(File imageFile) {
        super(imageFile);
    }

    @Override
    @SneakyThrows
    public File writePicture(PictureData pictureData, Camera.Size size, Camera.Size previewSize) {
        {
            // Get the dimensions
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(pictureData.getData(), 0, pictureData.getData().length, bmpFactoryOptions);
        }
        Bitmap fullBmp = BitmapFactory.decodeByteArray(pictureData.getData(), 0, pictureData.getData().length, BitmapOptions.createOptions());
        // The raw bytes are dropped right after decoding, so pictureData cannot be reused.
        pictureData.clear();

        // Scales up as well as down; for example, 3264x2448 gives a scale of 0.4902 and a
        // 1600x1200 result.
        float scale = AbstractCameraPreview.TARGET_WIDTH / (float) fullBmp.getWidth();
        Bitmap scaledBmp = Bitmap.createScaledBitmap(fullBmp, AbstractCameraPreview.TARGET_WIDTH, Math.round(fullBmp.getHeight() * scale), true);
        // createScaledBitmap returns the source bitmap itself when the size is unchanged, and that
        // bitmap must not be recycled while it is still in use.
        if (scaledBmp!=fullBmp) {
            fullBmp.recycle();
        }

        ExposedByteArrayOutputStream stream = new ExposedByteArrayOutputStream();
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        scaledBmp.recycle();

        // The encoded bytes are written from memory to the file in one copy, after both bitmaps
        // have been recycled.
        FileUtils.copyInputStreamToFile(stream.toByteSlice().toInputStream(), file);

        return file;
    }
}
