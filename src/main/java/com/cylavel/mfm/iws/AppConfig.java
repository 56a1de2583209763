/*
 * Copies one parsed configuration tree into plain objects that Java serialization can write. The
 * root constructor takes a ConfigNode and fills each setting in one of two ways: it reads a scalar
 * through IwsFieldReader, or it passes the named child node from ConfigNode.child to a nested
 * section class, whose constructor does the same one level down. Repeated elements are gathered
 * with ConfigNode.children into ArrayLists, holding either each element's text or one section
 * object per element. Every section object is built whether or not its node exists, so callers
 * test its absent flag rather than comparing with null. No ConfigNode is stored, so after
 * construction the graph holds only strings, boxed values, lists and nested sections.
 */
package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Typed view of the IWS configuration tree; every section records whether its node was absent.
public class AppConfig implements Serializable
{
    /**
     * True when the root node handed to the constructor was null. Being final, it must be assigned
     * exactly once in the constructor, which the first statement does.
     */
    final boolean absent;
    /**
     * Package-private, so only code in this package builds the tree. There is no branching: when n
     * is null, every read and every child lookup below still receives that null, and absent is the
     * only place the null is recorded at this level. The order of statements has no effect between
     * fields, because each one reads its own key from n.
     */
    AppConfig(ConfigNode n)
    {
        // This runs before anything else so the flag reflects the node passed in, not any value
        // read from it.
        absent = n == null;
        // Each scalar read passes null as its last argument, and every read in this file does the
        // same. The reader is matched to the field type: getString fills String, getBoolean fills
        // Boolean, getInteger fills Integer, and getDouble fills Double.
        this.appId = IwsFieldReader.getString(n, "appId", null);
        // The field name and the key differ: appVersion comes from appVer. A rename must keep the
        // key string, because the key is what has to match the configuration.
        this.appVersion = IwsFieldReader.getString(n, "appVer", null);
        this.logoUrl = IwsFieldReader.getString(n, "logoUrl", null);
        this.logo2Url = IwsFieldReader.getString(n, "logo2Url", null);
        this.org = IwsFieldReader.getString(n, "org", null);
        // The key is fId, not a spelling of the field name. The same rule applies as for
        // appVersion: changing the string changes which setting is read.
        this.fiId = IwsFieldReader.getString(n, "fId", null);
        // Read from the key rtn. A second value, routingNumber, is read further down from
        // routing_number, and the two are stored independently with no link made here.
        this.routingTransitNumber = IwsFieldReader.getString(n, "rtn", null);
        this.accountIdPrefix = IwsFieldReader.getString(n, "acctIdPrefix", null);
        // The seven format strings are kept as raw text. Nothing here parses or checks them, so a
        // malformed format does not stop construction.
        this.accountNameFormat = IwsFieldReader.getString(n, "account_name_format", null);
        this.accountDetailsFormat = IwsFieldReader.getString(n, "account_details_format", null);
        this.accountAppendixFormat = IwsFieldReader.getString(n, "account_appendix_format", null);
        this.accountSelectionNameFormat = IwsFieldReader.getString(n, "account_selection_name_format", null);
        this.accountSelectionDetailsFormat = IwsFieldReader.getString(n, "account_selection_details_format", null);
        this.accountLongNameFormat = IwsFieldReader.getString(n, "account_long_name_format", null);
        // Each sub-section is built from the child node of that name. If the child is missing, the
        // sub-object still exists and carries absent set to true, so loginUserAuth and its
        // siblings are never null after construction.
        this.loginUserAuth = new UserAuth(ConfigNode.child(n, "login"));
        this.aboutScreen = new AboutScreen(ConfigNode.child(n, "about_screen_structure"));
        this.loginScreenLinks = new LoginScreenLinks(ConfigNode.child(n, "login_screen_links"));
        this.loginScreenButtons = new LoginScreenButtons(ConfigNode.child(n, "login_screen_buttons"));
        // Settings with the srv prefix are plain Boolean flags. Some have a matching section read
        // next to them, as the messaging flag and nuanceMessaging below; others, such as this one,
        // have none.
        this.clientAuthEnabled = IwsFieldReader.getBoolean(n, "srvClient_Auth", null);
        this.foreseeSurveyEnabled = IwsFieldReader.getBoolean(n, "srvForesee_Survey", null);
        this.nuanceMessagingEnabled = IwsFieldReader.getBoolean(n, "srvNuance_Messaging", null);
        this.nuanceMessaging = new NuanceMessaging(ConfigNode.child(n, "nuance_messaging"));
        this.zelleSdkEnabled = IwsFieldReader.getBoolean(n, "srvJHZelle_Sdk", null);
        this.ondotCardhubEnabled = IwsFieldReader.getBoolean(n, "srvOndot_Cardhub", null);
        // The section type is named CloudConfig, but the key it reads is ondot_cardhub. The flag
        // just above is read separately, and this constructor does not consult it.
        this.ondotCardhub = new CloudConfig(ConfigNode.child(n, "ondot_cardhub"));
        // These two credentials are read as plain Strings like every other setting. The boolean
        // rdc options that follow are each an independent key; the constructor does not combine
        // them.
        this.rdcUsername = IwsFieldReader.getString(n, "rdcUsername", null);
        this.rdcPassword = IwsFieldReader.getString(n, "rdcPassword", null);
        // Each of these is a separate Boolean read. Setting one key has no effect on the others at
        // this level.
        this.rdcSetAcctId = IwsFieldReader.getBoolean(n, "rdcSetAcctId", null);
        this.rdcPrependZero = IwsFieldReader.getBoolean(n, "rdcPrependZero", null);
        this.rdcPrependAcct = IwsFieldReader.getBoolean(n, "rdcPrependAcct", null);
        this.rdcTruncatePass = IwsFieldReader.getBoolean(n, "rdcTruncatePass", null);
        this.rdcHistory = IwsFieldReader.getBoolean(n, "rdcHistory", null);
        this.rdcHowItWorks = IwsFieldReader.getBoolean(n, "rdcHowItWorks", null);
        this.rdcTerms = IwsFieldReader.getBoolean(n, "rdcTerms", null);
        this.rdcTermsHtml = IwsFieldReader.getString(n, "rdcTermsHtml", null);
        this.rdcHistoryShowReviewNote = IwsFieldReader.getBoolean(n, "rdcHistoryShowReviewNote", null);
        this.rdcNotEligibleGoBack = IwsFieldReader.getBoolean(n, "rdcNotEligibleGoBack", null);
        this.rdcGetLimitsNoCheck = IwsFieldReader.getBoolean(n, "rdcGetLimitsNoCheck", null);
        this.rdcUseOfxAccounts = IwsFieldReader.getBoolean(n, "rdcUseOfxAccounts", null);
        this.rdcGoBackUponDeposit = IwsFieldReader.getBoolean(n, "rdcGoBackUponDeposit", null);
        this.forceLockScreenPwd = IwsFieldReader.getBoolean(n, "forceLockScreenPwd", null);
        // The warning text and the label text are two independent strings.
        this.savePasswordWarn = IwsFieldReader.getString(n, "savePasswordWarn", null);
        this.savePasswordLabel = IwsFieldReader.getString(n, "savePasswordLabel", null);
        // Read as an Integer. The unit of the delay is not fixed by this class, which stores the
        // number exactly as the reader returns it.
        this.maskPasswordDelay = IwsFieldReader.getInteger(n, "maskPasswordDelay", null);
        // The balTitle key is camel-cased, unlike the snake_case keys used for most sections.
        this.balTitle = new BalanceTitle(ConfigNode.child(n, "balTitle"));
        this.bpNotAvailable = IwsFieldReader.getString(n, "bpNotAvailable", null);
        this.transactionDescriptionFormat = IwsFieldReader.getString(n, "transactionDescriptionFormat", null);
        // Held as a String, not a compiled pattern. An invalid regular expression therefore goes
        // unnoticed here and would only surface wherever the string is later compiled.
        this.pendingOfxTrnIdRegex = IwsFieldReader.getString(n, "pendingOfxTrnIdRegex", null);
        this.smsEnrollUrl = IwsFieldReader.getString(n, "smsEnrollUrl", null);
        this.noBPAcctMsg = IwsFieldReader.getString(n, "noBPAcctMsg", null);
        this.bnkNoTrnMsg = IwsFieldReader.getString(n, "bnkNoTrnMsg", null);
        // Three independent sign flags. Enabling one of them says nothing about the other two, and
        // a config can set any combination.
        this.invertCreditLineLedgerBalance = IwsFieldReader.getBoolean(n, "invertCreditLineLedgerBalance", null);
        this.invertCreditLineAvailableBalance = IwsFieldReader.getBoolean(n, "invertCreditLineAvailableBalance", null);
        this.invertCreditLineTransactionSigns = IwsFieldReader.getBoolean(n, "invertCreditLineTransactionSigns", null);
        // Flag keys mix capitalisation after the srv prefix (srvGeo_location here, srvBank below).
        // The string must match exactly as written.
        this.geoLocationEnabled = IwsFieldReader.getBoolean(n, "srvGeo_location", null);
        this.eltenixNotificationsEnabled = IwsFieldReader.getBoolean(n, "srvEltenix_notifications", null);
        this.eltenixNotifications = new EltenixNotifications(ConfigNode.child(n, "eltenix_notifications"));
        // autoLogout and gracePeriod are two separate Integers read from differently styled keys.
        // No relation between them is enforced here.
        this.autoLogout = IwsFieldReader.getInteger(n, "autoLogout", null);
        this.gracePeriod = IwsFieldReader.getInteger(n, "grace_period", null);
        // Stored as a raw string. This class does not interpret the filter.
        this.transferOnlyAccountFilter = IwsFieldReader.getString(n, "transfer_only_account_filter", null);
        // This run of flags has no sections of their own on the lines read here. The eft and rdc
        // sections are read further down from their own child nodes.
        this.bankEnabled = IwsFieldReader.getBoolean(n, "srvBank", null);
        this.emailUpEnabled = IwsFieldReader.getBoolean(n, "srvEmailUp", null);
        this.eftEnabled = IwsFieldReader.getBoolean(n, "srvEft", null);
        this.rdcEnabled = IwsFieldReader.getBoolean(n, "srvRdc", null);
        this.paypalEnabled = IwsFieldReader.getBoolean(n, "srvPaypal", null);
        this.checkImageEnabled = IwsFieldReader.getBoolean(n, "srvCheckImage", null);
        this.layeredSecurityEnabled = IwsFieldReader.getBoolean(n, "srvLayered_security", null);
        this.claimsCenterEnabled = IwsFieldReader.getBoolean(n, "srvClaims_center", null);
        this.impervaSdkEnabled = IwsFieldReader.getBoolean(n, "srvImperva_sdk", null);
        // The field name imperva and the key imperva_sdk differ. The flag on the line above is
        // read independently of this section.
        this.imperva = new ImpervaSdk(ConfigNode.child(n, "imperva_sdk"));
        this.layeredSecurity = new LayeredSecurity(ConfigNode.child(n, "layered_security"));
        this.eft = new EftConfig(ConfigNode.child(n, "eft"));
        // The screenParms child carries its own rdc sub-node, read into a second RdcConfig. That
        // value is separate from the rdc field read on the next line from the root.
        this.screenParms = new ScreensConfig(ConfigNode.child(n, "screenParms"));
        this.rdc = new RdcConfig(ConfigNode.child(n, "rdc"));
        // Both apps and webApps collect elements named App, but each looks under a different
        // parent (apps versus web_apps). The result is two distinct lists of different types.
        this.apps = new AppsConfig(ConfigNode.child(n, "apps"));
        this.webApps = new WebAppsConfig(ConfigNode.child(n, "web_apps"));
        this.asOfxExtensions = IwsFieldReader.getBoolean(n, "as_ofx_extensions", null);
        // One message string per status code. Only 400, 403 and 500 have keys here.
        this.http400Message = IwsFieldReader.getString(n, "http400_message", null);
        this.http403Message = IwsFieldReader.getString(n, "http403_message", null);
        this.http500Message = IwsFieldReader.getString(n, "http500_message", null);
        this.fiActivationId = IwsFieldReader.getString(n, "fiActivationId", null);
        // lastUpdate stays a String. Nothing here parses it as a date or time.
        this.lastUpdate = IwsFieldReader.getString(n, "lastUpdate", null);
        this.iwsAutoupdate = IwsFieldReader.getBoolean(n, "iws_autoupdate", null);
        this.paypal = new PayPal(ConfigNode.child(n, "paypal"));
        // Flag and section are read separately. Credit score has a flag but no section, while card
        // controls, wallet and loan transfer each have both.
        this.creditScoreEnabled = IwsFieldReader.getBoolean(n, "srvCredit_score", null);
        this.cardControlsEnabled = IwsFieldReader.getBoolean(n, "srvCard_controls", null);
        this.cardControls = new CardControls(ConfigNode.child(n, "card_controls"));
        this.walletEnabled = IwsFieldReader.getBoolean(n, "srvWallet", null);
        this.wallet = new Wallet(ConfigNode.child(n, "wallet"));
        this.loanTransferEnabled = IwsFieldReader.getBoolean(n, "srvLoan_transfer", null);
        this.loanTransfer = new LoanTransfer(ConfigNode.child(n, "loan_transfer"));
        // This analytics flag has no section. The next section, adobeAnalytics, has no flag read
        // beside it.
        this.firebaseAnalyticsEnabled = IwsFieldReader.getBoolean(n, "srvFirebase_analytics", null);
        this.adobeAnalytics = new AdobeAnalytics(ConfigNode.child(n, "adobe_analytics"));
        this.usageDataEnabled = IwsFieldReader.getBoolean(n, "srvUsage_data", null);
        this.mwAnalytics = new MwAnalytics(ConfigNode.child(n, "mw_analytics"));
        this.performanceMonitoringEnabled = IwsFieldReader.getBoolean(n, "srvPerformance_Monitoring", null);
        // The biometrics section is read without a flag of its own. Two related flags,
        // srvFingerprint and srvUniversal_biometrics, follow it as separate values.
        this.biometrics = new Biometrics(ConfigNode.child(n, "biometrics"));
        this.fingerprintEnabled = IwsFieldReader.getBoolean(n, "srvFingerprint", null);
        this.universalBiometricsEnabled = IwsFieldReader.getBoolean(n, "srvUniversal_biometrics", null);
        this.adobeMobileServicesEnabled = IwsFieldReader.getBoolean(n, "srvAdobe_mobile_services", null);
        this.quickBalanceEnabled = IwsFieldReader.getBoolean(n, "srvQuick_balance", null);
        this.quickBalance = new QuickBalance(ConfigNode.child(n, "quick_balance"));
        this.voiceAssistantEnabled = IwsFieldReader.getBoolean(n, "srvVoice_Assistant", null);
        this.ratingPopupEnabled = IwsFieldReader.getBoolean(n, "srvRating_popup", null);
        this.ratingPopup = new RatingPopup(ConfigNode.child(n, "rating_popup"));
        this.lastSignonTimestampEnabled = IwsFieldReader.getBoolean(n, "srvLast_signon_timestamp", null);
        this.lastSignonTimestampFormat = IwsFieldReader.getString(n, "last_signon_timestamp_format", null);
        this.logoutPopupEnabled = IwsFieldReader.getBoolean(n, "srvLogout_popup", null);
        this.logoutPopup = new LogoutPopup(ConfigNode.child(n, "logout_popup"));
        this.targetedAdsEnabled = IwsFieldReader.getBoolean(n, "srvTargeted_ads", null);
        // The key is spelled targeted_Ads with a capital A, unlike most snake_case keys. It must
        // stay exactly this string for the child to be found.
        this.targetedAds = new TargetedAds(ConfigNode.child(n, "targeted_Ads"));
        // The key srvandroid_wear has no capital after the prefix, unlike the neighbouring srv
        // keys.
        this.androidWearEnabled = IwsFieldReader.getBoolean(n, "srvandroid_wear", null);
        this.checkForUpdateEnabled = IwsFieldReader.getBoolean(n, "srvCheck_for_update", null);
        this.appUpdate = new AppUpdate(ConfigNode.child(n, "app_update"));
        // networkTimeout and total_network_connection_timeout_minutes are independent Integers.
        // Only the second key states a unit; this class applies none.
        this.networkTimeout = IwsFieldReader.getInteger(n, "networkTimeout", null);
        this.totalNetworkConnectionTimeoutMinutes = IwsFieldReader.getInteger(n, "total_network_connection_timeout_minutes", null);
        this.checkStopPaymentEnabled = IwsFieldReader.getBoolean(n, "srvCheck_stop_payment", null);
        this.checkStopPayment = new CheckStopPayment(ConfigNode.child(n, "check_stop_payment"));
        // billPay is read without any srv flag beside it.
        this.billPay = new BillPay(ConfigNode.child(n, "bill_pay"));
        this.deepLinkingEnabled = IwsFieldReader.getBoolean(n, "srvDeep_linking", null);
        // The middleware URL and its two api-3 flags are plain values. The constructor does not
        // check one against another.
        this.mfmMwUrl = IwsFieldReader.getString(n, "mfm_mw_url", null);
        this.mfmMwApi3Enabled = IwsFieldReader.getBoolean(n, "mfm_mw_api_3_enabled", null);
        this.mfmMwApi3OfmLoginWizard = IwsFieldReader.getBoolean(n, "mfm_mw_api_3_ofm_login_wizard", null);
        this.transfer = new TransferConfig(ConfigNode.child(n, "transfer"));
        this.transactions = new TransactionsConfig(ConfigNode.child(n, "transactions"));
        this.mobileLending = new MobileLending(ConfigNode.child(n, "mobile_lending"));
        // Stored as an unparsed string. Nothing in this class decides what each value of
        // credential storage means.
        this.credentialStorage = IwsFieldReader.getString(n, "credential_storage", null);
        // Independent of routingTransitNumber, which is read from the rtn key.
        this.routingNumber = IwsFieldReader.getString(n, "routing_number", null);
        this.accountSelectorEnabled = IwsFieldReader.getBoolean(n, "srvAccount_selector", null);
        this.jailbreak = new Jailbreak(ConfigNode.child(n, "jailbreak"));
        this.tapjacking = new Tapjacking(ConfigNode.child(n, "tapjacking"));
        this.quickLogin = new QuickLogin(ConfigNode.child(n, "quick_login"));
        this.seasonalWallpaperOnLoginEnabled = IwsFieldReader.getBoolean(n, "srv_seasonal_wallpaper_on_login", null);
        this.stashInvestEnabled = IwsFieldReader.getBoolean(n, "srv_stash_invest", null);
        this.stashInvest = new StashInvest(ConfigNode.child(n, "stash_invest"));
        this.accountDetailsEnabled = IwsFieldReader.getBoolean(n, "srvAccount_Details", null);
        this.accountDetails = new AccountDetailsConfig(ConfigNode.child(n, "account_details"));
        this.rewards = new RewardsConfig(ConfigNode.child(n, "rewards"));
        this.accounts = new AccountsConfig(ConfigNode.child(n, "accounts"));
        // Kept as raw text. No rewriting happens at construction.
        this.deepLinkRewrite = IwsFieldReader.getString(n, "deep_link_rewrite", null);
        this.enableAboutAddressRedirect = IwsFieldReader.getBoolean(n, "enable_about_address_redirect", null);
        // Four resource URLs read side by side. None is derived from another here.
        this.allFisResourcesUrl = IwsFieldReader.getString(n, "all_fis_resources_url", null);
        this.allFisPlatformSpecificResourcesUrl = IwsFieldReader.getString(n, "all_fis_platform_specific_resources_url", null);
        this.commonResourcesUrl = IwsFieldReader.getString(n, "common_resources_url", null);
        this.resourcesUrl = IwsFieldReader.getString(n, "resources_url", null);
        // Host names for pinning arrive as one String, not a list. Any splitting is left to the
        // code that reads the field.
        this.certificatePinning = new CertificatePinning(ConfigNode.child(n, "certificate_pinning"));
        // This section reuses the ReviewPrompt type, so it gets the days and launches fields read
        // from the android_permissions_login_popup child.
        this.androidPermissionsLoginPopup = new ReviewPrompt(ConfigNode.child(n, "android_permissions_login_popup"));
        // The start and result timeouts are separate Integers. Nothing here checks their units or
        // their order.
        this.securityServiceStartTimeout = IwsFieldReader.getInteger(n, "security_service_start_timeout", null);
        this.securityServiceResultTimeout = IwsFieldReader.getInteger(n, "security_service_result_timeout", null);
        this.maskingInRecentAppsEnabled = IwsFieldReader.getBoolean(n, "masking_in_recent_apps_enabled", null);
        this.bamEnabled = IwsFieldReader.getBoolean(n, "srvBam", null);
        this.bam = new BamConfig(ConfigNode.child(n, "bam"));
        // The last two reads are plain Booleans. After this statement every field of the root has
        // been assigned once.
        this.cardlessTransactionsEnabled = IwsFieldReader.getBoolean(n, "srvCardless_Transactions", null);
        this.cardlessWithdrawalMockServiceResponses = IwsFieldReader.getBoolean(n, "cardlessWithdrawalMockServiceResponses", null);
    }

