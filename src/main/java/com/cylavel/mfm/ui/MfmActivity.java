/*
 * Base activity that wraps each screen's content in a shared root layout with an app bar, toolbar,
 * optional navigation drawer and floating action button, and turns the lifecycle callbacks of
 * EnhancedActivity into overridable hooks. The constructor fixes the layout choices from Options,
 * every setContentView overload goes through attachContent to build the root, onCreated resolves
 * the screen's UiRegion and any deep-link target, and onStarted, onResumed and setupContent apply
 * styling, the secure-window flag, analytics, drawer badges, ads, toolbar menu items and the FAB
 * offset. The FAB is driven by two FabState values, a base state from the last finished animation
 * and a target state, and each change is animated on the main thread. Listeners registered through
 * addBottomMarginListener receive the space a visible FAB takes, so lists can keep their last rows
 * clear of it. showFab has to run before setFabVisible or setFabBottomMargin, which require the
 * base state it creates.
 */
package com.cylavel.mfm.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MfmCollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.collect.ImmutableSet;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.animation.ViewAnimations;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.ByteArrayUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.function.Consumer2;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.common.system.Tracer;
import com.cylavel.mfm.AccountsStore;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.FeatureHolder;
import com.cylavel.mfm.FeatureScopedFlags;
import com.cylavel.mfm.FeatureSettingsRegistry2;
import com.cylavel.mfm.ForeSeeSurveyManager;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.InternalFeature;
import com.cylavel.mfm.KeepAppProcessAliveService;
import com.cylavel.mfm.MemberCredentials;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.UserScopedFlag;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.auth.AuthComponent;
import com.cylavel.mfm.auth.json.MemberAccount;
import com.cylavel.mfm.accessibility.AccessibilityUtils;
import com.cylavel.mfm.deep_linking.DeepLinkAction;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.drawer.BaseDrawer;
import com.cylavel.mfm.drawer.DrawerFactory;
import com.cylavel.mfm.how_it_works.HowItWorksActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.styling.StyleApplier;
import com.cylavel.mfm.targeted_ads.AdBannerManager;
import com.cylavel.mfm.ui.fab.FabBuilder;
import com.cylavel.mfm.ui.fab.FabMenu;
import com.cylavel.mfm.ui.fab.FloatingMenuPresenter;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.commons.collections4.IterableUtils;

/**
 * Subclasses pass their UiRegion and Options to the constructor and override the empty protected
 * hooks at the end of the class, since most lifecycle methods here are final.
 */
public abstract class MfmActivity extends EnhancedActivity {
    /**
     * Extra keys are tokens from LangUtils.newToken, so senders must use these constants;
     * REGION_EXTRA_KEY carries a UiRegion that onCreated and onNewIntent read from the intent.
     */
    public final static String REGION_EXTRA_KEY = LangUtils.newToken();
    public final static String PENDING_INTENT_EXTRA_KEY = LangUtils.newToken();

    /**
     * Ids of the two toolbar items this class adds itself; handleMenuItemClick, setupContent and
     * updateAccountSelector find and remove items by these ids.
     */
    private static final int MENU_HOW_IT_WORKS_ID = -1;
    private static final int MENU_ACCOUNT_SELECTOR_ID = -2;
    /**
     * On first create, onCreated runs a Runnable stored under this extra once.
     */
    private static final String RUNNABLE_EXTRA_KEY = LangUtils.newToken();
    /**
     * Regions in which updateAccountSelector may show the member account item in the toolbar.
     */
    private final static Set<UiRegion> REGIONS_WITH_ACCOUNT_SELECTOR = new ImmutableSet.Builder<UiRegion>()
            .add(UiRegionRegistry.billPayRootRegion)
            .add(UiRegionRegistry.billpayTabsRegion)
            .add(UiRegionRegistry.rdcTabsRegion)
            .add(UiRegionRegistry.cardControlsTabsRegion)
            .build();

    /**
     * Tag under which setLoading shows the progress dialog and later finds it again to dismiss it.
     */
    private static final String DIALOG_TAG = LangUtils.newToken();
    /**
     * Drawer controller, created by createDrawerIfCurrent about 500 ms after content is attached;
     * it stays null until then and for screens without a drawer, so every use checks for null.
     */
    private BaseDrawer adController;
    private CoordinatorLayout rootLayout;

    @Inject
    protected AppStartup session;
    @Inject
    protected Tracer tracer;
    @Inject
    protected Provider<FloatingMenuPresenter> analyticsTrackerProvider;

    @Inject
    protected DeepLinkNavigator deepLinkHelper;
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    private MfmCollapsingToolbarLayout collapsingToolbar;
    private View contentView;
    private DrawerLayout drawerLayout;
    /**
     * FAB bottom margin read from its layout params on the first recomputeFabOffset and kept from
     * then on; it is the base that view heights are added to and the margin reported to bottom
     * margin listeners.
     */
    private Integer defaultFabBottomMargin;
    private Snackbar snackbar;
    /**
     * pendingRequest and snackbarMessage, together with snackbar, identify the error currently
     * shown so showRequestError can skip showing the same one again.
     */
    private UnaryOperation<?> pendingRequest;
    private CharSequence snackbarMessage;
    /**
     * Last system window top inset seen by applyWindowInsets; inset listeners are called only when
     * it changes.
     */
    private int topInset;
    @RecordManaged
    private UiRegion pendingRegion;
    @RecordManaged
    private boolean regionHandled;
    @RecordManaged
    private boolean progressShowing;
    @RecordManaged
    private CharSequence progressMessage;

    // Ad state
    private boolean adsRequested;
    private boolean adsShown;

    // FAB state
    private FabState fabBaseState;
    private FabState fabTargetState;
    private boolean fabAnimationPending;
    private AnimatorSet fabAnimator;

    /**
     * True while the menu key is held, so dispatchKeyEvent can swallow its repeated down events.
     */
    private boolean menuKeyDown;
    /**
     * Listeners get the space a visible FAB occupies, or null when there is none;
     * bottomOffsetViews are views whose visible heights are added to the FAB bottom margin.
     */
    private final Set<Consumer2<Integer>> bottomMarginListeners = new HashSet<>();
    private final Set<View> bottomOffsetViews = new HashSet<>();
    /**
     * Insertion-ordered, so inset listeners are called in registration order; package-private so
     * other classes in this package can register.
     */
    final Collection<InsetListener> insetListeners = new LinkedHashSet<>();
    @RecordManaged
    private UiRegion region;
    public final boolean rootScreen;
    private final boolean drawerToggleEnabled;
    private final boolean hasToolbar;
    private final boolean drawerLockable;
    /**
     * Not final because attachContent turns the drawer off for an open-action deep link and
     * setNavigationEnabled changes adsEnabled.
     */
    private boolean usesDrawer;
    private boolean adsEnabled;
    private final boolean useAltDrawer;
    public final AppbarRatio appbarRatio;
    private final boolean transparentStatusBar;

