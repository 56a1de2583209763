package com.cylavel.mfm.payments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cylavel.mfm.MiSnapActivity;
import com.cylavel.mfm.rdc.RdcCheckPreviewActivity;
import com.cylavel.mfm.rdc.RdcConfirmActivity;
import com.cylavel.mfm.rdc.RdcTabsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AppDriver.DeviceCamera.class, AppDriver.ShownSurface.class})
public class CheckDepositTest {
    @Test
    public void depositsACheck() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("standin.log", "true");
        // The check on a dark table, as the camera sees it.
        Bitmap check = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(check);
        canvas.drawColor(Color.rgb(40, 40, 48));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(150, 350, 1450, 900, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        canvas.drawText("PAY TO THE ORDER OF  Demo Member   $125.00", 200, 550, paint);
        canvas.drawText("⑆291000000⑆ 4410027⑈ 1042", 200, 850, paint);
        AppDriver.DeviceCamera.pointAt(check);
        // The member lets the app use the camera.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        AppDriver app = AppDriver.signedIn();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, android.content.Intent i) { System.out.println("CAMDBG msg " + i.getAction() + " " + i.getExtras()); }
        }, new android.content.IntentFilter() {{ addAction("CAMERA__MANAGER_BROADCASTER"); addAction(com.lanlazo.misnap.utils.Utils.MISNAP_ACTION); }});
        app.menu("Deposit a Check");
        app.waitFor(RdcTabsActivity.class);
        app.choose(R.id.rdcAccountDropdown, "Everyday Checking");
        app.type(R.id.FormMsgCheckAmt, "125.00");
        for (int side : new int[]{R.id.rdcFrontCheckPreview, R.id.rdcBackCheckPreview}) {
            app.click(side);
            app.waitFor(MiSnapActivity.class);
            app.settle();
            AppDriver.find(app.current().getWindow().getDecorView(), v -> v instanceof android.widget.ImageButton && v.isEnabled()).performClick();
            app.later(3);
            app.waitFor(RdcTabsActivity.class);
        }
        app.click(R.id.rdcFrontCheckPreview);
        app.waitFor(RdcCheckPreviewActivity.class);
        System.out.println("CAMDBG " + app.describe());
        app.click(R.id.rdcPreviewUsePhoto);
        app.waitFor(RdcTabsActivity.class);
        app.click(R.id.FormRdcButton);
        app.waitFor(RdcConfirmActivity.class);
        app.click(R.id.confirm);
        app.waitFor(com.cylavel.mfm.rdc.RdcStatusActivity.class);
        app.settle();
        System.out.println("CAMDBG " + app.describe());
        app.tap("Another deposit");
        app.waitFor(RdcTabsActivity.class);
        app.settle();
        System.out.println("CAMDBG " + app.describe());
        app.tab("History");
        app.settle();
        throw new AssertionError(app.describe());
    }
}
