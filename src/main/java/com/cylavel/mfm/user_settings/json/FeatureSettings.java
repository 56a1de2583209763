/*
 * Holds one feature's settings as delivered by the middleware: an id, eligibility and menu flags,
 * notifications, screens, before- and post-enter popups, an agreement status, and one settings
 * block per kind of feature. Each block stays null unless the payload supplies it. Two helpers
 * answer whether a post-login target or a non-empty post-enter popup is present.
 */
package com.cylavel.mfm.user_settings.json;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class FeatureSettings {
    public String id;
    public boolean isEligible;
    public boolean needsAdditionalRequest;
    public boolean showMenuItems;
    public String postLoginTarget;
    public boolean hideNotificationsOnEnter;
    public List<FeatureNotification> notifications;
    public List<ScreenSettings> screens;
    public PopupSettings beforeEnterPopup;
    public PopupSettings postEnterPopup;

    public TransferSettings transferSettings;
    public AccountsSettings accountsSettings;
    public CheckStopPaymentSettings checkStopPaymentSettings;
    public InvestmentsSettings investmentsSettings;
    public CreditScoreSettings creditScoreSettings;
    public RdcSettings rdcSettings;
    public BillpaySettings billPaySettings;
    public EftSettings eftSettings;
    public ChangePasswordSettings changePasswordSettings;
    public WebAppSettings webAppSettings;
    public LiveChatSettings liveChatSettings;
    public VideoChatSettings videoChatSettings;
    public EdocsSettings edocsSettings;
    public CardlessTransactionsSettings cardlessTransactionsSettings;
    public NuanceMessagingSettings nuanceMessagingSettings;
    public VisaMlcSettings visaMlcSettings;
    public MembershipPlanSettings membershipPlanSettings;
    public RewardsSettings rewardsSettings;

    /**
     * An agreement that user has to accept before he gets access to the feature
     */
    public FeatureAgreementStatus agreementStatus;

    /**
     * The no-arg constructor leaves isEligible false, whereas both id constructors set it to true.
     */
    public FeatureSettings() {
    }

    /**
     * Delegates with null web settings, so a feature built from an id alone is eligible and has no
     * web app settings.
     */
    public FeatureSettings(String id) {
        this(id, null);
    }

    public FeatureSettings(String id, @Nullable WebAppSettings webAppSettings) {
        this.id = id;
        this.webAppSettings = webAppSettings;
        this.isEligible = true;
    }

    /**
     * Null and "" both count as no target, but a whitespace-only target counts as present because
     * isEmpty, not isBlank, is used.
     */
    public boolean hasPostLoginTarget() {
        return !StringUtils.isEmpty(postLoginTarget);
    }

    /**
     * True only when a popup exists and has a title or a message; for example, a popup with title
     * "" and message null gives false.
     */
    public boolean hasPostEnterPopup() {
        return postEnterPopup != null && !postEnterPopup.isEmpty();
    }
}
