/*
 * Bottom-sheet screen showing balances for the accounts and investments picked for quick balance.
 * It starts QuickBalanceAuthTask on first creation, and onRefreshData then works as a state
 * machine: once authentication finishes it installs the session token and starts the account and
 * investment loads for whichever selections are non-empty; once those finish it filters the loaded
 * lists by the selected ids, shows them with a slide-up animation and ends the session. Errors
 * from these tasks are logged, routed by type and close the screen. Once accounts holds a result,
 * later refreshes only redisplay it.
 */
package com.cylavel.mfm.quick_balance;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.AppSettingsStore;
import com.cylavel.mfm.BlockedByWarningCodesOnMemberAccountsException;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AgreementUpdater;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.AuthSessionState;
import com.cylavel.mfm.auth.AuthTokenManager;
import com.cylavel.mfm.auth.MemberNotFoundException;
import com.cylavel.mfm.auth.SessionStorageGateway;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.investments.InvestmentsService;
import com.cylavel.mfm.investments.json.InvestmentAccount;
import com.cylavel.mfm.login.LoginErrorActivity;
import com.cylavel.mfm.ui.BottomSheetActivity;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.CollectionUtils;

import roboguice.inject.InjectView;

/**
 * Quick Balance.
 * Flow: quick login (authTask) -> load selected accounts and investments -> show quick balance accounts
 */
@UserScoped
public class QuickBalanceActivity extends BottomSheetActivity {

    /**
     * Length of the slide-up animation that showAccounts runs when the list first appears.
     */
    private final static int ANIMATION_DURATION_MS = 400;

    @InjectView(R.id.quickBalanceTitleWrapper)
    private View titleWrapper;
    @InjectView(com.google.firebase.R.id.title)
    private TextView titleView;
    @InjectView(R.id.close)
    private View closeButton;
    @InjectView(R.id.quick_balance_accounts_list)
    private RecyclerView accountsList;
    @InjectView(R.id.quick_balance_progress)
    private ProgressBar progressBar;
    @Inject
    private InstitutionSettings memberSession;
    @Inject
    private QuickBalanceManager errorHandler;
    @Inject
    private SessionStorageGateway accountsLoader;
    @Inject
    private AgreementUpdater balanceCache;
    @Inject
    private AuthComponent refreshTracker;
    @Inject
    private QuickBalanceAuthTask authTask;
    /**
     * Filtered accounts plus selected investments; non-null means loading is complete and
     * onRefreshData only redisplays them.
     */
    @RecordManaged
    private List<Account> accounts;
    @Inject
    private Provider<AccountsService> accountsProvider3;
    @Inject
    private Provider<AuthTokenManager> authServiceProvider;
    @Inject
    private Provider<AuthSessionState> sessionProvider;
    /**
     * Account load started in onRefreshData; stays null when no regular account is selected.
     */
    @RecordManaged
    private ResourceLoader accountTask;
    /**
     * Investment load started in onRefreshData; stays null when no investment is selected.
     */
    @RecordManaged
    private ResourceLoader investmentTask;
    @Inject
    private Provider<AppSettingsStore> selectionProvider;
    @Inject
    private Provider<InvestmentsService> investmentsProvider;
    @InjectView(R.id.bottomSheetContent)
    private View bottomSheetContent;
    @InjectView(R.id.slideUpLayout)
    private View slideUpLayout;


    public QuickBalanceActivity() {
        super(UiRegionRegistry.rdcDeepLinkRegion);
    }

    @Override
    protected void updateVisibility() {
        // titleView and the other injected views belong to this layout, so it is set before they
        // are used.
        setContentView(R.layout.quick_balance_layout);

        titleView.setText(memberSession.settings.quickBalanceTitle.value);
        setTitle(titleView.getText());

        ViewListeners.setOnClickListener(closeButton, this::finish);

        accountsList.setLayoutManager(new LinearLayoutManager(this));
        // quickBalanceShowMembers decides which row holder type the adapter builds.
        ViewListeners.setAdapter(accountsList, new QuickBalanceAdapter(memberSession.settings.quickBalanceShowMembers), (EmptyView) null);

        // Authentication starts only on the first creation; its progress and result are read later
        // in onRefreshData.
        if (isFirstCreate())
            authTask.getLatest();
    }

