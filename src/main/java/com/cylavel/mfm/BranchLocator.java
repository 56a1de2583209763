/*
 * Provides static helpers that look up configured account and payee entries in a SessionConfig.
 * They also download a URL to a temp file using the web view's cookies, and fill a menu item's
 * feature name from the screen parameter of its link.
 */
package com.cylavel.mfm;

import android.net.Uri;
import android.webkit.CookieManager;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.Logger2;
import com.cylavel.common.lang.ParsedUri;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.common.lang.http.HttpResponse;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.user_settings.json.MenuItem;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;

public class BranchLocator {
    private static final Logger2 LOG = Logger2.LogFactory.getLogger();

    private BranchLocator() {
    }

    public static SessionConfig.AccountConfig.BranchInfo findAccountByLabel(SessionConfig cfg, String label) {
        // The first entry whose label matches, ignoring case, wins; entries with no label are
        // skipped, and a null label argument matches nothing.
        for (SessionConfig.AccountConfig.BranchInfo loc : cfg.accountConfig.entries)
            if (loc.label != null && loc.label.equalsIgnoreCase(label))
                return loc;
        return null;
    }

    @Nullable
    public static SessionConfig.NativeAppConfig.NativeAppEntry findPayeeByName(SessionConfig cfg, @Nullable String name) {
        if (name == null)
            return null;
        // Both sides pass through toConstantName before equals, so the match ignores whatever
        // differences that normalization removes; an unmatched name gives null.
        name = TextUtil.toConstantName(name);
        for (SessionConfig.NativeAppConfig.NativeAppEntry loc : cfg.nativeAppConfig.entries)
            if (name.equals(TextUtil.toConstantName(loc.name)))
                return loc;
        return null;
    }

    @Nullable
    public static SessionConfig.AccountConfig.BranchInfo findAccountByNumber(SessionConfig cfg, @Nullable String number) {
        if (number == null)
            return null;
        number = TextUtil.toConstantName(number);
        for (SessionConfig.AccountConfig.BranchInfo loc : cfg.accountConfig.entries)
            if (number.equals(TextUtil.toConstantName(loc.number)))
                return loc;
        return null;
    }

    public static File downloadToFile(String url) {
        final Uri uri = Uri.parse(url);
        // The Referer is built from the URL's scheme and authority plus a trailing slash, dropping
        // any path and query.
        final String referer = uri.getScheme() + "://" + uri.getAuthority() + '/';
        final HttpResponse response = new RequestBuilder(url)
                .withHeader("Referer", referer)
                .withHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .execute();
        try {
            // A non-success status throws HttpResponseException; the finally block still closes
            // the response.
            if (!response.isSuccessful())
                throw new HttpResponseException(response);

            final File file = ResourceUtils.createTempFile();
            FileUtils.copyInputStreamToFile(response.body.getInputStream(), file);
            return file;
        } catch (IOException ex) {
            // Copy failures are rethrown unchecked, so callers see IllegalStateException rather
            // than IOException.
            throw new IllegalStateException(ex);
        } finally {
            response.close();
        }
    }

    @Nullable
    public static String extractScreenName(@Nullable String screenLink) {
        try {
            // A null or blank link returns null without being parsed.
            return !StringUtils.isBlank(screenLink) ?
                    TextUtil.toConstantName(new ParsedUri(screenLink).getParam("screen")) :
                    null;
        } catch (Throwable ex) {
            // Any failure while parsing the link or reading its parameter is logged and turned
            // into null, so it never reaches the caller as an exception.
            LOG.error(ex);
            return null;
        }
    }

    public static void resolveFeatureName(MenuItem mi) {
        // An existing feature name is kept; only an empty or null one is filled in from the link's
        // screen parameter.
        if (StringUtils.isEmpty(mi.featureName)) {
            final String screenName = extractScreenName(mi.target);
            mi.featureName = Screen.resolveName(screenName);
        }
    }
}
