/*
 * Contract pairing the card hub presenter with its view: the view supplies the vendor id and shows
 * progress, errors and a cleared form, while the presenter offers a reload and a vendor id setter.
 */
package com.cylavel.mfm.ondot_cardhub.presentation.contract;

import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.mvp.view.PresentedView;

import javax.annotation.Nullable;

public interface CardhubContract {
    interface CardhubPresenterContract extends Presenter<CardhubContract.CardhubView> {

        void loadMessages();

        void setVendorId(String vendorId);
    }

    interface CardhubView extends PresentedView {

        void hideLoading();

        void setProgressVisible(boolean visible);

        void clearForm();

        void showError(@Nullable CharSequence message, int title);

        String getVendorId();
    }
}
