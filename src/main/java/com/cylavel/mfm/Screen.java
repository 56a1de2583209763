/*
 * Declares a fixed catalogue of screen descriptors as static constants, each built through the
 * nested Builder, and indexes every one of them by its converted name in a shared static map as a
 * side effect of construction. Static initialization runs the constant initializers in textual
 * order, so the map fills in that order, and a later screen whose converted name matches an
 * earlier one replaces it. resolveName is the read side: it applies the same name conversion,
 * looks the result up in the map and returns either the matched screen's feature name or the
 * converted text itself. Requirement pairs one parameter name with whether it must be present, and
 * ParamKeys supplies the parameter names that the constants pass to Requirement's two factories.
 */
package com.cylavel.mfm;

import static com.cylavel.mfm.Screen.Requirement.optional;
import static com.cylavel.mfm.Screen.Requirement.required;

import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Registry of the app's screens. Each screen has a name, an optional feature, an optional flag
 * and the parameters it accepts.
 */
public class Screen {
    /**
     * Keyed by the converted name that the constructor computes and written only from the
     * constructor, so it holds the latest screen built for each key. It must stay declared above
     * every Screen constant: static fields initialize in textual order, and a constant built
     * before this line would find the map still null and fail with a NullPointerException inside
     * the constructor. A HashMap keeps one value per key, so when two screens convert to the same
     * key only the later one is visible to resolveName. Builder.build is public, so screens built
     * at run time land here too and can replace a constant's entry.
     */
    private static final Map<String, Screen> registry = new HashMap<>();

    //region login
    public static final Screen login
            = new Builder().setName("Login").setFlag(false).setFeature(InternalFeature.LOGIN).build();
    /**
     * Shares the LOGIN feature with login, so resolveName returns the same feature name for
     * "Login" and "Login Error"; the two screens differ only in their name field and in their
     * registry key.
     */
    public static final Screen loginError
            = new Builder().setName("Login Error").setFlag(false).setFeature(InternalFeature.LOGIN).build();
    /**
     * navigable is a Boolean, so null is a third value beside true and false; setFlag(null) stores
     * the same value the builder field holds when setFlag is never called, and a caller that
     * unboxes navigable for this screen gets a NullPointerException.
     */
    public static final Screen intro
            = new Builder().setName("Intro").setFlag(null).setFeature(InternalFeature.INTRO).build();
    public static final Screen mfaOtp
            = new Builder().setName("MFA OTP").setFlag(false).setFeature(InternalFeature.MFA_OTP).build();
    /**
     * All four MFA OTP screens use MFA_OTP with flag false, so resolveName turns each of them into
     * the same feature name, while their registry keys stay separate as long as their converted
     * names differ.
     */
    public static final Screen mfaOtpError
            = new Builder().setName("MFA OTP ERROR").setFlag(false).setFeature(InternalFeature.MFA_OTP).build();
    public static final Screen mfaOtpChannel
            = new Builder().setName("MFA OTP CHANNEL").setFlag(false).setFeature(InternalFeature.MFA_OTP).build();
    public static final Screen mfaOtpChannelAddress
            = new Builder().setName("MFA OTP CHANNEL ADDRESS").setFlag(false).setFeature(InternalFeature.MFA_OTP).build();
    public static final Screen about
            = new Builder().setName("About").setFlag(null).setFeature(InternalFeature.ABOUT).build();
    public static final Screen agreement
            = new Builder().setName("Agreement").setFlag(null).setFeature(InternalFeature.AGREEMENT).build();
    /**
     * Same feature and same null flag as agreement, so name is the only field that tells the two
     * screens apart.
     */
    public static final Screen agreementDeclineWarning
            = new Builder().setName("Agreement Decline Warning").setFlag(null).setFeature(InternalFeature.AGREEMENT).build();
    /**
     * Flag true inside a group whose other screens use false or null; the region markers group
     * lines for reading and carry no meaning in code.
     */
    public static final Screen settings
            = new Builder().setName("Settings").setFlag(true).setFeature(InternalFeature.SETTINGS).build();
    /**
     * Uses ACCOUNT_SELECTOR, while the account selectors of bill pay, pay a person, card controls
     * and deposits each use their own group's feature, so resolveName does not merge them.
     */
    public static final Screen accountSelector
            = new Builder().setName("Account Selector").setFlag(null).setFeature(InternalFeature.ACCOUNT_SELECTOR).build();
    //endregion

    //region accounts
    public static final Screen accounts
            = new Builder().setName("Accounts").setFlag(true).setFeature(InternalFeature.ACCOUNTS).build();
    /**
     * required(accountId) adds one Requirement with isRequired true and the lowercase key from
     * ParamKeys; nothing in this class checks whether the parameter is supplied, the set is only
     * stored for whoever reads requirements.
     */
    public static final Screen accountRoot
            = new Builder().setName("Account root").setFlag(true).setFeature(InternalFeature.ACCOUNTS)
            .setRequirements(required(ParamKeys.accountId)).build();
    /**
     * Declares the same single required key as accountRoot but through a separate Requirement
     * object; Requirement keeps Object's identity equals, so comparing the two screens'
     * requirement sets with equals reports them as different.
     */
    public static final Screen accountDetails
            = new Builder().setName("Account Details").setFlag(true).setFeature(InternalFeature.ACCOUNTS)
            .setRequirements(required(ParamKeys.accountId)).build();
    /**
     * One required and two optional entries; ImmutableSet.copyOf keeps the argument order for
     * iteration, so a reader walking requirements meets the account id key first, then the start
     * date key, then the end date key.
     */
    public static final Screen transactions
            = new Builder().setName("Transactions").setFlag(true).setFeature(InternalFeature.ACCOUNTS)
            .setRequirements(required(ParamKeys.accountId), optional(ParamKeys.startDate), optional(ParamKeys.endDate)).build();
    public static final Screen printCheck
            = new Builder().setName("Print Check").setFlag(true).setFeature(InternalFeature.ACCOUNTS).build();
    /**
     * Declares no requirements, so the builder's requirements field stays null and the constructor
     * falls back to the empty set for this screen.
     */
    public static final Screen transactionInfo
            = new Builder().setName("Transaction Info").setFlag(true).setFeature(InternalFeature.ACCOUNTS).build();
    public static final Screen transactionsSearch
            = new Builder().setName("Transactions Search").setFlag(true).setFeature(InternalFeature.ACCOUNTS).build();
    //endregion

