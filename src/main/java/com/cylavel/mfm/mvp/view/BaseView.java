/*
 * Base activity that holds a screen's presenter. The subclass passes its presenter to
 * attachPresenter or setPresenter2, which stores it and attaches this activity as the view, and
 * the stop and destroy hooks are forwarded to it.
 */
package com.cylavel.mfm.mvp.view;

import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.ui.MfmActivity;

/**
 * Activity side of a screen contract: the subclass hands over its presenter once its layout is
 * set, and the presenter hears when the screen stops and when it is destroyed.
 */
public abstract class BaseView<V extends PresentedView, P extends Presenter<V>> extends MfmActivity {
    protected P presenter;

    protected BaseView(UiRegion region) {
        super(region);
    }

    protected BaseView(UiRegion region, Options options) {
        super(region, options);
    }

    protected void setPresenter2(P presenter) {
        this.presenter = presenter;
        // The cast requires the subclass to implement PresentedView, or a ClassCastException is
        // thrown here.
        presenter.attachView((PresentedView) this);
    }

    protected void attachPresenter(P presenter) {
        setPresenter2(presenter);
    }

    @Override
    protected void onStopHook() {
        super.onStopHook();
        // A stop before a presenter is set is not forwarded.
        if (presenter != null) {
            presenter.onViewStopped();
        }
    }

    @Override
    protected void onDestroyed() {
        if (presenter != null) {
            // isChangingConfigurations is true when the activity is destroyed only to be
            // recreated, such as on rotation. The presenter hears of the destroy before the
            // superclass handles it.
            presenter.onViewDestroyed(isChangingConfigurations());
        }
        super.onDestroyed();
    }
}
