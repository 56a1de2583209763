/*
 * Derives the current server time from one fetch of the server clock plus the device's elapsed
 * realtime, and does that fetch lazily on first use.
 */
package com.cylavel.mfm.auth;

import android.os.SystemClock;

import com.cylavel.common.lang.JsonUtil;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpMethod;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.StringUtils;

import javax.inject.Inject;

import org.joda.time.DateTime;

/** Allows to calculate current server time based on the server time and the uptime millis. */
@IwsScoped
public class ServerClock {
    @Inject private SessionConfig iwsConfig;

    private volatile DateTime serverTime;

    public synchronized void refreshServerTime() {
        // Sends a GET to baseUrl/apiVersion/rest/time; the body's UtcNow string is stripped to
        // null when blank and parsed by Joda.
        String url = TextUtil.joinPath(iwsConfig.baseUrl, MfmBaseRequest.getApiVersion(), "rest/time");
        RequestBuilder request = new RequestBuilder(url)
            .withMediaType(RequestBuilder.JSON_MEDIA_TYPE)
            .withMethod(HttpMethod.GET);

        String s = request.execute().body.asString();
        String timeString = StringUtils.stripToNull(JsonUtil.getString(s, "UtcNow"));
        // Stores the server time at elapsedRealtime zero. If the server reports T while
        // elapsedRealtime is 10000, T minus 10 s is kept, and a later read at 70000 gives T plus
        // 60 s.
        serverTime = DateTime.parse(timeString).minus(SystemClock.elapsedRealtime());
    }

    synchronized String getServerTimeString() {
        if (serverTime == null) {
            refreshServerTime();
        }
        return serverTime.plus(SystemClock.elapsedRealtime()).toString();
    }

    /**
     * Expects a value on the elapsedRealtime scale and returns server epoch millis, fetching first
     * if no server time is stored yet.
     */
    public long toServerTimeMillis(long uptimeMillis) {
        if (serverTime == null) {
            refreshServerTime();
        }
        return serverTime.plus(uptimeMillis).getMillis();
    }
}
