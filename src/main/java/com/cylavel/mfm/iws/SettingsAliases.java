/*
 * Builds one IwsSettings object when the class is first initialized and copies its field values
 * into package-visible static fields, so other code in the package can read them as plain statics.
 * Each nested alias class creates its own instance of one IwsSettings inner class and copies that
 * instance's fields in the same way. Each such instance is bound either to the shared settings
 * object or to its parent alias's holder. Nested classes initialize separately and only on first
 * use. Each one's initializer reaches up through the holder chain, so every enclosing holder and
 * the shared settings object exist before it does. The text fields and small holder classes at the
 * end take no values from IwsSettings.
 */
package com.cylavel.mfm.iws;

/**
 * Static copies of the values held by {@link IwsSettings} and its inner groups.
 */
class SettingsAliases {

    /**
     * Created once, during SettingsAliases' static initialization. Static initializers run in
     * source order, so this field must stay above every field that reads it, and Java rejects a
     * forward reference to it by simple name. If the IwsSettings constructor throws,
     * initialization fails with ExceptionInInitializerError, and every later use of
     * SettingsAliases throws NoClassDefFoundError. That includes writes to the text fields near
     * the end of the class.
     */
    private static final IwsSettings settings = new IwsSettings();

    /**
     * Each copy holds the value settings had at class initialization, and the fields are not
     * final. Assigning a new value here does not change settings, and a later change to the
     * settings field is not seen here. For String fields the copy is the same String reference.
     */
    static String appName = settings.appName;
    static String appId = settings.appId;
    static String vendorName = settings.vendorName;
    static String packageName = settings.packageName;
    static String buildNumber = settings.buildNumber;
    static String serverUrl = settings.serverUrl;
    static String clientId = settings.clientId;
    static String supportUrl = settings.supportUrl;
    static String accountNameFormula = settings.accountNameFormula;
    static String accountDetailFormula = settings.accountDetailFormula;
    static String accountIdSuffixFormula = settings.accountIdSuffixFormula;
    static String accountBalanceFormula = settings.accountBalanceFormula;
    static String accountDetailFormulaAlt = settings.accountDetailFormulaAlt;
    static String accountHeadFormula = settings.accountHeadFormula;

    /**
     * These are Boolean wrappers, not boolean. If a source field is null, the copy is null too,
     * and using it directly in an if or with ! unboxes it and throws NullPointerException.
     * Boolean.TRUE.equals(notifyEnabled) instead reads null as false.
     */
    static Boolean notifyEnabled = settings.notifyEnabled;
    static Boolean darkModeEnabled = settings.darkModeEnabled;
    static Boolean compactViewEnabled = settings.compactViewEnabled;
    static Boolean showHintsEnabled = settings.showHintsEnabled;
    static Boolean autoRefreshEnabled = settings.autoRefreshEnabled;

    /**
     * Both locale strings are copied as they stand; nothing here chooses between them or checks
     * their format.
     */
    static String localeOverride = settings.localeOverride;
    static String fallbackLocale = settings.fallbackLocale;

    /**
     * debugMode and offlineMode, and the similar debugEnabled and offlineEnabled further down,
     * each read their own IwsSettings field. None is derived from another, so their values can
     * differ.
     */
    static Boolean debugMode = settings.debugMode;
    static Boolean offlineMode = settings.offlineMode;
    static Boolean verboseLogging = settings.verboseLogging;
    static Boolean strictMode = settings.strictMode;
    static Boolean trustedMode = settings.trustedMode;

    static Boolean rememberDevice = settings.rememberDevice;
    static Boolean pinLock = settings.pinLock;

    /**
     * headerText and the later headerLabel, pageHeader and pageTitle are copied from separate
     * settings fields, and none falls back to another here.
     */
    static String headerText = settings.headerText;
    static Boolean showFooter = settings.showFooter;

    static Boolean allowExport = settings.allowExport;
    static Boolean allowPrint = settings.allowPrint;
    static Boolean allowShare = settings.allowShare;
    static Boolean allowSearch = settings.allowSearch;
    static Boolean allowFilter = settings.allowFilter;

    static String defaultCurrency = settings.defaultCurrency;
    static String defaultLocale = settings.defaultLocale;

    /**
     * Integer wrapper, with the same null caveat as the Booleans. An expression such as
     * sessionLimit + 1 throws NullPointerException when the source was null.
     */
    static Integer sessionLimit = settings.sessionLimit;

    static String headerLabel = settings.headerLabel;
    static String accountNameTemplate = settings.accountNameTemplate;
    static String accountSuffixPattern = settings.accountSuffixPattern;
    static String footerLabel = settings.footerLabel;
    static String subtitleText = settings.subtitleText;
    static String captionText = settings.captionText;

