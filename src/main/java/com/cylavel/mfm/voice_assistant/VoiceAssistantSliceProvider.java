/*
 * Entry point the system binds to render voice assistant slices. onBindSlice routes the /account
 * and /transfer paths to their builders and any other path to a general error slice. If the app
 * context is not initialized yet, the first bind starts PrepareAppTask, which starts a session in
 * the background, and returns a loading slice. When that task finishes, it notifies the slice URI
 * so the host binds again and gets either the built slice or, after a startup failure, an error
 * slice.
 */
package com.cylavel.mfm.voice_assistant;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.slice.Slice;
import androidx.slice.SliceProvider;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;

public class VoiceAssistantSliceProvider extends SliceProvider {
    AccountSlice accountSlice = new AccountSlice();
    TransferSliceProvider transferSlice = new TransferSliceProvider();
    /**
     * Assigned on the first uninitialized bind and never reset, so after a failed startup later
     * binds keep returning the error slice while the context stays uninitialized.
     */
    PrepareAppTask prepareTask;

    @Override
    public boolean onCreateSliceProvider() {
        MfmApplication.initApplication((Application) getContext().getApplicationContext());
        return true;
    }

    @Override
    public Slice onBindSlice(Uri sliceUri) {
        // Without a context nothing can be built, so no slice is returned.
        if (getContext() == null) {
            return null;
        }

        SliceProvider2 operation = null;

        // Only the URI path picks the builder; query parameters are left for the builders.
        if ("/account".equals(sliceUri.getPath())) {
            operation = accountSlice;
        } else if ("/transfer".equals(sliceUri.getPath())) {
            operation = transferSlice;
        }

        if (operation == null) {
            return SliceProvider2.regionSliceFromRes(getContext(), sliceUri, R.string.voiceAssistantSliceGeneralError, UiRegionRegistry.accountsRegion);
        }

        if (!AppContextHolder.isInitialized()) {
            // While startup is still running (task created, no failure yet), each bind gets the
            // loading slice without starting another task.
            if (prepareTask == null) {
                prepareTask = new PrepareAppTask(getContext(), sliceUri);
                prepareTask.execute();
            } else if (prepareTask.failure != null) {
                // Debuggable builds show the raw exception message; other builds show the generic
                // error string.
                String errorText = MfmApplication.DebugFlags.debuggable ? prepareTask.failure.getMessage()
                        : getContext().getString(R.string.voiceAssistantSliceGeneralError);
                return SliceProvider2.errorSliceFromText(getContext(), sliceUri,
                        errorText,
                        operation);
            }

            return SliceProvider2.loadingSlice(getContext(), sliceUri, operation);
        }
        try {
            return operation.buildSlice(getContext(), sliceUri);
        } catch (Throwable e) {
            Log.e("MfmSliceProvider", "onBindSlice: ", e);
            return SliceProvider2.errorSliceFromRes(getContext(), sliceUri, R.string.voiceAssistantSliceGeneralError, operation);
        }
    }

    static void notifySliceChanged(Context context, Uri sliceUri) {
        // A null observer means no observer is skipped; everything registered on this URI is told
        // to reload.
        context.getContentResolver().notifyChange(sliceUri, null);
    }

    static class PrepareAppTask extends AsyncTask<Void, Void, Boolean> {
        final Context context;
        Uri uri;
        /**
         * Set on the background thread when startSession throws, and read by onBindSlice through
         * the enclosing class.
         */
        private Throwable failure;

        PrepareAppTask(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                MfmApp.startSession();
            } catch (Throwable e) {
                failure = e;
                Log.e("MfmSliceProvider", "doInBackground: ", e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean pass) {
            // Templates load only after a successful start, but the URI is notified either way, so
            // the host rebinds and sees success or failure.
            if (pass) {
                onAppPrepared();
            }
            notifySliceChanged(context, uri);
        }

        protected void onAppPrepared() {
            JavaScriptAccountFormatter.loadTemplates();
        }
    }
}
