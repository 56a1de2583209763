/*
 * One constructor walks a ConfigNode tree once and copies every value into public fields, building
 * one static nested class per sub-section. Scalar fields go through IwsFieldReader with a key and
 * a third argument, nested sections through ConfigNode.child and repeated entries through
 * ConfigNode.children. No field holds a ConfigNode, so after construction the object no longer
 * depends on the node, and nothing here re-reads it. Every class in the tree is Serializable, so a
 * whole SessionConfig can be written and read back with Java serialization. All fields are public
 * and can be changed after construction.
 */
package com.cylavel.mfm.iws;

import com.cylavel.mfm.ConfigNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// Typed view of the institution's IWS settings for the session: each field reads the child node of its own name, or the key its reader names.
public class SessionConfig implements Serializable {
    /**
     * Boxed Boolean and Integer fields can hold null. The int fields cannot, and every int read
     * below passes a number as the third argument.
     */
    public String savePasswordMessage;
    public String savePasswordLabel;
    public LoginScreen loginScreen;
    public Boolean cached;
    public WalletConfig wallet;
    /**
     * In minutes, as the name says. Unlike the boxed timeouts further down, it can never be null.
     */
    public int httpCallTimeoutMinutes;
    public ViewConfig.AboutConfig aboutConfig;
    public Boolean addressLinksEnabled;
    public Boolean balancesVisible;
    public CacheSettings cacheSettings;
    public Boolean canSendMessages;
    public String configUrl;
    public Toggle dateConfig;
    public Boolean loginRequired;
    public String message;
    /**
     * Its type is PreapprovedLoans, the same class as preapprovedLoans. See the constructor for
     * the path its values take.
     */
    public PreapprovedLoans messages;
    public Boolean messagesEnabled;
    public MessagesPage messagesPage;
    public Boolean performanceCollectionEnabled;
    public PopUpNotifications popUpNotifications;
    public String port;
    public Boolean quickBalanceShowMembers;
    public QuickBalanceTitle quickBalanceTitle;
    public Boolean reauthOnError;
    public int requestTimeout;
    public Boolean reviewNotesEnabled;
    public String routingNumber;
    public ScanDateConfig scanDateConfig;
    public Boolean screenLockRequired;
    public int serviceBindTimeout;
    public int serviceRequestTimeout;
    public String webAppName;
    public HeaderConfig rootedDeviceConfig;
    public Boolean biometricEnabled;
    public Boolean requiresUserIdForBiometric;
    public Boolean requiresUserIdForQuickBalance;
    public String storageName;
    public String lastUpdate;
    public String activationId;
    public String appId;
    public String appVersion;
    public int maxLength;
    public String accountBalanceFormat;
    public AccountConfig accountConfig;
    public String accountDetailFormat;
    public Boolean accountFlag;
    public String accountLine1Format;
    public String accountLine2Format;
    public Boolean accountSelectorEnabled;
    public Boolean accountService3Enabled;
    public AccountSettings accountSettings;
    public TemplateSettings accountStatusSettings;
    public String accountSummaryFormat;
    public String accountTitleFormat;
    public AccountTypeConfig accountTypeConfig;
    public Boolean accountVisibility;
    public AccountsScreen accountsScreen;
    public AddressConfig addressConfig;
    public AdobeSettings adobeSettings;
    public Boolean adsEnabled;
    public Boolean analyticsEnabled;
    public Boolean apiV3Enabled;
    public Auth auth;
    public BamConfig bamConfig;
    public Boolean bamEnabled;
    public String baseUrl;
    public BillPay billPay;
    public Boolean billPayEnabled;
    public Boolean biometricSupported;
    public BiometricTexts biometricTexts;
    public Boolean biometricTitleEnabled;
    public Boolean biometricTokensEnabled;
    public CardControls cardControls;
    public Boolean cardControlsEnabled;
    public CardControlsMessages cardControlsMessages;
    public Boolean cardlessEnabled;
    public Boolean cardlessPaymentsEnabled;
    public Boolean checkImagesEnabled;
    public Integer clientOptions;
    public FeatureConfig config;
    public Toggle creditLineVendorLogo;
    public String dateFormat;
    public Boolean deepLinksEnabled;
    public Integer defaultIdleTimeoutMinutes;
    public DepositSettings depositSettings;
    public Disclaimer disclaimer;
    public Boolean disputesEnabled;
    public EftSettings eftSettings;
    public Flag eltenixConfig;
    public Endpoint endpoint;
    public Fingerprint fingerprint;
    public Boolean fingerprintAllowed;
    public Boolean firebaseEnabled;
    public Flags flags;
    public FooterTexts footerTexts;
    public Boolean foreSeeSurveyEnabled;
    public TemplateSettings friendlyNameSettings;
    public ChannelConfig headers;
    public String historyUnsupportedMessage;
    public Integer idleTimeoutMinutes;
    public Boolean institutionId;
    public Boolean isCheckSectionEnabled;
    public IwsConfig iwsConfig;
    public IwsLabels iwsLabels;
    public String iwsLastUpdate;
    public String key1;
    public String key2;
    public String key3;
    public String key4;
    public String label;
    public Toggle lastPaymentAmount;
    public LayeredSecurity layeredSecurity;
    public Limits limits;
    public String linkTemplateScript;
    public LoanTransfer loanTransfer;
    public Boolean locationEnabled;
    public Logging logging;
    public Boolean memberMode;
    public Boolean memberTokenEnabled;
    public Boolean memberWideQuickBalance;
    public Toggle membersVisibility;
    public Boolean membershipSelectionEnabled;
    public String middlewareUrl;
    public Boolean multilineDescriptions;
    public Boolean mwAnalyticsEnabled;
    public MwSettings mwSettings;
    public Boolean mwVersionEnabled;
    public NativeAppConfig nativeAppConfig;
    public NetworkConfig networkConfig;
    public NetworkSettings networkSettings;
    public Boolean newUiEnabled;
    public Toggle notificationPrefs;
    public Boolean offline;
    public Text offlineUrl;
    public Boolean otherSettingsVisible;
    public OverdraftSettings overdraftSettings;
    public int pageSize;
    public Boolean paging;
    public Boolean popUpNotificationsEnabled;
    public PreapprovedLoans preapprovedLoans;
    public Toggle primaryTracker;
    public Profile profile;
    public Proxy proxy;
    public Boolean quickBalanceAvailable;
    public Boolean quickBalanceEnabled;
    public Flag quickBalanceShowMemberNames;
    public ErrorConfig ratingConfig;
    public Boolean ratingPromptEnabled;
    public Boolean rdcAccountSelectionEnabled;
    public Boolean rdcEnabled;
    public RegionAw regionAw;
    public Boolean retry;
    public Boolean seasonalGreetingEnabled;
    public Boolean seasonalLogoEnabled;
    public Toggle secondaryTracker;
    public Boolean secure;
    public Boolean secureFlagEnabled;
    public SelectedAccount selectedAccount;
    public Boolean selectionNameEnabled;
    public ServerConfig serverConfig;
    public String serverErrorMessage;
    public String serverUrl;
    public ServiceConfig serviceConfig;
    public Boolean serviceEnabled;
    public Session session;
    public RdcConfig sessionConfig;
    public String sessionId;
    public Settings settings;
    public Boolean showAccountNameAsTitle;
    public Boolean skipTracking;
    public String smsEnrollUrl;
    public EncryptionConfig stashInvest;
    public Boolean storeSelection;
    public Theme theme;
    public AlertConfig timeout;
    public Boolean trackingEnabled;
    public Boolean transfer3Enabled;
    public Toggle transferBalance;
    public TransferConfig transferConfig;
    public Boolean trusted;
    public UiSettings uiSettings;
    public Boolean updateAvailable;
    public Boolean useAndroidxBiometric;
    public Boolean useShortNames;
    public String user;
    public VersionInfo versionInfo;
    public Boolean voiceAssistantEnabled;
    public Boolean voiceAssistantSupported;
    public Boolean wearableSupported;
    public Boolean zelleEnabled;

