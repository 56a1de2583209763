package com.cylavel.common.system;

import okhttp3.ab;

public interface HttpCallFactory {
    okhttp3.e newCall(ab request);

    void trackThread(Thread thread);
}
