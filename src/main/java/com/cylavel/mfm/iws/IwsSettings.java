/*
 * Holds configuration as plain data: string constants, many package-private fields with defaults,
 * and nested classes that group related values; the shown code has no methods and does no parsing
 * or validation. Several string defaults are JavaScript expressions over an account object, and
 * the declared type of each field, not its name, decides what it holds. Fields without an
 * initializer start as null, including the Boolean and Integer wrappers, while those with one
 * start at the value shown. All nested classes are non-static inner classes, so each needs an
 * enclosing IwsSettings instance.
 */
package com.cylavel.mfm.iws;

import java.util.List;

public class IwsSettings {
    /**
     * Same literal as the designVersion default, so a fresh instance's designVersion equals
     * OLD_MARK.
     */
    public static final String OLD_MARK = "OLD";
    /**
     * MMMM is the full month name, d and h are unpadded day and 12-hour hour, and a is the AM/PM
     * marker. ConfigGroups.DateFormat repeats this literal rather than referring to it, so editing
     * one leaves the other unchanged.
     */
    public static final String DATE_TIME_FORMAT = "MMMM d, yyyy h:mm a";
    /**
     * ConfigGroups.ColorScheme repeats these color literals in its defaults instead of referring
     * to the constants.
     */
    public static final String COLOR_WHITE = "#FFFFFF";
    public static final String COLOR_GRAY = "#808080";
    public static final String COLOR_BLUE = "#50729F";
    public static final String SCREEN_NAME_KEY = "FINAME_APPTITLE_SCREENNAME";
    /**
     * PreventSettings.action and PreventRule.action both default to PREVENT_ACTION.
     */
    public static final String WARN_ACTION = "WARN";
    public static final String PREVENT_ACTION = "PREVENT";
    public static final String IGNORE_ACTION = "IGNORE";
    /**
     * Holds the same text as PREVENT_ACTION; both are identical compile-time string constants, so
     * equals and even == give the same result for either.
     */
    public static final String PREVENT_ACTION_ALT = "PREVENT";

