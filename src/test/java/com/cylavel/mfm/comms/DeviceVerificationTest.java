package com.cylavel.mfm.comms;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.cylavel.mfm.login.LoginActivity;
import com.cylavel.mfm.push_notifications.MfmFirebaseMessagingService;
import com.cylavel.mfm.testing.AppDriver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceVerificationTest {
    @Test
    public void bamPushAndTheIdentificationIntentReachTheBamService() {
        AppDriver app = AppDriver.launch();
        StandInServer.iws().setting("bamEnabled", "Y");
        // The tenant id and the server's /bam address both come from this setting; the tenant
        // reappears in each recorded request.
        StandInServer.iws().settingXml("bamConfig", "<tenantId>lakeside</tenantId><url>" + StandInServer.baseUrl() + "/bam</url>");
        app.activate(LoginActivity.class);

        // A BAM push while the app is open verifies the user at once.
        Bundle push = new Bundle();
        push.putString("isBam", "true");
        push.putString("bamCorrelationId", "corr-1");
        push.putString("bamNonce", "nonce-1");
        push.putString("bamRequestToken", "token-1");
        push.putString("bamRequestUserId", "demo");
        // The service is built by Robolectric and given the push as a RemoteMessage, just as the
        // platform would deliver it.
        Robolectric.buildService(MfmFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        List<String> received = waitForBam(app, 1);
        // The record joins operation, tenant, correlation id, nonce, token and user, in that
        // order.
        assertEquals("verifyUser lakeside corr-1 nonce-1 token-1 demo", received.get(0));

        // The intent that the BAM notification opens, as the manifest routes it.
        Intent open = new Intent("BAM_USER_IDENTIFICATION").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("bamCorrelationId", "corr-2").putExtra("bamNonce", "nonce-2")
                .putExtra("bamRequestToken", "token-2").putExtra("bamRequestUserId", "demo");
        // This asks the package manager which activity the manifest registers for the action; none
        // would leave handler null.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        // The class is set explicitly from the resolved handler. The new-task flag is needed
        // because the activity is started from the application context.
        open.setClassName(handler.activityInfo.packageName, handler.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(open);
        received = waitForBam(app, 2);
        assertEquals("verifyUser lakeside corr-2 nonce-2 token-2 demo", received.get(1));
    }

    /**
     * Polls the server's verification requests until at least count are present, each reduced to a
     * space-joined line, and returns the lines in the order received.
     */
    private static List<String> waitForBam(AppDriver app, int count) {
        List<String> received = new ArrayList<>();
        app.waitUntil(count + " device verifications", () -> {
            received.clear();
            // The lock keeps the copy consistent while the server may be appending requests.
            synchronized (StandInServer.bank().bamRequests) {
                StandInServer.bank().bamRequests.forEach(r -> received.add(String.join(" ", r.path("operation").asText(), r.path("tenantId").asText(),
                        r.path("correlationId").asText(), r.path("pushNonce").asText(), r.path("requestToken").asText(), r.path("requestUserId").asText())));
            }
            return received.size() >= count;
        });
        return received;
    }
}
