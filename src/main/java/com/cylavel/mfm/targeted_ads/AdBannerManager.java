/*
 * Places remotely configured web banners on an activity's screens and in its navigation drawer. A
 * config is fetched in the background at injection time. Until it arrives or fails, the show and
 * wrap methods back off, and afterwards they fall back to the session's built-in server config.
 * Each entry point filters ad specs by screen name, screen size and orientation into placements.
 * It then picks a fixed top or bottom slot, or a slot inside the screen's scrolling content, and
 * loads a WebView banner there. Closing a banner by hand or by timer is remembered per screen and
 * alignment pair, and per activity state, so later passes leave those slots empty.
 */
package com.cylavel.mfm.targeted_ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ImmutableList;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.android.context.EnhancedActivity;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpClientService;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.AppStartup;
import com.cylavel.mfm.BranchLocator;
import com.cylavel.mfm.ConfigNode;
import com.cylavel.mfm.InstitutionSettings;
import com.cylavel.mfm.ListenableTask;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.iws.IwsModelFactory;
import com.cylavel.mfm.iws.IwsScoped;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

@IwsScoped
public class AdBannerManager {

	private static final Logger2 log = Logger2.LogFactory.getLogger();

	/**
	 * Compared, case-insensitively and after trimming, with a spec's displayMode to ask for a slot
	 * inside the scrolling content instead of a fixed one.
	 */
	private static final String EMBEDDED_VALUE = "embedded";

	/**
	 * Config parsed from the remote URL. It stays null until the background fetch succeeds, and
	 * readers use the session's serverConfig while it is null.
	 */
	private SessionConfig.ServerConfig adConfig;
	/**
	 * Set when the fetch or the parse fails and never cleared here, so isConfigPending stops
	 * reporting a pending load and callers fall back to the built-in config.
	 */
	private boolean loadFailed;

	@Inject
	private InstitutionSettings appState;
	@Inject
	private SessionConfig iwsSettings;
	@Inject
	private AppStartup accountSettings;
	@Inject
	private Provider<MfmActivity> activityProvider;
	@Inject
	private HttpClientService httpClient;

	/**
	 * Screen name and alignment pairs that must not show again while this manager lives;
	 * showIfNotClosed checks them.
	 */
	private final Collection<Pair<String, Alignment>> closedAds =
			new HashSet<Pair<String, Alignment>>();
	/**
	 * Closed alignment per activity state: TOP, BOTTOM, or ALL once both were closed. Weak keys
	 * let an entry vanish with its ActivityContext.
	 */
	private final Map<ActivityContext, Alignment> closedAlignments =
			new WeakHashMap<ActivityContext, Alignment>();

	/**
	 * Ids that mark a banner's host container; setContainerVisible walks up from a banner until it
	 * meets one of them. bannerTopmostPanel is the id that createAdContainer gives its frames.
	 */
	private static final List<Integer> adContainerIds = ImmutableList.of(
			R.id.adTopView,
			R.id.adBottomView,
			R.id.drawerAdTopView,
			R.id.drawerAdBottomView,
			R.id.bannerTopmostPanel
	);

	@Inject
	private AdBannerManager() {}

	/**
	 * Runs after field injection, so iwsSettings is already set when the first config fetch
	 * starts.
	 */
	@Inject
	private void initialize() {
		refreshConfig(null, null);
	}

	/**
	 * The first call passes nulls, which always starts a fetch, and the task's onSuccess calls
	 * back with the URL it used and the body it got. The URL is rebuilt from device tokens on each
	 * call, and the body is parsed only when the URL still equals lastUrl. If screen metrics
	 * changed in between, another fetch starts with the new URL.
	 */
	private void refreshConfig(final String lastUrl, final String content) {
		// This route helps us to load and automatically refresh the ad config from
		// remote location in the background
		if (iwsSettings.adsEnabled && iwsSettings.serverConfig.url != null) {
			final String url = AdUrlBuilder.replaceDeviceTokens(iwsSettings.serverConfig.url);

			if (url.equals(lastUrl)) {
				try {
					// A parse error lands in the catch below and marks the load as failed, so
					// screens stop waiting for the config.
					this.adConfig = IwsModelFactory.createAccount(ConfigNode.parse(content));
					ActivityContext.scheduleFlush();
				} catch (Throwable e) {
					loadFailed = true;
					log.error(e);
				}
			} else {
				new ListenableTask() {
					String content;

					@Override
					protected void doInBackground() {
						this.content = new RequestBuilder(url).executeForString();
					}

					@Override
					protected void onSuccess() {
						refreshConfig(url, this.content);
					}

					@Override
					protected void onFailure() {
						loadFailed = true;
					}
				}.start();
			}
		}
	}

