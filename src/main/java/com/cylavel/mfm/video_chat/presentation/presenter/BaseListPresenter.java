/*
 * Shared base for the list-tab presenters. Subclasses fill items in loadData, which runs when
 * disposables are created, on reload and on refresh. Attaching a view or calling refresh arms a
 * one-shot selection flag. selectItem consumes that flag on the first valid pick and passes the
 * picked item to showItem. Later picks are ignored until the flag is armed again.
 */
package com.cylavel.mfm.video_chat.presentation.presenter;

import com.google.inject.Inject;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.mfm.mvp.presentation.BasePresenter;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.video_chat.domain.VideoChatApi;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class BaseListPresenter<V> extends BasePresenter<CallListContract.CallListView<V>> implements CallListContract.ListPresenter<V> {

    @Inject
    protected VideoChatApi repository;

    private final Logger2 logger = Logger2.Factory.getLogger();

    protected List<V> items;

    private boolean selectionPending;

    private V selectedItem;

    @Override
    public void attachView(@Nonnull PresentedView view) {
        // The cast assumes any view attached here is a CallListView; any other view type throws
        // ClassCastException.
        attachListView((CallListContract.CallListView<V>) view);
    }

    @Override
    public void createDisposables() {
        super.createDisposables();

        loadData();
    }

    public void attachListView(@Nonnull CallListContract.CallListView<V> view) {
        super.attachView(view);

        selectionPending = true;
    }

    public abstract void loadData();

    @Override
    public void selectItem(int position) {
        if (view != null && selectionPending && CollectionUtils2.isNotEmpty(items)) {
            // Bounds check: with 3 items, position 3 or -1 is dropped and the flag stays armed for
            // the next pick.
            if (position >= 0 && position < items.size()) {
                selectionPending = false;
                // Stored so that getSelected can return it after the view has been shown it.
                selectedItem = items.get(position);
                ((CallListContract.CallListView<V>) view).showItem(selectedItem);
            }
        }
    }

    @Override
    public V getSelected() {
        return selectedItem;
    }

    @Override
    public void reload() {
        loadData();
    }

    @Override
    public void refresh() {
        selectionPending = true;
        loadData();
    }
}