    @Inject
    private InstitutionSettings appConfig;
    @Inject
    private SessionConfig featureFlags;
    @Inject
    private Provider<AccountsStore> accountsProvider;
    @Inject
    private Provider<MemberCredentials> selectedMemberProvider;
    @Inject
    private AuthComponent authManager;
    @Inject
    private Provider<FeatureScopedFlags> popupProvider;
    @Inject
    private Provider<FeatureSettingsRegistry2> featureSettingsProvider;
    @Inject
    private AdBannerManager targetedAdsManager;
    @Inject
    private DrawerFactory adControllerFactory;
    @Inject
    private FabMenu fabController;
    @Inject
    private UiRegionRegistry regionStore;
    @Inject
    private PermissionHandler uiHelper;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    protected MfmActivity(UiRegion region) {
        // Null Options fall back to the defaults of new Options().
        this(region, null);
    }

    /**
     * Options map onto fields under other names: appBarVisible becomes drawerLockable, fullscreen
     * becomes useAltDrawer, and drawerDefault sets both usesDrawer and adsEnabled. With default
     * Options, appBarVisible is false, so attachContent later turns the drawer indicator off and
     * locks the drawer closed.
     */
    protected MfmActivity(UiRegion region, Options options) {
        if (options == null) {
            options = new Options();
        }
        this.region = region;
        this.rootScreen = options.rootScreen;
        this.drawerToggleEnabled = options.withDrawerToggle;
        this.hasToolbar = options.withToolbar;
        this.drawerLockable = options.appBarVisible;
        this.usesDrawer = this.adsEnabled = options.drawerDefault;
        this.useAltDrawer = options.fullscreen;
        this.appbarRatio = options.appbarRatio;
        this.transparentStatusBar = options.transparentStatusBar;
    }

    public UiRegion getRegion() {
        return region;
    }

    public UiRegion getRegionCompat() {
        return getRegion();
    }

    /**
     * Changes the region and notifies the region store when the backstack record reports so.
     */
    public void setRegion(UiRegion region) {
        // Compared by identity, so setting the same instance does nothing; the region store hears
        // of a change only when this activity's backstack record is current.
        if (this.region != region) {
            this.region = region;
            if (ActivityBackstack.getRecord(this).isCurrent()) {
                regionStore.notifyRegionListeners(this.region);
            }
        }
    }

    public String getRegionCode() {
        // Null when no region is set; getRegionTitle passes that null on to Screen.resolveName.
        return region == null ? null : region.name;
    }

    public String getRegionTitle() {
        return Screen.resolveName(getRegionCode());
    }

    @Override
    protected final void onPreCreate() {
        // A LayoutInflater accepts only one factory, and setting a second throws, so the wrapper
        // is installed here before any layout is inflated.
        getLayoutInflater().setFactory2(new ViewInflaterWrapper(getDelegate()));
    }

    @Override
    protected final void onCreated(Bundle savedInstanceState) {
        // A region passed in the intent replaces the one given to the constructor.
        UiRegion region = (UiRegion) AndroidUtils.getExtra(getIntent(), REGION_EXTRA_KEY);
        if (region != null) {
            setRegion(region);
        }
        onRestoreState(savedInstanceState);
        updateVisibility();
        if (hasToolbar)
            ViewListeners.setOnToolbarMenuItemClickListener(toolbar, MfmActivity.this::handleMenuItemClick);
        // The following steps run only on the first creation, not when the activity is recreated.
        if (isFirstCreate()) {
            // Dialog activities leave the active feature as it is; other screens switch
            // FeatureHolder to their region's feature when it differs, and a null feature is never
            // set.
            if (!(this instanceof DialogActivity)) {
                InternalFeature newFeature = this.region == null ? null : this.region.feature;
                FeatureHolder holder = ResourceUtils.injector.getInstance(FeatureHolder.class);
                if (newFeature != null && !LangUtils.equalsNullSafe(holder.getFeature(), newFeature))
                    holder.setFeature(newFeature);
            }

            Runnable runnable = (Runnable) AndroidUtils.getExtra(getIntent(), RUNNABLE_EXTRA_KEY);
            if (runnable != null) {
                runnable.run();
            }

            // The deep-link target region is tried at once; with the default handleDeepLink and no
            // intent it is simply marked handled.
            pendingRegion = DeepLinkNavigator.getTargetRegion(getIntent());
            handleRegionIntent(null);
        }

        // The floating menu presenter is shown for the region only while the session is valid;
        // onScreenResumed does the same on each resume.
        if (session.isSessionValid())
            analyticsTrackerProvider.get().show(this.region, this);
    }

