package com.cylavel.common.lang;

/** The collection helpers of CollectionUtils2, under the name some callers use. */
public final class CollectionUtils extends CollectionUtils2 {
    private CollectionUtils() {
    }
}
