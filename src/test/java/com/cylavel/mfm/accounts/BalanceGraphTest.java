/*
 * Signs in as demo, lets a second of main-looper time pass, then opens Graphs and its Balance
 * view. It reads the last frame GraphActivity posted to its TextureView through the ShownTexture
 * shadow named in @Config. Only the direction of each balance change is recorded, so the assertion
 * checks the order of deposits and payments, not pixel positions.
 */
package com.cylavel.mfm.accounts;

import com.cylavel.mfm.graph.GraphActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp", shadows = AppDriver.ShownTexture.class)
public class BalanceGraphTest {
    @Test
    public void theGraphDrawsTheAccountsBalanceHistory() {
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        app.menu("Graphs");
        app.waitFor(GraphActivity.class);
        app.shows("Everyday Checking");
        app.tap("Balance");
        app.settle();
        // The balance line, a thick segment a day over the last three months: it steps up with the deposits 45 and 20 days
        // ago and down with the grocery, check and utility payments 12, 9 and 3 days ago (screen y grows downwards).
        ShadowLegacyCanvas shown = AppDriver.ShownTexture.shown(app.view(R.id.FormGraphSurface));
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i < shown.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = shown.getDrawnLine(i);
            // Flat segments, where stopY equals startY, are days without a change and add nothing;
            // lines of any width other than 5 are left out.
            if (line.paint.getStrokeWidth() == 5 && line.stopY != line.startY) {
                steps.append(line.stopY < line.startY ? "up " : "down ");
            }
        }
        assertEquals("up up down down down ", steps.toString());
    }
}