	/**
	 * True only while a remote URL is set and neither a parsed config nor a failure has been
	 * recorded; the entry points return early in that state.
	 */
	private boolean isConfigPending() {
		return (iwsSettings.serverConfig.url != null && adConfig == null && !loadFailed);
	}

	/**
	 * Returns false only while the remote config is still loading, meaning nothing was placed. It
	 * returns true when ads are disabled, when there is no activity, or when placement ran, even
	 * with zero matches.
	 */
	public boolean showTopAds() {
		MfmActivity activity = activityProvider.get();
		if (iwsSettings.adsEnabled && activity != null) {

			if (isConfigPending()) {
				return false;
			}

			SessionConfig.ServerConfig config =
					LangUtils.firstNonNull(adConfig, iwsSettings.serverConfig);
			// A branch-specific screen name wins; otherwise the activity's region code serves as
			// the screen name.
			String screenName = LangUtils.firstNonNull(resolveScreenName(activity), activity.getRegionCode());
			Collection<AdPlacement> placements = filterPlacements(config, screenName);
			ViewGroup adTopView = activity.findViewGroup(R.id.adTopView);
			ViewGroup adBottomView = activity.findViewGroup(R.id.adBottomView);
			placeAds(placements, activity, adTopView, adBottomView,
					null,
					null,
					activity.getContentRoot(), screenName, false);
		}
		return true;
	}

