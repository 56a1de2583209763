/*
 * Shows the overdraft settings screen: a pull-to-refresh list of accounts, each with an opt-in
 * switch, between a header and a terms note, above a screen footer. The presenter drives the
 * screen by calling the View2 methods to show accounts, loading states and errors. The activity
 * sends refresh gestures, switch changes and the results of screens it launched back to the
 * presenter. A switch change goes through the adapter's AccountToggleListener to
 * presenter.onAccountClicked, and the presenter may then open the opt-in terms screen. Recoverable
 * errors open a status screen whose result returns through onActivityResultCustom under a request
 * code.
 */
package com.cylavel.mfm.overdraft.presentation.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.inject.Inject;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MwErrorException;
import com.cylavel.mfm.MwResponse;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.mvp.view.BaseView;
import com.cylavel.mfm.overdraft.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.overdraft.presentation.contract.OverdraftContract;
import com.cylavel.mfm.overdraft.presentation.view.adapter.OverdraftAdapter;
import com.cylavel.mfm.ui.EmptyView;
import com.cylavel.mfm.ui.Footer;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.error.NonRecoverableErrorActivity;
import com.cylavel.mfm.ui.error.RecoverableErrorActivity;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;

import java.util.List;

import javax.annotation.Nonnull;

import roboguice.inject.InjectView;

