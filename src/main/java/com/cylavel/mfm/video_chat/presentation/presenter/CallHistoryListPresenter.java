/*
 * Presents the call-history tab. loadData fetches calls off the main thread and publishes a
 * loading, success or error state into a LiveData. The view observes that LiveData from
 * attachHistoryView, and renderResource turns each state into view calls. Rating settings are
 * requested when disposables are created and are pushed to the view; once stored, they are sent
 * again with every later success. The injected refresh notifier reloads the list on each signal,
 * and loadMessages is what requests such a signal.
 */
package com.cylavel.mfm.video_chat.presentation.presenter;

import androidx.lifecycle.MutableLiveData;

import com.google.inject.Inject;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.mvp.presentation.Resource;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.CallsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;
import com.cylavel.mfm.video_chat.presentation.VideoChatListRefreshDataNotifier;
import com.cylavel.mfm.video_chat.presentation.contract.CallListContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@RecordScoped
public class CallHistoryListPresenter extends BaseListPresenter<CallHistory> implements CallListContract.CallHistoryContract {

    @Inject
    private VideoChatListRefreshDataNotifier refreshNotifier;

    private final Logger2 logger = Logger2.Factory.getLogger();

    private SettingsResponseApiModel.RatingSettings ratingSettings;

    private MutableLiveData<Resource> resourceData = new MutableLiveData<>();

    @Inject
    public CallHistoryListPresenter() {
    }

    @Override
    public void onViewCreated(CallListContract.CallListView<CallHistory> view) {
        attachHistoryView((CallListContract.CallListView<CallHistory>) view);
    }

    public void attachHistoryView(CallListContract.CallListView<CallHistory> view) {
        super.onViewCreated(view);
        // The view is the lifecycle owner, so states reach it only while it is active, and the
        // latest state is delivered when it becomes active again.
        resourceData.observe(view, resource -> {
            handleResource(view, resource);
        });
    }

    private void handleResource(CallListContract.CallListView<CallHistory> view, Resource<?> resource) {
        renderResource(resource, view);
    }

    @Override
    public void createDisposables() {
        super.createDisposables();

        // Runs after super, which has already started the first loadData, so the refresh
        // subscription and the settings request come after the first list request.
        observeRefresh();
        loadRatingSettings();
    }

    private void observeRefresh() {
        // Kept in disposables with the presenter's other subscriptions; each signal triggers
        // loadData on the main thread, whatever its payload.
        Disposable disposable = refreshNotifier.observeRefresh().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRefreshSignal, logger::e);
        disposables.add(disposable);
    }

    private void onRefreshSignal(Object obj) {
        loadData();
    }

    @Override
    public void selectItem(int position) {
        // Only rows whose specialist is Available reach the base selection. Picking an unavailable
        // row leaves the selection flag armed, so a later pick of an available row still opens.
        if (CollectionUtils2.isNotEmpty(items) && position >= 0 && position < items.size()) {
            if (items.get(position).specialistAvailability == SpecialistSkill.Availability.Available) {
                super.selectItem(position);
            }
        }
    }

    @Override
    public void loadData() {
        // doOnSubscribe publishes LOADING before the request runs, so the view shows progress
        // before any result or error arrives.
        repository.getCalls()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnSubscribe((Consumer<Disposable>) this::onLoadingStarted)
                  .subscribe(this::onCallsLoaded, this::onLoadError);
    }

    private void onLoadingStarted(Disposable disposable) {
        resourceData.setValue(Resource.loading());
    }

    private void onCallsLoaded(CallsResponseApiModel response) {
        // Replaces the whole list; selectItem and renderResource both read this field.
        items = response.calls;

        resourceData.setValue(Resource.success(items));
    }

    private void onLoadError(Throwable throwable) {
        resourceData.setValue(Resource.error(throwable));
        logger.e(throwable);
    }

    private void loadRatingSettings() {
        repository.getSettings()
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::onSettingsLoaded, this::logError);
    }

    private void onSettingsLoaded(SettingsResponseApiModel response) {
        // applyRatingSettings casts and calls view, so it is handed to runOnView instead of being
        // called here.
        runOnView(() -> applyRatingSettings(response));
    }

    private void applyRatingSettings(SettingsResponseApiModel response) {
        // Stored so that renderResource can send it again on later list successes.
        ratingSettings = response.ratingSettings;

        ((CallListContract.CallListView<CallHistory>) view).showRatingSettings(ratingSettings);
    }

    private void logError(Throwable throwable) {
        logger.e(throwable);
    }

    private void renderResource(Resource<?> data, CallListContract.CallListView<CallHistory> view) {
        switch (data.status) {
            case SUCCESS:
                // Stays null until the settings request returns, so a list success that arrives
                // earlier shows items without rating settings.
                if (ratingSettings != null) {
                    view.showRatingSettings(ratingSettings);
                }
                view.setLoading(false);
                // Reads the items field rather than the resource payload; the two are the same
                // list when onCallsLoaded publishes.
                view.showItems(items);
                break;

            case LOADING:
                view.setLoading(true);
                break;

            case ERROR:
                view.setLoading(false);
                // The cast relies on the Throwable passed to Resource.error in onLoadError being
                // this resource's data.
                handleError((Throwable) data.data, null);
                break;
        }
    }

    @Override
    public void loadMessages() {
        // Loads nothing itself: the notifier's signal comes back through observeRefresh and
        // becomes loadData.
        refreshNotifier.requestRefresh();
    }
}
