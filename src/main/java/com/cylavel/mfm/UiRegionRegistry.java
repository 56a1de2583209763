/*
 * Defines every screen region the app can show as a static UiRegion and keeps the runtime lookups
 * that tie screens, views and listeners to those regions. Each constant is built once, during
 * class initialization, through UiRegion.Builder. A constant pairs a Screen template with an
 * activity class, an activity supplier, a deep-link handler or a launch-parameter populator, and
 * sometimes a parent region. Private static helpers decide, when a link arrives, which activity to
 * open or whether to relaunch the root. The singleton instance maps views to regions and tells
 * registered listeners whenever an MfmActivity or a resumed MfmFragment becomes current. Regions
 * for web apps, dialogs and native apps that are named only at runtime are found or built on
 * demand through the Builder's find and register calls.
 */
package com.cylavel.mfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityBackstack;
import com.cylavel.common.android.context.ActivityRecord;
import com.cylavel.common.android.context.FragmentRecords;
import com.cylavel.common.android.context.ScopedFragment;
import com.cylavel.common.lang.Functions.Consumer2;
import com.cylavel.common.lang.TextUtil;
import com.cylavel.mfm.account_selector.AccountSelectorActivity;
import com.cylavel.mfm.account_selector.AccountSelectorDialog;
import com.cylavel.mfm.accounts.AccountRootActivity;
import com.cylavel.mfm.accounts.AccountsActivity;
import com.cylavel.mfm.accounts.TransferActivity2;
import com.cylavel.mfm.accounts.TransferActivity3;
import com.cylavel.mfm.accounts.TransferConfirmActivity2;
import com.cylavel.mfm.accounts.TransferConfirmActivity3;
import com.cylavel.mfm.billpay.BillpayAccountSelectorActivity;
import com.cylavel.mfm.billpay.BillpayAgreementActivity;
import com.cylavel.mfm.billpay.BillpayPaymentConfirmActivity;
import com.cylavel.mfm.billpay.BillpayPaymentDetailsActivity;
import com.cylavel.mfm.billpay.BillpayPaymentStatusActivity;
import com.cylavel.mfm.billpay.BillpayRegistrationActivity;
import com.cylavel.mfm.billpay.BillpayTabsActivity;
import com.cylavel.mfm.billpay.EditPayeeActivity;
import com.cylavel.mfm.billpay.ViewEbillsPayeeActivity;
import com.cylavel.mfm.billpay.ViewPayeeActivity;
import com.cylavel.mfm.biometric.BiometricLoginController;
import com.cylavel.mfm.biometric.GoogleFpAuthenticationDialog;
import com.cylavel.mfm.card_controls.BillingAddressActivity;
import com.cylavel.mfm.card_controls.CardControlsAccountSelectorActivity;
import com.cylavel.mfm.card_controls.CardControlsTabsActivity;
import com.cylavel.mfm.card_controls.ChangePinActivity;
import com.cylavel.mfm.card_controls.ManageCardActivity;
import com.cylavel.mfm.cardless.CardlessWithdrawalTabsActivity;
import com.cylavel.mfm.change_password.ChangePasswordActivity;
import com.cylavel.mfm.check_for_update.MandatoryAppUpdateActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentConfirmActivity;
import com.cylavel.mfm.check_stop_payment.CheckStopPaymentStatusActivity;
import com.cylavel.mfm.claims_center.ClaimsCenterActivity;
import com.cylavel.mfm.claims_center.draft_wizard.AffidavitProcessActivity;
import com.cylavel.mfm.claims_center.draft_wizard.CardsOptionsActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ClaimSubmittedActivity;
import com.cylavel.mfm.claims_center.draft_wizard.DisputingChargeActivity;
import com.cylavel.mfm.claims_center.draft_wizard.PreferredContactMethodActivity;
import com.cylavel.mfm.claims_center.draft_wizard.ProsecuteConfirmationActivity;
import com.cylavel.mfm.credit_score.CreditScoreOptInActivity;
import com.cylavel.mfm.credit_score.CreditScoreTabsActivity;
import com.cylavel.mfm.deep_linking.DeepLinkHandler;
import com.cylavel.mfm.deep_linking.DeepLinkNavigator;
import com.cylavel.mfm.deep_linking.DeepLinkTarget;
import com.cylavel.mfm.deep_linking.DeepLinkingManagerImpl;
import com.cylavel.mfm.dialog.DialogActivity;
import com.cylavel.mfm.edocs.EdocsTabActivity;
import com.cylavel.mfm.eft.EftTabsActivity;
import com.cylavel.mfm.eft.LinkAccountActivity;
import com.cylavel.mfm.eft.LinkAccountSuccessActivity;
import com.cylavel.mfm.graph.GraphActivity;
import com.cylavel.mfm.intro.IntroActivity;
import com.cylavel.mfm.iws.FailedToObtainInitialIwsSettingsActivity;
import com.cylavel.mfm.iws.SessionConfig;
import com.cylavel.mfm.layered_security.FeatureBlockActivity;
import com.cylavel.mfm.layered_security.LockoutActivity;
import com.cylavel.mfm.layered_security.LogoutActivity;
import com.cylavel.mfm.layered_security.VerificationNotPossibleActivity;
import com.cylavel.mfm.link_membership.LinkMembershipActivity;
import com.cylavel.mfm.live_chat.presentation.view.LiveChatActivity;
import com.cylavel.mfm.loan_applications.LoanApplicationDetailsActivity;
import com.cylavel.mfm.loan_transfer.EnterManuallyActivity;
import com.cylavel.mfm.loan_transfer.LoanTransferTabsActivity;
import com.cylavel.mfm.loan_transfer.SubmitForManualProcessingActivity;
import com.cylavel.mfm.login.LoginFlow2;
import com.cylavel.mfm.menu.MenuNavigator;
import com.cylavel.mfm.messages.MessageViewActivity;
import com.cylavel.mfm.messages.MessagesActivity;
import com.cylavel.mfm.ondot_cardhub.presentation.view.OndotCardhubLaunchActivity;
import com.cylavel.mfm.overdraft.presentation.view.OverdraftActivity;
import com.cylavel.mfm.overdraft.presentation.view.OverdraftOptInActivity;
import com.cylavel.mfm.overdraft.presentation.view.OverdraftTermsViewActivity;
import com.cylavel.mfm.paypal.PaypalSpecifyCountryActivity;
import com.cylavel.mfm.paypal.PaypalTabsActivity;
import com.cylavel.mfm.personal_profile.PersonalProfileConfirmActivity;
import com.cylavel.mfm.personal_profile.PersonalProfileViewActivity;
import com.cylavel.mfm.quick_balance.QuickBalanceManager;
import com.cylavel.mfm.quick_login.QuickLoginActivity;
import com.cylavel.mfm.rdc.RdcAccountSelectorActivity;
import com.cylavel.mfm.rdc.RdcCheckPreviewActivity;
import com.cylavel.mfm.rdc.RdcHistoryViewActivity;
import com.cylavel.mfm.rdc.RdcTabsActivity;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.skip_a_pay.SkipAPayActivity;
import com.cylavel.mfm.skip_a_pay.SkipAPayInformationActivity;
import com.cylavel.mfm.stash_invest.StashDemoActivity;
import com.cylavel.mfm.stash_invest.StashGetStartedActivity;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.MfmFragment;
import com.cylavel.mfm.ui.error.NonRecoverableErrorActivity;
import com.cylavel.mfm.ui.error.RecoverableErrorActivity;
import com.cylavel.mfm.user_settings.json.CreditScoreSettings;
import com.cylavel.mfm.user_settings.json.FeatureSettings;
import com.cylavel.mfm.util.MfmUtils;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatCallActivity;
import com.cylavel.mfm.video_chat.presentation.view.VideoChatRateCallActivity;
import com.cylavel.mfm.wallet.AddCardManuallyActivity;
import com.cylavel.mfm.wallet.AddExistingCardsActivity;
import com.cylavel.mfm.wallet.ChooseCardActivity;
import com.cylavel.mfm.wallet.EvmCardsActivity;
import com.cylavel.mfm.wallet.FingerprintEnterActivity;
import com.cylavel.mfm.wallet.PinEnterActivity;
import com.cylavel.mfm.wallet.PinSetupActivity;
import com.cylavel.mfm.wallet.WalletNavigationActivity;
import com.cylavel.mfm.wallet.nfc.WalletNfcInstructionsActivity;
import com.cylavel.mfm.wear.DemoActivity;
import com.cylavel.mfm.web.WebPageActivity;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.BooleanUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

