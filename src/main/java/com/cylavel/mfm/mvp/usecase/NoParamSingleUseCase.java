package com.cylavel.mfm.mvp.usecase;

import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.function.Consumer2;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Use case,
 * You are able to manipulate the {@link Single}, and you need to
 * override {@link #createSingle()} to create your own Single.
 *
 * @param <T>      return type of call
 */
public abstract class NoParamSingleUseCase<T> {

    /**
     * One logger per instance; errors are logged after the caller's callback runs.
     */
    private final Logger2 logger = Logger2.LogFactory.getLogger();

    /**
     * Net Call is executed on {@link Schedulers#b()} thread by default, and results
     * are sent to the observer on the main thread.
     *
     * @param observer observer that will receive the results of the use case
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable execute(DisposableSingleObserver<T> observer) {
        // Same as SingleUseCase.execute, without params. The work runs on the Schedulers.b() pool
        // and the result arrives on the main thread.
        return this.createSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer);
    }

    /**
     * Use case is executed on the {@link Schedulers#b()} thread by default,
     * and the callbacks are dispatched on the main thread.
     *
     * @param onSuccess Called on successful completion of the use case.
     * @param onError   Called in case of error.
     * @return reference to the use case execution, you must hang on to it to
     * be able to terminate the call prematurely.
     */
    public Disposable executeWithCallbacks(final Consumer2<T> onSuccess,
        final Consumer2<Throwable> onError) {
        // Exactly one of onSuccess or onError runs, always on the main thread.
        return this.createSingle()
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
     * @return Single, scheduled on the {@link Schedulers#b()} thread and
     * results are delivered on the main thread.
     */
    public Single<T> subscribeAsync() {
        // Cold Single: nothing runs until subscribed, and each subscription runs the work again.
        return this.createSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the Observable, but does not add any scheduling on it.
     * Useful for long chains of calls where you do not want the work to flip
     * threads too often.
     *
     * @return Observable, not scheduled
     */
    public Single<T> createRaw() {
        // No scheduling is added, so the caller chooses the threads.
        return this.createSingle();
    }

    /**
     * Subclasses must override this. The returned Observable is the actual network call.
     * Implementations should not make call on the network synchronously.
     *
     * @return the raw observable, as constructed by this use case
     */
    public abstract Single<T> createSingle();
}
