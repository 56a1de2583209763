// Stand-in for the BAM device-verification SDK, which can't be had here: it keeps the request values and posts them as JSON to the configured URL.
package com.cylavel.bam;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylavel.bam.api.biometric.BiometricStatus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BamSdk {
    public static final Companion Companion = new Companion();

    private static final String TAG = "BamSdk";
    private static final String PREFERENCES = "bam_sdk";
    private static final String KEY_BAM_KEY = "bamKey";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static final class Companion {
        private Context appContext;

        private Companion() {
        }

        public void initialize(Context context) {
            appContext = context.getApplicationContext();
        }
    }

    private String url;
    private String tenantId;
    private String userId;
    private String installationId;
    private String correlationId;
    private String deviceId;
    private String pushToken;
    private String pushNonce;
    private BiometricStatus biometricStatus;
    private String requestToken;
    private String requestUserId;
    private String latitude;
    private String longitude;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setCorrelationID(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushNonce(String pushNonce) {
        this.pushNonce = pushNonce;
    }

    public void setBiometricStatus(BiometricStatus biometricStatus) {
        this.biometricStatus = biometricStatus;
    }

    public BiometricStatus getBiometricStatus() {
        return biometricStatus;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /** The key that ties this installation to the BAM service, made once and kept. */
    public String obtainBamKey(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String key = preferences.getString(KEY_BAM_KEY, null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_BAM_KEY, key).apply();
        }
        return key;
    }

    public void verifyUser(Context context) {
        post(context, "verifyUser");
    }

    public void updateBiometricStatus(Context context) {
        post(context, "updateBiometricStatus");
    }

    private void post(Context context, String operation) {
        if (url == null || url.isEmpty()) {
            Log.w(TAG, operation + ": no BAM service URL set");
            return;
        }
        final String target = url;
        final byte[] body;
        try {
            body = new JSONObject()
                    .put("operation", operation)
                    .put("bamKey", obtainBamKey(context))
                    .put("tenantId", tenantId)
                    .put("userId", userId)
                    .put("installationId", installationId)
                    .put("correlationId", correlationId)
                    .put("deviceId", deviceId)
                    .put("pushToken", pushToken)
                    .put("pushNonce", pushNonce)
                    .put("biometricStatus", biometricStatus == null ? null : biometricStatus.name())
                    .put("requestToken", requestToken)
                    .put("requestUserId", requestUserId)
                    .put("latitude", latitude)
                    .put("longitude", longitude)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Log.e(TAG, operation, e);
            return;
        }
        EXECUTOR.execute(() -> send(target, operation, body));
    }

    private static void send(String target, String operation, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                Log.w(TAG, operation + ": BAM service answered " + status);
            }
        } catch (Exception e) {
            Log.w(TAG, operation + ": BAM service not reached", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
