/*
 * Web view client for ad pages, built on SchemeWebViewClient's listeners. It adds the SMS and
 * external URL handlers and places a listener first that overrides URL loading once the page has
 * finished. After each page finish it shows the ad container, or hides it when pageError is set.
 */
package com.cylavel.mfm.targeted_ads;

import android.webkit.WebView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.webkit.DispatchingWebViewClient;
import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.mfm.web.SchemeWebViewClient;

public class AdWebClient extends SchemeWebViewClient
{
    private static final WebPageListener shouldOverrideUrlLoading = new WebPageListener()
    {
        @Override
        public boolean shouldOverrideUrl(WebView view, String url, DispatchingWebViewClient dispatcher)
        {
            // Returns true only once the dispatcher reports the page finished; before that, loads
            // during the initial page load are not overridden.
            return dispatcher.isPageFinished();
        }
    };

    AdWebClient()
    {
        addListener(SMS_HANDLER);
        addListener(EXTERNAL_URL_HANDLER);
        addFirstListener(shouldOverrideUrlLoading);
        addListener(new WebPageListener()
        {
            private void updateContainerVisibility(WebView view)
            {
                ResourceUtils.getInstance(AdBannerManager.class).setContainerVisible(view, !pageError);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The visibility change runs on the main thread, and this callback blocks until it
                // is done.
                AndroidUtils.runOnMainThreadAndWait(() -> updateContainerVisibility(view));
            }
        });
    }
}
