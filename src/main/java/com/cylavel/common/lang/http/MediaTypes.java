/*
 * Holds the parsed application/json media type, built once when the class loads.
 */
package com.cylavel.common.lang.http;

import okhttp3.MediaType;

/** Media types the requests use. */
public final class MediaTypes {
    private MediaTypes() {
    }

    public static final MediaType JSON = MediaType.parse("application/json");
}
