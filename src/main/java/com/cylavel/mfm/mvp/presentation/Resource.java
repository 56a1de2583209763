/*
 * An immutable pair of a status and its data, built only through the three factories. data is an
 * untyped Object so that ERROR can carry a Throwable, and readers cast it according to status.
 */
package com.cylavel.mfm.mvp.presentation;

import androidx.annotation.Nullable;

/**
 * State of one presenter request as the view sees it: loading, a result, or the failure.
 */
public class Resource<T> {
    public enum Status {
        LOADING,
        SUCCESS,
        ERROR
    }

    public final Status status;
    /** The result on SUCCESS, the Throwable on ERROR, null while LOADING. */
    @Nullable
    public final Object data;

    /**
     * Private, so each status is always paired with the kind of data its factory gives.
     */
    private Resource(Status status, @Nullable Object data) {
        this.status = status;
        this.data = data;
    }

    public static <T> Resource<T> loading() {
        return new Resource<>(Status.LOADING, null);
    }

    /**
     * A success may carry null data.
     */
    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data);
    }

    public static <T> Resource<T> error(Throwable error) {
        return new Resource<>(Status.ERROR, error);
    }
}
