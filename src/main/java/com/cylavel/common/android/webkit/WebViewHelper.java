/*
 * Static helpers for WebView setup, teardown, timer control and script injection, with state
 * shared across the process. injectScripts keeps one growing script per WebView in injectedScripts
 * and evaluates it again on page start, page finish, progress changes and page-side
 * status.toString() calls; a per-call window flag makes each block run once per loaded document.
 * Timer control tracks the views passed to resumeTimersFor and releaseViews and pauses timers
 * through a lazily created shared WebView only when none remain. The context-leak workaround
 * clears an internal WebView map on every activity creation on older platforms and is attempted at
 * most once.
 */
package com.cylavel.common.android.webkit;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.cylavel.common.android.ActivityLifecycleAdapter;
import com.cylavel.common.android.AndroidConstants;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.AppContextHolder;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.ReflectionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;

public class WebViewHelper
{
    //-----------------------------------------------------------------------------------------//
    public final static String installationIdHeader = "X-AST-InstallationId";

    private static final Logger2 log = Logger2.LogFactory.getLogger();

    /**
     * Built on the first getHeaders call; concurrent first calls may each build the map, and the
     * last write is kept.
     */
    private static volatile Map<String, String> headers;
    /**
     * Holds the combined script for each WebView under weak keys; a key's presence also means that
     * WebView's hooks are installed.
     */
    private static final Map<WebView, String> injectedScripts = new WeakHashMap<>();
    /**
     * Weak set of views that asked for running timers, so collected views drop out without a
     * release call.
     */
    private static final Set<WebView> activeWebViews = CollectionUtils2.newWeakHashSet();

    /**
     * WebView timer pausing and resuming apply to all WebViews in the process, so this one
     * instance serves as the handle for both calls.
     */
    private static WebView sharedWebView;
    /**
     * Set before the attempt, so a failed attempt is not retried.
     */
    private static boolean workaroundApplied;

    //-----------------------------------------------------------------------------------------//
    private WebViewHelper()
    {
    }

    //-----------------------------------------------------------------------------------------//
    public static Map<String, String> getHeaders()
    {
        if (headers != null) {
            return headers;
        }
        headers = ImmutableMap.of(installationIdHeader, AndroidConstants.installationId);
        return headers;
    }

