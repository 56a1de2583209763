/*
 * The lifecycle contract that BasePresenter implements and BaseView drives: attachView when the
 * presenter is set, onViewStopped on stop, and onViewDestroyed with the activity's
 * isChangingConfigurations value.
 */
package com.cylavel.mfm.mvp.presentation;

import com.cylavel.mfm.mvp.view.PresentedView;

import javax.annotation.Nonnull;

/**
 * Presenter side of a screen contract; the view attaches itself when it starts and tells the
 * presenter when it stops and when it is destroyed.
 */
public interface Presenter<V extends PresentedView> {
    void attachView(@Nonnull PresentedView view);

    void onViewStopped();

    void onViewDestroyed(boolean sneaky);
}
