package com.cylavel.mfm.accounts;

import android.view.TextureView;

import com.cylavel.mfm.graph.GraphActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = AppDriver.ShownTexture.class)
public class BalanceGraphTest {
    @Test
    public void theGraphDrawsTheAccountsBalanceHistory() {
        org.robolectric.shadows.ShadowLog.stream = System.out; System.setProperty("standin.log", "true");
        AppDriver app = AppDriver.signedIn();
        app.later(1);
        AppDriver.find(app.current().getWindow().getDecorView(), v -> { if (v.getId() == R.id.drawerItemTitle) System.out.println("DBG menu " + ((android.widget.TextView) v).getText() + " shown=" + v.getVisibility()); return false; });
        app.menu("Graphs");
        app.waitFor(GraphActivity.class);
        app.tap("Balance");
        app.settle();
        ShadowLegacyCanvas shown = AppDriver.ShownTexture.shown(app.view(R.id.FormGraphSurface));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; shown != null && i < shown.getLinePaintHistoryCount(); i++) {
            var l = shown.getDrawnLine(i);
            if (l.paint.getStrokeWidth() == 5) sb.append(l.startY).append("->").append(l.stopY).append(" ");
        }
        for (int i = 0; shown != null && i < shown.getTextHistoryCount(); i++) sb.append("\\n T ").append(shown.getDrawnTextEvent(i).text);
        throw new AssertionError(sb + "\n" + app.describe());
    }
}
