/*
 * Turns a slice URI into a Slice by driving a VoiceTask through repeated buildSlice calls. The
 * first call for a URI creates the task through the subclass and validates it, which may start
 * background work. While the task reports started, a loading slice is returned. Once the task
 * finishes, either its error or the subclass's final slice is returned and the URI's entry is
 * dropped, so the next call starts over. The static helpers build rows and actions that open the
 * app at a UiRegion through an https app link, whose query pairs come from the subclass's
 * getParams or from the caller.
 */
package com.cylavel.mfm.voice_assistant;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.builders.ListBuilder;
import androidx.slice.builders.SliceAction;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.MfmApplication;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.ofxclmobile.R;

import java.util.HashMap;
import java.util.Map;

public abstract class SliceProvider2<Operation extends VoiceTask> {

    /**
     * Holds one live task per URI; an entry exists only between the first request and the request
     * that reports the task's outcome.
     */
    private final Map<Uri, Operation> operationsByUri = new HashMap<>();

    Slice buildSlice(Context context, Uri sliceUri) {
        // Checked before any task is created, so an inactive voice assistant never starts
        // background work.
        if (!ResourceUtils.injector.getInstance(VoiceAssistantSession.class).isActive()) {
            return errorSlice(context, sliceUri, R.string.voiceAssistantSliceNotSetupError);
        }

        Operation operation = operationsByUri.get(sliceUri);

        if (operation == null) {
            operation = createOperation(context, sliceUri);
            operationsByUri.put(sliceUri, operation);
            operation.validate();
        }

        // Each error is shown once: the entry is removed first, so the next request creates a
        // fresh task. Known setup and ownership errors get fixed messages. Any other error shows
        // the task's own error text in debuggable builds and a general message otherwise.
        if (operation.error != null) {
            operationsByUri.remove(sliceUri);

            if (operation.error instanceof VoiceAssistantNotSetupException) {
                return errorSlice(context, sliceUri, R.string.voiceAssistantSliceNotSetupError);
            }

            if (operation.error instanceof SliceException) {
                // Unauthorized use of slice
                return errorSlice(context, sliceUri,
                        R.string.voiceAssistantSliceAnotherUserLogggedInError);
            }

            if (operation.error instanceof AnotherMemberLoggedInException) {
                return errorSlice(context, sliceUri,
                        R.string.voiceAssistantSliceAnotherMemberLogggedInError);
            }

            String msg = MfmApplication.DebugFlags.debuggable
                    ? operation.load()
                    : context.getString(R.string.voiceAssistantSliceGeneralError);
            return errorSliceFromText(context, sliceUri, msg, this);
        }


        // The task stays in the map, so the request that follows its completion finds it and
        // renders the outcome.
        if (operation.started) {
            return loadingSlice(context, sliceUri, this);
        }

        operationsByUri.remove(sliceUri);

        return createSlice(context, sliceUri, operation);
    }

    abstract Operation createOperation(Context context, Uri sliceUri);

    static void addTitleRow(ListBuilder builder, CharSequence title) {
        builder.addRow(new ListBuilder.RowBuilder().setTitle(title));
    }

    static void addActionRow(
            ListBuilder builder,
            CharSequence title,
            CharSequence subtitle,
            SliceAction action) {

        builder.addRow(new ListBuilder.RowBuilder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setPrimaryAction(action));
    }

    /**
     * Error slices for setup problems open the settings region with vaUserRequired set to false.
     */
    static Slice errorSlice(Context context, Uri sliceUri, int stringId) {
        return regionSliceFromRes(context, sliceUri, stringId, UiRegionRegistry.settingsRegion,
                "vaUserRequired",
                Boolean.toString(false));
    }

    static Slice loadingSlice(Context context, Uri sliceUri, SliceProvider2 sliceProvider) {
        return regionSliceWithText(context, sliceUri,
                context.getString(R.string.voiceAssistantSliceLoadingLabel),
                sliceProvider.getRegion(), true, sliceProvider.getParams(sliceUri));
    }

