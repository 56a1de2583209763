// Stand-in for the institution-settings (IWS) server: mfmcheckstatus.aspx, mfmrq.aspx and the settings' asset zips.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class IwsService {
    static final String FI_NAME = "Lakeside Community Credit Union";
    static final String PRESET_NAME = "Lakeside";
    static final String ASSETS_PATH = "/assets/mfm_assets.zip";
    static final String RATES_APP = "Rates";
    static final String REWARDS_APP = "Rewards";
    /** The middleware feature that carries the member's pre-approved loan offers. */
    static final String LENDING = "MOBILE_LENDING";
    /** The Rates web app's session token, which the app hands its pages as a cookie. */
    public static final String RATES_SESSION = "rates-session-1";
    /** The investing partner's app that the Invest screen offers (the stashInvest appName's entry in apps). */
    public static final String INVEST_PACKAGE = "com.lakeside.invest";

    private final String baseUrl;
    private final Map<String, byte[]> assetZips = new LinkedHashMap<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    /** The settings version the server holds, and the oldest version that may go on being used. */
    private String version;
    private String mandatorySince;
    /** What the app does on a rooted device: WARN or PREVENT (rootedDeviceConfig mode). */
    private String rootedDeviceMode = "WARN";
    /** Whether the institution offers biometric sign-in (biometricEnabled); off unless a run turns it on: its startup loader asks for the public sign-in wizard. */
    private boolean biometricEnabled = false;
    /** Whether the institution's pre-approved loans program is on (preapprovedLoans, for the LENDING feature); off unless a run turns it on. */
    private boolean preapprovedLoans = false;
    /** How external transfers may be scheduled (eftSettings schedulingMode: scheduled_one_time or scheduled_recurring); none unless a run sets it. */
    private String eftSchedulingMode;
    /** Settings a run gives the institution in place of (or besides) the stand-in's own: name -> the node's inner XML. */
    private final Map<String, String> settings = new LinkedHashMap<>();

    IwsService(String baseUrl) {
        this.baseUrl = baseUrl;
        this.version = stamp();
        this.mandatorySince = "0";
        assetZips.put(ASSETS_PATH, zip(assetFiles()));
        pages.put("/pages/skip-a-pay-agreement.html", page("Skip-a-Pay Agreement", "Skipping a payment extends the loan by one month. A fee applies."));
        pages.put("/pages/investdemo1.html", page("Start investing", "Invest spare change from your checking account."));
        pages.put("/pages/investdemo2.html", page("Grow over time", "Set an amount to invest every week."));
        pages.put("/pages/investdownload.html", page("Get the investing app", "Install the investing app to open your account."));
        pages.put("/pages/investlaunch.html", page("Investing", "Opening your investing account."));
        pages.put("/pages/billpay-agreement.html", page("Bill Pay Agreement", "Payments are sent from your enrolled checking account on the date you choose."));
        pages.put("/pages/rates.html", page("Rates", "Regular Savings 0.25% APY. Auto loans from 5.49% APR. <a href=\"/pages/rates-transfer.html\">Move money"
                + " to savings</a> <a href=\"ofxclmobile://go?screen=Messages\">Ask us about rates</a>"));
        pages.put("/pages/loans.html", page("Loans", "Auto, personal and home loans."));
        pages.put("/pages/loan-offers.html", page("Your loan offers", "Choose an offer to apply; the pre-approved amount and rate are held for 30 days."));
        pages.put("/pages/rates-transfer.html", page("Move money", "Opening transfers."));
        pages.put("/pages/rewards.html", page("Rewards", "Earn one point for every dollar you spend from your checking and savings accounts."));
        pages.put("/pages/skip-a-pay-not-eligible.html", page("Skip-a-Pay", "None of your loans can skip a payment right now."));
    }

    public synchronized String version() {
        return version;
    }

    /** Publishes new settings: a later version that clients must fetch, and must take at once when mandatory. */
    public synchronized String publish(boolean mandatory) {
        String next = stamp();
        version = next.compareTo(version) > 0 ? next : String.valueOf(Long.parseLong(version) + 1);
        if (mandatory) {
            mandatorySince = version;
        }
        return version;
    }

    /** Sets the rooted-device policy the next settings carry: WARN or PREVENT. */
    public synchronized void rootedDeviceMode(String mode) {
        rootedDeviceMode = mode;
    }

    /** Turns the institution's biometric sign-in on or off in the next settings. */
    public synchronized void biometricEnabled(boolean enabled) {
        biometricEnabled = enabled;
    }

    /** Turns the institution's pre-approved loans program on or off in the next settings. */
    public synchronized void preapprovedLoans(boolean enabled) {
        preapprovedLoans = enabled;
    }

    /** Sets how external transfers may be scheduled in the next settings: scheduled_one_time or scheduled_recurring. */
    public synchronized void eftSchedulingMode(String mode) {
        eftSchedulingMode = mode;
    }

    /** Gives the next settings this top-level setting as text (in place of the stand-in's own value, if it has one). */
    public synchronized void setting(String name, String text) {
        StringBuilder x = new StringBuilder();
        node(x, name, text);
        settings.put(name, x.substring(name.length() + 2, x.length() - name.length() - 3));
    }

    /** Gives the next settings this top-level setting with nested elements: {@code innerXml} is its inner XML. */
    public synchronized void settingXml(String name, String innerXml) {
        settings.put(name, innerXml);
    }

    synchronized StandInServer.Reply handle(String path, String body) {
        if (path.startsWith("/pages/")) {
            String html = pages.get(path);
            return html == null ? new StandInServer.Reply(404, "text/html", page("Not found", path).getBytes(StandardCharsets.UTF_8))
                    : new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/assets/")) {
            byte[] zip = assetZips.get(path);
            return zip == null ? StandInServer.Reply.xml(404, "<MFM><ERROR>No such asset</ERROR></MFM>")
                    : new StandInServer.Reply(200, "application/zip", zip);
        }
        int slash = path.lastIndexOf('/');
        String prefix = path.substring(0, slash), page = path.substring(slash + 1).toLowerCase();
        if (page.equals("mfmcheckstatus.aspx")) {
            if (!prefix.isEmpty() || !isKnown(tag(body, "FIACTIVATIONID"))) {
                return unknownActivationId();
            }
            String last = tag(body, "LASTUPDATE");
            boolean need = !version.equals(last);
            boolean mandatory = need && last != null && last.matches("\\d+") && last.compareTo(mandatorySince) < 0;
            return StandInServer.Reply.xml(200, "<MFM><NEEDUPDATE>" + yn(need) + "</NEEDUPDATE><MANDATORY>" + yn(mandatory)
                    + "</MANDATORY><LASTUPDATE>" + version + "</LASTUPDATE></MFM>");
        }
        if (page.equals("mfmrq.aspx")) {
            String activationId = tag(body, "ACTIVATIONID");
            if (!prefix.isEmpty() || !isKnown(activationId)) {
                return unknownActivationId();
            }
            // Every activation ID accepted here gets the same settings. The only differences are
            // the switches and extra settings a run has set on this object, and none of these are
            // kept per institution.
            return StandInServer.Reply.xml(200, settings(activationId, !"N".equalsIgnoreCase(tag(body, "INCPRESETS"))));
        }
        return StandInServer.Reply.xml(404, "<MFM><ERROR>No such page</ERROR></MFM>");
    }

    private static StandInServer.Reply unknownActivationId() {
        return StandInServer.Reply.xml(404, "<MFM><ERROR>Unknown Activation ID</ERROR></MFM>");
    }

    /** The server knows itself by its own address (the Activation ID a run enters), with or without scheme or trailing slash. */
    private boolean isKnown(String activationId) {
        if (activationId == null || activationId.isBlank()) {
            return false;
        }
        String id = activationId.trim();
        if (!id.contains("://")) {
            id = "http://" + id;
        }
        try {
            URI mine = URI.create(baseUrl), given = URI.create(id);
            String path = given.getPath() == null ? "" : given.getPath().replaceAll("/+$", "");
            return given.getPort() == mine.getPort() && path.isEmpty()
                    && ("127.0.0.1".equals(given.getHost()) || "localhost".equalsIgnoreCase(given.getHost()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String settings(String activationId, boolean withPresets) {
        StringBuilder x = new StringBuilder("<MFM><SONRS><STATUS><CODE>0</CODE><SEVERITY>INFO</SEVERITY></STATUS><DTSERVER>")
                .append(stamp()).append("</DTSERVER><LASTUPDATE>").append(version).append("</LASTUPDATE></SONRS>");
        if (withPresets) {
            x.append("<PRESETS><PRESET>");
            // Read by InstitutionSettings.applyConfig.
            node(x, "NAME", PRESET_NAME);
            node(x, "FINAME", FI_NAME);
            node(x, "ADDR", "100 Harbor Road\\nLakeside, MN 55000");
            node(x, "PHONE", "8005550100");
            node(x, "WWW", "https://www.lakeside.example");
            node(x, "CLIENTUIDREQ", "N");
            node(x, "URL", baseUrl);
            node(x, "RDCURL", baseUrl);
            node(x, "CHECK_IMAGE_URL", baseUrl);
            node(x, "TRNTOTALDAYS", "365");
            node(x, "TRNDISPDAYS", "30");
            node(x, "TRNADDDAYS", "90");
            node(x, "USERIDLABEL", "User ID");
            node(x, "USERIDMASK", "0");
            x.append("<ACCTTYPE><CHECKING>CHK</CHECKING><SAVINGS>SAV</SAVINGS><MONEYMRKT>MRK</MONEYMRKT><CREDITLINE>CRD</CREDITLINE></ACCTTYPE>");
            // Read by iws/SessionConfig.
            String[][] session = {
                    {"middlewareUrl", baseUrl}, {"serverUrl", baseUrl}, {"baseUrl", baseUrl}, {"configUrl", baseUrl},
                    {"apiV3Enabled", "Y"}, {"secure", "N"}, {"loginRequired", "Y"},
                    {"credentialStorage", "REMEMBER_USERNAME_DEFAULT_ON"},
                    {"lastUpdate", version}, {"iwsLastUpdate", version}, {"fiActivationId", activationId},
                    {"appId", "Android"}, {"appVer", "4.42.61"}, {"key1", baseUrl + ASSETS_PATH},
                    {"serverErrorMessage", "The service is not available right now. Please try again later."},
                    {"requestTimeout", "30000"}, {"serviceBindTimeout", "10000"}, {"serviceRequestTimeout", "30000"},
                    {"idleTimeoutMinutes", "10"}, {"defaultIdleTimeoutMinutes", "10"}, {"pageSize", "25"}, {"paging", "Y"},
                    {"dateFormat", "MM/dd/yyyy"}, {"routingNumber", "291000000"}, {"label", LoanTransfers.LABEL},
                    {"accountTitleFormat", "`${account.description}`"}, {"accountSummaryFormat", "`${account.description}`"},
                    {"accountDetailFormat", "`${account.id}`"}, {"accountBalanceFormat", "`${account.defaultBalance}`"},
                    {"accountLine1Format", "`${account.description}`"}, {"accountLine2Format", "`${account.defaultBalance}`"},
                    {"billPayEnabled", "Y"}, {"rdcEnabled", "Y"}, {"rdcAccountSelectionEnabled", "Y"}, {"trusted", "Y"}, {"checkImagesEnabled", "Y"},
                    {"cardControlsEnabled", "Y"}, {"cardlessEnabled", "Y"}, {"cardlessPaymentsEnabled", "Y"}, {"disputesEnabled", "Y"},
                    {"biometricSupported", "Y"}, {"biometricEnabled", yn(biometricEnabled)}, {"fingerprintAllowed", "Y"}, {"biometricTokensEnabled", "Y"},
                    {"quickBalanceAvailable", "Y"}, {"quickBalanceEnabled", "Y"}, {"memberWideQuickBalance", "Y"},
                    {"messagesEnabled", "Y"}, {"canSendMessages", "Y"}, {"deepLinksEnabled", "Y"}, {"popUpNotificationsEnabled", "Y"},
                    {"accountSelectorEnabled", "Y"}, {"membershipSelectionEnabled", "Y"}, {"accountService3Enabled", "Y"},
                    {"analyticsEnabled", "Y"}, {"mwAnalyticsEnabled", "Y"}, {"adsEnabled", "Y"}, {"foreSeeSurveyEnabled", "N"},
                    {"ratingPromptEnabled", "Y"}, {"locationEnabled", "N"}, {"firebaseEnabled", "N"}, {"bamEnabled", "N"},
                    {"balancesVisible", "Y"}, {"reviewNotesEnabled", "Y"}, {"isCheckSectionEnabled", "Y"}, {"newUiEnabled", "Y"},
                    {"skipTracking", "Y"}, {"offline", "N"}, {"retry", "Y"}, {"screenLockRequired", "N"},
                    {"memberMode", "Y"}, {"memberTokenEnabled", "Y"}, {"transfer3Enabled", "Y"}, {"voiceAssistantSupported", "Y"}, {"voiceAssistantEnabled", "Y"},
                    {"wearableSupported", "Y"}, {"zelleEnabled", "Y"}, {"useAndroidxBiometric", "Y"}, {"quickBalanceShowMembers", "Y"},
                    {"otherSettingsVisible", "Y"}, {"serviceEnabled", "Y"}, {"storeSelection", "Y"}, {"accountVisibility", "Y"},
                    {"addressLinksEnabled", "Y"}, {"trackingEnabled", "N"}, {"updateAvailable", "N"}, {"reauthOnError", "N"},
                    {"requiresUserIdForBiometric", "N"}, {"requiresUserIdForQuickBalance", "N"}, {"secureFlagEnabled", "N"},
                    // The watch's account lines (read by wear/): the separator before an account's last four digits, and a history entry's text.
                    {"message", "#"}, {"port", "{memo} {amount}{newline}{date} {account}"},
            };
            for (String[] kv : session) {
                node(x, kv[0], kv[1]);
            }
            // Nuance messaging (read by iws/SessionConfig.auth): the messaging service's app credentials and branding.
            x.append("<auth><disabled>N</disabled><engagementTimeoutSeconds>300</engagementTimeoutSeconds><branding><disabled>N</disabled>")
                    .append("<entry><key>brID</key><value>lakeside-mobile</value></entry></branding><nuance><disabled>N</disabled>")
                    .append("<appId>lakeside-app</appId><appSecret>lakeside-secret</appSecret><tenantId>lakeside</tenantId>")
                    .append("<apiKey>lakeside-key</apiKey></nuance></auth>");
            x.append("<stashInvest><appName>Invest</appName><demo><pageUrl>").append(baseUrl).append("/pages/investdemo1.html</pageUrl><pageUrl>")
                    .append(baseUrl).append("/pages/investdemo2.html</pageUrl></demo><downloadPageUrl>").append(baseUrl)
                    .append("/pages/investdownload.html</downloadPageUrl><launchPageUrl>").append(baseUrl).append("/pages/investlaunch.html</launchPageUrl></stashInvest>");
            x.append("<web_apps><App><key>").append(RATES_APP).append("</key><number>").append(RATES_APP).append("</number><name>").append(RATES_APP).append("</name><label>").append(RATES_APP).append("</label><url>").append(baseUrl)
                    .append("/pages/rates.html</url><screenTitle>").append(RATES_APP).append("</screenTitle><session_token>").append(RATES_SESSION)
                    .append("</session_token><Interception><url_pattern>/pages/rates-transfer</url_pattern><action>go?screen=Transfer</action></Interception></App>");
            x.append("<App><key>").append(REWARDS_APP).append("</key><number>").append(REWARDS_APP).append("</number><name>").append(REWARDS_APP).append("</name><label>").append(REWARDS_APP)
                    .append("</label><url>").append(baseUrl).append("/pages/rewards.html</url><screenTitle>").append(REWARDS_APP).append("</screenTitle></App>");
            // The lending web app of the pre-approved loans feature; its SHOW_OFFERS page lists the offers.
            x.append("<App><key>Loan Offers</key><number>").append(LENDING).append("</number><name>").append(LENDING).append("</name><username>")
                    .append(LENDING).append("</username><label>Loan Offers</label><url>").append(baseUrl).append("/pages/loans.html</url><screenTitle>Loan Offers")
                    .append("</screenTitle><pages><Page><id>SHOW_OFFERS</id><url>").append(baseUrl).append("/pages/loan-offers.html</url></Page></pages></App></web_apps>");
            if (preapprovedLoans) {
                x.append("<preapprovedLoans><config><enabled>Y</enabled><feature>").append(LENDING).append("</feature></config></preapprovedLoans>");
            }
            x.append("<loanTransfer><serviceUrl>").append(baseUrl).append(LoanTransfers.PATH).append("</serviceUrl><serviceSettings>")
                    .append(baseUrl).append(LoanTransfers.PATH).append("</serviceSettings><tabsEnabled>Y</tabsEnabled></loanTransfer>");
            x.append("<depositSettings><memoEnabled>Y</memoEnabled><serviceType>MISNAP</serviceType></depositSettings>");
            // The balance labels an account line puts before its second balance (read by iws/SessionConfig.Endpoint).
            x.append("<endpoint><availableLabel>Available balance</availableLabel><currentLabel>Current balance</currentLabel></endpoint>");
            x.append("<quickBalanceTitle><text>Quick Balance</text><value>Quick Balance</value></quickBalanceTitle>");
            x.append("<billPay><ebill><enabled>Y</enabled></ebill></billPay><notificationPrefs><enabled>Y</enabled></notificationPrefs>")
                    .append("<membersVisibility><enabled>Y</enabled></membersVisibility><lastPaymentAmount><enabled>Y</enabled></lastPaymentAmount>")
                    .append("<fingerprint><enableFlow>Y</enableFlow><enrollFlow>Y</enrollFlow><lockoutEnabled>Y</lockoutEnabled>")
                    .append("<lockoutThreshold>5</lockoutThreshold></fingerprint>")
                    .append("<biometricTexts><enrollAction>Confirm it is you to turn biometric sign-in off</enrollAction>")
                    .append("<enrollMessage>Confirm it is you to turn biometric sign-in on</enrollMessage></biometricTexts>");
            x.append("<networkSettings><timeout>30</timeout></networkSettings><mwSettings><flushThreshold>20</flushThreshold></mwSettings>")
                    .append("<limits><defaultAddDays>1</defaultAddDays><maxAddDays>365</maxAddDays><minAmount>0.01</minAmount>")
                    .append("<maxAmount>25000</maxAmount><memoMaxLength>32</memoMaxLength></limits>")
                    .append("<eftSettings><minRoutingNumberLength>9</minRoutingNumberLength><maxRoutingNumberLength>9</maxRoutingNumberLength>")
                    .append("<maxBankNameLength>40</maxBankNameLength><routingNumberDigits>0123456789</routingNumberDigits><accountNumberDigits>0123456789</accountNumberDigits><serviceUrl>").append(baseUrl).append(EftService.PATH)
                    .append("</serviceUrl><userName>").append(EftService.sealed(EftService.USER)).append("</userName><password>")
                    .append(EftService.sealed(EftService.PASSWORD)).append("</password>")
                    .append(eftSchedulingMode == null ? "" : "<schedulingMode>" + eftSchedulingMode + "</schedulingMode>").append("</eftSettings>")
                    .append("<versionInfo><minVersionCode>1</minVersionCode><latestVersionCode>1</latestVersionCode></versionInfo>")
                    .append("<rootedDeviceConfig><mode>").append(rootedDeviceMode).append("</mode><intervalDays>30</intervalDays></rootedDeviceConfig><wallet><pinRequired>Y</pinRequired></wallet>")
                    .append("<aboutConfig><enabled>Y</enabled></aboutConfig>");
            x.append("<serviceConfig><markLostMessage>Report this card lost? It stops working now.</markLostMessage><reorderNewMessage>Report this card lost and")
                    .append(" send a new card with a new number?</reorderNewMessage><reorderSameMessage>A replacement card is on its way.</reorderSameMessage>")
                    .append("</serviceConfig><cardControlsMessages><screenName>Your new card is active.</screenName>")
                    .append("<feature>Leave without saving the billing address?</feature></cardControlsMessages>");
            x.append("<ondot_cardhub><endpoint_url>").append(baseUrl).append("/cardhub</endpoint_url><app_token>lakeside-app</app_token>")
                    .append("<fi_token>lakeside-fi</fi_token><deployment_token>lakeside-mobile</deployment_token><disable_ssl_check>N</disable_ssl_check>")
                    .append("<public_keys></public_keys></ondot_cardhub>");
            x.append("<apps><App><name>Zelle</name><custom_sdk><name>JHZelleSDK</name><Param><name>fiid</name><value>LAKESIDE</value></Param>")
                    .append("<Param><name>pid</name><value>lakeside-mobile</value></Param><Param><name>envid</name><value>stand-in</value></Param>")
                    .append("</custom_sdk><Param><name>jweToken</name><value_can_be_set_externally>Y</value_can_be_set_externally></Param></App>")
                    .append("<App><name>Invest</name><android_package>").append(INVEST_PACKAGE).append("</android_package></App></apps>");
            x.append("<serverConfig><adSpec><targetFilter>LOGIN,ACCOUNTS</targetFilter><alignment>TOP</alignment><closeable>Y</closeable>");
            node(x, "html", "<html><body><p>Auto loans from 4.99% APR. Apply today.</p></body></html>");
            x.append("</adSpec></serverConfig>");
            node(x, "clientOptions", "0");
            x.append("<ratingConfig><enabled>Y</enabled><daysSinceFirstLogin>30</daysSinceFirstLogin><logins>10</logins><logoffs>10</logoffs>")
                    .append("<postponeDays>7</postponeDays><title>Enjoying the app?</title><message>Please rate us.</message>")
                    .append("<okLabel>Rate</okLabel><postponeLabel>Later</postponeLabel><cancelLabel>No thanks</cancelLabel></ratingConfig>");
            // Read by iws/AppConfig.
            node(x, "mfm_mw_url", baseUrl);
            node(x, "mfm_mw_api_3_enabled", "Y");
            node(x, "credential_storage", "REMEMBER_USERNAME_DEFAULT_ON");
            node(x, "routing_number", "291000000");
            node(x, "autoLogout", "10");
            node(x, "networkTimeout", "30");
            for (String srv : new String[]{"srvAccount_Details", "srvAccount_selector", "srvBank", "srvCard_controls",
                    "srvCardless_Transactions", "srvCheckImage", "srvCheck_stop_payment", "srvClaims_center", "srvCredit_score",
                    "srvDeep_linking", "srvEft", "srvEltenix_notifications", "srvEmailUp", "srvFingerprint", "srvForesee_Survey",
                    "srvJHZelle_Sdk", "srvLast_signon_timestamp", "srvLayered_security", "srvLoan_transfer", "srvLogout_popup",
                    "srvNuance_Messaging", "srvOndot_Cardhub", "srvPaypal", "srvQuick_balance", "srvRating_popup", "srvRdc",
                    "srvTargeted_ads", "srvUniversal_biometrics", "srvUsage_data", "srvVoice_Assistant", "srvWallet",
                    "srv_stash_invest", "srvandroid_wear", "srvAdobe_mobile_services"}) {
                node(x, srv, "Y");
            }
            for (String srv : new String[]{"srvClient_Auth", "srvImperva_sdk", "srvBam", "srvCheck_for_update",
                    "srvFirebase_analytics", "srvPerformance_Monitoring", "srvGeo_location"}) {
                node(x, srv, "N");
            }
            // A run's settings take the place of the stand-in's own element of that name.
            settings.forEach((name, inner) -> {
                int at = x.indexOf("<" + name + ">");
                if (at >= 0) {
                    x.delete(at, x.indexOf("</" + name + ">", at) + name.length() + 3);
                }
                x.append('<').append(name).append('>').append(inner).append("</").append(name).append('>');
            });
            x.append("</PRESET></PRESETS>");
        }
        return x.append("</MFM>").toString();
    }

    private static void node(StringBuilder x, String name, String text) {
        x.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }

    /** The files the app reads from the institution's assets (StoragePaths callers). */
    private static Map<String, String> assetFiles() {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("agreement.html", "<html><body><h1>Mobile Banking Agreement</h1><p>By using mobile banking with "
                + FI_NAME + " you agree to these terms.</p></body></html>");
        f.put("secure_connection_error.html", "<html><body><p>A secure connection could not be made.</p></body></html>");
        f.put("account_format_utility_functions.js", "var color = {};\n"
                + "function colorize(amount, text) { var c = amount == null ? color.AMOUNT_ZERO : String(amount).charAt(0) == '-' ? color.AMOUNT_NEGATIVE : color.AMOUNT_POSITIVE;"
                + " return '<font color=\"' + c + '\">' + text + '</font>'; }\n");
        f.put("HowItWorks.txt", "#document targets=\"Transfer\" title=\"Transfers\"\n"
                + "#section title=\"Moving money\"\nChoose the account to take money from, the account to put it in, and the amount.\n"
                + "#section title=\"Larger transfers\"\nTransfers over $1,000.00 ask you to confirm a passcode we send you.\n"
                + "#--\n#document targets=\"RDC root\" title=\"Deposit a Check\"\n"
                + "#section title=\"Taking the pictures\"\nSign the back of the check, then photograph the front and the back on a dark surface.\n"
                + "#section title=\"Holds\"\nDeposits over $2,500.00 are reviewed before the money is available.\n"
                + "#--\n#document targets=\"Login\" title=\"Signing In\"\n"
                + "#section title=\"Your user ID\"\nEnter the user ID and password you chose when you enrolled in online banking.\n"
                + "#section title=\"Forgot your password?\"\nCall us and we will send you a temporary password.\n");
        f.put("adobe_analytics_filter.xml", "<FILTERS><STATE_FILTER><Accounts>ALLOW</Accounts><Transfer>ALLOW</Transfer></STATE_FILTER>"
                + "<ACTION_FILTER><Login>ALLOW</Login><Logout>ALLOW</Logout></ACTION_FILTER></FILTERS>");
        // The institution's Adobe Mobile configuration: its presence lets the app's Adobe tracking run (with the settings' ADOBE_ANALYTICS).
        f.put("ADBMobileConfig.json", "{\"version\":\"1.0\",\"analytics\":{\"rsids\":\"lakesidemobile\",\"server\":\"analytics.adobe.invalid\",\"ssl\":true,\"offlineEnabled\":true,\"privacyDefault\":\"optedin\"}}");
        // The institution's ForeSee survey configuration, as the ForeSee SDK's configuration parser reads it: the member is invited once
        // the app has been launched and the transfer screen seen.
        f.put("foresee_survey/foresee_configuration.json", "{\"clientId\":\"lakeside-mobile\",\"measures\":[{\"surveyId\":\"app-experience\","
                + "\"significantEventThresholds\":{\"appLaunchCount\":1,\"SCREEN_VIEW_TRANSFER\":1}}]}");
        f.put("overdraft/overdraft-terms.html", "<html><body><h1>Overdraft Protection</h1><p>Overdraft terms of " + FI_NAME + ".</p></body></html>");
        for (String feature : new String[]{"rdc", "billpay", "cardcontrols", "cardless", "zelle", "paypal", "wallet", "credit_score", "edocs"}) {
            f.put(feature + "/agreement/agreement.html", "<html><body><h1>" + feature + " agreement</h1><p>Terms of use.</p></body></html>");
        }
        return f;
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static byte[] zip(Map<String, String> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private static String stamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
