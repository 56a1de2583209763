/*
 * Presents the specialist tab. Its items are the specialist skills carried inside the settings
 * response; there is no separate list request. loadData requests the settings off the main thread
 * and publishes a loading, success or error state into a LiveData. The view observes that LiveData
 * from attachSpecialistView, and renderResource maps each state to view calls. A refresh-notifier
 * subscription, added when disposables are created, reloads on each signal, and loadMessages is
 * what requests such a signal.
 */
package com.cylavel.mfm.video_chat.presentation.presenter;

import androidx.lifecycle.MutableLiveData;

import com.google.inject.Inject;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.mvp.presentation.Resource;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.VideoChatListRefreshDataNotifier;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.Nonnull;

@RecordScoped
public class SpecialistListPresenter extends BaseListPresenter<SpecialistSkill> implements CallListContract.SpecialistContract {

    @Inject
    private VideoChatListRefreshDataNotifier refreshNotifier;

    private final Logger2 logger = Logger2.Factory.getLogger();

    private MutableLiveData<Resource> resourceData = new MutableLiveData<>();

    @Inject
    public SpecialistListPresenter() {
    }

    @Override
    public void onViewCreated(@Nonnull CallListContract.CallListView<SpecialistSkill> view) {
        attachSpecialistView((CallListContract.CallListView<SpecialistSkill>) view);
    }

    public void attachSpecialistView(@Nonnull CallListContract.CallListView<SpecialistSkill> view) {
        super.onViewCreated(view);

        // With the view as lifecycle owner, state changes reach it only while it is active, and
        // the newest one is replayed when it becomes active.
        resourceData.observe(view, resource -> {
            handleResource(view, resource);
        });

    }

    private void handleResource(CallListContract.CallListView<SpecialistSkill> view, Resource<?> resource) {
        renderResource(resource, view);
    }

    @Override
    public void createDisposables() {
        super.createDisposables();
        // Subscribed after super has already started the first loadData.
        observeRefresh();
    }

    private void observeRefresh() {
        Disposable disposable = refreshNotifier.observeRefresh().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshSignal, logger::e);
        disposables.add(disposable);
    }

    private void onRefreshSignal(Object obj) {
        loadData();
    }

    @Override
    public void loadData() {
        // doOnSubscribe sets LOADING before the request, so setLoading(true) comes before the
        // result.
        repository.getSettings()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnSubscribe((Consumer<Disposable>) this::onLoadingStarted)
                  .subscribe(this::onSettingsLoaded, this::logError);
    }

    private void onLoadingStarted(Disposable disposable) {
        resourceData.setValue(Resource.loading());
    }

    private void onSettingsLoaded(SettingsResponseApiModel response) {
        // Each successful load replaces the list with the response's specialist skills.
        items = response.specialistSkills;

        resourceData.setValue(Resource.success(items));
    }

    private void logError(Throwable throwable) {
        // Besides logging, this publishes ERROR, so the view leaves its loading state on failure.
        resourceData.setValue(Resource.error(throwable));
        logger.e(throwable);
    }

    private void renderResource(Resource<?> data, CallListContract.CallListView<SpecialistSkill> view) {

        switch (data.status) {
            case SUCCESS:
                view.setLoading(false);
                // Unlike the history tab, no rating settings are sent here; only the loading state
                // and the list.
                view.showItems(items);
                break;

            case LOADING:
                view.setLoading(true);
                break;

            case ERROR:
                view.setLoading(false);
                handleError((Throwable) data.data, null);
                break;
        }
    }

    @Override
    public void loadMessages() {
        // The reload happens indirectly, when the notifier's signal reaches onRefreshSignal.
        refreshNotifier.requestRefresh();
    }
}
