/*
 * Camera picture callback that passes the captured bytes, with the picture and preview sizes read
 * from the camera, to a PictureFileWriter. The write runs in a StatusDialogTask that shows a
 * processing message. When writing yields a file and the task was not cancelled, the activity
 * finishes with that file as its result. The save is handed to the activity context's runWhenReady
 * rather than started directly.
 */
package com.cylavel.mfm.document_photo;

import android.hardware.Camera;

import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.ofxclmobile.R;

import java.io.File;

import javax.annotation.Nonnull;

public class PictureSaver implements Camera.PictureCallback {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    private final AbstractCameraActivity activity;
    private final ActivityContext context;
    private final PictureFileWriter fileWriter;

    public PictureSaver(@Nonnull AbstractCameraActivity activity, @Nonnull PictureFileWriter fileWriter) {
        this.activity = activity;
        this.context = activity.getState();

        this.fileWriter = fileWriter;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // A capture without data produces no file and leaves the activity open.
        if (data == null) {
            LOG.d("Data is empty");
            return;
        }

        // Sizes stay null when the callback has no camera or reading parameters fails, so the
        // writer receives null sizes.
        Camera.Size size = null;
        Camera.Size previewSize = null;
        if (camera != null) {
            try {
                // getParameters() can throw a RuntimeException.
                Camera.Parameters parameters = camera.getParameters();
                size = parameters.getPictureSize();
                previewSize = parameters.getPreviewSize();
            } catch (RuntimeException e) {
                LOG.d(e);
            }
        }

        final PictureData pictureData = new PictureData(data);
        // Copied to final locals so the lambda can capture them.
        final Camera.Size finalSize = size;
        final Camera.Size finalPreviewSize = previewSize;
        context.runWhenReady(() -> saveInBackground(pictureData, finalSize, finalPreviewSize));
    }

    private void saveInBackground(PictureData pictureData, Camera.Size finalSize, Camera.Size finalPreviewSize) {
        new StatusDialogTask(R.string.msgProcessingImages) {

            File file;

            @Override
            protected void doInBackground() {
                file = fileWriter.writePicture(pictureData, finalSize, finalPreviewSize);
            }

            @Override
            protected void onComplete() {
                // A null file or a cancelled task leaves the activity open without a result.
                if (file != null && !isCancelled()) {
                    activity.finishWithImage(file);
                }
            }

        }.start();
    }
}