    static Boolean offlineEnabled = settings.offlineEnabled;
    static Boolean syncEnabled = settings.syncEnabled;
    static Boolean cacheEnabled = settings.cacheEnabled;
    static Boolean retryEnabled = settings.retryEnabled;
    static Boolean logEnabled = settings.logEnabled;

    /**
     * No range or sign check is applied. A zero, negative or null value passes through unchanged
     * to whoever reads these.
     */
    static Integer maxNameLength = settings.maxNameLength;
    static Integer maxRetries = settings.maxRetries;

    /**
     * defaultMark is copied as a raw String with no trimming or validation.
     */
    static String defaultMark = settings.defaultMark;
    static Boolean strictHosts = settings.strictHosts;
    static Boolean trustedHosts = settings.trustedHosts;
    static Boolean debugEnabled = settings.debugEnabled;
    static Boolean betaEnabled = settings.betaEnabled;
    static Boolean previewEnabled = settings.previewEnabled;
    static Boolean searchEnabled = settings.searchEnabled;
    static Boolean filterEnabled = settings.filterEnabled;
    static Boolean exportEnabled = settings.exportEnabled;
    static Boolean printEnabled = settings.printEnabled;
    static Boolean pushEnabled = settings.pushEnabled;

    static String pageTitle = settings.pageTitle;
    static String pageFooter = settings.pageFooter;
    static String pageHeader = settings.pageHeader;
    static String pageLabel = settings.pageLabel;
    static String emptyHint = settings.emptyHint;

    static Boolean gridEnabled = settings.gridEnabled;
    static Boolean cardEnabled = settings.cardEnabled;
    static Boolean badgeEnabled = settings.badgeEnabled;
    static Boolean dividerEnabled = settings.dividerEnabled;
    static Boolean iconEnabled = settings.iconEnabled;
    static Boolean bannerEnabled = settings.bannerEnabled;
    static Boolean wrapEnabled = settings.wrapEnabled;
    static Boolean clipEnabled = settings.clipEnabled;
    static Boolean fadeEnabled = settings.fadeEnabled;
    static Boolean zoomEnabled = settings.zoomEnabled;
    static Boolean sortEnabled = settings.sortEnabled;
    static Boolean listEnabled = settings.listEnabled;
    static Boolean rowEnabled = settings.rowEnabled;
    static Boolean columnEnabled = settings.columnEnabled;
    static Boolean shadowEnabled = settings.shadowEnabled;

    /**
     * Copied as an unparsed String. An invalid pattern therefore fails only where a caller hands
     * it to a formatter, not at class initialization.
     */
    static String timestampFormat = settings.timestampFormat;
    static Boolean notifyOnLogin = settings.notifyOnLogin;
    static Boolean tutorialEnabled = settings.tutorialEnabled;
    static Boolean legacyEnabled = settings.legacyEnabled;
    static Boolean pollingEnabled = settings.pollingEnabled;
    /**
     * sessionTimeoutSeconds and retryLimit are separate Integer copies, distinct from maxRetries
     * and sessionLimit above, and each can differ.
     */
    static Integer sessionTimeoutSeconds = settings.sessionTimeoutSeconds;
    static Integer retryLimit = settings.retryLimit;
    static Boolean zoomAllowed = settings.zoomAllowed;
    static Boolean selectorEnabled = settings.selectorEnabled;
    static String emptyLabel = settings.emptyLabel;
    static Boolean editEnabled = settings.editEnabled;
    static Boolean deleteEnabled = settings.deleteEnabled;
    static String loginMode = settings.loginMode;
    static String imageBaseUrl = settings.imageBaseUrl;
    static Boolean rewardsEnabled = settings.rewardsEnabled;
    static Boolean sessionEnabled = settings.sessionEnabled;
    static Boolean expiryEnabled = settings.expiryEnabled;
    static Boolean resumeEnabled = settings.resumeEnabled;
    /**
     * Contact strings are copied unchecked. ContactAliases further down copies a different set
     * from IwsSettings.ContactInfo.
     */
    static String supportEmail = settings.supportEmail;
    static Boolean stickyEnabled = settings.stickyEnabled;
    static String supportPhone = settings.supportPhone;
    static String termsUrl = settings.termsUrl;
    static String privacyUrl = settings.privacyUrl;
    static String helpUrl = settings.helpUrl;
    static Integer rowCount = settings.rowCount;
    static Integer columnCount = settings.columnCount;
    static Boolean wrapLines = settings.wrapLines;
    static Boolean clipText = settings.clipText;
    static Boolean fadeText = settings.fadeText;
    static Boolean enableBiometrics = settings.enableBiometrics;

