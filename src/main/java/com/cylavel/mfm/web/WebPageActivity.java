/*
 * Hosts one WebPageFragment built from the launching intent's URL, title, page name, flag, action
 * and optional headers. updateVisibility reads these extras, looks up a branch in the session
 * configuration by page name, sets the UI region, and puts the fragment in the content container.
 * A blank URL shows an error dialog and finishes instead. Back presses and activity results go to
 * the fragment, and a matching logged-in member may see a preapproved loans dialog once.
 */
package com.cylavel.mfm.web;

import android.content.Intent;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ParcelableWrapper;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.MemberState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.loan_transfer.PreapprovedLoansDialog;
import com.cylavel.mfm.mobile_lending.MobileLendingPreapprovalService;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Map;

import javax.inject.Inject;

public class WebPageActivity extends MfmActivity {
    /**
     * Extra keys are fresh tokens made when the class loads, so they only mean something within
     * this process. Several public names share one value; for example, URL_EXTRA, EXTRA_URL and
     * URL_KEY are the same key.
     */
    public static final String TITLE_KEY = LangUtils.newToken();
    public static final String URL_KEY = LangUtils.newToken();
    public static final String PAGE_NAME_KEY = LangUtils.newToken();
    public static final String FLAG_KEY = LangUtils.newToken();
    public static final String PARAMS_KEY = LangUtils.newToken();
    public static final String HEADERS_KEY = LangUtils.newToken();
    public static final String URL_EXTRA = URL_KEY;
    public static final String EXTRA_URL = URL_KEY;
    public static final String TITLE_EXTRA = TITLE_KEY;
    public static final String EXTRA_TITLE = TITLE_KEY;
    public static final String EXTRA_BRANCH_ID = PAGE_NAME_KEY;
    public static final String EXTRA_BRANCH_FLAG = FLAG_KEY;
    public static final String REGION_KEY = REGION_EXTRA_KEY;
    public static final String ACTION_KEY = LangUtils.newToken();
    /**
     * FEATURE_ID_KEY, EXTRA_BRANCH_ID and PAGE_NAME_KEY are one key, so any of them sets the page
     * name used for the branch lookup.
     */
    public static final String FEATURE_ID_KEY = PAGE_NAME_KEY;
    public static final String INHERIT_TITLE_KEY = LangUtils.newToken();
    public static final String EXTRA_FEATURE = LangUtils.newToken();
    public static final String ARG_SET_TITLE = LangUtils.newToken();
    public static final String ARG_WEB_APP_NAME = LangUtils.newToken();
    public static final String ARG_HEADERS = LangUtils.newToken();
    public static final String ARG_DOWNLOAD_REFERER = LangUtils.newToken();

    @Inject
    protected SessionConfig sessionConfig;
    @Inject
    protected InstitutionSettings institutionSettings;
    private String pageName;
    private WebPageFragment fragment;
    /**
     * Set in updateVisibility. It stays null when no account matches the page name.
     */
    private SessionConfig.AccountConfig.BranchInfo branch;

    public WebPageActivity() {
        super(null, new Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        pageName = getIntent().getStringExtra(PAGE_NAME_KEY);
        String title = getIntent().getStringExtra(TITLE_KEY);
        branch = BranchLocator.findAccountByNumber(sessionConfig, pageName);
        // The region is set only if none is present yet. It is named after the branch username
        // when that is non-blank, otherwise the first non-blank of title, page name and "Web App".
        // For example, no branch, a blank title and page name "bills" give "bills".
        if (getRegion() == null) {
            setRegion(UiRegionRegistry.webAppRegion(
                    branch != null && !StringUtils.isBlank(branch.username)
                            ? branch.username
                            : (String) TextUtil.firstNonBlank(title, pageName, "Web App")));
        }
        String url = getIntent().getStringExtra(URL_KEY);
        // This check comes after the region is set, so a blank URL still leaves the region
        // assigned. The dialog's runnable finishes the activity, and no fragment is created.
        if (StringUtils.isBlank(url)) {
            MfmApp.showDialog(getString(R.string.errorEmptyUrl), AndroidUtils.finishRunnable);
            return;
        }
        setContentView(R.layout.web_page_activity);
        // A blank title falls back to the institution name.
        setTitle(StringUtils.defaultIfBlank(title, institutionSettings.fiName));
        ParcelableWrapper headersContainer = getIntent().getParcelableExtra(HEADERS_KEY);
        // Headers arrive wrapped in a ParcelableWrapper. A missing extra passes null headers to
        // the fragment.
        Map headers = headersContainer != null ? (Map) headersContainer.getValue() : null;
        fragment = WebPageFragment.newInstance(
                url,
                branch,
                getIntent().getBooleanExtra(FLAG_KEY, false),
                getIntent().getStringExtra(ACTION_KEY),
                headers);
        getSupportFragmentManager().beginTransaction().replace(com.cylavel.mfm.common.R.id.content, fragment).commit();
    }

    @Override
    public String getRegionTitle() {
        return pageName;
    }

    @Override
    protected void onPreCreate2() {
        // Depends on branch from updateVisibility; with no branch, the dialog is skipped.
        if (AppState.authStatus.isLoggedIn()) {
            MemberState memberState = ResourceUtils.ServiceRegistry.getInstance(MemberState.class);
            if (memberState != null) {
                // The dialog needs the member's own branch, a member that is locked and not yet
                // synced, and an empty PARAMS_KEY extra. Setting isSynced afterwards stops it from
                // showing again for this member state.
                if (branch != null && branch.username != null && branch.username.equals(memberState.username)
                        && !memberState.isSynced && memberState.isLocked
                        && StringUtils.isEmpty(getIntent().getStringExtra(PARAMS_KEY))) {
                    new PreapprovedLoansDialog(
                            MobileLendingPreapprovalService.SubscriptionSource.WEBAPP, memberState.deviceId)
                            .setTag("Loan Offers Dialog")
                            .show();
                    memberState.isSynced = true;
                }
            }
        }
    }

    @Override
    protected void navigateBack() {
        // The fragment gets the first chance to handle back. A null fragment, as after the
        // blank-URL error, goes straight to the default back navigation.
        if (fragment == null || !fragment.handleBackPressed()) {
            super.navigateBack();
        }
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, including the contact-picker result that WebActionHandler
        // requests through the fragment.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
