/*
 * Drives the card hub screen. createDisposables subscribes to the card SDK's lifecycle events,
 * reads the vendor id from the view and fetches the SSO payload. On success the payload goes to
 * the SDK as a string map. Fetch state goes into a LiveData that the view observes from
 * onViewCreated, toggling the progress indicator. SDK events hide progress on launch, clear the
 * form on exit and show an error on launch failure. Because createDisposables calls
 * view.getVendorId, the view must be set before it runs.
 */
package com.cylavel.mfm.ondot_cardhub.presentation.presenter;

import androidx.lifecycle.MutableLiveData;

import com.google.inject.Inject;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.Logger2;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.NativeSdks;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.mvp.presentation.BasePresenter;
import com.cylavel.mfm.mvp.presentation.Resource;
import com.cylavel.mfm.ondot_cardhub.OndotCardhubSdkManager;
import com.cylavel.mfm.ondot_cardhub.domain.usecase.SsoPayloadUseCase;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;
import com.cylavel.mfm.ondot_cardhub.presentation.contract.CardhubContract.CardhubPresenterContract;
import com.cylavel.mfm.ondot_cardhub.presentation.contract.CardhubContract.CardhubView;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.HashMap;

import javax.annotation.Nullable;

@RecordScoped
public class CardhubPresenter extends BasePresenter<CardhubView> implements CardhubPresenterContract {

    private final Logger2 logger = Logger2.LogFactory.getLogger();

    @Inject private SsoPayloadUseCase ssoPayloadUseCase;

    /**
     * Read from the view once in createDisposables and sent in every fetch, including reloads
     * through loadMessages.
     */
    private String deviceVendorId;

    /**
     * Null until a response with a non-null payload arrives; renderState uses that null to decide
     * whether a loading state shows progress.
     */
    private String ssoPayload;

    private String subscriberReferenceId;

    /**
     * Created in the constructor, so setValue and observe never meet a null field.
     */
    private MutableLiveData<Resource> resourceState;

    /**
     * Set by setVendorId and sent to the SDK under the app-link key; reset to null on card app
     * launch, so later loads put null under that key until it is set again.
     */
    private String vendorId;

    @Inject
    public CardhubPresenter() {
        this.resourceState = new MutableLiveData<>();
    }

    @Override
    public void createDisposables() {
        super.createDisposables();

        // The event handler is cast to the Ondot manager, so any other handler type throws
        // ClassCastException here; the subscription joins disposables, and stream errors are
        // logged rather than rethrown.
        disposables.add(((OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler)
                              .lifecycleEvents()
                              .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                              .subscribe(this::onSdkEvent, this::logError));

        // Captured once; a vendor id changed in the view afterwards does not reach reloads.
        deviceVendorId = view.getVendorId();

        loadSsoPayload();

        logger.debug("Ondot Cardhub: push token = {}", MfmApp.pushToken);
    }

    private void onSdkEvent(OndotCardhubSdkManager.LifecycleEvent2 event) {
        dispatchSdkEvent(event);
    }

    private void logError(Throwable error) {
        logger.error(error);
    }

    @Override
    public void onViewCreated(CardhubView view) {
        super.onViewCreated(view);
        // With the view as lifecycle owner, renderState runs only while the view is active,
        // receives the latest state on becoming active, and the observer is removed when the view
        // is destroyed.
        resourceState.observe(view, resource -> renderResource(view, resource));
    }

    private void renderResource(CardhubView view, Resource resource) {
        renderState(resource, view);
    }

    /**
     * Refetches with the vendor id captured in createDisposables, not the one given to
     * setVendorId.
     */
    @Override
    public void loadMessages() {
        loadSsoPayload();
    }

    @Override
    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    private void loadSsoPayload() {
        // LiveData requires setValue on the main thread; loading is posted before the request so
        // progress can show first.
        resourceState.setValue(Resource.loading());
        // Success sends the payload on to the SDK; failure becomes an error resource, for which
        // renderState hides progress and calls handleError.
        Disposable disposable = ssoPayloadUseCase.execute(new DisposableSingleObserver<GetSsoPayloadResponseApiModel>() {
            @Override
            public void onSuccess(GetSsoPayloadResponseApiModel responseApiModel) {
                onPayloadReceived(responseApiModel);
            }

            @Override
            public void onError(Throwable e) {
                resourceState.setValue(Resource.error(e));
            }
        }, new SsoPayloadUseCase.Params(deviceVendorId));
        // Tracked so the in-flight request is disposed along with the presenter's other
        // subscriptions.
        disposables.add(disposable);
    }

    private void dispatchSdkEvent(OndotCardhubSdkManager.LifecycleEvent2 event) {
        // A state not matched by these cases does nothing.
        switch (event.state) {
            case LAUNCHED: {
                onCardAppLaunched();
                break;
            }

            case EXITED: {
                onCardAppExited();
                break;
            }

            case FAILED_TO_LAUNCH: {
                // The SDK's error code is forwarded unchanged as the view's int title argument.
                showError(event.message, event.errorCode);
                break;
            }
        }
    }

    private void onCardAppLaunched() {
        logger.debug("Ondot Cardhub: cardAppLaunched");

        vendorId = null;

        runOnView(this::onLaunchCompleted);
    }

    private void onCardAppExited() {
        logger.debug("Ondot Cardhub: cardAppExited");
        runOnView(this::onExitCompleted);
    }

    private void onLaunchCompleted() {
        view.setProgressVisible(false);
    }

    private void onExitCompleted() {
        view.clearForm();
    }

    private void showError(@Nullable String message, int code) {
        runOnView(() -> displayError(message, code));
    }

    /**
     * Loading is hidden before the error is shown; mode carries the SDK error code.
     */
    private void displayError(String message, int mode) {
        view.hideLoading();
        view.showError(message, mode);
    }

    /**
     * Both fields are overwritten on each success; if the response's payload is null, ssoPayload
     * stays null and later loading states show progress again.
     */
    private void onPayloadReceived(GetSsoPayloadResponseApiModel res) {
        this.ssoPayload = res.ssoPayload;
        this.subscriberReferenceId = res.subscriberReferenceId;
        sendSsoPayloadToSdk();
    }

    private void sendSsoPayloadToSdk() {
        // A null vendorId or null response field is stored as a null value, which HashMap permits.
        HashMap<String, String> ssoPayload = new HashMap<>();
        ssoPayload.put("SSO_PAYLOAD", this.ssoPayload);
        ssoPayload.put("SUBSCRIBER_REFERENCE_ID", this.subscriberReferenceId);
        ssoPayload.put(Screen.ParamKeys.appLinkUri, vendorId);

        ((OndotCardhubSdkManager) NativeSdks.ondotCardhubSdk.deepLinkHandler).load(ssoPayload);
    }

    /**
     * Success and error both hide progress; an error resource must carry a Throwable in data, as
     * it is cast before going to handleError with 1024.
     */
    private void renderState(Resource resource, CardhubView view) {
        switch (resource.status) {
            case SUCCESS:
                view.setProgressVisible(false);
                break;
            case ERROR:
                view.setProgressVisible(false);
                handleError((Throwable) resource.data, 1024);
                break;
            // Example: first load has ssoPayload null, so progress shows; after a response with a
            // non-null payload, a reload passes false.
            case LOADING:
                // progress is only shown until a payload has been received once
                view.setProgressVisible(ssoPayload == null);
                break;
        }
    }
}
