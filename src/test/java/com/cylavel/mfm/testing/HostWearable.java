package com.cylavel.mfm.testing;

import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The phone's Play services Wearable layer, which Robolectric lacks (shadows named in
 * {@code src/test/resources/robolectric.properties}): an API client connects at once, as on a phone with a paired
 * watch (unless a run sets {@link #connectPending}), and the data items the app puts reach the watch, kept here for it
 * to read ({@link #items()}).
 */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class HostWearable {
    private static final List<DataMap> items = Collections.synchronizedList(new ArrayList<>());
    /** Set by a run: a client's connect has not finished yet, and only a blocking connect makes it. */
    public static volatile boolean connectPending;
    private volatile boolean connected;

    /** The data items the app has put, oldest first, as the watch receives them. */
    public static List<DataMap> items() {
        return new ArrayList<>(items);
    }

    @Implementation
    protected void connect() {
    }

    @Implementation
    protected boolean isConnected() {
        return connected || !connectPending;
    }

    /** As Play services does, a blocking connect is refused on the main thread. */
    @Implementation
    protected ConnectionResult blockingConnect(long time, TimeUnit unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("blockingConnect must not be called on the UI thread");
        }
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    /** The Wearable data API (Wearable.DataApi): a data item put is delivered to the watch. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzcj", isInAndroidSdk = false)
    public static class Data {
        @Implementation
        protected PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            items.add(DataMap.fromByteArray(request.getData()));
            DataItem item = new DataItem() {
                public Uri getUri() { return request.getUri(); }
                public byte[] getData() { return request.getData(); }
                public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
                public DataItem setData(byte[] data) { throw new UnsupportedOperationException(); }
                public DataItem freeze() { return this; }
                public boolean isDataValid() { return true; }
            };
            return PendingResults.immediatePendingResult(new DataApi.DataItemResult() {
                public DataItem getDataItem() { return item; }
                public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }
}
