/*
 * Relays WebViewClient events to an ordered list of WebPageListener objects and tracks whether the
 * current page has finished and whether a load error occurred. Start and finish events reach every
 * listener in list order. URL-override questions go to the listeners one by one on the main thread
 * until one claims the URL. The pageError flag, set by the error callbacks, changes how the next
 * onPageStarted behaves, and onPageFinished clears it.
 */
package com.cylavel.common.android.webkit;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Preconditions;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.lang.Logger2;

import java.util.ArrayList;
import java.util.List;

public class DispatchingWebViewClient extends WebViewClient
{
    //-----------------------------------------------------------------------------------------//
    private static final Logger2 log = Logger2.LogFactory.getLogger();

    //-----------------------------------------------------------------------------------------//
    private final List<WebPageListener> listeners = new ArrayList<>();

    //-----------------------------------------------------------------------------------------//
    private boolean pageFinished;

    //-----------------------------------------------------------------------------------------//
    protected boolean pageError;

    //-----------------------------------------------------------------------------------------//
    public boolean isPageFinished()
    {
        // True from onPageFinished until the next onPageStarted that takes its normal branch, and
        // false before any page event.
        return pageFinished;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // In this branch listeners get onPageFinished with the new url and no onPageStarted;
        // because onPageFinished clears pageError, the next start event takes the normal branch.
        if (pageError && !pageFinished) {
            // An error left the page unfinished: report it as finished instead.
            onPageFinished(view, url);
        } else {
            // Reset before notifying, so listeners that call isPageFinished inside onPageStarted
            // already see false.
            pageFinished = false;
            for (WebPageListener listener : listeners) {
                listener.onPageStarted(view, url);
            }
        }
    }

    //-----------------------------------------------------------------------------------------//
    @Override public final void onPageFinished(WebView view, String url)
    {
        pageFinished = true;

        for (WebPageListener listener : listeners) {
            listener.onPageFinished(view, url);
        }

        // Cleared only after the listeners run, so a listener can still read pageError from inside
        // onPageFinished.
        pageError = false;
    }

    //-----------------------------------------------------------------------------------------//
    @SuppressWarnings("deprecation")
    @Override public final boolean shouldOverrideUrlLoading(final WebView view,
                                                            final String url)
    {
        // The listener chain runs on the main thread through AndroidUtils.callOnMainThread and its
        // boxed result is unboxed here; the base WebViewClient decides only when no listener
        // claims the URL.
        return (Boolean) AndroidUtils.callOnMainThread(() -> evaluateOverride(view, url))
                || super.shouldOverrideUrlLoading(view, url);
    }

    //-----------------------------------------------------------------------------------------//
    private Boolean evaluateOverride(final WebView view, final String url)
    {
        return dispatchShouldOverride(view, url);
    }

    //-----------------------------------------------------------------------------------------//
    public DispatchingWebViewClient addFirstListener(final WebPageListener listener)
    {
        // Inserting at index 0 means the most recently added first listener runs earliest; a null
        // listener is rejected with NullPointerException.
        listeners.add(0, Preconditions.checkNotNull(listener));
        return this;
    }

    //-----------------------------------------------------------------------------------------//
    public DispatchingWebViewClient addListener(final WebPageListener listener)
    {
        // The same listener may be added more than once and is then notified once per entry.
        listeners.add(Preconditions.checkNotNull(listener));
        return this;
    }

    //-----------------------------------------------------------------------------------------//
    public void removeListener(final WebPageListener listener)
    {
        // Removes only the first equal entry; an absent listener leaves the list unchanged.
        listeners.remove(listener);
    }

    //-----------------------------------------------------------------------------------------//
    private boolean dispatchShouldOverride(final WebView view, final String url)
    {
        // The first listener that returns true ends the loop, so later listeners are not asked
        // about that URL.
        for (WebPageListener listener : listeners) {
            final boolean shouldOverride;
            try {
                shouldOverride = listener.shouldOverrideUrl(view, url, this);
            } catch (Throwable t) {
                // A failing listener blocks the navigation.
                log.error(t);
                // The exception is logged before returning, and no later listener is asked.
                return true;
            }

            if (shouldOverride) {
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        // Marks the load as failed, so the next onPageStarted becomes a finish event if the page
        // never finished.
        pageError = true;
        super.onReceivedError(view, request, error);
    }

    //-----------------------------------------------------------------------------------------//
    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        // HTTP error responses set the same flag, without calling the base implementation.
        pageError = true;
    }

    public DispatchingWebViewClient addHandler(final WebPageListener listener)
    {
        // Alias of addListener with the same ordering.
        return addListener(listener);
    }

    public DispatchingWebViewClient addPriorityListener(final WebPageListener listener)
    {
        return addFirstListener(listener);
    }
}