    /**
     * The type decides the content: syncConfig holds AlertSettings, addressConfig holds
     * SyncSettings and contactConfig holds AddressSettings, so match by type when reading or
     * filling these.
     */
    AddressSettings contactConfig;
    AlertSettings syncConfig;
    SyncSettings addressConfig;
    AccountDisplayConfig menuConfig;
    String version;
    ValueHolder colorConfig;
    DateRange dateRangeConfig;
    ExternalAccountSettings externalAccountConfig;
    ConfigGroups ratingPromptConfig;
    StatusSettings listItemConfig;
    StatementItems statementConfig;
    StatementSettings statements;
    /**
     * No initializer, so these start as null, unlike the empty-string defaults further down.
     */
    String footerText, emptyMessage, errorMessage, warningMessage, headerTitle;
    ContactInfo contactInfo;
    ScreenTexts screenTexts;
    AccountLabels accountLabels;
    PaymentSettings paymentConfig;
    ToggleFlags toggleConfig;
    String serverTimeZone;
    KeyValue keyValue;
    NotificationFlag notificationConfig;
    Integer sequenceNumber;
    String defaultCurrency;
    ViewSettings viewConfig;
    ToggleSettings toggleSettings;
    MenuSettings creditlineConfig;
    String imageBaseUrl;
    PreventRule ruleConfig;
    PreventSettings preventConfig;
    FlagSettings flagConfig;
    ActionGroupConfig actionGroupConfig;
    CreditlineSettings groupConfig;
    ActionConfig alertConfig;
    EnabledFlag actionConfig;
    String supportEmail, supportPhone, termsUrl, privacyUrl, helpUrl;
    TextHolder labelConfig;
    ListSettings validationConfig;
    DisplaySettings dateConfig;
    AccountNameFormat displayConfig;
    RatingPromptSettings ratingConfig;
    StringListHolder statusConfig;
    AccountSettings accountConfig;
    LabelSettings labelSettings;
    ValidationRules validationRules;
    TransferSettings2 transferConfig;
    LimitSettings sessionStore;
    Label settingsStore;
    /**
     * A Boolean without an initializer is null, and unboxing it in a condition throws
     * NullPointerException.
     */
    Boolean enableBiometrics;
    NameHolder nameConfig;
    ConfigTree authConfig;
    String appName = "MFM";
    String appId = "1008";
    String skinName = "";
    String sessionPrefix = "";
    String sessionSuffix = "";
    String placeholderText = "";
    String defaultLocale = "";
    String nameSeparator = " ";
    /**
     * The + operator binds tighter than ||, so a non-empty descriptionHead is used alone: head
     * "Savings" gives "Savings", while an empty head with typeAbbreviation "CHK" and idSuffix
     * "1234" gives "CHK 1234".
     */
    String accountNameFormula = "account.descriptionHead || account.typeAbbreviation + \" \" + account.idSuffix";
    /**
     * Drops the first description part and joins the rest with HTML line breaks: ["Savings",
     * "Joint", "Primary"] becomes "Joint<br/>Primary", and a single part gives an empty string.
     */
    String accountDetailFormula = "account.descriptionParts.slice(1).join(\"<br/>\")";
    String accountIdSuffixFormula = "account.idSuffix";
    /**
     * Builds the same head-plus-suffix text as accountHeadFormula, then appends the colorized
     * balance only when defaultBalanceCurrencyValue is truthy; the trailing bare result; makes the
     * built string the script's completion value.
     */
    String accountBalanceFormula = "var result = (account.descriptionHead || account.typeAbbreviation) + \" \" + account.idSuffix;\nif (account.defaultBalanceCurrencyValue) {\n    result += \" \" + account.defaultBalanceCurrencyValue.colorizeAmount();\n}\nresult;";
    /**
     * Identical text to accountDetailFormula; each is a separate field, so changing one does not
     * change the other.
     */
    String accountDetailFormulaAlt = "account.descriptionParts.slice(1).join(\"<br/>\")";
    /**
     * The parentheses make idSuffix always appended, so head "Savings" with suffix "1234" gives
     * "Savings 1234", unlike accountNameFormula.
     */
    String accountHeadFormula = "(account.descriptionHead || account.typeAbbreviation) + ' ' + account.idSuffix";
    /**
     * These Booleans start at false, not null, so they can be unboxed before anything sets them.
     */
    Boolean isSecure = false, allowSave = false, rootDetection = false;
    Boolean emulatorDetection = false, debugFlag = false;
    String compareKey = "";
    String nameFormat = "";
    Boolean offlineFlag = false, autoLoginFlag = false, rememberMeFlag = false, showBadge = false;
    Boolean showHeader = true, showFooter = true;
    Boolean pagingFlag = false;
    String headerText = "";
    Boolean filteringFlag = false;
    Boolean sortingFlag = true;
    Boolean exportingFlag = false, headerVisible = false, footerVisible = false, loggingEnabled = false;
    Integer pageCount = 0;
    String footerNote = "";
    /**
     * Placeholders are the brace-wrapped names; with name "Rent" and memo "May", filling both
     * gives "Rent May".
     */
    String memoTemplate = "{name} {memo}";
    /**
     * Regular expression that matches text ending in P: "12P" matches, while "P12" and "12p" do
     * not, as the match is case-sensitive.
     */
    String pendingPattern = ".*P$";
    String welcomeText = "";
    String bannerText = "";
    String disclaimerText = "";
    Boolean showFingerprint = false, showPin = false, allowRemember = false, autoSubmit = false, requireAuth = false;
    /**
     * defaultNameLength further down has its own separate value of 15.
     */
    Integer maxNameLength = 15;
    /**
     * Starts equal to OLD_MARK because both hold the literal "OLD".
     */
    String designVersion = "OLD";
    Boolean showAccount = false, allowGuest = false, allowSignup = false, allowReset = false, allowSkip = false, allowRetry = false, showLogo = false, showCaption = false, useCache = false;
    Boolean showIcons = true, showTotals = true;
    Boolean resetOnLogin = false, forceRefresh = false, requireConfirm = false, showNotes = false, showSubtitle = false, allowEdit = false;
    Boolean expandable = true;
    Boolean allowDelete = false, allowReorder = false, collapsed = false, mustConfirm = false, allowCancel = false, showHelp = false, showRating = false;
    /**
     * Uses a padded 12-hour hour (hh), seconds, the AM/PM marker and the time zone in parentheses.
     */
    String timestampFormat = "MMM dd, yyyy hh:mm:ss a (z)";
    Boolean showBanner = false, autoRefresh = false, trackUsage = false, localeEnabled = false;
    /**
     * 300 seconds is five minutes; defaultTimeoutSeconds holds the same number in a separate
     * field.
     */
    Integer sessionTimeoutSeconds = 300;
    Integer retryLimit = 30;
    Boolean visibleFlag = false, strictFlag = false, trustedFlag = false, hideOnScroll = false;
    /**
     * Stores the enum constant's name, "USERNAME_ONLY", as a String, so compare it with
     * CredentialStorage values through name() rather than the enum itself.
     */
    String loginMode = CredentialStorage.USERNAME_ONLY.name();
    Boolean animate = false, includePending = false, offlineEnabled = false, debugEnabled = false, compatibilityMode = false;
    Integer defaultNameLength = 15;
    Integer defaultTimeoutSeconds = 300;
    Boolean modalMode = false, modalBlock = false, rememberDevice = false;

