/*
 * Receives session callbacks from the card SDK while it is launched and keeps the host app and SDK
 * sessions in step. A timeout is only logged, while activity inside the SDK is forwarded to the
 * registered Tracer. A renewal request fetches a fresh SSO payload for this device and, on
 * success, hands the SDK a new user configuration through the callback it supplied.
 */
package com.cylavel.mfm.ondot_cardhub;

import com.ondotsystems.mcs.sdk.CardAppSDK;
import com.ondotsystems.mcs.sdk.CardAppUserConfiguration;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.ondot_cardhub.data.model.GetSsoPayloadResponseApiModel;
import com.cylavel.mfm.ondot_cardhub.domain.SsoPayloadSource;

import io.reactivex.android.schedulers.AndroidSchedulers;

@MemberScoped
public class CardhubSessionListener implements CardAppSDK.CardAppSessionListener {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();


    @Override
    public void onSessionTimeout() {
        LOG.info("Ondot Cardhub: onSessionTimeout");
    }

    @Override
    public void updateHostAppSessionTime() {
        LOG.info("Ondot Cardhub: updateHostAppSessionTime");
        // Calls touch() on the registered Tracer each time the SDK reports activity, so SDK use
        // counts toward the host app's session.
        ResourceUtils.ServiceRegistry.getInstance(Tracer.class).touch();
    }

    @Override
    public void renewSession(CardAppSDK.OnCardAppSessionCreationCallback sessionCreationCallback) {
        LOG.info("Ondot Cardhub: renewSession");
        requestNewSession(sessionCreationCallback);
    }

    private void requestNewSession(CardAppSDK.OnCardAppSessionCreationCallback sessionCreationCallback) {
        // The fetch runs on the io scheduler and the result is delivered on the main thread, so
        // the SDK callback is always invoked from the main thread.
        ResourceUtils.ServiceRegistry.getInstance(SsoPayloadSource.class).fetchSsoPayload(CardhubConfigs.getDeviceUniqueId(AppContextHolder.appContext))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((model, exceptionThrown) -> CardhubSessionListener.onSsoPayloadReceived(sessionCreationCallback, model, exceptionThrown));
    }

    private static void onSsoPayloadReceived(CardAppSDK.OnCardAppSessionCreationCallback sessionCreationCallback,
                                             GetSsoPayloadResponseApiModel model,
                                             Throwable throwable) {

        // On error or an empty result the callback is never called, so the SDK receives no renewed
        // session for this request.
        if (throwable != null || model == null) {
            LOG.info("Ondot Cardhub: renewSession failed to fetch SSO payload: " + throwable);
            return;
        }
        // Builds the same user configuration shape that load() uses, from the freshly fetched
        // payload and subscriber id.
        CardAppUserConfiguration userConfig = CardhubConfigs.buildUserConfig(model.ssoPayload, model.subscriberReferenceId);
        sessionCreationCallback.onSessionCreated(userConfig);
    }

}
