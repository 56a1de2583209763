/*
 * Base class of no-op hooks for DispatchingWebViewClient; shouldOverrideUrl returns false, so a
 * plain listener never blocks navigation.
 */
package com.cylavel.common.android.webkit;

import android.webkit.WebView;

public class WebPageListener
{
    public void onPageStarted(final WebView view, final String url)
    {

    }

    public boolean shouldOverrideUrl(final WebView view, final String url, final DispatchingWebViewClient dispatcher)
    {
        return false;
    }

    public void onPageFinished(final WebView view, final String url)
    {

    }
}
