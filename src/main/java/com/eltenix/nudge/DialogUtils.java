/*
 * Shows the explanation dialogs that come before the location permission requests, then passes the
 * request to InvisibleActivity through a "permission" extra. When the public static text fields
 * are set, setHtmlText parses them as HTML and uses them in place of the built-in string
 * resources. The chosen text and the permissions to request both depend on the device API level
 * and on the app's target SDK. Each dialog is attached to NudgeManager.activity, while the
 * permission intent is started from the passed context. A preference can turn each dialog off, and
 * a missing preference counts as enabled.
 */
package com.eltenix.nudge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Shows the disclosure dialogs that lead to the location permission requests.
 */
public class DialogUtils {

    /**
     * A null field keeps the default text from the layout or string resource, and a non-null value
     * is rendered as HTML in its place.
     */
    public static String titleText=null;
    /**
     * Each explanation field overrides the body for one branch of showDisclosureDialog, picked by
     * device API level and target SDK.
     */
    public static String explanation9=null;
    public static String explanation10=null;
    public static String explanation11=null;
    public static String explanation11Sdk30=null;
    /**
     * Only showBackgroundExplanationDialog uses this text.
     */
    public static String backgroundExplanation=null;
    /**
     * Only the disclosure dialog applies this text, so the background dialog keeps the button
     * label from the layout.
     */
    public static String okButtonText=null;

    /**
     * Read once, when the class is first initialized, so NudgeManager.appContext must already be
     * set by then, including when LocationService is the first code to touch this class.
     */
    public static int targetSdkVersion = NudgeManager.appContext.getApplicationContext().getApplicationInfo().targetSdkVersion;

    /**
     * Returns without showing anything if the preference is false. Otherwise the OK view starts
     * InvisibleActivity to ask for background location alone.
     */
    public static void showBackgroundExplanationDialog(Context context){
        boolean isEnabled = new NudgePreferences(context).getBooleanDefaultTrue("isBackgroundDisclosureDialogEnabled");
        Log.d("DialogUtils", "backgroundExplanationDialog: isBackgroundDisclosureDialogEnabled=" + isEnabled);
        if (!isEnabled)
            return;
        // The dialog is shown on the stored activity, and the context argument is used only to
        // start the intent.
        Dialog dialog = new Dialog(NudgeManager.activity);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_explanation_dialog);
        // Back presses and outside taps do not close the dialog, so the OK view is the only way
        // out.
        dialog.setCancelable(false);

        TextView dialogTitle = dialog.findViewById(R.id.textView_dialog_title);
        TextView dialogPlatformSpecificContent = dialog.findViewById(R.id.textView_platform_specific_content);
        TextView dialogEnableLocationService = dialog.findViewById(R.id.textView_ok);

        if (titleText!=null) setHtmlText(dialogTitle, titleText);
        // The default resource is set first so that an override, if present, replaces it.
        dialogPlatformSpecificContent.setText(R.string.background_dialog_explanation_11_sdk30);
        if (backgroundExplanation!=null) setHtmlText(dialogPlatformSpecificContent, backgroundExplanation);
        dialog.show();

        dialogEnableLocationService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, InvisibleActivity.class);
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context requires a new task.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("permission", "background_loc");
                ContextCompat.startActivity(context, myIntent, null);
                dialog.dismiss();
            }
        });
    }

    public static void showDisclosureDialog(Context context) {
        boolean isEnabled = new NudgePreferences(context).getBooleanDefaultTrue("isDisclosureDialogEnabled");
        if (!isEnabled)
            return;
        Dialog dialog = new Dialog(NudgeManager.activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_explanation_dialog);
        dialog.setCancelable(false);

        TextView dialogTitle = dialog.findViewById(R.id.textView_dialog_title);
        TextView dialogPlatformSpecificContent = dialog.findViewById(R.id.textView_platform_specific_content);
        TextView dialogEnableLocationService = dialog.findViewById(R.id.textView_ok);

        if (titleText!=null) setHtmlText(dialogTitle, titleText);
        if (okButtonText!=null) setHtmlText(dialogEnableLocationService, okButtonText);
        dialog.show();

        // Android 11 and later choose by target SDK, API 29 uses the _10 text, and API 28 or lower
        // uses _9. For example, an API 30 device with target 29 shows dialog_explanation_11, or
        // explanation11 if that is set.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
            if (targetSdkVersion >= Build.VERSION_CODES.R) {
                dialogPlatformSpecificContent.setText(R.string.dialog_explanation_11_sdk30);
                if (explanation11Sdk30!=null) setHtmlText(dialogPlatformSpecificContent, explanation11Sdk30);
            } else {
                dialogPlatformSpecificContent.setText(R.string.dialog_explanation_11);
                if (explanation11!=null) setHtmlText(dialogPlatformSpecificContent, explanation11);
            }
        }
        else if (Build.VERSION.SDK_INT>Build.VERSION_CODES.P) {
            dialogPlatformSpecificContent.setText(R.string.dialog_explanation_10);
            if (explanation10!=null) setHtmlText(dialogPlatformSpecificContent, explanation10);
        }
        else {
            dialogPlatformSpecificContent.setText(R.string.dialog_explanation_9);
            if (explanation9!=null) setHtmlText(dialogPlatformSpecificContent, explanation9);
        }

        dialogEnableLocationService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPermissionActivity(context);
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps the device API level and target SDK to the extra that InvisibleActivity reads. An empty
     * value asks for fine and background location together, and "foreground_loc" asks for fine
     * location only. For example, an API 31 device with target 30 gets "foreground_loc", while an
     * API 29 device gets the empty value.
     */
    private static void launchPermissionActivity(Context context) {
        Intent myIntent = new Intent(context, InvisibleActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
            if (targetSdkVersion>=Build.VERSION_CODES.R) {
                myIntent.putExtra("permission", "foreground_loc");
                ContextCompat.startActivity(context, myIntent, null);
            }
            else {
                myIntent.putExtra("permission", "");
                ContextCompat.startActivity(context, myIntent, null);
            }
        }
        else if (Build.VERSION.SDK_INT==Build.VERSION_CODES.Q) {
            myIntent.putExtra("permission", "");
            ContextCompat.startActivity(context, myIntent, null);
        }
        else {
            myIntent.putExtra("permission", "foreground_loc");
            ContextCompat.startActivity(context, myIntent, null);
        }
    }

    /**
     * API 24 and later use the flag-taking overload in compact mode, which separates block
     * elements with single line breaks, and older devices fall back to the one-argument form.
     */
    static void setHtmlText(TextView textView, String data) {
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(
                    Html.fromHtml(data,
                            Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(data));
        }
    }
}
