/*
 * Reacts to a link object by opening its URI with an ACTION_VIEW intent or, when the URI is null
 * or empty, passing its destination page index to the view's a(int).
 */
package com.github.barteksc.pdfviewer.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.github.barteksc.pdfviewer.PDFView;

public class a implements b {

    private static final String a = a.class.getSimpleName();

    private PDFView b;

    public a(PDFView pdfView) {
        this.b = pdfView;
    }

    @Override
    public void a(com.github.barteksc.pdfviewer.c.a link) {
        String uri = link.a().getUri();
        Integer page = link.a().getDestPageIdx();

        // A non-empty URI takes precedence over a page index; with neither set, the call does
        // nothing.
        if (uri != null && !uri.isEmpty()) {
            a(uri);
        } else if (page != null) {
            a(page.intValue());
        }
    }

    private void a(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
        Context context = b.getContext();
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // would throw, so an unhandled URI is only logged.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w(a, "No activity found for URI: " + uri);
        }
    }

    private void a(int page) {
        b.a(page);
    }

}
