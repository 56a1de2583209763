/*
 * Turns a captured photo into document images. It decodes the picture bytes, locates and crops the
 * document within the area last reported through onPictureArea, straightens it, and writes color
 * PNG and optional JPEG copies. It then produces a black-and-white version, rotates it if the
 * library reports it upside down, and writes it as PNG to the inherited output file. Any other
 * issue reported by the image-processing library stops the steps with a null result, and the
 * finally block passes the issue list to the listener.
 */
package com.cylavel.mfm.rdc.vertifi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.cylavel.common.lang.ExposedByteArrayOutputStream;
import com.cylavel.mfm.document_photo.PictureData;
import com.cylavel.mfm.document_photo.PictureFileWriter;
import com.vertifi.imageproc.ImageProcessing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;

import lombok.SneakyThrows;

public class DocumentPhotoProcessor extends PictureFileWriter implements VertifiCameraPreview.PictureAreaListener {
    /**
     * Receives the issue strings after a processing attempt; an empty list means the
     * black-and-white file was written.
     */
    interface IssueListener {
        void onIssues(@Nonnull List<String> issues);
    }

    private final File jpegFile, pngFile;
    private final ImageProcessing imageProcessor;
    private final IssueListener listener;

    /**
     * Last preview area reported by onPictureArea; it is null until the first report and is passed
     * to the locate step as it stands.
     */
    private RectF cropRect;

    DocumentPhotoProcessor(File outputFile, File pngFile, File jpegFile, ImageProcessing imageProcessor,
                           @Nonnull IssueListener listener) {
        super(outputFile);
        this.pngFile = pngFile;
        this.jpegFile = jpegFile;
        this.imageProcessor = imageProcessor;
        this.listener = listener;
    }

    @Override
    @SneakyThrows
    protected File writePicture(PictureData picture, Camera.Size pictureSize, Camera.Size previewSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap picBitmap;
        Bitmap bwBitmap = null;
        Bitmap croppedBitmap = null;
        picBitmap = BitmapFactory.decodeByteArray(picture.getData(), 0, picture.getData().length, options);
        // Clears the raw bytes right after decoding, so the compressed data and the bitmap are not
        // both held.
        picture.clear();

        ArrayList<String> issues = new ArrayList<>();
        // The locate step fills this with the four document corners, and the transform step
        // consumes them.
        Point[] crops = new Point[4];

        croppedBitmap = imageProcessor.onProcessImageCropLocate(picBitmap, crops, issues, null,
            cropRect, new Rect(0, 0, pictureSize.width, pictureSize.height));
        picBitmap.recycle();
        try {
            // Returning from inside the try still runs the finally block, which recycles bitmaps
            // and reports the issues.
            if (!issues.isEmpty() || croppedBitmap == null) {
                return null;
            }

            croppedBitmap = imageProcessor.onProcessImageCropTransform(croppedBitmap, crops, issues, null);
            if (!issues.isEmpty()) {
                return null;
            }

            // The JPEG copy is optional and heavily compressed (quality 30); the lossless PNG copy
            // is written whenever the transform succeeds.
            if (jpegFile != null) {
                ExposedByteArrayOutputStream jpeg = new ExposedByteArrayOutputStream();
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, jpeg);
                FileUtils.copyInputStreamToFile(jpeg.toByteSlice().toInputStream(), jpegFile);
            }

            ExposedByteArrayOutputStream full = new ExposedByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, full);
            FileUtils.copyInputStreamToFile(full.toByteSlice().toInputStream(), pngFile);

            imageProcessor.onProcessImageBWBindImage(croppedBitmap);
            bwBitmap = imageProcessor.onProcessImageBWDrawImageAuto(issues);

            // UpsideDown is corrected here rather than treated as a failure, so it is removed
            // before the remaining issues are checked.
            if (issues.contains("UpsideDown")) {
                issues.remove("UpsideDown");
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                // The rotation applies to the black-and-white bitmap before it is written. The color
                // files are already written unrotated by this point.
                Bitmap rotatedBitmap =
                    Bitmap.createBitmap(bwBitmap, 0, 0, bwBitmap.getWidth(), bwBitmap.getHeight(),
                        matrix, true);
                bwBitmap.recycle();
                bwBitmap = rotatedBitmap;
            }
            if (!issues.isEmpty()) {
                return null;
            }
            ExposedByteArrayOutputStream os = new ExposedByteArrayOutputStream();
            bwBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            FileUtils.copyInputStreamToFile(os.toByteSlice().toInputStream(), file);
            return issues.isEmpty() ? file : null;
        } finally {
            if (bwBitmap != null) {
                bwBitmap.recycle();
            }
            if (croppedBitmap != null) {
                croppedBitmap.recycle();
            }
            // Runs on every path that reaches the try, so the listener hears about failures as
            // well as success.
            listener.onIssues(issues);
            System.gc();
        }
    }

    @Override
    public void onPictureArea(RectF rect) {
        // Copies the rectangle, so later changes to the caller's instance don't alter the crop.
        cropRect = new RectF(rect);
    }
}
