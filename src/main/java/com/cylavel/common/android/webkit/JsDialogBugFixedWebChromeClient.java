package com.cylavel.common.android.webkit;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cylavel.common.android.ResourceUtils;

/**
 * Cancels JavaScript dialogs once the activity is finishing, since no dialog can be shown then;
 * otherwise the default handling runs.
 */
public class JsDialogBugFixedWebChromeClient
        extends EnhancedWebChromeClient
{
    //-----------------------------------------------------------------------------------------//
    protected final Activity activity = ResourceUtils.getCurrentActivity();

    //-----------------------------------------------------------------------------------------//
    @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        if (activity.isFinishing()) {
            // Activity is no more.  Honor the WebChromeClient requirements by
            // returning true, and cancel the JsResult so that the page JavaScript
            // can continue to execute if it was waiting for the dialog.
            result.cancel();
            // Returning true means this client handled the dialog, so WebView does not try to show
            // one.
            return true;
        }
        // Let the default implementation do its thing.
        return false;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
    {
        if (activity.isFinishing()) {
            // Activity is no more.  Honor the WebChromeClient requirements by
            // returning true, and cancel the JsResult so that the page JavaScript
            // can continue to execute if it was waiting for the dialog.
            result.cancel();
            // Same cancel and true return as onJsAlert for a finishing activity.
            return true;
        }
        // Let the default implementation do its thing.
        return false;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result)
    {
        if (activity.isFinishing()) {
            // Activity is no more.  Honor the WebChromeClient requirements by
            // returning true, and cancel the JsResult so that the page JavaScript
            // can continue to execute if it was waiting for the dialog.
            result.cancel();
            // Cancel releases a page waiting on the before-unload prompt while the activity
            // finishes.
            return true;
        }
        // Let the default implementation do its thing.
        return false;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result)
    {
        if (activity.isFinishing()) {
            // Activity is no more.  Honor the WebChromeClient requirements by
            // returning true, and cancel the JsPromptResult so that the page JavaScript
            // can continue to execute if it was waiting for the dialog.
            result.cancel();
            // JsPromptResult.cancel returns no text to the page, as a dismissed prompt would.
            return true;
        }
        // Let the default implementation do its thing.
        return false;
    }
}