public class OverdraftActivity
        extends BaseView<OverdraftContract.View2,
        OverdraftContract.OverdraftPresenter>
        implements OverdraftContract.View2, OverdraftAdapter.AccountToggleListener {
    /**
     * These request codes are matched in onActivityResultCustom together with
     * OverdraftOptInActivity.REQUEST_OPT_IN (279), so all four values must stay distinct.
     */
    public static final int REQUEST_REFRESH = 768;
    public static final int REQUEST_RETRY = 769;
    public static final int REQUEST_DETAILS = 770;

    @Inject
    private SessionConfig sessionConfig;
    @Inject
    private AccountsService accountsService;
    @Inject
    private OverdraftContract.OverdraftPresenter presenter;
    @InjectView(R.id.initialLoadingProgressBarViewGroup)
    private View loadingView;
    @InjectView(R.id.overdraftRefreshLayout)
    private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.overdraftRecyclerView)
    private RecyclerView recyclerView;
    @InjectView(R.id.overdraftFooter)
    private Footer footer;

    private OverdraftAdapter adapter;

    /**
     * The public constructor uses the overdraft region; the package-private one lets a caller
     * supply a different region.
     */
    public OverdraftActivity() {
        this(UiRegionRegistry.overdraftRegion);
    }

    OverdraftActivity(final UiRegion uiRegion) {
        super(uiRegion, new MfmActivity.Options().setAppBarVisible(true));
    }

    @Override
    protected void onRestoreState(final Bundle savedInstanceState) {
        // The whole screen is built here, and super.onRestoreState runs last, once the layout,
        // presenter, adapter and listeners are in place.
        setContentView(R.layout.overdraft_activity);
        setTitle(R.string.overdraftTitle);
        setPresenter2(presenter);

        // Header and footer are inflated without a parent, and their text is set on child 0, so
        // each layout must have a TextView as its first child or the cast throws
        // ClassCastException.
        final ViewGroup header = (ViewGroup) ViewListeners.inflateStyledView(R.layout.overdraft_activity_list_header, null);
        final TextView headerText = (TextView) header.getChildAt(0);
        headerText.setText(MfmApp.getString(R.string.overdraftHeader));

        // This local shadows the footer field; the Footer view injected from the layout is reached
        // as this.footer further down.
        final ViewGroup footer = (ViewGroup) ViewListeners.inflateStyledView(R.layout.overdraft_activity_list_footer, null);
        final TextView footerText = (TextView) footer.getChildAt(0);
        footerText.setText(Html.fromHtml(MfmApp.getString(R.string.overdraftTermsAndConditionsNote)));
        // The clicked URLSpan is ignored, so any link in the terms note opens the same terms
        // screen.
        AndroidUtils.setLinkClickHandler(footerText, OverdraftActivity::openTermsLink);

        recyclerView.setLayoutManager(new AccessibilityAwareLayoutManager(this, recyclerView));
        adapter = new OverdraftAdapter(this, sessionConfig, accountsService, this);
        // No EmptyView is passed, so an empty account list still shows the header and footer rows.
        ViewListeners.setAdapter(recyclerView, adapter, (EmptyView) null);
        adapter.addHeader(header);
        adapter.addFooter(footer);
        addRecyclerBottomSpace(recyclerView);
        // A swipe asks the presenter to reload; the presenter then turns the spinner off through
        // setRefreshingVisible.
        ViewListeners.setOnRefreshListener(refreshLayout, this::reloadSettings);

        // Both footer texts come from the overdraft settings in the session config.
        MfmUtils.setFooterText(this.footer,
                sessionConfig.overdraftSettings.footerConfig.primaryText,
                sessionConfig.overdraftSettings.footerConfig.secondaryText);

        super.onRestoreState(savedInstanceState);
    }

    private static void openTermsLink(final URLSpan urlSpan) {
        ActivityLauncher.create()
                .launchForDefaultResultTo(OverdraftTermsViewActivity.class);
    }

    private void reloadSettings() {
        presenter.loadSettings();
    }

    @Override
    public void showAccounts(@Nonnull List<SettingsResponseApiModel.Account> accounts) {
        adapter.setAccounts(accounts);
    }

    @Override
    public void showOptInDialog() {
        ActivityLauncher.create().launchForResultTo(OverdraftOptInActivity.class, OverdraftOptInActivity.REQUEST_OPT_IN);
    }

    /**
     * position is an index in the account list without the header; the adapter adds the header
     * offset itself.
     */
    @Override
    public void showAccountUpdated(List<SettingsResponseApiModel.Account> accounts, int position) {
        adapter.updateAccounts(accounts, position);
    }

    @Override
    public void setLoadingVisible(boolean value) {
        // The initial loading view and the list are never shown together.
        AndroidUtils.setVisible(loadingView, value);
        AndroidUtils.setVisible(recyclerView, !value);
    }

    @Override
    public void setRefreshingVisible(boolean value) {
        refreshLayout.setRefreshing(value);
    }

    @Override
    public void setProgressVisible(boolean value) {
        // This is the please-wait overlay used for single actions, separate from the first-load
        // view and the swipe spinner.
        setLoading(value, R.string.titlePleaseWait);
    }

    @Override
    public void onAccountToggle(SettingsResponseApiModel.Account account, int position) {
        presenter.onAccountClicked(account, position);
    }

    /**
     * Each request code is checked independently; an unknown code is ignored. Opt-in acceptance
     * runs the opt-in, while cancelling or backing out tells the presenter the dialog was
     * dismissed.
     */
    @Override
    public void onActivityResultCustom(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == OverdraftOptInActivity.REQUEST_OPT_IN) {
            if (resultCode == RESULT_OK) {
                presenter.optIn();
            } else {
                presenter.onDialogDismissed();
            }
        }
        // A refresh reloads whatever the result code was.
        if (requestCode == REQUEST_REFRESH) {
            presenter.loadSettings();
        }
        // A retry repeats the opt-in only when the error screen returned RESULT_OK.
        if (requestCode == REQUEST_RETRY && resultCode == RESULT_OK) {
            presenter.optIn();
        }
        // The opt-out runs for any result code.
        if (requestCode == REQUEST_DETAILS) {
            presenter.optOut();
        }
    }

    @Override
    public void showMessage(final CharSequence text) {
        DialogBuilder.showMessage(null, text, null, false);
    }

    @Override
    public void showErrorMessage(final int message) {
        AndroidUtils.showToastResource(message);
    }

    @Override
    public void showMwError(final MwErrorException ex) {
        // Every error type except NIGHT_MODE_ERROR, a null type included because of the null-safe
        // compare, replaces this screen with the non-recoverable error screen and finishes it; the
        // night-mode error only shows a dialog and keeps the screen.
        if (!LangUtils.equalsNullSafe(ex.error.type, MwResponse.MwErrorType.NIGHT_MODE_ERROR)) {
            ActivityLauncher.create()
                    .withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.overdraftNonRecoverableErrorRegion)
                    .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(ex))
                    .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.overdraftTitle))
                    .withNamedExtra(StatusActivity.EXTRA_ORIGIN_REGION, getString(R.string.overdraftTitleStatusAccessibility))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .launchForResultAndFinishTo(NonRecoverableErrorActivity.class);
        } else {
            DialogBuilder.showError(ex, null);
        }
    }

    @Override
    public void showOfflineError(Throwable exception, Object operationId) {
        // operationId must be an Integer, since the cast throws ClassCastException for other types
        // and NullPointerException for null; all three error kinds open the same recoverable
        // screen.
        showRecoverableError(exception, (int) operationId);
    }

    @Override
    public void showNetworkError(Throwable exception, Object operationId) {
        showRecoverableError(exception, (int) operationId);
    }

    @Override
    public void showUnexpectedError(Throwable exception, Object operationId) {
        showRecoverableError(exception, (int) operationId);
    }

    private void showRecoverableError(final Throwable exception, final int requestCode) {
        // The request code set here brings the error screen's result back to
        // onActivityResultCustom, where 768 reloads, 769 retries the opt-in and 770 opts out.
        ActivityLauncher.create()
                .withNamedExtra(REGION_EXTRA_KEY, UiRegionRegistry.overdraftRecoverableErrorRegion)
                .withNamedExtra(StatusActivity.EXTRA_TITLE, MfmApp.getErrorMessage(exception))
                .withNamedExtra(StatusActivity.EXTRA_SUBTITLE, getString(R.string.overdraftTitle))
                .launchForResultTo(RecoverableErrorActivity.class, requestCode);
    }
}