    /**
     * settings.new AccountDisplayConfig() creates an inner-class instance whose enclosing instance
     * is settings. This runs when ProfileAliases is first used, and reading settings there
     * initializes SettingsAliases first if it has not been.
     */
    static class ProfileAliases {
        /**
         * A fresh instance per alias class. It is not the same object as any AccountDisplayConfig
         * that settings itself may hold, so the copies below reflect what a newly built
         * AccountDisplayConfig contains.
         */
        private static final IwsSettings.AccountDisplayConfig holder = settings.new AccountDisplayConfig();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
        static String text5 = holder.text5;
        static Boolean flag1 = holder.flag1;

        static class Detail {
            /**
             * Inside Detail the simple name holder means Detail's own field, so the parent
             * instance must be named as ProfileAliases.holder. Without the qualifier this would be
             * a self-reference in an initializer and would not compile. Loading Detail builds the
             * list object and copies nothing.
             */
            private static final IwsSettings.AccountDisplayConfig.AccountDisplayConfigList holder = ProfileAliases.holder.new AccountDisplayConfigList();
        }
    }

    static class ValidationAliases {
        /**
         * ValidationAliases and the one-level classes after it follow the same pattern. Each is
         * built independently and only when that class is first touched, so using one of them does
         * not construct the others.
         */
        private static final IwsSettings.ValidationRules holder = settings.new ValidationRules();

        static Boolean flag1 = holder.flag1;
    }

    static class LimitAliases {
        private static final IwsSettings.LimitSettings holder = settings.new LimitSettings();

        static Integer count1 = holder.count1;
        static Integer count2 = holder.count2;
    }

    static class ValueAliases {
        private static final IwsSettings.ValueHolder holder = settings.new ValueHolder();

        static String text1 = holder.text1;
    }

    static class CreditlineAliases {
        private static final IwsSettings.CreditlineSettings holder = settings.new CreditlineSettings();

        static String text1 = holder.text1;
    }

    static class EnabledFlagAliases {
        private static final IwsSettings.EnabledFlag holder = settings.new EnabledFlag();

        static Boolean flag1 = holder.flag1;
    }

    static class SessionAliases {
        /**
         * SessionAliases holds no copies of its own; its holder is read only by Detail's
         * initializer. Reading SessionAliases.Detail.flag1 initializes Detail, which reads
         * SessionAliases.holder and so initializes SessionAliases, which in turn reads settings.
         */
        private static final IwsSettings.ActionConfig holder = settings.new ActionConfig();

        static class Detail {
            private static final IwsSettings.ActionConfig.ActionConfigDetail holder = SessionAliases.holder.new ActionConfigDetail();

            static Boolean flag1 = holder.flag1;
            static String text1 = holder.text1;
        }
    }

    static class ReportAliases {
        /**
         * Built from ActionGroupConfig, not ReportSettings. ReportSettings is copied by
         * ReportSettingsAliases further down.
         */
        private static final IwsSettings.ActionGroupConfig holder = settings.new ActionGroupConfig();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;

        static class Detail {
            private static final IwsSettings.ActionGroupConfig.ActionGroupItems holder = ReportAliases.holder.new ActionGroupItems();
        }
    }

    static class FlagAliases {
        private static final IwsSettings.FlagSettings holder = settings.new FlagSettings();

        static Boolean flag1 = holder.flag1;
    }

    static class PreventAliases {
        /**
         * PreventAliases and PreventRuleAliases wrap two different inner types, PreventSettings
         * and PreventRule, so their same-named text fields are unrelated.
         */
        private static final IwsSettings.PreventSettings holder = settings.new PreventSettings();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
    }

    static class PreventRuleAliases {
        private static final IwsSettings.PreventRule holder = settings.new PreventRule();

        static String text1 = holder.text1;
        static Integer count1 = holder.count1;
    }

    static class Transfer2Aliases {
        /**
         * Built from TransferSettings2. TransferAliases further down is built from ViewSettings,
         * so the two have unrelated sources.
         */
        private static final IwsSettings.TransferSettings2 holder = settings.new TransferSettings2();

        static Boolean flag1 = holder.flag1;

        static class Detail {
            private static final IwsSettings.TransferSettings2.TransferSettingsDetail holder = Transfer2Aliases.holder.new TransferSettingsDetail();

            /**
             * This flag1 is copied from the TransferSettingsDetail instance, not from
             * Transfer2Aliases.holder. It can differ from Transfer2Aliases.flag1.
             */
            static Boolean flag1 = holder.flag1;
            static String text1 = holder.text1;
            static Boolean flag2 = holder.flag2;
        }
    }