    /**
     * An explicit serialVersionUID keeps the stream identifier fixed. With it, a recompiled class
     * whose fields changed compatibly can still read older serialized data, and missing fields
     * take Java defaults. Every nested class declares the same value for itself.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private and not final, so code in this package can read them directly and
     * can also overwrite them after construction.
     */
    String appId;
    String appVersion;
    String logoUrl;
    String logo2Url;
    String org;
    String fiId;
    String routingTransitNumber;
    String accountIdPrefix;
    String accountNameFormat;
    String accountDetailsFormat;
    String accountAppendixFormat;
    String accountSelectionNameFormat;
    String accountSelectionDetailsFormat;
    String accountLongNameFormat;
    /**
     * Section fields are assigned a new object in the constructor and are therefore non-null.
     * Callers test absent on them instead of null.
     */
    UserAuth loginUserAuth;
    AboutScreen aboutScreen;
    LoginScreenLinks loginScreenLinks;
    LoginScreenButtons loginScreenButtons;
    /**
     * Boolean, Integer and Double fields are boxed types that can hold null. Unboxing a null one
     * in a condition or in arithmetic throws NullPointerException.
     */
    Boolean clientAuthEnabled;
    Boolean foreseeSurveyEnabled;
    Boolean nuanceMessagingEnabled;
    NuanceMessaging nuanceMessaging;
    Boolean zelleSdkEnabled;
    Boolean ondotCardhubEnabled;
    CloudConfig ondotCardhub;
    /**
     * The credential fields are ordinary non-transient fields, so default serialization writes
     * them with the rest of the object.
     */
    String rdcUsername;
    String rdcPassword;
    Boolean rdcSetAcctId;
    Boolean rdcPrependZero;
    Boolean rdcPrependAcct;
    Boolean rdcTruncatePass;
    Boolean rdcHistory;
    Boolean rdcHowItWorks;
    Boolean rdcTerms;
    String rdcTermsHtml;
    Boolean rdcHistoryShowReviewNote;
    Boolean rdcNotEligibleGoBack;
    Boolean rdcGetLimitsNoCheck;
    Boolean rdcUseOfxAccounts;
    Boolean rdcGoBackUponDeposit;
    Boolean forceLockScreenPwd;
    String savePasswordWarn;
    String savePasswordLabel;
    Integer maskPasswordDelay;
    BalanceTitle balTitle;
    String bpNotAvailable;
    String transactionDescriptionFormat;
    String pendingOfxTrnIdRegex;
    String smsEnrollUrl;
    String noBPAcctMsg;
    String bnkNoTrnMsg;
    Boolean invertCreditLineLedgerBalance;
    Boolean invertCreditLineAvailableBalance;
    Boolean invertCreditLineTransactionSigns;
    Boolean geoLocationEnabled;
    Boolean eltenixNotificationsEnabled;
    EltenixNotifications eltenixNotifications;
    Integer autoLogout;
    Integer gracePeriod;
    String transferOnlyAccountFilter;
    Boolean bankEnabled;
    Boolean emailUpEnabled;
    Boolean eftEnabled;
    Boolean rdcEnabled;
    Boolean paypalEnabled;
    Boolean checkImageEnabled;
    Boolean layeredSecurityEnabled;
    Boolean claimsCenterEnabled;
    Boolean impervaSdkEnabled;
    ImpervaSdk imperva;
    LayeredSecurity layeredSecurity;
    EftConfig eft;
    ScreensConfig screenParms;
    RdcConfig rdc;
    AppsConfig apps;
    WebAppsConfig webApps;
    Boolean asOfxExtensions;
    String http400Message;
    String http403Message;
    String http500Message;
    String fiActivationId;
    String lastUpdate;
    Boolean iwsAutoupdate;
    PayPal paypal;
    Boolean creditScoreEnabled;
    Boolean cardControlsEnabled;
    CardControls cardControls;
    Boolean walletEnabled;
    Wallet wallet;
    Boolean loanTransferEnabled;
    LoanTransfer loanTransfer;
    Boolean firebaseAnalyticsEnabled;
    AdobeAnalytics adobeAnalytics;
    Boolean usageDataEnabled;
    MwAnalytics mwAnalytics;
    Boolean performanceMonitoringEnabled;
    Biometrics biometrics;
    Boolean fingerprintEnabled;
    Boolean universalBiometricsEnabled;
    Boolean adobeMobileServicesEnabled;
    Boolean quickBalanceEnabled;
    QuickBalance quickBalance;
    Boolean voiceAssistantEnabled;
    Boolean ratingPopupEnabled;
    RatingPopup ratingPopup;
    Boolean lastSignonTimestampEnabled;
    String lastSignonTimestampFormat;
    Boolean logoutPopupEnabled;
    LogoutPopup logoutPopup;
    Boolean targetedAdsEnabled;
    TargetedAds targetedAds;
    Boolean androidWearEnabled;
    Boolean checkForUpdateEnabled;
    AppUpdate appUpdate;
    Integer networkTimeout;
    Integer totalNetworkConnectionTimeoutMinutes;
    Boolean checkStopPaymentEnabled;
    CheckStopPayment checkStopPayment;
    BillPay billPay;
    Boolean deepLinkingEnabled;
    String mfmMwUrl;
    Boolean mfmMwApi3Enabled;
    Boolean mfmMwApi3OfmLoginWizard;
    TransferConfig transfer;
    TransactionsConfig transactions;
    MobileLending mobileLending;
    String credentialStorage;
    String routingNumber;
    Boolean accountSelectorEnabled;
    Jailbreak jailbreak;
    Tapjacking tapjacking;
    QuickLogin quickLogin;
    Boolean seasonalWallpaperOnLoginEnabled;
    Boolean stashInvestEnabled;
    StashInvest stashInvest;
    Boolean accountDetailsEnabled;
    AccountDetailsConfig accountDetails;
    RewardsConfig rewards;
    AccountsConfig accounts;
    String deepLinkRewrite;
    Boolean enableAboutAddressRedirect;
    String allFisResourcesUrl;
    String allFisPlatformSpecificResourcesUrl;
    String commonResourcesUrl;
    String resourcesUrl;
    CertificatePinning certificatePinning;
    ReviewPrompt androidPermissionsLoginPopup;
    Integer securityServiceStartTimeout;
    Integer securityServiceResultTimeout;
    Boolean maskingInRecentAppsEnabled;
    Boolean bamEnabled;
    BamConfig bam;
    Boolean cardlessTransactionsEnabled;
    Boolean cardlessWithdrawalMockServiceResponses;


