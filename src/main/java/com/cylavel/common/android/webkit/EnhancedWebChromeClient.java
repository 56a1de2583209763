/*
 * Forwards WebChromeClient progress changes and legacy openFileChooser requests to registered
 * WebChromeListener objects, in the order they were added. The static fileChooserUsed flag is
 * shared by all instances and records that any of them received an openFileChooser call.
 */
package com.cylavel.common.android.webkit;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;

public class EnhancedWebChromeClient extends WebChromeClient
{
    //-----------------------------------------------------------------------------------------//
    static volatile boolean fileChooserUsed;

    private final Collection<WebChromeListener> listeners = new ArrayList<>();

    //-----------------------------------------------------------------------------------------//
    @Override public final void onProgressChanged(WebView view, int newProgress)
    {
        // Every listener gets each progress value as the WebView reports it.
        for (WebChromeListener listener : listeners) {
            listener.onProgress(view, newProgress);
        }
    }

    //-----------------------------------------------------------------------------------------//
    @Override public final void openFileChooser(ValueCallback<Uri> uriCallback, String acceptType, String capture)
    {
        // Set before listeners run and never reset in this class.
        fileChooserUsed = true;

        for (WebChromeListener listener : listeners) {
            listener.onFileChooserRequested(uriCallback, acceptType, capture);
        }
    }

    //-----------------------------------------------------------------------------------------//
    public EnhancedWebChromeClient addListener(final WebChromeListener listener)
    {
        // Null is rejected by checkNotNull; a listener added twice is called twice.
        listeners.add(Preconditions.checkNotNull(listener));
        return this;
    }
}
