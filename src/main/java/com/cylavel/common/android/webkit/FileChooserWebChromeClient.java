/*
 * Answers web page file-input requests by launching a system chooser that offers a content picker,
 * a gallery pick and, when the CAMERA permission is held, a camera capture into a
 * FileProvider-shared file. The legacy single-URI openFileChooser path and the onShowFileChooser
 * URI-array path both go through openChooser, which normalizes the accepted MIME types and stores
 * the pending callback. The activity result must then be passed to handleResult, which delivers a
 * picked URI, the captured file or null to the pending callback and clears it.
 */
package com.cylavel.common.android.webkit;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class FileChooserWebChromeClient
        extends JsDialogBugFixedWebChromeClient
{
    //-----------------------------------------------------------------------------------------//
    public static final int fileChooserRequestCode = LangUtils.nextShortId();

    //-----------------------------------------------------------------------------------------//
    private ValueCallback<Uri> uriCallback;
    /**
     * Each openChooser call made by this class sets only one of uriCallback and uriArrayCallback,
     * passing null for the other.
     */
    private ValueCallback<Uri[]> uriArrayCallback;
    /**
     * FileProvider authority used to turn capturedFile into a content URI for the camera app.
     */
    private final String authority;
    /**
     * Target of the last camera capture; reset by openChooser and set by launchChooser.
     */
    private File capturedFile;

    //-----------------------------------------------------------------------------------------//
    protected FileChooserWebChromeClient(final String authority)
    {
        // Route openFileChooser requests to the same chooser as onShowFileChooser.
        addListener(new WebChromeListener() {
            @Override
            public void onFileChooserRequested(ValueCallback<Uri> uriCallback, String acceptType, String capture)
            {
                // The capture hint is not used, and the single accept type goes through the same
                // parsing as the array path.
                openChooser(uriCallback, null, acceptType);
            }
        });
        this.authority = authority;
    }

    //-----------------------------------------------------------------------------------------//
    @Override public boolean onShowFileChooser(WebView webView,
                                               final ValueCallback<Uri[]> uriArrayCallback,
                                               WebChromeClient.FileChooserParams fileChooserParams)
    {
        // Returning true tells WebView that this client owns the request, so uriArrayCallback has
        // to be answered later by handleResult or openChooser.
        openChooser(null, uriArrayCallback, fileChooserParams.getAcceptTypes());

        return true;
    }

    //-----------------------------------------------------------------------------------------//
    void openChooser(final ValueCallback<Uri> uriCallback,
                     final ValueCallback<Uri[]> uriArrayCallback,
                     final String ... acceptTypes)
    {
        // Clearing it first keeps a capture from an earlier request from being delivered by
        // handleResult.
        capturedFile = null;

        Set<String> mimeTypes = new TreeSet<>();
        for (String acceptType : acceptTypes) {
            for (String singleMime : acceptType.split(",")) {
                singleMime = singleMime.trim().toLowerCase();
                if (StringUtils.isBlank(singleMime)) {
                    singleMime = "image/*";
                }
                mimeTypes.add(singleMime);
            }
        }

        if (mimeTypes.isEmpty()) {
            if (uriCallback != null) {
                uriCallback.onReceiveValue(null);
            }
            if (uriArrayCallback != null) {
                uriArrayCallback.onReceiveValue(null);
            }
            return;
        }

        // A request still waiting is answered with null before it is replaced, so WebView is not
        // left waiting on a dropped callback.
        if (this.uriCallback != null) {
            this.uriCallback.onReceiveValue(null);
        }
        this.uriCallback = uriCallback;

        if (this.uriArrayCallback != null) {
            this.uriArrayCallback.onReceiveValue(null);
        }
        this.uriArrayCallback = uriArrayCallback;

        // Without CAMERA the chooser is not started and the subclass hook decides, while the
        // stored callbacks stay pending.
        if (AndroidUtils.hasPermission(Manifest.permission.CAMERA)) {
            launchChooser(mimeTypes);
        } else {
            onChooserUnavailable(mimeTypes);
        }
    }

    //-----------------------------------------------------------------------------------------//
    protected void onChooserUnavailable(final Set<String> mimeTypes)
    {
    }

    //-----------------------------------------------------------------------------------------//
    public void launchChooser(final Set<String> mimeTypes)
    {
        //------------------// Provide an intent for capturing images. //------------------//

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        {
            // Create the File where the photo should go.
            capturedFile = ResourceUtils.createFile(LangUtils.newToken());

            // capturedFile is created on every launch, before the camera intent is known to be
            // included.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                       FileProvider.getUriForFile(activity, authority, capturedFile));
        }

        //------------------// Provide an intent for picking from file system. //------------------//

        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        {
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getContentIntent.setType("*/*");
            getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                                      mimeTypes.toArray(new String[mimeTypes.size()]));
        }

        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        //-------------------// Provide an intent for picking or selecting. //-----------------------//

        final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // The content picker is the chooser's main target, and camera and gallery pick are offered
        // as initial intents.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);

        final Set<Intent> intents = new HashSet<>();
        if (AndroidUtils.hasPermission(Manifest.permission.CAMERA)) {
            intents.add(takePictureIntent);
        }
        intents.add(pickIntent);

        //----------------------------// Launching the chooser. //-----------------------------------//

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[intents.size()]));

        onBeforeLaunch();
        // activity is the one captured when this client was constructed.
        activity.startActivityForResult(chooserIntent, fileChooserRequestCode);
    }

    //-----------------------------------------------------------------------------------------//
    protected void onBeforeLaunch()
    {
    }

    //-----------------------------------------------------------------------------------------//
    public void handleResult(final Intent data, final boolean success)
    {
        // A result with no pending callback, such as a second delivery, is ignored.
        if (uriCallback == null && uriArrayCallback == null) {
            return;
        }

        if (!success) {
            deliverResult(null);
        } else if (data != null && data.getData() != null) {
            // A URI returned by the picker takes precedence over any captured photo.
            deliverResult(data.getData());
        } else if (capturedFile != null) {
            if (capturedFile.exists()) {
                // The delivered URI is a file URI of the file returned by
                // AndroidUtils.addImageExtension, not the FileProvider URI handed to the camera.
                deliverResult(Uri.fromFile(AndroidUtils.addImageExtension(capturedFile)));
            } else {
                deliverResult(null);
            }
        }

        // Both callbacks are cleared after each handled result, so a later result cannot answer
        // them again.
        uriCallback = null;
        uriArrayCallback = null;
    }

    //-----------------------------------------------------------------------------------------//
    private void deliverResult(final Uri result)
    {
        // handleResult ensures at least one callback is set; the single-URI callback wins, and the
        // array form wraps the URI in a one-element array but passes null through.
        if (uriCallback != null) {
            uriCallback.onReceiveValue(result);
        } else {
            uriArrayCallback.onReceiveValue(result == null ? null : new Uri[]{ result });
        }
    }
}
