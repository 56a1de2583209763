/*
 * Keeps the attached view and the RxJava subscriptions made for it. attachView stores the view,
 * calls onViewAttached every time and onViewCreated only when a different view object arrives,
 * then makes sure disposables can be used. onViewDestroyed clears the subscriptions and drops the
 * view, after which handleError and runOnView do nothing. Subclasses add their subscriptions to
 * disposables and override the hooks.
 */
package com.cylavel.mfm.mvp.presentation;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.mvp.view.PresentedView;

import java.io.IOException;

import io.reactivex.disposables.CompositeDisposable;

import javax.annotation.Nonnull;

/**
 * Holds the attached view and the subscriptions made for it. Subscriptions are created anew on
 * each attach and disposed when the view is destroyed.
 */
public abstract class BasePresenter<V extends PresentedView> implements Presenter<V> {
    protected V view;
    /**
     * Replaced by createDisposables only once it has been disposed; the clear in onViewDestroyed
     * leaves it usable.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(@Nonnull PresentedView view) {
        // Attaching the same view again skips onViewCreated, but after onViewDestroyed sets view
        // to null, the next attach counts as created.
        boolean created = this.view != view;
        this.view = (V) view;
        onViewAttached(view);
        if (created) {
            onViewCreated((V) view);
        }
        createDisposables();
    }

    public void onViewAttached(@Nonnull PresentedView view) {
    }

    public void onViewCreated(V view) {
    }

    public void createDisposables() {
        if (disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public void onViewStopped() {
    }

    @Override
    public void onViewDestroyed(boolean sneaky) {
        // clear, unlike dispose, cancels the subscriptions but keeps the container usable for the
        // next attach, and sneaky is not used here.
        disposables.clear();
        view = null;
    }

    /**
     * Reports a failure to the attached view by its kind: a server error, no network, a failed
     * connection, or anything else.
     */
    protected void handleError(Throwable error, Object operationId) {
        // Errors that arrive after the view is destroyed are dropped.
        if (view == null)
            return;
        // Checks run in order, so an IOException while the device has no network is reported as
        // offline rather than as a network error.
        if (error instanceof MwErrorException)
            view.showMwError((MwErrorException) error);
        else if (error instanceof NoInternetConnectionException || !AndroidUtils.isNetworkConnected())
            view.showOfflineError(error, operationId);
        else if (error instanceof IOException)
            view.showNetworkError(error, operationId);
        else
            view.showUnexpectedError(error, operationId);
    }

    /**
     * Runs the action on the main thread if a view is still attached by then; otherwise it is
     * dropped.
     */
    protected void runOnView(Runnable action) {
        // The view is checked on the main thread when the action runs, not when it is posted.
        AndroidUtils.runOnMainThread(() -> {
            if (view != null) {
                action.run();
            }
        });
    }
}
