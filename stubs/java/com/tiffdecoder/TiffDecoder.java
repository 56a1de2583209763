// Stand-in for the native TiffDecoder library, which can't be had here: decodes TIFF files with the JDK's image reader.
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class TiffDecoder {
    private static BufferedImage image;

    private TiffDecoder() {
    }

    /** Opens and decodes the file; returns 0 on success and -1 when it is not a readable TIFF. */
    public static synchronized int nativeTiffOpen(String path) {
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            image = null;
        }
        return image == null ? -1 : 0;
    }

    public static synchronized int nativeTiffGetWidth() {
        return opened().getWidth();
    }

    public static synchronized int nativeTiffGetHeight() {
        return opened().getHeight();
    }

    /** The pixels as ARGB colours, row by row. */
    public static synchronized int[] nativeTiffGetBytes() {
        BufferedImage opened = opened();
        return opened.getRGB(0, 0, opened.getWidth(), opened.getHeight(), null, 0, opened.getWidth());
    }

    public static synchronized void nativeTiffClose() {
        image = null;
    }

    private static BufferedImage opened() {
        if (image == null) {
            throw new IllegalStateException("No TIFF image is open");
        }
        return image;
    }
}