    /**
     * Non-static inner class: creating one outside IwsSettings needs an existing instance, as in
     * settings.new AccountDisplayConfig().
     */
    class AccountDisplayConfig {
        String title, name, format, template, hint;
        Boolean visible;
        AccountDisplayConfigList list;

        class AccountDisplayConfigList {
            List<String> entries;
        }
        Boolean flag1;
        String text1;
        String text2;
        String text3;
        String text4;
        String text5;
    }

    class NotificationFlag {
        Boolean enabled = true;
        Boolean flag1;
    }

    class LimitSettings {
        /**
         * minValue has no initializer of its own, but the chained assignment in maxValue's
         * initializer sets it, so both start at 30.
         */
        Integer minValue, maxValue = minValue = 30;
        Integer count1;
        Integer count2;
    }

    class TextHolder {
        String text;
        String text1;
    }

    class CreditlineSettings {
        String label = "Creditline";
        String text1;
    }

    class EnabledFlag {
        Boolean enabled = true;
        Boolean flag1;
    }

    class ActionConfig {
        ActionConfigDetail detail;

        class ActionConfigDetail {
            Boolean enabled;
            String message;
            Boolean flag1;
            String text1;
        }
    }

    class ActionGroupConfig {
        String name, title, description;
        ActionGroupItems items;

        class ActionGroupItems {
            List<String> values;
        }
        String text1;
        String text2;
        String text3;
    }

    class FlagSettings {
        Boolean enabled = false;
        Boolean flag1;
    }

    class PreventSettings {
        String message;
        String action = PREVENT_ACTION;
        String text1;
        String text2;
    }

    class PreventRule {
        String action = PREVENT_ACTION;
        Integer count = 0;
        Integer count1;
        String text1;
    }

    class TransferSettings2 {
        TransferSettingsDetail detail;
        /**
         * enabled starts true even though the allowed and required flags in detail start false.
         */
        Boolean enabled = true;

        class TransferSettingsDetail {
            String label;
            Boolean allowed = false, required = false;
            Boolean flag1;
            Boolean flag2;
            String text1;
        }
        Boolean flag1;
    }

    class ValidationRules {
        Boolean enabled = true;
        Boolean flag1;
    }

    class LabelSettings {
        SecondaryLabels secondary;
        PrimaryLabels primary;
        Integer minValue;
        /**
         * minValue is assigned inside maxValue's initializer, so both start at 0.
         */
        Integer maxValue = minValue = 0;

        class PrimaryLabels {
            String title = "";
            String text = "";
        }

        class SecondaryLabels {
            String title = "";
            String text = "";
        }
    }

    /**
     * Public, unlike the other nested types, but its fields and its nested item class stay
     * package-private.
     */
    public class AccountSettings {
        String title, subtitle;
        List<AccountSettingsItem> items;

        class AccountSettingsItem {
            String name, label;
            Integer minLength, maxLength, width, height, priority;
            String key, value, hint, format, pattern, mask;
            /**
             * enabled and required start false and order starts at 0; the length and size Integers
             * start as null.
             */
            Boolean enabled = false;
            Integer order = 0;
            Boolean required = false;
            Integer count1;
            Integer count2;
            Integer count3;
            Integer count4;
            Integer count5;
            Integer count6;
            Boolean flag1;
            Boolean flag2;
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
            String text6;
            String text7;
            String text8;
        }
        String text1;
        String text2;
    }

