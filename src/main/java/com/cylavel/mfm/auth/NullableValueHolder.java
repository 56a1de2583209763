package com.cylavel.mfm.auth;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Holds an optionally injected string value.
 */
public class NullableValueHolder {
    @Nullable
    public final String value;

    @Inject NullableValueHolder(@Nullable String value) {
        this.value = value;
    }
}