    //region graph
    public static final Screen graph
            = new Builder().setName("Graph").setFlag(true).setFeature(InternalFeature.GRAPH).build();
    //endregion

    //region pay a person
    public static final Screen payPersonRoot
            = new Builder().setName("Pay Person BP root").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    /**
     * Every Pay Person screen uses PAYAPERSON even though its name carries the same "BP" wording
     * as the bill pay screens, so resolveName returns PAYAPERSON's name for all of them, not
     * BILLPAY's.
     */
    public static final Screen payPersonPayees
            = new Builder().setName("Pay Person BP Payees").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonAddPayee
            = new Builder().setName("Pay Person BP Add Payee").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonPaymentStatus
            = new Builder().setName("Pay Person BP Payment Status").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonPaymentConfirm
            = new Builder().setName("Pay Person BP Payment Confirm").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonPaymentDetails
            = new Builder().setName("Pay Person BP Payment Details").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonHistory
            = new Builder().setName("Pay Person BP History").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonEBills
            = new Builder().setName("Pay Person BP E-Bills").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonEBillsPayee
            = new Builder().setName("Pay Person BP E-Bills Payee").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    /**
     * Optional payeeId, the same key billPayNewPayment declares, so both new-payment screens
     * accept the same parameter name while resolving to different features.
     */
    public static final Screen payPersonNewPayment
            = new Builder().setName("Pay Person BP New Payment").setFlag(true).setFeature(InternalFeature.PAYAPERSON)
            .setRequirements(optional(ParamKeys.payeeId)).build();
    public static final Screen payPersonPayee
            = new Builder().setName("Pay Person BP Payee").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonFailed
            = new Builder().setName("Pay Person BP Failed").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonRecoverableError
            = new Builder().setName("Pay Person BP Recoverable Error").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    /**
     * Account selectors in different groups stay separate screens because their converted names
     * differ, even though they play the same part inside each group.
     */
    public static final Screen payPersonAccountSelector
            = new Builder().setName("Pay Person BP Account Selector").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonAgreement
            = new Builder().setName("Pay Person BP Agreement").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    public static final Screen payPersonAccountRegistration
            = new Builder().setName("Pay Person BP Account Registration").setFlag(true).setFeature(InternalFeature.PAYAPERSON).build();
    //endregion

    //region billpay
    public static final Screen billPayRoot
            = new Builder().setName("BP root").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayPayee
            = new Builder().setName("BP Payee").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayAddPayee
            = new Builder().setName("BP Add Payee").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    /**
     * Mixed casing in the display text only matters through TextUtil.toConstantName, since the
     * registry key and resolveName both use that conversion and never the raw text.
     */
    public static final Screen billPayPayeeEdit
            = new Builder().setName("BP payee edit").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayPaymentStatus
            = new Builder().setName("BP Payment Status").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayPaymentConfirm
            = new Builder().setName("BP Payment Confirm").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayPaymentDetails
            = new Builder().setName("BP Payment Details").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayHistory
            = new Builder().setName("BP History").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayPayees
            = new Builder().setName("BP Payees").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    /**
     * Optional payeeId, shared with payPersonNewPayment; the value is the lowercase of "PayeeId".
     */
    public static final Screen billPayNewPayment
            = new Builder().setName("BP New Payment").setFlag(true).setFeature(InternalFeature.BILLPAY)
            .setRequirements(optional(ParamKeys.payeeId)).build();
    public static final Screen billPayAccountSelector
            = new Builder().setName("BP Account Selector").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayAgreement
            = new Builder().setName("BP Agreement").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayAccountRegistration
            = new Builder().setName("BP Account Registration").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    /**
     * Calls setFeature before setFlag; the setters only assign builder fields, so their order has
     * no effect and the result matches its neighbours.
     */
    public static final Screen billPayFailed
            = new Builder().setName("BP Failed").setFeature(InternalFeature.BILLPAY).setFlag(true).build();
    public static final Screen billPayRecoverableError
            = new Builder().setName("BP Recoverable Error").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    /**
     * No setFlag call, so flag keeps its default null and navigable is null, unlike the
     * surrounding BILLPAY screens that pass true.
     */
    public static final Screen billPaySelectContactDetails
            = new Builder().setName("BP Select Contact Details").setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayEBillsPayee
            = new Builder().setName("BP E-Bills Payee").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    public static final Screen billPayEBills
            = new Builder().setName("BP E-Bills").setFlag(true).setFeature(InternalFeature.BILLPAY).build();
    /**
     * Also skips setFlag, so navigable is null here while eftDatePicker, built with true, differs
     * on that field.
     */
    public static final Screen billPayDateRangePicker
            = new Builder().setName("BP Date Range Picker").setFeature(InternalFeature.BILLPAY).build();
    //endregion