    @Override
    protected void onRefreshData() {
        // Accounts are already loaded: show them without reloading.
        if (accounts != null) {
            // animate is false so a redisplay does not replay the slide-up animation.
            showAccounts(accounts, false);
            return;
        }

        Throwable error;
        // busy is true while any started task is still pending; a load task that was never started
        // counts as not pending.
        boolean busy = authTask.hasPending() || (accountTask != null && accountTask.hasPending()) || (investmentTask != null && investmentTask.hasPending());
        {
            Throwable accountError = null;
            // The account load's error is used when that load exists; otherwise the investment
            // load's error is used.
            if (accountTask == null)
                accountError = investmentTask == null ? null : investmentTask.getLastError();
            else
                accountError = accountTask.getLastError();

            // An authentication error takes precedence over any load error.
            error = ObjectUtils.firstNonNull(
                    authTask.getLastError(),
                    accountError
            );
            // The investment error is cleared as soon as it is read, even when the account error
            // is the one reported, so it is not seen again on the next refresh.
            if (investmentTask != null && investmentTask.getLastError() != null) {
                investmentTask.clearError();
            }
        }
        if (error != null) {
            // Every error branch below is first logged as a failed quick balance.
            Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_BALANCE).put(AnalyticsMetaField.RESULT_KEY, "failed"));
            if (error instanceof MemberNotFoundException) {
                // Member not found is handed to cancelSetup, and this method returns without
                // finishing the activity itself.
                errorHandler.cancelSetup();
                return;
            } else if (error instanceof BlockedByWarningCodesOnMemberAccountsException) {
                // A warning-code block opens LoginErrorActivity with the error message and
                // finishes this screen.
                ActivityLauncher.startWithExtraAndFinish(LoginErrorActivity.class, error.getMessage());
                return;
            } else {
                errorHandler.handleAuthError(error);
                // Errors are cleared before the dialog so a later refresh does not route the same
                // error again; the investment error was already cleared above.
                authTask.clearError();
                if (accountTask != null) {
                    accountTask.clearError();
                }

                DialogBuilder.showError(error, null);
                finish();
            }
        } else if (!busy) {
            // Results are built only when at least one load was started and
            // UnaryOperation.allFinished reports the loads done; otherwise the branch below may
            // start them.
            if (ObjectUtils.firstNonNull(accountTask, investmentTask) != null && UnaryOperation.allFinished(accountTask, investmentTask)) {
                final Set<String> selectedIds = selectionProvider.get().getQuickBalanceAccountIds();
                if (CollectionUtils.isNotEmpty(selectedIds))
                    accounts = CollectionUtils2.filter(accountsProvider3.get().accounts, it -> isAccountSelected(selectedIds, it));

                final Set<String> selectedInvestmentIds = selectionProvider.get().getQuickBalanceInvestmentIds();
                if (CollectionUtils.isNotEmpty(selectedInvestmentIds)) {
                    List<InvestmentAccount> selectedInvestments = CollectionUtils2.filter(investmentsProvider.get().getAccounts(), it -> isInvestmentSelected(selectedInvestmentIds, it));
                    // Selected investments are appended after the regular accounts, or become the
                    // whole list when no account was selected.
                    if (accounts == null) {
                        accounts = new ArrayList<>(selectedInvestments);
                    } else {
                        this.accounts.addAll(selectedInvestments);
                    }
                }

                Analytics2.logEventImmediately(new AnalyticsMetaEvent(EventType.QUICK_BALANCE).put(AnalyticsMetaField.RESULT_KEY, "success"));
                // If every selected entry was filtered out, for example all selected accounts are
                // hidden, a message is shown and the screen closes.
                if (accounts.isEmpty()) {
                    MfmApp.showDialog(getString(R.string.quickBalanceAllAccountHiddenError));
                    finish();
                } else {
                    showAccounts(accounts, true);
                }
                // Once the result is captured the session is ended and balanceCache and
                // accountsLoader are reset; this runs on success whether or not the list was
                // empty.
                refreshTracker.endSession();
                balanceCache.reset();
                accountsLoader.clear();
            } else {
                // Loads start only after authentication. The expiring token that
                // QuickBalanceAuthTask stored in AuthSessionState is installed on the token
                // manager first, so the loads use it.
                if (authTask.isFinished()) {
                    refreshTracker.startSession();
                    authServiceProvider.get().setToken(sessionProvider.get().expiringToken);
                    // Marks the screen busy at once so the progress bar shows while the new loads
                    // run.
                    busy = true;
                    // Each load starts only if its selection set is non-empty, so either
                    // accountTask or investmentTask can stay null.
                    if (CollectionUtils.isNotEmpty(selectionProvider.get().getQuickBalanceAccountIds())) {
                        accountTask = accountsProvider3.get().accountsTask;
                        accountTask.getLatest();
                    }
                    if (CollectionUtils.isNotEmpty(selectionProvider.get().getQuickBalanceInvestmentIds())) {
                        investmentTask = investmentsProvider.get().getAccountsLoader();
                        investmentTask.getLatest();
                    }
                }
            }
        }

        AndroidUtils.setVisible(progressBar, busy);
        AndroidUtils.setVisible(accountsList, !busy);
    }

    /**
     * An account is shown only if its id is selected and it is neither hidden nor limited to
     * cross-account transfers.
     */
    private static boolean isAccountSelected(Set<String> selectedIds, Account account) {
        return !account.isForCrossAccountTransferOnly && selectedIds.contains(account.id) && !account.isHidden;
    }

    /**
     * Investments are matched by id alone, with no hidden or transfer checks.
     */
    private static boolean isInvestmentSelected(Set<String> selectedIds, InvestmentAccount account) {
        return selectedIds.contains(account.id);
    }

    /**
     * Replaces the adapter's rows with accounts, hides the progress bar and, when animate is true,
     * grows slideUpLayout from the loading size to the list size.
     */
    private void showAccounts(List<Account> accounts, boolean animate) {
        AndroidUtils.setVisible(progressBar, false);
        AndroidUtils.setVisible(accountsList, true);
        // The list adapter may be wrapped by ViewListeners, so it is unwrapped before the cast to
        // QuickBalanceAdapter.
        QuickBalanceAdapter adapter = (QuickBalanceAdapter) ViewListeners.unwrapAllRecyclerAdapters(accountsList.getAdapter());
        adapter.clearAccounts();
        adapter.addAccounts(accounts);

        if (animate) {
            int progressHeight = progressBar.getHeight();
            int titleHeight = titleWrapper.getHeight();

            // The animation starts from the height the sheet had while loading: progress bar plus
            // title.
            slideUpLayout.getLayoutParams().height = progressHeight + titleHeight;
            // The list is measured by hand to get its content height before layout has run.
            AndroidUtils.measureView(accountsList);
            int targetHeight;
            // The list may not grow past the sheet content minus the title. Example: progress 100,
            // title 60, list 500, content 400 gives target min(500, 340) = 340.
            targetHeight = Math.min(accountsList.getMeasuredHeight(), bottomSheetContent.getHeight() - titleWrapper.getHeight());

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Height runs from progressHeight + titleHeight at time 0 to titleHeight +
                    // targetHeight at time 1; with the numbers above, from 160 to 400.
                    slideUpLayout.getLayoutParams().height = (int) (progressHeight + titleHeight + ((targetHeight - progressHeight) * interpolatedTime));
                    slideUpLayout.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(ANIMATION_DURATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end the fixed height gives way to WRAP_CONTENT so the layout follows
                    // its content again.
                    slideUpLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    slideUpLayout.requestLayout();
                    slideUpLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            slideUpLayout.startAnimation(animation);
        }
    }

}
