/*
 * Drives the overdraft screen through three operations: settings load, opt-in and opt-out. Each
 * runs a use case whose observer writes a loading, success or error Resource into that operation's
 * own LiveData. onViewCreated subscribes the view to all three, so rendering always happens in the
 * render methods. The accounts list, the selected account and its index are shared by these flows:
 * a click records the selection, the opt calls use it for their request and write the new state
 * back into accounts, and a settings reload puts it back into the list. Settings load when
 * disposables are created and again on loadSettings.
 */
package com.cylavel.mfm.overdraft.presentation.presenter;

import androidx.lifecycle.MutableLiveData;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.RecordScoped;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.http.NoInternetConnectionException;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.mvp.presentation.BasePresenter;
import com.cylavel.mfm.mvp.presentation.Resource;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.domain.usecase.GetSettingsUseCase;
import com.cylavel.mfm.overdraft.domain.usecase.OptInUseCase;
import com.cylavel.mfm.overdraft.domain.usecase.OptOutUseCase;
import com.cylavel.mfm.overdraft.presentation.contract.OverdraftContract;
import com.cylavel.ofxclmobile.R;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

@RecordScoped
public class OverdraftPresenterImpl extends BasePresenter<OverdraftContract.View2> implements OverdraftContract.OverdraftPresenter {

    private final Logger2 logger = Logger2.LogFactory.getLogger();

    @Inject
    private GetSettingsUseCase getSettingsUseCase;
    @Inject
    private OptInUseCase optInUseCase;
    @Inject
    private OptOutUseCase optOutUseCase;

    /**
     * Each LiveData holds the latest Resource of one operation and replays it to an observer that
     * attaches later, such as a recreated view.
     */
    private MutableLiveData<Resource> settingsResource = new MutableLiveData<>();
    private MutableLiveData<Resource> optInResource = new MutableLiveData<>();
    private MutableLiveData<Resource> optOutResource = new MutableLiveData<>();

    /**
     * Null until the first successful load, and also null when that response itself is null.
     */
    protected List<SettingsResponseApiModel.Account> accounts;
    /**
     * Account picked by the last click. It stays set until onDialogDismissed clears it or another
     * click replaces it, and a settings reload puts it back into the fresh list at
     * selectedAccountIndex.
     */
    private SettingsResponseApiModel.Account selectedAccount;
    /**
     * Position of selectedAccount in accounts, or -1 after the selection is cleared.
     */
    private int selectedAccountIndex;

    @Inject
    public OverdraftPresenterImpl() {
    }

    @Override
    public void loadSettings() {
        fetchSettings();
    }

    @Override
    public void createDisposables() {
        super.createDisposables();

        // Starts the first settings load together with the disposable setup; its subscription
        // joins disposables with the presenter's other calls.
        fetchSettings();
    }

    @Override
    public void onViewCreated(OverdraftContract.View2 view) {
        super.onViewCreated(view);
        // The view is the lifecycle owner, so updates reach it only while it is active and the
        // observers go away with it. A newly created view at once receives each LiveData's last
        // value.
        settingsResource.observe(view, resource -> bindSettings(view, resource));
        optInResource.observe(view, resource -> bindOptIn(view, resource));
        optOutResource.observe(view, resource -> bindOptOut(view, resource));
    }

    private void bindSettings(OverdraftContract.View2 view, Resource resource) {
        renderSettings(resource, view);
    }

    private void bindOptIn(OverdraftContract.View2 view, Resource resource) {
        renderOptIn(resource, view);
    }

    private void bindOptOut(OverdraftContract.View2 view, Resource resource) {
        renderOptOut(resource, view);
    }

    /* Settings */
    private void fetchSettings() {
        // Loading is set before subscribing so an indicator shows at once; renderSettings chooses
        // which indicator from whether accounts already exist.
        settingsResource.setValue(Resource.loading());
        io.reactivex.disposables.Disposable disposable = getSettingsUseCase.execute(new DisposableSingleObserver<SettingsResponseApiModel>() {
            @Override
            public void onSuccess(SettingsResponseApiModel response) {
                handleSettings(response);
            }

            public void handleSettings(SettingsResponseApiModel response) {
                // A null response gives null accounts, which then reach the view through
                // showAccounts.
                accounts = (response == null) ? null : response.accounts;
                // keep the account that is currently being edited
                if (selectedAccount != null && accounts != null)
                    accounts.set(selectedAccountIndex, selectedAccount);
                settingsResource.setValue(Resource.success(accounts));
            }

            @Override
            public void onError(Throwable e) {
                settingsResource.setValue(Resource.error(e));
            }
        });
        disposables.add(disposable);
    }

    private void renderSettings(Resource resource, OverdraftContract.View2 view) {
        switch (resource.status) {
            case LOADING:
                // Example: on the first load accounts is null, so the full loading indicator
                // shows. On a reload with three accounts, only the refreshing indicator shows.
                view.setLoadingVisible(CollectionUtils2.isNullOrEmpty(accounts));
                view.setRefreshingVisible(!CollectionUtils2.isNullOrEmpty(accounts));
                break;
            case SUCCESS:
                view.setLoadingVisible(false);
                view.setRefreshingVisible(false);
                view.showAccounts(accounts);
                break;
            case ERROR:
                view.setLoadingVisible(false);
                view.setRefreshingVisible(false);
                handleError((Throwable) resource.data, 768);
                break;
        }
    }