    static class StringListAliases {
        private static final IwsSettings.StringListHolder holder = settings.new StringListHolder();

        static String text1 = holder.text1;
    }

    static class NotificationAliases {
        private static final IwsSettings.NotificationFlag holder = settings.new NotificationFlag();

        static Boolean flag1 = holder.flag1;
    }

    static class ReportSettingsAliases {
        private static final IwsSettings.ReportSettings holder = settings.new ReportSettings();

        static Integer count1 = holder.count1;
        static Integer count2 = holder.count2;

        /**
         * This is ReportSettingsAliases.Columns, a different class from the top-level
         * SettingsAliases.Columns near the end, which takes nothing from settings. References from
         * other classes have to qualify which one they mean.
         */
        static class Columns {
            private static final IwsSettings.ReportSettings.ReportColumns holder = ReportSettingsAliases.holder.new ReportColumns();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Labels {
            /**
             * Likewise distinct from ListingAliases.Labels. Both build their own object from a
             * different IwsSettings inner type.
             */
            private static final IwsSettings.ReportSettings.ReportLabels holder = ReportSettingsAliases.holder.new ReportLabels();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }
    }

    static class OptionAliases {
        /**
         * Each copy reads the holder field of the same name, so text1 here is holder.text1 and
         * count1 is holder.count1. The numbered names belong to each holder, so text1 in one alias
         * class has no tie to text1 in another.
         */
        private static final IwsSettings.OptionSettings holder = settings.new OptionSettings();

        static Boolean flag1 = holder.flag1;
        static Integer count1 = holder.count1;
        static Integer count2 = holder.count2;
        static Integer count3 = holder.count3;
        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
        static String text5 = holder.text5;
        static String text6 = holder.text6;
        static Integer count4 = holder.count4;
    }

    static class TextAliases {
        private static final IwsSettings.TextHolder holder = settings.new TextHolder();

        static String text1 = holder.text1;
    }

    static class DateRangeAliases {
        private static final IwsSettings.DateRange holder = settings.new DateRange();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static Boolean flag1 = holder.flag1;
    }

    static class AccountNameAliases {
        /**
         * Built from AccountNameFormat. The top-level accountNameTemplate and accountNameFormula
         * come from other settings fields.
         */
        private static final IwsSettings.AccountNameFormat holder = settings.new AccountNameFormat();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
    }

    static class DisplayAliases {
        private static final IwsSettings.DisplaySettings holder = settings.new DisplaySettings();

        static Boolean flag1 = holder.flag1;
        static Boolean flag2 = holder.flag2;
        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static Boolean flag3 = holder.flag3;
        static Integer count1 = holder.count1;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
    }

    static class BillingAliases {
        /**
         * Built from ListSettings. A first read of BillingAliases.Items.Item.text1 initializes
         * Item, which reads Items.holder and initializes Items, which reads BillingAliases.holder
         * and initializes BillingAliases, which reads settings. The objects are therefore
         * constructed outermost first: settings, then ListSettings, ListSettingsItems and
         * ListSettingsItem.
         */
        private static final IwsSettings.ListSettings holder = settings.new ListSettings();

        static Boolean flag1 = holder.flag1;
        static Boolean flag2 = holder.flag2;
        static Integer count1 = holder.count1;
        static Integer count2 = holder.count2;

        static class Items {
            /**
             * Items copies nothing. Its holder serves only as the enclosing instance for Item's
             * ListSettingsItem.
             */
            private static final IwsSettings.ListSettings.ListSettingsItems holder = BillingAliases.holder.new ListSettingsItems();

            static class Item {
                private static final IwsSettings.ListSettings.ListSettingsItems.ListSettingsItem holder = Items.holder.new ListSettingsItem();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
                static String text3 = holder.text3;
                static String text4 = holder.text4;
            }
        }
    }

    static class ToggleAliases {
        private static final IwsSettings.ToggleSettings holder = settings.new ToggleSettings();

        static Boolean flag1 = holder.flag1;
        static Boolean flag2 = holder.flag2;
    }

    static class PaymentAliases {
        private static final IwsSettings.PaymentSettings holder = settings.new PaymentSettings();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static Boolean flag1 = holder.flag1;
        static String text3 = holder.text3;
        static Boolean flag2 = holder.flag2;
        static Boolean flag3 = holder.flag3;
        static Boolean flag4 = holder.flag4;