    class StringListHolder {
        String title;
        List<String> items;
        String text1;
    }

    class RatingPromptSettings {
        String note;
        Boolean enabled = false;
        /**
         * Defaults are 10 launches, 20 days, 10 sessions and at most 2 showings, with enabled
         * false.
         */
        Integer minLaunches = 10, minDays = 20, minSessions = 10;
        String message = "We want to hear your feedback. Please rate us in Google Play!";
        String title = "How are we doing?";
        String neverLabel = "Don't ask again";
        String rateLabel = "Rate us";
        String laterLabel = "Ask later";
        Integer maxShows = 2;
    }

    class ValueHolder {
        String value;
        String text1;
    }

    class DateRange {
        String start, end;
        Boolean inclusive;
        Boolean flag1;
        String text1;
        String text2;
    }

    class AccountNameFormat {
        /**
         * With idSuffix "1234" and descriptionHead "Savings" this expression gives "*1234
         * Savings"; template has no default and starts as null.
         */
        String template, defaultFormat = "\"*\" + account.idSuffix + \" \" + account.descriptionHead";
        String text1;
        String text2;
    }

    class DisplaySettings {
        String title, subtitle, icon, hint;
        /**
         * showTitle starts false while showSubtitle and showIcon start true; columns defaults to
         * 3.
         */
        Boolean showTitle = false, showSubtitle = true, showIcon = true;
        Integer columns = 3;
        Integer count1;
        Boolean flag1;
        Boolean flag2;
        Boolean flag3;
        String text1;
        String text2;
        String text3;
        String text4;
    }

    class ListSettings {
        ListSettingsItems items;
        Boolean enabled = true, sortable = true;
        /**
         * Defaults give a 120 by 50 size with enabled and sortable both true.
         */
        Integer width = 120, height = 50;

        class ListSettingsItems {
            List<ListSettingsItem> entries;

            class ListSettingsItem {
                String key, value, label, hint;
                String text1;
                String text2;
                String text3;
                String text4;
            }
        }
        Integer count1;
        Integer count2;
        Boolean flag1;
        Boolean flag2;
    }

    class ToggleFlags {
        Boolean enabled = false, visible = false;
        Boolean flag1;
        Boolean flag2;
    }

    class PaymentSettings {
        String title, message, note;
        PaymentSettingsFlags flags;
        /**
         * Starts visible and editable, neither required nor read-only.
         */
        Boolean required = false, readOnly = false, visible = true, editable = true;

        class PaymentSettingsFlags {
            Boolean enabled = false, visible = true;
            Boolean flag1;
            Boolean flag2;
        }
        Boolean flag1;
        Boolean flag2;
        Boolean flag3;
        Boolean flag4;
        String text1;
        String text2;
        String text3;
    }

    class AccountLabels {
        String name, label, format, hint;
        Boolean enabled = false;
        Boolean flag1;
        String text1;
        String text2;
        String text3;
        String text4;
    }

    class ScreenTexts {
        String title, subtitle, body, footer, hint, button, link, caption, label, prefix, suffix;
        Boolean hidden = false, locked = false, optional = false, visible = true, dismissible = false;
        Boolean flag1;
        Boolean flag2;
        Boolean flag3;
        Boolean flag4;
        Boolean flag5;
        String text1;
        String text10;
        String text11;
        String text2;
        String text3;
        String text4;
        String text5;
        String text6;
        String text7;
        String text8;
        String text9;
    }

    class KeyValue {
        String key;
        String value;
        String text1;
        String text2;
    }

    class StatementSettings {
        List<StatementEntry> entries;

        class StatementEntry {
            String id, type, title;
            List<LineBlock> lines;
            List<SectionBlock> sections;
            SummaryBlock summary;
            String label;
            Boolean visible;
            String note;
            Boolean locked;
            String footer, caption;
            HeaderBlock header;
            String icon;
            DetailBlock detail;
            Boolean expanded = false, highlighted = false, selected = false;

            class HeaderBlock {
                String title;
                List<HeaderRow> rows;

                class HeaderRow {
                    String label, value;
                }
            }

            class SummaryBlock {
                List<SummaryItem> items;

                class SummaryItem {
                    String key, value;
                }
            }

            class SectionBlock {
                String name, text;
                List<String> tags;
            }

