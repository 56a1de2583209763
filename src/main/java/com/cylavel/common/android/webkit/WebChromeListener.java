/*
 * Base class of no-op hooks for EnhancedWebChromeClient; subclasses override only the events they
 * need.
 */
package com.cylavel.common.android.webkit;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class WebChromeListener
{
    public void onFileChooserRequested(final ValueCallback<Uri> uriCallback, final String acceptType, final String capture)
    {

    }

    public void onProgress(final WebView view, final int progress)
    {

    }
}