    /* User interactions */
    @Override
    public void onAccountClicked(SettingsResponseApiModel.Account account, int position) {
        // opted-in accounts are opted out at once, the others need a confirmation first
        if (account.isOptedIn) {
            selectedAccount = account;
            selectedAccountIndex = position;
            // optOut builds its request from selectedAccount, so the selection must be stored
            // before the call.
            optOut();
        } else {
            selectedAccount = account;
            selectedAccountIndex = position;
            // optIn runs only after the user confirms in this dialog; until then the selection
            // waits in the fields.
            view.showOptInDialog();
        }
    }

    /* Opt in */
    @Override
    public void optIn() {
        // Needs a prior click, because the request is built from selectedAccount.id.
        optInResource.setValue(Resource.loading());
        io.reactivex.disposables.Disposable disposable = optInUseCase.execute(new DisposableSingleObserver<MwResponse>() {
            @Override
            public void onSuccess(MwResponse response) {
                handleOptIn(response);
            }

            public void handleOptIn(MwResponse response) {
                // The held account changes only after the server accepts. It is then written back
                // at its index so that accounts matches the server.
                selectedAccount.isOptedIn = true;
                accounts.set(selectedAccountIndex, selectedAccount);
                // The index becomes the Resource data, which renderOptIn casts back to Integer to
                // redraw that row.
                optInResource.setValue(Resource.success(selectedAccountIndex));
            }

            @Override
            public void onError(Throwable e) {
                optInResource.setValue(Resource.error(e));
            }
        }, new OptInUseCase.OptInRequest(selectedAccount.id));
        disposables.add(disposable);
    }

    @Override
    public void onDialogDismissed() {
        runOnView(this::applyPendingAccount);
    }

    /**
     * Redraws the selected row and then forgets the selection, so later settings reloads stop
     * putting it back.
     */
    private void applyPendingAccount() {
        view.showAccountUpdated(accounts, selectedAccountIndex);
        clearPendingAccount();
    }

    private void clearPendingAccount() {
        selectedAccount = null;
        // -1 marks no selection; handleSettings reads the index only while selectedAccount is set.
        selectedAccountIndex = -1;
    }

    private void renderOptIn(Resource state, OverdraftContract.View2 view) {
        // Null is the reset value posted after a success or an error, so an observer that attaches
        // later has nothing to replay.
        if (state == null)
            return;

        switch (state.status) {
            case LOADING:
                view.setProgressVisible(true);
                break;
            case SUCCESS:
                view.setProgressVisible(false);
                view.showAccountUpdated(accounts, (Integer) state.data);
                AndroidUtils.showToastResource(R.string.overdraftOptInSuccessMessage);
                // Resets the value so a recreated view does not repeat the toast and row update.
                // postValue queues the reset instead of applying it during this dispatch.
                optInResource.postValue((Resource) null);
                break;
            case ERROR:
                view.setProgressVisible(false);
                // Redraws the whole list from accounts, where isOptedIn is unchanged because it is
                // only changed on success.
                view.showAccounts(accounts);
                handleError(state.data, 769, R.string.overdraftOptInFailedMessage);
                optInResource.postValue((Resource) null);
                break;
        }
    }

    /* Opt out */
    @Override
    public void optOut() {
        // Needs a selection; onAccountClicked stores it just before calling this for an opted-in
        // account.
        optOutResource.setValue(Resource.loading());
        io.reactivex.disposables.Disposable disposable = optOutUseCase.execute(new DisposableSingleObserver<MwResponse>() {
            @Override
            public void onSuccess(MwResponse response) {
                handleOptOut(response);
            }

            public void handleOptOut(MwResponse response) {
                // Same write-back as opt-in: the held account changes only on success and is
                // stored again at its index.
                selectedAccount.isOptedIn = false;
                accounts.set(selectedAccountIndex, selectedAccount);
                optOutResource.setValue(Resource.success(selectedAccountIndex));
            }

            @Override
            public void onError(Throwable e) {
                optOutResource.setValue(Resource.error(e));
            }
        }, new OptOutUseCase.OptOutRequest(selectedAccount.id));
        disposables.add(disposable);
    }

    /**
     * Same flow as renderOptIn, with the opt-out messages and the same null reset after success or
     * error.
     */
    private void renderOptOut(Resource state, OverdraftContract.View2 view) {
        if (state == null)
            return;

        switch (state.status) {
            case LOADING:
                view.setProgressVisible(true);
                break;
            case SUCCESS:
                view.setProgressVisible(false);
                view.showAccountUpdated(accounts, (Integer) state.data);
                AndroidUtils.showToastResource(R.string.overdraftOptOutSuccessMessage);
                optOutResource.postValue((Resource) null);
                break;
            case ERROR:
                view.setProgressVisible(false);
                view.showAccounts(accounts);
                handleError(state.data, 770, R.string.overdraftOptOutFailedMessage);
                optOutResource.postValue((Resource) null);
                break;
        }
    }

    /**
     * Picks one of three displays. The offline display shows when the error is a
     * NoInternetConnectionException or the device reports no network. A night-mode
     * MwErrorException shows the server's own message, and every other case shows the generic
     * message given by errorId. logError is passed only to the offline display.
     */
    private void handleError(Object data, int logError, int errorId) {
        if (data instanceof NoInternetConnectionException || !AndroidUtils.isNetworkConnected()) {
            // A new exception is passed, so the offline display is the same whether the error was
            // a connection failure or only the device was found offline.
            view.showOfflineError(new NoInternetConnectionException(), logError);
        } else {
            // night mode errors carry their own message for the user
            if(data instanceof MwErrorException && LangUtils.equalsNullSafe(((MwErrorException) data).error.type, MwResponse.MwErrorType.NIGHT_MODE_ERROR)){
                view.showMessage(((MwErrorException) data).getMessage());
                return;
            }
            view.showErrorMessage(errorId);
        }
    }


}
