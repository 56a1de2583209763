/*
 * Abstract screen that shows an agreement page in a WebView with accept and decline buttons.
 * updateVisibility inflates the layout, sets up the web view clients and the button listeners, and
 * then loads the URL from getAgreementUrl. Subclasses decide what accepting does, while declining
 * only finishes the screen unless onDeclined is overridden.
 */
package com.cylavel.mfm;

import android.webkit.WebView;
import android.widget.Button;

import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.JsDialogBugFixedWebChromeClient;
import com.cylavel.common.android.webkit.WebViewHelper;
import com.cylavel.common.system.StoragePaths;
import com.cylavel.mfm.app_core.R;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmProgressBar;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.web.SchemeWebViewClient;

import javax.annotation.Nullable;
import javax.inject.Inject;

public abstract class AbstractAgreementActivity
	extends MfmActivity
{
	@Inject
	protected StoragePaths systemService;

	/**
	 * Visible to subclasses; assigned only once updateVisibility has run.
	 */
	protected Button acceptButton;
	protected Button declineButton;
	private int titleResId;
	private int toolbarLayoutId;

	/**
	 * Passes null Options and uses 0 as the toolbar layout that updateVisibility hands to
	 * inflateContent.
	 */
	protected AbstractAgreementActivity(UiRegion contentRegion,
										int title)
	{
		super(contentRegion, null);
		titleResId = title;
		toolbarLayoutId = 0;
	}

	protected AbstractAgreementActivity(UiRegion contentRegion, @Nullable Options options,
										int title, int toolbarLayoutId)
	{
		super(contentRegion, options);
		titleResId = title;
		this.toolbarLayoutId = toolbarLayoutId;
	}

	@Override
	protected void updateVisibility()
	{
		inflateContent(R.layout.agreement_activity, toolbarLayoutId, 0);
		setTitle(titleResId);

		MfmProgressBar pi = (MfmProgressBar) findViewById(R.id.progressBar);
		WebView wv = (WebView)findViewById(R.id.agreementActivityWebView);
		acceptButton = (Button)findViewById(R.id.agreementActivityAcceptButton);
		declineButton = (Button)findViewById(R.id.agreementActivityDeclineButton);

		WebViewHelper.setupWebView(wv);
		wv.getSettings().setDomStorageEnabled(true);
		// Links go through the scheme client with the external-URL handler added, and the progress
		// bar is bound to both clients through AccessibilityHelper.
		DispatchingWebViewClient webViewClient = new SchemeWebViewClient()
			.addListener(SchemeWebViewClient.EXTERNAL_URL_HANDLER);
		wv.setWebViewClient(webViewClient);
		JsDialogBugFixedWebChromeClient webViewChromeClient = new JsDialogBugFixedWebChromeClient();
		wv.setWebChromeClient(webViewChromeClient);
		AccessibilityHelper.bindWebView(pi, webViewClient, webViewChromeClient);

		ViewListeners.setOnClickListener(acceptButton, new Runnable()
		{
			@Override
			public void run()
			{
				onAccepted();
			}
		});
		ViewListeners.setOnClickListener(declineButton, new Runnable()
		{
			@Override
			public void run()
			{
				onDeclined();
			}
		});
		// Loaded last, after both clients and the listeners are set, so events from this load
		// reach them.
		wv.loadUrl(getAgreementUrl());
	}

	protected void onDeclined()
	{
		finish();
	}

	protected abstract void onAccepted();

	protected abstract String getAgreementUrl();
}
