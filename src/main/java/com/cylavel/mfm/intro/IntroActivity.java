/*
 * Shows the intro as a web page and decides, through static state, whether it is needed at all.
 * updateVisibility inflates the layout, hooks a URL listener into the WebView and loads the intro
 * URL. A URL ending in "done" or "skip" records the intro as seen and restarts the app, while any
 * other URL is logged as a screen. isIntroRequired compares the configured intro version with the
 * one saved on the institution, except for the demo version, which uses only the static flag.
 */
package com.cylavel.mfm.intro;

import android.text.TextUtils;
import android.webkit.WebView;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.mfm.AppState;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.RootActivity;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.check_for_update.UpdateChecker;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.web.SchemeWebViewClient;
import com.cylavel.ofxclmobile.R;

import java.util.regex.Matcher;

import roboguice.inject.InjectView;

public class IntroActivity extends MfmActivity {
	private static final String DEMO_VERSION = "demo";
	private static final String INTRO_URL = ResourceUtils.getString(R.string.introUrl);
	private static final String INTRO_VERSION = ResourceUtils.getString(R.string.introVersion);

	/**
	 * Only consulted for the demo version; being static and never saved, it resets whenever the
	 * process starts again.
	 */
	private static boolean introSeen = false;

	@InjectView(R.id.IntroActivityWebView)
	private WebView webView;

	public IntroActivity() {
		super(UiRegionRegistry.introRegion, new Options().withoutDrawerToggle());
	}

	@Override
	protected void navigateBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			RootActivity.restartApp();
		}
	}

	@Override
	protected void updateVisibility() {
		setContentView(R.layout.intro_activity);
	
		setTitle(R.string.titleIntro);

		final DispatchingWebViewClient webViewClient = new SchemeWebViewClient();
		webViewClient.addFirstListener(new WebPageListener() {
			@Override
			public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient client) {
				// Returning true stops the WebView from loading the done or skip URL; returning
				// false lets every other URL load normally.
				if (url.endsWith("done") || url.endsWith("skip")) {
					// User has seen the intro
					markIntroShown();
					RootActivity.restartApp();
					return true;
				}
				logPageScreen(url);
				return false;
			}
		});
		webView.setWebViewClient(webViewClient);

		WebViewHelper.setupWebView(webView);

        webView.loadUrl(INTRO_URL);

		UpdateChecker.checkForUpdate(MfmApp.getInstitution());
	}


	/**
	 * You should call this method to determine if you need to show intro page.
	 *
	 * @return {@code true} if the intro page should be shown
	 */
	public static boolean isIntroRequired() {
		// An empty intro URL means no intro is configured, so the version checks are skipped.
		if (TextUtils.isEmpty(INTRO_URL)) {
			return false;
		}
		if (INTRO_VERSION.equalsIgnoreCase(DEMO_VERSION)) {
			return !introSeen;
		}
		return !INTRO_VERSION.equals(MfmApp.getInstitution().introShown);
	}

	public static void markIntroShown() {
		introSeen = true;
		MfmApp.getInstitution().introShown = INTRO_VERSION;
		AppState.cacheRefresher.save();
	}

	private static void logPageScreen(String url) {
		// Matches a segment such as "/page12.html"; (\\d)+ keeps only the last repeated digit, so
		// group(1) is "2" and the region name plus "2" is logged. ".htm" matches too, since the
		// final L is optional.
		Matcher login = LangUtils.compilePattern("/[a-zA-Z_]+(\\d)+\\.[hH][tT][mM][lL]?").matcher(url);
		if (login.find()) {
			Analytics2.logScreen(UiRegionRegistry.introRegion.name + login.group(1));
		}
	}
}
