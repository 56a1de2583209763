/*
 * Gates voice-assistant support on the includedFeatures string resource. When the Google app
 * resolves as a voice interaction service, it grants or revokes that app's access to this app's
 * slice content URI. It also matches spoken account-type words against accounts and reports
 * fulfillment results through Firebase user actions. grantSliceAccess and revokeSliceAccess build
 * the same authority-only URI, and both return silently when the feature is excluded or no
 * matching service is found. matchesAccount lowercases the spoken type once and tries each
 * per-type matcher in turn; only the mortgage matcher also looks at the account's displayed text,
 * via describeAccount.
 */
package com.cylavel.mfm.voice_assistant;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.service.voice.VoiceInteractionService;

import androidx.slice.SliceManager;

import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.AssistActionBuilder;
import com.cylavel.common.android.AndroidUtils;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.AccountType;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.UUID;

public class VoiceAssistantHelper {
    /**
     * Generated once per process when the class loads, so it differs after every restart.
     * hasSessionToken uses it as an extra key, so only intents built in the current process with
     * this key set to true pass the check.
     */
    public static final String SESSION_TOKEN = UUID.randomUUID().toString();
    public static final String GOOGLE_APP_PACKAGE = "com.google.android.googlequicksearchbox";

    public static void grantSliceAccess(Context context) {
        if (!isVoiceAssistantIncluded(context)) {
            return;
        }
        // The URI carries only scheme and authority, with no path, taken from the
        // sliceProviderAuthority resource.
        Uri sliceUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.sliceProviderAuthority))
                .build();
        // Without a matching service nothing is granted. This query runs after the feature gate,
        // so builds without the feature never query the package manager.
        String voiceInteractionPackage = getVoiceInteractionPackage(context);
        if (voiceInteractionPackage == null) {
            return;
        }
        SliceManager.getInstance(context).grantSlicePermission(voiceInteractionPackage, sliceUri);
    }

    public static void revokeSliceAccess(Context context) {
        if (!isVoiceAssistantIncluded(context)) {
            return;
        }
        // Built exactly as in grantSliceAccess, so the revoke targets the same URI that was
        // granted.
        Uri sliceUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getString(R.string.sliceProviderAuthority))
                .build();
        String voiceInteractionPackage = getVoiceInteractionPackage(context);
        if (voiceInteractionPackage == null) {
            return;
        }
        SliceManager.getInstance(context).revokeSlicePermission(voiceInteractionPackage, sliceUri);
    }

    public static boolean isVoiceAssistantIncluded(Context context) {
        // Case-insensitive substring test: a resource value such as
        // "billpay,VoiceAssistant,wallet" enables the feature.
        return StringUtils.containsIgnoreCase(context.getString(R.string.includedFeatures), "voiceassistant");
    }

    /**
     * Returns the Google app package when it resolves as a voice interaction service, or null
     * otherwise.
     */
    private static String getVoiceInteractionPackage(Context context) {
        // Queries all installed services that handle the VoiceInteractionService interface, with
        // no flags. Several may resolve, but only the Google app package is accepted, and the
        // constant is returned rather than the resolved name.
        Intent intent = new Intent(VoiceInteractionService.SERVICE_INTERFACE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        for (ResolveInfo service : services) {
            // serviceInfo is null-checked before its package name is read.
            if (service.serviceInfo != null && GOOGLE_APP_PACKAGE.equals(service.serviceInfo.packageName)) {
                return GOOGLE_APP_PACKAGE;
            }
        }
        return null;
    }

    public static boolean matchesAccount(String accountType, Account account, boolean useAccountName, boolean defaultViewValue) {
        // A null or empty spoken type skips type matching entirely, and the caller's default
        // decides whether the account is shown.
        if (StringUtils.isEmpty(accountType)) {
            return defaultViewValue;
        }
        // Lowercasing once lets every matcher compare with plain equals, so "Checking" matches
        // "checking".
        accountType = accountType.toLowerCase();
        // Each matcher needs both the account's type and the spoken word. A CREDITLINE account can
        // answer to "loan", or to "mortgage" when its description mentions mortgage.
        return matchesCheckingAccount(accountType, account)
                || matchesSavingsAccount(accountType, account)
                || matchesLoanAccount(accountType, account)
                || matchesMortgageAccount(accountType, account, useAccountName)
                || matchesInvestmentAccount(accountType, account);
    }

    private static boolean matchesCheckingAccount(String accountType, Account account) {
        return account.type == AccountType.CHECKING && accountType.equals("checking");
    }

    private static boolean matchesSavingsAccount(String accountType, Account account) {
        return account.type == AccountType.SAVINGS && accountType.equals("savings");
    }

    private static boolean matchesLoanAccount(String accountType, Account account) {
        // Any CREDITLINE account answers to "loan", including one whose description mentions
        // mortgage.
        return account.type == AccountType.CREDITLINE && accountType.equals("loan");
    }

    private static boolean matchesMortgageAccount(String accountType, Account account, boolean useAccountName) {
        // For example, a CREDITLINE account described as "Home Mortgage" matches "mortgage"
        // because the lowercased description contains it. The description depends on
        // useAccountName, so the same account can match or not depending on that flag.
        return account.type == AccountType.CREDITLINE
                && accountType.equals("mortgage")
                && describeAccount(account, useAccountName).toString().toLowerCase().contains("mortgage");
    }

    private static boolean matchesInvestmentAccount(String accountType, Account account) {
        return account.type == AccountType.MONEYMRKT && accountType.equals("investment");
    }

    public static CharSequence describeAccount(Account account, boolean useAccountName) {
        // With useAccountName the stored name is parsed as HTML into styled text; otherwise the
        // account formatter's status text is used.
        return useAccountName
                ? AndroidUtils.fromHtml(account.name)
                : JavaScriptAccountFormatter.formatStatus(account);
    }

    public static boolean hasSessionToken(Intent intent) {
        // A missing extra counts as false.
        return AndroidUtils.getExtraOrDefault(intent, SESSION_TOKEN, Boolean.valueOf(false)).booleanValue();
    }

    public static void reportActionStatus(Intent intent, boolean succeeded) {
        // The status string is chosen first, but without an action token extra there is no action
        // to end, so the method returns.
        String actionToken = intent.getStringExtra("actions.fulfillment.extra.ACTION_TOKEN");
        String actionStatus = succeeded ? "http://schema.org/CompletedActionStatus" : "http://schema.org/FailedActionStatus";
        if (actionToken == null) {
            return;
        }
        Action viewAction = new AssistActionBuilder()
                .setActionToken(actionToken)
                .setActionStatus(actionStatus)
                .build();
        // Ending the action with the token returned marks the assistant fulfillment as completed
        // or failed.
        FirebaseUserActions.getInstance().end(viewAction);
    }
}