    static Slice errorSliceFromRes(Context context, Uri sliceUri, int stringId,
            SliceProvider2 sliceProvider) {

        return regionSlice(context, sliceUri, context.getString(stringId),
                sliceProvider.getRegion(), sliceProvider.getParams(sliceUri));
    }

    static Slice errorSliceFromText(Context context, Uri sliceUri, String msg,
            SliceProvider2 sliceProvider) {

        return regionSlice(context, sliceUri, msg,
                sliceProvider.getRegion(), sliceProvider.getParams(sliceUri));
    }

    static Slice regionSliceFromRes(Context context, Uri sliceUri, int stringId,
            UiRegion region, String... params) {

        return regionSlice(context, sliceUri, context.getString(stringId), region, params);
    }
    static Slice regionSlice(Context context, Uri sliceUri, String errorMsg, UiRegion region,
            String... params) {

        return regionSliceWithText(context, sliceUri, errorMsg, region, false, params);
    }

    /**
     * Builds one row whose title is the message wrapped in voiceAssistantErrorPlaceholder and
     * parsed as HTML, marked as loading when asked; tapping the row opens the app at the region.
     * The slice uses ListBuilder.INFINITY as its time to live.
     */
    static Slice regionSliceWithText(Context context, Uri sliceUri, String errorMsg, UiRegion region,
            boolean loading, String... params) {

        ListBuilder builder = new ListBuilder(context, sliceUri, ListBuilder.INFINITY);
        SliceAction action =
                createOpenAppAction(context, region, params);

        return builder.addRow(new ListBuilder.RowBuilder()
                        .setTitle(
                                Html.fromHtml(context.getString(
                                        R.string.voiceAssistantErrorPlaceholder, errorMsg)), loading)
                        .setPrimaryAction(action))
                .build();
    }

    /**
     * Uses the same link as createOpenAppAction, but attaches it as the list's see-more link
     * instead of a row action.
     */
    static void setSeeMoreAction(Context context, ListBuilder builder,
            UiRegion uiRegion, String... params) {

        PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
                context,
                /* requestCode= */ 0,
                buildAppLink(context, uiRegion, params),
                /* flags= */ PendingIntent.FLAG_IMMUTABLE);

        builder.setSeeMoreAction(launchAppPendingIntent);
    }

    /**
     * The action shows a star icon and an open-app label built from the app name.
     */
    static SliceAction createOpenAppAction(Context context, UiRegion uiRegion,
            String... params) {

        PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
                context,
                /* requestCode= */ 0,
                buildAppLink(context, uiRegion, params),
                /* flags= */ PendingIntent.FLAG_IMMUTABLE);

        return SliceAction.create(
                launchAppPendingIntent,
                IconCompat.createWithResource(context, android.R.drawable.btn_star_big_on),
                ListBuilder.ICON_IMAGE,
                context.getResources().getString(
                        R.string.voiceAssistantOpenAppAction,
                        context.getResources().getString(R.string.app_name)));

    }

    /**
     * Params are read as key and value pairs. Values are URL-encoded but keys are not, and a null
     * or missing value leaves an empty value. Example: the params amount, 25, autoConfirm, true
     * give a link to the appLinkDomainName host and region name that ends in
     * ?dlSource=va&amount=25&autoConfirm=true.
     */
    private static Intent buildAppLink(Context context, UiRegion uiRegion, String... params) {
        String appLink = "https://"
                .concat(context.getResources().getString(R.string.appLinkDomainName))
                .concat("/")
                .concat(uiRegion.name)
                .concat("?dlSource=va");

        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i += 2) {
                appLink = appLink.concat("&").concat(params[i]);
                appLink = appLink.concat("=");
                if (i + 1 < params.length && params[i + 1] != null) {
                    appLink = appLink.concat(LangUtils.urlEncode(params[i + 1]));
                }
            }
        }

        return AndroidUtils.createViewIntentForString(appLink);
    }

    public abstract Slice createSlice(Context context, Uri sliceUri, Operation data);

    abstract UiRegion getRegion();

    /**
     * Query pairs used in the links of loading slices and generic error slices.
     */
    protected abstract String[] getParams(Uri sliceUri);
}
