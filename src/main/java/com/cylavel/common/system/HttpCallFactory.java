/*
 * Creates OkHttp calls for requests and accepts threads to track.
 */
package com.cylavel.common.system;

import okhttp3.Request;

public interface HttpCallFactory {
    okhttp3.Call newCall(Request request);

    void trackThread(Thread thread);
}
