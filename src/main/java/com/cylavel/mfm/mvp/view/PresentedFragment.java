/*
 * Connects a fragment to a presenter. setPresenter stores the presenter and attaches this fragment
 * as its view, which works only if the subclass also implements PresentedView; otherwise the cast
 * throws ClassCastException. The presenter must be non-null there, while stop and destroy skip it
 * when none was set.
 */
package com.cylavel.mfm.mvp.view;

import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.ui.MfmFragment;

/**
 * Fragment side of a screen contract; the presenter is attached when set and told when the
 * fragment stops and is destroyed.
 */
public abstract class PresentedFragment extends MfmFragment {
    protected Presenter presenter;

    protected PresentedFragment(int layoutId, UiRegion region) {
        super(layoutId, region);
    }

    protected void setPresenter(Presenter presenter) {
        this.presenter = presenter;
        presenter.attachView((PresentedView) this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onViewStopped();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // The flag is true only while the activity is being rebuilt for a configuration
            // change; a detached fragment reports false. The presenter hears this before
            // super.onDestroy runs.
            presenter.onViewDestroyed(getActivity() != null && getActivity().isChangingConfigurations());
        }
        super.onDestroy();
    }
}