    /**
     * Each statement reads one value from n and stores it, and no statement reads a field set
     * earlier, so the order of the statements can change without effect. Every nested section is
     * wrapped with new, so fields such as loginScreen, theme or limits are never null after this
     * constructor returns; the values inside them come from the reader. To add a setting, declare
     * the field, add one read here and, for a new section, add a static Serializable nested class
     * that takes a ConfigNode.
     */
    public SessionConfig(ConfigNode n) {
        // The key savePasswordWarn differs from the field name. This line, the savePasswordLabel
        // line and the serverErrorMessage line are the only reads here that also pass a
        // SettingsAliases entry.
        savePasswordMessage = IwsFieldReader.getString(n, "savePasswordWarn", SettingsAliases.savePasswordMessage);
        savePasswordLabel = IwsFieldReader.getString(n, "savePasswordLabel", SettingsAliases.savePasswordLabel);
        loginScreen = new LoginScreen(ConfigNode.child(n, "loginScreen"));
        // cached is read from a key that shares nothing with the field name. When tracing where
        // the value comes from, search for that key, not the field.
        cached = IwsFieldReader.getBoolean(n, "srvOndot_Cardhub", false);
        wallet = new WalletConfig(ConfigNode.child(n, "wallet"));
        // Read from totalNetworkConnectionTimeoutMinutes with 5 as the third argument. The other
        // int fields, such as requestTimeout, pass 0 instead.
        httpCallTimeoutMinutes = IwsFieldReader.getInteger(n, "totalNetworkConnectionTimeoutMinutes", 5);
        // Built from ViewConfig.AboutConfig, which is declared outside this class, not from one of
        // the nested classes below.
        aboutConfig = new ViewConfig.AboutConfig(ConfigNode.child(n, "aboutConfig"));
        addressLinksEnabled = IwsFieldReader.getBoolean(n, "addressLinksEnabled", false);
        balancesVisible = IwsFieldReader.getBoolean(n, "balancesVisible", false);
        cacheSettings = new CacheSettings(ConfigNode.child(n, "cacheSettings"));
        canSendMessages = IwsFieldReader.getBoolean(n, "canSendMessages", false);
        configUrl = IwsFieldReader.getString(n, "configUrl");
        dateConfig = new Toggle(ConfigNode.child(n, "dateConfig"));
        loginRequired = IwsFieldReader.getBoolean(n, "loginRequired", false);
        message = IwsFieldReader.getString(n, "message");
        // Because messages is a PreapprovedLoans, messages.config is a FeatureToggle read from
        // messages/config. messages.config.enabled comes from that node's enabled key, and
        // messages.config.feature from its feature key. preapprovedLoans below reads the same
        // shape from its own child.
        messages = new PreapprovedLoans(ConfigNode.child(n, "messages"));
        messagesEnabled = IwsFieldReader.getBoolean(n, "messagesEnabled", false);
        messagesPage = new MessagesPage(ConfigNode.child(n, "messagesPage"));
        performanceCollectionEnabled = IwsFieldReader.getBoolean(n, "performanceCollectionEnabled", false);
        popUpNotifications = new PopUpNotifications(ConfigNode.child(n, "popUpNotifications"));
        port = IwsFieldReader.getString(n, "port");
        quickBalanceShowMembers = IwsFieldReader.getBoolean(n, "quickBalanceShowMembers", false);
        quickBalanceTitle = new QuickBalanceTitle(ConfigNode.child(n, "quickBalanceTitle"));
        reauthOnError = IwsFieldReader.getBoolean(n, "reauthOnError", false);
        requestTimeout = IwsFieldReader.getInteger(n, "requestTimeout", 0);
        reviewNotesEnabled = IwsFieldReader.getBoolean(n, "reviewNotesEnabled", false);
        routingNumber = IwsFieldReader.getString(n, "routingNumber");
        scanDateConfig = new ScanDateConfig(ConfigNode.child(n, "scanDateConfig"));
        screenLockRequired = IwsFieldReader.getBoolean(n, "screenLockRequired", false);
        serviceBindTimeout = IwsFieldReader.getInteger(n, "serviceBindTimeout", 0);
        serviceRequestTimeout = IwsFieldReader.getInteger(n, "serviceRequestTimeout", 0);
        webAppName = IwsFieldReader.getString(n, "webAppName");
        rootedDeviceConfig = new HeaderConfig(ConfigNode.child(n, "rootedDeviceConfig"));
        biometricEnabled = IwsFieldReader.getBoolean(n, "biometricEnabled", false);
        requiresUserIdForBiometric = IwsFieldReader.getBoolean(n, "requiresUserIdForBiometric", false);
        requiresUserIdForQuickBalance = IwsFieldReader.getBoolean(n, "requiresUserIdForQuickBalance", false);
        // storageName reads credentialStorage. The field and key names differ here and on the next
        // few lines.
        storageName = IwsFieldReader.getString(n, "credentialStorage");
        lastUpdate = IwsFieldReader.getString(n, "lastUpdate");
        // activationId reads fiActivationId, and appVersion two lines below reads appVer.
        activationId = IwsFieldReader.getString(n, "fiActivationId");
        appId = IwsFieldReader.getString(n, "appId");
        appVersion = IwsFieldReader.getString(n, "appVer");
        maxLength = IwsFieldReader.getInteger(n, "maxLength", 0);
        accountBalanceFormat = IwsFieldReader.getString(n, "accountBalanceFormat");
        // accountConfig reads the web_apps child. Each App entry under it becomes a BranchInfo,
        // twice over; see AccountConfig.
        accountConfig = new AccountConfig(ConfigNode.child(n, "web_apps"));
        accountDetailFormat = IwsFieldReader.getString(n, "accountDetailFormat");
        accountFlag = IwsFieldReader.getBoolean(n, "accountFlag", false);
        accountLine1Format = IwsFieldReader.getString(n, "accountLine1Format");
        accountLine2Format = IwsFieldReader.getString(n, "accountLine2Format");
        accountSelectorEnabled = IwsFieldReader.getBoolean(n, "accountSelectorEnabled", false);
        accountService3Enabled = IwsFieldReader.getBoolean(n, "accountService3Enabled", false);
        accountSettings = new AccountSettings(ConfigNode.child(n, "accountSettings"));
        accountStatusSettings = new TemplateSettings(ConfigNode.child(n, "accountStatusSettings"));
        accountSummaryFormat = IwsFieldReader.getString(n, "accountSummaryFormat");
        accountTitleFormat = IwsFieldReader.getString(n, "accountTitleFormat");
        accountTypeConfig = new AccountTypeConfig(ConfigNode.child(n, "accountTypeConfig"));
        accountVisibility = IwsFieldReader.getBoolean(n, "accountVisibility", false);
        accountsScreen = new AccountsScreen(ConfigNode.child(n, "accountsScreen"));
        addressConfig = new AddressConfig(ConfigNode.child(n, "addressConfig"));
        adobeSettings = new AdobeSettings(ConfigNode.child(n, "adobeSettings"));
        adsEnabled = IwsFieldReader.getBoolean(n, "adsEnabled", false);
        analyticsEnabled = IwsFieldReader.getBoolean(n, "analyticsEnabled", false);
        apiV3Enabled = IwsFieldReader.getBoolean(n, "apiV3Enabled", false);
        auth = new Auth(ConfigNode.child(n, "auth"));
        bamConfig = new BamConfig(ConfigNode.child(n, "bamConfig"));
        bamEnabled = IwsFieldReader.getBoolean(n, "bamEnabled", false);
        baseUrl = IwsFieldReader.getString(n, "baseUrl");
        billPay = new BillPay(ConfigNode.child(n, "billPay"));
        billPayEnabled = IwsFieldReader.getBoolean(n, "billPayEnabled", false);
        biometricSupported = IwsFieldReader.getBoolean(n, "biometricSupported", false);
        biometricTexts = new BiometricTexts(ConfigNode.child(n, "biometricTexts"));
        biometricTitleEnabled = IwsFieldReader.getBoolean(n, "biometricTitleEnabled", false);
        biometricTokensEnabled = IwsFieldReader.getBoolean(n, "biometricTokensEnabled", false);
        cardControls = new CardControls(ConfigNode.child(n, "cardControls"));
        cardControlsEnabled = IwsFieldReader.getBoolean(n, "cardControlsEnabled", false);
        cardControlsMessages = new CardControlsMessages(ConfigNode.child(n, "cardControlsMessages"));
        cardlessEnabled = IwsFieldReader.getBoolean(n, "cardlessEnabled", false);
        cardlessPaymentsEnabled = IwsFieldReader.getBoolean(n, "cardlessPaymentsEnabled", false);
        checkImagesEnabled = IwsFieldReader.getBoolean(n, "checkImagesEnabled", false);
        // clientOptions, defaultIdleTimeoutMinutes and idleTimeoutMinutes are Integer fields read
        // with null as the third argument. Unlike the int fields, they can be null, so check them
        // before unboxing.
        clientOptions = IwsFieldReader.getInteger(n, "clientOptions", null);
        config = new FeatureConfig(ConfigNode.child(n, "config"));
        creditLineVendorLogo = new Toggle(ConfigNode.child(n, "creditLineVendorLogo"));
        dateFormat = IwsFieldReader.getString(n, "dateFormat");
        deepLinksEnabled = IwsFieldReader.getBoolean(n, "deepLinksEnabled", false);
        defaultIdleTimeoutMinutes = IwsFieldReader.getInteger(n, "defaultIdleTimeoutMinutes", null);
        depositSettings = new DepositSettings(ConfigNode.child(n, "depositSettings"));
        disclaimer = new Disclaimer(ConfigNode.child(n, "disclaimer"));
        disputesEnabled = IwsFieldReader.getBoolean(n, "disputesEnabled", false);
        eftSettings = new EftSettings(ConfigNode.child(n, "eftSettings"));
        eltenixConfig = new Flag(ConfigNode.child(n, "eltenixConfig"));
        endpoint = new Endpoint(ConfigNode.child(n, "endpoint"));
        fingerprint = new Fingerprint(ConfigNode.child(n, "fingerprint"));
        fingerprintAllowed = IwsFieldReader.getBoolean(n, "fingerprintAllowed", false);
        firebaseEnabled = IwsFieldReader.getBoolean(n, "firebaseEnabled", false);
        flags = new Flags(ConfigNode.child(n, "flags"));
        footerTexts = new FooterTexts(ConfigNode.child(n, "footerTexts"));
        foreSeeSurveyEnabled = IwsFieldReader.getBoolean(n, "foreSeeSurveyEnabled", false);
        friendlyNameSettings = new TemplateSettings(ConfigNode.child(n, "friendlyNameSettings"));
        headers = new ChannelConfig(ConfigNode.child(n, "headers"));
        historyUnsupportedMessage = IwsFieldReader.getString(n, "historyUnsupportedMessage");
        idleTimeoutMinutes = IwsFieldReader.getInteger(n, "idleTimeoutMinutes", null);
        institutionId = IwsFieldReader.getBoolean(n, "institutionId", false);
        isCheckSectionEnabled = IwsFieldReader.getBoolean(n, "isCheckSectionEnabled", false);
        iwsConfig = new IwsConfig(ConfigNode.child(n, "iwsConfig"));
        iwsLabels = new IwsLabels(ConfigNode.child(n, "iwsLabels"));
        iwsLastUpdate = IwsFieldReader.getString(n, "iwsLastUpdate");
        key1 = IwsFieldReader.getString(n, "key1");
        key2 = IwsFieldReader.getString(n, "key2");
        key3 = IwsFieldReader.getString(n, "key3");
        key4 = IwsFieldReader.getString(n, "key4");
        label = IwsFieldReader.getString(n, "label");
        lastPaymentAmount = new Toggle(ConfigNode.child(n, "lastPaymentAmount"));
        layeredSecurity = new LayeredSecurity(ConfigNode.child(n, "layeredSecurity"));
        limits = new Limits(ConfigNode.child(n, "limits"));
        linkTemplateScript = IwsFieldReader.getString(n, "linkTemplateScript");
        loanTransfer = new LoanTransfer(ConfigNode.child(n, "loanTransfer"));
        locationEnabled = IwsFieldReader.getBoolean(n, "locationEnabled", false);
        // logging is filled from a child whose key is not logging. The Logging class below lists
        // the snake_case keys read inside that child.
        logging = new Logging(ConfigNode.child(n, "ondot_cardhub"));
        memberMode = IwsFieldReader.getBoolean(n, "memberMode", false);
        memberTokenEnabled = IwsFieldReader.getBoolean(n, "memberTokenEnabled", false);
        memberWideQuickBalance = IwsFieldReader.getBoolean(n, "memberWideQuickBalance", false);
        membersVisibility = new Toggle(ConfigNode.child(n, "membersVisibility"));
        membershipSelectionEnabled = IwsFieldReader.getBoolean(n, "membershipSelectionEnabled", false);
        middlewareUrl = IwsFieldReader.getString(n, "middlewareUrl");
        multilineDescriptions = IwsFieldReader.getBoolean(n, "multilineDescriptions", false);
        mwAnalyticsEnabled = IwsFieldReader.getBoolean(n, "mwAnalyticsEnabled", false);
        mwSettings = new MwSettings(ConfigNode.child(n, "mwSettings"));
        mwVersionEnabled = IwsFieldReader.getBoolean(n, "mwVersionEnabled", false);
        // nativeAppConfig reads the apps child. Each App element under it passes through
        // AppConfig.AppsConfig.AppEntry before it becomes an entry.
        nativeAppConfig = new NativeAppConfig(ConfigNode.child(n, "apps"));
        networkConfig = new NetworkConfig(ConfigNode.child(n, "networkConfig"));
        networkSettings = new NetworkSettings(ConfigNode.child(n, "networkSettings"));
        newUiEnabled = IwsFieldReader.getBoolean(n, "newUiEnabled", false);
        notificationPrefs = new Toggle(ConfigNode.child(n, "notificationPrefs"));
        offline = IwsFieldReader.getBoolean(n, "offline", false);
        // offlineUrl is a Text, so the string itself sits in offlineUrl.value, read from the
        // child's value key.
        offlineUrl = new Text(ConfigNode.child(n, "offlineUrl"));
        otherSettingsVisible = IwsFieldReader.getBoolean(n, "otherSettingsVisible", false);
        overdraftSettings = new OverdraftSettings(ConfigNode.child(n, "overdraftSettings"));
        pageSize = IwsFieldReader.getInteger(n, "pageSize", 0);
        paging = IwsFieldReader.getBoolean(n, "paging", false);
        popUpNotificationsEnabled = IwsFieldReader.getBoolean(n, "popUpNotificationsEnabled", false);
        preapprovedLoans = new PreapprovedLoans(ConfigNode.child(n, "preapprovedLoans"));
        primaryTracker = new Toggle(ConfigNode.child(n, "primaryTracker"));
        profile = new Profile(ConfigNode.child(n, "profile"));
        proxy = new Proxy(ConfigNode.child(n, "proxy"));
        quickBalanceAvailable = IwsFieldReader.getBoolean(n, "quickBalanceAvailable", false);
        quickBalanceEnabled = IwsFieldReader.getBoolean(n, "quickBalanceEnabled", false);
        // A Flag, so the Boolean sits at quickBalanceShowMemberNames.value, read from the child's
        // value key. quickBalanceShowMembers above is a direct Boolean read from a top-level key.
        quickBalanceShowMemberNames = new Flag(ConfigNode.child(n, "quickBalanceShowMemberNames"));
        ratingConfig = new ErrorConfig(ConfigNode.child(n, "ratingConfig"));
        ratingPromptEnabled = IwsFieldReader.getBoolean(n, "ratingPromptEnabled", false);
        rdcAccountSelectionEnabled = IwsFieldReader.getBoolean(n, "rdcAccountSelectionEnabled", false);
        rdcEnabled = IwsFieldReader.getBoolean(n, "rdcEnabled", false);
        regionAw = new RegionAw(ConfigNode.child(n, "regionAw"));
        retry = IwsFieldReader.getBoolean(n, "retry", false);
        seasonalGreetingEnabled = IwsFieldReader.getBoolean(n, "seasonalGreetingEnabled", false);
        seasonalLogoEnabled = IwsFieldReader.getBoolean(n, "seasonalLogoEnabled", false);
        secondaryTracker = new Toggle(ConfigNode.child(n, "secondaryTracker"));
        secure = IwsFieldReader.getBoolean(n, "secure", false);
        secureFlagEnabled = IwsFieldReader.getBoolean(n, "secureFlagEnabled", false);
        selectedAccount = new SelectedAccount(ConfigNode.child(n, "selectedAccount"));
        selectionNameEnabled = IwsFieldReader.getBoolean(n, "selectionNameEnabled", false);
        serverConfig = new ServerConfig(ConfigNode.child(n, "serverConfig"));
        // The key http500Message differs from the field name, and a SettingsAliases entry is
        // passed as well.
        serverErrorMessage = IwsFieldReader.getString(n, "http500Message", SettingsAliases.http500Message);
        serverUrl = IwsFieldReader.getString(n, "serverUrl");
        serviceConfig = new ServiceConfig(ConfigNode.child(n, "serviceConfig"));
        serviceEnabled = IwsFieldReader.getBoolean(n, "serviceEnabled", false);
        session = new Session(ConfigNode.child(n, "session"));
        // The field named sessionConfig is an RdcConfig, holding a footer and a searchConfig read
        // from the sessionConfig child.
        sessionConfig = new RdcConfig(ConfigNode.child(n, "sessionConfig"));
        sessionId = IwsFieldReader.getString(n, "sessionId");
        settings = new Settings(ConfigNode.child(n, "settings"));
        showAccountNameAsTitle = IwsFieldReader.getBoolean(n, "showAccountNameAsTitle", false);
        skipTracking = IwsFieldReader.getBoolean(n, "skipTracking", false);
        smsEnrollUrl = IwsFieldReader.getString(n, "smsEnrollUrl");
        stashInvest = new EncryptionConfig(ConfigNode.child(n, "stashInvest"));
        storeSelection = IwsFieldReader.getBoolean(n, "storeSelection", false);
        theme = new Theme(ConfigNode.child(n, "theme"));
        timeout = new AlertConfig(ConfigNode.child(n, "timeout"));
        trackingEnabled = IwsFieldReader.getBoolean(n, "trackingEnabled", false);
        transfer3Enabled = IwsFieldReader.getBoolean(n, "transfer3Enabled", false);
        transferBalance = new Toggle(ConfigNode.child(n, "transferBalance"));
        transferConfig = new TransferConfig(ConfigNode.child(n, "transferConfig"));
        trusted = IwsFieldReader.getBoolean(n, "trusted", false);
        uiSettings = new UiSettings(ConfigNode.child(n, "uiSettings"));
        updateAvailable = IwsFieldReader.getBoolean(n, "updateAvailable", false);
        useAndroidxBiometric = IwsFieldReader.getBoolean(n, "useAndroidxBiometric", false);
        useShortNames = IwsFieldReader.getBoolean(n, "useShortNames", false);
        user = IwsFieldReader.getString(n, "user");
        versionInfo = new VersionInfo(ConfigNode.child(n, "versionInfo"));
        voiceAssistantEnabled = IwsFieldReader.getBoolean(n, "voiceAssistantEnabled", false);
        voiceAssistantSupported = IwsFieldReader.getBoolean(n, "voiceAssistantSupported", false);
        wearableSupported = IwsFieldReader.getBoolean(n, "wearableSupported", false);
        zelleEnabled = IwsFieldReader.getBoolean(n, "zelleEnabled", false);
    }