    /**
     * The How it works item is handled here and consumes the click. Other items log an event named
     * from the upper-cased title, for example a title of Edit gives BUTTON_EDIT and an untitled
     * item with id 42 gives BUTTON_42, and then go to onMenuItemClicked, which returns false
     * unless overridden.
     */
    private boolean handleMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_HOW_IT_WORKS_ID) {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                    .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_HOW_IT_WORKS")
            );
            HowItWorksActivity.showHelpForAny(getFragmentRegionCode(), getRegionCode());
            return true;
        }

        CharSequence itemTitle = menuItem.getTitle();
        String eventTitle = StringUtils.upperCase(StringUtils.isEmpty(itemTitle) ?
                String.valueOf(menuItem.getItemId()) : itemTitle.toString());
        Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_" + eventTitle)
        );

        return onMenuItemClicked(menuItem);
    }

    @Override
    protected final void onPostCreated() {
        if (drawerToggle != null) {
            // Syncs the toggle icon with the drawer's open state after creation; the toggle exists
            // only with a drawer and its toggle enabled.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void injectFields() {
        super.injectFields();
    }

    @Override
    protected final void onStarted() {
        // Incremented here and decremented in onStopped, both skipped during configuration
        // changes, so the busy count stays balanced across a rotation.
        if (!isChangingConfigurations()) {
            MfmApp.incrementBusyCount();
        }
        KeepAppProcessAliveService.stop(getMfmApp());
        ForeSeeSurveyManager.trackScreenView(getRegionCode());
        // The hook runs on every start, before styling and view tracking are applied to the decor
        // view, so views it adds are included.
        onPreCreate2();
        View rootView = getWindow().getDecorView();
        StyleApplier.apply(rootView);
        ViewAnalytics.trackViewTree(rootView);

        // Determine post-enter popup
        final InternalFeature newFeature = region == null ? null : region.feature;
        // The post-enter popup needs a region feature, a valid session and an authenticated user.
        if (newFeature == null || !session.isSessionValid() || !authManager.isAuthenticated())
            return;

        FeatureSettings settings = featureSettingsProvider.get().getFeatureSettingsFor(newFeature);
        if (ResourceUtils.injector.getInstance(FeatureHolder.class).isActive()) {
            FeatureScopedFlags flag = popupProvider.get();
            // The flag is set before showing, so the popup appears once per FeatureScopedFlags
            // instance while its active flag stays true.
            if (settings != null && settings.postEnterPopup != null && flag != null && !flag.active) {
                flag.active = true;
                MfmUtils.showPopup(settings.postEnterPopup, null);
            }
        }
    }

    /**
     * Acts only when the secure flag feature is on and the user is authenticated; otherwise the
     * window flags are left as they were. FLAG_SECURE blocks screenshots and screen recording of
     * the window, and it is cleared when the institution allows screenshots or the user-scoped
     * flag is enabled.
     */
    private void updateSecureFlag() {
        if (featureFlags.secureFlagEnabled && authManager.isAuthenticated()) {
            Boolean screenshotsAllowedByInstitution = appConfig.getLastLoggedUser().takingScreenshotsEnabled;
            if (screenshotsAllowedByInstitution || ResourceUtils.injector.getInstance(UserScopedFlag.class).getEnabled()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    @Override
    protected final void onResumed() {
        // A pending root intent is handed to this screen, which finishes; all resume work,
        // including analytics and UI refresh, is then skipped.
        if (handleIntent(MfmApp.pendingLivePersonIntent)) {
            return;
        }

        // The secure flag is set before the subclass refresh so the window is protected from the
        // first resumed frame.
        updateSecureFlag();
        Analytics2.logActivity(this);
        onRefreshUi();

        // WebView
        List<WebView> webViews = AndroidUtils.findViewsOfType(getWindow().getDecorView(), WebView.class);
        // Mirrors onPaused: each WebView resumes and its timers restart, since WebView timers are
        // paused with the screen.
        for (View v : webViews) {
            WebView wv = (WebView) v;
            wv.onResume();
        }
        WebViewHelper.resumeTimersFor(webViews.toArray(new WebView[0]));

        // The delayed invalidate is skipped if the activity is no longer resumed by the time it
        // runs.
        AndroidUtils.mainHandler.postDelayed(MfmActivity.this::refreshLayout, 50);

        onScreenResumed();
    }

    private void refreshLayout() {
        if (isResumed()) {
            if (rootLayout != null)
                rootLayout.invalidate();
        }
    }

    @Override
    protected final void setupListeners() {
        // The current activity is set only for the hook's duration and cleared in finally, even if
        // the hook throws.
        ResourceUtils.setCurrentActivity(this);
        try {
            onModelUpdate();
        } finally {
            ResourceUtils.clearCurrentActivity();
        }
    }

    /**
     * Runs on each model change: refreshes drawer badges and ads, retries a pending deep link,
     * calls the subclass data refresh, then rebuilds toolbar items and the FAB offset, so later
     * steps see what onRefreshData changed.
     */
    @Override
    protected final void setupContent() {
        ResourceUtils.setCurrentActivity(this);
        try {
            tracer.start(getClass().getSimpleName() + "#enhancedOnModelChanged");
            if (adsEnabled && adController != null) {
                // Badges refresh only with a valid session and a region whose allowBack is not
                // FALSE; a null allowBack counts as allowed.
                if (session.isSessionValid() && (region == null || !Boolean.FALSE.equals(region.getAllowBack()))) {
                    adController.refreshBadges();
                }
                if (!adsShown) {
                    adsShown = targetedAdsManager.showDrawerAds();
                }
            }

            // Retried on every model change until handleDeepLink reports the region handled.
            handleRegionIntent(null);
            if (!adsRequested) {
                adsRequested = targetedAdsManager.showTopAds();
            }

            onRefreshData();
            updateAccountSelector();

            if (hasToolbar && toolbar != null) {
                Menu menu = toolbar.getMenu();
                // remove "How it works" menu item to add it again if it's applicable
                menu.removeItem(MENU_HOW_IT_WORKS_ID);
                if (HowItWorksActivity.hasHelpFor(getFragmentRegionCode(), getRegionCode())) {
                    menu.add(Menu.NONE, MENU_HOW_IT_WORKS_ID, Menu.NONE, R.string.menuHowItWorks)
                            .setIcon(R.drawable.mask_info)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    tintMenuIcons(menu);
                }
            }

            if (hasToolbar && collapsingToolbar != null)
                collapsingToolbar.requestLayout();

            // Computed last, after the subclass refresh may have shown or hidden offset views.
            recomputeFabOffset();
        } finally {
            tracer.stop(getClass().getSimpleName() + "#enhancedOnModelChanged");
            ResourceUtils.clearCurrentActivity();
        }
    }

    /**
     * Uses the first active MfmFragment; returns null when there is none or its region is null.
     */
    public String getFragmentRegionCode() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MfmFragment) {
            UiRegion fragmentRegion = ((MfmFragment) fragment).region;
            return fragmentRegion != null ? fragmentRegion.name : null;
        }
        return null;
    }

    private static boolean isPageFragment(Fragment fragment) {
        return fragment instanceof MfmFragment && ((MfmFragment) fragment).isFragmentActive();
    }

    public Fragment getCurrentFragment() {
        // IterableUtils.find returns the first fragment that matches, or null.
        return IterableUtils.find(getSupportFragmentManager().getFragments(),
                MfmActivity::isPageFragment
        );
    }

    @Override
    protected final void handleBackPressed() {
        // Back first closes an open drawer, then collapses an open FAB menu, and only when neither
        // applies navigates back.
        if (adController != null && adController.isDrawerOpen()) {
            adController.closeDrawer();
        } else if (!fabController.collapseIfOpen()) {
            navigateBack();
        }
    }

    @Override
    protected final void onRunGuarded() {
        onStateRestored();
    }

    @Override
    protected final void onPaused() {
        // WebView
        List<WebView> webViews = AndroidUtils.findViewsOfType(getWindow().getDecorView(), WebView.class);
        for (View v : webViews) {
            WebView wv = (WebView) v;
            wv.onPause();
        }
        WebViewHelper.releaseViews(webViews);

        onPauseHook();
        Analytics2.logAppOpen();
        updateSecureFlag();
    }

    @Override
    protected final void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Request codes the permission handler recognises stop there; all others go to
        // onActivityResultCustom.
        if (!uiHelper.onActivityResult(requestCode)) {
            onActivityResultCustom(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onStopped() {
        if (!isChangingConfigurations()) {
            MfmApp.decrementBusyCount();
        }
        onStopHook();
    }

    /**
     * All setContentView overloads route into attachContent without header layouts; the content
     * always fills the coordinator layout.
     */
    @Override
    public final void setContentView(int layoutResId) {
        inflateContent(layoutResId, 0, 0);
    }

    @Override
    public final void setContentView(View view) {
        attachContent(view, 0, 0);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        // View holds the body only. Header is optionally inflated separately
        attachContent(view, 0, 0);
    }

    /**
     * Header arguments are layout ids, 0 meaning none; they are used only when the activity has a
     * toolbar.
     */
    protected final void inflateContent(int contentChild, int pinnedHeaderChild, int collapsingBodyChild) {
        attachContent(ViewListeners.inflateStyledView(contentChild, null), pinnedHeaderChild, collapsingBodyChild);
    }

    protected void attachContent(View view, int pinnedHeaderChild, int collapsingBodyChild) {
        // An open-action deep link turns the drawer off, so the screen uses the plain root layout
        // and isDrawerUsed then returns false.
        DeepLinkTarget deepLinkTarget = (DeepLinkTarget) AndroidUtils.getExtra(getIntent(), DeepLinkNavigator.TARGET_EXTRA_KEY);
        if (deepLinkTarget != null && deepLinkTarget.action == DeepLinkAction.ACTION_OPEN) {
            usesDrawer = false;
        }

        View root = ViewListeners.inflateStyledView(usesDrawer ? R.layout.drawer_root_layout : R.layout.root_content_layout, null);
        rootLayout = root.findViewById(R.id.rootCoordinatorLayout);

        contentView = view;
        contentView.setTag(R.id.mainContentTag, true);
        rootLayout.addView(contentView);
        // After addView the content has CoordinatorLayout params, which are forced to fill the
        // parent so the scrolling behavior can place it.
        CoordinatorLayout.LayoutParams bodyParams = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
        bodyParams.width = CoordinatorLayout.LayoutParams.MATCH_PARENT;
        bodyParams.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;

        appBarLayout = rootLayout.findViewById(R.id.appbarLayout);
        collapsingToolbar = appBarLayout.findViewById(R.id.collapsingToolbarLayout);
        toolbar = root.findViewById(R.id.toolbar);

        FilterTouchesWhenObscuredLinearLayout adWrapper = root.findViewById(R.id.adWrapperRoot);
        adWrapper.setTopIgnoreProtectionView(toolbar);
        getWindow().getDecorView();
        // Floating windows, such as dialogs, keep the default layout. Other windows lay out behind
        // the status bar and handle system insets in applyWindowInsets.
        if (!getWindow().isFloating()) {
            final int filler = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // Stable layout shape
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Pretend fullscreen
            ;
            getWindow().getDecorView().setSystemUiVisibility(filler);
            if (transparentStatusBar) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            ViewCompat.setOnApplyWindowInsetsListener(adWrapper, (v, insets) ->
                    applyWindowInsets(root, v, insets)
            );

            // With a drawer, the status bar inset view is shown, and the overlay only when the
            // status bar is transparent.
            if (usesDrawer) {
                root.findViewById(R.id.drawerStatusbarInset).setVisibility(View.VISIBLE);
                if (transparentStatusBar) {
                    root.findViewById(R.id.drawerStatusbarOverlay).setVisibility(View.VISIBLE);
                }
            }
        }
        if (hasToolbar) {
            // The body scrolls under the app bar through these behaviors, which exist only with a
            // toolbar.
            bodyParams.setBehavior(new AppBarScrollingBehavior());
            ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new FixAppBarLayoutBehavior());

            if (MfmApplication.DebugFlags.debuggable) {
                DebugActivity.onNavigationClicked(toolbar);
            }
            if (usesDrawer) {
                drawerLayout = root.findViewById(R.id.drawerLayout);
                // Drawer creation is delayed 500 ms and then waits for attachment;
                // createDrawerIfCurrent builds it only if this activity is still current.
                AndroidUtils.postOnce(MfmActivity.this::scheduleDrawerCreation, 500);
                if (drawerToggleEnabled) {
                    drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(MfmActivity.this,
                            drawerLayout,
                            toolbar,
                            session.isSessionValid() ? R.string.accessibilityMainMenuButton : R.string.accessibilityLoginMenuButton,
                            R.string.accessibilityCloseMenuButton) {
                        @Override
                        public void onDrawerStateChanged(int newState) {
                            super.onDrawerStateChanged(newState);
                            if (newState == DrawerLayout.STATE_DRAGGING) {
                                // Dragging the drawer or opening it clears text focus, and opening
                                // also hides the keyboard.
                                AndroidUtils.clearEditFocus();
                            }
                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            super.onDrawerOpened(drawerView);
                            AndroidUtils.hideKeyboardOnTopActivity();
                            AndroidUtils.clearEditFocus();
                        }
                    };
                    drawerLayout.addDrawerListener(drawerToggle);
                    // The indicator shows only when both the toggle and drawerLockable are
                    // enabled; with default Options drawerLockable is false, so the indicator is
                    // off and the drawer is locked closed.
                    drawerToggle.setDrawerIndicatorEnabled(drawerToggleEnabled && drawerLockable);
                    if (!drawerLockable) {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                    // When the drawer indicator is off, the toolbar navigation button goes back
                    // instead of opening the drawer.
                    drawerToggle.setToolbarNavigationClickListener(MfmActivity.this::onFabClicked);
                } else {
                    // no navigation
                    toolbar.setNavigationIcon((Drawable) null);
                }
            } else {
                // Without a drawer, the navigation button goes back.
                toolbar.setNavigationOnClickListener(MfmActivity.this::onNavigationClicked);
            }
            if (pinnedHeaderChild != 0) {
                ViewListeners.inflateStyledView(pinnedHeaderChild, appBarLayout.findViewById(R.id.appbarPinnedPart));
            }
            if (collapsingBodyChild != 0) {
                ViewListeners.inflateStyledView(collapsingBodyChild, appBarLayout.findViewById(R.id.appbarCollapsingPart));
            }
        } else {
            // Without a toolbar the app bar is hidden and given zero height, so the content starts
            // at the top.
            appBarLayout.setVisibility(View.GONE);
            appBarLayout.getLayoutParams().height = 0;
        }

        // If there is a removable tab layout, move it to the toolbar (inside the app bar)
        View rmTabRoot = view.findViewById(R.id.removableTabLayout);
        if (rmTabRoot != null) {
            ViewManager parent = (ViewManager) rmTabRoot.getParent();
            parent.removeView(rmTabRoot);
            // Params are converted to AppBarLayout params because the tab layout now sits directly
            // in the app bar.
            rmTabRoot.setLayoutParams(new AppBarLayout.LayoutParams(rmTabRoot.getLayoutParams()));
            appBarLayout.addView(rmTabRoot);

            ViewCompat.setElevation(appBarLayout, 0.0F);
        }

        // The root replaces the whole window content; findViewById calls from here on search it.
        super.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );

        View collapsingPart = findViewById(R.id.appbarCollapsingPart);
        View backgroundPart = findViewById(R.id.appbarBackgroundContainer);

        // The collapsing part and background fade as the app bar scrolls away, through
        // applyScrollAlpha.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) ->
                applyScrollAlpha(collapsingPart, backgroundPart, appBarLayout, verticalOffset)
        );
        ViewListeners.disableWebViewFormSave(getWindow().getDecorView());
        // The footer view's height then follows the FAB footprint through the bottom margin
        // listener.
        registerBottomOffsetView(root.findViewById(R.id.fabFooterView));
    }

    /**
     * Applies left, right and bottom insets as padding on the wrapper and drawer, and passes only
     * the top inset on so the app bar can handle it. For insets left 0, top 63, right 0, bottom
     * 126 on a wrapper with zero padding, it sets padding 0, 0, 0, 126 and returns insets holding
     * only top 63.
     */
    private WindowInsetsCompat applyWindowInsets(View rootView, View v, WindowInsetsCompat insets) {
        int newTopInset = insets.getSystemWindowInsetTop();
        // Listeners and the collapsing toolbar react only when the top inset changes.
        if (topInset != newTopInset) {
            topInset = newTopInset;
            for (InsetListener r : insetListeners) {
                r.onTopInsetChanged(newTopInset);
            }

            collapsingToolbar.requestLayout();
        }

        // When the padding already matches, it is not set again, which avoids a repeated layout
        // pass; the insets are still consumed.
        if (insets.getSystemWindowInsetLeft() == v.getPaddingLeft()
                && insets.getSystemWindowInsetRight() == v.getPaddingRight()
                && insets.getSystemWindowInsetBottom() == v.getPaddingBottom()) {
            return insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), 0, 0);
        }
        v.setPadding(
                insets.getSystemWindowInsetLeft(),
                0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom()
        );
        if (usesDrawer) {
            rootView.findViewById(R.id.drawer).setPadding(
                    insets.getSystemWindowInsetLeft(),
                    0,
                    insets.getSystemWindowInsetRight(),
                    insets.getSystemWindowInsetBottom()
            );
        }

        // Consume insets
        insets = new WindowInsetsCompat(insets);
        insets = insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), 0, 0);
        return insets;
    }

    /** Builds the drawer's items again, for when the member's features changed. */
    public void rebuildDrawer() {
        // Does nothing until the drawer has been created.
        if (adController != null) {
            adController.rebuildItems();
        }
    }

    /** Passes a feature change to this screen's drawer. */
    public void onDrawerFeatureUpdated(InternalFeature feature) {
        if (adController != null) {
            // Unlike notifyFeatureChanged, this passes the feature on whether or not adsEnabled is
            // set.
            adController.onFeatureUpdated(feature);
        }
    }

    private void scheduleDrawerCreation() {
        // Waits until the activity is attached before the current-activity check.
        getState().runWhenAttached(MfmActivity.this::createDrawerIfCurrent);
    }

    private void createDrawerIfCurrent() {
        // Skipped when another activity became current during the delay; useAltDrawer, from the
        // fullscreen option, picks the default drawer.
        if (this == ResourceUtils.currentActivity()) {
            adController = useAltDrawer ?
                    adControllerFactory.createDefaultDrawer(drawerLayout) :
                    adControllerFactory.createDrawer(drawerLayout);
            // Same badge and drawer-ad steps as setupContent, for when the model changed before
            // the drawer existed.
            if (adsEnabled) {
                adController.refreshBadges();
                if (!adsShown)
                    adsShown = targetedAdsManager.showDrawerAds();
            }
        }
    }

    private void onFabClicked(View view) {
        performBack();
    }

    private void onNavigationClicked(View view) {
        performBack();
    }

    /**
     * alpha = 1 - |offset| / height of the collapsing part. For a height of 200 and offset -50
     * alpha is 0.75; at offset -200, fully collapsed, it is 0.
     */
    private static void applyScrollAlpha(View collapsingContent, View background, AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = 1f - Math.abs(verticalOffset) / (float) collapsingContent.getHeight();

        background.setAlpha(alpha);

        if (collapsingContent != null) {
            collapsingContent.setAlpha(alpha);
        }
    }

    /**
     * Logs a BUTTON_BACK event and runs the platform back handling, which reaches
     * handleBackPressed, with this activity set as current.
     */
    private void performBack() {
        ResourceUtils.setCurrentActivity(this);
        try {
            Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                    .put(AnalyticsMetaField.SCREEN, ViewAnalytics.getCurrentLabel())
                    .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                    .put(AnalyticsMetaField.RESULT_KEY, "BUTTON_BACK")
            );
            onBackPressed();

        } finally {
            ResourceUtils.clearCurrentActivity();
        }
    }

    protected void inflateMenu(int menuId) {
        // The menu is fetched before inflating; it is the same object, so onMenuReady and tinting
        // see the new items.
        Menu menu = toolbar.getMenu();
        toolbar.inflateMenu(menuId);
        onMenuReady(menu);
        tintMenuIcons(menu);
    }

    protected void addMenuItem(int groupId, int itemId, int order, int title, int icon) {
        Menu menu = toolbar.getMenu();
        MenuItem menuItem = menu.add(groupId, itemId, order, title)
                .setIcon(icon);
        // Only items with an icon are shown as toolbar actions; the others stay in the overflow.
        if (icon > 0)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        tintMenuIcons(menu);
    }

    /**
     * Needs both the feature flag and the title setting. In a listed region with a valid session
     * and more than one account, the item shows the selected member's account display name;
     * otherwise, or when that account cannot be found, the item is removed.
     */
    private void updateAccountSelector() {
        if (BooleanUtils.isNotTrue(featureFlags.accountSelectorEnabled)
                || BooleanUtils.isNotTrue(featureFlags.uiSettings.titleSettings.showAccountSelector)) {
            return;
        }
        Menu menu = toolbar.getMenu();
        if (REGIONS_WITH_ACCOUNT_SELECTOR.contains(getRegion())
                && session.isSessionValid() && accountsProvider.get().accounts.size() > 1) {
            String memberId = selectedMemberProvider.get().memberId;
            MemberAccount memberAccount = memberId == null ? null : accountsProvider.get().findAccount(memberId);
            if (memberAccount == null) {
                menu.removeItem(MENU_ACCOUNT_SELECTOR_ID);
                return;
            }

            MenuItem accountSelectorMenu = menu.findItem(MENU_ACCOUNT_SELECTOR_ID);
            // The item and its action view are created once and reused, and only the title text is
            // updated on later calls.
            if (accountSelectorMenu == null) {
                View accountAccountTitleView = ViewListeners.inflateStyledView(R.layout.menu_item_member_number, null);
                accountSelectorMenu = menu.add(Menu.NONE, MENU_ACCOUNT_SELECTOR_ID, Menu.NONE, R.string.menuAccountSelector);
                accountSelectorMenu.setActionView(accountAccountTitleView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            TextView memberAccountTitle = accountSelectorMenu.getActionView().findViewById(R.id.memberNumberDropdownMenuItem);
            memberAccountTitle.setText(memberAccount.displayName);
        } else {
            menu.removeItem(MENU_ACCOUNT_SELECTOR_ID);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(ResourceUtils.getTitle(titleId));
    }

    @Override
    public void setTitle(final CharSequence title) {
        updateTitle(title, title);
    }

    /**
     * In the app-name title mode the institution name prefixes the title: with name N and title
     * Transfers the toolbar shows N - Transfers, and with no title just N. A non-blank title is
     * parsed as HTML; a blank one clears the toolbar title.
     */
    public void updateTitle(final CharSequence screenTitle, final CharSequence screenName) {
        String titleString = StringUtils.trimToNull(LangUtils.toStringOrNull(screenTitle));
        if ("FINAME_APPTITLE_SCREENNAME".equalsIgnoreCase(
                featureFlags.uiSettings.titleSettings.titleMode) && appConfig.name != null) {
            titleString = titleString == null ? appConfig.name : appConfig.name + " - " + titleString;

        }
        // A blank title is set as null
        toolbar.setTitle(StringUtils.isBlank(titleString) ? StringUtils.trimToNull(titleString) : AndroidUtils.fromHtml(titleString));

        // The window title, which accessibility services announce, is built from the screen name
        // and is left unchanged when that name is empty.
        if (StringUtils.isNotEmpty(screenName)) {
            super.setTitle(AccessibilityUtils.replaceSymbols(
                    MfmApp.getString(R.string.accessibilityScreenName, "title", screenName.toString())));
        }
    }

    /**
     * Sets only the window title, without touching the toolbar.
     */
    protected void setWindowTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }

        // The first menu key down passes through; further downs while the key is held are consumed
        // until the up event clears the flag.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (menuKeyDown) {
                    return true;
                } else {
                    menuKeyDown = true;
                    break;
                }

            case KeyEvent.ACTION_UP:
                menuKeyDown = false;
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onKeyDown(int code, KeyEvent event) {
        // Every hardware key press is recorded for analytics before normal handling.
        ViewAnalytics.trackHardwareKey(code);
        return super.onKeyDown(code, event);
    }

    @Override
    public void startActivity(Intent intent) {
        // A negative request code returns no result, so this acts as a plain start while sending
        // every start through startActivityForResult.
        startActivityForResult(intent, -1);
    }

    protected void startActivityAndFinish(Class<? extends Activity> activityClass) {
        // The new activity is started before this one finishes.
        startActivityForResult(new Intent(this, activityClass), -1);
        finish();
    }

    /**
     * Adds an empty footer to the list whose height follows the FAB offset.
     */
    public void addListFooter(ListView listView) {
        View footer = new View(this);
        // The footer is not selectable and hides itself while no FAB is visible.
        listView.addFooterView(footer, null, false);
        registerBottomOffsetView(footer);
    }

    public void registerBottomOffsetView(View v) {
        // Null views are ignored; the view is sized at once because registering a listener
        // notifies it right away.
        if (v == null)
            return;
        addBottomMarginListener(margin -> applyBottomOffset(v, margin));
    }

    private static void applyBottomOffset(View footer, Integer bottomOffset) {
        ViewGroup.LayoutParams footerLp = footer.getLayoutParams();
        // Height is changed and a layout requested only when it differs; a null offset hides the
        // view and keeps its old height.
        if (bottomOffset != null && footerLp != null && footerLp.height != bottomOffset) {
            footerLp.height = bottomOffset;
            footer.requestLayout();
        }
        AndroidUtils.setVisible(footer, bottomOffset != null);
    }

    public void addRecyclerBottomSpace(@Nonnull RecyclerView rv) {
        // The stored space is used the next time the RecyclerView computes item offsets.
        BottomSpaceDecoration decorator = new BottomSpaceDecoration();
        rv.addItemDecoration(decorator);
        addBottomMarginListener(bottomOffset -> setBottomSpace(decorator, bottomOffset));
    }

    private static void setBottomSpace(BottomSpaceDecoration decorator, Integer bottomOffset) {
        decorator.bottomSpace = bottomOffset;
    }

    /**
     * The listener receives the space taken by a visible FAB (height plus bottom margin), or null.
     */
    public void addBottomMarginListener(@Nonnull Consumer2<Integer> listener) {
        // The new listener is called right away with the current value, along with all the others.
        bottomMarginListeners.add(listener);
        notifyBottomMarginListeners();
    }

    protected void registerOffsetViews(View... views) {
        // Views stay registered for the activity's lifetime.
        bottomOffsetViews.addAll(Arrays.asList(views));
        recomputeFabOffset();
    }

    /**
     * Bottom margin = default margin + heights of the visible registered views and of the active
     * fragment's attached views. With a default of 16 and visible views of 48 and 56, the FAB
     * margin becomes 120. Does nothing before start or when no FAB is present.
     */
    void recomputeFabOffset() {
        if (!isStarted())
            return;

        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        if (fab == null) {
            return;
        }
        ViewGroup.MarginLayoutParams fabLp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
        /// Assign default if not previously assigned
        if (defaultFabBottomMargin == null) {
            defaultFabBottomMargin = fabLp.bottomMargin;
        }

        // Accumulation uses local array to update its value in the loop
        int[] margin = {defaultFabBottomMargin};

        // Collected into a set, so a view registered both here and by the fragment is counted
        // once.
        Set<View> affectingViews = new HashSet<>(bottomOffsetViews);
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof MfmFragment) {
            MfmFragment mfmFragment = (MfmFragment) currentFragment;
            if (mfmFragment.isFragmentActive()) {
                affectingViews.addAll(mfmFragment.attachedViewsReadOnly);
            }
        }

        for (View v : affectingViews) {
            if (AndroidUtils.isVisible(v)) {
                int vHeight = v.getHeight();
                margin[0] += vHeight;
            }
        }
        setFabBottomMargin(margin[0]);
    }

    private void scheduleFabAnimation() {
        com.google.common.base.Preconditions.checkNotNull(fabBaseState);
        // Posts only when the target differs from the base and no post is already queued.
        if (!(!fabBaseState.isSameAs(fabTargetState) && !fabAnimationPending)) {
            return;
        }

        fabAnimationPending = true;
        ActivityContext activityContext = getState();
        // The animation is posted and then waits until the activity is in the foreground.
        AndroidUtils.postToMainThread(
                () -> runFabAnimation(activityContext));
    }

    private void runFabAnimation(ActivityContext activityContext) {
        activityContext.runWhenForeground(MfmActivity.this::animateFab);
    }

    private void animateFab() {
        // Cleared first so a state change made during this animation can queue the next one.
        fabAnimationPending = false;

        final FabState finalState = fabTargetState;
        final FloatingActionButton fab = findViewById(R.id.floatingActionButton);

        if (fabAnimator != null && fabAnimator.isRunning()) {
            fabAnimator.cancel();
        }

        // Animate the target value
        if (finalState.visible) {
            // Ensure visibility so animation works
            AndroidUtils.setVisible(fab, true);
        }

        Animator fabAlphaAnimator = ViewAnimations.animateFloat(fab, View.ALPHA, fabBaseState.getAlpha(), finalState.getAlpha(),
                () -> applyFabState(fab, finalState)
        );
        Animator fabMarginAnimator = ViewAnimations.animateInt(fab, ViewAnimations.MARGIN_BOTTOM, fabBaseState.bottomMargin, finalState.bottomMargin,
                MfmActivity.this::notifyBottomMarginListeners);
        fabAnimator = new AnimatorSet();
        fabAnimator.playTogether(fabAlphaAnimator, fabMarginAnimator);
        fabAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The finished target becomes the base, alpha and margin are set to exact values,
                // and a target changed during the animation starts a follow-up run.
                fabBaseState = finalState;
                fab.setAlpha(fabBaseState.getAlpha());
                ViewGroup.MarginLayoutParams fabLp = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
                fabLp.bottomMargin = fabBaseState.bottomMargin;
                scheduleFabAnimation();
            }
        });
        fabAnimator.start();
    }

    private static void applyFabState(FloatingActionButton fab, FabState state) {
        AndroidUtils.setVisible(fab, state.visible);
    }

    public void showFab(FabBuilder fab) {
        showFab(fab, true);
    }

    /**
     * The first call inflates the FAB into the root layout, at alpha 0 when visible or else
     * INVISIBLE, with a hidden base state; the fade-in is scheduled through recomputeFabOffset.
     * Later calls replace the layout params and target visible whatever the visible argument is.
     */
    public void showFab(FabBuilder fab, boolean visible) {
        FloatingActionButton fabView = findViewById(R.id.floatingActionButton);
        if (fabView == null) {
            fabView = (FloatingActionButton) ViewListeners.inflateStyledView(R.layout.floating_button, null);
            rootLayout.addView(fabView, fab.layoutParams);
            if (visible) {
                fabView.setAlpha(0f);
            } else {
                fabView.setVisibility(View.INVISIBLE);
            }

            fabBaseState = new FabState(false, fab.layoutParams.bottomMargin);
            fabTargetState = new FabState(visible, fab.layoutParams.bottomMargin);
        } else {
            fabView.setLayoutParams(fab.layoutParams);
            setFabVisible(true);
            setFabBottomMargin(fab.layoutParams.bottomMargin);
        }

        fabView.setContentDescription(fab.contentDescription);
        fabView.setTag(R.id.analyticsLabel, fab.label);
        fabView.setImageResource(fab.iconRes);
        ViewListeners.setOnClickListener(fabView, fab.onClick);
        recomputeFabOffset();
    }

    /**
     * Reports null when there is no FAB or its alpha is 0; otherwise measured height plus the
     * default margin, for example 56 + 16 = 72, or plus the current margin before a default is
     * captured.
     */
    private void notifyBottomMarginListeners() {
        if (bottomMarginListeners.isEmpty())
            return;

        Integer fabHeightOrNull = null;
        final FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        if (fab != null && !ByteArrayUtils.floatEquals(fab.getAlpha(), 0f)) {
            AndroidUtils.measureView(fab);
            int height = fab.getMeasuredHeight();
            fabHeightOrNull = height + (defaultFabBottomMargin != null ? defaultFabBottomMargin :
                    ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin);
        }
        for (Consumer2<Integer> listener : bottomMarginListeners) {
            listener.accept(fabHeightOrNull);
        }
    }

    /**
     * Retargets to hidden only when a FAB exists, since setFabVisible requires the base state
     * that showFab creates.
     */
    public void hideFab() {
        FloatingActionButton fab = findViewById(R.id.floatingActionButton);
        if (fab != null) {
            setFabVisible(false);
        }
    }

    public void onScreenResumed() {
        // Drawer items are rebuilt on each resume, but only while navigation is enabled.
        if (adsEnabled && adController != null) {
            adController.rebuildItems();
        }
        if (session.isSessionValid()) {
            analyticsTrackerProvider.get().show(region, this);
        }
    }

    public void notifyFeatureChanged(InternalFeature feature) {
        if (adsEnabled && adController != null) {
            adController.onFeatureUpdated(feature);
        }
    }

    protected void setContentBackground(int backgroundId) {
        // The argument is used as a color value, not a resource id.
        if (drawerLayout != null)
            drawerLayout.setBackgroundColor(backgroundId);
        appBarLayout.setBackgroundColor(backgroundId);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link's region wins over a plain region extra; with neither, the intent goes to
        // onNewRegionIntent.
        DeepLinkTarget deepLink = (DeepLinkTarget) AndroidUtils.getExtra(intent, DeepLinkNavigator.TARGET_EXTRA_KEY);
        UiRegion targetRegion = deepLink != null ? deepLink.getRegion() : null;
        if (targetRegion == null) {
            targetRegion = (UiRegion) AndroidUtils.getExtra(intent, REGION_EXTRA_KEY);
        }
        if (targetRegion != null) {
            // Activity was already created
            pendingRegion = targetRegion;
            regionHandled = false;
            // Clearing these flags stops handleDeepLink, when it starts this stored intent, from
            // having it delivered back to this same instance through onNewIntent.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP & ~Intent.FLAG_ACTIVITY_SINGLE_TOP);
            setIntent(intent);
            ResourceUtils.setCurrentActivity(this);
            handleRegionIntent(intent);
            ResourceUtils.clearCurrentActivity();
        } else {
            onNewRegionIntent(intent);
        }
    }

    protected void navigateBack() {
        // Default back handling of the base activity; subclasses override this to change where
        // back leads.
        super.handleBackPressed();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission handler is told after the platform handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        uiHelper.onPermissionsResult(requestCode);
    }

    public void askPermissions(int requestCode, String... permissions) {
        // Defaults along the chain: no rationale, no tag, not forced, external handling and retry
        // allowed.
        askPermissionsWithTag(0, null, requestCode, permissions);
    }

    public void askPermissionsWithTag(int rationaleStringId, Object tag, int requestCode, String... permissions) {
        askPermissionsWithRationale(rationaleStringId, tag, requestCode, false, permissions);
    }

    public void askPermissionsWithRationale(int rationaleStringId, Object tag, int requestCode, boolean force, String... permissions) {
        askPermissionsFull(rationaleStringId, tag, requestCode, force, true, true, permissions);
    }

    public void askPermissionsFull(int rationaleStringId, Object tag, int requestCode, boolean force,
                                   boolean allowExternal, boolean allowRetry, String... permissions) {
        uiHelper.requestPermissions(rationaleStringId, tag, requestCode, force, allowExternal, allowRetry, permissions);
    }

    private void handleRegionIntent(Intent deepLinkIntent) {
        // Once handled, later calls do nothing until onNewIntent resets the flag.
        if (!regionHandled)
            regionHandled = handleDeepLink(pendingRegion, deepLinkIntent);
    }

    /**
     * The default treats every region as handled; with an intent it starts it and finishes this
     * activity. An override returning false leaves the region pending, to be retried on the next
     * setupContent.
     */
    protected boolean handleDeepLink(UiRegion targetRegion, Intent deepLinkIntent) {
        if (deepLinkIntent != null) {
            startActivity(deepLinkIntent);
            finish();
        }
        return true;
    }

    /**
     * mutate gives each icon its own state, so tinting does not change other uses of the same
     * drawable; SRC_IN keeps the icon shape and replaces its color.
     */
    private static void tintMenuIcons(Menu menu) {
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(ResourceUtils.getColor(com.cylavel.mfm.service.R.color.textPrimaryOnPrimary),
                        PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }

    protected AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    /**
     * Applies only with a drawer. Disabling also clears adsEnabled, which stops badge refresh and
     * drawer rebuilds, and locks the drawer closed.
     */
    public void setNavigationEnabled(boolean enabled) {
        if (usesDrawer) {
            adsEnabled = enabled;
            if (drawerToggle != null) {
                drawerToggle.setDrawerIndicatorEnabled(enabled);
            }
            drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public boolean isDrawerUsed() {
        return usesDrawer;
    }

    public View getContentRoot() {
        return contentView;
    }

    public int getTopInset() {
        return topInset;
    }

    protected void addAppbarImage(int resId, boolean fullscreen) {
        // A resource id of 0 means no image; fullscreen picks the wallpaper layout, otherwise the
        // logo layout.
        if (resId == 0)
            return;

        ViewGroup backgroundGroup = findViewById(R.id.appbarBackgroundContainer);
        View wrapper = ViewListeners
                .inflateStyledView(
                        fullscreen ? R.layout.appbar_wallpaper_image : R.layout.appbar_logo_image,
                        backgroundGroup,
                        false);
        ImageView image = wrapper.findViewById(R.id.imageView);
        image.setImageDrawable(ResourceUtils.getDrawable(resId));
        backgroundGroup.addView(wrapper);
    }

    public void showRequestError(UnaryOperation<?> failedRequest, int messageResId) {
        showRequestError(failedRequest, ResourceUtils.getString(messageResId));
    }

    protected void showRequestError(UnaryOperation<?> failedRequest, CharSequence messageSuffix) {
        // With no error, a request still pending, or no root layout, any shown error is dismissed
        // instead.
        if (failedRequest.getLastError() == null || failedRequest.hasPending() || rootLayout == null) {
            dismissSnackbar();
            return;
        }

        CharSequence message = MfmApp.getErrorMessage(failedRequest.getLastError(), messageSuffix);
        // The same request and message already shown leave the snackbar as it is.
        if (snackbar != null &&
                LangUtils.equalsNullSafe(pendingRequest, failedRequest) &&
                LangUtils.equalsNullSafe(snackbarMessage, message)) {
            // No change
            return;
        }
        pendingRequest = failedRequest;
        snackbarMessage = message;
        snackbar = PermissionHandler.makeSnackbar(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // Swiping clears the error and schedules a flush; other dismiss events leave it
                // set.
                if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                    failedRequest.clearError();
                    ActivityContext.scheduleFlush();
                }
            }
        });
        // Loaders get a retry action, other operations a dismiss action that clears the error.
        if (failedRequest instanceof ResourceLoader) {
            snackbar.setAction(R.string.menuRetry, view -> retryRequest(failedRequest, view));
        } else {
            snackbar.setAction(R.string.buttonDismiss, view -> dismissRequest(failedRequest, view));
        }
        snackbar.show();
    }

    private static void retryRequest(UnaryOperation<?> request, View view) {
        ((ResourceLoader) request).getOrLoad();
    }

    private static void dismissRequest(UnaryOperation<?> request, View view) {
        request.clearError();
        ActivityContext.scheduleFlush();
    }

    /**
     * The tracking fields are cleared so the next error is shown fresh.
     */
    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
            pendingRequest = null;
            snackbarMessage = null;
        }
    }

    /**
     * A five-second snackbar kept apart from the error snackbar tracking, so it does not affect
     * showRequestError.
     */
    public void showSnackbar(CharSequence warning) {
        PermissionHandler.makeSnackbar(rootLayout, warning, 5000)
                .show();
    }

    public FabMenu getFabController() {
        return fabController;
    }

    /**
     * Shows the dialog if any non-null loader is pending, otherwise hides it; with no loaders it
     * hides.
     */
    public void showLoading(UnaryOperation<?>... loaders) {
        for (UnaryOperation<?> loader : loaders) {
            if (loader != null && loader.hasPending()) {
                setLoading(true, R.string.titlePleaseWait);
                return;
            }
        }
        setLoading(false, R.string.titlePleaseWait);
    }

    public void showLoading() {
        setLoading(true, R.string.titlePleaseWait);
    }

    public void setLoading(boolean loading, int messageResId) {
        setLoading(loading, ResourceUtils.getString(messageResId));
    }

    /**
     * Repeated calls with the same state and message do nothing. A change of message while
     * loading dismisses the shown dialog before showing the new one.
     */
    public void setLoading(boolean loading, CharSequence message) {
        if (progressShowing == loading && LangUtils.equalsNullSafe(progressMessage, message)) {
            return;
        }

        // An existing dialog under the tag is dismissed first, so only one progress dialog is
        // shown.
        if (loading) {
            // Loading. Display the progress dialog
            DialogFragment previous = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (previous != null) {
                previous.dismiss();
            }
            Bundle args = new Bundle();
            args.putCharSequence(ProgressDialogFragment.messageArgKey, message);
            DialogFragment dialog = new ProgressDialogFragment();
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), DIALOG_TAG);
        } else {
            // All done. Dismiss the progress dialog
            DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_TAG);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // State is recorded even when hiding, so the message is part of the comparison on the next
        // call.
        progressShowing = loading;
        progressMessage = message;
    }

    public MfmApplication getMfmApp() {
        return (MfmApplication) getApplication();
    }

    private void setFabVisible(boolean visible) {
        // Throws if showFab has not run; the new target keeps the target's margin, or the base's
        // when no target exists.
        com.google.common.base.Preconditions.checkNotNull(fabBaseState);
        fabTargetState = new FabState(visible, LangUtils.firstNonNull(fabTargetState, fabBaseState).bottomMargin);
        scheduleFabAnimation();
    }

    private void setFabBottomMargin(int bottomMargin) {
        // Keeps the target's visibility, or the base's when no target exists.
        com.google.common.base.Preconditions.checkNotNull(fabBaseState);
        fabTargetState = new FabState(LangUtils.firstNonNull(fabTargetState, fabBaseState).visible, bottomMargin);
        scheduleFabAnimation();
    }

    //region State handlers
    protected void onStateRestored() {
    }
    //endregion

    public com.cylavel.common.android.context.ActivityContext createDeepLinkContext(DeepLinkTarget target) {
        // Returns null unless a subclass overrides it.
        return null;
    }

    //region Permission handlers
    protected void onPermissionResult(int requestCode, Object tag) {
    }

    protected void onPermissionsGranted(int requestCode, Object tag, String[] requestedPermissions, List<String> permissionsGranted) {
    }

    /**
     * Called after a menu has been inflated into the toolbar.
     */
    protected void onMenuReady(Menu menu) {
    }
    //endregion

    public void onLaunchParams(Map<String, Object> params) {
    }

    protected boolean onMenuItemClicked(MenuItem item) {
        return false;
    }

    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
    }

    protected void onNewRegionIntent(Intent intent) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onPreCreate2() {
    }

    protected void onModelUpdate() {
    }

    protected void onPauseHook() {
    }

    protected void onStopHook() {
    }

    protected void updateVisibility() {
    }

    protected void onReady() {
    }

    protected void onRefreshData() {
    }

    protected void onRefreshUi() {
    }

    /**
     * Immutable FAB snapshot; visible means alpha 1, hidden alpha 0.
     */
    private static class FabState {
        final boolean visible;
        final int bottomMargin;

        FabState(boolean visible, int bottomMargin) {
            this.visible = visible;
            this.bottomMargin = bottomMargin;
        }

        float getAlpha() {
            return visible ? 1 : 0;
        }

        /**
         * Null-safe; two states match when visibility and margin are equal.
         */
        boolean isSameAs(FabState other) {
            if (this == other)
                return true;
            if (other == null)
                return false;
            return other.visible == visible && bottomMargin == other.bottomMargin;
        }
    }

    /**
     * Adds bottom space under the last adapter item only, taken from the FAB footprint; a null
     * space gives 0.
     */
    private static final class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

        public Integer bottomSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Only add a bottom offset for the last item
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottomSpace == null ? 0 : bottomSpace;
            }
        }
    }

    public enum AppbarRatio {
        DEFAULT,
        EXTENDED,
        WRAP_CONTENT
    }

    /**
     * Called from applyWindowInsets with the new top inset in pixels, only when it changes.
     */
    public interface InsetListener {
        void onTopInsetChanged(int topInset);
    }

    /**
     * Defaults: toolbar, drawer and drawer toggle on; root screen, fullscreen, app bar visible and
     * transparent status bar off; appbar ratio DEFAULT.
     */
    public static final class Options {
        private boolean rootScreen;
        private boolean fullscreen;
        private boolean appBarVisible;
        private boolean transparentStatusBar;
        private boolean withDrawerToggle = true;
        private boolean withToolbar = true;
        private boolean drawerDefault = true;
        private AppbarRatio appbarRatio = AppbarRatio.DEFAULT;

        public Options withRootScreen() {
            rootScreen = true;
            return this;
        }

        public Options setAppbarRatio(AppbarRatio appbarRatio) {
            this.appbarRatio = appbarRatio;
            return this;
        }

        public Options setAppBarVisible(boolean appBarVisible) {
            this.appBarVisible = appBarVisible;
            return this;
        }

        public Options withoutDrawerToggle() {
            withDrawerToggle = false;
            return this;
        }

        public Options withoutToolbar() {
            // Also turns off the drawer and its toggle, since attachContent sets up the drawer
            // only with a toolbar.
            withToolbar = false;
            drawerDefault = false;
            withDrawerToggle = false;
            return this;
        }

        public Options withoutDrawer() {
            drawerDefault = false;
            return this;
        }

        public Options withFullscreen() {
            fullscreen = true;
            return this;
        }

        public Options withTransparentStatusBar() {
            transparentStatusBar = true;
            return this;
        }
    }
}
