/*
 * Converts Bitmaps into raw pixel buffers and into NV21 byte arrays. bitmapToNv21 reads ARGB
 * pixels and sizes the output for a full Y plane plus one V,U pair per 2x2 block. It then fills
 * the array through argbToNv21, which uses the integer BT.601 studio-range formulas.
 */
package com.lanlazo.imaging;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class YuvConverter {
    public static ByteBuffer toNativeBuffer(Bitmap in) {
        // Allocates 4 bytes per pixel, which matches ARGB_8888 bitmaps. The rewind is needed
        // because copyPixelsToBuffer leaves the position at the end; without it, reads would start
        // past the data.
        ByteBuffer byteBuffer = ByteBuffer.allocate(in.getWidth() * in.getHeight() * 4).order(ByteOrder.nativeOrder());
        in.copyPixelsToBuffer(byteBuffer);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer;
    }

    /**
     * Writes a full-resolution Y plane, then interleaved V,U pairs, one pair per 2x2 block,
     * sampled from the block's top-left pixel. yuv420sp must hold
     * width*height + ((width+1)/2)*((height+1)/2)*2 bytes.
     */
    public static void argbToNv21(byte[] yuv420sp, int[] argb, int width, int height) {
        int Y;
        int U;
        int V;
        int yIndex = 0;
        // Chroma starts straight after the width*height luma bytes.
        int uvIndex = width * height;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[index];
                int R = (16711680 & pixel) >> 16;
                int G = (65280 & pixel) >> 8;
                int B = 255 & pixel;
                // Weights are scaled by 256, and adding 128 rounds before the shift. White
                // (255,255,255) gives 220*255 = 56100, then (56100+128)>>8 = 219, plus 16 = 235.
                int yRaw = (((((66 * R) + (129 * G)) + (25 * B)) + 128) >> 8) + 16;
                // Chroma is offset by 128 so that grey sits at 128. For white the weights sum to
                // 0, giving (0+128)>>8 + 128 = 128.
                int uRaw = ((((-38 * R) - (74 * G)) + (112 * B)) + 128 >> 8) + 128;
                int vRaw = ((((112 * R) - (94 * G)) - (18 * B)) + 128 >> 8) + 128;
                int nextYIndex = yIndex + 1;
                if (yRaw < 0) {
                    Y = 0;
                } else if (yRaw > 255) {
                    Y = 255;
                } else {
                    Y = yRaw;
                }
                yuv420sp[yIndex] = (byte) Y;
                // On even rows j*width is even, so the parity of index matches the column parity.
                // Example: width 3 gives V,U pairs at columns 0 and 2.
                if (j % 2 == 0) {
                    if (index % 2 == 0) {
                        int uIndex = uvIndex + 1;
                        // V is stored before U, the NV21 order. Both are clamped to 0..255 like Y.
                        if (vRaw < 0) {
                            V = 0;
                        } else if (vRaw > 255) {
                            V = 255;
                        } else {
                            V = vRaw;
                        }
                        yuv420sp[uvIndex] = (byte) V;
                        uvIndex = uIndex + 1;
                        if (uRaw < 0) {
                            U = 0;
                        } else if (uRaw > 255) {
                            U = 255;
                        } else {
                            U = uRaw;
                        }
                        yuv420sp[uIndex] = (byte) U;
                    }
                }
                index++;
                yIndex = nextYIndex;
            }
        }
    }

    public static byte[] bitmapToNv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[(width * height)];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[(width * height) + (((width + 1) / 2) * ((height + 1) / 2) * 2)];
        argbToNv21(yuv, argb, width, height);
        return yuv;
    }
}