/**
 * Static initializers run in the order they are written, so a handler or parent region must be
 * declared above any region that uses it. Instance state is limited to the view map and the
 * listener list. Both are filled through the methods at the end of the class, and
 * registerContextListeners must be called before any region change is reported.
 */
@Singleton
public class UiRegionRegistry {
    /**
     * Deep-link handler that relaunches the root activity at most once for a given target. The
     * target's needsRefresh flag records that the relaunch has been requested, so a second pass
     * over the same target does not start the root again.
     */
    private static final DeepLinkHandler resetDashboard = (target, intent) -> {
        // On the first call needsRefresh is false, so the root is launched and the flag is set. On
        // any later call for the same target the body is skipped.
        if (!target.needsRefresh) {
            // Passes true as the second argument, where routeQuickBalance and routeTransfer pass
            // false. That argument is the only difference between this relaunch and theirs.
            DeepLinkingManagerImpl.launchRootActivity(new Intent(), true);
            target.needsRefresh = true;
        }
        // Returns false on every path, including the path that just relaunched the root. Handlers
        // below that open a screen themselves return true instead.
        return false;
    };

    /**
     * A dialog-type region with no Screen template, named "FORBIDDEN" and given UiRegion's default
     * link handler rather than a custom one.
     */
    public final static UiRegion forbiddenDialogRegion =
        new UiRegion.Builder().setLinkHandler(UiRegion.defaultLinkHandler)
            .setType(UiRegion.Type.DIALOG).setName("FORBIDDEN").build();