            class LineBlock {
                String key, text;
                Boolean visible;
                /**
                 * Each line block starts with kind "BODY"; visible has no default and is null.
                 */
                String kind = "BODY";
            }

            class DetailBlock {
                DetailValues body;

                class DetailValues {
                    List<String> values;
                }
            }
            Boolean flag1;
            Boolean flag2;
            Boolean flag3;
            Boolean flag4;
            Boolean flag5;
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
            String text6;
            String text7;
            String text8;
            class Extra {
                class ExtraSub {
                    String text1;
                    String text2;
                }
            }
            class Fourth {
                class FourthSub {
                }
            }
            class Second {
                String text1;
                String text2;
            }
            class Sub {
                String text1;
                class SubItem {
                    String text1;
                    String text2;
                }
            }
            class Third {
                Boolean flag1;
                String text1;
                String text2;
                String text3;
            }
        }
    }

    class StatementItems {
        List<StatementItem> items;

        class StatementItem {
            String id;
            ItemHeader header;
            String type;
            List<ItemRow> rows;

            class ItemHeader {
                String title;
                List<ItemCell> cells;

                class ItemCell {
                    String key, value;
                }
            }

            class ItemRow {
                String name, value;
                Boolean visible;
            }
            String text1;
            String text2;
            class Extra {
                Boolean flag1;
                String text1;
                String text2;
            }
            class Sub {
                String text1;
                class SubItem {
                    String text1;
                    String text2;
                }
            }
        }
    }

    /**
     * Most string fields in these groups start as "" rather than null, but ConfigItem's title,
     * subtitle, body and footer, ConfigEntry's first, second and third, and ColorScheme's primary
     * and secondary start as null.
     */
    class ConfigGroups {
        HeaderPair header;
        FooterPair footer;
        BannerPair banner;
        TipPair tips;
        ConfigEntry layout;
        LabelPair labels;
        CounterPair counters;
        TextPair texts;
        DateFormat dates;
        ConfigItem items;
        BadgeItem badges;
        ColorScheme colors;
        LinkItem links;
        FieldPair ranges;
        StatusSettings statuses;
        NamePair notifications;
        TitlePair prevent;
        KeyPair pairs;

        class KeyPair {
            String key = "", value = "";
        }

        class TitlePair {
            String title = "", subtitle = "";
        }

        class NamePair {
            String name = "", label = "";
        }

        class FieldPair {
            String field = "", hint = "";
        }

        class LinkItem {
            String url = "";
        }

        class ColorScheme {
            /**
             * background holds the same literal as COLOR_WHITE, text and border as COLOR_GRAY, and
             * accent and highlight as COLOR_BLUE.
             */
            String primary = null, secondary = null, background = "#FFFFFF", text = "#808080", border = "#808080", accent = "#50729F", highlight = "#50729F";
        }

        class BadgeItem {
            String name = "";
        }

        class ConfigItem {
            String title, subtitle, body, footer, label = "", hint = "";
            Boolean enabled = false;
        }

        class DateFormat {
            /**
             * Same literal as DATE_TIME_FORMAT, kept as a separate copy.
             */
            String pattern = "MMMM d, yyyy h:mm a";
        }

        class TextPair {
            String text = "", label = "";
        }

        class CounterPair {
            String key = "", value = "";
        }

        class LabelPair {
            String label = "", value = "";
        }

        class ConfigEntry {
            String key = "", value = "";
            String first = null, second = null, third = null;
        }

        class TipPair {
            String name = "", value = "";
        }

        class BannerPair {
            String first = "", second = "", third = "";
        }

        class FooterPair {
            String key = "", value = "";
        }

        class HeaderPair {
            String key = "", value = "";
        }
        class Group1 {
            String text1;
            String text2;
        }
        class Group10 {
            String text1;
            String text2;
        }
        class Group11 {
            String text1;
            String text2;
        }
        class Group12 {
            String text1;
            String text2;
        }
        class Group13 {
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
        }
        class Group14 {
            String text1;
            String text2;
        }
        class Group15 {
            String text1;
            String text2;
            String text3;
        }
        class Group16 {
            String text1;
            String text2;
        }
        class Group17 {
            String text1;
            String text2;
        }
        class Group2 {
            String text1;
            String text2;
        }
        class Group3 {
            String text1;
            String text2;
        }
        class Group4 {
            String text1;
            String text2;
        }
        class Group5 {
            String text1;
        }
        class Group6 {
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
            String text6;
            String text7;
        }
        class Group7 {
            String text1;
        }
        class Group8 {
            Boolean flag1;
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
            String text6;
        }
        class Group9 {
            String text1;
        }
    }

