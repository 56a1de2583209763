package com.mitetia.sdk.cxMeasure.tracker.services;

/**
 * A generic callback that invokes a method upon successful or unsuccessful completion of a request.
 *
 * @param <T> The type of object to be sent back upon successful completion of a request.
 */
public interface CompletionCallback<T> {

    /**
     * A callback method that is invoked upon completion of a request.
     *
     * @param completionArgument An object of type {@code T} that is required for processing after request completion.
     */
    void onComplete(T completionArgument);

    /**
     * A callback method that is invoked upon failure of a request.
     *
     * @param failureCause A cause of why a request failed.
     */
    void onFailure(Throwable failureCause);
}
