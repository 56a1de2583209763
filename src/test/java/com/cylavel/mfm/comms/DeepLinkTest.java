package com.cylavel.mfm.comms;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.cylavel.mfm.AboutActivity;
import com.cylavel.mfm.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Test
    public void linkInTheAppsSchemeOpensItsScreen() {
        AppDriver app = Comms.activated();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ofxclmobile://go?screen=About")).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo handler = app.current().getPackageManager().resolveActivity(link, 0).activityInfo;
        app.current().startActivity(link.setClassName(handler.packageName, handler.name));
        assertEquals(AboutActivity.class, Comms.settleInOrder(app).getClass());
    }
}