        static class Flags {
            /**
             * PaymentAliases.Flags.flag1 comes from PaymentSettingsFlags, not PaymentSettings. It
             * can differ from PaymentAliases.flag1.
             */
            private static final IwsSettings.PaymentSettings.PaymentSettingsFlags holder = PaymentAliases.holder.new PaymentSettingsFlags();

            static Boolean flag1 = holder.flag1;
            static Boolean flag2 = holder.flag2;
        }
    }

    static class AccountLabelsAliases {
        private static final IwsSettings.AccountLabels holder = settings.new AccountLabels();

        static String text1 = holder.text1;
        static Boolean flag1 = holder.flag1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
    }

    static class ScreenTextsAliases {
        /**
         * Texts and flags are interleaved, but each line reads only holder. Reordering them
         * changes no value, because none depends on another copy.
         */
        private static final IwsSettings.ScreenTexts holder = settings.new ScreenTexts();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
        static String text5 = holder.text5;
        static Boolean flag1 = holder.flag1;
        static String text6 = holder.text6;
        static Boolean flag2 = holder.flag2;
        static String text7 = holder.text7;
        static String text8 = holder.text8;
        static String text9 = holder.text9;
        static Boolean flag3 = holder.flag3;
        static Boolean flag4 = holder.flag4;
        static Boolean flag5 = holder.flag5;
        static String text10 = holder.text10;
        static String text11 = holder.text11;
    }

    static class KeyValueAliases {
        /**
         * One pair from KeyValue. NameValueAliases further down copies from the separate
         * NameValuePair type.
         */
        private static final IwsSettings.KeyValue holder = settings.new KeyValue();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
    }

    static class ArchiveAliases {
        /**
         * Built from StatementSettings and copies nothing at this level. The deepest chain runs
         * SubItem to Sub to Entry to ArchiveAliases to settings, so reading
         * Entry.Sub.SubItem.text1 constructs five objects.
         */
        private static final IwsSettings.StatementSettings holder = settings.new StatementSettings();

        static class Entry {
            private static final IwsSettings.StatementSettings.StatementEntry holder = ArchiveAliases.holder.new StatementEntry();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static Boolean flag1 = holder.flag1;
            static Boolean flag2 = holder.flag2;
            static String text5 = holder.text5;
            static Boolean flag3 = holder.flag3;
            static String text6 = holder.text6;
            static String text7 = holder.text7;
            static Boolean flag4 = holder.flag4;
            static Boolean flag5 = holder.flag5;
            static String text8 = holder.text8;

            static class Sub {
                /**
                 * This Sub wraps StatementSettings.StatementEntry.Sub.
                 * StatementItemsAliases.Item.Sub further down wraps
                 * StatementItems.StatementItem.Sub, a different type, so the two classes are not
                 * interchangeable.
                 */
                private static final IwsSettings.StatementSettings.StatementEntry.Sub holder = Entry.holder.new Sub();

                static String text1 = holder.text1;

                static class SubItem {
                    private static final IwsSettings.StatementSettings.StatementEntry.Sub.SubItem holder = Sub.holder.new SubItem();

                    static String text1 = holder.text1;
                    static String text2 = holder.text2;
                }
            }

            static class Extra {
                /**
                 * Extra copies nothing. Initializing ExtraSub still builds this Extra object,
                 * because ExtraSub's holder needs it as enclosing instance.
                 */
                private static final IwsSettings.StatementSettings.StatementEntry.Extra holder = Entry.holder.new Extra();

                static class ExtraSub {
                    private static final IwsSettings.StatementSettings.StatementEntry.Extra.ExtraSub holder = Extra.holder.new ExtraSub();

                    static String text1 = holder.text1;
                    static String text2 = holder.text2;
                }
            }

            static class Second {
                /**
                 * Second, Third and Fourth each build their own object bound to the same
                 * Entry.holder. They share that enclosing instance but not each other's fields.
                 */
                private static final IwsSettings.StatementSettings.StatementEntry.Second holder = Entry.holder.new Second();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
            }

            static class Third {
                private static final IwsSettings.StatementSettings.StatementEntry.Third holder = Entry.holder.new Third();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
                static String text3 = holder.text3;
                static Boolean flag1 = holder.flag1;
            }

            static class Fourth {
                private static final IwsSettings.StatementSettings.StatementEntry.Fourth holder = Entry.holder.new Fourth();

                static class FourthSub {
                    /**
                     * Neither Fourth nor FourthSub copies a value. Initializing FourthSub still
                     * constructs the Fourth, Entry and ArchiveAliases holders along the way.
                     */
                    private static final IwsSettings.StatementSettings.StatementEntry.Fourth.FourthSub holder = Fourth.holder.new FourthSub();
                }
            }
        }
    }