    //-----------------------------------------------------------------------------------------//
    public static void applyContextLeakWorkaround()
    {
        if (workaroundApplied) {
            return;
        }
        workaroundApplied = true;

        // Applies only below API level N_MR1 and with a Chrome major version under 43; an
        // unreadable version returns 0, which also meets the check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && getChromeMajorVersion() < 43) {
            try {
                final WebView webView = new WebView(AppContextHolder.application);
                // mProvider is read by reflection only to reach the class loader of the WebView
                // implementation, from which the internal class and its static sCtxToWrapper map
                // are loaded.
                Object webViewFactory = ReflectionUtils.getFieldValue(webView, "mProvider");
                ClassLoader classLoader = webViewFactory.getClass().getClassLoader();
                Class<?> resourcesContextWrapperFactory = classLoader.loadClass(
                        "com.android.webview.chromium.ResourcesContextWrapperFactory");
                Map ctxToWrapper = (Map) ReflectionUtils.getFieldValue(resourcesContextWrapperFactory, "sCtxToWrapper");

                AppContextHolder.application.registerActivityLifecycleCallbacks(
                        new ActivityLifecycleAdapter()
                        {
                            @Override
                            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                            {
                                // The map is emptied on every activity creation, dropping every
                                // entry held up to then.
                                ctxToWrapper.clear();
                            }
                        }
                );
            } catch (Throwable t) {
                // Any failure, such as a missing field or class, is logged as a warning and not
                // rethrown.
                log.warn(
                        t,
                        "The \"WebView leaks contexts through ResourcesContextWrapperFactory\" workaround is not applicable."
                );
            }
        }
    }

    //-----------------------------------------------------------------------------------------//
    public static void destroyViews(View v)
    {
        // WebView is tested before ViewGroup because WebView is itself a ViewGroup, so a WebView's
        // own children are not visited.
        if (v instanceof WebView) {
            destroyWebView((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                destroyViews(viewGroup.getChildAt(i));
            }
        }
    }

    //-----------------------------------------------------------------------------------------//
    public static void destroyWebView(WebView webView)
    {
        // Scripts are switched off and a blank page loaded before the view is detached and
        // destroyed; after destroy the WebView must not be used again.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.loadUrl("about:blank");

        // Detach the WebView from its parent before destroying it.
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewManager) parent).removeView(webView);
        }

        webView.destroy();
    }

    //-----------------------------------------------------------------------------------------//
    public static void injectScripts(final WebView webView,
                                     final DispatchingWebViewClient webViewClient,
                                     final EnhancedWebChromeClient webChromeClient,
                                     final String immediateScript,
                                     final String domReadyScript,
                                     final String loadScript)
    {
        // A fresh id per call gives each injected block its own window flag, so a block appended
        // later never marks earlier blocks as already run.
        final String existFlag = "window._mfmqzJsInjected" + LangUtils.nextId();

        // We do not want to evaluate the script if it was already evaluated.
        // We also don't want to evaluate scripts in "about:blank" web page
        String scriptToEvaluate = "if (!" + existFlag + " && window.location.href != 'about:blank') {";
        // Each part runs in its own function inside try/catch, so an exception is logged to the
        // console and does not stop the parts after it.
        if (immediateScript != null) {
            final String format = ""
                    + "try {"
                    + "    (function () {"
                    + "        %s"
                    + "    })();"
                    + "} catch (e) {"
                    + "    window.console && window.console.log && window.console.log(e);"
                    + "}";
            scriptToEvaluate += String.format(Locale.US, format, immediateScript);
        }
        // Runs at once when the document is already past loading, otherwise on DOMContentLoaded,
        // so an evaluation late in the load still runs it.
        if (domReadyScript != null) {
            final String format = ""
                    + "try {"
                    + "    (function () {"
                    + "        var _mfmqzOnReady = function () {"
                    + "            %s"
                    + "        };"
                    + "        if (document.readyState === 'loaded' || document.readyState === 'interactive' || document.readyState === 'complete') {"
                    + "            _mfmqzOnReady();"
                    + "        } else {"
                    + "            document.addEventListener('DOMContentLoaded', function () {"
                    + "                _mfmqzOnReady();"
                    + "            });"
                    + "        }"
                    + "    })();"
                    + "} catch (e) {"
                    + "    window.console && window.console.log && window.console.log(e);"
                    + "}";

            scriptToEvaluate += String.format(Locale.US, format, domReadyScript);
        }
        // Only readyState complete counts here; earlier states wait for the window load event.
        if (loadScript != null) {
            final String format = ""
                    + "try {"
                    + "    (function () {"
                    + "        var _mfmqzOnLoad = function () {"
                    + "            %s"
                    + "        };"
                    + "        if (document.readyState === 'complete') {"
                    + "            _mfmqzOnLoad();"
                    + "        } else {"
                    + "            window.addEventListener('load', function () {"
                    + "                _mfmqzOnLoad();"
                    + "            });"
                    + "        }"
                    + "    })();"
                    + "} catch (e) {"
                    + "    window.console && window.console.log && window.console.log(e);"
                    + "}";
            scriptToEvaluate += String.format(Locale.US, format, loadScript);
        }
        // The flag is set after the parts run or register their handlers, so later evaluations on
        // the same document skip the whole block.
        scriptToEvaluate += existFlag + " = true;";
        scriptToEvaluate += "}";

        // The combined script is not evaluated here; it takes effect at the next hook call.
        final String scriptSoFar = injectedScripts.get(webView);
        if (scriptSoFar != null) {
            // This WebView already has its hooks: just append the new script.
            injectedScripts.put(webView, scriptSoFar + scriptToEvaluate);
            return;
        }
        // The first call for a WebView stores its script and installs the hooks below, which later
        // calls for that view do not add again.
        injectedScripts.put(webView, scriptToEvaluate);

        // JavaScript calls status.toString() off the main thread, so the injection is run
        // on the main thread and the caller waits until it is done.
        final Runnable reinject = () -> evaluateScript(webView);
        webView.addJavascriptInterface(
                new Object()
                {
                    @JavascriptInterface
                    @Override
                    public String toString()
                    {
                        // The latch holds the JavaScript call until the main thread has evaluated
                        // the scripts, and the page then receives an empty string.
                        final CountDownLatch latch = new CountDownLatch(1);
                        AndroidUtils.runOnMainThread(() -> runAndRelease(reinject, latch));
                        LangUtils.awaitLatch(latch);

                        return "";
                    }

                    private static void runAndRelease(final Runnable injectScript, final CountDownLatch latch)
                    {
                        injectScript.run();
                        latch.countDown();
                    }
                },
                "status"
        );

        // Added first so the injection runs before other page listeners, on both start and finish.
        webViewClient.addFirstListener(new WebPageListener()
        {
            @Override
            public void onPageStarted(final WebView view, final String url)
            {
                reinject.run();
            }

            @Override
            public void onPageFinished(final WebView view, final String url)
            {
                reinject.run();
            }
        });

        // Progress changes also trigger evaluation, and blocks whose flag is already set are
        // skipped.
        webChromeClient.addListener(new WebChromeListener()
        {
            @Override
            public void onProgress(final WebView view, final int progress)
            {
                reinject.run();
            }
        });
    }

    //-----------------------------------------------------------------------------------------//
    private static void evaluateScript(final WebView webView)
    {
        // A javascript: URL runs the stored script in the current document instead of navigating.
        webView.loadUrl("javascript:" + injectedScripts.get(webView));
    }

    //-----------------------------------------------------------------------------------------//
    public static void enableStorage(final WebView webView)
    {
        WebSettings settings = webView.getSettings();

        // setupWebView installs a new JsDialogBugFixedWebChromeClient, replacing any chrome client
        // set earlier, so a caller needing its own client must set it after this call.
        setupWebView(webView);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    //-----------------------------------------------------------------------------------------//
    public static void setupWebView(final WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        // The new client captures the activity from ResourceUtils.getCurrentActivity when
        // constructed.
        webView.setWebChromeClient(new JsDialogBugFixedWebChromeClient());

        // Pages loaded from file URLs cannot read other file URLs or other origins, while file
        // access itself stays enabled.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setAllowFileAccess(true);
    }

    //-----------------------------------------------------------------------------------------//
    private static WebView getSharedWebView()
    {
        // Created on first use with the application context and kept for the life of the process.
        if (sharedWebView == null) {
            sharedWebView = new WebView(AppContextHolder.application);
        }
        return sharedWebView;
    }

    //-----------------------------------------------------------------------------------------//
    public static void resumeTimersFor(final WebView... webViews)
    {
        // After adding, the set is empty only if no views were passed and none were active, and
        // then timers are not resumed.
        activeWebViews.addAll(Arrays.asList(webViews));

        if (CollectionUtils.isNotEmpty(activeWebViews)) {
            resumeTimers2();
        }
    }

    //-----------------------------------------------------------------------------------------//
    public static void resumeTimers2()
    {
        // Resumes without checking activeWebViews.
        getSharedWebView().resumeTimers();
    }

    //-----------------------------------------------------------------------------------------//
    public static void releaseViews(final List<WebView> webViews)
    {
        // For example, after resumeTimersFor(a, b), releasing a keeps timers running, and
        // releasing b as well pauses them.
        activeWebViews.removeAll(webViews);

        if (CollectionUtils.isEmpty(activeWebViews)) {
            pauseTimers2();
        }
    }

    //-----------------------------------------------------------------------------------------//
    public static void pauseTimers2()
    {
        getSharedWebView().pauseTimers();
    }

    //-----------------------------------------------------------------------------------------//
    private static int getChromeMajorVersion()
    {
        try {
            final String userAgent = new WebView(AppContextHolder.application).getSettings().getUserAgentString();
            // The pattern needs a space-delimited Chrome/ token with four numeric parts, and the
            // checks require exactly one match with a major version of at least 30, so a user
            // agent containing " Chrome/45.0.2454.94 " gives 45.
            final Matcher m = Pattern.compile(" Chrome/(\\d+)\\.\\d+\\.\\d+\\.\\d+ ").matcher(userAgent);
            Preconditions.checkState(m.find());
            final int version = Integer.parseInt(m.group(1));
            Preconditions.checkState(version >= 30);
            Preconditions.checkState(!m.find());

            return version;
        } catch (Throwable t) {
            // Any failure, including a failed check, is logged and yields 0, which the leak
            // workaround treats as a version under 43.
            log.error(t);
            return 0;
        }
    }

    /** Clears each view's form data, history and cache. */
    public static void clearWebViews(final WebView... webViews)
    {
        for (WebView webView : webViews) {
            webView.clearFormData();
            webView.clearHistory();
            // Passing true removes the disk cache files as well as the in-memory cache.
            webView.clearCache(true);
        }
    }
}
