package com.cylavel.mfm.mvp.usecase;

import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Use case to be used when your backend does not return a value.
 * You are able to manipulate the {@link Completable}, and you need to
 * override {@link #createCompletable(Object)} to create your own Completable.
 *
 * @param <Params> params which are passed to the UseCase
 */
public abstract class CompletableUseCase<Params> {
    /**
     * One logger per instance; errors are logged after the caller's callback runs.
     */
    private final Logger2 logger = Logger2.LogFactory.getLogger();

    /**
     * Net Call is executed on {@link Schedulers#b()} thread by default, and results
     * are sent to the observer on the main thread.
     *
     * @param observer observer that will receive the results of the use case
     * @param params   parameters for the call
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable execute(DisposableCompletableObserver observer, Params params) {
        // Builds a new Completable on every call; the work starts only on subscription, runs on
        // the Schedulers.b() pool, and the observer gets its result on the main thread.
        return this.createCompletable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer);
    }

    /**
     * Use case is executed on the {@link Schedulers#b()} thread by default,
     * and the callbacks are dispatched on the main thread.
     * Errors are also logged.
     *
     * @param params    Params for the use case
     * @param onSuccess Called on successful completion of the use case.
     * @param onError   Called in case of error.
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable executeWithCallbacks(Params params, final Runnable onSuccess,
                                     final Consumer2<Throwable> onError) {
        // Success and error run on the main thread. An error is logged after onError runs.
        return this.createCompletable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess::run, error -> logError(onError, error));
    }

    /**
     * If onError throws, the error is never logged.
     */
    private void logError(Consumer2 onError, Throwable error) {
        onError.accept(error);
        logger.e(error);
    }

    /**
     * This returns a observable without executing it. Executes on
     * {@link Schedulers#b()} thread by default, calls are delivered on the
     * Main thread.
     * <p>
     * You must subscribe to the observable to have it executed.
     *
     * @param params the Params for the call
     * @return Observable that will emit when it will complete.
     */
    public Completable subscribeAsync(final Params params) {
        // Nothing runs until the caller subscribes; each subscription runs the work again.
        return this.createCompletable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the completable without any scheduling information.
     *
     * @param params the parameters for the call
     * @return Completable, not scheduled
     */
    public Completable createRaw(final Params params) {
        // No schedulers are added, so it runs on the subscribing thread unless the caller adds
        // some.
        return this.createCompletable(params);
    }

    /**
     * The Actual call that will be executed, use this to manipulate the callbacks
     * that this use case dispatches.
     *
     * @param params the parameters for the call
     * @return Completable, not scheduled
     */
    public abstract Completable createCompletable(Params params);
}