    /**
     * Every nested class is static and Serializable. Being static, it holds no reference to an
     * enclosing SessionConfig and can be built alone. Being Serializable lets the whole tree be
     * written with Java serialization. A new nested class or field type needs both, or writing a
     * SessionConfig that holds it fails with NotSerializableException.
     */
    public static class UiSettings implements Serializable {
        public TitleSettings titleSettings;

        public UiSettings(ConfigNode n) {
            titleSettings = new TitleSettings(ConfigNode.child(n, "titleSettings"));
        }
    }

    /**
     * Wraps one string read from the value key of its node. Both offlineUrl and Settings.token use
     * it.
     */
    public static class Text implements Serializable {
        public String value;

        public Text(ConfigNode n) {
            value = IwsFieldReader.getString(n, "value");
        }
    }

    /**
     * The Boolean counterpart of Text, reading the value key. Toggle reads enabled instead, so the
     * class chosen for a section decides which key the config must contain.
     */
    public static class Flag implements Serializable {
        public Boolean value;

        public Flag(ConfigNode n) {
            value = IwsFieldReader.getBoolean(n, "value", false);
        }
    }

    /**
     * Two plain strings read from keys with the same names as the fields.
     */
    public static class BamConfig implements Serializable {
        public String tenantId;
        public String url;

        public BamConfig(ConfigNode n) {
            tenantId = IwsFieldReader.getString(n, "tenantId");
            url = IwsFieldReader.getString(n, "url");
        }
    }

    public static class AccountTypeConfig implements Serializable {
        public String names;

        public AccountTypeConfig(ConfigNode n) {
            names = IwsFieldReader.getString(n, "names");
        }
    }

    /**
     * Holds the ad specs and two URLs of the serverConfig child.
     */
    public static class ServerConfig implements Serializable {
        public List<ServerConfig.AdSpec> adSpecs;
        public String defaultUrl;
        public String url;