    static class StatementItemsAliases {
        /**
         * Built from StatementItems and copies nothing itself. Item and its nested classes reach
         * settings through this holder.
         */
        private static final IwsSettings.StatementItems holder = settings.new StatementItems();

        static class Item {
            private static final IwsSettings.StatementItems.StatementItem holder = StatementItemsAliases.holder.new StatementItem();

            static String text1 = holder.text1;
            static String text2 = holder.text2;

            static class Sub {
                private static final IwsSettings.StatementItems.StatementItem.Sub holder = Item.holder.new Sub();

                static String text1 = holder.text1;

                static class SubItem {
                    private static final IwsSettings.StatementItems.StatementItem.Sub.SubItem holder = Sub.holder.new SubItem();

                    static String text1 = holder.text1;
                    static String text2 = holder.text2;
                }
            }

            static class Extra {
                /**
                 * Unlike StatementEntry.Extra above, this Extra copies values directly from
                 * StatementItem.Extra.
                 */
                private static final IwsSettings.StatementItems.StatementItem.Extra holder = Item.holder.new Extra();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
                static Boolean flag1 = holder.flag1;
            }
        }
    }

    static class ChannelAliases {
        /**
         * Built from ConfigGroups. Each of the seventeen GroupN classes below wraps the
         * same-numbered ConfigGroups inner class, and all of them are bound to this one
         * ChannelAliases.holder.
         */
        private static final IwsSettings.ConfigGroups holder = settings.new ConfigGroups();

