/*
 * Loads files from the app's packaged assets, either as raw bytes or decoded straight into a
 * Bitmap. Both static methods return null rather than throwing when the asset cannot be read.
 */
package com.lanlazo.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private static final String TAG = "com.lanlazo.imaging.ImageLoader";

    /**
     * Copies the asset into memory in 16 KiB chunks. An IOException is logged and null is
     * returned. The finally block closes both streams whether or not the read succeeded.
     */
    public static byte[] loadAssetBytes(Context context, String path) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        InputStream input = null;
        byte[] output = null;
        try {
            input = context.getAssets().open(path);
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = input.read(buffer, 0, buffer.length)) != -1) {
                stream.write(buffer, 0, count);
            }
            output = stream.toByteArray();
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            try {
                stream.close();
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return output;
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        try {
            // An IOException from opening the asset returns null. Data the decoder cannot read
            // also gives null from decodeStream.
            return BitmapFactory.decodeStream(context.getAssets().open(path));
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