        public ServerConfig(ConfigNode n) {
            // The list is created before the loop, so it is never null and stays empty when no
            // adSpec children are returned. With three adSpec children it holds three AdSpec
            // objects, in the order they are returned.
            adSpecs = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "adSpec")) adSpecs.add(new ServerConfig.AdSpec(c));
            defaultUrl = IwsFieldReader.getString(n, "defaultUrl");
            url = IwsFieldReader.getString(n, "url");
        }

        public static class AdSpec implements Serializable {
            public String alignment;
            public int autoCloseSeconds;
            public Boolean closeable;
            public String displayMode;
            public String height;
            public String html;
            public String htmlTemplate;
            public Integer maxHeight;
            public Integer maxWidth;
            public Integer minHeight;
            public Integer minWidth;
            public String orientation;
            public Boolean remembersClose;
            public String targetFilter;
            public String url;

            /**
             * autoCloseSeconds is an int read with 0, while the four size limits are Integer
             * fields read with null. Only the sizes can be null, so check them before unboxing.
             */
            public AdSpec(ConfigNode n) {
                alignment = IwsFieldReader.getString(n, "alignment");
                autoCloseSeconds = IwsFieldReader.getInteger(n, "autoCloseSeconds", 0);
                closeable = IwsFieldReader.getBoolean(n, "closeable", false);
                displayMode = IwsFieldReader.getString(n, "displayMode");
                height = IwsFieldReader.getString(n, "height");
                html = IwsFieldReader.getString(n, "html");
                htmlTemplate = IwsFieldReader.getString(n, "htmlTemplate");
                maxHeight = IwsFieldReader.getInteger(n, "maxHeight", null);
                maxWidth = IwsFieldReader.getInteger(n, "maxWidth", null);
                minHeight = IwsFieldReader.getInteger(n, "minHeight", null);
                minWidth = IwsFieldReader.getInteger(n, "minWidth", null);
                orientation = IwsFieldReader.getString(n, "orientation");
                remembersClose = IwsFieldReader.getBoolean(n, "remembersClose", false);
                targetFilter = IwsFieldReader.getString(n, "targetFilter");
                url = IwsFieldReader.getString(n, "url");
            }
        }
    }

    /**
     * Both lists are read from the same App children of the node, and each loop builds its own
     * BranchInfo objects. With two App entries, branches and entries each hold two items with
     * equal values but no shared instances. A change to an item in one list does not show in the
     * other.
     */
    public static class AccountConfig implements Serializable {
        public List<AccountConfig.BranchInfo> branches;
        public List<AccountConfig.BranchInfo> entries;

        /**
         * Neither list is ever null: both are created before their loop.
         */
        public AccountConfig(ConfigNode n) {
            branches = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "App")) branches.add(new AccountConfig.BranchInfo(c));
            entries = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "App")) entries.add(new AccountConfig.BranchInfo(c));
        }

        public static class BranchInfo implements Serializable {
            public String authRequirement;
            public Boolean cacheable;
            public String displayName;
            public Boolean fullScreen;
            public String key;
            public String label;
            public String name;
            public String number;
            public String screenName;
            public String title;
            public String url;
            public String username;
            public String value;
            public List<AccountConfig.BranchInfo.Link> links;
            public Boolean inheritPageTitle;
            public Boolean openInBrowser;
            public String screenTitle;
            public String sessionToken;
            public String backBehavior;
            public boolean secureConnectionOnly;
            public Boolean zoomable;
            public String userAgent;
            public boolean refreshAccounts;
            public WebAppGroup webAppGroup;
            public Sdk sdk;
            public List<FormParam> formParams;

            /**
             * Many fields read snake_case keys: authRequirement from login_constraint,
             * sessionToken from session_token, backBehavior from back_button_navigation and
             * userAgent from user_agent.
             */
            public BranchInfo(ConfigNode n) {
                authRequirement = IwsFieldReader.getString(n, "login_constraint");
                cacheable = IwsFieldReader.getBoolean(n, "cacheable", false);
                displayName = IwsFieldReader.getString(n, "displayName");
                fullScreen = IwsFieldReader.getBoolean(n, "fullScreen", false);
                key = IwsFieldReader.getString(n, "key");
                label = IwsFieldReader.getString(n, "label");
                name = IwsFieldReader.getString(n, "name");
                number = IwsFieldReader.getString(n, "number");
                screenName = IwsFieldReader.getString(n, "screenName");
                // title and screenTitle, eight lines below, both read the screenTitle key.
                title = IwsFieldReader.getString(n, "screenTitle");
                url = IwsFieldReader.getString(n, "url");
                username = IwsFieldReader.getString(n, "username");
                value = IwsFieldReader.getString(n, "value");
                links = new ArrayList<>();
                // Interception children become Link objects. The list exists even when there are
                // none.
                for (ConfigNode c : ConfigNode.children(n, "Interception")) links.add(new AccountConfig.BranchInfo.Link(c));
                // inheritPageTitle, openInBrowser and zoomable pass null instead of false, so
                // these Boolean fields can be null. Compare secureConnectionOnly, which is a
                // primitive boolean and always true or false.
                inheritPageTitle = IwsFieldReader.getBoolean(n, "inherit_page_title", null);
                openInBrowser = IwsFieldReader.getBoolean(n, "open_in_browser", null);
                screenTitle = IwsFieldReader.getString(n, "screenTitle");
                sessionToken = IwsFieldReader.getString(n, "session_token");
                backBehavior = IwsFieldReader.getString(n, "back_button_navigation");
                // secureConnectionOnly reads https_only, and refreshAccounts reads
                // force_accounts_refresh. Both are primitive booleans read with false.
                secureConnectionOnly = IwsFieldReader.getBoolean(n, "https_only", false);
                zoomable = IwsFieldReader.getBoolean(n, "zoomable", null);
                userAgent = IwsFieldReader.getString(n, "user_agent");
                refreshAccounts = IwsFieldReader.getBoolean(n, "force_accounts_refresh", false);
                // pages and custom_sdk are optional here. Each nested object is built only when
                // child returns a node, and otherwise the field is null. This differs from the
                // sections of SessionConfig itself, which are always constructed, so check
                // webAppGroup and sdk for null before use.
                ConfigNode pages = ConfigNode.child(n, "pages");
                webAppGroup = pages == null ? null : new WebAppGroup(pages);
                ConfigNode customSdk = ConfigNode.child(n, "custom_sdk");
                sdk = customSdk == null ? null : new Sdk(customSdk);
                formParams = new ArrayList<>();
                // Param children at this level become FormParam objects. Sdk below also reads
                // Param children, but from the custom_sdk node, so the same element name gives
                // different types at the two levels.
                for (ConfigNode c : ConfigNode.children(n, "Param")) formParams.add(new FormParam(c));
            }

            /** Web apps of the same group, opened by name in place of the configured url. */
            public static class WebAppGroup implements Serializable {
                public List<WebApp> webApps;

                /**
                 * Each Page child becomes a WebApp, and the list is never null.
                 */
                public WebAppGroup(ConfigNode n) {
                    webApps = new ArrayList<>();
                    for (ConfigNode c : ConfigNode.children(n, "Page")) webApps.add(new WebApp(c));
                }

                public static class WebApp implements Serializable {
                    public String name;
                    public String url;

                    public WebApp(ConfigNode n) {
                        // The name comes from the id key, not from a key called name.
                        name = IwsFieldReader.getString(n, "id");
                        url = IwsFieldReader.getString(n, "url");
                    }
                }
            }

            /** An SDK started inside the web page, with its options. */
            public static class Sdk implements Serializable {
                public String sdkName;
                public List<Option> sdkOptions;

                /**
                 * sdkName reads the name key, and each Param child of this node becomes an Option.
                 */
                public Sdk(ConfigNode n) {
                    sdkName = IwsFieldReader.getString(n, "name");
                    sdkOptions = new ArrayList<>();
                    for (ConfigNode c : ConfigNode.children(n, "Param")) sdkOptions.add(new Option(c));
                }

                public static class Option implements Serializable {
                    public String key;
                    public String value;

                    public Option(ConfigNode n) {
                        // The option's key is read from the name key of the Param element, and its
                        // value from value.
                        key = IwsFieldReader.getString(n, "name");
                        value = IwsFieldReader.getString(n, "value");
                    }
                }
            }

            /** A parameter sent with the first page request, in the header, query or body. */
            public static class FormParam implements Serializable {
                public String name;
                public String value;
                public String location;
                public Boolean secret;

                public FormParam(ConfigNode n) {
                    name = IwsFieldReader.getString(n, "name");
                    value = IwsFieldReader.getString(n, "value");
                    // defaultString turns a null placement into an empty string, so location is
                    // never null. name and value have no such guard.
                    location = StringUtils.defaultString(IwsFieldReader.getString(n, "placement"));
                    // Read with null, so secret can be null, unlike location.
                    secret = IwsFieldReader.getBoolean(n, "secret", null);
                }
            }

            public static class Link implements Serializable {
                public String urlPattern;
                public String predicate;
                public List<String> actions;

                public Link(ConfigNode n) {
                    urlPattern = IwsFieldReader.getString(n, "url_pattern");
                    predicate = IwsFieldReader.getString(n, "predicate");
                    actions = new ArrayList<>();
                    // Only children with non-null text are kept, so actions never contains null.
                    // With three action elements, one of them without text, the list holds two
                    // strings.
                    for (ConfigNode c : ConfigNode.children(n, "action")) if (c.text != null) actions.add(c.text);
                }
            }
        }
    }

    /**
     * Serves both messages and preapprovedLoans and holds only a FeatureToggle read from the
     * config child.
     */
    public static class PreapprovedLoans implements Serializable {
        public FeatureToggle config;

        public PreapprovedLoans(ConfigNode n) {
            config = new FeatureToggle(ConfigNode.child(n, "config"));
        }
    }

    /**
     * Reads enabled and feature from the keys with those names.
     */
    public static class FeatureToggle implements Serializable {
        public Boolean enabled;
        public String feature;

        public FeatureToggle(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            feature = IwsFieldReader.getString(n, "feature");
        }
    }

    /**
     * Used for ratingConfig. The counters and day values are ints read with 0 as the third
     * argument, so none of them can be null.
     */
    public static class ErrorConfig implements Serializable {
        public String cancelLabel;
        public int daysSinceFirstLogin;
        public Boolean enabled;
        public int logins;
        public int logoffs;
        public String message;
        public String okLabel;
        public int postponeDays;
        public String postponeLabel;
        public String rateUrl;
        public String title;

        public ErrorConfig(ConfigNode n) {
            cancelLabel = IwsFieldReader.getString(n, "cancelLabel");
            daysSinceFirstLogin = IwsFieldReader.getInteger(n, "daysSinceFirstLogin", 0);
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            logins = IwsFieldReader.getInteger(n, "logins", 0);
            logoffs = IwsFieldReader.getInteger(n, "logoffs", 0);
            message = IwsFieldReader.getString(n, "message");
            okLabel = IwsFieldReader.getString(n, "okLabel");
            postponeDays = IwsFieldReader.getInteger(n, "postponeDays", 0);
            postponeLabel = IwsFieldReader.getString(n, "postponeLabel");
            rateUrl = IwsFieldReader.getString(n, "rateUrl");
            title = IwsFieldReader.getString(n, "title");
        }
    }

    /**
     * filters is always built, and its rules come from the rule children of the filters node.
     */
    public static class MwSettings implements Serializable {
        public Boolean enabled;
        public MwSettings.Filters filters;
        public int flushSeconds;
        public Integer flushThreshold;

        public MwSettings(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            filters = new MwSettings.Filters(ConfigNode.child(n, "filters"));
            flushSeconds = IwsFieldReader.getInteger(n, "flushSeconds", 0);
            // flushThreshold is an Integer read with null, while flushSeconds above is an int read
            // with 0. Only the threshold can be null.
            flushThreshold = IwsFieldReader.getInteger(n, "flushThreshold", null);
        }

        public static class Filters implements Serializable {
            public List<MwSettings.Filters.StatementFilter> rules;

            public Filters(ConfigNode n) {
                rules = new ArrayList<>();
                for (ConfigNode c : ConfigNode.children(n, "rule")) rules.add(new MwSettings.Filters.StatementFilter(c));
            }

            /**
             * Four strings per rule, read from keys named like the fields.
             */
            public static class StatementFilter implements Serializable {
                public String action;
                public String mwName;
                public String result;
                public String screen;

                public StatementFilter(ConfigNode n) {
                    action = IwsFieldReader.getString(n, "action");
                    mwName = IwsFieldReader.getString(n, "mwName");
                    result = IwsFieldReader.getString(n, "result");
                    screen = IwsFieldReader.getString(n, "screen");
                }
            }
        }
    }

    /**
     * Each App child is wrapped in AppConfig.AppsConfig.AppEntry and handed to
     * ContactConfig.NativeAppEntry. The fields of an entry are therefore set in that superclass
     * constructor, not read from ConfigNode keys here.
     */
    public static class NativeAppConfig implements Serializable {
        public List<NativeAppConfig.NativeAppEntry> entries;

        public NativeAppConfig(ConfigNode n) {
            entries = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "App")) entries.add(new NativeAppConfig.NativeAppEntry(c));
        }

        /**
         * Three nested classes share the simple name NativeAppEntry, in NativeAppConfig,
         * ContactConfig and NativeApps. Use the qualified name, as this file does, to pick the
         * right one.
         */
        public static class NativeAppEntry extends ContactConfig.NativeAppEntry implements Serializable {

            public NativeAppEntry(ConfigNode n) {
                // The node is converted to an AppEntry before super runs. The superclass sees only
                // the AppEntry, never the ConfigNode.
                super(new AppConfig.AppsConfig.AppEntry(n));
            }
        }
    }

    /**
     * Holds one template string. Both accountStatusSettings and friendlyNameSettings use it, each
     * read from its own child.
     */
    public static class TemplateSettings implements Serializable {
        public String template;

        public TemplateSettings(ConfigNode n) {
            template = IwsFieldReader.getString(n, "template");
        }
    }

    /**
     * accountColors and brandColors share the Colors shape, each read from its own child.
     */
    public static class Theme implements Serializable {
        public Colors accountColors;
        public Colors brandColors;

        public Theme(ConfigNode n) {
            accountColors = new Colors(ConfigNode.child(n, "accountColors"));
            brandColors = new Colors(ConfigNode.child(n, "brandColors"));
        }
    }

    /**
     * amountColors and defaultColors are Colors objects that are always built. The messages and
     * phone fields are plain strings.
     */
    public static class ServiceConfig implements Serializable {
        public Colors amountColors;
        public Colors defaultColors;
        public String limitChangedMessage;
        public String markLostMessage;
        public String reorderNewMessage;
        public String reorderSameMessage;
        public Boolean showLimitMessage;
        public String supportPhone;
        public String supportPhoneDisplay;

        public ServiceConfig(ConfigNode n) {
            amountColors = new Colors(ConfigNode.child(n, "amountColors"));
            defaultColors = new Colors(ConfigNode.child(n, "defaultColors"));
            limitChangedMessage = IwsFieldReader.getString(n, "limitChangedMessage");
            markLostMessage = IwsFieldReader.getString(n, "markLostMessage");
            reorderNewMessage = IwsFieldReader.getString(n, "reorderNewMessage");
            reorderSameMessage = IwsFieldReader.getString(n, "reorderSameMessage");
            showLimitMessage = IwsFieldReader.getBoolean(n, "showLimitMessage", false);
            supportPhone = IwsFieldReader.getString(n, "supportPhone");
            supportPhoneDisplay = IwsFieldReader.getString(n, "supportPhoneDisplay");
        }
    }

    public static class SelectedAccount implements Serializable {
        public String accountId;

        public SelectedAccount(ConfigNode n) {
            accountId = IwsFieldReader.getString(n, "accountId");
        }
    }

    public static class AddressConfig implements Serializable {
        public String fiRegulator;
        public String message;
        public String rightToCancel;
        public String rightToDispute;

        public AddressConfig(ConfigNode n) {
            fiRegulator = IwsFieldReader.getString(n, "fiRegulator");
            message = IwsFieldReader.getString(n, "message");
            rightToCancel = IwsFieldReader.getString(n, "rightToCancel");
            rightToDispute = IwsFieldReader.getString(n, "rightToDispute");
        }
    }

    public static class LoanTransfer implements Serializable {
        public Boolean tabsEnabled;
        public CardNumberSettings cardNumberSettings;
        public String footerText;
        public String serviceSettings;
        public String serviceUrl;

        public LoanTransfer(ConfigNode n) {
            tabsEnabled = IwsFieldReader.getBoolean(n, "tabsEnabled", false);
            cardNumberSettings = new CardNumberSettings(ConfigNode.child(n, "cardNumberSettings"));
            footerText = IwsFieldReader.getString(n, "footerText");
            serviceSettings = IwsFieldReader.getString(n, "serviceSettings");
            serviceUrl = IwsFieldReader.getString(n, "serviceUrl");
        }
    }

    /**
     * A single Boolean whose field name matches its key exactly, underscores included.
     */
    public static class Flags implements Serializable {
        public Boolean f_LoanTransfer_MobileDeposit;

        public Flags(ConfigNode n) {
            f_LoanTransfer_MobileDeposit = IwsFieldReader.getBoolean(n, "f_LoanTransfer_MobileDeposit", false);
        }
    }

    /**
     * cardNumber uses CardNumberSettings, the same shape as LoanTransfer.cardNumberSettings.
     */
    public static class FeatureConfig implements Serializable {
        public Boolean calculatorAvailable;
        public CardNumberSettings cardNumber;
        public Boolean phoneEnabled;
        public String termsLink;
        public String termsUrl;

        public FeatureConfig(ConfigNode n) {
            calculatorAvailable = IwsFieldReader.getBoolean(n, "calculatorAvailable", false);
            cardNumber = new CardNumberSettings(ConfigNode.child(n, "cardNumber"));
            phoneEnabled = IwsFieldReader.getBoolean(n, "phoneEnabled", false);
            termsLink = IwsFieldReader.getString(n, "termsLink");
            termsUrl = IwsFieldReader.getString(n, "termsUrl");
        }
    }

    /**
     * footerTexts, skipAPayFooter and token are always built. Their strings sit one level down, in
     * FooterPair, TitleText and Text.
     */
    public static class Settings implements Serializable {
        public String footer;
        public FooterPair footerTexts;
        public TitleText skipAPayFooter;
        public Text token;

        public Settings(ConfigNode n) {
            footer = IwsFieldReader.getString(n, "footer");
            footerTexts = new FooterPair(ConfigNode.child(n, "footerTexts"));
            skipAPayFooter = new TitleText(ConfigNode.child(n, "skipAPayFooter"));
            token = new Text(ConfigNode.child(n, "token"));
        }
    }

    public static class BillPay implements Serializable {
        public Toggle ebill;
        public NewPayment newPayment;

        public BillPay(ConfigNode n) {
            ebill = new Toggle(ConfigNode.child(n, "ebill"));
            newPayment = new NewPayment(ConfigNode.child(n, "newPayment"));
        }
    }

    public static class Fingerprint implements Serializable {
        public Boolean enableFlow;
        public String enrollAction;
        public Boolean enrollFlow;
        public String enrollMessage;
        public Boolean lockoutEnabled;
        public int lockoutThreshold;

        public Fingerprint(ConfigNode n) {
            enableFlow = IwsFieldReader.getBoolean(n, "enableFlow", false);
            enrollAction = IwsFieldReader.getString(n, "enrollAction");
            enrollFlow = IwsFieldReader.getBoolean(n, "enrollFlow", false);
            enrollMessage = IwsFieldReader.getString(n, "enrollMessage");
            lockoutEnabled = IwsFieldReader.getBoolean(n, "lockoutEnabled", false);
            lockoutThreshold = IwsFieldReader.getInteger(n, "lockoutThreshold", 0);
        }
    }

    public static class RegionAw implements Serializable {
        public FooterTitleText videoChat;

        public RegionAw(ConfigNode n) {
            videoChat = new FooterTitleText(ConfigNode.child(n, "videoChat"));
        }
    }

    public static class NetworkConfig implements Serializable {
        public String settings;

        public NetworkConfig(ConfigNode n) {
            settings = IwsFieldReader.getString(n, "settings");
        }
    }

    public static class BiometricTexts implements Serializable {
        public String enrollAction;
        public String enrollMessage;

        public BiometricTexts(ConfigNode n) {
            enrollAction = IwsFieldReader.getString(n, "enrollAction");
            enrollMessage = IwsFieldReader.getString(n, "enrollMessage");
        }
    }

    /**
     * Reads only the enabled key. ContactConfig.NativeAppEntry also builds it with a null node and
     * then overwrites enabled right away.
     */
    public static class Toggle implements Serializable {
        public Boolean enabled;

        public Toggle(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
        }
    }

    public static class OverdraftSettings implements Serializable {
        public FooterPair footerConfig;

        public OverdraftSettings(ConfigNode n) {
            footerConfig = new FooterPair(ConfigNode.child(n, "footerConfig"));
        }
    }

    public static class CardControlsMessages implements Serializable {
        public String feature;
        public String screenName;

        public CardControlsMessages(ConfigNode n) {
            feature = IwsFieldReader.getString(n, "feature");
            screenName = IwsFieldReader.getString(n, "screenName");
        }
    }

    public static class CardControls implements Serializable {
        public Boolean disableOnly;
        public String disabledMessage;
        public Boolean showDisabledMessage;

        public CardControls(ConfigNode n) {
            disableOnly = IwsFieldReader.getBoolean(n, "disableOnly", false);
            disabledMessage = IwsFieldReader.getString(n, "disabledMessage");
            showDisabledMessage = IwsFieldReader.getBoolean(n, "showDisabledMessage", false);
        }
    }

    public static class LayeredSecurity implements Serializable {
        public Boolean showMemberNumber;

        public LayeredSecurity(ConfigNode n) {
            showMemberNumber = IwsFieldReader.getBoolean(n, "showMemberNumber", false);
        }
    }

    /**
     * dialog and texts share the TitleMessage shape. The two version codes are Integer fields read
     * with null, so compare them only after a null check.
     */
    public static class VersionInfo implements Serializable {
        public TitleMessage dialog;
        public Integer latestVersionCode;
        public Integer minVersionCode;
        public TitleMessage texts;

        public VersionInfo(ConfigNode n) {
            dialog = new TitleMessage(ConfigNode.child(n, "dialog"));
            latestVersionCode = IwsFieldReader.getInteger(n, "latestVersionCode", null);
            minVersionCode = IwsFieldReader.getInteger(n, "minVersionCode", null);
            texts = new TitleMessage(ConfigNode.child(n, "texts"));
        }
    }

    public static class DepositSettings implements Serializable {
        public Boolean memoEnabled;
        public String serviceType;

        public DepositSettings(ConfigNode n) {
            memoEnabled = IwsFieldReader.getBoolean(n, "memoEnabled", false);
            serviceType = IwsFieldReader.getString(n, "serviceType");
        }
    }

    /**
     * footer is a LabelSubtitle, and searchConfig holds the pending and success code strings. Both
     * are always built.
     */
    public static class RdcConfig implements Serializable {
        public LabelSubtitle footer;
        public RdcConfig.SearchConfig searchConfig;

        public RdcConfig(ConfigNode n) {
            footer = new LabelSubtitle(ConfigNode.child(n, "footer"));
            searchConfig = new RdcConfig.SearchConfig(ConfigNode.child(n, "searchConfig"));
        }

        public static class SearchConfig implements Serializable {
            public String pendingCode;
            public String successCode;

            public SearchConfig(ConfigNode n) {
                pendingCode = IwsFieldReader.getString(n, "pendingCode");
                successCode = IwsFieldReader.getString(n, "successCode");
            }
        }
    }

    /**
     * The digit settings are strings, while the three length limits are Integer fields read with
     * null. No range, and no relation between the minimum and maximum routing lengths, is checked
     * here.
     */
    public static class EftSettings implements Serializable {
        public String accountNumberDigits;
        public String labelFormat;
        public String routingNumberDigits;
        public Integer maxBankNameLength;
        public Integer maxRoutingNumberLength;
        public Integer minRoutingNumberLength;
        public String password;
        public String schedulingMode;
        public String serviceUrl;
        public String userName;

        public EftSettings(ConfigNode n) {
            accountNumberDigits = IwsFieldReader.getString(n, "accountNumberDigits");
            labelFormat = IwsFieldReader.getString(n, "labelFormat");
            routingNumberDigits = IwsFieldReader.getString(n, "routingNumberDigits");
            maxBankNameLength = IwsFieldReader.getInteger(n, "maxBankNameLength", null);
            maxRoutingNumberLength = IwsFieldReader.getInteger(n, "maxRoutingNumberLength", null);
            minRoutingNumberLength = IwsFieldReader.getInteger(n, "minRoutingNumberLength", null);
            password = IwsFieldReader.getString(n, "password");
            schedulingMode = IwsFieldReader.getString(n, "schedulingMode");
            serviceUrl = IwsFieldReader.getString(n, "serviceUrl");
            userName = IwsFieldReader.getString(n, "userName");
        }
    }

    public static class FooterTexts implements Serializable {
        public TitleSubtitle texts;

        public FooterTexts(ConfigNode n) {
            texts = new TitleSubtitle(ConfigNode.child(n, "texts"));
        }
    }

    /**
     * The day counts and the memo length are ints and never null.
     */
    public static class Limits implements Serializable {
        public int defaultAddDays;
        public int maxAddDays;
        public Double maxAmount;
        public int memoMaxLength;
        public Double minAmount;

        public Limits(ConfigNode n) {
            defaultAddDays = IwsFieldReader.getInteger(n, "defaultAddDays", 0);
            maxAddDays = IwsFieldReader.getInteger(n, "maxAddDays", 0);
            // The amount bounds come from getDouble with null, so maxAmount and minAmount can each
            // be null. Check them before unboxing.
            maxAmount = IwsFieldReader.getDouble(n, "maxAmount", null);
            memoMaxLength = IwsFieldReader.getInteger(n, "memoMaxLength", 0);
            minAmount = IwsFieldReader.getDouble(n, "minAmount", null);
        }
    }

    /**
     * branding is a ChatConfig.Branding read from the branding child. engagementTimeoutSeconds is
     * an int read with 0.
     */
    public static class Auth implements Serializable {
        public String phone;
        public ChatConfig.Branding branding;
        public Boolean disabled;
        public int engagementTimeoutSeconds;
        public Nuance nuance;

        public Auth(ConfigNode n) {
            phone = IwsFieldReader.getString(n, "phone");
            branding = new ChatConfig.Branding(ConfigNode.child(n, "branding"));
            disabled = IwsFieldReader.getBoolean(n, "disabled", false);
            engagementTimeoutSeconds = IwsFieldReader.getInteger(n, "engagementTimeoutSeconds", 0);
            nuance = new Nuance(ConfigNode.child(n, "nuance"));
        }
    }

    public static class Proxy implements Serializable {
        public String webAppName;

        public Proxy(ConfigNode n) {
            webAppName = IwsFieldReader.getString(n, "webAppName");
        }
    }

    /**
     * Holds the header links of the headers child, three LinkConfig objects that are always built.
     */
    public static class ChannelConfig implements Serializable {
        public LinkConfig centerLink;
        public Boolean hideLinks;
        public LinkConfig leftLink;
        public LinkConfig rightLink;

        public ChannelConfig(ConfigNode n) {
            centerLink = new LinkConfig(ConfigNode.child(n, "centerLink"));
            hideLinks = IwsFieldReader.getBoolean(n, "hideLinks", false);
            leftLink = new LinkConfig(ConfigNode.child(n, "leftLink"));
            rightLink = new LinkConfig(ConfigNode.child(n, "rightLink"));
        }
    }

    /**
     * Used for the timeout field. Each button child becomes a ButtonConfig with a label and a
     * link.
     */
    public static class AlertConfig implements Serializable {
        public List<AlertConfig.ButtonConfig> buttons;
        public Boolean data;

        public AlertConfig(ConfigNode n) {
            buttons = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "button")) buttons.add(new AlertConfig.ButtonConfig(c));
            data = IwsFieldReader.getBoolean(n, "data", false);
        }

        public static class ButtonConfig implements Serializable {
            public String label;
            public String link;

            public ButtonConfig(ConfigNode n) {
                label = IwsFieldReader.getString(n, "label");
                link = IwsFieldReader.getString(n, "link");
            }
        }
    }

    /**
     * label is a LabelText and url a ProcessedTexts, both always built.
     */
    public static class Session implements Serializable {
        public LabelText label;
        public ProcessedTexts url;

        public Session(ConfigNode n) {
            label = new LabelText(ConfigNode.child(n, "label"));
            url = new ProcessedTexts(ConfigNode.child(n, "url"));
        }
    }

    public static class Profile implements Serializable {
        public DateLabel paymentDetailsLabels;
        public DateLabel paymentStatusLabels;

        public Profile(ConfigNode n) {
            paymentDetailsLabels = new DateLabel(ConfigNode.child(n, "paymentDetailsLabels"));
            paymentStatusLabels = new DateLabel(ConfigNode.child(n, "paymentStatusLabels"));
        }
    }

    public static class IwsLabels implements Serializable {
        public Text2 dateInfo;

        public IwsLabels(ConfigNode n) {
            dateInfo = new Text2(ConfigNode.child(n, "dateInfo"));
        }
    }

    /**
     * demo is always built, while the names and URLs are plain strings.
     */
    public static class EncryptionConfig implements Serializable {
        public String appName;
        public Demo demo;
        public String downloadPageUrl;
        public String launchPageUrl;

        public EncryptionConfig(ConfigNode n) {
            appName = IwsFieldReader.getString(n, "appName");
            demo = new Demo(ConfigNode.child(n, "demo"));
            downloadPageUrl = IwsFieldReader.getString(n, "downloadPageUrl");
            launchPageUrl = IwsFieldReader.getString(n, "launchPageUrl");
        }
    }

    public static class Demo implements Serializable {
        public List<String> pageUrls;

        public Demo(ConfigNode n) {
            pageUrls = new ArrayList<>();
            // Children without text are skipped, so pageUrls never contains null.
            for (ConfigNode c : ConfigNode.children(n, "pageUrl")) if (c.text != null) pageUrls.add(c.text);
        }
    }

    public static class Endpoint implements Serializable {
        public String availableBalanceLabel;
        public String availableLabel;
        public String currentLabel;
        public String ledgerBalanceLabel;

        public Endpoint(ConfigNode n) {
            availableBalanceLabel = IwsFieldReader.getString(n, "availableBalanceLabel");
            availableLabel = IwsFieldReader.getString(n, "availableLabel");
            currentLabel = IwsFieldReader.getString(n, "currentLabel");
            ledgerBalanceLabel = IwsFieldReader.getString(n, "ledgerBalanceLabel");
        }
    }

    public static class TransferConfig implements Serializable {
        public TransferOptions options;

        public TransferConfig(ConfigNode n) {
            options = new TransferOptions(ConfigNode.child(n, "options"));
        }

        public static class TransferConfigEntry implements Serializable {

            public TransferConfigEntry(ConfigNode n) {
            }
        }
    }

    public static class Disclaimer implements Serializable {
        public FooterTitleBody footerText;

        public Disclaimer(ConfigNode n) {
            footerText = new FooterTitleBody(ConfigNode.child(n, "footerText"));
        }
    }

    public static class AccountsScreen implements Serializable {
        public HtmlFooter footer;

        public AccountsScreen(ConfigNode n) {
            footer = new HtmlFooter(ConfigNode.child(n, "footer"));
        }
    }

    public static class AccountSettings implements Serializable {
        public Boolean showMembers;

        public AccountSettings(ConfigNode n) {
            showMembers = IwsFieldReader.getBoolean(n, "showMembers", false);
        }
    }

    public static class IwsConfig implements Serializable {
        public ShareSelection transfer;

        public IwsConfig(ConfigNode n) {
            transfer = new ShareSelection(ConfigNode.child(n, "transfer"));
        }
    }

    public static class AdobeSettings implements Serializable {
        public Boolean enabled;
        public Boolean valueEnabled;

        public AdobeSettings(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            valueEnabled = IwsFieldReader.getBoolean(n, "valueEnabled", false);
        }
    }

    /**
     * Holds the timeout of the networkSettings child.
     */
    public static class NetworkSettings implements Serializable {
        public Integer timeout;

        public NetworkSettings(ConfigNode n) {
            // The only Integer field read with a non-null third argument, 30. The other Integer
            // fields pass null.
            timeout = IwsFieldReader.getInteger(n, "timeout", 30);
        }
    }

    /**
     * Every key read here is snake_case, for example app_token for appToken and endpoint_url for
     * endpointUrl.
     */
    public static class Logging implements Serializable {
        public String appToken;
        public String deploymentToken;
        public Boolean disableSsl;
        public String endpointUrl;
        public String fiToken;
        public String googleApiKey;
        public PublicKeys publicKeys;

        public Logging(ConfigNode n) {
            appToken = IwsFieldReader.getString(n, "app_token");
            deploymentToken = IwsFieldReader.getString(n, "deployment_token");
            // disableSsl reads disable_ssl_check with false as the third argument.
            disableSsl = IwsFieldReader.getBoolean(n, "disable_ssl_check", false);
            endpointUrl = IwsFieldReader.getString(n, "endpoint_url");
            fiToken = IwsFieldReader.getString(n, "fi_token");
            googleApiKey = IwsFieldReader.getString(n, "google_api_key");
            publicKeys = new PublicKeys(ConfigNode.child(n, "public_keys"));
        }
    }

    /**
     * Holds the text of each public_key child.
     */
    public static class PublicKeys implements Serializable {
        public List<String> keys;

        public PublicKeys(ConfigNode n) {
            keys = new ArrayList<>();
            // Children without text are dropped, so keys holds only non-null strings, in the order
            // they are returned.
            for (ConfigNode c : ConfigNode.children(n, "public_key")) if (c.text != null) keys.add(c.text);
        }
    }

    public static class TitleSettings implements Serializable {
        public Boolean showAccountSelector;
        public String titleMode;

        public TitleSettings(ConfigNode n) {
            showAccountSelector = IwsFieldReader.getBoolean(n, "showAccountSelector", false);
            titleMode = IwsFieldReader.getString(n, "titleMode");
        }
    }

    /**
     * nativeApps holds NativeAppConfig.NativeAppEntry objects. Those are subclasses of the
     * NativeAppEntry declared just below, so each item is both.
     */
    public static class ContactConfig implements Serializable {
        public List<NativeAppConfig.NativeAppEntry> nativeApps;

        public ContactConfig(ConfigNode n) {
            nativeApps = new ArrayList<>();
            for (ConfigNode c : ConfigNode.children(n, "App")) nativeApps.add(new NativeAppConfig.NativeAppEntry(c));
        }

        /**
         * Inherits name and packageName from ExternalApp and adds the app id, a details toggle,
         * the SDK info and the launch parameters.
         */
        public static class NativeAppEntry extends ExternalApps.ExternalApp implements Serializable {

            public String appId;
            public Toggle details;
            public SdkInfo sdkInfo;
            public List<Param> entries = new ArrayList<>();
            
            /** An entry without a custom SDK section is launched as an app by its Android package. */
            public NativeAppEntry(AppConfig.AppsConfig.AppEntry e) {
                // super runs first and stores the name and Android package in ExternalApp. The
                // field initializer of entries runs after super returns and before the loop below,
                // so the list exists when it is filled.
                super(e.name, e.androidPackage);
                // Holds the same package string that super stored as packageName.
                appId = e.androidPackage;
                // Toggle is built with a null node only to obtain an object. Its enabled value is
                // overwritten on the next line, so whatever the reader returns for a null node is
                // never seen.
                details = new Toggle(null);
                details.enabled = e.customSdk.absent;
                // sdkInfo is built even when the custom SDK section is absent. e.customSdk must be
                // non-null, since the line above already dereferences it.
                sdkInfo = new SdkInfo(e.customSdk);
                // Each AppParam becomes a Param, in the order e.params returns them.
                for (AppConfig.AppsConfig.AppEntry.AppParam p : e.params) entries.add(new Param(p));
            }
            
            public static class SdkInfo implements Serializable {
                public String sdkName;
                /**
                 * LinkedHashMap keeps the params in insertion order.
                 */
                public Map<String, String> params = new LinkedHashMap<>();
            
                SdkInfo(AppConfig.AppsConfig.AppEntry.AppCustomSdk sdk) {
                    sdkName = sdk.name;
                    // A duplicate name replaces the earlier value but keeps the first position.
                    // For params a=1, b=2, a=3, the map ends as a=3, b=2.
                    for (AppConfig.AppsConfig.AppEntry.AppCustomSdk.AppSdkParam p : sdk.params) params.put(p.name, p.value);
                }
            }
            
            /** A launch parameter; its value is a template over the member's field values. */
            public static class Param implements Serializable {
                public String paramName;
                public String template;
                public Boolean secret;
            
                Param(AppConfig.AppsConfig.AppEntry.AppParam p) {
                    paramName = p.name;
                    template = p.value;
                    // Copied from valueCanBeSetExternally. When tracing this value, follow that
                    // source flag rather than the field name.
                    secret = p.valueCanBeSetExternally;
                }
            }
        }
    }

    /**
     * Three colour strings, kept as text. Nothing here parses or checks them.
     */
    public static class Colors implements Serializable {
        public String negativeAmountColor;
        public String positiveAmountColor;
        public String zeroAmountColor;

        public Colors(ConfigNode n) {
            negativeAmountColor = IwsFieldReader.getString(n, "negativeAmountColor");
            positiveAmountColor = IwsFieldReader.getString(n, "positiveAmountColor");
            zeroAmountColor = IwsFieldReader.getString(n, "zeroAmountColor");
        }
    }

    /**
     * Holds two Booleans, enabled and strictValidation. Both FeatureConfig and LoanTransfer use
     * it.
     */
    public static class CardNumberSettings implements Serializable {
        public Boolean enabled;
        public Boolean strictValidation;

        public CardNumberSettings(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            strictValidation = IwsFieldReader.getBoolean(n, "strictValidation", false);
        }
    }

    public static class FooterTitleText implements Serializable {
        public String footerText;
        public String footerTitle;

        public FooterTitleText(ConfigNode n) {
            footerText = IwsFieldReader.getString(n, "footerText");
            footerTitle = IwsFieldReader.getString(n, "footerTitle");
        }
    }

    public static class FooterPair implements Serializable {
        public String primary;
        public String primaryText;
        public String secondary;
        public String secondaryText;

        public FooterPair(ConfigNode n) {
            primary = IwsFieldReader.getString(n, "primary");
            primaryText = IwsFieldReader.getString(n, "primaryText");
            secondary = IwsFieldReader.getString(n, "secondary");
            secondaryText = IwsFieldReader.getString(n, "secondaryText");
        }
    }

    public static class TitleMessage implements Serializable {
        public String message;
        public String title;

        public TitleMessage(ConfigNode n) {
            message = IwsFieldReader.getString(n, "message");
            title = IwsFieldReader.getString(n, "title");
        }
    }

    public static class TitleSubtitle implements Serializable {
        public String subtitle;
        public String title;

        public TitleSubtitle(ConfigNode n) {
            subtitle = IwsFieldReader.getString(n, "subtitle");
            title = IwsFieldReader.getString(n, "title");
        }
    }

    public static class Nuance implements Serializable {
        public String apiKey;
        public String appId;
        public String appSecret;
        public Boolean disabled;
        public String tagDomain;
        public String tenantId;

        public Nuance(ConfigNode n) {
            apiKey = IwsFieldReader.getString(n, "apiKey");
            appId = IwsFieldReader.getString(n, "appId");
            appSecret = IwsFieldReader.getString(n, "appSecret");
            disabled = IwsFieldReader.getBoolean(n, "disabled", false);
            tagDomain = IwsFieldReader.getString(n, "tagDomain");
            tenantId = IwsFieldReader.getString(n, "tenantId");
        }
    }

    /**
     * Serves the center, left and right links of ChannelConfig. Each reads hidden, text and url
     * from its own child.
     */
    public static class LinkConfig implements Serializable {
        public Boolean hidden;
        public String text;
        public String url;

        public LinkConfig(ConfigNode n) {
            hidden = IwsFieldReader.getBoolean(n, "hidden", false);
            text = IwsFieldReader.getString(n, "text");
            url = IwsFieldReader.getString(n, "url");
        }
    }

    public static class ProcessedTexts implements Serializable {
        public String processedText;
        public String willProcessText;

        public ProcessedTexts(ConfigNode n) {
            processedText = IwsFieldReader.getString(n, "processedText");
            willProcessText = IwsFieldReader.getString(n, "willProcessText");
        }
    }

    public static class DateLabel implements Serializable {
        public String dateLabel;

        public DateLabel(ConfigNode n) {
            dateLabel = IwsFieldReader.getString(n, "dateLabel");
        }
    }

    public static class Text2 implements Serializable {
        public String text;

        public Text2(ConfigNode n) {
            text = IwsFieldReader.getString(n, "text");
        }
    }

    public static class NewPayment implements Serializable {
        public String dateHint;
        public String footerText;
        public String footerTitle;

        public NewPayment(ConfigNode n) {
            dateHint = IwsFieldReader.getString(n, "dateHint");
            footerText = IwsFieldReader.getString(n, "footerText");
            footerTitle = IwsFieldReader.getString(n, "footerTitle");
        }
    }

    public static class LabelText implements Serializable {
        public String subText;
        public String text;

        public LabelText(ConfigNode n) {
            subText = IwsFieldReader.getString(n, "subText");
            text = IwsFieldReader.getString(n, "text");
        }
    }

    public static class TitleText implements Serializable {
        public String text;
        public String title;

        public TitleText(ConfigNode n) {
            text = IwsFieldReader.getString(n, "text");
            title = IwsFieldReader.getString(n, "title");
        }
    }

    public static class TransferOptions implements Serializable {
        public Boolean enabled;
        public Boolean numericEntry;
        public Boolean recipientEnabled;
        public String shareSelectionMethod;

        public TransferOptions(ConfigNode n) {
            enabled = IwsFieldReader.getBoolean(n, "enabled", false);
            numericEntry = IwsFieldReader.getBoolean(n, "numericEntry", false);
            recipientEnabled = IwsFieldReader.getBoolean(n, "recipientEnabled", false);
            shareSelectionMethod = IwsFieldReader.getString(n, "shareSelectionMethod");
        }
    }

    public static class FooterTitleBody implements Serializable {
        public String footerBody;
        public String footerTitle;

        public FooterTitleBody(ConfigNode n) {
            footerBody = IwsFieldReader.getString(n, "footerBody");
            footerTitle = IwsFieldReader.getString(n, "footerTitle");
        }
    }

    public static class HtmlFooter implements Serializable {
        public String baseUrl;
        public String html;

        public HtmlFooter(ConfigNode n) {
            baseUrl = IwsFieldReader.getString(n, "baseUrl");
            html = IwsFieldReader.getString(n, "html");
        }
    }

    public static class ShareSelection implements Serializable {
        public String shareAccountSelectionMethod;

        public ShareSelection(ConfigNode n) {
            shareAccountSelectionMethod = IwsFieldReader.getString(n, "shareAccountSelectionMethod");
        }
    }

    /**
     * Used for rootedDeviceConfig. intervalDays is an Integer read with null, so it can be null.
     */
    public static class HeaderConfig implements Serializable {
        public String mode;
        public Integer intervalDays;

        public HeaderConfig(ConfigNode n) {
            mode = IwsFieldReader.getString(n, "mode");
            intervalDays = IwsFieldReader.getInteger(n, "intervalDays", null);
        }
    }

    public static class CacheSettings implements Serializable {
        public String key;

        public CacheSettings(ConfigNode n) {
            key = IwsFieldReader.getString(n, "key");
        }
    }

    public static class MessagesPage implements Serializable {
        public HtmlStyle footer;

        public MessagesPage(ConfigNode n) {
            footer = new HtmlStyle(ConfigNode.child(n, "footer"));
        }
    }

    public static class HtmlStyle implements Serializable {
        public String content;
        public String style;

        public HtmlStyle(ConfigNode n) {
            content = IwsFieldReader.getString(n, "content");
            style = IwsFieldReader.getString(n, "style");
        }
    }

    /**
     * Reads url, plus the text of every message child into messages.
     */
    public static class PopUpNotifications implements Serializable {
        public String url;
        public List<String> messages;

        public PopUpNotifications(ConfigNode n) {
            url = IwsFieldReader.getString(n, "url");
            messages = new ArrayList<>();
            // Children without text are skipped, so messages never holds null.
            for (ConfigNode c : ConfigNode.children(n, "message")) if (c.text != null) messages.add(c.text);
        }
    }

    public static class QuickBalanceTitle implements Serializable {
        public String text;
        public String value;

        public QuickBalanceTitle(ConfigNode n) {
            text = IwsFieldReader.getString(n, "text");
            value = IwsFieldReader.getString(n, "value");
        }
    }

    /**
     * The string sits two levels down, at scanDateConfig.format.pattern: the format child first,
     * then its pattern key.
     */
    public static class ScanDateConfig implements Serializable {
        public Pattern format;

        public ScanDateConfig(ConfigNode n) {
            format = new Pattern(ConfigNode.child(n, "format"));
        }
    }

    /**
     * Inside this file, Pattern means this nested class. java.util.regex.Pattern would need its
     * full name here.
     */
    public static class Pattern implements Serializable {
        public String pattern;

        public Pattern(ConfigNode n) {
            pattern = IwsFieldReader.getString(n, "pattern");
        }
    }

    public static class LabelSubtitle implements Serializable {
        public String label;
        public String subtitle;

        public LabelSubtitle(ConfigNode n) {
            label = IwsFieldReader.getString(n, "label");
            subtitle = IwsFieldReader.getString(n, "subtitle");
        }
    }

    public static class LoginScreen implements Serializable {
        public FooterLink footer;

        public LoginScreen(ConfigNode n) {
            footer = new FooterLink(ConfigNode.child(n, "footer"));
        }
    }

    public static class FooterLink implements Serializable {
        public String text;
        public String link;

        public FooterLink(ConfigNode n) {
            text = IwsFieldReader.getString(n, "text");
            link = IwsFieldReader.getString(n, "link");
        }
    }

    /**
     * pinRequired is read with null, so unlike most Boolean fields here it can be null.
     */
    public static class WalletConfig implements Serializable {
        public Boolean pinRequired;

        public WalletConfig(ConfigNode n) {
            pinRequired = IwsFieldReader.getBoolean(n, "pinRequired", null);
        }
    }

    /**
     * The constructor reads nothing from n. ExternalApp below holds the fields that
     * ContactConfig.NativeAppEntry inherits.
     */
    public static class ExternalApps implements Serializable {

        public ExternalApps(ConfigNode n) {
        }

        public static class ExternalApp implements Serializable {

            public String name;
            public String packageName;
            
            /**
             * Package-private, so only code in com.cylavel.mfm.iws can call it.
             * ContactConfig.NativeAppEntry calls it through super.
             */
            ExternalApp(String name, String packageName) {
                this.name = name;
                this.packageName = packageName;
            }
        }
    }

    /**
     * The constructor reads nothing from n. The nested Branding is built directly by Auth.
     */
    public static class ChatConfig implements Serializable {

        public ChatConfig(ConfigNode n) {
        }

        public static class Branding implements Serializable {
            public Boolean disabled;
            public List<ChatConfig.Branding.Entry> entries;

            /**
             * disabled is read with false. Each entry child becomes an Entry holding a key and a
             * value, and the list is never null.
             */
            public Branding(ConfigNode n) {
                disabled = IwsFieldReader.getBoolean(n, "disabled", false);
                entries = new ArrayList<>();
                for (ConfigNode c : ConfigNode.children(n, "entry")) entries.add(new ChatConfig.Branding.Entry(c));
            }

            public static class Entry implements Serializable {
                public String key;
                public String value;

                public Entry(ConfigNode n) {
                    key = IwsFieldReader.getString(n, "key");
                    value = IwsFieldReader.getString(n, "value");
                }
            }
        }
    }

    /**
     * The constructors of NativeApps and of its NativeAppEntry read nothing from their node. Only
     * FieldSet below reads values.
     */
    public static class NativeApps implements Serializable {

        public NativeApps(ConfigNode n) {
        }

        public static class NativeAppEntry implements Serializable {

            public NativeAppEntry(ConfigNode n) {
            }

            public static class FieldSet implements Serializable {
                public List<NativeApps.NativeAppEntry.FieldSet.Field> fields;

                /**
                 * Each field child becomes a Field holding a name and a value. The list is created
                 * first, so it is never null.
                 */
                public FieldSet(ConfigNode n) {
                    fields = new ArrayList<>();
                    for (ConfigNode c : ConfigNode.children(n, "field")) fields.add(new NativeApps.NativeAppEntry.FieldSet.Field(c));
                }

                public static class Field implements Serializable {
                    public String name;
                    public String value;

                    public Field(ConfigNode n) {
                        name = IwsFieldReader.getString(n, "name");
                        value = IwsFieldReader.getString(n, "value");
                    }
                }
            }
        }
    }
}