	/**
	 * Uses the main-menu region name when the session is valid and the login-menu name otherwise.
	 * Returns false while the config is pending or when the activity has no drawer, and true
	 * otherwise. The embedded slots and the drawer scroll view are passed so embedded specs can
	 * sit inside the drawer's scrolling content.
	 */
	public boolean showDrawerAds() {
		MfmActivity activity = activityProvider.get();
		if (iwsSettings.adsEnabled && activity != null) {

			if (isConfigPending()) {
				return false;
			}

			SessionConfig.ServerConfig config =
					LangUtils.firstNonNull(adConfig, iwsSettings.serverConfig);

			if (activity.isDrawerUsed()) {
				String screenName =
						(accountSettings.isSessionValid() ? UiRegionRegistry.mainMenuRegion :
								UiRegionRegistry.loginMenuRegion).name;
                Collection<AdPlacement> placements = filterPlacements(config, screenName);
				ViewGroup topView = activity.findViewGroup(R.id.drawerAdTopView);
				ViewGroup bottomView = activity.findViewGroup(R.id.drawerAdBottomView);
				ViewGroup embededTopView =
						activity.findViewGroup(R.id.drawerEmbededAdTopView);
				ViewGroup embededBottomView =
						activity.findViewGroup(R.id.drawerEmbededAdBottomView);
				View scrollView = activity.findViewById(R.id.drawerScrollView);
				placeAds(placements,
						activity,
						topView,
						bottomView,
						embededTopView,
						embededBottomView,
						scrollView,
						screenName,
						true);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Both fixed containers are cleared first, so an empty placement list still removes banners
	 * left from an earlier pass. Non-embedded placements always go to top or bottom. Embedded ones
	 * go into the scroll content's first child when there is one, and into the fixed containers
	 * otherwise. isDrawerAd is not read here.
	 */
	private void placeAds(final Collection<AdPlacement> placements,
						  final MfmActivity activity,
						  final ViewGroup top,
						  final ViewGroup bottom,
						  @Nullable final ViewGroup embeddedTop,
						  @Nullable final ViewGroup embeddedBottom,
						  @Nullable final View scrollView,
						  final String screenName,
						  final boolean isDrawerAd) {
		AndroidUtils.removeAllViews(top);
		AndroidUtils.removeAllViews(bottom);

		if (placements.isEmpty()) {
			return;
		}

		View scrollContent;
		ViewGroup mainContainer2 = null;
		// The first ScrollView or NestedScrollView under scrollView supplies mainContainer2 if it
		// is visible and has a child. A FrameLayout child is rejected, since views added to it
		// would overlap the content instead of stacking above or below it.
		scrollContent = AndroidUtils.findViewOfTypes(scrollView,
				ScrollView.class, NestedScrollView.class);
		if (scrollContent instanceof ViewGroup
				&& scrollContent.getVisibility() == View.VISIBLE) {
			ViewGroup scrollable2 = (ViewGroup) scrollContent;
			if (scrollable2.getChildCount() > 0) {
				mainContainer2 = (ViewGroup) scrollable2.getChildAt(0);
				if (mainContainer2 instanceof FrameLayout) {
					mainContainer2 = null;
				}
			}
		}

		// With no such host but a ListView or RecyclerView present, embedded placements are
		// dropped entirely instead of being pinned to the fixed slots.
		boolean disableScrolledAds = mainContainer2 == null &&
				AndroidUtils.findViewOfTypes(scrollView, ListView.class, RecyclerView.class) != null;

		for (AdPlacement placement : placements) {
			String displayMode =
					StringUtils.trimToNull(placement.adSpec.displayMode);
			ViewGroup container;
			if (EMBEDDED_VALUE.equalsIgnoreCase(displayMode)) {
				if (disableScrolledAds) {
					continue;
				}

				if (mainContainer2 != null) {
					if (placement.alignment == Alignment.TOP) {
						container = embeddedTop;
					} else {
						container = embeddedBottom;
					}
					// No embedded slot was supplied by the caller, so a new one is inserted at the
					// start (TOP) or at the end of the scroll content.
					if (container == null) {
						container = addContainer(activity, mainContainer2, placement.alignment);
					}
				} else {
					if (placement.alignment == Alignment.TOP) {
						container = top;
					} else {
						container = bottom;
					}
				}
			} else {
				if (placement.alignment == Alignment.TOP) {
					container = top;
				} else {
					container = bottom;
				}
			}

			// Fixed slots come from findViewGroup and may be missing from the layout; such
			// placements are skipped.
			if (container != null) {
				showPlacement(placement, container, screenName);
			}
		}
	}

	/**
	 * Only web page activities get a branch-specific name. The lookup tries the branch id string
	 * extra first. If the branch flag extra is present, it tries the same extra read generically,
	 * and then appState.locations. Null tells the caller to use the region code.
	 */
	private String resolveScreenName(MfmActivity activity) {
		String screenName = null;

		if (activity instanceof WebPageActivity) {
			SessionConfig.AccountConfig.BranchInfo branchInfo =
					BranchLocator.findAccountByNumber(iwsSettings,
							activity.getIntent().getStringExtra(WebPageActivity.EXTRA_BRANCH_ID));

			if (branchInfo == null && AndroidUtils.getExtra(activity.getIntent(), WebPageActivity.EXTRA_BRANCH_FLAG) != null) {
				branchInfo = BranchLocator.findAccountByNumber(
						iwsSettings,
						(String) AndroidUtils.getExtra(activity.getIntent(), WebPageActivity.EXTRA_BRANCH_ID));
			}

			if (branchInfo == null) {
				branchInfo = BranchLocator.findAccountByNumber(iwsSettings, appState.locations);
			}

			if (branchInfo != null) {
				screenName = branchInfo.screenName;
			}
		}

		return screenName;
	}

	/**
	 * Builds a standalone container for each embedded placement, for the caller to insert itself;
	 * non-embedded specs are ignored. Keys are alignments, so a later placement with the same
	 * alignment replaces an earlier one's view in the map. The map is empty when ads are off,
	 * there is no activity, or the config is pending.
	 */
	Map<Alignment, View> createEmbeddedAds(final MfmActivity activity, final String screenName) {
		final EnumMap<Alignment, View> views = new EnumMap<Alignment, View>(Alignment.class);
		InstitutionSettings appState = MfmApp.getInstitution();
		if (appState.sessionConfig.adsEnabled && activity != null) {
			if (!isConfigPending()) {
				SessionConfig.ServerConfig config =
						LangUtils.firstNonNull(adConfig, appState.sessionConfig.serverConfig);
				// The uppercased region code is used when no screen name is given;
				// filterPlacements normalises the name anyway.
				String region = activity.getRegionCode().toUpperCase();
				String baseScreenName = screenName;
				baseScreenName = LangUtils.firstNonNull(baseScreenName, region);

				Collection<AdPlacement> placements = filterPlacements(config, baseScreenName);

				for (AdPlacement placement : placements) {
					String displayMode =
							StringUtils.trimToNull(placement.adSpec.displayMode);
					if (EMBEDDED_VALUE.equalsIgnoreCase(displayMode)) {
						ViewGroup container = createAdContainer(activity);
						showPlacement(placement, container, baseScreenName);
						views.put(placement.alignment, container);
					}
				}
			}
		}
		return views;
	}

	/**
	 * Wraps given root view with a view group that includes ad banners.
	 *
	 * @param screenName The screen name to be used for identifying the screen.
	 * @param root       The view to wrap with banners.
	 * @return root if no banners available or an instance of {@link LinearLayout}.
	 */
	public View wrapWithAds(final String screenName, ViewGroup root) {
		// Fixed placements become frames in new top and bottom groups that end up above and below
		// root. Embedded ones go into root's scroll content when it has a usable child, and into
		// those groups otherwise. root must have no parent, since it gets added to the new
		// LinearLayout.
		InstitutionSettings appState = MfmApp.getInstitution();
		MfmActivity activity = MfmApp.getCurrentActivity();
		if (appState.sessionConfig.adsEnabled && activity != null) {
			if (!isConfigPending()) {
				SessionConfig.ServerConfig config =
						LangUtils.firstNonNull(adConfig, appState.sessionConfig.serverConfig);
				Collection<AdPlacement> placements = filterPlacements(config, screenName);

				View scrollContent;
				ViewGroup mainContainer2 = null;
				scrollContent = AndroidUtils.findViewOfTypes(root,
						ScrollView.class, NestedScrollView.class);
				if (scrollContent instanceof ViewGroup
						&& scrollContent.getVisibility() == View.VISIBLE) {
					ViewGroup scrollable2 = (ViewGroup) scrollContent;
					if (scrollable2.getChildCount() > 0) {
						mainContainer2 = (ViewGroup) scrollable2.getChildAt(0);
						if (mainContainer2 instanceof FrameLayout) {
							mainContainer2 = null;
						}
					}
				}

				boolean disableScrolledAds = mainContainer2 == null &&
						AndroidUtils.findViewOfTypes(root, ListView.class, RecyclerView.class) != null;

				ViewGroup top = createAdContainer(activity);
				ViewGroup bottom = createAdContainer(activity);
				ViewGroup mainContainer = null;
				for (AdPlacement placement : placements) {
					String displayMode =
							StringUtils.trimToNull(placement.adSpec.displayMode);
					if (EMBEDDED_VALUE.equalsIgnoreCase(displayMode)) {
						if (disableScrolledAds) {
							continue;
						}

						// With no scroll host, the embedded ad is appended to the top group or
						// inserted first in the bottom group, so it lies next to root's edge.
						if (mainContainer2 == null) {
							mainContainer = new FrameLayout(activity);
							if (placement.alignment == Alignment.TOP) {
								top.addView(mainContainer,
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
							} else {
								bottom.addView(mainContainer, 0,
										new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT));
							}
						} else {
							mainContainer =
									addContainer(activity, mainContainer2, placement.alignment);
						}
					} else {
						mainContainer = new FrameLayout(activity);
						if (placement.alignment == Alignment.TOP) {
							top.addView(mainContainer, 0,
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
						} else {
							bottom.addView(mainContainer,
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					}

					if (mainContainer != null) {
						showPlacement(placement, mainContainer, screenName);
					}
				}
				// Frames count even when showPlacement left them empty, for example for a closed
				// ad, so the wrapper is built whenever any placement got a frame here.
				if (top.getChildCount() > 0 || bottom.getChildCount() > 0) {
					LinearLayout container = new LinearLayout(activity);
					container.setOrientation(LinearLayout.VERTICAL);
					if (top.getChildCount() > 0) {
						container.addView(top,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
					}
					// A height of 0 with weight 1 makes root fill whatever space the wrap-content
					// top and bottom groups leave. After this addView, root's params are
					// LinearLayout ones, which the cast below relies on.
					container.addView(root,
							LinearLayout.LayoutParams.MATCH_PARENT,
							0);
					((LinearLayout.LayoutParams) root.getLayoutParams()).weight = 1;
					if (bottom.getChildCount() > 0) {
						container.addView(bottom,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
					}
					root = container;
				}
			}
		}
		return root;
	}

	/**
	 * Zero height keeps the frame collapsed until addContainer or setContainerVisible(true)
	 * changes its params.
	 */
	private static ViewGroup createAdContainer(Context context) {
		ViewGroup ret = new FrameLayout(context);
		ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		ret.setId(R.id.bannerTopmostPanel);
		return ret;
	}

	/**
	 * Inline HTML or a template takes precedence and loads without a URL. Otherwise a URL is
	 * needed: spec.url, or the config's defaultUrl carried in content, expanded with screen,
	 * alignment and height tokens. Specs with neither produce no banner.
	 */
	private void showPlacement(final AdPlacement placement,
							   final ViewGroup container,
							   final String screenName) {
		if (placement.adSpec.html != null || placement.adSpec.htmlTemplate != null) {
			showIfNotClosed(placement.adSpec,
					placement.alignment,
					null,
					screenName,
					container);
		} else if (placement.content != null) {
			String url = placement.adSpec.url != null ? placement.adSpec.url : placement.content;
			url = AdUrlBuilder.buildAdUrl(url,
					screenName,
					placement.alignment,
					computeBannerHeight(placement.adSpec));
			showIfNotClosed(placement.adSpec,
					placement.alignment,
					url,
					screenName,
					container);
		}
	}

	/**
	 * Returns one placement per matching spec, or two for a spec whose alignment resolves to ALL,
	 * in the order of serverConfig.adSpecs. A blank screen name matches nothing.
	 */
	private static Collection<AdPlacement> filterPlacements(SessionConfig.ServerConfig serverConfig,
															String fullScreenName) {
		Collection<AdPlacement> placements = new ArrayList<AdPlacement>();

		if (StringUtils.isBlank(fullScreenName)) {
			return placements;
		}

		fullScreenName = TextUtil.toConstantName(fullScreenName);
		for (SessionConfig.ServerConfig.AdSpec spec : serverConfig.adSpecs) {
			if (StringUtils.isBlank(spec.targetFilter)) {
				continue;
			}

			Orientation orientation =
					Orientation.getByCaseInsensitiveNameOrAll(
							spec.orientation);

			// LANDSCAPE specs are dropped on tablets and PORTRAIT specs on phones; any other
			// orientation passes.
			if ((orientation == Orientation.LANDSCAPE && AppContextHolder.isTablet()) ||
					(orientation == Orientation.PORTRAIT && !AppContextHolder.isTablet())) {
				continue;
			}

			if (spec.url == null && serverConfig.defaultUrl == null && spec.html == null &&
					spec.htmlTemplate == null) {
				continue;
			}

			// Bounds are given in dp and compared with the screen's pixel size. For example, at
			// density 2 a maxHeight of 400 becomes 800 px, so a screen 1920 px tall skips the
			// spec.
			DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();

			if (spec.maxHeight != null &&
					metrics.heightPixels > AndroidUtils.dpToPx(spec.maxHeight)) {
				continue;
			}

			if (spec.minHeight != null &&
					metrics.heightPixels < AndroidUtils.dpToPx(spec.minHeight)) {
				continue;
			}

			if (spec.maxWidth != null &&
					metrics.widthPixels > AndroidUtils.dpToPx(spec.maxWidth)) {
				continue;
			}

			if (spec.minWidth != null &&
					metrics.widthPixels < AndroidUtils.dpToPx(spec.minWidth)) {
				continue;
			}

			// targetFilter is a comma-separated list of screen names, and the constant-style name
			// must be one of them.
			if (!MfmUtils.containsCsvValue(spec.targetFilter, fullScreenName)) {
				continue;
			}

			final Alignment alignment =
					Alignment.getByCaseInsensitiveNameOrAll(spec.alignment);
			// May be null for HTML-only specs; showPlacement checks the HTML first.
			final String content = LangUtils.firstNonNull(spec.url, serverConfig.defaultUrl);

			if (alignment == Alignment.ALL) {
				placements.add(new AdPlacement(spec, Alignment.TOP, content));
				placements.add(new AdPlacement(spec, Alignment.BOTTOM, content));
			} else {
				placements.add(new AdPlacement(spec, alignment, content));
			}

		}
		return placements;
	}

	/**
	 * The container is cleared before the closed checks, so a closed slot ends up empty instead of
	 * keeping an old banner. A null screenName becomes the current activity's uppercased region
	 * code, which is also the key checked against closedAds.
	 */
	private void showIfNotClosed(SessionConfig.ServerConfig.AdSpec adSpec,
								 Alignment alignment,
								 String url,
								 String screenName,
								 ViewGroup adTopView) {
		MfmActivity activity = MfmApp.getCurrentActivity();

		if (screenName == null) {
			screenName = activity.getRegionCode().toUpperCase();
		}

		adTopView.removeAllViews();

		if (closedAds.contains(ImmutablePair.of(screenName, alignment))) {
			return;
		}

		// A closed ALL blocks both alignments for this activity state.
		Alignment closedAlignment = closedAlignments.get(activity.getState());
		if (closedAlignment == alignment || closedAlignment == Alignment.ALL) {
			return;
		}

		loadBanner(adSpec, screenName, alignment, url, adTopView);
	}

	/**
	 * Inflates the banner layout into the container and sets up its WebView to fit the page width
	 * without scrollbars. It loads inline HTML, or the URL with headers from collectHeaders, and
	 * sets accessibility descriptions by alignment. The close button is wired only for closeable
	 * specs, and auto-close is armed last.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void loadBanner(final SessionConfig.ServerConfig.AdSpec adSpec,
							final String screenName,
							final Alignment alignment,
							String url,
							ViewGroup container) {
		View banner = ViewListeners.inflateStyledView(R.layout.ad_banner, container, true);
		WebView webView = banner.findViewById(R.id.adBannerWebView);

		WebViewHelper.setupWebView(webView);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setOnTouchListener((v, event) -> onBannerTouch(v, event));
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// Without a configured height, the layout's own height stays.
		if (adSpec.height != null) {
			webView.getLayoutParams().height = computeBannerHeight(adSpec);
		}

		webView.setWebViewClient(new AdWebClient());

		// A template is expanded with the same tokens as ad URLs; otherwise html is used as it is.
		String html = adSpec.htmlTemplate != null ?
				AdUrlBuilder.buildAdUrl(adSpec.htmlTemplate,
						screenName,
						alignment,
						computeBannerHeight(adSpec)) : adSpec.html;

		// Logged as a successful query as soon as loading starts, not after the page has loaded.
		Analytics2.logEvent(
				new AnalyticsMetaEvent(EventType.APP_AD_QUERY).
						put(AnalyticsMetaField.RESULT_KEY, "success"));

		if (StringUtils.isNotEmpty(html)) {
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} else {
			webView.loadUrl(url, MfmUtils.collectHeaders(url, httpClient));
		}

		int contentDescId = alignment == Alignment.TOP ? R.string.descTopAd : R.string.descBottomAd;
		webView.setContentDescription(ResourceUtils.getString(contentDescId));

		View closeButton = banner.findViewById(R.id.adBannerCloseButton);
		if (adSpec.closeable) {
			ViewListeners.setOnClickListener(closeButton,
					() -> onBannerClosed(banner, alignment, adSpec, screenName));
			int closeContentDescId = alignment == Alignment.TOP ?
					R.string.descCloseTopAd : R.string.descCloseBottomAd;
			closeButton.setContentDescription(ResourceUtils.getString(closeContentDescId));
		} else {
			closeButton.setVisibility(View.GONE);
		}

		scheduleAutoClose(adSpec, banner, screenName, alignment);
	}

	/**
	 * Every ACTION_UP counts as a click, including the end of a drag. Returning true consumes
	 * ACTION_MOVE, so the banner page cannot be scrolled or panned, while down and up events still
	 * reach it for taps.
	 */
	private static boolean onBannerTouch(final View view, final MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			Analytics2.logEvent(
					new AnalyticsMetaEvent(EventType.APP_AD_CLICK).
							put(AnalyticsMetaField.RESULT_KEY, "success"));
		}
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}

	/**
	 * Collapses the banner's host container and records the close. Per activity state, the first
	 * closed alignment is stored, and closing the other one turns it into ALL. For example, TOP
	 * then BOTTOM gives ALL, and TOP twice stays TOP. When remembersClose is false, the screen and
	 * alignment pair is also added to closedAds.
	 */
	private void onBannerClosed(View view,
								Alignment alignment,
								SessionConfig.ServerConfig.AdSpec adSpec,
								String screenName) {
		Analytics2.logEvent(
				new AnalyticsMetaEvent(EventType.APP_AD_CLOSE).
						put(AnalyticsMetaField.RESULT_KEY, "success"));

		setContainerVisible(view, false);

		ActivityContext activityContext = ResourceUtils.getCurrentActivity().getState();
		Alignment curAlignment = closedAlignments.get(activityContext);

		if (curAlignment == null) {
			closedAlignments.put(activityContext, alignment);
		} else if (curAlignment != alignment) {
			closedAlignments.put(activityContext, Alignment.ALL);
		}

		if (!adSpec.remembersClose) {
			closedAds.add(ImmutablePair.of(screenName, alignment));
		}
	}

	/**
	 * TOP goes in at index 0, ahead of existing content, and BOTTOM is appended. The zero height
	 * from createAdContainer is then replaced with wrap_content so the banner can size itself.
	 */
	private static ViewGroup addContainer(Context context,
										  ViewGroup parentContainer,
										  Alignment alignment) {
		ViewGroup container = createAdContainer(context);
		if (alignment == Alignment.TOP) {
			parentContainer.addView(container, 0);
		} else {
			parentContainer.addView(container);
		}
		ViewGroup.LayoutParams params = container.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		container.setLayoutParams(params);
		return container;
	}

	/**
	 * An autoCloseSeconds of zero or less disables the timer. The activity and the view are held
	 * weakly, so a pending timer doesn't keep a finished screen alive. The ActivityContext is held
	 * strongly so the close can run later.
	 */
	private void scheduleAutoClose(final SessionConfig.ServerConfig.AdSpec adSpec,
								   final View adView,
								   final String screenName,
								   final Alignment alignment) {
		if (adSpec.autoCloseSeconds <= 0) {
			return;
		}

		EnhancedActivity currentActivity = ResourceUtils.getCurrentActivity();
		final ActivityContext context = currentActivity.getState();
		final Reference<EnhancedActivity> activity = new WeakReference<EnhancedActivity>(currentActivity);
		final Reference<View> adRef = new WeakReference<View>(adView);

		MfmApp.scheduledThreadPool.schedule(() ->
				runOnActivity(context, adRef, activity, adSpec, screenName, alignment),
				adSpec.autoCloseSeconds,
				TimeUnit.SECONDS);
	}

	/**
	 * Runs on the scheduled pool thread; the fade is deferred through
	 * activityContext.runWhenAttached instead of touching views here.
	 */
	private void runOnActivity(final ActivityContext activityContext,
							   final Reference<View> adRef,
							   final Reference<EnhancedActivity> activityRef,
							   final SessionConfig.ServerConfig.AdSpec adSpec,
							   final String screenName,
							   final Alignment alignment) {
		activityContext.runWhenAttached(() ->
				fadeOutAndClose(adRef, activityRef, adSpec, screenName, alignment));
	}

	/**
	 * Fades the banner out, then collapses its container. Unlike a manual close, this does not
	 * update closedAlignments; only closedAds gets the pair, and only when remembersClose is
	 * false.
	 */
	private void fadeOutAndClose(final Reference<View> adRef,
								 final Reference<EnhancedActivity> activityRef,
								 final SessionConfig.ServerConfig.AdSpec adSpec,
								 final String screenName,
								 final Alignment alignment) {
		EnhancedActivity currentActivity = ResourceUtils.getCurrentActivity();
		final View view = adRef.get();

		if (currentActivity != activityRef.get() || view == null) {
			return;     // ad has been already removed (user switched to another screen)
		}

		Animation animation = AnimationUtils.loadAnimation(currentActivity, R.anim.ad_banner_fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// Posted instead of run inline, so the view hierarchy is not changed from inside
				// the animation callback.
				view.post(() -> recordClosure(view, adSpec, screenName, alignment));
			}

			private void recordClosure(View v,
									   SessionConfig.ServerConfig.AdSpec adSpec,
									   String screenName,
									   Alignment alignment) {
				setContainerVisible(v, false);

				if (!adSpec.remembersClose) {
					closedAds.add(ImmutablePair.of(screenName, alignment));
				}
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}
		});

		view.startAnimation(animation);
	}

	/**
	 * If no ancestor carries an ad container id, the walk ends with null and nothing changes.
	 * Hiding drops the container's children and sets its height to 0; showing only restores the
	 * wrap_content height.
	 */
	void setContainerVisible(View view, boolean visible) {
		while (view != null) {
			if (adContainerIds.contains(view.getId())) {
				break;
			}
			view = AndroidUtils.getParentView(view);
		}
		// The cast assumes that views with those ids are view groups.
		ViewGroup container = (ViewGroup) view;

		if (container != null) {
			if (visible) {
				container.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				container.removeAllViews();
				container.getLayoutParams().height = 0;
			}
			container.requestLayout();
		}
	}

	/**
	 * One spec resolved to a single alignment. content is the spec URL or the config default, and
	 * may be null for HTML specs.
	 */
	static class AdPlacement {
		final SessionConfig.ServerConfig.AdSpec adSpec;
		public final Alignment alignment;
		final String content;

		AdPlacement(SessionConfig.ServerConfig.AdSpec adSpec,
					Alignment alignment,
					String content) {
			this.adSpec = adSpec;
			this.alignment = alignment;
			this.content = content;
		}
	}

	/**
	 * Height is given in dp or as a percentage of screen height. At density 3, "50" gives 150 px,
	 * and "10%" on a 2400 px screen gives 800 dp times 10%, which is 80 dp or 240 px. Closeable
	 * banners are at least as tall as the close drawable. Any error, including a missing height,
	 * is logged and yields 0, which buildAdUrl replaces with the screen height.
	 */
	private static int computeBannerHeight(final SessionConfig.ServerConfig.AdSpec adSpec) {
		try {
			int ret = AndroidUtils.dpToPx(adSpec.height.endsWith("%") ? parsePercentHeight(adSpec.height)
					: Float.parseFloat(adSpec.height));
			return adSpec.closeable ? Math.max(ret, AndroidUtils.getDrawableSize(R.drawable.close).y) : ret;
		} catch (Throwable e) {
			log.warn(e);
			return 0;
		}
	}

	/**
	 * Returns dp, not px; computeBannerHeight does the conversion. A non-numeric prefix is logged
	 * and gives 0.
	 */
	private static float parsePercentHeight(final String value) {
		try {
			String subValue = value.substring(0, value.length() - 1);
			DisplayMetrics metrics = ResourceUtils.resources.getDisplayMetrics();
			final float screenHeightDp = metrics.heightPixels / metrics.density;
			return screenHeightDp * Float.parseFloat(subValue) / 100;
		} catch (Throwable e) {
			log.warn(e);
			return 0;
		}
	}
}