    class StatusSettings {
        ApprovedStatuses approvedStatuses;
        PassedStatuses passedStatuses;
        StatusFlags flags;
        /**
         * The + operator binds tighter than ||, so an empty friendlyAccountName with accountId
         * "ABC123456789" gives "****456789", since slice(-6) keeps the last six characters.
         */
        String label = "", displayName = "friendlyAccountName || \"****\" + accountId.slice(-6)";
        Boolean showAll = false;

        class StatusFlags {
            Boolean hidden = false;
        }

        class PassedStatuses {
            /**
             * Items are separated by a comma and a space, so splitting on the comma alone leaves a
             * leading space on every item after the first.
             */
            String passed = "Passed", pending = "Pending, NeedsReview, Needs Review", review = "Review";
        }

        class ApprovedStatuses {
            /**
             * Pending and Needs Review appear both in submitted here and in
             * PassedStatuses.pending.
             */
            String approved = "Approved, Accepted, Complete, Transmitted, Deposited", submitted = "Submitted, Deposit Received, Pending, Needs Review", cancelled = "Cancelled, Rejected";
        }
        Boolean flag1;
        String text1;
        String text2;
        class Flags {
            Boolean flag1;
        }
        class Labels {
            String text1;
            String text2;
            String text3;
        }
        class Notes {
            String text1;
            String text2;
            String text3;
        }
    }

    class ExternalAccountSettings {
        String label, title, prefix = "", suffix = "";
        /**
         * maxDays of 365 covers one year of days; maxLength of 256 differs from amountLength of
         * 255.
         */
        Integer minLength = 0, maxLength = 256, maxDays = 365;
        String separator = "";
        /**
         * The allowed amount range by default runs from 0.1 to 10000.0.
         */
        Double maxAmount = 10000.0, minAmount = .1;
        Integer amountLength = 255;
        String digits = "0123456789";
        Integer nameLength;
        /**
         * The chained assignment sets nameLength too, so both start at 9.
         */
        Integer nameLimit = nameLength = 9;
        /**
         * typeList has five comma-separated slots with two empty ones; String.split(",") gives
         * ["Checking", "Savings", "", "", "Loan"], putting Loan at index 4.
         */
        String accountTemplate = "{BankName} {AccountNumber}", typeList = "Checking,Savings,,,Loan";
        /**
         * maxTypes defaults to 3 and idLength to 17 characters.
         */
        Integer maxTypes = 3, idLength = 17;
        String idDigits = "0123456789", emptyText = "none";
    }

    class ContactInfo {
        String name;
        String phone = "", email = "", address = "", hours = "";
        String text1;
        String text2;
        String text3;
        String text4;
        String text5;
    }

    class ToggleSettings {
        Boolean enabled = false;
        Boolean visible = false;
        Boolean flag1;
        Boolean flag2;
    }

    class ViewSettings {
        ViewSettingsFlags flags;

        class ViewSettingsFlags {
            Boolean hidden = false;
            Boolean enabled = true;
            Boolean visible = true;
            Boolean editable = true;
            Boolean readOnly = false;
            String idLabel = "ID";
            Boolean flag1;
            Boolean flag2;
            Boolean flag3;
            Boolean flag4;
            Boolean flag5;
            String text1;
        }
    }

    class MenuSettings {
        MenuItem2 item;
        String title;

        class MenuItem2 {
            Boolean visible;
            String label;
            Boolean flag1;
            String text1;
        }
        String text1;
    }

    class Label {
        String text;
        String key;
        String text1;
        String text2;
    }

    class SyncSettings {
        SyncSchedule schedule;
        SyncItems items;
        /**
         * 86400 seconds is 24 hours.
         */
        Integer intervalSeconds = 86400;

        class SyncItems {
            List<SyncItem> entries;

            class SyncItem {
                String key, value;
                String text1;
                String text2;
            }
        }

        class SyncSchedule {
            String start, end, days, time, zone;
            String text1;
            String text2;
            String text3;
            String text4;
            String text5;
        }
        Integer count1;
    }

