/*
 * Adds the configured per-page link actions to the scheme-based client. A WebActionHandler is
 * registered through addFirstListener after the superclass constructor has added its scheme
 * handlers. The same handler also screens resource requests: a request it consumes is answered
 * with an empty HTML response instead of being fetched.
 */
package com.cylavel.mfm.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cylavel.common.android.webkit.WebPageListener;
import com.cylavel.mfm.iws.SessionConfig;
import org.apache.commons.lang3.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.util.List;

public class ActionWebViewClient extends SchemeWebViewClient {
    private final WebPageListener delegate;

    ActionWebViewClient(List<SessionConfig.AccountConfig.BranchInfo.Link> links, WebPageFragment host) {
        delegate = new WebActionHandler(links, host);
        addFirstListener(delegate);
    }

    @Override
    protected WebResourceResponse interceptWithHeaders(WebView view, WebResourceRequest request) {
        // When the handler consumes the URL, its actions are queued on the main thread and the
        // request gets a zero-byte body. Otherwise the superclass header injection applies.
        return delegate.shouldOverrideUrl(view, request.getUrl().toString(), this) ?
                new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(ArrayUtils.EMPTY_BYTE_ARRAY)) :
                super.interceptWithHeaders(view, request);
    }
}
