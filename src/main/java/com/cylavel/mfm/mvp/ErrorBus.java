package com.cylavel.mfm.mvp;

import com.cylavel.mfm.MwResponse.MwError;
import com.cylavel.mfm.auth.UserScoped;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Emits network failure events which apply to the currently active
 * user account session.
 */
@UserScoped
public class ErrorBus {
    /**
     * A single subject shared by all requests of the user scope; every presenter's errors go to
     * the same subscribers.
     */
    private PublishSubject<MwError> errors = PublishSubject.create();

    public Observable<MwError> getErrors() {
        return errors;
    }

    /**
     * Runs on whatever thread handled the response, so subscribers are called on that thread.
     */
    public void emitError(MwError error) {
        errors.onNext(error);
    }
}
