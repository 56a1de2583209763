/*
 * Opens a check transaction from the checking account and verifies its fields, its decoded front
 * and back images, and the share flow. Sharing yields a chooser intent whose first initial intent
 * leads to the in-app print screen. The test reads the combined image from the file path that
 * intent carries, then launches that print activity itself, as if the member had picked printing
 * in the chooser.
 */
package com.cylavel.mfm.accounts;

import android.content.Intent;

import com.cylavel.mfm.PrintCheckImagesActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.ui.EnhancedSubsamplingScaleImageView;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TransactionDetailsTest {
    @Test
    public void aCheckShowsItsFieldsBothImagesAndSharesThemForPrinting() throws Exception {
        AppDriver app = AppDriver.signedIn();
        app.tap("Everyday Checking");
        app.waitFor(AccountRootActivity.class);
        app.tap("Check 1043");
        app.waitFor(TransactionInfoActivity.class);
        // The transaction's fields, and the share button once both sides of the check are in.
        app.waitForText("Share check images");
        app.shows("Check 1043", "-$150.00", "$4,064.52", "Everyday Checking S0010");
        // Both sides, sent by the archive as TIFF and decoded to 600 x 260 pictures, are shown.
        EnhancedSubsamplingScaleImageView front = app.view(R.id.checkFront), back = app.view(R.id.checkBack);
        // The image views decode in the background and getSWidth stays 0 until a side is loaded,
        // so the size checks wait until both sides report a width.
        app.waitUntil("both sides decoded", () -> front.getSWidth() > 0 && back.getSWidth() > 0);
        assertEquals(600, front.getSWidth());
        assertEquals(260, front.getSHeight());
        assertEquals(600, back.getSWidth());
        // Sharing offers the system's share targets for the image, and printing it in the app.
        app.tap("Share check images");
        app.settle();
        Intent chooser = app.outside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent must
        // carry a stream for the image.
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // The print option is the first of the chooser's extra initial intents, offered next to
        // the system's share targets.
        Intent print = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // What is printed is one picture: the front above the back, with a 50-pixel gap.
        BufferedImage printed = ImageIO.read(new File(print.getStringExtra("com.cylavel.common.DEFAULT_EXTRA_NAME")));
        assertEquals(600, printed.getWidth());
        assertEquals(260 + 50 + 260, printed.getHeight());
        // The member picks printing in the chooser: the print screen hands the picture to the print system.
        RuntimeEnvironment.getApplication().startActivity(print.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.waitFor(PrintCheckImagesActivity.class);
    }
}
