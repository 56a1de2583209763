package com.cylavel.mfm.mvp.usecase;

import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Use case,
 * You are able to manipulate the {@link Observable}, and you need to
 * override {@link #createObservable} to create your own observable.
 *
 * @param <T>      return type of call
 * @param <Params> params which are passed to the UseCase
 */
public abstract class ObservableUseCase<T, Params> {

    /**
     * One logger per instance; errors are logged after the caller's callback runs.
     */
    private final Logger2 logger = Logger2.LogFactory.getLogger();

    /**
     * Net Call is executed on {@link Schedulers#b()} thread by default, and results
     * are sent to the observer on the main thread.
     *
     * @param observer observer which will receive the results of the use case
     * @param params   parameters for the call
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable execute(DisposableObserver<T> observer, Params params) {
        // Each call builds a new Observable from createObservable, so the work is repeated.
        // subscribeWith returns the observer itself as the Disposable.
        return this.createObservable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer);
    }

    /**
     * Use case is executed on the {@link Schedulers#b()} thread by default,
     * and the callbacks are dispatched on the main thread.
     *
     * @param params    Params for the use case
     * @param onSuccess Called on each event returned by the use case, can be 0, 1, or multiple
     *                  times if the use case is returning a list
     * @param onError   Called in case of error.
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable executeWithCallbacks(Params params, final Consumer2<T> onSuccess,
                                     final Consumer2<Throwable> onError) {
        // onSuccess may run zero or many times before completion. Completion itself has no
        // callback here.
        return this.createObservable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(on -> deliver(onSuccess, on), error -> logError(onError, error));
    }

    /**
     * Raw Consumer2 so the lambda can pass values without a cast; the value type is not checked.
     */
    private static void deliver(Consumer2 consumer, Object value) {
        consumer.accept(value);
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
     * @return Observable, scheduled on the {@link Schedulers#b()} thread and
     * results are delivered on the main thread.
     */
    public Observable<T> subscribeAsync(final Params params) {
        // Nothing runs until subscribed; each subscriber triggers its own call.
        return this.createObservable(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the Observable, but does not add any scheduling on it.
     * Useful for long chains of calls where you do not want the work to flip
     * threads too often.
     *
     * @param params the parameters for the call
     * @return Observable, not scheduled
     */
    public Observable<T> createRaw(final Params params) {
        // No scheduling is added, so the caller chooses the threads.
        return this.createObservable(params);
    }

    /**
     * Subclasses must override this. The returned Observable is the actual network call.
     *
     * @param params Params for the call.
     * @return the raw observable, as constructed by this use case
     */
    public abstract Observable<T> createObservable(Params params);

}