    //region video chat
    public static final Screen videoChatRoot
            = new Builder().setName("Video Chat root").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT)
            .setRequirements(optional(ParamKeys.specialistNameKey), optional(ParamKeys.sessionIdKey)).build();
    /**
     * Declares no requirements, while videoChatRoot accepts the two camel-case keys
     * specialistNameKey and sessionIdKey.
     */
    public static final Screen videoChat
            = new Builder().setName("Video Chat").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).build();
    public static final Screen videoChatHistory
            = new Builder().setName("Video Chat history").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).build();
    /**
     * Five optional keys, each a fresh Requirement; videoChatCall declares the same five through
     * separate objects.
     */
    public static final Screen videoChatCallRoot
            = new Builder().setName("Video Chat Call Root").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT)
            .setRequirements(optional(ParamKeys.selectedVideoChatSpecialistSkill),
                    optional(ParamKeys.selectedVideoChatSpecialistTitle),
                    optional(ParamKeys.videoChatCallTimestamp),
                    optional(ParamKeys.videoChatCallTwilioChannelId),
                    optional(ParamKeys.videoChatCallGlobalChannelId)).build();
    /**
     * Repeats videoChatCallRoot's list; because Requirement equality is by identity, the two sets
     * are never equal to each other, and keeping them in step takes an edit in both places.
     */
    public static final Screen videoChatCall
            = new Builder().setName("Video Chat Call").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT)
            .setRequirements(optional(ParamKeys.selectedVideoChatSpecialistSkill),
                    optional(ParamKeys.selectedVideoChatSpecialistTitle),
                    optional(ParamKeys.videoChatCallTimestamp),
                    optional(ParamKeys.videoChatCallTwilioChannelId),
                    optional(ParamKeys.videoChatCallGlobalChannelId)).build();
    /**
     * Recoverable and non-recoverable error screens share feature and flag, so name is the only
     * field that separates them.
     */
    public static final Screen videoChatRecoverableError
            = new Builder().setName("Video Chat Recoverable Error").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).build();
    public static final Screen videoChatNonRecoverableError
            = new Builder().setName("Video Chat Non Recoverable Error").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).build();
    public static final Screen videoChatRateCall
            = new Builder().setName("Video Chat Rate Call").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).build();
    /**
     * The only video chat screen with a required parameter; its key is ParamKeys.url, the
     * lowercase of "URL".
     */
    public static final Screen videoChatDocuSign
            = new Builder().setName("Video Chat Docu Sign").setFlag(true).setFeature(InternalFeature.VIDEO_CHAT).setRequirements(required(ParamKeys.url)).build();
    //endregion

    //region card controls
    public static final Screen cardControlsRoot
            = new Builder().setName("Card Controls root").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsCards
            = new Builder().setName("Card Controls Cards").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsBillingAddress
            = new Builder().setName("Card Controls Billing Address").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsNewCard
            = new Builder().setName("Card Controls NewCard").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    /**
     * The only CARD_CONTROLS screen that declares a parameter, and that one is optional.
     */
    public static final Screen cardControlsNewTravel
            = new Builder().setName("Card Controls NewTravel").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS)
            .setRequirements(optional(ParamKeys.preselectedCardId)).build();
    public static final Screen cardControlsScheduledTravels
            = new Builder().setName("Card Controls Scheduled Travels").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsScheduleTravel
            = new Builder().setName("Card Controls Schedule Travel").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsManageCard
            = new Builder().setName("Card Controls Manage Card").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsChangePin
            = new Builder().setName("Card Controls Change PIN").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsEnableDisable
            = new Builder().setName("Card Controls Enable/Disable dialog").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    /**
     * reorder and markLost carry no card controls wording in their names but use CARD_CONTROLS, so
     * resolveName maps them to the same feature name as the screens around them.
     */
    public static final Screen reorder
            = new Builder().setName("Reorder").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen markLost
            = new Builder().setName("Mark Lost").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsAccountSelector
            = new Builder().setName("Card Controls Account Selector").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsTabs
            = new Builder().setName("Card Controls Tabs").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsAlerts
            = new Builder().setName("Card Controls Alerts").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsLimits
            = new Builder().setName("Card Controls Limits").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsHistory
            = new Builder().setName("Card Controls History").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsDetails
            = new Builder().setName("Card Controls Details").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsConfirm
            = new Builder().setName("Card Controls Confirm").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsStatus
            = new Builder().setName("Card Controls Status").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    public static final Screen cardControlsFailed
            = new Builder().setName("Card Controls Failed").setFlag(true).setFeature(InternalFeature.CARD_CONTROLS).build();
    //endregion

    //region password
    public static final Screen changePassword
            = new Builder().setName("Change Password").setFlag(true).setFeature(InternalFeature.CHANGE_PASSWORD).build();
    //endregion

    //region check stop payments
    public static final Screen checkStopPayment
            = new Builder().setName("Check Stop Payment").setFlag(true).setFeature(InternalFeature.CHECK_STOP_PAYMENT).build();
    /**
     * Confirm and status screens of this group add no requirements, so their requirements field is
     * the empty-set fallback.
     */
    public static final Screen checkStopPaymentConfirm
            = new Builder().setName("Check Stop Payment Confirm").setFlag(true).setFeature(InternalFeature.CHECK_STOP_PAYMENT).build();
    public static final Screen checkStopPaymentStatus
            = new Builder().setName("Check Stop Payment Status").setFlag(true).setFeature(InternalFeature.CHECK_STOP_PAYMENT).build();
    //endregion

    //region edocs
    public static final Screen eDocsRoot
            = new Builder().setName("eDocs root").setFlag(true).setFeature(InternalFeature.EDOCS).build();
    public static final Screen eDocsEStatements
            = new Builder().setName("eDocs eStatements").setFlag(true).setFeature(InternalFeature.EDOCS).build();
    public static final Screen eDocsTax
            = new Builder().setName("eDocs Tax").setFlag(true).setFeature(InternalFeature.EDOCS).build();
    public static final Screen eDocsAgreement
            = new Builder().setName("eDocs Agreement").setFlag(true).setFeature(InternalFeature.EDOCS).build();
    //endregion

    //region eft
    public static final Screen eftRoot
            = new Builder().setName("EFT Root").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftNewTransfer
            = new Builder().setName("EFT New Transfer").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftReview
            = new Builder().setName("EFT Review").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftLinkedAccounts
            = new Builder().setName("EFT Linked Accounts").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftLinkAccount
            = new Builder().setName("EFT Link Account").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftLinkAccountConfirm
            = new Builder().setName("EFT Link Account Confirm").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftLinkAccountDone
            = new Builder().setName("EFT Link Account Done").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftConfirmTransfer
            = new Builder().setName("EFT Confirm Transfer").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftTransferStatus
            = new Builder().setName("EFT Transfer Status").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftTransactionInfo
            = new Builder().setName("EFT Transaction Info").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftHowItWorks
            = new Builder().setName("EFT HowItWorks").setFlag(true).setFeature(InternalFeature.EFT).build();
    /**
     * Flag true, whereas the bill pay date picker and the general datePicker have navigable null.
     */
    public static final Screen eftDatePicker
            = new Builder().setName("EFT Date Picker").setFlag(true).setFeature(InternalFeature.EFT).build();
    public static final Screen eftFailed
            = new Builder().setName("EFT Failed").setFlag(true).setFeature(InternalFeature.EFT).build();
    //endregion

    //region credit score
    public static final Screen creditScore
            = new Builder().setName("Credit score").setFlag(true).setFeature(InternalFeature.CREDIT_SCORE).build();
    public static final Screen creditScoreOptIn
            = new Builder().setName("Credit Score Opt In").setFlag(true).setFeature(InternalFeature.CREDIT_SCORE).build();
    public static final Screen creditScoreOptOut
            = new Builder().setName("Credit Score Opt Out").setFlag(true).setFeature(InternalFeature.CREDIT_SCORE).build();
    //endregion

    //region google fingerprint
    public static final Screen googleFingerprintAuthorization
            = new Builder().setName("Google Fingerprint Authorization").setFlag(null).setFeature(InternalFeature.GOOGLE_FINGERPRINT_AUTHORIZATION).build();
    //endregion

    //region google play
    public static final Screen googlePlay
            = new Builder().setName("GOOGLE_PLAY").setFeature(InternalFeature.MFM)
            .setRequirements(required(ParamKeys.androidPackage)).build();
    //endregion

    //region layered security
    public static final Screen layeredSecurityRoot
            = new Builder().setName("LayeredSecurity Root").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    /**
     * Lockout and logout pass false while the other LAYEREDSECURITY screens pass true, so within
     * this feature navigable is the only field besides name that separates them.
     */
    public static final Screen layeredSecurityLockout
            = new Builder().setName("LayeredSecurity Lockout").setFlag(false).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityLogout
            = new Builder().setName("LayeredSecurity Logout").setFlag(false).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityFeatureBlock
            = new Builder().setName("LayeredSecurity Feature Block").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityVerifyId
            = new Builder().setName("LayeredSecurity Verify Id").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityVerifyUser
            = new Builder().setName("LayeredSecurity Verify User").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityVerificationNotPossible
            = new Builder().setName("LayeredSecurity Verification Not Possible").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecuritySelectVerificationMethod
            = new Builder().setName("LayeredSecurity Select Verification Method").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecuritySelectPhoneNumber
            = new Builder().setName("LayeredSecurity Select Phone Number").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    public static final Screen layeredSecurityOtpVerification
            = new Builder().setName("LayeredSecurity Otp Verification").setFlag(true).setFeature(InternalFeature.LAYEREDSECURITY).build();
    //endregion

    //region user lockout
    public static final Screen userLockout
            = new Builder().setName("User Lockout").setFeature(InternalFeature.LOGIN).build();
    //endregion

    //region loan transfer
    public static final Screen loanTransferRoot
            = new Builder().setName("Loan Transfer Root").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferNew
            = new Builder().setName("Loan Transfer New").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferAfterCapture
            = new Builder().setName("Loan Transfer After Capture").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferSubmitManual
            = new Builder().setName("Loan Transfer Submit For Manual Processing").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferSubmitManualConfirm
            = new Builder().setName("Loan Transfer Submit For Manual Processing Confirm").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferEnterManually
            = new Builder().setName("Loan Transfer Enter Manually").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferConfirmation
            = new Builder().setName("Loan Transfer Confirmation").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferStatus
            = new Builder().setName("Loan Transfer Status").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferCalculator
            = new Builder().setName("Loan Transfer Calculator").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferHistory
            = new Builder().setName("Loan Transfer History").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    public static final Screen loanTransferCamera
            = new Builder().setName("Loan Transfer Camera").setFlag(true).setFeature(InternalFeature.LOAN_TRANSFER).build();
    //endregion

    //region messages
    public static final Screen messages
            = new Builder().setName("Messages").setFlag(true).setFeature(InternalFeature.MESSAGES).build();
    public static final Screen messageView
            = new Builder().setName("Message View").setFlag(true).setFeature(InternalFeature.MESSAGES).build();
    public static final Screen message
            = new Builder().setName("Message").setFlag(true).setFeature(InternalFeature.MESSAGES).build();
    //endregion

    //region PayPal
    public static final Screen payPalRoot
            = new Builder().setName("PayPal root").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    /**
     * Every screen in this group uses the same feature and flag true and declares no requirements,
     * so resolveName returns one result for all of them.
     */
    public static final Screen payPalNewPayment
            = new Builder().setName("PayPal New Payment").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalHistory
            = new Builder().setName("PayPal History").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalDetails
            = new Builder().setName("PayPal details").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalHowItWorks
            = new Builder().setName("PayPal HowItWorks").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalPaymentStatus
            = new Builder().setName("PayPal Payment Status").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalSelectCountry
            = new Builder().setName("PayPal Select Country").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    public static final Screen payPalPaymentConfirm
            = new Builder().setName("PayPal Payment Confirm").setFlag(true).setFeature(InternalFeature.PAYPAL).build();
    //endregion

    //region quick balance
    public static final Screen quickBalance
            = new Builder().setName("Quick Balance").setFlag(false).setFeature(InternalFeature.QUICK_BALANCE).build();
    //endregion

    //region RDC
    public static final Screen rdcRoot
            = new Builder().setName("RDC root").setFlag(true).setFeature(InternalFeature.RDC).build();
    /**
     * accountIdAlt is built from the same text as accountId, so the key has the same value as the
     * one accountRoot requires; a reader of requirements cannot tell the two constants apart by
     * value.
     */
    public static final Screen rdcNewDeposit
            = new Builder().setName("RDC New Deposit").setFlag(true).setFeature(InternalFeature.RDC)
            .setRequirements(optional(ParamKeys.accountIdAlt)).build();
    public static final Screen rdcCamera
            = new Builder().setName("RDC Camera").setFlag(true).setFeature(InternalFeature.RDC).build();
    /**
     * Front and back camera screens share RDC and flag true with the generic camera screen; only
     * their converted names keep them apart in the registry.
     */
    public static final Screen rdcCameraFront
            = new Builder().setName("RDC Camera Front").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcCameraBack
            = new Builder().setName("RDC Camera Back").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcConfirm
            = new Builder().setName("RDC Confirm").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcHistory
            = new Builder().setName("RDC History").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcHistoryDetails
            = new Builder().setName("RDC History Details").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcStatus
            = new Builder().setName("RDC Status").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcHowItWorks
            = new Builder().setName("RDC HowItWorks").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcPreview
            = new Builder().setName("RDC Preview").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcTransferCamera
            = new Builder().setName("RDC Transfer Camera").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcAccountSelector
            = new Builder().setName("RDC Account Selector").setFlag(true).setFeature(InternalFeature.RDC).build();
    public static final Screen rdcFailed
            = new Builder().setName("RDC Failed").setFlag(true).setFeature(InternalFeature.RDC).build();
    //endregion

    //region Cardless
    public static final Screen cardlessRoot
            = new Builder().setName("Cardless root").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS).build();
    /**
     * Three optional withdrawal keys, distinct from the transfer keys even where the meaning is
     * alike, for example withdrawalAmount versus amount.
     */
    public static final Screen cardlessWithdrawal
            = new Builder().setName("Cardless Withdrawal").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS)
            .setRequirements(
                    optional(ParamKeys.withdrawalAccountId),
                    optional(ParamKeys.withdrawalAmount),
                    optional(ParamKeys.withdrawalMessage)).build();
    public static final Screen cardlessHistory
            = new Builder().setName("Cardless History").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS).build();
    public static final Screen cardlessFavorites
            = new Builder().setName("Cardless Favorites").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS).build();
    public static final Screen cardlessConfirm
            = new Builder().setName("Cardless Confirm").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS).build();
    public static final Screen cardlessStatus
            = new Builder().setName("Cardless Status").setFlag(true).setFeature(InternalFeature.CARDLESS_TRANSACTIONS).build();
    //endregion

    //region transfers
    public static final Screen transfer
            = new Builder().setName("Transfer").setFlag(true).setFeature(InternalFeature.TRANSFER)
            .setRequirements(
                    optional(ParamKeys.sourceAccountType),
                    optional(ParamKeys.sourceAccountId),
                    optional(ParamKeys.destinationAccountType),
                    optional(ParamKeys.destinationAccountId),
                    optional(ParamKeys.amount),
                    optional(ParamKeys.autoConfirm)).build();
    /**
     * No requirements, while transfer above accepts six optional keys.
     */
    public static final Screen transferConfirm
            = new Builder().setName("Transfer Confirm").setFlag(true).setFeature(InternalFeature.TRANSFER).build();
    public static final Screen transferStatus
            = new Builder().setName("Transfer Status").setFlag(true).setFeature(InternalFeature.TRANSFER).build();
    /**
     * Declared after transfer, so it is registered later; that order matters only if two converted
     * names collide, in which case the later screen replaces the earlier one.
     */
    public static final Screen transferRoot
            = new Builder().setName("Transfer root").setFlag(true).setFeature(InternalFeature.TRANSFER).build();
    //endregion

    //region claims center
    public static final Screen claimsCenter
            = new Builder().setName("Claims Center").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimsCenterClaimDetails
            = new Builder().setName("Claims Center Claim Details").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftCauseForClaim
            = new Builder().setName("Claim Draft Cause For Claim").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftDisputingCharge
            = new Builder().setName("Claim Draft Disputing A Charge").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftAffidavitProcess
            = new Builder().setName("Claim Draft Affidavit Process").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftAddTransactions
            = new Builder().setName("Claim Draft Add Transactions").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftDetails
            = new Builder().setName("Claim Draft Details").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftProsecuteConfirmation
            = new Builder().setName("Claim Draft Prosecute Confirmation").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftCardsDeactivation
            = new Builder().setName("Claim Draft Cards Deactivation").setFlag(true).setFeature(InternalFeature.CLAIMS_CENTER).build();
    /**
     * Split across lines for layout only; the builder chain is the same as in the one-line
     * declarations.
     */
    public static final Screen claimDraftSummary = new Builder()
            .setName("Claim Draft Summary").setFlag(true)
            .setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftContactInfo = new Builder()
            .setName("Claim Draft Contact Info").setFlag(true)
            .setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftReviewClaim = new Builder()
            .setName("Claim Draft Review Claim").setFlag(true)
            .setFeature(InternalFeature.CLAIMS_CENTER).build();
    public static final Screen claimDraftSubmitted = new Builder()
            .setName("Claim Draft Submitted").setFlag(true)
            .setFeature(InternalFeature.CLAIMS_CENTER).build();
    //endregion

    //region Visa MLC
    public static final Screen mlcLocationOff
            = new Builder().setName("Mlc Location Off").setFlag(true).setFeature(InternalFeature.VISA_MLC).build();
    //endregion

    //region Android Wallet
    public static final Screen walletNavigation
            = new Builder().setName("Wallet Navigation").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen addCardManually
            = new Builder().setName("Add card manually").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen addExistingCardsToWallet
            = new Builder().setName("Addition of existing cards to Wallet").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen chooseCardToPay
            = new Builder().setName("Choose card to pay").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen androidWallet
            = new Builder().setName("Android Wallet").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen pinSetup
            = new Builder().setName("Pin Setup").setFlag(true).setFeature(InternalFeature.ANDROID_WALLET).build();
    /**
     * Flag false for the NFC instructions, wallet fingerprint and pin screens, true for every
     * other ANDROID_WALLET screen.
     */
    public static final Screen nfcInstructions
            = new Builder().setName("Nfc instructions").setFlag(false).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen walletFingerprint
            = new Builder().setName("Wallet Fingerprint").setFlag(false).setFeature(InternalFeature.ANDROID_WALLET).build();
    public static final Screen pin
            = new Builder().setName("Pin").setFlag(false).setFeature(InternalFeature.ANDROID_WALLET).build();
    //endregion

    //region Wearable
    public static final Screen wearableDemo
            = new Builder().setName("Wearable Demo").setFlag(true).setFeature(InternalFeature.WEARABLE).build();
    //endregion

    //region personal profile
    public static final Screen personalProfileView
            = new Builder().setName("Personal Profile View").setFeature(InternalFeature.PERSONAL_PROFILE).setFlag(true).build();
    /**
     * setFlag comes after setFeature here; builder setters are independent of order.
     */
    public static final Screen personalProfileEdit
            = new Builder().setName("Personal Profile Edit").setFeature(InternalFeature.PERSONAL_PROFILE).setFlag(true).build();
    public static final Screen personalProfileConfirm
            = new Builder().setName("Personal Profile Confirm").setFeature(InternalFeature.PERSONAL_PROFILE).setFlag(true).build();
    //endregion

    //region Stash Invest
    public static final Screen stashInvestGetStarted
            = new Builder().setName("Stash Invest Get Started").setFlag(true).setFeature(InternalFeature.STASH_INVEST).build();
    public static final Screen stashInvestDemo
            = new Builder().setName("Stash Invest Demo").setFlag(true).setFeature(InternalFeature.STASH_INVEST).build();
    //endregion

    //region other
    public static final Screen biometrics
            = new Builder().setName("Biometrics").setFlag(false).setFeature(InternalFeature.LOGIN).build();
    /**
     * No setFeature, so feature is null and resolveName returns the converted name itself for this
     * screen instead of a feature name.
     */
    public static final Screen aidSetup = new Builder().setName("AID Setup").setFlag(null).build();
    public static final Screen iwsLoad = new Builder().setName("Iws Load").setFlag(null).build();
    public static final Screen failedToObtainInitialIwsSettings = new Builder().setName("Failed To Obtain Initial Iws Settings").setFlag(null).build();
    public static final Screen rootedDevice = new Builder().setName("Rooted device").setFlag(null).build();
    public static final Screen debugScreen = new Builder().setName("Debug Screen").setFlag(null).build();
    public static final Screen howItWorks = new Builder().setName("How It Works").setFlag(null).build();
    public static final Screen vertifiCamera = new Builder().setName("Vertifi Camera").setFlag(null).build();
    public static final Screen vertifiPostCapture = new Builder().setName("Vertifi Post Capture").setFlag(null).build();
    /**
     * Like the screens just above it, this passes null to setFlag and has no feature, so
     * resolveName treats it like an unknown name and returns the converted text.
     */
    public static final Screen mandatoryAppUpdate = new Builder().setName("Mandatory App Update").setFlag(null).build();
    /**
     * Explicit null flag but feature MFM and one required key, so resolveName gives the same MFM
     * name for this screen as for googlePlay.
     */
    public static final Screen quickLogin = new Builder().setName("Quick Login").setFlag(null).setFeature(InternalFeature.MFM)
                                                        .setRequirements(required(ParamKeys.quickLoginPayload)).build();
    /**
     * Only the name is set: feature and flag stay null and requirements falls back to the empty
     * set, so this screen carries nothing beyond its converted name.
     */
    public static final Screen loginMenu = new Builder().setName("Login Menu").build();
    public static final Screen mainMenu = new Builder().setName("Main Menu").build();
    public static final Screen datePicker = new Builder().setName("Date Picker").build();
    public static final Screen viewImages = new Builder().setName("View Images").build();
    public static final Screen pdfView = new Builder().setName("Pdf View").build();
    //endregion

    //region skip a pay
    public static final Screen skipAPay
            = new Builder().setName("SkipAPay").setFlag(true).setFeature(InternalFeature.SKIPAPAY)
            .setRequirements(optional(ParamKeys.accountIdToSkipAPay)).build();
    /**
     * Shares SKIPAPAY and flag true with every other screen in this group; none but skipAPay
     * declares a parameter.
     */
    public static final Screen skipAPayNotEligible
            = new Builder().setName("SkipAPay Not Eligible").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    public static final Screen skipAPayAgreement
            = new Builder().setName("SkipAPay Agreement").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    public static final Screen skipAPayConfirmation
            = new Builder().setName("SkipAPay Confirmation").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    public static final Screen skipAPayComplete
            = new Builder().setName("SkipAPay Complete").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    public static final Screen skipAPayFailed
            = new Builder().setName("SkipAPay Failed").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    /**
     * Uses SKIPAPAY, so resolveName maps "Night Mode" to the same feature name as the skip-a-pay
     * screens above it.
     */
    public static final Screen nightMode
            = new Builder().setName("Night Mode").setFlag(true).setFeature(InternalFeature.SKIPAPAY).build();
    //endregion

    //region link membership
    public static final Screen linkMembership
            = new Builder().setName("Link Membership").setFlag(true).setFeature(InternalFeature.LINK_MEMBERSHIP).build();
    public static final Screen linkMembershipComplete
            = new Builder().setName("Link Membership Complete").setFlag(true).setFeature(InternalFeature.LINK_MEMBERSHIP).build();
    public static final Screen linkMembershipFailed
            = new Builder().setName("Link Membership Failed").setFlag(true).setFeature(InternalFeature.LINK_MEMBERSHIP).build();
    //endregion

    //region configurable fields
    public static final Screen configurableFields
            = new Builder().setName("Configurable Fields").setFlag(false).setFeature(InternalFeature.CONFIGURABLE_FIELDS).build();
    //endregion

    //region auth wizard
    public static final Screen authWizard
            = new Builder().setName("Auth Wizard").setFlag(false).setFeature(InternalFeature.CONFIGURABLE_FIELDS).build();
    //endregion

    //region overdraft
    public static final Screen overdraft
            = new Builder().setName("Overdraft").setFlag(true).setFeature(InternalFeature.OVERDRAFT).build();
    /**
     * Opt-in, terms and error screens share OVERDRAFT and flag true, so resolveName merges them.
     */
    public static final Screen overdraftOptIn
            = new Builder().setName("Overdraft OptIn").setFlag(true).setFeature(InternalFeature.OVERDRAFT).build();
    public static final Screen overdraftTermsView
            = new Builder().setName("Overdraft Terms View").setFlag(true).setFeature(InternalFeature.OVERDRAFT).build();
    public static final Screen overdraftRecoverableError
            = new Builder().setName("Overdraft Recoverable Error").setFlag(true).setFeature(InternalFeature.OVERDRAFT).build();
    public static final Screen overdraftNonRecoverableError
            = new Builder().setName("Overdraft Non Recoverable Error").setFlag(true).setFeature(InternalFeature.OVERDRAFT).build();
    //endregion

    //region live chat
    public static final Screen liveChat
            = new Builder().setName("Live Chat").setFlag(true).setFeature(InternalFeature.LIVE_CHAT).build();
    /**
     * Both live chat error screens use LIVE_CHAT, the same feature as liveChat itself.
     */
    public static final Screen liveChatRecoverableError
            = new Builder().setName("Live Chat Recoverable Error").setFlag(true).setFeature(InternalFeature.LIVE_CHAT).build();
    public static final Screen liveChatNonRecoverableError
            = new Builder().setName("Live Chat Non Recoverable Error").setFlag(true).setFeature(InternalFeature.LIVE_CHAT).build();
    //endregion

    //region loan applications
    public static final Screen loanApplicationDetails = new Builder().setName("Loan Application Details").setFlag(true).setFeature(InternalFeature.LOAN_APPLICATIONS).build();
    //endregion

    //region nuance messaging
    public static final Screen nuanceMessaging
            = new Builder().setName("Nuance Messaging").setFeature(InternalFeature.NUANCE_MESSAGING).build();
    //endregion

    //region Ondot Cardhub
    public static final Screen ondotCardhub
            = new Builder().setName("Ondot Cardhub").setFeature(InternalFeature.ONDOT_CARDHUB).setFlag(true)
            .setRequirements(optional(ParamKeys.appLinkUri)).build();
    /**
     * Error screens of this group declare no parameters; only ondotCardhub accepts the optional
     * appLinkUri key.
     */
    public static final Screen ondotCardhubRecoverableError
            = new Builder().setName("Ondot Cardhub Recoverable Error").setFlag(true).setFeature(InternalFeature.ONDOT_CARDHUB).build();
    public static final Screen ondotCardhubNonRecoverableError
            = new Builder().setName("Ondot Cardhub Non Recoverable Error").setFlag(true).setFeature(InternalFeature.ONDOT_CARDHUB).build();
    //endregion

    public static String resolveName(String name) {
        // The incoming text goes through the same conversion the constructor applies, so display
        // text such as "Transfer Confirm" and the stored key become comparable; whether an already
        // converted key still matches depends on that conversion leaving it unchanged.
        name = TextUtil.toConstantName(name);
        // Calling this static method first triggers Screen's static initialization if it has not
        // run, so every constant above is registered before the lookup; a name no screen was built
        // with yields null here.
        final Screen screen = registry.get(name);
        final InternalFeature feature;
        // Short-circuit evaluation assigns feature only when screen is non-null, so feature is
        // definitely assigned when the else branch reads it. Example: "Pdf View" finds pdfView,
        // whose feature is null, so the first branch runs.
        if (screen == null || (feature = screen.feature) == null) {
            // Reached for an unmatched name or for a screen without a feature, such as aidSetup or
            // mainMenu; either way the caller gets the converted text, not the raw input.
            return name;
        } else {
            // Example: "Login Error" converts, finds loginError, whose feature is LOGIN, and
            // returns LOGIN's name; login, biometrics and userLockout all give this same result.
            return feature.name();
        }
    }


    /**
     * Holds the converted form, not the text passed to setName, and is the key this screen is
     * stored under in registry.
     */
    public final @Nonnull String name;
    /**
     * Null for screens built without setFeature, such as aidSetup and pdfView; resolveName falls
     * back to the name for them.
     */
    public final @Nullable InternalFeature feature;
    /**
     * Copied unchanged from the builder's flag, so it is null both after setFlag(null) and when
     * setFlag was never called.
     */
    public final @Nullable Boolean navigable;
    /**
     * Holds either the ImmutableSet built by setRequirements or the Collections.emptySet()
     * fallback; both are immutable, so any attempt to add to requirements throws.
     */
    public final @Nonnull Set<Requirement> requirements;

    /**
     * Package-private, so code outside the package gets screens only through Builder.build. The
     * registry write is the last statement, so a screen enters the map only after every field is
     * set, and a failing null check leaves the map unchanged.
     */
    Screen(Builder b) {
        // Guava's checkNotNull throws NullPointerException when setName was never called or got
        // null; the check runs before the conversion, so TextUtil never receives a null name.
        name = TextUtil.toConstantName(com.google.common.base.Preconditions.checkNotNull(b.name));
        feature = b.feature;
        navigable = b.flag;
        // b.requirements is null when setRequirements was never called; Collections.emptySet() is
        // passed as the alternative for that case.
        requirements = LangUtils.firstNonNull(b.requirements, Collections.emptySet());
        // put replaces any earlier screen with the same converted name without warning; the
        // earlier constant still works but resolveName no longer reaches it.
        registry.put(name, this);
    }

    /**
     * Mutable and not reset by build, so one builder can produce several screens, each registered
     * from the field values current at that call. The constructor reads the fields once, so later
     * setter calls on the builder do not change screens already built.
     */
    public static class Builder {
        private String name;
        private InternalFeature feature;
        private Boolean flag;
        private Set<Requirement> requirements;

        /**
         * Stores the raw text; the null check and the conversion happen in the constructor, not
         * here.
         */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Leaving feature null is allowed and makes resolveName fall back to the converted name
         * for the screen.
         */
        public Builder setFeature(InternalFeature feature) {
            this.feature = feature;
            return this;
        }

        /**
         * Accepts null explicitly; true, false and null all reach navigable unchanged.
         */
        public Builder setFlag(@Nullable Boolean flag) {
            this.flag = flag;
            return this;
        }

        /**
         * ImmutableSet.copyOf copies the varargs array, throws NullPointerException on a null
         * element, keeps first-seen order and drops a repeat only when it is the very same object.
         * With no arguments it gives an empty set rather than null, and a second call replaces the
         * first set instead of adding to it.
         */
        public Builder setRequirements(Requirement... requirements) {
            this.requirements = com.google.common.collect.ImmutableSet.copyOf(requirements);
            return this;
        }

        /**
         * Each call creates a new Screen, and its constructor registers it as a side effect.
         */
        public Screen build() {
            return new Screen(this);
        }
    }

    /**
     * Pairs a parameter name with whether it must be supplied; without its own equals or hashCode,
     * two instances with equal fields are distinct set members, and paramName is stored as given
     * with no check.
     */
    public static final class Requirement {
        public final String paramName;
        public final boolean isRequired;

        /**
         * Package-private, so code outside the package obtains instances only through optional and
         * required.
         */
        Requirement(String paramName, boolean isRequired) {
            this.paramName = paramName;
            this.isRequired = isRequired;
        }

        /**
         * Returns a new object on every call, so the same key passed twice to setRequirements ends
         * up in the set twice.
         */
        public static Requirement optional(String paramName) {
            return new Requirement(paramName, false);
        }

        /**
         * Same as optional but with isRequired true; for example required(ParamKeys.url) gives the
         * "url" key with isRequired true.
         */
        public static Requirement required(String paramName) {
            return new Requirement(paramName, true);
        }
    }

    /**
     * Parameter keys recognized by Screen Requirement declarations.
     */
    public static final class ParamKeys {
        /**
         * Private and empty, so the class serves only as a holder of constants. The toLowerCase
         * keys are computed when ParamKeys initializes, which happens at the latest when a Screen
         * constant first reads one of them.
         */
        private ParamKeys() {
        }

        // Video chat root
        public static final String specialistNameKey = "specialistName";
        /**
         * Plain literals, so these two are compile-time constants and keep their mixed case,
         * unlike the lowercased keys below that are set during class initialization.
         */
        public static final String sessionIdKey = "sessionId";

        // Accounts
        public static final String accountId = "AccountId".toLowerCase();

        // RDC
        public static final String accountIdAlt = "AccountId".toLowerCase();
        // Payee
        public static final String payeeId = "PayeeId".toLowerCase();
        // Transfer
        public static final String sourceAccountId = "SourceAccountId".toLowerCase();
        /**
         * String.toLowerCase() with no argument uses the JVM's default locale, so each of these
         * key values is fixed by the locale in force when ParamKeys initializes.
         */
        public static final String sourceAccountType = "SourceAccountType".toLowerCase();
        /**
         * Id and type keys come in source and destination pairs, and transfer declares all four as
         * optional.
         */
        public static final String destinationAccountId = "DestinationAccountId".toLowerCase();
        public static final String destinationAccountType = "DestinationAccountType".toLowerCase();
        /**
         * Used only by transfer; cardless withdrawals use the separate withdrawalAmount key.
         */
        public static final String amount = "Amount".toLowerCase();
        /**
         * Declared optional by transfer; nothing in this class reads its value.
         */
        public static final String autoConfirm = "AutoConfirm".toLowerCase();

        // Transactions
        public static final String startDate = "StartDate".toLowerCase();
        /**
         * startDate and endDate are used only by transactions, both as optional keys next to its
         * required account id.
         */
        public static final String endDate = "EndDate".toLowerCase();

        // SkipAPay
        public static final String accountIdToSkipAPay = "AccountIdToSkipAPay".toLowerCase();

        // Card controls
        public static final String preselectedCardId = "PreselectedCardId".toLowerCase();

        // Video chat
        public static final String selectedVideoChatSpecialistSkill = "SelectedVideoChatSpecialistSkill".toLowerCase();
        /**
         * The five video chat call keys are each declared optional by both videoChatCallRoot and
         * videoChatCall.
         */
        public static final String selectedVideoChatSpecialistTitle = "SelectedVideoChatSpecialistTitle".toLowerCase();
        public static final String videoChatCallTimestamp = "VideoChatCallTimestamp".toLowerCase();
        public static final String videoChatCallTwilioChannelId = "VideoChatCallTwilioChannelId".toLowerCase();
        public static final String videoChatCallGlobalChannelId = "VideoChatCallGlobalChannelId".toLowerCase();

        // Cardless
        public static final String withdrawalAccountId = "WithdrawalAccountId".toLowerCase();
        /**
         * Amount and message keys of a cardless withdrawal, both optional on cardlessWithdrawal,
         * alongside withdrawalAccountId.
         */
        public static final String withdrawalAmount = "WithdrawalAmount".toLowerCase();
        public static final String withdrawalMessage = "WithdrawalMessage".toLowerCase();

        // External app links
        public static final String appLinkUri = "AppLinkUri".toLowerCase();

        // Quick Login
        public static final String quickLoginPayload = "QuickLoginPayload".toLowerCase();
        // DocuSign
        public static final String url = "URL".toLowerCase();

        // Google Play
        public static final String androidPackage = "AndroidPackage".toLowerCase();
    }
}