    class AlertSettings {
        List<AlertItem> items;

        class AlertItem {
            String title, message;
            String text1;
            String text2;
        }
    }

    class NameValuePair {
        String name, value;
        String text1;
        String text2;
    }

    class AddressSettings {
        /**
         * Three independent name-value pairs, each null until assigned.
         */
        NameValuePair primary, secondary, tertiary;
    }

    class NameHolder {
        String name;
        String text1;
    }

    class ConfigTree {
        List<ConfigBranch> branches;

        class ConfigBranch {
            List<ConfigLeaf> leaves;

            class ConfigLeaf {
                String key;
                String label;
                String value;
                String hint;
                String format;
                String pattern;
                String help;
                String text1;
                String text2;
                String text3;
                String text4;
                String text5;
                String text6;
                String text7;
            }
        }
    }
    /**
     * None of the fields below has an initializer, so every Boolean and Integer here starts as
     * null.
     */
    String accountNameTemplate;
    String accountSuffixPattern;
    Boolean allowExport;
    Boolean allowFilter;
    Boolean allowPrint;
    Boolean allowSearch;
    Boolean allowShare;
    Boolean autoRefreshEnabled;
    Boolean badgeEnabled;
    Boolean bannerEnabled;
    Boolean betaEnabled;
    String buildNumber;
    Boolean cacheEnabled;
    String captionText;
    Boolean cardEnabled;
    String clientId;
    Boolean clipEnabled;
    Boolean clipText;
    Integer columnCount;
    Boolean columnEnabled;
    Boolean compactViewEnabled;
    Boolean darkModeEnabled;
    Boolean debugMode;
    String defaultMark;
    Boolean deleteEnabled;
    Boolean dividerEnabled;
    Boolean editEnabled;
    String emptyHint;
    String emptyLabel;
    Boolean expiryEnabled;
    Boolean exportEnabled;
    Boolean fadeEnabled;
    Boolean fadeText;
    String fallbackLocale;
    Boolean filterEnabled;
    String footerLabel;
    Boolean gridEnabled;
    String headerLabel;
    Boolean iconEnabled;
    Boolean legacyEnabled;
    Boolean listEnabled;
    String localeOverride;
    Boolean logEnabled;
    Integer maxRetries;
    Boolean notifyEnabled;
    Boolean notifyOnLogin;
    Boolean offlineMode;
    String packageName;
    String pageFooter;
    String pageHeader;
    String pageLabel;
    String pageTitle;
    Boolean pinLock;
    Boolean pollingEnabled;
    Boolean previewEnabled;
    Boolean printEnabled;
    Boolean pushEnabled;
    Boolean resumeEnabled;
    Boolean retryEnabled;
    Boolean rewardsEnabled;
    Integer rowCount;
    Boolean rowEnabled;
    Boolean searchEnabled;
    Boolean selectorEnabled;
    String serverUrl;
    Boolean sessionEnabled;
    Integer sessionLimit;
    Boolean shadowEnabled;
    Boolean showHintsEnabled;
    Boolean sortEnabled;
    Boolean stickyEnabled;
    Boolean strictHosts;
    Boolean strictMode;
    String subtitleText;
    String supportUrl;
    Boolean syncEnabled;
    Boolean trustedHosts;
    Boolean trustedMode;
    Boolean tutorialEnabled;
    String vendorName;
    Boolean verboseLogging;
    Boolean wrapEnabled;
    Boolean wrapLines;
    Boolean zoomAllowed;
    Boolean zoomEnabled;
    class ColorSettings {
        Integer count1;
        Integer count2;
        Integer count3;
        Integer count4;
        Integer count5;
        Integer count6;
        Integer count7;
        Integer count8;
        Double ratio1;
        Double ratio2;
        String text1;
        String text10;
        String text2;
        String text3;
        String text4;
        String text5;
        String text6;
        String text7;
        String text8;
        String text9;
    }
    class OptionSettings {
        Integer count1;
        Integer count2;
        Integer count3;
        Integer count4;
        Boolean flag1;
        String text1;
        String text2;
        String text3;
        String text4;
        String text5;
        String text6;
    }
    class ReportSettings {
        Integer count1;
        Integer count2;
        class ReportColumns {
            String text1;
            String text2;
        }
        class ReportLabels {
            String text1;
            String text2;
        }
    }
}
