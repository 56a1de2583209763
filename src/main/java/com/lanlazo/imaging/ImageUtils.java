/*
 * Turns camera frames and encoded images into rotated, size-capped JPEG bytes, and writes an EXIF
 * user comment with Apache Commons Imaging. processYuvFrame and decodeScaleCompress follow one
 * pipeline: decode to a Bitmap, cap the longer side with computeScaledSize, rotate with
 * rotateBitmap, then encode with compressToJpeg2. NV21 frames first pass through a JPEG so that
 * BitmapFactory can decode them.
 */
package com.lanlazo.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.ImageWriteException;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.fieldtypes.FieldType;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputField;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

public class ImageUtils {
    /**
     * Upside-down adds 180 and left-right adds 90, so both together give 270. turnDegrees270
     * replaces the angle with 360 minus it: 90 becomes 270, and 0 stays 0 through the modulo.
     */
    public static int getRotationDegrees(boolean tvUpDown, boolean tvLeftRight, boolean turnDegrees270) {
        int offset_angle = 0;
        if (tvUpDown) {
            offset_angle = 180;
        }
        if (tvLeftRight) {
            offset_angle += 90;
        }
        if (turnDegrees270) {
            return (360 - offset_angle) % 360;
        }
        return offset_angle;
    }

    /**
     * Returns the same object when the size already matches. The caller may therefore get its
     * input back rather than a separate copy.
     */
    public static Bitmap scaleBitmap(Bitmap input, int W, int H) {
        return (input.getWidth() == W && input.getHeight() == H) ? input : Bitmap.createScaledBitmap(input, W, H, true);
    }

    public static Bitmap decodeBitmap(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Caps the longer side at max and scales the other by the same factor, truncating. Example:
     * 1920x1080 with max 1280 gives 1080/(1920/1280) = 720, so 1280x720. An 800x600 image with max
     * 1280 is unchanged. A square image takes the else branch and becomes max by max.
     */
    public static Pair<Integer, Integer> computeScaledSize(int w, int h, int max) {
        if (w > max || h > max) {
            if (w > h) {
                h = (int) (((double) h) / (((double) w) / ((double) max)));
                w = max;
            } else {
                w = (int) (((double) w) / (((double) h) / ((double) max)));
                h = max;
            }
        }
        return new Pair<>(w, h);
    }

    /**
     * Recycles the input after encoding, so the bitmap cannot be drawn or read afterwards. In the
     * pipelines this may be the decoded original, because scaleBitmap and rotateBitmap can return
     * their input unchanged.
     */
    public static byte[] compressToJpeg2(Bitmap in, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        in.recycle();
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Wraps the NV21 bytes in a YuvImage and encodes the whole w by h frame. A null input or any
     * Exception returns null. Errors that are not Exceptions close the stream and are rethrown.
     */
    public static byte[] nv21ToJpeg(byte[] nv21, int w, int h, int quality) {
        if (nv21 == null) {
            return null;
        }
        ByteArrayOutputStream jpegStream = null;
        byte[] jpeg = null;
        try {
            jpegStream = new ByteArrayOutputStream();
            YuvImage img = new YuvImage(nv21, ImageFormat.NV21, w, h, null);
            img.compressToJpeg(new Rect(0, 0, w, h), quality, jpegStream);
            jpeg = jpegStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable th) {
            if (jpegStream != null) {
                try {
                    jpegStream.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
            throw th;
        }
        if (jpegStream != null) {
            try {
                jpegStream.close();
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
        }
        return jpeg;
    }

    public static byte[] processYuvFrame(byte[] nv21, int w, int h, int quality, int size, int degrees) {
        // The intermediate JPEG is encoded at quality 100. Only the last compression uses the
        // caller's quality.
        return compressToJpeg2(scaleAndRotate(decodeBitmap(nv21ToJpeg(nv21, w, h, 100)), size, degrees), quality);
    }

    /**
     * Any multiple of 360, including 0 and -360, returns the source itself. Otherwise the bitmap
     * is rotated about its centre, and createBitmap sizes the result to the rotated bounds, so 90
     * degrees swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle, (float) (source.getWidth() / 2), (float) (source.getHeight() / 2));
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Scaling runs before rotation, so max_size limits the longer side of the unrotated image.
     */
    private static Bitmap scaleAndRotate(Bitmap image, int max_size, int degrees) {
        Pair<Integer, Integer> size = computeScaledSize(image.getWidth(), image.getHeight(), max_size);
        return rotateBitmap(scaleBitmap(image, ((Integer) size.first).intValue(), ((Integer) size.second).intValue()), degrees);
    }

    public static byte[] decodeScaleCompress(byte[] bitmap, int quality, int size, int degrees) {
        return compressToJpeg2(scaleAndRotate(decodeBitmap(bitmap), size, degrees), quality);
    }

    public boolean saveToFile(byte[] image, File file) {
        return false;
    }

    public boolean writeMetadataFlag(byte[] image, boolean b) {
        return writeMetadata(image, b, "");
    }

    public boolean writeMetadata(byte[] image, boolean b, String temp) {
        return false;
    }

    /**
     * Builds a big-endian EXIF set with the user comment encoded as ASCII, then merges it into the
     * JPEG through a lossless rewrite that leaves pixel data untouched. A null image, or any read,
     * write or IO failure, returns the input unchanged.
     */
    public byte[] addExifUserComment(byte[] image, String userComment) {
        if (image != null) {
            TiffOutputSet outputSet = new TiffOutputSet(ByteOrder.BIG_ENDIAN);
            try {
                byte[] commentBytes = ExifTagConstants.EXIF_TAG_USER_COMMENT.encodeValue(FieldType.ASCII, userComment, outputSet.byteOrder);
                outputSet.getOrCreateExifDirectory().add(new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, FieldType.ASCII, commentBytes.length, commentBytes));
                ByteArrayOutputStream out = new ByteArrayOutputStream(100);
                new ExifRewriter().updateExifMetadataLossless(image, out, outputSet);
                image = out.toByteArray();
                out.close();
            } catch (ImageWriteException e) {
                e.printStackTrace();
            } catch (ImageReadException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }
}
