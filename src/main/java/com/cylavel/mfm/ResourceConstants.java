/*
 * Reads build configuration from app resources once, when the class is first initialised, and
 * exposes it as static final flags and values. Feature flags come from the includedFeatures
 * string, which is split on whitespace. Each flag is true when the lower-cased name of its Feature
 * constant is in that list. Because every field is initialised statically,
 * AppContextHolder.appContext must already be set when anything first touches this class, and
 * resource values are not read again for the life of the process.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.AppContextHolder;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.util.Set;

public class ResourceConstants {

    /**
     * readBoolean uses Boolean.parseBoolean, so only the text "true" in any letter case gives
     * true. Any other text, including a typo, gives false.
     */
    public static final boolean showActivation = readBoolean(R.string.showActivation);
    public static final boolean hasAgreement = readBoolean(R.string.hasAgreement);

    /**
     * List entries must equal the lower-cased constant names, such as "misnap" or "jhzellesdk".
     * Set.contains is case-sensitive and only the enum name is lowered, so an entry written
     * "MiSnap" matches nothing.
     */
    private enum Feature {
        BalanceWidget, ChangeCardPinByPhoneCall, Fingerprint, MiSnap, PdfViewer,
        PushNotifications, FirebaseAnalytics, FirebaseCrashlytics, FirebasePerformanceMonitoring,
        TrustUserInstalledCertificates, Vertifi, VisaMlc, Wear, Bam, BillPayContactImport, VideoChat, VoiceAssistant, Overdraft, OndotCardhub,
        LiveChat, EltenixPushNotifications, NuanceMessaging, FisDigitalPayments, ForeSeeSurvey, ImpervaSdk, JHZelleSdk
    }

    /**
     * StringUtils.split drops empty tokens, and copyOf removes duplicates, so repeated names are
     * harmless. Example: "fingerprint  pdfviewer" becomes {"fingerprint", "pdfviewer"}, which
     * turns on fingerprintEnabled and pdfViewerEnabled and leaves every other feature off. A blank
     * string turns all features off.
     */
    private static final Set<String> includedFeatures = com.google.common.collect.ImmutableSet.copyOf(StringUtils.split(readString(R.string.includedFeatures)));

    /**
     * Static initialisers run in text order, so every feature flag must stay below
     * includedFeatures. A flag moved above it would read null and fail class initialisation.
     */
    public static final boolean fingerprintEnabled = includedFeatures.contains(Feature.Fingerprint.name().toLowerCase());
    public static final boolean miSnapEnabled = includedFeatures.contains(Feature.MiSnap.name().toLowerCase());
    public static final boolean vertifiEnabled = includedFeatures.contains(Feature.Vertifi.name().toLowerCase());
    public static final boolean wearEnabled = includedFeatures.contains(Feature.Wear.name().toLowerCase());

    public static final boolean balanceWidgetEnabled = includedFeatures.contains(Feature.BalanceWidget.name().toLowerCase());
    
    public static final boolean pushNotificationsEnabled = includedFeatures.contains(Feature.PushNotifications.name().toLowerCase());
    public static final boolean firebaseAnalyticsEnabled = includedFeatures.contains(Feature.FirebaseAnalytics.name().toLowerCase());
    public static final boolean impervaSdkEnabled = includedFeatures.contains(Feature.ImpervaSdk.name().toLowerCase());
    public static final boolean changeCardPinByPhoneCallEnabled = includedFeatures.contains(Feature.ChangeCardPinByPhoneCall.name().toLowerCase());
    public static final boolean visaMlcEnabled = includedFeatures.contains(Feature.VisaMlc.name().toLowerCase());
    public static final boolean bamEnabled = includedFeatures.contains(Feature.Bam.name().toLowerCase());
    public static final boolean pdfViewerEnabled = includedFeatures.contains(Feature.PdfViewer.name().toLowerCase());
    public static final boolean trustUserInstalledCertificatesEnabled = includedFeatures.contains(Feature.TrustUserInstalledCertificates.name().toLowerCase());
    public static final boolean billPayContactImportEnabled = includedFeatures.contains(Feature.BillPayContactImport.name().toLowerCase());
    public static final boolean videoChatEnabled = includedFeatures.contains(Feature.VideoChat.name().toLowerCase());
    public static final boolean liveChatEnabled = includedFeatures.contains(Feature.LiveChat.name().toLowerCase());
    public static final boolean overdraftEnabled = includedFeatures.contains(Feature.Overdraft.name().toLowerCase());
    public static final boolean eltenixPushNotificationsEnabled = includedFeatures.contains(Feature.EltenixPushNotifications.name().toLowerCase());
    public static final boolean fisDigitalPaymentsEnabled = includedFeatures.contains(Feature.FisDigitalPayments.name().toLowerCase());
    public static final boolean foreSeeSurveyEnabled = includedFeatures.contains(Feature.ForeSeeSurvey.name().toLowerCase());
    public static final boolean firebaseCrashlyticsEnabled = includedFeatures.contains(Feature.FirebaseCrashlytics.name().toLowerCase());
    public static final boolean firebasePerformanceMonitoringEnabled = includedFeatures.contains(Feature.FirebasePerformanceMonitoring.name().toLowerCase());
    public static final boolean voiceAssistantEnabled = includedFeatures.contains(Feature.VoiceAssistant.name().toLowerCase());
    public static final boolean nuanceMessagingEnabled = includedFeatures.contains(Feature.NuanceMessaging.name().toLowerCase());
    /**
     * This flag's name differs from its constant: it checks the entry "jhzellesdk".
     */
    public static final boolean zelleSdkEnabled = includedFeatures.contains(Feature.JHZelleSdk.name().toLowerCase());
    public static final boolean ondotCardhubEnabled = includedFeatures.contains(Feature.OndotCardhub.name().toLowerCase());

    public static final boolean fakeFingerprintEnabled = readBoolean(R.string.useFakeFingerprint);

    public static final String appScheme = readString(R.string.app_scheme);

    public static final String testTitle = readString(R.string.titleTest);

    /**
     * The integer and boolean below are read as typed resources, not parsed from strings.
     */
    public static final int balanceWidgetMaxTransactionCount = AppContextHolder.appContext.getResources().getInteger(R.integer.balanceWidgetMaxTransactionCount);

    public static final boolean pinCertificatesEnabled = AppContextHolder.appContext.getResources().getBoolean(R.bool.pinCertificates);

    public static final boolean webViewDebugEnabled = readBoolean(R.string.webViewDebug);


    private static boolean readBoolean(int resId) {
        return Boolean.parseBoolean(readString(resId));
    }

    private static String readString(int resId) {
        return AppContextHolder.appContext.getString(resId);
    }

    /**
     * Holds constants only and is never instantiated.
     */
    private ResourceConstants() {
    }
}
