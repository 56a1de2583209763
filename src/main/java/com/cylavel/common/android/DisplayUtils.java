/*
 * Reads the screen size class from a Resources configuration.
 */
package com.cylavel.common.android;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Screen size facts. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** The screen is of the large or xlarge size class. */
    public static boolean isLargeScreen(Resources resources) {
        // The mask keeps only the size bits. The size constants rise from small to xlarge, so >=
        // LARGE covers large and xlarge, and an undefined size (0) gives false.
        return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