        static class Group1 {
            private static final IwsSettings.ConfigGroups.Group1 holder = ChannelAliases.holder.new Group1();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group2 {
            private static final IwsSettings.ConfigGroups.Group2 holder = ChannelAliases.holder.new Group2();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group3 {
            private static final IwsSettings.ConfigGroups.Group3 holder = ChannelAliases.holder.new Group3();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group4 {
            private static final IwsSettings.ConfigGroups.Group4 holder = ChannelAliases.holder.new Group4();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group5 {
            private static final IwsSettings.ConfigGroups.Group5 holder = ChannelAliases.holder.new Group5();

            static String text1 = holder.text1;
        }

        static class Group6 {
            /**
             * Group6 copies seven strings and no flags. Group8 below is the only group here that
             * also copies a Boolean.
             */
            private static final IwsSettings.ConfigGroups.Group6 holder = ChannelAliases.holder.new Group6();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static String text5 = holder.text5;
            static String text6 = holder.text6;
            static String text7 = holder.text7;
        }

        static class Group7 {
            private static final IwsSettings.ConfigGroups.Group7 holder = ChannelAliases.holder.new Group7();

            static String text1 = holder.text1;
        }

        static class Group8 {
            private static final IwsSettings.ConfigGroups.Group8 holder = ChannelAliases.holder.new Group8();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static String text5 = holder.text5;
            static String text6 = holder.text6;
            static Boolean flag1 = holder.flag1;
        }

        static class Group9 {
            private static final IwsSettings.ConfigGroups.Group9 holder = ChannelAliases.holder.new Group9();

            static String text1 = holder.text1;
        }

        static class Group10 {
            private static final IwsSettings.ConfigGroups.Group10 holder = ChannelAliases.holder.new Group10();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group11 {
            private static final IwsSettings.ConfigGroups.Group11 holder = ChannelAliases.holder.new Group11();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group12 {
            private static final IwsSettings.ConfigGroups.Group12 holder = ChannelAliases.holder.new Group12();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group13 {
            private static final IwsSettings.ConfigGroups.Group13 holder = ChannelAliases.holder.new Group13();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static String text5 = holder.text5;
        }

        static class Group14 {
            private static final IwsSettings.ConfigGroups.Group14 holder = ChannelAliases.holder.new Group14();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group15 {
            private static final IwsSettings.ConfigGroups.Group15 holder = ChannelAliases.holder.new Group15();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
        }

        static class Group16 {
            private static final IwsSettings.ConfigGroups.Group16 holder = ChannelAliases.holder.new Group16();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }

        static class Group17 {
            private static final IwsSettings.ConfigGroups.Group17 holder = ChannelAliases.holder.new Group17();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }
    }

    static class ListingAliases {
        /**
         * Built from StatusSettings. Its Flags, Notes and Labels classes are distinct from
         * PaymentAliases.Flags and ReportSettingsAliases.Labels even though they share names.
         */
        private static final IwsSettings.StatusSettings holder = settings.new StatusSettings();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static Boolean flag1 = holder.flag1;

        static class Flags {
            private static final IwsSettings.StatusSettings.Flags holder = ListingAliases.holder.new Flags();

            static Boolean flag1 = holder.flag1;
        }

        static class Notes {
            private static final IwsSettings.StatusSettings.Notes holder = ListingAliases.holder.new Notes();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
        }

        static class Labels {
            private static final IwsSettings.StatusSettings.Labels holder = ListingAliases.holder.new Labels();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
        }
    }

    static class ColorAliases {
        private static final IwsSettings.ColorSettings holder = settings.new ColorSettings();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        /**
         * For Integer copies, == compares object identity. Two copies both holding 1000 can
         * compare unequal under ==, while values from -128 to 127 usually compare equal through
         * the Integer cache, so equals or intValue gives the reliable comparison.
         */
        static Integer count1 = holder.count1;
        static Integer count2 = holder.count2;
        static Integer count3 = holder.count3;
        static String text4 = holder.text4;
        /**
         * Double wrappers carry the same null caveat. == compares references here too, so ratio1
         * == ratio2 can be false even when both hold 0.5.
         */
        static Double ratio1 = holder.ratio1;
        static Double ratio2 = holder.ratio2;
        static Integer count4 = holder.count4;
        static String text5 = holder.text5;
        static Integer count5 = holder.count5;
        static Integer count6 = holder.count6;
        static String text6 = holder.text6;
        static String text7 = holder.text7;
        static Integer count7 = holder.count7;
        static Integer count8 = holder.count8;
        static String text8 = holder.text8;
        static String text9 = holder.text9;
        static String text10 = holder.text10;
    }

    static class ContactAliases {
        /**
         * Five strings from ContactInfo, separate from the top-level supportEmail and supportPhone
         * copies.
         */
        private static final IwsSettings.ContactInfo holder = settings.new ContactInfo();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
        static String text3 = holder.text3;
        static String text4 = holder.text4;
        static String text5 = holder.text5;
    }

    static class ToggleFlagsAliases {
        private static final IwsSettings.ToggleFlags holder = settings.new ToggleFlags();

        static Boolean flag1 = holder.flag1;
        static Boolean flag2 = holder.flag2;
    }

    static class InvoiceAliases {
        /**
         * Built from AccountSettings. Item copies sixteen values from an AccountSettingsItem bound
         * to this holder.
         */
        private static final IwsSettings.AccountSettings holder = settings.new AccountSettings();

        static String text1 = holder.text1;
        static String text2 = holder.text2;

        static class Item {
            private static final IwsSettings.AccountSettings.AccountSettingsItem holder = InvoiceAliases.holder.new AccountSettingsItem();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static Integer count1 = holder.count1;
            static Integer count2 = holder.count2;
            static Integer count3 = holder.count3;
            static Integer count4 = holder.count4;
            static Integer count5 = holder.count5;
            static Boolean flag1 = holder.flag1;
            static Integer count6 = holder.count6;
            static Boolean flag2 = holder.flag2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static String text5 = holder.text5;
            static String text6 = holder.text6;
            static String text7 = holder.text7;
            static String text8 = holder.text8;
        }
    }

    static class TransferAliases {
        /**
         * Built from ViewSettings, and copies nothing at this level. All of its values are in
         * Flags.
         */
        private static final IwsSettings.ViewSettings holder = settings.new ViewSettings();

        static class Flags {
            private static final IwsSettings.ViewSettings.ViewSettingsFlags holder = TransferAliases.holder.new ViewSettingsFlags();

            static Boolean flag1 = holder.flag1;
            static Boolean flag2 = holder.flag2;
            static Boolean flag3 = holder.flag3;
            static Boolean flag4 = holder.flag4;
            static Boolean flag5 = holder.flag5;
            static String text1 = holder.text1;
        }
    }

    static class MenuAliases {
        private static final IwsSettings.MenuSettings holder = settings.new MenuSettings();

        static String text1 = holder.text1;

        static class Item {
            /**
             * The holder type is MenuSettings.MenuItem2. Item.text1 is unrelated to
             * MenuAliases.text1, which comes from MenuSettings.
             */
            private static final IwsSettings.MenuSettings.MenuItem2 holder = MenuAliases.holder.new MenuItem2();

            static Boolean flag1 = holder.flag1;
            static String text1 = holder.text1;
        }
    }

    static class LabelAliases {
        private static final IwsSettings.Label holder = settings.new Label();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
    }

    static class SyncAliases {
        /**
         * Items and Schedule both hang off SyncAliases.holder but initialize independently.
         * Reading Schedule does not construct SyncItems or SyncItem.
         */
        private static final IwsSettings.SyncSettings holder = settings.new SyncSettings();

        static Integer count1 = holder.count1;

        static class Items {
            private static final IwsSettings.SyncSettings.SyncItems holder = SyncAliases.holder.new SyncItems();

            static class Item {
                private static final IwsSettings.SyncSettings.SyncItems.SyncItem holder = Items.holder.new SyncItem();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
            }
        }

        static class Schedule {
            private static final IwsSettings.SyncSettings.SyncSchedule holder = SyncAliases.holder.new SyncSchedule();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
            static String text3 = holder.text3;
            static String text4 = holder.text4;
            static String text5 = holder.text5;
        }
    }

    static class AlertAliases {
        /**
         * AlertAliases copies nothing itself. Only Item holds values, from an AlertItem bound to
         * this holder.
         */
        private static final IwsSettings.AlertSettings holder = settings.new AlertSettings();

        static class Item {
            private static final IwsSettings.AlertSettings.AlertItem holder = AlertAliases.holder.new AlertItem();

            static String text1 = holder.text1;
            static String text2 = holder.text2;
        }
    }

    static class NameValueAliases {
        private static final IwsSettings.NameValuePair holder = settings.new NameValuePair();

        static String text1 = holder.text1;
        static String text2 = holder.text2;
    }

    static class AddressAliases {
        /**
         * Holds no copies. Initializing this class only constructs an AddressSettings bound to
         * settings.
         */
        private static final IwsSettings.AddressSettings holder = settings.new AddressSettings();
    }

    static class NameAliases {
        private static final IwsSettings.NameHolder holder = settings.new NameHolder();

        static String text1 = holder.text1;
    }

    static class ConfigAliases {
        /**
         * Leaf sits three holders deep: ConfigLeaf is bound to ConfigBranch, which is bound to
         * ConfigTree, which is bound to settings. The first read of Leaf.text1 constructs all
         * three.
         */
        private static final IwsSettings.ConfigTree holder = settings.new ConfigTree();

        static class Branch {
            private static final IwsSettings.ConfigTree.ConfigBranch holder = ConfigAliases.holder.new ConfigBranch();

            static class Leaf {
                private static final IwsSettings.ConfigTree.ConfigBranch.ConfigLeaf holder = Branch.holder.new ConfigLeaf();

                static String text1 = holder.text1;
                static String text2 = holder.text2;
                static String text3 = holder.text3;
                static String text4 = holder.text4;
                static String text5 = holder.text5;
                static String text6 = holder.text6;
                static String text7 = holder.text7;
            }
        }
    }

    /**
     * Texts from the app's resources, filled in at start by StringLoader, for the settings that
     * the institution's configuration may leave out.
     */
    static String savePasswordMessage;
    /**
     * These fields have no initializer, so each String stays null until assigned. Writing or
     * reading any of them triggers SettingsAliases initialization, which builds settings and runs
     * every top-level copy above first.
     */
    static String savePasswordLabel;
    static String http400Message;
    static String http403Message;
    static String http500Message;
    static String bpUnavailableMessage;
    static String noBpAccountMessage;
    /**
     * A primitive boolean, unlike the Boolean copies. It cannot be null and defaults to false
     * until assigned.
     */
    static boolean cardlessMockResponses;

    /**
     * This class and the other small holders below have no initializers. Touching them initializes
     * only that nested class, not SettingsAliases, so they can be assigned without constructing
     * settings.
     */
    static class Eligibility {
        static String message;
    }

    /**
     * The top-level Columns, not ReportSettingsAliases.Columns. Both strings are null until
     * assigned.
     */
    static class Columns {
        static String available;
        static String ledger;
    }

    static class CardControls {
        /**
         * All seven texts are independent and null until assigned; none defaults to another.
         */
        static String unsavedBillingInfo;
        static String reorderConfirm;
        static String markLostConfirm;
        static String cardDisabled;
        static String dailyLimitChanged;
        static String activationSuccess;
        static String requestCardSuccess;
    }

    static class QuickBalance {
        static String featureName;
    }

    static class Biometrics {
        /**
         * enrollTitle and biometricEnrollTitle are separate fields, as are the two disable-prompt
         * titles. Neither falls back to the other here.
         */
        static String enrollTitle;
        static String disablePromptTitle;
        static String biometricEnrollTitle;
        static String biometricDisablePromptTitle;
    }

    static class UpdateDialog {
        /**
         * Mandatory and Optional initialize separately. Mandatory's body is in text and Optional's
         * in message, so code reading both must use the two different field names.
         */
        static class Mandatory {
            static String title;
            static String text;
        }

        static class Optional {
            static String title;
            static String message;
        }
    }

    static class Tapjacking {
        /**
         * Null until assigned, like every other field in these holder classes.
         */
        static String message;
    }
}
