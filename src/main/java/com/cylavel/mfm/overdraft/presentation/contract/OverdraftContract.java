/*
 * MVP contract between the overdraft screen and its presenter. The presenter loads accounts and
 * switches one at a time. It drives the view through full list redraws, single-row updates and
 * three separate progress indicators.
 */
package com.cylavel.mfm.overdraft.presentation.contract;

import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;

import java.util.List;

public interface OverdraftContract {
    interface View2 extends PresentedView {

        void showOptInDialog();

        void showMessage(CharSequence errorMessage);

        void showAccounts(List<SettingsResponseApiModel.Account> accounts);

        /**
         * Redraws one row, given by its index into the accounts list.
         */
        void showAccountUpdated(List<SettingsResponseApiModel.Account> accounts, int selectedAccountIndex);

        void showErrorMessage(int errorMessageResId);

        void setProgressVisible(boolean visible);

        /**
         * Full-screen loading shows while no accounts are displayed; refreshing shows while an
         * existing list reloads.
         */
        void setLoadingVisible(boolean b);

        void setRefreshingVisible(boolean b);
    }

    interface OverdraftPresenter extends Presenter<View2> {

        void optIn();

        void onAccountClicked(SettingsResponseApiModel.Account account, int position);

        /**
         * Called when the opt-in confirmation dialog closes; the presenter then redraws the
         * selected row and forgets the selection.
         */
        void onDialogDismissed();

        void loadSettings();

        void optOut();
    }
}
