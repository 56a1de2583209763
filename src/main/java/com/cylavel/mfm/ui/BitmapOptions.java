/*
 * Builds BitmapFactory.Options with the purgeable and input-shareable flags set as asked; the
 * no-argument form turns both flags on.
 */
package com.cylavel.mfm.ui;

import android.graphics.BitmapFactory;

public class BitmapOptions {

    public static BitmapFactory.Options createOptions() {
        return createOptions(true, true);
    }

    public static BitmapFactory.Options createOptions(boolean purgeable, boolean inputShareable) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = purgeable;
        options.inInputShareable = inputShareable;
        return options;
    }
}