    /**
     * Holds the settings of one cloud-style service section: three token strings, an API key, an
     * endpoint URL, an SSL-check flag and a list of public keys. The root uses it for the card-hub
     * section only.
     */
    static class CloudConfig implements Serializable
    {
        /**
         * Like the root constructor, it runs every read even when n is null, and records the null
         * only in absent.
         */
        CloudConfig(ConfigNode n)
        {
            absent = n == null;
            this.appToken = IwsFieldReader.getString(n, "app_token", null);
            this.fiToken = IwsFieldReader.getString(n, "fi_token", null);
            this.deploymentToken = IwsFieldReader.getString(n, "deployment_token", null);
            this.googleApiKey = IwsFieldReader.getString(n, "google_api_key", null);
            this.endpointUrl = IwsFieldReader.getString(n, "endpoint_url", null);
            // A Boolean read like the others. This class does not act on it.
            this.disableSslCheck = IwsFieldReader.getBoolean(n, "disable_ssl_check", null);
            // The public_keys child becomes its own object, so publicKeys exists even when the
            // child is missing.
            this.publicKeys = new PublicKeyList(ConfigNode.child(n, "public_keys"));
        }

        private static final long serialVersionUID = 1L;

        /**
         * Each nested section has its own final absent flag, set from its own node only. A present
         * parent can therefore contain absent children, and the reverse.
         */
        final boolean absent;
        String appToken;
        String fiToken;
        String deploymentToken;
        String googleApiKey;
        String endpointUrl;
        Boolean disableSslCheck;
        PublicKeyList publicKeys;


        /**
         * Collects the text of each public_key element under the public_keys node into a list of
         * Strings.
         */
        static class PublicKeyList implements Serializable
        {
            PublicKeyList(ConfigNode n)
            {
                absent = n == null;
                // The list is created before the loop, so keys is never null even when the loop
                // adds nothing.
                this.keys = new ArrayList<>();
                // One entry per public_key child, in the order children yields them, and
                // duplicates are kept. For example, three public_key elements give a list of size
                // 3 holding their three texts.
                for (ConfigNode t : ConfigNode.children(n, "public_key"))
                    this.keys.add(t.text);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            /**
             * The entries are the raw text of each element. Nothing here decodes them or checks
             * their format.
             */
            List<String> keys;
        }
    }