    /**
     * Uses the login template but routes links through resetDashboard, passing false to
     * setLinkHandlerVisible. A link to this screen therefore relaunches the root instead of
     * opening a login activity from this region.
     */
    public final static UiRegion resetDeepLinkRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.login)
            .setLinkHandlerVisible(resetDashboard, false)
            .build();

    /**
     * The template is Screen.loginError even though the field is named for the dashboard. No
     * activity or handler is set, so only the template identifies it.
     */
    public final static UiRegion dashboardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loginError)
            .build();

    /**
     * Intro screen, bound directly to IntroActivity.
     */
    public final static UiRegion introRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.intro)
            .setActivityClass(IntroActivity.class)
            .build();

    /**
     * The MFA one-time-code regions here and below set only a template. They carry no activity
     * class, handler or parent.
     */
    public final static UiRegion mfaOtpRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mfaOtp)
            .build();

    public final static UiRegion mfaOtpErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mfaOtpError)
            .build();

    public final static UiRegion mfaOtpChannelRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mfaOtpChannel)
            .build();

    public final static UiRegion mfaOtpChannelAddressRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mfaOtpChannelAddress)
            .build();

    /**
     * About screen, bound to AboutActivity. AboutActivity is resolved from this package, since it
     * is not imported.
     */
    public final static UiRegion aboutRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.about)
            .setActivityClass(AboutActivity.class)
            .build();

    public final static UiRegion agreementRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.agreement)
            .build();

    /**
     * Package-private, unlike most regions, so it can only be referenced from inside
     * com.cylavel.mfm.
     */
    final static UiRegion agreementDeclineWarningRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.agreementDeclineWarning)
            .build();

    /**
     * Settings screen, bound to SettingsActivity.
     */
    public final static UiRegion settingsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.settings)
            .setActivityClass(SettingsActivity.class)
            .build();

    /**
     * Binds its activity through setActivityClassVisible with true, not through setActivityClass.
     * Several billpay and dialog regions below do the same.
     */
    public final static UiRegion printCheckImagesRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.printCheck)
            .setActivityClassVisible(PrintCheckImagesActivity.class, true)
            .build();

    /**
     * Launch-parameter populator shared by the four account-root regions. It forwards the map to
     * the activity's onLaunchParams. It must stay declared above those regions, because they read
     * it while the class initializes.
     */
    private static final JsModelPopulator accountRootExtrasHandler = (map, activity) -> applyExtrasToActivity(map, activity);

    /**
     * Accounts list, bound to AccountsActivity and given no parent.
     */
    public final static UiRegion accountsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.accounts)
            .setActivityClass(AccountsActivity.class)
            .build();

    /**
     * Root of the account group. The secondary, tertiary and quaternary regions below share
     * AccountRootActivity and name this region as their parent.
     */
    public final static UiRegion accountRootRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.accountRoot)
            .setActivityClass(AccountRootActivity.class)
            .setAnimation(accountRootExtrasHandler)
            .build();

    /**
     * Account-details template hosted by the same AccountRootActivity as the root. setParent reads
     * accountRootRegion during static initialization, so the root must be declared above this
     * field.
     */
    public final static UiRegion accountRootSecondaryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.accountDetails)
            .setActivityClass(AccountRootActivity.class)
            .setParent(accountRootRegion)
            .setAnimation(accountRootExtrasHandler)
            .build();

    /**
     * Transactions template, with the same activity, parent and populator as the secondary region.
     */
    public final static UiRegion accountRootTertiaryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transactions)
            .setActivityClass(AccountRootActivity.class)
            .setParent(accountRootRegion)
            .setAnimation(accountRootExtrasHandler)
            .build();

    /**
     * Template-only region, and not a child of accountRootRegion, although it sits among the
     * account regions.
     */
    public final static UiRegion transactionInfoRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transactionInfo)
            .build();

    /**
     * Transaction-search template, the fourth region hosted by AccountRootActivity under the same
     * parent.
     */
    public final static UiRegion accountRootQuaternaryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transactionsSearch)
            .setActivityClass(AccountRootActivity.class)
            .setParent(accountRootRegion)
            .setAnimation(accountRootExtrasHandler)
            .build();

    /**
     * Graph screen, bound to GraphActivity.
     */
    public final static UiRegion graphRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.graph)
            .setActivityClass(GraphActivity.class)
            .build();

    /**
     * Populator for the two billpay root regions, billpayTabsRegion and billPayRootRegion. It
     * forwards the launch map unchanged to onLaunchParams.
     */
    private static final JsModelPopulator billpayExtrasHandler = (map, activity) -> applyBillpayExtras(map, activity);

    /**
     * Root of the payPerson tab group. Every payPerson region below sets the feature name
     * InternalFeature.BILLPAY.name(), while the billPay group further down sets no feature name.
     */
    public final static UiRegion billpayTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonRoot)
            .setActivityClass(BillpayTabsActivity.class)
            .setAnimation(billpayExtrasHandler)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Payees tab, hosted by the same BillpayTabsActivity and parented to billpayTabsRegion. It has
     * no populator of its own.
     */
    public final static UiRegion billpayTabsAltRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonPayees)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billpayTabsRegion)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Uses an inline populator that calls applyEbillsExtras, and opens ViewPayeeActivity.
     * billPayPayeeRegion opens the same activity through a different helper.
     */
    public final static UiRegion billpayViewPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonPayee)
            .setAnimation((map, activity) -> applyEbillsExtras(map, activity))
            .setActivityClassVisible(ViewPayeeActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Shares BillpayTabsActivity but has no parent, unlike the history, eBills and new-payment
     * tabs.
     */
    public final static UiRegion payPersonAddPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonAddPayee)
            .setActivityClass(BillpayTabsActivity.class)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion payPersonHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonHistory)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billpayTabsRegion)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion payPersonEBillsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonEBills)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billpayTabsRegion)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * eBills payee detail screen. It opens ViewEbillsPayeeActivity through the visible-class
     * setter.
     */
    public final static UiRegion ebillsPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonEBillsPayee)
            .setActivityClassVisible(ViewEbillsPayeeActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion payPersonNewPaymentRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonNewPayment)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billpayTabsRegion)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * The payment detail, status and confirm regions each open their own billpay activity through
     * setActivityClassVisible with true.
     */
    public final static UiRegion billpayPaymentDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonPaymentDetails)
            .setActivityClassVisible(BillpayPaymentDetailsActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion billpayPaymentStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonPaymentStatus)
            .setActivityClassVisible(BillpayPaymentStatusActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion billpayPaymentConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonPaymentConfirm)
            .setActivityClassVisible(BillpayPaymentConfirmActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * The failure and recoverable-error regions reuse BillpayTabsActivity and have no parent.
     */
    public final static UiRegion payPersonFailedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonFailed)
            .setActivityClass(BillpayTabsActivity.class)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion payPersonRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonRecoverableError)
            .setActivityClass(BillpayTabsActivity.class)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Account selector for the payPerson flow. It opens BillpayAccountSelectorActivity.
     */
    public final static UiRegion billpayAccountSelectorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonAccountSelector)
            .setActivityClassVisible(BillpayAccountSelectorActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    public final static UiRegion billpayAgreementRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonAgreement)
            .setActivityClassVisible(BillpayAgreementActivity.class, true)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Registration screen, bound with plain setActivityClass, unlike the agreement region just
     * above.
     */
    public final static UiRegion billpayRegistrationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPersonAccountRegistration)
            .setActivityClass(BillpayRegistrationActivity.class)
            .setFeatureName(InternalFeature.BILLPAY.name())
            .build();

    /**
     * Root of the second billpay group, built on the billPay templates. It reuses
     * billpayExtrasHandler but sets no feature name.
     */
    public final static UiRegion billPayRootRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayRoot)
            .setActivityClass(BillpayTabsActivity.class)
            .setAnimation(billpayExtrasHandler)
            .build();

    /**
     * The eBills, new-payment, payees and history tabs all use BillpayTabsActivity and name
     * billPayRootRegion as their parent.
     */
    public final static UiRegion billPayEBillsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayEBills)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billPayRootRegion)
            .build();

    public final static UiRegion billPayNewPaymentRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayNewPayment)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billPayRootRegion)
            .build();

    public final static UiRegion billPayPayeesRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPayees)
            .setParent(billPayRootRegion)
            .setActivityClass(BillpayTabsActivity.class)
            .build();

    /**
     * The field name says "tabs screen", but the template is Screen.billPayHistory.
     */
    public final static UiRegion billPayTabsScreenRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayHistory)
            .setActivityClass(BillpayTabsActivity.class)
            .setParent(billPayRootRegion)
            .build();

    /**
     * Opens the same ViewPayeeActivity as billpayViewPayeeRegion, but populates it through
     * applyPayeeExtras.
     */
    public final static UiRegion billPayPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPayee)
            .setAnimation((map, activity) -> applyPayeeExtras(map, activity))
            .setActivityClassVisible(ViewPayeeActivity.class, true)
            .build();

    public final static UiRegion billPayAddPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayAddPayee)
            .setActivityClass(BillpayTabsActivity.class)
            .build();

    /**
     * Payee edit screen, bound to EditPayeeActivity.
     */
    public final static UiRegion billPayEditRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPayeeEdit)
            .setActivityClass(EditPayeeActivity.class)
            .build();

    public final static UiRegion billPayPaymentStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPaymentStatus)
            .setActivityClassVisible(BillpayPaymentStatusActivity.class, true)
            .build();

    public final static UiRegion billPayPaymentConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPaymentConfirm)
            .setActivityClassVisible(BillpayPaymentConfirmActivity.class, true)
            .build();

    public final static UiRegion billPayPaymentDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayPaymentDetails)
            .setActivityClassVisible(BillpayPaymentDetailsActivity.class, true)
            .build();

    public final static UiRegion billPayEBillsPayeeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayEBillsPayee)
            .setActivityClassVisible(ViewEbillsPayeeActivity.class, true)
            .build();

    /**
     * The date-range picker and the contact-details regions below set only a template.
     */
    public final static UiRegion billPayDateRangePickerRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayDateRangePicker)
            .build();

    public final static UiRegion billPayAccountSelectorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayAccountSelector)
            .setActivityClassVisible(BillpayAccountSelectorActivity.class, true)
            .build();

    public final static UiRegion billPayAgreementRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayAgreement)
            .setActivityClassVisible(BillpayAgreementActivity.class, true)
            .build();

    public final static UiRegion billPayAccountRegistrationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayAccountRegistration)
            .setActivityClass(BillpayRegistrationActivity.class)
            .build();

    public final static UiRegion billPayFailedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayFailed)
            .setActivityClass(BillpayTabsActivity.class)
            .build();

    public final static UiRegion billPayRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPayRecoverableError)
            .setActivityClass(BillpayTabsActivity.class)
            .build();

    public final static UiRegion billPaySelectContactDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.billPaySelectContactDetails)
            .build();

    /**
     * The video-chat root and alt regions use the same VideoChatActivity and have no parent link
     * between them.
     */
    public final static UiRegion videoChatRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatRoot)
            .setActivityClass(VideoChatActivity.class)
            .build();

    public final static UiRegion videoChatAltRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChat)
            .setActivityClass(VideoChatActivity.class)
            .build();

    public final static UiRegion videoChatHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatHistory)
            .setActivityClass(VideoChatActivity.class)
            .build();

    /**
     * Root of the call screens. videoChatCallAltRegion below names it as its parent.
     */
    public final static UiRegion videoChatCallRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatCallRoot)
            .setActivityClass(VideoChatCallActivity.class)
            .build();

    public final static UiRegion videoChatCallAltRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatCall)
            .setActivityClass(VideoChatCallActivity.class)
            .setParent(videoChatCallRegion)
            .build();

    /**
     * Despite the generic field name, the template is Screen.videoChatRecoverableError. The
     * overdraft, live-chat and cardhub recoverable-error regions reuse the same
     * RecoverableErrorActivity with their own templates.
     */
    public final static UiRegion recoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatRecoverableError)
            .setActivityClass(RecoverableErrorActivity.class)
            .build();

    /**
     * Non-recoverable counterpart, bound to NonRecoverableErrorActivity and the video-chat
     * template.
     */
    public final static UiRegion nonRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatNonRecoverableError)
            .setActivityClass(NonRecoverableErrorActivity.class)
            .build();

    public final static UiRegion videoChatRateCallRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatRateCall)
            .setActivityClass(VideoChatRateCallActivity.class)
            .build();

    /**
     * No activity class is set. Links are handled by routeDocuSignWeb, which opens WebPageActivity
     * with the URL carried in the link intent.
     */
    public final static UiRegion webDocuSignRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.videoChatDocuSign)
            .setLinkHandler((target, intent) -> routeDocuSignWeb(target, intent))
            .build();

    /**
     * Root of the card-controls tab group. Its populator forwards launch parameters to the
     * activity like the other apply helpers.
     */
    public final static UiRegion cardControlsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsRoot)
            .setActivityClass(CardControlsTabsActivity.class)
            .setAnimation((map, activity) -> applyCardControlsExtras(map, activity))
            .build();

    /**
     * Cards, alerts, limits, history, new-card and travel regions share CardControlsTabsActivity
     * and name cardControlsRegion as their parent.
     */
    public final static UiRegion cardControlsCardsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsCards)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    public final static UiRegion cardControlsAlertsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsAlerts)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    public final static UiRegion billingAddressRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsBillingAddress)
            .setActivityClass(BillingAddressActivity.class)
            .build();

    /**
     * Uses the same CardControlsTabsActivity as the root but sets no parent.
     */
    public final static UiRegion cardControlsTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsTabs)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    public final static UiRegion cardControlsLimitsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsLimits)
            .setActivityClass(CardControlsTabsActivity.class)
            .setParent(cardControlsRegion)
            .build();

    public final static UiRegion cardControlsHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsHistory)
            .setActivityClass(CardControlsTabsActivity.class)
            .setParent(cardControlsRegion)
            .build();

    /**
     * The details, confirm, status and failed card-control regions set only a template.
     */
    public final static UiRegion cardControlsDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsDetails)
            .build();

    /**
     * PIN change screen, bound to ChangePinActivity.
     */
    public final static UiRegion changePinRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsChangePin)
            .setActivityClass(ChangePinActivity.class)
            .build();

    public final static UiRegion cardControlsConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsConfirm)
            .build();

    public final static UiRegion cardControlsStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsStatus)
            .build();

    public final static UiRegion cardControlsFailedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsFailed)
            .build();

    public final static UiRegion cardControlsAccountSelectorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsAccountSelector)
            .setActivityClass(CardControlsAccountSelectorActivity.class)
            .build();

    public final static UiRegion activateCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsNewCard)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    public final static UiRegion travelsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsScheduledTravels)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    public final static UiRegion scheduleTravelRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsNewTravel)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    /**
     * The field is named for editing a travel, but the template is
     * Screen.cardControlsScheduleTravel. scheduleTravelRegion above uses cardControlsNewTravel.
     */
    public final static UiRegion editTravelRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsScheduleTravel)
            .setParent(cardControlsRegion)
            .setActivityClass(CardControlsTabsActivity.class)
            .build();

    /**
     * Manage-card screen, bound to ManageCardActivity.
     */
    public final static UiRegion manageCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsManageCard)
            .setActivityClass(ManageCardActivity.class)
            .build();

    /**
     * The enable/disable, reorder and mark-lost regions set only a template.
     */
    public final static UiRegion disableCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardControlsEnableDisable)
            .build();

    public final static UiRegion requestNewCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.reorder)
            .build();

    public final static UiRegion markLostCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.markLost)
            .build();

    /**
     * The password and stop-payment regions each bind one dedicated activity and no parent.
     */
    public final static UiRegion changePasswordRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.changePassword)
            .setActivityClass(ChangePasswordActivity.class)
            .build();

    public final static UiRegion checkStopPaymentRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.checkStopPayment)
            .setActivityClass(CheckStopPaymentActivity.class)
            .build();

    public final static UiRegion checkStopPaymentConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.checkStopPaymentConfirm)
            .setActivityClass(CheckStopPaymentConfirmActivity.class)
            .build();

    public final static UiRegion checkStopPaymentStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.checkStopPaymentStatus)
            .setActivityClass(CheckStopPaymentStatusActivity.class)
            .build();

    /**
     * Root of the EFT tab group. The review, new-transfer and linked-accounts regions below share
     * EftTabsActivity and name it as their parent.
     */
    public final static UiRegion eftTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftRoot)
            .setActivityClass(EftTabsActivity.class)
            .build();

    /**
     * The field is named for history, but the template is Screen.eftReview.
     */
    public final static UiRegion eftHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftReview)
            .setActivityClass(EftTabsActivity.class)
            .setParent(eftTabsRegion)
            .build();

    public final static UiRegion eftNewTransferRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftNewTransfer)
            .setActivityClass(EftTabsActivity.class)
            .setParent(eftTabsRegion)
            .build();

    public final static UiRegion eftLinkedAccountsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftLinkedAccounts)
            .setActivityClass(EftTabsActivity.class)
            .setParent(eftTabsRegion)
            .build();

    /**
     * The link-account flow binds activities only at its first and last steps. The confirm step
     * between them is template-only.
     */
    public final static UiRegion linkAccountRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftLinkAccount)
            .setActivityClass(LinkAccountActivity.class)
            .build();

    public final static UiRegion linkAccountConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftLinkAccountConfirm)
            .build();

    public final static UiRegion linkAccountSuccessRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftLinkAccountDone)
            .setActivityClass(LinkAccountSuccessActivity.class)
            .build();

    public final static UiRegion eftConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftConfirmTransfer)
            .build();

    public final static UiRegion eftStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftTransferStatus)
            .build();

    public final static UiRegion eftDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftTransactionInfo)
            .build();

    /**
     * Calls setSingleTop in addition to the shared tab activity. The PayPal and RDC how-it-works
     * regions are configured the same way.
     */
    public final static UiRegion eftHowItWorksRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftHowItWorks)
            .setActivityClass(EftTabsActivity.class)
            .setSingleTop()
            .build();

    public final static UiRegion eftFailedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftFailed)
            .build();

    public final static UiRegion eftDatePickerRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eftDatePicker)
            .build();

    /**
     * Shared by the credit-score and opt-in regions. Either link goes through routeCreditScore,
     * which picks between the tabs screen and the opt-in screen from the member's settings.
     */
    private static final DeepLinkHandler creditScoreHandler = (target, intent) -> routeCreditScore(target, intent);
    /**
     * No activity class is set, so the activity is chosen only by the handler. The title is read
     * from resources once, while the class initializes, not each time the region is used.
     */
    public final static UiRegion creditScoreRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.creditScore)
            .setLinkHandler(creditScoreHandler)
            .setTitle(ResourceUtils.getText(R.string.creditScoreNonEligibleMember))
            .build();

    public final static UiRegion creditScoreOptInRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.creditScoreOptIn)
            .setLinkHandler(creditScoreHandler)
            .setTitle(ResourceUtils.getText(R.string.creditScoreNonEligibleMember))
            .build();

    /**
     * The opt-out region has the same title but no link handler, unlike the other two credit-score
     * regions.
     */
    public final static UiRegion creditScoreOptOutRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.creditScoreOptOut)
            .setTitle(ResourceUtils.getText(R.string.creditScoreNonEligibleMember))
            .build();

    /**
     * Fingerprint prompt, opening GoogleFpAuthenticationDialog through the visible-class setter
     * and marked single-top.
     */
    public final static UiRegion fingerprintAuthDialogRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.googleFingerprintAuthorization)
            .setActivityClassVisible(GoogleFpAuthenticationDialog.class, true)
            .setSingleTop()
            .build();

    /**
     * Despite the field name, the template is Screen.googlePlay. The handler opens a store page
     * instead of any app screen.
     */
    public final static UiRegion quickBalanceRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.googlePlay)
            .setLinkHandler((target, intent) -> {
                // The package to show comes from the link intent's androidPackage extra. The
                // fallback text passed next is handed to openMarketPage together with it.
                String androidAppId = intent.getStringExtra(Screen.ParamKeys.androidPackage);
                MfmUtils.openMarketPage(androidAppId,
                    (CharSequence) ResourceUtils.getString(R.string.runApplicationNoMarketMessage));
                // Returns true after asking for the store page, whatever openMarketPage did.
                return true;
            })
            .build();

    /**
     * Root of the layered-security group. The field names below do not follow their templates, so
     * match these regions by template.
     */
    public final static UiRegion loginRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityRoot)
            .build();

    public final static UiRegion layeredSecurityOtpVerificationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityOtpVerification)
            .setParent(loginRegion)
            .build();

    public final static UiRegion layeredSecuritySelectPhoneNumberRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecuritySelectPhoneNumber)
            .setParent(loginRegion)
            .build();

    /**
     * Named for app launch, but its template is the verification-method selection screen, under
     * loginRegion.
     */
    public final static UiRegion appLaunchRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecuritySelectVerificationMethod)
            .setParent(loginRegion)
            .build();

    public final static UiRegion layeredSecurityVerifyUserRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityVerifyUser)
            .setParent(loginRegion)
            .build();

    /**
     * Named lockout, but its template is Screen.layeredSecurityVerifyId, under loginRegion.
     */
    public final static UiRegion lockoutRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityVerifyId)
            .setParent(loginRegion)
            .build();

    /**
     * Named logout, but it pairs the lockout template with LockoutActivity.
     */
    public final static UiRegion logoutRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityLockout)
            .setActivityClass(LockoutActivity.class)
            .build();

    /**
     * Named feature block, but it pairs the logout template with LogoutActivity. The real
     * feature-block template is on the next region.
     */
    public final static UiRegion featureBlockRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityLogout)
            .setActivityClass(LogoutActivity.class)
            .build();

    public final static UiRegion layeredSecurityFeatureBlockRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityFeatureBlock)
            .setActivityClass(FeatureBlockActivity.class)
            .build();

    /**
     * Verification-not-possible screen, bound to VerificationNotPossibleActivity.
     */
    public final static UiRegion verificationNotPossibleRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.layeredSecurityVerificationNotPossible)
            .setActivityClass(VerificationNotPossibleActivity.class)
            .build();

    /**
     * Package-private. UserLockoutActivity is not imported, so it is resolved from this package.
     */
    final static UiRegion userLockoutRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.userLockout)
            .setActivityClass(UserLockoutActivity.class)
            .build();

    /**
     * Root of the loan-transfer tab group. It forwards launch parameters through
     * applyLoanTransferExtras. The history and new tabs below name it as their parent.
     */
    public final static UiRegion loanTransferTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferRoot)
            .setActivityClass(LoanTransferTabsActivity.class)
            .setAnimation((map, activity) -> applyLoanTransferExtras(map, activity))
            .build();

    public final static UiRegion loanTransferHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferHistory)
            .setActivityClass(LoanTransferTabsActivity.class)
            .setParent(loanTransferTabsRegion)
            .build();

    public final static UiRegion loanTransferNewRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferNew)
            .setActivityClass(LoanTransferTabsActivity.class)
            .setParent(loanTransferTabsRegion)
            .build();

    /**
     * The capture, manual-confirm, confirmation, status and camera steps of loan transfer set only
     * a template.
     */
    public final static UiRegion loanTransferAfterCaptureRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferAfterCapture)
            .build();

    public final static UiRegion manualProcessingRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferSubmitManual)
            .setActivityClass(SubmitForManualProcessingActivity.class)
            .build();

    public final static UiRegion loanTransferSubmitManualConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferSubmitManualConfirm)
            .build();

    public final static UiRegion enterManuallyRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferEnterManually)
            .setActivityClass(EnterManuallyActivity.class)
            .build();

    public final static UiRegion loanTransferConfirmationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferConfirmation)
            .build();

    public final static UiRegion loanTransferStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferStatus)
            .build();

    /**
     * The calculator reuses LoanTransferTabsActivity but has no parent, unlike the history and new
     * tabs.
     */
    public final static UiRegion loanTransferCalculatorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferCalculator)
            .setActivityClass(LoanTransferTabsActivity.class)
            .build();

    public final static UiRegion loanTransferCameraRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanTransferCamera)
            .build();

    /**
     * Message list, whose populator forwards launch parameters through applyMessagesExtras.
     */
    public final static UiRegion messagesRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.messages)
            .setActivityClass(MessagesActivity.class)
            .setAnimation((map, activity) -> applyMessagesExtras(map, activity))
            .build();

    /**
     * A message view opens MessageViewActivity, while messageRegion below maps Screen.message onto
     * the list's MessagesActivity.
     */
    public final static UiRegion messageViewRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.messageView)
            .setActivityClass(MessageViewActivity.class)
            .build();

    public final static UiRegion messageRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.message)
            .setActivityClass(MessagesActivity.class)
            .build();

    /**
     * Root of the PayPal tab group. The history and new-payment tabs below name it as their
     * parent.
     */
    public final static UiRegion paypalTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalRoot)
            .setActivityClass(PaypalTabsActivity.class)
            .build();

    public final static UiRegion payPalHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalHistory)
            .setActivityClass(PaypalTabsActivity.class)
            .setParent(paypalTabsRegion)
            .build();

    public final static UiRegion payPalNewPaymentRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalNewPayment)
            .setActivityClass(PaypalTabsActivity.class)
            .setParent(paypalTabsRegion)
            .build();

    /**
     * The details, status and confirm steps set only a template. Country selection has its own
     * activity.
     */
    public final static UiRegion payPalDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalDetails)
            .build();

    public final static UiRegion payPalHowItWorksRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalHowItWorks)
            .setActivityClass(PaypalTabsActivity.class)
            .setSingleTop()
            .build();

    public final static UiRegion payPalPaymentStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalPaymentStatus)
            .build();

    public final static UiRegion paypalCountryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalSelectCountry)
            .setActivityClass(PaypalSpecifyCountryActivity.class)
            .build();

    public final static UiRegion payPalPaymentConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.payPalPaymentConfirm)
            .build();

    /**
     * Overdraft screens, each bound to its own activity. The two error regions after them reuse
     * the shared error activities.
     */
    public final static UiRegion overdraftRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.overdraft)
            .setActivityClass(OverdraftActivity.class)
            .build();

    public final static UiRegion overdraftOptInRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.overdraftOptIn)
            .setActivityClass(OverdraftOptInActivity.class)
            .build();

    public final static UiRegion overdraftTermsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.overdraftTermsView)
            .setActivityClass(OverdraftTermsViewActivity.class)
            .build();

    public final static UiRegion overdraftRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.overdraftRecoverableError)
            .setActivityClass(RecoverableErrorActivity.class)
            .build();

    public final static UiRegion overdraftNonRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.overdraftNonRecoverableError)
            .setActivityClass(NonRecoverableErrorActivity.class)
            .build();

    /**
     * Live-chat screen, bound to LiveChatActivity. Its error regions below pair their own
     * templates with the shared error activities.
     */
    public final static UiRegion liveChatRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.liveChat)
            .setActivityClass(LiveChatActivity.class)
            .build();

    public final static UiRegion liveChatRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.liveChatRecoverableError)
            .setActivityClass(RecoverableErrorActivity.class)
            .build();

    public final static UiRegion liveChatNonRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.liveChatNonRecoverableError)
            .setActivityClass(NonRecoverableErrorActivity.class)
            .build();

    /**
     * The template is Screen.quickBalance, despite the rdc prefix on the field name.
     * routeQuickBalance either starts quick balance in place or relaunches the root.
     */
    public final static UiRegion rdcDeepLinkRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.quickBalance)
            .setLinkHandlerVisible((target, intent) -> routeQuickBalance(target, intent), false)
            .build();

    /**
     * Root of the RDC tab group. The history and new-deposit tabs below name it as their parent.
     */
    public final static UiRegion rdcTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcRoot)
            .setActivityClass(RdcTabsActivity.class)
            .build();

    public final static UiRegion rdcHistoryTabRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcHistory)
            .setActivityClass(RdcTabsActivity.class)
            .setParent(rdcTabsRegion)
            .build();

    public final static UiRegion rdcNewDepositRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcNewDeposit)
            .setActivityClass(RdcTabsActivity.class)
            .setParent(rdcTabsRegion)
            .build();

    /**
     * Camera, confirm, status and transfer-camera steps set only a template.
     */
    public final static UiRegion rdcCameraRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcCamera)
            .build();

    public final static UiRegion rdcCameraFrontRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcCameraFront)
            .build();

    public final static UiRegion rdcCameraBackRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcCameraBack)
            .build();

    public final static UiRegion rdcConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcConfirm)
            .build();

    public final static UiRegion rdcHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcHistoryDetails)
            .setActivityClass(RdcHistoryViewActivity.class)
            .build();

    public final static UiRegion rdcStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcStatus)
            .build();

    public final static UiRegion rdcHowItWorksRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcHowItWorks)
            .setActivityClass(RdcTabsActivity.class)
            .setSingleTop()
            .build();

    public final static UiRegion rdcCheckPreviewRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcPreview)
            .setActivityClass(RdcCheckPreviewActivity.class)
            .build();

    public final static UiRegion rdcTransferCameraRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcTransferCamera)
            .build();

    public final static UiRegion rdcAccountSelectorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcAccountSelector)
            .setActivityClass(RdcAccountSelectorActivity.class)
            .build();

    /**
     * Pairs the rdcFailed template with RdcTabsActivity through the visible-class setter.
     */
    public final static UiRegion rdcTabsDialogRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rdcFailed)
            .setActivityClassVisible(RdcTabsActivity.class, true)
            .build();

    /**
     * Root of the cardless-withdrawal group. The withdrawal, history and favorites tabs below name
     * it as their parent. The confirm and status screens share its activity but have no parent.
     */
    public final static UiRegion cardlessTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessRoot)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .build();

    public final static UiRegion cardlessWithdrawalRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessWithdrawal)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .setParent(cardlessTabsRegion)
            .build();

    public final static UiRegion cardlessHistoryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessHistory)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .setParent(cardlessTabsRegion)
            .build();

    public final static UiRegion cardlessFavoritesRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessFavorites)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .setParent(cardlessTabsRegion)
            .build();

    public final static UiRegion cardlessConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessConfirm)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .build();

    public final static UiRegion cardlessStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.cardlessStatus)
            .setActivityClass(CardlessWithdrawalTabsActivity.class)
            .build();

    /**
     * Gives a supplier instead of a fixed class, so transferClass re-reads newUiEnabled whenever
     * the builder calls it. The TransferActivity3/2 choice therefore follows the current service
     * config.
     */
    public final static UiRegion transferRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transfer)
            .setActivitySupplier(() -> transferClass(), false)
            .build();

    /**
     * Same pattern as transferRegion, but passes true as the supplier flag and chooses between the
     * two confirm activities.
     */
    public final static UiRegion transferConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transferConfirm)
            .setActivitySupplier(() -> transferConfirmClass(), true)
            .build();

    public final static UiRegion transferStatusRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transferStatus)
            .build();

    public final static UiRegion transferBaseRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.transferRoot)
            .build();

    /**
     * Claims center root. The cause-for-claim step reuses ClaimsCenterActivity. The other draft
     * steps either bind their own activity or set only a template.
     */
    public final static UiRegion claimsCenterRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimsCenter)
            .setActivityClass(ClaimsCenterActivity.class)
            .build();

    public final static UiRegion claimDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimsCenterClaimDetails)
            .build();

    public final static UiRegion claimDraftCauseForClaimRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftCauseForClaim)
            .setActivityClass(ClaimsCenterActivity.class)
            .build();

    public final static UiRegion disputingChargeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftDisputingCharge)
            .setActivityClass(DisputingChargeActivity.class)
            .build();

    public final static UiRegion affidavitRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftAffidavitProcess)
            .setActivityClass(AffidavitProcessActivity.class)
            .build();

    public final static UiRegion claimDraftAddTransactionsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftAddTransactions)
            .build();

    public final static UiRegion claimDraftDetailsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftDetails)
            .build();

    public final static UiRegion prosecuteConfirmationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftProsecuteConfirmation)
            .setActivityClass(ProsecuteConfirmationActivity.class)
            .build();

    public final static UiRegion cardsOptionsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftCardsDeactivation)
            .setActivityClass(CardsOptionsActivity.class)
            .build();

    public final static UiRegion claimDraftSummaryRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftSummary)
            .build();

    public final static UiRegion preferredContactRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftContactInfo)
            .setActivityClass(PreferredContactMethodActivity.class)
            .build();

    public final static UiRegion claimDraftReviewClaimRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftReviewClaim)
            .build();

    public final static UiRegion claimSubmittedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.claimDraftSubmitted)
            .setActivityClass(ClaimSubmittedActivity.class)
            .build();

    /**
     * Wallet screens, each bound one-to-one to its activity class.
     */
    public final static UiRegion walletNavigationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.walletNavigation)
            .setActivityClass(WalletNavigationActivity.class)
            .build();

    public final static UiRegion addCardManuallyRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.addCardManually)
            .setActivityClass(AddCardManuallyActivity.class)
            .build();

    public final static UiRegion addExistingCardsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.addExistingCardsToWallet)
            .setActivityClass(AddExistingCardsActivity.class)
            .build();

    public final static UiRegion chooseCardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.chooseCardToPay)
            .setActivityClass(ChooseCardActivity.class)
            .build();

    public final static UiRegion evmCardsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.androidWallet)
            .setActivityClass(EvmCardsActivity.class)
            .build();

    public final static UiRegion pinSetupRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.pinSetup)
            .setActivityClass(PinSetupActivity.class)
            .build();

    public final static UiRegion walletNfcInstructionsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.nfcInstructions)
            .setActivityClass(WalletNfcInstructionsActivity.class)
            .build();

    public final static UiRegion fingerprintEnterRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.walletFingerprint)
            .setActivityClass(FingerprintEnterActivity.class)
            .build();

    public final static UiRegion pinEnterRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.pin)
            .setActivityClass(PinEnterActivity.class)
            .build();

    /**
     * Wearable demo screen, bound to DemoActivity.
     */
    public final static UiRegion demoRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.wearableDemo)
            .setActivityClass(DemoActivity.class)
            .build();

    /**
     * Profile view and confirm have activities, while the edit step between them is template-only.
     */
    public final static UiRegion personalProfileViewRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.personalProfileView)
            .setActivityClass(PersonalProfileViewActivity.class)
            .build();

    public final static UiRegion personalProfileEditRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.personalProfileEdit)
            .build();

    public final static UiRegion personalProfileConfirmRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.personalProfileConfirm)
            .setActivityClass(PersonalProfileConfirmActivity.class)
            .build();

    /**
     * The two investment screens, each bound to its own activity.
     */
    public final static UiRegion stashGetStartedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.stashInvestGetStarted)
            .setActivityClass(StashGetStartedActivity.class)
            .build();

    public final static UiRegion stashDemoRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.stashInvestDemo)
            .setActivityClass(StashDemoActivity.class)
            .build();

    /**
     * Package-private. AidSetupActivity, like the rooted-device, PDF and night-mode activities
     * below, is resolved from this package.
     */
    final static UiRegion aidSetupRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.aidSetup)
            .setActivityClass(AidSetupActivity.class)
            .build();

    public final static UiRegion iwsLoadRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.iwsLoad)
            .build();

    /**
     * Screen shown when the initial IWS settings cannot be fetched, bound to
     * FailedToObtainInitialIwsSettingsActivity.
     */
    public final static UiRegion failedIwsSettingsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.failedToObtainInitialIwsSettings)
            .setActivityClass(FailedToObtainInitialIwsSettingsActivity.class)
            .build();

    final static UiRegion rootedDevicePreventedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.rootedDevice)
            .setActivityClass(RootedDevicePreventedActivity.class)
            .build();

    /**
     * Declared just above its only user so it is initialized first. The field is named for rooted
     * devices, but it calls routeTransfer.
     */
    private static final DeepLinkHandler rootedDeviceHandler = (target, intent) -> routeTransfer(target, intent);
    /**
     * The template is Screen.biometrics. Links go to routeTransfer, which passes the intent to
     * BiometricLoginController when only the root and the login screen are open.
     */
    public final static UiRegion rootedDeviceDeepLinkRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.biometrics)
            .setLinkHandlerVisible(rootedDeviceHandler, false)
            .build();

    public final static UiRegion debugScreenRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.debugScreen)
            .build();

    /**
     * Generic how-it-works screen. It is single-top and has no activity class.
     */
    public final static UiRegion howItWorksRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.howItWorks)
            .setSingleTop()
            .build();

    public final static UiRegion vertifiCameraRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.vertifiCamera)
            .build();

    public final static UiRegion vertifiPostCaptureRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.vertifiPostCapture)
            .build();

    /**
     * Mandatory-update screen, bound to MandatoryAppUpdateActivity.
     */
    public final static UiRegion mandatoryAppUpdateRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mandatoryAppUpdate)
            .setActivityClass(MandatoryAppUpdateActivity.class)
            .build();

    /**
     * Quick-login screen, opened through the visible-class setter.
     */
    public final static UiRegion quickLoginRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.quickLogin)
            .setActivityClassVisible(QuickLoginActivity.class, true)
            .build();

    /**
     * The menus, pickers, image viewer and location-off screens set only a template.
     */
    public final static UiRegion loginMenuRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loginMenu)
            .build();

    public final static UiRegion mainMenuRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mainMenu)
            .build();

    public final static UiRegion datePickerRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.datePicker)
            .build();

    public final static UiRegion viewImagesRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.viewImages)
            .build();

    public final static UiRegion mlcLocationOffRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.mlcLocationOff)
            .build();

    /**
     * Declared with static final in the opposite order to its neighbours. Like the other
     * package-private regions, it is visible only inside this package.
     */
    static final UiRegion pdfViewRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.pdfView)
            .setActivityClass(PdfViewActivity.class)
            .build();

    /**
     * Root of the eDocs tab group. The tax and e-statements tabs below name it as their parent.
     * The agreement region does not.
     */
    public final static UiRegion edocsTabsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eDocsRoot)
            .setActivityClass(EdocsTabActivity.class)
            .build();

    public final static UiRegion eDocsTaxRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eDocsTax)
            .setActivityClass(EdocsTabActivity.class)
            .setParent(edocsTabsRegion)
            .build();

    public final static UiRegion eDocsEStatementsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eDocsEStatements)
            .setActivityClass(EdocsTabActivity.class)
            .setParent(edocsTabsRegion)
            .build();

    public final static UiRegion eDocsAgreementRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.eDocsAgreement)
            .build();

    /**
     * Skip-a-pay entry and not-eligible screens have activities. The agreement, confirmation,
     * complete and failed steps set only a template.
     */
    public final static UiRegion skipAPayRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPay)
            .setActivityClass(SkipAPayActivity.class)
            .build();

    public final static UiRegion skipAPayInfoRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPayNotEligible)
            .setActivityClass(SkipAPayInformationActivity.class)
            .build();

    public final static UiRegion skipAPayAgreementRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPayAgreement)
            .build();

    public final static UiRegion skipAPayConfirmationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPayConfirmation)
            .build();

    public final static UiRegion skipAPayCompleteRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPayComplete)
            .build();

    public final static UiRegion skipAPayFailedRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.skipAPayFailed)
            .build();

    /**
     * Night-mode screen, package-private.
     */
    final static UiRegion nightModeRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.nightMode)
            .setActivityClass(NightModeActivity.class)
            .build();

    public final static UiRegion linkMembershipRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.linkMembership)
            .setActivityClass(LinkMembershipActivity.class)
            .build();

    public final static UiRegion linkMembershipCompleteRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.linkMembershipComplete)
            .build();

    /**
     * Named for live-chat support, but its template is Screen.linkMembershipFailed.
     */
    public final static UiRegion liveChatSupportRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.linkMembershipFailed)
            .build();

    public final static UiRegion loanApplicationRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.loanApplicationDetails)
            .setActivityClass(LoanApplicationDetailsActivity.class)
            .build();

    /**
     * The template is Screen.accountSelector. The handler picks a dialog or an activity depending
     * on the new-UI flag in the service config.
     */
    public final static UiRegion cardhubRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.accountSelector)
            .setLinkHandler((target, intent) -> {
                // newUiEnabled is read from the service config on every link, not once at class
                // initialization, so a config change takes effect on the next link.
                if (MfmApp.getServiceConfig().newUiEnabled) {
                    // With the new UI, the selector is a dialog obtained from the injector and
                    // shown over the current screen. The link intent is not passed to it.
                    ResourceUtils.injector.getInstance(AccountSelectorDialog.class).show();
                } else {
                    // Without the new UI, DeepLinkNavigator launches the activity returned by
                    // routeAccountSelectorClass, using the link intent.
                    ResourceUtils.injector.getInstance(DeepLinkNavigator.class)
                        .launchActivity(() -> routeAccountSelectorClass(), intent);
                }
                // Both branches report the link as handled.
                return true;
            })
            .build();

    public final static UiRegion configurableFieldsRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.configurableFields)
            .build();

    public final static UiRegion authWizardRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.authWizard)
            .build();

    /**
     * The base for every runtime web-app region. webAppRegion(String) makes it their parent. It
     * has no template and dispatches links either to a configured web app or to a plain URL.
     */
    private static final UiRegion webAppRegion =
        new UiRegion.Builder()
            .setType(UiRegion.Type.WEB_APP)
            .setName("WEBPAGE")
            .setLinkHandler((target, intent) -> {

                // Inside its own initializer the field can only be reached through the class name,
                // because Java rejects a simple-name self-reference there. A target whose screen
                // is "WEBPAGE", ignoring case, is left unhandled.
                if (UiRegionRegistry.webAppRegion.name.equalsIgnoreCase(target.getScreen())) {
                    return false;
                }

                // The navigator comes from the injector on each link, not at class initialization.
                MenuNavigator menuNavigator = ResourceUtils.injector.getInstance(MenuNavigator.class);
                // findWebApp is evaluated against the current service config. A match launches the
                // web action with the target's page and extras. With no match, the target's screen
                // string is opened as a URL.
                if (target.findWebApp(MfmApp.getServiceConfig()) != null)
                    return menuNavigator.launchWebAction(target.findWebApp(MfmApp.getServiceConfig()),
                        target.getPage(), target.getExtras(), intent);
                else
                    return menuNavigator.startUrl(target.screen, intent);
            }).build();

    /**
     * Generic dialog region named "Dialog". Named dialogs get their own regions from
     * dialogRegionFor.
     */
    public final static UiRegion dialogRegion =
        new UiRegion.Builder()
            .setType(UiRegion.Type.DIALOG)
            .setName("Dialog")
            .build();

    /**
     * The link handler starts a chat on whatever MfmActivity is current.
     */
    public final static UiRegion nuanceMessagingRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.nuanceMessaging)
            .setLinkHandler((target, intent) -> {
                // With no current activity there is nothing to attach the chat to, so the launch
                // is skipped.
                MfmActivity activity = MfmApp.getCurrentActivity();
                if (activity != null) {
                    ResourceUtils.injector.getInstance(NuanceMessagingManager.class).launchChat(activity);
                }
                // Returns true even when no chat was started.
                return true;
            })
            .build();

    /**
     * Cardhub launcher. Its two error regions below reuse the shared recoverable and
     * non-recoverable error activities.
     */
    public final static UiRegion ondotCardhubRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.ondotCardhub)
            .setActivityClass(OndotCardhubLaunchActivity.class)
            .build();

    public final static UiRegion ondotCardhubRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.ondotCardhubRecoverableError)
            .setActivityClass(RecoverableErrorActivity.class)
            .build();

    public final static UiRegion ondotCardhubNonRecoverableErrorRegion =
        new UiRegion.Builder()
            .setTemplate(Screen.ondotCardhubNonRecoverableError)
            .setActivityClass(NonRecoverableErrorActivity.class)
            .build();

    /**
     * Weak keys let a view be collected once nothing else references it, and its entry then
     * disappears. The map does not keep detached views alive. The regions stored as values stay
     * strongly held.
     */
    private final Map<View, UiRegion> viewRegionMap = new WeakHashMap<>();
    /**
     * Listeners are called in the order they were added. The same listener added twice is called
     * twice.
     */
    private final Collection<Consumer2<? super UiRegion>> regionListeners
        = new ArrayList<>();

    /**
     * Used by the account-root regions. It passes the launch map unchanged to the activity. The
     * other apply helpers below do the same for their regions.
     */
    private static void applyExtrasToActivity(Map data, MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Populator for the two billpay roots. Like the other apply helpers, it does nothing beyond
     * forwarding the data.
     */
    private static void applyBillpayExtras(Map data,
                                           MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Used by billpayViewPayeeRegion's inline populator.
     */
    private static void applyEbillsExtras(Map data,
                                          MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Used by billPayPayeeRegion's inline populator.
     */
    private static void applyPayeeExtras(Map data,
                                         MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Adds the web-page extras to the incoming link intent itself, then starts WebPageActivity
     * with that same intent.
     */
    private static boolean routeDocuSignWeb(DeepLinkTarget target, Intent intent) {
        // The URL is copied from the link's url parameter. If the parameter is missing,
        // getStringExtra returns null and that null is what goes in. The title comes from the
        // docuSign resource string, and the feature extra is the DOCU_SIGN constant's string.
        intent
            .putExtra(WebPageActivity.EXTRA_URL, intent
                .getStringExtra(Screen.ParamKeys.url))
            .putExtra(WebPageActivity.EXTRA_TITLE, ResourceUtils
                .getString(R.string.docuSignScreenTitle))
            .putExtra(WebPageActivity.EXTRA_FEATURE, InternalFeature.DOCU_SIGN.toString());

        // Started through MenuNavigator, not DeepLinkNavigator, unlike the credit-score and
        // account-selector routes.
        ResourceUtils.injector.getInstance(MenuNavigator.class).startActivity(WebPageActivity.class, intent);
        return true;
    }

    /**
     * Populator for cardControlsRegion. It forwards the data like the other apply helpers.
     */
    private static void applyCardControlsExtras(Map data,
                                                MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Reads the credit-score feature settings at link time and launches either the tabs screen or
     * the opt-in screen.
     */
    private static boolean routeCreditScore(DeepLinkTarget target, Intent intent) {
        // getFeatureSettingsFor is dereferenced directly, so it must return a non-null
        // FeatureSettings for CREDIT_SCORE. Only the creditScoreSettings inside it may be null.
        CreditScoreSettings settings =
            ResourceUtils.injector.getInstance(FeatureSettingsRegistry2.class)
                .getFeatureSettingsFor(InternalFeature.CREDIT_SCORE)
                .creditScoreSettings;

        // Member is enabled if the credit score settings do NOT support opt-in/opt-out
        // or if the member has opted-in.
        boolean isMemberEnabled = settings == null || (!settings.isOptInOutEnabled)
            || BooleanUtils.isTrue(settings.isOptedIn);
        // Worked cases: settings null leads to the tabs screen. isOptInOutEnabled false leads to
        // the tabs screen. Opt-in enabled with isOptedIn TRUE leads to the tabs screen. Opt-in
        // enabled with isOptedIn FALSE or null leads to the opt-in screen, since
        // BooleanUtils.isTrue treats null as false.
        ResourceUtils.injector.getInstance(DeepLinkNavigator.class)
            .launchActivity(() -> creditScoreClass(isMemberEnabled), intent);
        return true;
    }

    /**
     * Maps the computed flag to the activity class. true gives CreditScoreTabsActivity and false
     * gives CreditScoreOptInActivity.
     */
    private static Class creditScoreClass(boolean isMemberEnabled) {
        return isMemberEnabled ? CreditScoreTabsActivity.class : CreditScoreOptInActivity.class;
    }

    /**
     * Populator for loanTransferTabsRegion. It forwards the data unchanged.
     */
    private static void applyLoanTransferExtras(Map data,
                                                MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Populator for messagesRegion. It forwards the data unchanged.
     */
    private static void applyMessagesExtras(Map data,
                                            MfmActivity mfmActivity) {
        mfmActivity.onLaunchParams(data);
    }

    /**
     * Handles the quick-balance link in place only when the login screen is the sole record above
     * the root. Otherwise it relaunches the root once.
     */
    private static boolean routeQuickBalance(DeepLinkTarget target, Intent intent) {
        // Example: records [root, login] give size 2 with login at index 1, so QuickBalanceManager
        // takes the intent. [root, login, accounts] has size 3, and [root, accounts] fails the
        // class check, so both fall through.
        List<ActivityRecord> actRecs = ActivityBackstack.getActiveRecords();
        // The login screen sits right on top of the root: handle the link in place
        if (actRecs.size() == 2 && actRecs
            .get(1).activityClass == LoginFlow2.getLoginActivityClass()) {
            ResourceUtils.injector.getInstance(QuickBalanceManager.class).launch(intent);
            return true;
        }
        // Same once-per-target guard as resetDashboard, but with false as the relaunch flag.
        if (!target.needsRefresh) {
            DeepLinkingManagerImpl.launchRootActivity(new Intent(), false);
            target.needsRefresh = true;
        }
        // Returns false after relaunching or when a relaunch was already requested. Only the
        // in-place branch returns true.
        return false;
    }

    /**
     * Re-evaluated on each supplier call, so it always reflects the current newUiEnabled value.
     */
    private static Class transferClass() {
        return MfmApp.getServiceConfig().newUiEnabled
            ? TransferActivity3.class : TransferActivity2.class;
    }

    /**
     * Same switch as transferClass, for the confirm screen.
     */
    private static Class transferConfirmClass() {
        return MfmApp.getServiceConfig().newUiEnabled
            ? TransferConfirmActivity3.class : TransferConfirmActivity2.class;
    }

    /**
     * Same backstack test as routeQuickBalance. In the login-only case the intent goes to
     * BiometricLoginController instead of the quick-balance manager.
     */
    private static boolean routeTransfer(DeepLinkTarget target, Intent intent) {
        List<ActivityRecord> actRecs = ActivityBackstack.getActiveRecords();
        // The comparison uses ==, which is a valid identity check because each Class is a single
        // object within a class loader.
        if (actRecs.size() == 2 && actRecs.get(1)
            .activityClass == LoginFlow2.getLoginActivityClass()) {
            ResourceUtils.injector.getInstance(BiometricLoginController.class)
                .dispatchIntent(intent);
            return true;
        }
        // The root is relaunched at most once per target, and the target is marked so a later call
        // skips the relaunch.
        if (!target.needsRefresh) {
            DeepLinkingManagerImpl.launchRootActivity(new Intent(), false);
            target.needsRefresh = true;
        }
        return false;
    }

    /**
     * Supplier for the old-UI account-selector launch in cardhubRegion. It always returns
     * AccountSelectorActivity.
     */
    private static Class routeAccountSelectorClass() {
        return AccountSelectorActivity.class;
    }

    /**
     * Wires the backstack and fragment-resume callbacks to this instance. Each call adds another
     * pair of callbacks, so calling it twice reports every change twice.
     */
    void registerContextListeners() {
        ActivityBackstack.addListener(activity -> onActivityChanged(activity));
        FragmentRecords.addResumeCallback(fragment -> onContextChanged(fragment));
    }

    /**
     * Activities that are not MfmActivity are ignored entirely. For an MfmActivity, its region's
     * required parameters are copied from the launch extras into ViewScope, and then listeners are
     * notified.
     */
    private void onActivityChanged(Activity activity) {
        if (activity instanceof MfmActivity) {
            MfmActivity mfmActivity = (MfmActivity) activity;
            UiRegion region = mfmActivity.getRegion();
            if (region != null) {
                // Each Requirement names a parameter. Only parameters present as String extras are
                // copied, and a missing or non-String value is skipped without an error.
                Set<Screen.Requirement> required = region.getPermissions();
                Bundle bundle = activity.getIntent().getExtras();
                // An intent launched with no extras has a null bundle, and then nothing is copied.
                if (bundle != null) {
                    for (Screen.Requirement spec : required) {
                        String value = bundle.getString(spec.paramName);
                        if (value != null)
                            ViewScope.putAttribute(spec.paramName, value);
                    }
                }
            }
            // Called even when getRegion() returns null. notifyRegionListeners ignores null, so
            // listeners only hear about real regions.
            notifyRegionListeners(mfmActivity.getRegion());
        }
    }

    /**
     * Assumes every scoped fragment that resumes is an MfmFragment. The cast fails for any other
     * ScopedFragment type.
     */
    private void onContextChanged(ScopedFragment scopedFragment) {
        MfmFragment fragment = (MfmFragment) scopedFragment;
        notifyRegionListeners(fragment.region);
    }

    /**
     * Get or create the uiRegion for a screenName
     *
     * @return the region
     */
    @Nonnull
    public static UiRegion webAppRegion(String screenName) {
        // The lookup key is the constant-name form of screenName, while the region keeps
        // screenName as given. Two names that convert to the same constant name therefore share
        // one region.
        UiRegion uiRegion = UiRegion.Builder.find(TextUtil.toConstantName(screenName), UiRegion.Type.WEB_APP);
        if (uiRegion == null) {
            // New web-app regions hang under the static webAppRegion and get a null link handler,
            // passed with false.
            uiRegion = new UiRegion.Builder().
                setParent(webAppRegion).
                setType(UiRegion.Type.WEB_APP).
                setName(screenName).setLinkHandlerVisible((DeepLinkHandler) null, false)
                .build();
            // Registering under the same key and type makes later calls with an equivalent name
            // return this instance instead of building another.
            UiRegion.Builder.register(TextUtil.toConstantName(screenName), UiRegion.Type.WEB_APP, uiRegion);
        }
        return uiRegion;
    }

    /**
     * Creates a web-app region for every feature that carries webAppSettings, keyed by the feature
     * id. An empty collection registers nothing, and a repeated id reuses the existing region.
     */
    @Nonnull
    public void registerFeatureRegions(Collection<FeatureSettings> featureSettings) {
        for (FeatureSettings featureSetting : featureSettings) {
            // Features without web-app settings get no region here.
            if (featureSetting.webAppSettings == null) {
                continue;
            }

            // The returned region is not kept. The call matters only because webAppRegion
            // registers what it builds.
            webAppRegion(featureSetting.id);
        }
    }

    /**
     * Looks up a dialog region by the constant-name form of dialogName. When none is found, it
     * builds one hosted by DialogActivity and marked single-top.
     */
    @Nonnull
    public static UiRegion dialogRegionFor(String dialogName) {
        UiRegion region = UiRegion.Builder.find(TextUtil.toConstantName(dialogName), UiRegion.Type.DIALOG);
        // The built region keeps dialogName as given, not the constant-name key used for the
        // lookup.
        if (region == null) {
            region = new UiRegion.Builder()
                .setName(dialogName)
                .setType(UiRegion.Type.DIALOG)
                .setActivityClass(DialogActivity.class)
                .setSingleTop()
                .build();
        }
        return region;
    }

    /**
     * For each native app in the contact config, registers a NATIVE_APP region under its constant
     * name unless one already exists. Entries that repeat a name are skipped after the first.
     */
    @Nonnull
    public static void registerNativeRegions(SessionConfig.ContactConfig contactConfig) {
        for (SessionConfig.ContactConfig.NativeAppEntry entry : contactConfig.nativeApps) {
            // The same find-then-register pattern as webAppRegion, but the new region has only a
            // name and type.
            UiRegion region = UiRegion.Builder.find(TextUtil.toConstantName(entry.name), UiRegion.Type.NATIVE_APP);
            if (region == null) {
                UiRegion.Builder.register(TextUtil.toConstantName(entry.name), UiRegion.Type.NATIVE_APP, new UiRegion.Builder()
                    .setName(entry.name)
                    .setType(UiRegion.Type.NATIVE_APP)
                    .build());
            }
        }
    }

    /**
     * Binding a view that already has a region replaces the old region. Bindings disappear when
     * the view is collected.
     */
    public void bindViewRegion(View view, @Nonnull UiRegion region) {
        viewRegionMap.put(view, region);
    }

    /**
     * Walks from the view up through its parents and returns the first bound region. Example: a
     * button with no binding inside a layout bound to region R returns R.
     */
    public UiRegion findRegionForView(View view) {
        while (view != null) {
            UiRegion region = viewRegionMap.get(view);
            if (region != null)
                return region;
            ViewParent parent = view.getParent();
            // The walk stops when a parent is not itself a View, as at the top of the hierarchy.
            view = parent instanceof View ? (View) parent : null;
        }
        // Returns null for a null view, or when neither the view nor any ancestor is bound.
        return null;
    }

    /**
     * A null region is ignored. Otherwise every listener receives the region synchronously on the
     * calling thread.
     */
    public void notifyRegionListeners(UiRegion region) {
        if (region != null) {
            for (Consumer2<? super UiRegion> listener : regionListeners) {
                listener.accept(region);
            }
        }
    }

    /**
     * Listeners are never removed by this class, so each one added stays for the life of the
     * singleton.
     */
    void addRegionListener(Consumer2<? super UiRegion> consumer2) {
        regionListeners.add(consumer2);
    }
}
