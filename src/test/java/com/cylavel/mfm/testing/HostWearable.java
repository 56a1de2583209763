/*
 * Shadows two Play services classes by their runtime names. The API client reports itself
 * connected without doing anything. The data API decodes each put request into a DataMap, appends
 * it to a shared list, and returns an already completed success result. Tests read what was sent
 * through items().
 */
package com.cylavel.mfm.testing;

import android.net.Uri;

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

/**
 * The phone's Play services Wearable layer, which Robolectric lacks (shadows named in
 * {@code src/test/resources/robolectric.properties}): an API client connects at once, as on a phone with a paired
 * watch, and the data items the app puts reach the watch, kept here for it to read ({@link #items()}).
 */
@Implements(className = "com.google.android.gms.common.api.internal.zaaw", isInAndroidSdk = false)
public class HostWearable {
    /**
     * Synchronized because puts and reads may come from different threads; the list is static, so
     * every client and data API instance shares it.
     */
    private static final List<DataMap> items = Collections.synchronizedList(new ArrayList<>());

    /** The data items the app has put, oldest first, as the watch receives them. */
    public static List<DataMap> items() {
        // Returns a copy, so later puts don't change a list a test is examining.
        return new ArrayList<>(items);
    }

    /**
     * Nothing to do: isConnected is always true.
     */
    @Implementation
    protected void connect() {
    }

    @Implementation
    protected boolean isConnected() {
        return true;
    }

    /** The Wearable data API (Wearable.DataApi): a data item put is delivered to the watch. */
    @Implements(className = "com.google.android.gms.wearable.internal.zzcj", isInAndroidSdk = false)
    public static class Data {
        @Implementation
        protected PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            // The request's bytes are decoded here, so the stored map is what was sent at the time
            // of the put.
            items.add(DataMap.fromByteArray(request.getData()));
            // The returned item echoes the request's URI and data, reports no assets, and can't be
            // changed.
            DataItem item = new DataItem() {
                public Uri getUri() { return request.getUri(); }
                public byte[] getData() { return request.getData(); }
                public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
                public DataItem setData(byte[] data) { throw new UnsupportedOperationException(); }
                public DataItem freeze() { return this; }
                public boolean isDataValid() { return true; }
            };
            // The result is complete when returned, so an await or callback gets the success
            // status at once.
            return PendingResults.immediatePendingResult(new DataApi.DataItemResult() {
                public DataItem getDataItem() { return item; }
                public Status getStatus() { return Status.RESULT_SUCCESS; }
            });
        }
    }
}
