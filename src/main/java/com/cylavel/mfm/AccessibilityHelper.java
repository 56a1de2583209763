/*
 * Shows a progress bar for web view page loads and turns web addresses in text views into links
 * whose click failures are caught. bindWebView registers listeners on both web clients, and they
 * drive the same progress bar. linkify adds the links, swaps each plain URLSpan for a SafeUrlSpan
 * and then sets the text back on the view.
 */
package com.cylavel.mfm;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.EnhancedWebChromeClient;
import com.cylavel.common.android.webkit.WebChromeListener;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.mfm.app_core.R;
import com.cylavel.mfm.ui.MfmProgressBar;

import java.io.File;

/**
 * Helper functions for web views and links in text views.
 */
public class AccessibilityHelper {
	private AccessibilityHelper() {
		// Not for instantiation
	}

	/**
	 * This is resolved once, when the class is initialized, so the application context in
	 * AppContextHolder must already be set by then. Android's getDir creates the directory if it
	 * is missing.
	 */
	public static final File mfmDirectory = AppContextHolder.context.getDir("mfm", Context.MODE_PRIVATE);

	/**
	 * Page start and finish events show and hide the bar, and progress events in between move it
	 * from indeterminate to determinate.
	 */
	public static void bindWebView(final MfmProgressBar progressBar, DispatchingWebViewClient webViewClient,
			EnhancedWebChromeClient webChromeClient) {
		webViewClient.addListener(new WebPageListener() {
			@Override
			public void onPageStarted(WebView view, String url) {
				AndroidUtils.setVisible(progressBar, true);
				progressBar.setBackIndeterminate();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				AndroidUtils.setVisible(progressBar, false);
			}
		});
		webChromeClient.addListener(new WebChromeListener() {
			@Override
			public void onProgress(WebView view, int pct) {
				// For example, 10 gives a visible indeterminate bar, 60 gives a visible bar at 60,
				// and 100 hides it without setting progress.
				AndroidUtils.setVisible(progressBar, pct < 100);
				if (pct < 20) {
					progressBar.setBackIndeterminate();
				} else if (pct < 100) {
					progressBar.setProgress(pct);
				}
			}
		});
	}

	/**
	 * Adds web links to the text view and wraps its URL spans so that a malformed URL shows a toast when clicked.
	 */
	public static void linkify(final TextView textView) {
		Linkify.addLinks(textView, Linkify.WEB_URLS);
		DebugFlags.linkifyPhoneNumbers(textView, null);
		// This runs after the links are added, so that the new URLSpans get wrapped too.
		wrapUrlSpans(textView);
		AndroidUtils.setTextWithLinks(textView, textView.getText());
	}

	private static void wrapUrlSpans(TextView textView) {
		CharSequence text = textView.getText();
		// A SpannedString cannot take new spans, so it is copied into a SpannableString first.
		// Text that is still not Spannable has no spans to wrap.
		if (text instanceof SpannedString) {
			text = SpannableString.valueOf(text);
		}
		if (!(text instanceof Spannable))
			return;

		Spannable spanned = (Spannable) text;
		boolean modified = false;

		URLSpan[] sources = spanned.getSpans(0, spanned.length(), URLSpan.class);
		for (URLSpan source : sources) {
			// Spans that are already wrapped are skipped, so calling linkify again does not nest
			// wrappers.
			if (!(source instanceof SafeUrlSpan)) {
				// The wrapper takes over the same range before the original is removed.
				spanned.setSpan(new SafeUrlSpan(source), spanned.getSpanStart(source), spanned.getSpanEnd(source), 0);
				spanned.removeSpan(source);
				modified = true;
			}
		}

		// This is also needed for a copied SpannedString, because the changes live only in the
		// copy.
		if (modified)
			textView.setText(spanned);
	}

	/**
	 * Opens the same URL as the wrapped span, but any Throwable from its click, such as a URL that
	 * nothing can open, becomes a toast.
	 */
	private static class SafeUrlSpan extends URLSpan {
		final URLSpan original;

		SafeUrlSpan(URLSpan original) {
			super(original.getURL());
			this.original = original;
		}

		@Override
		public void onClick(View widget) {
			try {
				original.onClick(widget);
			} catch (Throwable e) {
				AndroidUtils.showToast(ResourceUtils.getString(R.string.urlIsMalformedToast));
			}
		}
	}

}