    /**
     * Holds a single default-enabled flag for the notifications section. The srv flag for the same
     * feature is kept on the root, not here.
     */
    static class EltenixNotifications implements Serializable
    {
        EltenixNotifications(ConfigNode n)
        {
            absent = n == null;
            this.enabledByDefault = IwsFieldReader.getBoolean(n, "enabled_by_default", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean enabledByDefault;
    }

    /**
     * A days-and-launches pair. The root uses it for the permissions popup read from
     * android_permissions_login_popup.
     */
    static class ReviewPrompt implements Serializable
    {
        ReviewPrompt(ConfigNode n)
        {
            absent = n == null;
            // Both counts are stored as read. The constructor does not compare or combine them.
            this.days = IwsFieldReader.getInteger(n, "days", null);
            this.launches = IwsFieldReader.getInteger(n, "launches", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Integer days;
        Integer launches;
    }

    /**
     * Wraps the single hostnames string for certificate pinning.
     */
    static class CertificatePinning implements Serializable
    {
        CertificatePinning(ConfigNode n)
        {
            absent = n == null;
            this.hostnames = IwsFieldReader.getString(n, "hostnames", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String hostnames;
    }

    /**
     * Holds one type string from the account_details node. The matching srv flag is kept on the
     * root.
     */
    static class AccountDetailsConfig implements Serializable
    {
        AccountDetailsConfig(ConfigNode n)
        {
            absent = n == null;
            this.type = IwsFieldReader.getString(n, "type", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String type;
    }

    /**
     * Holds only the member-tags flag from the accounts node.
     */
    static class AccountsConfig implements Serializable
    {
        AccountsConfig(ConfigNode n)
        {
            absent = n == null;
            this.memberTagsEnabled = IwsFieldReader.getBoolean(n, "member_tags_enabled", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean memberTagsEnabled;
    }

    /**
     * Rewards has one sub-section, the points card, and no fields of its own.
     */
    static class RewardsConfig implements Serializable
    {
        RewardsConfig(ConfigNode n)
        {
            absent = n == null;
            // pointsCard is built even when the points_card child is missing; its absent flag then
            // reads true.
            this.pointsCard = new PointsCard(ConfigNode.child(n, "points_card"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        PointsCard pointsCard;

        /**
         * Holds an enabled flag and a web app name for the points card.
         */
        static class PointsCard implements Serializable
        {
            PointsCard(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
                // The name is only stored. No lookup into webApps is done here to check that such
                // an app exists.
                this.webAppName = IwsFieldReader.getString(n, "web_app_name", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
            String webAppName;
        }
    }

    /**
     * Holds the investing section's app name, two URLs and a nested demo page list.
     */
    static class StashInvest implements Serializable
    {
        StashInvest(ConfigNode n)
        {
            absent = n == null;
            this.appName = IwsFieldReader.getString(n, "app_name", null);
            this.getStartedUrl = IwsFieldReader.getString(n, "get_started_url", null);
            this.launchUrl = IwsFieldReader.getString(n, "launch_url", null);
            this.demoPage = new DemoPage(ConfigNode.child(n, "demo_page"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String appName;
        String getStartedUrl;
        String launchUrl;
        DemoPage demoPage;

        /**
         * Collects the url elements under demo_page as strings, in the order they are returned.
         */
        static class DemoPage implements Serializable
        {
            DemoPage(ConfigNode n)
            {
                absent = n == null;
                // Created before the loop, so urls is an empty list rather than null when there
                // are no url elements.
                this.urls = new ArrayList<>();
                for (ConfigNode t : ConfigNode.children(n, "url"))
                    this.urls.add(t.text);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            List<String> urls;
        }
    }

    /**
     * Holds only the enabled flag of the quick login section.
     */
    static class QuickLogin implements Serializable
    {
        QuickLogin(ConfigNode n)
        {
            absent = n == null;
            this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean enabled;
    }

    /**
     * Holds a behavior string and a message string. The behavior values are not interpreted in
     * this class.
     */
    static class Tapjacking implements Serializable
    {
        Tapjacking(ConfigNode n)
        {
            absent = n == null;
            this.behavior = IwsFieldReader.getString(n, "behavior", null);
            this.message = IwsFieldReader.getString(n, "message", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String behavior;
        String message;
    }

    /**
     * A behavior string plus a postpone time. The time is stored as an Integer with no unit
     * applied.
     */
    static class Jailbreak implements Serializable
    {
        Jailbreak(ConfigNode n)
        {
            absent = n == null;
            this.behavior = IwsFieldReader.getString(n, "behavior", null);
            // The same key name, postpone_time, is also read by RatingPopup. Each read is made
            // against the node given to its own constructor, so the two values stay separate.
            this.postponeTime = IwsFieldReader.getInteger(n, "postpone_time", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String behavior;
        Integer postponeTime;
    }

    /**
     * Bill pay settings: one nested ebill section and a flag for showing the last payment amount.
     */
    static class BillPay implements Serializable
    {
        BillPay(ConfigNode n)
        {
            absent = n == null;
            // Built from the ebill child even when that child is missing, so ebill is not null.
            this.ebill = new Ebill2(ConfigNode.child(n, "ebill"));
            this.showLastPaymentAmount = IwsFieldReader.getBoolean(n, "show_last_payment_amount", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Ebill2 ebill;
        Boolean showLastPaymentAmount;

        /**
         * Holds three values for the ebill sub-section: enabled, the publisher name and a filing
         * flag.
         */
        static class Ebill2 implements Serializable
        {
            Ebill2(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
                this.publisherName = IwsFieldReader.getString(n, "publisher_name", null);
                this.filingEnabled = IwsFieldReader.getBoolean(n, "filing_enabled", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
            String publisherName;
            Boolean filingEnabled;
        }
    }

    /**
     * Holds only the show_confirmation flag for check stop payment.
     */
    static class CheckStopPayment implements Serializable
    {
        CheckStopPayment(ConfigNode n)
        {
            absent = n == null;
            this.showConfirmation = IwsFieldReader.getBoolean(n, "show_confirmation", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean showConfirmation;
    }

    /**
     * Two Integer version bounds and two dialog texts. Versions are compared as numbers, not as
     * dotted strings, wherever they are used.
     */
    static class AppUpdate implements Serializable
    {
        AppUpdate(ConfigNode n)
        {
            absent = n == null;
            // Stored as read, with no ordering check. For example, min 120 and latest 135 are kept
            // as those two Integers, and so is a min larger than the latest.
            this.minAllowedAppVersion = IwsFieldReader.getInteger(n, "min_allowed_app_version", null);
            this.latestAvailableAppVersion = IwsFieldReader.getInteger(n, "latest_available_app_version", null);
            // The required and available dialogs come from different children, so either one can
            // be absent on its own.
            this.updateRequiredDialog = new UpdateRequiredDialog(ConfigNode.child(n, "update_required_dialog"));
            this.updateAvailableDialog = new UpdateAvailableDialog(ConfigNode.child(n, "update_available_dialog"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Integer minAllowedAppVersion;
        Integer latestAvailableAppVersion;
        UpdateRequiredDialog updateRequiredDialog;
        UpdateAvailableDialog updateAvailableDialog;

        /**
         * Has the same shape as UpdateRequiredDialog but is a separate type, so the two cannot be
         * swapped where one is expected.
         */
        static class UpdateAvailableDialog implements Serializable
        {
            UpdateAvailableDialog(ConfigNode n)
            {
                absent = n == null;
                this.title = IwsFieldReader.getString(n, "title", null);
                // The message is kept as HTML text. Nothing here renders or strips the markup.
                this.messageHtml = IwsFieldReader.getString(n, "message_html", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String title;
            String messageHtml;
        }

        /**
         * Title and HTML message for the required-update case, read from update_required_dialog.
         */
        static class UpdateRequiredDialog implements Serializable
        {
            UpdateRequiredDialog(ConfigNode n)
            {
                absent = n == null;
                this.title = IwsFieldReader.getString(n, "title", null);
                this.messageHtml = IwsFieldReader.getString(n, "message_html", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String title;
            String messageHtml;
        }
    }

    /**
     * Targeted ads settings: two URLs plus a list of campaigns, one per Campaign element.
     */
    static class TargetedAds implements Serializable
    {
        TargetedAds(ConfigNode n)
        {
            absent = n == null;
            this.configUrl = IwsFieldReader.getString(n, "config_url", null);
            this.adUrl = IwsFieldReader.getString(n, "ad_url", null);
            // The list is made before the loop, so it is never null. The element name Campaign is
            // capitalised, while the parent key is targeted_Ads.
            this.campaigns = new ArrayList<>();
            for (ConfigNode t : ConfigNode.children(n, "Campaign"))
                this.campaigns.add(new Campaign(t));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String configUrl;
        String adUrl;
        List<Campaign> campaigns;

        /**
         * One campaign's display rules, read from a single Campaign element. The parent's ad_url
         * and this campaign's ad_url are separate values.
         */
        static class Campaign implements Serializable
        {
            Campaign(ConfigNode n)
            {
                absent = n == null;
                this.adUrl = IwsFieldReader.getString(n, "ad_url", null);
                // height is kept as a String while the screen bounds below are Integers. It can
                // therefore hold forms that are not plain numbers.
                this.height = IwsFieldReader.getString(n, "height", null);
                // The four screen bounds are stored independently. The constructor does not check
                // min against max, so, for example, min width 800 with max width 600 is stored as
                // given.
                this.maxScreenHeight = IwsFieldReader.getInteger(n, "max_screen_height", null);
                this.maxScreenWidth = IwsFieldReader.getInteger(n, "max_screen_width", null);
                this.minScreenHeight = IwsFieldReader.getInteger(n, "min_screen_height", null);
                this.minScreenWidth = IwsFieldReader.getInteger(n, "min_screen_width", null);
                // times and timeout are Integers with no unit or range applied here.
                this.times = IwsFieldReader.getInteger(n, "times", null);
                this.closeButton = IwsFieldReader.getBoolean(n, "close_button", null);
                this.timeout = IwsFieldReader.getInteger(n, "timeout", null);
                this.reopen = IwsFieldReader.getBoolean(n, "reopen", null);
                this.alignment = IwsFieldReader.getString(n, "alignment", null);
                this.orientation = IwsFieldReader.getString(n, "orientation", null);
                this.displayType = IwsFieldReader.getString(n, "display_type", null);
                this.html = IwsFieldReader.getString(n, "html", null);
                this.htmlTemplate = IwsFieldReader.getString(n, "html_template", null);
                // The list of screens arrives as one String. Splitting it is left to the code that
                // reads it.
                this.screens = IwsFieldReader.getString(n, "screens", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String adUrl;
            String height;
            Integer maxScreenHeight;
            Integer maxScreenWidth;
            Integer minScreenHeight;
            Integer minScreenWidth;
            Integer times;
            Boolean closeButton;
            Integer timeout;
            Boolean reopen;
            String alignment;
            String orientation;
            String displayType;
            String html;
            String htmlTemplate;
            String screens;
        }
    }

    /**
     * Rating popup settings: a show-once flag, three count thresholds, dialog texts, a URL and a
     * postpone time.
     */
    static class RatingPopup implements Serializable
    {
        RatingPopup(ConfigNode n)
        {
            absent = n == null;
            this.showOnce = IwsFieldReader.getBoolean(n, "show_once", null);
            // days, logins and logoffs are three separate Integers. How they combine is not
            // decided by this constructor.
            this.days = IwsFieldReader.getInteger(n, "days", null);
            this.logins = IwsFieldReader.getInteger(n, "logins", null);
            this.logoffs = IwsFieldReader.getInteger(n, "logoffs", null);
            this.message = IwsFieldReader.getString(n, "message", null);
            this.messageTitle = IwsFieldReader.getString(n, "message_title", null);
            this.url = IwsFieldReader.getString(n, "url", null);
            // The cancel, ok and postpone strings are stored as plain text.
            this.cancel = IwsFieldReader.getString(n, "cancel", null);
            this.ok = IwsFieldReader.getString(n, "ok", null);
            this.postpone = IwsFieldReader.getString(n, "postpone", null);
            this.postponeTime = IwsFieldReader.getInteger(n, "postpone_time", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean showOnce;
        Integer days;
        Integer logins;
        Integer logoffs;
        String message;
        String messageTitle;
        String url;
        String cancel;
        String ok;
        String postpone;
        Integer postponeTime;
    }

    /**
     * Holds only the protected domain string for the SDK section.
     */
    static class ImpervaSdk implements Serializable
    {
        ImpervaSdk(ConfigNode n)
        {
            absent = n == null;
            this.protectedDomain = IwsFieldReader.getString(n, "protected_domain", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String protectedDomain;
    }

    /**
     * Layered security settings: a phone string, a live-chat web app name and a flag for showing
     * the member number.
     */
    static class LayeredSecurity implements Serializable
    {
        LayeredSecurity(ConfigNode n)
        {
            absent = n == null;
            this.phone = IwsFieldReader.getString(n, "phone", null);
            // Stored as a name only. No match against the webApps list happens here.
            this.liveChatWebAppName = IwsFieldReader.getString(n, "live_chat_web_app_name", null);
            this.displayAccountMemberNumber = IwsFieldReader.getBoolean(n, "display_account_member_number", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String phone;
        String liveChatWebAppName;
        Boolean displayAccountMemberNumber;
    }

    /**
     * The quick balance feature name and its own account name format.
     */
    static class QuickBalance implements Serializable
    {
        QuickBalance(ConfigNode n)
        {
            absent = n == null;
            this.featureName = IwsFieldReader.getString(n, "feature_name", null);
            // Reads account_name_format under the quick_balance node. This value is separate from
            // the root field of the same key.
            this.accountNameFormat = IwsFieldReader.getString(n, "account_name_format", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String featureName;
        String accountNameFormat;
    }

    /**
     * Biometric prompts and lockout settings, read from the biometrics node only. The related srv
     * flags live on the root.
     */
    static class Biometrics implements Serializable
    {
        Biometrics(ConfigNode n)
        {
            absent = n == null;
            this.scanToDisable = IwsFieldReader.getBoolean(n, "scan_to_disable", null);
            this.scanToSave = IwsFieldReader.getBoolean(n, "scan_to_save", null);
            this.savePrompt = IwsFieldReader.getString(n, "save_prompt", null);
            this.fingerprintDisablePrompt = IwsFieldReader.getString(n, "fingerprint_disable_prompt", null);
            this.lockoutOnFailedAttempts = IwsFieldReader.getBoolean(n, "lockout_on_failed_attempts", null);
            // An Integer count of failed attempts. Whether it takes effect alongside
            // lockout_on_failed_attempts is not enforced here.
            this.lockoutMaxFailedAttempts = IwsFieldReader.getInteger(n, "lockout_max_failed_attempts", null);
            this.universalBiometricDisablePrompt = IwsFieldReader.getString(n, "universal_biometric_disable_prompt", null);
            this.universalBiometricSavePrompt = IwsFieldReader.getString(n, "universal_biometric_save_prompt", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean scanToDisable;
        Boolean scanToSave;
        String savePrompt;
        String fingerprintDisablePrompt;
        Boolean lockoutOnFailedAttempts;
        Integer lockoutMaxFailedAttempts;
        String universalBiometricDisablePrompt;
        String universalBiometricSavePrompt;
    }

    /**
     * Analytics settings: two flags, a burst interval and limit, and a nested list of trigger
     * events.
     */
    static class MwAnalytics implements Serializable
    {
        MwAnalytics(ConfigNode n)
        {
            absent = n == null;
            this.advancedAnalytics = IwsFieldReader.getBoolean(n, "advanced_analytics", null);
            this.trnValueAnalytics = IwsFieldReader.getBoolean(n, "trn_value_analytics", null);
            // Burst interval and limit are stored as separate Integers. Their units and their
            // relation are not applied in this class.
            this.burstInterval = IwsFieldReader.getInteger(n, "burst_interval", null);
            this.burstLimit = IwsFieldReader.getInteger(n, "burst_limit", null);
            // burstTriggers is built even when burst_triggers is missing. Its events list is then
            // whatever the loop gathers.
            this.burstTriggers = new BurstTriggers(ConfigNode.child(n, "burst_triggers"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean advancedAnalytics;
        Boolean trnValueAnalytics;
        Integer burstInterval;
        Integer burstLimit;
        BurstTriggers burstTriggers;

        /**
         * Collects the Event elements under burst_triggers into AnalyticsEvent objects, in the
         * order they are returned.
         */
        static class BurstTriggers implements Serializable
        {
            BurstTriggers(ConfigNode n)
            {
                absent = n == null;
                this.events = new ArrayList<>();
                // The element name Event is capitalised. Each element becomes its own
                // AnalyticsEvent, and duplicates are kept.
                for (ConfigNode t : ConfigNode.children(n, "Event"))
                    this.events.add(new AnalyticsEvent(t));
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            List<AnalyticsEvent> events;

            /**
             * One trigger's type, screen, action and result, each stored as a raw string.
             */
            static class AnalyticsEvent implements Serializable
            {
                AnalyticsEvent(ConfigNode n)
                {
                    absent = n == null;
                    this.type = IwsFieldReader.getString(n, "type", null);
                    this.screen = IwsFieldReader.getString(n, "screen", null);
                    this.action = IwsFieldReader.getString(n, "action", null);
                    this.result = IwsFieldReader.getString(n, "result", null);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String type;
                String screen;
                String action;
                String result;
            }
        }
    }

    /**
     * Reads the same two keys as MwAnalytics but from the adobe_analytics node, so the values are
     * independent.
     */
    static class AdobeAnalytics implements Serializable
    {
        AdobeAnalytics(ConfigNode n)
        {
            absent = n == null;
            this.advancedAnalytics = IwsFieldReader.getBoolean(n, "advanced_analytics", null);
            this.trnValueAnalytics = IwsFieldReader.getBoolean(n, "trn_value_analytics", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean advancedAnalytics;
        Boolean trnValueAnalytics;
    }

    /**
     * Loan transfer settings: two URLs, display flags, a terms string and a card-number input
     * section.
     */
    static class LoanTransfer implements Serializable
    {
        LoanTransfer(ConfigNode n)
        {
            absent = n == null;
            this.url = IwsFieldReader.getString(n, "url", null);
            this.authUrl = IwsFieldReader.getString(n, "auth_url", null);
            this.showButtonOnBpScreen = IwsFieldReader.getBoolean(n, "show_button_on_bp_screen", null);
            // The key is the single lowercase word baltransferterms, unlike the field name.
            this.balTransferTerms = IwsFieldReader.getString(n, "baltransferterms", null);
            // This key is camel-cased (hidePhotoButton), unlike its snake_case neighbours, and
            // must stay spelled as written.
            this.hidePhotoButton = IwsFieldReader.getBoolean(n, "hidePhotoButton", null);
            this.showOriginFiPhoneField = IwsFieldReader.getBoolean(n, "show_origin_fi_phone_field", null);
            this.calculatorAvailable = IwsFieldReader.getBoolean(n, "calculator_available", null);
            // Built from card_number_input even when that child is missing.
            this.cardNumberInput = new CardNumberInput(ConfigNode.child(n, "card_number_input"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String url;
        String authUrl;
        Boolean showButtonOnBpScreen;
        String balTransferTerms;
        Boolean hidePhotoButton;
        Boolean showOriginFiPhoneField;
        Boolean calculatorAvailable;
        CardNumberInput cardNumberInput;

        /**
         * Two flags for card number input: enabled and validation_enabled, read independently.
         */
        static class CardNumberInput implements Serializable
        {
            CardNumberInput(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
                this.validationEnabled = IwsFieldReader.getBoolean(n, "validation_enabled", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
            Boolean validationEnabled;
        }
    }

    /**
     * Wallet settings: a token server URL, a PIN-protection flag and three payment texts.
     */
    static class Wallet implements Serializable
    {
        Wallet(ConfigNode n)
        {
            absent = n == null;
            this.tokenServerUrl = IwsFieldReader.getString(n, "token_server_url", null);
            this.walletManagementPinProtection = IwsFieldReader.getBoolean(n, "wallet_management_pin_protection", null);
            this.paymentApprovalText = IwsFieldReader.getString(n, "payment_approval_text", null);
            this.paymentConfirmationTitle = IwsFieldReader.getString(n, "payment_confirmation_title", null);
            this.paymentConfirmationText = IwsFieldReader.getString(n, "payment_confirmation_text", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String tokenServerUrl;
        Boolean walletManagementPinProtection;
        String paymentApprovalText;
        String paymentConfirmationTitle;
        String paymentConfirmationText;
    }

    /**
     * Card controls settings: two URLs, message texts with their show flags, layout flags and two
     * phone strings.
     */
    static class CardControls implements Serializable
    {
        CardControls(ConfigNode n)
        {
            absent = n == null;
            this.url = IwsFieldReader.getString(n, "url", null);
            this.authUrl = IwsFieldReader.getString(n, "auth_url", null);
            this.msgSaveBillingInfo = IwsFieldReader.getString(n, "msg_save_billing_info", null);
            this.msgReorder = IwsFieldReader.getString(n, "msg_reorder", null);
            this.msgMarkLost = IwsFieldReader.getString(n, "msg_mark_lost", null);
            // Each show flag and its message are read separately, so a message can be present
            // while its flag is false or missing.
            this.showCardDisabledMsg = IwsFieldReader.getBoolean(n, "show_card_disabled_msg", null);
            this.msgCardDisabled = IwsFieldReader.getString(n, "msg_card_disabled", null);
            this.showDailyLimitChangedMsg = IwsFieldReader.getBoolean(n, "show_daily_limit_changed_msg", null);
            this.msgDailyLimitChanged = IwsFieldReader.getString(n, "msg_daily_limit_changed", null);
            this.activationSuccessMsg = IwsFieldReader.getString(n, "activation_success_msg", null);
            this.requestCardMsg = IwsFieldReader.getString(n, "request_card_msg", null);
            this.disableManageCardScreen = IwsFieldReader.getBoolean(n, "disable_manage_card_screen", null);
            this.physicalCardDisplay = IwsFieldReader.getBoolean(n, "physical_card_display", null);
            this.buttonPlacementTop = IwsFieldReader.getBoolean(n, "button_placement_top", null);
            // change_pin_phone and change_pin_displayed_phone are two strings. Nothing here ties
            // one to the other.
            this.changePinPhone = IwsFieldReader.getString(n, "change_pin_phone", null);
            this.changePinDisplayedPhone = IwsFieldReader.getString(n, "change_pin_displayed_phone", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String url;
        String authUrl;
        String msgSaveBillingInfo;
        String msgReorder;
        String msgMarkLost;
        Boolean showCardDisabledMsg;
        String msgCardDisabled;
        Boolean showDailyLimitChangedMsg;
        String msgDailyLimitChanged;
        String activationSuccessMsg;
        String requestCardMsg;
        Boolean disableManageCardScreen;
        Boolean physicalCardDisplay;
        Boolean buttonPlacementTop;
        String changePinPhone;
        String changePinDisplayedPhone;
    }

    /**
     * Two titles, one for the available balance and one for the ledger balance.
     */
    static class BalanceTitle implements Serializable
    {
        BalanceTitle(ConfigNode n)
        {
            absent = n == null;
            this.available = IwsFieldReader.getString(n, "available", null);
            this.ledger = IwsFieldReader.getString(n, "ledger", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String available;
        String ledger;
    }

    /**
     * Collects each App element under web_apps into a WebApp. The list is created first, so it is
     * never null.
     */
    static class WebAppsConfig implements Serializable
    {
        WebAppsConfig(ConfigNode n)
        {
            absent = n == null;
            this.webApps = new ArrayList<>();
            // Order follows what children returns, and duplicates by name are kept. For example,
            // two App elements both named help produce two entries.
            for (ConfigNode t : ConfigNode.children(n, "App"))
                this.webApps.add(new WebApp(t));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        List<WebApp> webApps;

        /**
         * One web app entry: name, URL, parameter and interception lists, pages, display and
         * access flags, a custom SDK and user session settings.
         */
        static class WebApp implements Serializable
        {
            WebApp(ConfigNode n)
            {
                absent = n == null;
                this.name = IwsFieldReader.getString(n, "name", null);
                this.url = IwsFieldReader.getString(n, "url", null);
                this.backButtonNavigation = IwsFieldReader.getString(n, "back_button_navigation", null);
                // Both lists are created before their loops. A web app with no Param or
                // Interception elements therefore has empty lists, not nulls.
                this.params = new ArrayList<>();
                for (ConfigNode t : ConfigNode.children(n, "Param"))
                    this.params.add(new WebAppParam(t));
                this.interceptions = new ArrayList<>();
                for (ConfigNode t : ConfigNode.children(n, "Interception"))
                    this.interceptions.add(new Interception(t));
                // The pages list is wrapped in PageList, so it is reached through pages.pages.
                this.pages = new PageList(ConfigNode.child(n, "pages"));
                this.loginConstraint = IwsFieldReader.getString(n, "login_constraint", null);
                this.zoomDisabled = IwsFieldReader.getBoolean(n, "zoom_disabled", null);
                this.openInBrowser = IwsFieldReader.getBoolean(n, "open_in_browser", null);
                // This key is camel-cased, screenTitle, while its neighbours use snake_case.
                this.screenTitle = IwsFieldReader.getString(n, "screenTitle", null);
                this.inheritPageTitle = IwsFieldReader.getBoolean(n, "inherit_page_title", null);
                this.eligibilityUrl = IwsFieldReader.getString(n, "eligibility_url", null);
                this.authUrl = IwsFieldReader.getString(n, "auth_url", null);
                // Stored as a Boolean. Nothing in this class checks the url field against it.
                this.httpsOnly = IwsFieldReader.getBoolean(n, "https_only", null);
                this.forceAccountsRefresh = IwsFieldReader.getBoolean(n, "force_accounts_refresh", null);
                // customSdk and userSession are built from their children even when those are
                // missing.
                this.customSdk = new CustomSdk(ConfigNode.child(n, "custom_sdk"));
                this.userAgent = IwsFieldReader.getString(n, "user_agent", null);
                this.userSession = new UserSession(ConfigNode.child(n, "user_session"));
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String name;
            String url;
            String backButtonNavigation;
            List<WebAppParam> params;
            List<Interception> interceptions;
            PageList pages;
            String loginConstraint;
            Boolean zoomDisabled;
            Boolean openInBrowser;
            String screenTitle;
            Boolean inheritPageTitle;
            String eligibilityUrl;
            String authUrl;
            Boolean httpsOnly;
            Boolean forceAccountsRefresh;
            CustomSdk customSdk;
            String userAgent;
            UserSession userSession;

            /**
             * One name-value parameter, with a placement string and a flag saying whether the
             * value can be set externally.
             */
            static class WebAppParam implements Serializable
            {
                WebAppParam(ConfigNode n)
                {
                    absent = n == null;
                    this.name = IwsFieldReader.getString(n, "name", null);
                    this.value = IwsFieldReader.getString(n, "value", null);
                    // placement is a raw string. This type has it, while AppParam does not.
                    this.placement = IwsFieldReader.getString(n, "placement", null);
                    this.valueCanBeSetExternally = IwsFieldReader.getBoolean(n, "value_can_be_set_externally", null);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String name;
                String value;
                String placement;
                Boolean valueCanBeSetExternally;
            }

            /**
             * One URL interception rule: a pattern, a predicate and a list of action texts.
             */
            static class Interception implements Serializable
            {
                Interception(ConfigNode n)
                {
                    absent = n == null;
                    // Pattern and predicate are stored as strings. No regular expression or parser
                    // is applied here.
                    this.urlPattern = IwsFieldReader.getString(n, "url_pattern", null);
                    this.predicate = IwsFieldReader.getString(n, "predicate", null);
                    this.actions = new ArrayList<>();
                    // Actions come from lowercase action elements and keep their text in the order
                    // returned.
                    for (ConfigNode t : ConfigNode.children(n, "action"))
                        this.actions.add(t.text);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String urlPattern;
                String predicate;
                List<String> actions;
            }

            /**
             * A wrapper around the Page elements under pages, each turned into a PageEntry.
             */
            static class PageList implements Serializable
            {
                PageList(ConfigNode n)
                {
                    absent = n == null;
                    this.pages = new ArrayList<>();
                    for (ConfigNode t : ConfigNode.children(n, "Page"))
                        this.pages.add(new PageEntry(t));
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                List<PageEntry> pages;

                /**
                 * One page, identified by its id and url strings.
                 */
                static class PageEntry implements Serializable
                {
                    PageEntry(ConfigNode n)
                    {
                        absent = n == null;
                        this.id = IwsFieldReader.getString(n, "id", null);
                        this.url = IwsFieldReader.getString(n, "url", null);
                    }

                    private static final long serialVersionUID = 1L;

                    final boolean absent;
                    String id;
                    String url;
                }
            }

            /**
             * The SDK name plus its Param list for a web app. Its structure matches AppCustomSdk,
             * but the two are separate types.
             */
            static class CustomSdk implements Serializable
            {
                CustomSdk(ConfigNode n)
                {
                    absent = n == null;
                    this.name = IwsFieldReader.getString(n, "name", null);
                    this.params = new ArrayList<>();
                    for (ConfigNode t : ConfigNode.children(n, "Param"))
                        this.params.add(new SdkParam(t));
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String name;
                List<SdkParam> params;

                /**
                 * One name-value pair for the web app custom SDK.
                 */
                static class SdkParam implements Serializable
                {
                    SdkParam(ConfigNode n)
                    {
                        absent = n == null;
                        this.name = IwsFieldReader.getString(n, "name", null);
                        this.value = IwsFieldReader.getString(n, "value", null);
                    }

                    private static final long serialVersionUID = 1L;

                    final boolean absent;
                    String name;
                    String value;
                }
            }

            /**
             * Holds only the session_storage sub-section.
             */
            static class UserSession implements Serializable
            {
                UserSession(ConfigNode n)
                {
                    absent = n == null;
                    this.sessionStorage = new SessionStorage(ConfigNode.child(n, "session_storage"));
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                SessionStorage sessionStorage;

                /**
                 * Collects the text of lowercase param elements. Param with a capital P, used
                 * elsewhere, is a different element name and is not matched here.
                 */
                static class SessionStorage implements Serializable
                {
                    SessionStorage(ConfigNode n)
                    {
                        absent = n == null;
                        this.params = new ArrayList<>();
                        for (ConfigNode t : ConfigNode.children(n, "param"))
                            this.params.add(t.text);
                    }

                    private static final long serialVersionUID = 1L;

                    final boolean absent;
                    List<String> params;
                }
            }
        }
    }

    /**
     * Collects each App element under apps into an AppEntry. The list is never null after
     * construction.
     */
    static class AppsConfig implements Serializable
    {
        AppsConfig(ConfigNode n)
        {
            absent = n == null;
            this.apps = new ArrayList<>();
            for (ConfigNode t : ConfigNode.children(n, "App"))
                this.apps.add(new AppEntry(t));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        List<AppEntry> apps;

        /**
         * One app entry: a name, a custom SDK section, a package string and a Param list.
         */
        static class AppEntry implements Serializable
        {
            AppEntry(ConfigNode n)
            {
                absent = n == null;
                this.name = IwsFieldReader.getString(n, "name", null);
                // The custom SDK is read before androidPackage and the params. The order has no
                // effect, since each statement reads its own key.
                this.customSdk = new AppCustomSdk(ConfigNode.child(n, "custom_sdk"));
                this.androidPackage = IwsFieldReader.getString(n, "android_package", null);
                this.params = new ArrayList<>();
                for (ConfigNode t : ConfigNode.children(n, "Param"))
                    this.params.add(new AppParam(t));
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String name;
            AppCustomSdk customSdk;
            String androidPackage;
            List<AppParam> params;

            /**
             * The app-side custom SDK: a name and its SDK parameters from Param elements.
             */
            static class AppCustomSdk implements Serializable
            {
                AppCustomSdk(ConfigNode n)
                {
                    absent = n == null;
                    this.name = IwsFieldReader.getString(n, "name", null);
                    this.params = new ArrayList<>();
                    for (ConfigNode t : ConfigNode.children(n, "Param"))
                        this.params.add(new AppSdkParam(t));
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String name;
                List<AppSdkParam> params;

                /**
                 * One name-value pair, read the same way as SdkParam but as its own type.
                 */
                static class AppSdkParam implements Serializable
                {
                    AppSdkParam(ConfigNode n)
                    {
                        absent = n == null;
                        this.name = IwsFieldReader.getString(n, "name", null);
                        this.value = IwsFieldReader.getString(n, "value", null);
                    }

                    private static final long serialVersionUID = 1L;

                    final boolean absent;
                    String name;
                    String value;
                }
            }

            /**
             * An app parameter: name, value and the externally-settable flag, with no placement
             * field.
             */
            static class AppParam implements Serializable
            {
                AppParam(ConfigNode n)
                {
                    absent = n == null;
                    this.name = IwsFieldReader.getString(n, "name", null);
                    this.value = IwsFieldReader.getString(n, "value", null);
                    this.valueCanBeSetExternally = IwsFieldReader.getBoolean(n, "value_can_be_set_externally", null);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String name;
                String value;
                Boolean valueCanBeSetExternally;
            }
        }
    }

    /**
     * Per-screen display settings. Each child of screenParms becomes its own small section object,
     * and every one is built even when its child is missing.
     */
    static class ScreensConfig implements Serializable
    {
        ScreensConfig(ConfigNode n)
        {
            absent = n == null;
            this.login = new LoginFooter(ConfigNode.child(n, "login"));
            // Keys in this block mix styles (eft_New_Transfer, newPayment, video_Chat). Each must
            // match exactly.
            this.eftNewTransfer = new EftTransferFooter(ConfigNode.child(n, "eft_New_Transfer"));
            this.newPayment = new NewPaymentFooter(ConfigNode.child(n, "newPayment"));
            this.payments = new PaymentsFooter(ConfigNode.child(n, "payments"));
            this.accounts = new AccountsFooter(ConfigNode.child(n, "accounts"));
            this.payees = new PayeesFooter(ConfigNode.child(n, "payees"));
            this.setup = new SetupFooter(ConfigNode.child(n, "setup"));
            this.transfer = new TransferFooter(ConfigNode.child(n, "transfer"));
            // Despite sitting among the footers, this reads only a date format from the rdcHistory
            // child.
            this.rdcHistory = new RdcHistoryFormat(ConfigNode.child(n, "rdcHistory"));
            this.common = new CommonFooter(ConfigNode.child(n, "common"));
            this.bpDetails = new BpDetailsFooter(ConfigNode.child(n, "bpDetails"));
            // The transactions child here holds colour strings. It is a different type from the
            // root transactions section.
            this.transactions = new TransactionsColors(ConfigNode.child(n, "transactions"));
            this.mfaPin = new MfaPinFooter(ConfigNode.child(n, "mfaPin"));
            this.messages = new MessagesFooter(ConfigNode.child(n, "messages"));
            // A second RdcConfig, read from the rdc node under screenParms. It is independent of
            // the root rdc field.
            this.rdc = new RdcConfig(ConfigNode.child(n, "rdc"));
            this.skipAPay = new SkipAPayFooter(ConfigNode.child(n, "skipAPay"));
            this.videoChat = new VideoChatFooter(ConfigNode.child(n, "video_Chat"));
            this.overdraft = new OverdraftFooter(ConfigNode.child(n, "overdraft"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        LoginFooter login;
        EftTransferFooter eftNewTransfer;
        NewPaymentFooter newPayment;
        PaymentsFooter payments;
        AccountsFooter accounts;
        PayeesFooter payees;
        SetupFooter setup;
        TransferFooter transfer;
        RdcHistoryFormat rdcHistory;
        CommonFooter common;
        BpDetailsFooter bpDetails;
        TransactionsColors transactions;
        MfaPinFooter mfaPin;
        MessagesFooter messages;
        RdcConfig rdc;
        SkipAPayFooter skipAPay;
        VideoChatFooter videoChat;
        OverdraftFooter overdraft;


        /**
         * Several footers below share this exact shape: footerHtml and footerText. Each is still
         * its own class, so changing one shape does not change the others.
         */
        static class OverdraftFooter implements Serializable
        {
            OverdraftFooter(ConfigNode n)
            {
                absent = n == null;
                // HTML and plain text are two separate strings. Either, both or neither can be
                // set.
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class VideoChatFooter implements Serializable
        {
            VideoChatFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class SkipAPayFooter implements Serializable
        {
            SkipAPayFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class MessagesFooter implements Serializable
        {
            MessagesFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        /**
         * This footer reads footerText only, with no HTML variant.
         */
        static class MfaPinFooter implements Serializable
        {
            MfaPinFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerText;
        }

        /**
         * Colour settings for transaction rows, each kept as an unparsed string.
         */
        static class TransactionsColors implements Serializable
        {
            TransactionsColors(ConfigNode n)
            {
                absent = n == null;
                this.positiveAmountColor = IwsFieldReader.getString(n, "positiveAmountColor", null);
                this.negativeAmountColor = IwsFieldReader.getString(n, "negativeAmountColor", null);
                this.pendingBackgroundColor = IwsFieldReader.getString(n, "pendingBackgroundColor", null);
                this.pendingForegroundColor = IwsFieldReader.getString(n, "pendingForegroundColor", null);
                this.pendingAmountColor = IwsFieldReader.getString(n, "pendingAmountColor", null);
                // The running-balance keys are all lowercase (run_bal_positiveamountcolor), unlike
                // the camel-cased keys above them.
                this.runBalPositiveAmountColor = IwsFieldReader.getString(n, "run_bal_positiveamountcolor", null);
                this.runBalNegativeAmountColor = IwsFieldReader.getString(n, "run_bal_negativeamountcolor", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String positiveAmountColor;
            String negativeAmountColor;
            String pendingBackgroundColor;
            String pendingForegroundColor;
            String pendingAmountColor;
            String runBalPositiveAmountColor;
            String runBalNegativeAmountColor;
        }

        /**
         * Holds only the date row name for the bill pay details screen.
         */
        static class BpDetailsFooter implements Serializable
        {
            BpDetailsFooter(ConfigNode n)
            {
                absent = n == null;
                this.dateRowName = IwsFieldReader.getString(n, "dateRowName", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String dateRowName;
        }

        /**
         * Shared settings: two bill pay date formats, a screen name format, three amount colours
         * and a selector indicator flag.
         */
        static class CommonFooter implements Serializable
        {
            CommonFooter(ConfigNode n)
            {
                absent = n == null;
                // The date and name formats are raw strings. Nothing here parses them.
                this.bpFmtWillProcessOn = IwsFieldReader.getString(n, "bpFmtWillProcessOn", null);
                this.bpFmtProcessedOn = IwsFieldReader.getString(n, "bpFmtProcessedOn", null);
                this.screenNameFormat = IwsFieldReader.getString(n, "screen_name_format", null);
                // These three colours are read from the common node, so they are independent of
                // the same keys under accounts and transactions.
                this.positiveAmountColor = IwsFieldReader.getString(n, "positiveAmountColor", null);
                this.negativeAmountColor = IwsFieldReader.getString(n, "negativeAmountColor", null);
                this.zeroAmountColor = IwsFieldReader.getString(n, "zeroAmountColor", null);
                this.showAccountSelectorIndicator = IwsFieldReader.getBoolean(n, "showAccountSelectorIndicator", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String bpFmtWillProcessOn;
            String bpFmtProcessedOn;
            String screenNameFormat;
            String positiveAmountColor;
            String negativeAmountColor;
            String zeroAmountColor;
            Boolean showAccountSelectorIndicator;
        }

        static class EftTransferFooter implements Serializable
        {
            EftTransferFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class LoginFooter implements Serializable
        {
            LoginFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class RdcHistoryFormat implements Serializable
        {
            RdcHistoryFormat(ConfigNode n)
            {
                absent = n == null;
                this.dateFormat = IwsFieldReader.getString(n, "dateFormat", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String dateFormat;
        }

        static class SetupFooter implements Serializable
        {
            SetupFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class TransferFooter implements Serializable
        {
            TransferFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        static class PayeesFooter implements Serializable
        {
            PayeesFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        /**
         * The accounts footer adds three amount colours to the usual footer pair.
         */
        static class AccountsFooter implements Serializable
        {
            AccountsFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
                this.positiveAmountColor = IwsFieldReader.getString(n, "positiveAmountColor", null);
                this.negativeAmountColor = IwsFieldReader.getString(n, "negativeAmountColor", null);
                this.zeroAmountColor = IwsFieldReader.getString(n, "zeroAmountColor", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
            String positiveAmountColor;
            String negativeAmountColor;
            String zeroAmountColor;
        }

        static class PaymentsFooter implements Serializable
        {
            PaymentsFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
        }

        /**
         * The new payment footer adds dateRowName to the footer pair; BpDetailsFooter reads a key
         * with the same name.
         */
        static class NewPaymentFooter implements Serializable
        {
            NewPaymentFooter(ConfigNode n)
            {
                absent = n == null;
                this.footerHtml = IwsFieldReader.getString(n, "footerHtml", null);
                this.footerText = IwsFieldReader.getString(n, "footerText", null);
                this.dateRowName = IwsFieldReader.getString(n, "dateRowName", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String footerHtml;
            String footerText;
            String dateRowName;
        }
    }

    /**
     * Holds the service type, a history account format, two status mappings, a memo flag and a
     * check guarantee section. It is used both at the root and under screenParms.
     */
    static class RdcConfig implements Serializable
    {
        RdcConfig(ConfigNode n)
        {
            absent = n == null;
            this.serviceType = IwsFieldReader.getString(n, "service_type", null);
            this.historyAccountFormat = IwsFieldReader.getString(n, "history_account_format", null);
            // The two mappings have different keys: history uses success, pending and failed,
            // while the result mapping uses success, pending and pending_messages.
            this.historyStatusMapping = new HistoryStatusMapping(ConfigNode.child(n, "history_status_mapping"));
            this.resultMapping = new ResultMapping(ConfigNode.child(n, "result_mapping"));
            this.showMemo = IwsFieldReader.getBoolean(n, "show_memo", null);
            this.checkGuarantee = new CheckGuarantee(ConfigNode.child(n, "check_guarantee"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String serviceType;
        String historyAccountFormat;
        HistoryStatusMapping historyStatusMapping;
        ResultMapping resultMapping;
        Boolean showMemo;
        CheckGuarantee checkGuarantee;

        /**
         * Holds only the enabled flag for check guarantee.
         */
        static class CheckGuarantee implements Serializable
        {
            CheckGuarantee(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
        }

        /**
         * Result mapping strings. None of them is split or parsed here.
         */
        static class ResultMapping implements Serializable
        {
            ResultMapping(ConfigNode n)
            {
                absent = n == null;
                this.success = IwsFieldReader.getString(n, "success", null);
                this.pending = IwsFieldReader.getString(n, "pending", null);
                this.pendingMessages = IwsFieldReader.getString(n, "pending_messages", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String success;
            String pending;
            String pendingMessages;
        }

        /**
         * History status mapping strings, stored as given.
         */
        static class HistoryStatusMapping implements Serializable
        {
            HistoryStatusMapping(ConfigNode n)
            {
                absent = n == null;
                this.success = IwsFieldReader.getString(n, "success", null);
                this.pending = IwsFieldReader.getString(n, "pending", null);
                this.failed = IwsFieldReader.getString(n, "failed", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String success;
            String pending;
            String failed;
        }
    }

    /**
     * Transfer settings: service credentials, date offsets, an amount range, length bounds and
     * valid-character strings for bank and account numbers, plus terms and future-payment strings.
     */
    static class EftConfig implements Serializable
    {
        EftConfig(ConfigNode n)
        {
            absent = n == null;
            this.url = IwsFieldReader.getString(n, "url", null);
            this.username = IwsFieldReader.getString(n, "username", null);
            this.password = IwsFieldReader.getString(n, "password", null);
            // The date offsets are Integers, and no unit is applied in this class.
            this.xferDateAdd = IwsFieldReader.getInteger(n, "xferDateAdd", null);
            this.xferDescrLenMax = IwsFieldReader.getInteger(n, "xferDescrLenMax", null);
            this.xferDateAddDaysMax = IwsFieldReader.getInteger(n, "xferDateAddDaysMax", null);
            // The cut-off time stays a String. Nothing here parses it into a time.
            this.xferCutOffTime = IwsFieldReader.getString(n, "xferCutOffTime", null);
            // The only Double reads in the file. Binary doubles hold a value like 0.10 as the
            // nearest fraction, so exact comparisons of amounts carry that rounding.
            this.xferMaxAmount = IwsFieldReader.getDouble(n, "xferMaxAmount", null);
            this.xferMinAmount = IwsFieldReader.getDouble(n, "xferMinAmount", null);
            this.bankNameLenMax = IwsFieldReader.getInteger(n, "bankNameLenMax", null);
            // The valid characters are kept as a string, and no check against rtn values is made
            // here.
            this.bankRtnValidChars = IwsFieldReader.getString(n, "bankRtnValidChars", null);
            // Minimum and maximum lengths are stored separately. For example, min 9 and max 9 both
            // come through as stored, and so would a min above the max.
            this.bankRtnLenMin = IwsFieldReader.getInteger(n, "bankRtnLenMin", null);
            this.bankRtnLenMax = IwsFieldReader.getInteger(n, "bankRtnLenMax", null);
            this.acctNameExtFmt = IwsFieldReader.getString(n, "acctNameExtFmt", null);
            this.acctTypesOnScreen = IwsFieldReader.getString(n, "acctTypesOnScreen", null);
            // The account number bounds and valid characters work like the routing number trio
            // above, read from their own keys.
            this.acctNumLenMin = IwsFieldReader.getInteger(n, "acctNumLenMin", null);
            this.acctNumLenMax = IwsFieldReader.getInteger(n, "acctNumLenMax", null);
            this.acctNumValidChars = IwsFieldReader.getString(n, "acctNumValidChars", null);
            this.termsUrl = IwsFieldReader.getString(n, "terms_url", null);
            this.futurePayments = IwsFieldReader.getString(n, "future_payments", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String url;
        String username;
        String password;
        Integer xferDateAdd;
        Integer xferDescrLenMax;
        Integer xferDateAddDaysMax;
        String xferCutOffTime;
        Double xferMaxAmount;
        Double xferMinAmount;
        Integer bankNameLenMax;
        String bankRtnValidChars;
        Integer bankRtnLenMin;
        Integer bankRtnLenMax;
        String acctNameExtFmt;
        String acctTypesOnScreen;
        Integer acctNumLenMin;
        Integer acctNumLenMax;
        String acctNumValidChars;
        String termsUrl;
        String futurePayments;
    }

    /**
     * Five message and policy texts for the payments section.
     */
    static class PayPal implements Serializable
    {
        PayPal(ConfigNode n)
        {
            absent = n == null;
            // A long key is read into a shorter field name. A rename must keep the key string.
            this.noEligibleAccountsMsg = IwsFieldReader.getString(n, "no_eligible_accounts_or_user_not_eligible_msg", null);
            this.cancellationPolicy = IwsFieldReader.getString(n, "cancellation_policy", null);
            this.rightToDispute = IwsFieldReader.getString(n, "right_to_dispute", null);
            this.msgMissingReceiverCountry = IwsFieldReader.getString(n, "msg_missing_receiver_country", null);
            this.regulatorsInfo = IwsFieldReader.getString(n, "regulators_info", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String noEligibleAccountsMsg;
        String cancellationPolicy;
        String rightToDispute;
        String msgMissingReceiverCountry;
        String regulatorsInfo;
    }

    /**
     * Two flags for the transactions screen: search and vendor logo.
     */
    static class TransactionsConfig implements Serializable
    {
        TransactionsConfig(ConfigNode n)
        {
            absent = n == null;
            this.searchEnabled = IwsFieldReader.getBoolean(n, "search_enabled", null);
            this.showVendorLogo = IwsFieldReader.getBoolean(n, "show_vendor_logo", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Boolean searchEnabled;
        Boolean showVendorLogo;
    }

    /**
     * Holds only the transfer-to-another-member sub-section.
     */
    static class TransferConfig implements Serializable
    {
        TransferConfig(ConfigNode n)
        {
            absent = n == null;
            this.transferToAnotherMember = new TransferToAnotherMember(ConfigNode.child(n, "transfer_to_another_member"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        TransferToAnotherMember transferToAnotherMember;

        /**
         * Flags and a selection-method string for transfers to another member.
         */
        static class TransferToAnotherMember implements Serializable
        {
            TransferToAnotherMember(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
                this.shareEnabled = IwsFieldReader.getBoolean(n, "share_enabled", null);
                this.loanEnabled = IwsFieldReader.getBoolean(n, "loan_enabled", null);
                this.nameVerification = IwsFieldReader.getBoolean(n, "name_verification", null);
                this.shareLoanIdNumberOnly = IwsFieldReader.getBoolean(n, "share_loan_id_number_only", null);
                // Stored as an uninterpreted string.
                this.shareAccountSelectionMethod = IwsFieldReader.getString(n, "share_account_selection_method", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
            Boolean shareEnabled;
            Boolean loanEnabled;
            Boolean nameVerification;
            Boolean shareLoanIdNumberOnly;
            String shareAccountSelectionMethod;
        }
    }

    /**
     * Mobile lending settings: a preapproved loans section and a backend URL.
     */
    static class MobileLending implements Serializable
    {
        MobileLending(ConfigNode n)
        {
            absent = n == null;
            this.preapprovedLoans = new PreapprovedLoans(ConfigNode.child(n, "preapproved_loans"));
            this.backendUrl = IwsFieldReader.getString(n, "backend_url", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        PreapprovedLoans preapprovedLoans;
        String backendUrl;

        /**
         * An enabled flag and a web app name, read the same way as PointsCard but from
         * preapproved_loans.
         */
        static class PreapprovedLoans implements Serializable
        {
            PreapprovedLoans(ConfigNode n)
            {
                absent = n == null;
                this.enabled = IwsFieldReader.getBoolean(n, "enabled", null);
                this.webAppName = IwsFieldReader.getString(n, "web_app_name", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            Boolean enabled;
            String webAppName;
        }
    }

    /**
     * A tenant id and a URL, both plain strings.
     */
    static class BamConfig implements Serializable
    {
        BamConfig(ConfigNode n)
        {
            absent = n == null;
            this.tenantId = IwsFieldReader.getString(n, "tenant_id", null);
            this.url = IwsFieldReader.getString(n, "url", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String tenantId;
        String url;
    }

    /**
     * Chat settings: a timeout plus a connection section and a chat parameter list.
     */
    static class NuanceMessaging implements Serializable
    {
        NuanceMessaging(ConfigNode n)
        {
            absent = n == null;
            // Read as an Integer. No unit is applied here.
            this.chatTimeout = IwsFieldReader.getInteger(n, "chat_timeout", null);
            this.connectionParams = new ConnectionParams(ConfigNode.child(n, "connection_params"));
            this.chatParams = new ChatParams(ConfigNode.child(n, "chat_params"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        Integer chatTimeout;
        ConnectionParams connectionParams;
        ChatParams chatParams;

        /**
         * Wraps the Param elements under chat_params as name-value pairs.
         */
        static class ChatParams implements Serializable
        {
            ChatParams(ConfigNode n)
            {
                absent = n == null;
                this.params = new ArrayList<>();
                // Created before the loop, so params is never null.
                for (ConfigNode t : ConfigNode.children(n, "Param"))
                    this.params.add(new ChatParam(t));
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            List<ChatParam> params;

            /**
             * One chat name-value pair.
             */
            static class ChatParam implements Serializable
            {
                ChatParam(ConfigNode n)
                {
                    absent = n == null;
                    this.name = IwsFieldReader.getString(n, "name", null);
                    this.value = IwsFieldReader.getString(n, "value", null);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String name;
                String value;
            }
        }

        /**
         * Connection settings, each a raw string, including the client id and client secret.
         */
        static class ConnectionParams implements Serializable
        {
            ConnectionParams(ConfigNode n)
            {
                absent = n == null;
                this.dc = IwsFieldReader.getString(n, "dc", null);
                this.clientId = IwsFieldReader.getString(n, "client_id", null);
                this.clientSecret = IwsFieldReader.getString(n, "client_secret", null);
                this.tagServerName = IwsFieldReader.getString(n, "tag_server_name", null);
                this.tagDomain = IwsFieldReader.getString(n, "tag_domain", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String dc;
            String clientId;
            String clientSecret;
            String tagServerName;
            String tagDomain;
        }
    }

    /**
     * Collects the Button elements under login_screen_buttons into a list.
     */
    static class LoginScreenButtons implements Serializable
    {
        LoginScreenButtons(ConfigNode n)
        {
            absent = n == null;
            this.buttons = new ArrayList<>();
            // One Button2 per Button element, in the order returned, with duplicates kept.
            for (ConfigNode t : ConfigNode.children(n, "Button"))
                this.buttons.add(new Button2(t));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        List<Button2> buttons;

        /**
         * A button's text and its URL.
         */
        static class Button2 implements Serializable
        {
            Button2(ConfigNode n)
            {
                absent = n == null;
                this.text = IwsFieldReader.getString(n, "text", null);
                this.url = IwsFieldReader.getString(n, "url", null);
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            String text;
            String url;
        }
    }

    /**
     * Three fixed link slots. Each slot is read from its own child and can be absent
     * independently.
     */
    static class LoginScreenLinks implements Serializable
    {
        LoginScreenLinks(ConfigNode n)
        {
            absent = n == null;
            // All three slots use LinkButton, so each has the same text and url fields.
            this.left = new LinkButton(ConfigNode.child(n, "left"));
            this.center = new LinkButton(ConfigNode.child(n, "center"));
            this.right = new LinkButton(ConfigNode.child(n, "right"));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        LinkButton left;
        LinkButton center;
        LinkButton right;
    }

    /**
     * The text and url of one link slot.
     */
    static class LinkButton implements Serializable
    {
        LinkButton(ConfigNode n)
        {
            absent = n == null;
            this.text = IwsFieldReader.getString(n, "text", null);
            this.url = IwsFieldReader.getString(n, "url", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String text;
        String url;
    }

    /**
     * Holds only the converted user-auth web app name, read from the login node.
     */
    static class UserAuth implements Serializable
    {
        UserAuth(ConfigNode n)
        {
            absent = n == null;
            this.convertedUserAuthWebAppName = IwsFieldReader.getString(n, "converted_user_auth_web_app_name", null);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String convertedUserAuthWebAppName;
    }

    /**
     * The about screen as nested lists: Group elements, each holding Item elements.
     */
    static class AboutScreen implements Serializable
    {
        AboutScreen(ConfigNode n)
        {
            absent = n == null;
            this.groups = new ArrayList<>();
            // Created before the loop, so groups is empty rather than null when there are no Group
            // elements.
            for (ConfigNode t : ConfigNode.children(n, "Group"))
                this.groups.add(new AboutGroup(t));
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        List<AboutGroup> groups;

        /**
         * One group: its Item children, kept in the order returned.
         */
        static class AboutGroup implements Serializable
        {
            AboutGroup(ConfigNode n)
            {
                absent = n == null;
                this.items = new ArrayList<>();
                // Each Item becomes an AboutItem. For example, a group with two Item elements
                // gives items of size 2.
                for (ConfigNode t : ConfigNode.children(n, "Item"))
                    this.items.add(new AboutItem(t));
            }

            private static final long serialVersionUID = 1L;

            final boolean absent;
            List<AboutItem> items;

            /**
             * One about screen entry: icon, target, label, text, their accessibility variants and
             * a type, all stored as strings.
             */
            static class AboutItem implements Serializable
            {
                AboutItem(ConfigNode n)
                {
                    absent = n == null;
                    this.icon = IwsFieldReader.getString(n, "icon", null);
                    this.target = IwsFieldReader.getString(n, "target", null);
                    this.label = IwsFieldReader.getString(n, "label", null);
                    this.text = IwsFieldReader.getString(n, "text", null);
                    this.accessibilityLabel = IwsFieldReader.getString(n, "accessibility_label", null);
                    this.accessibilityText = IwsFieldReader.getString(n, "accessibility_text", null);
                    this.type = IwsFieldReader.getString(n, "type", null);
                }

                private static final long serialVersionUID = 1L;

                final boolean absent;
                String icon;
                String target;
                String label;
                String text;
                String accessibilityLabel;
                String accessibilityText;
                String type;
            }
        }
    }

    /**
     * The logout popup: a messages URL plus inline message texts.
     */
    static class LogoutPopup implements Serializable
    {
        LogoutPopup(ConfigNode n)
        {
            absent = n == null;
            // The URL and the inline messages are read independently, so both can be present
            // together.
            this.messagesUrl = IwsFieldReader.getString(n, "messages_url", null);
            this.messages = new ArrayList<>();
            // The element name here is lowercase message, and each element's text is added in
            // order.
            for (ConfigNode t : ConfigNode.children(n, "message"))
                this.messages.add(t.text);
        }

        private static final long serialVersionUID = 1L;

        final boolean absent;
        String messagesUrl;
        List<String> messages;
    }
}
