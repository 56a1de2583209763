/*
 * The contract for every user-facing text the SDK needs, from invite and notification copy to
 * error dialogs, hints and accessibility descriptions. Each text has its own getter, and
 * getResourceByKey looks a text up by name.
 */
package com.mitetia.sdk.common.utils;

/**
 * The texts the SDK shows, looked up by name.
 */
public interface StringsProvider {
    String getInSessionInviteBody();
    String getContactInviteTitle();
    String getContactInviteBody();
    String getEmailOnlyInviteBody();
    String getEmailType();
    String getProgressMessage();
    String getAttribution();
    String getTermsUrl();
    String getSmsTermsUrl();
    String getPrivacyPolicy();
    String getSurveyLoadErrorTitle();
    String getSurveyLoadErrorMessage();
    String getSurveyRequestNotSentErrorTitle();
    String getSurveyRequestNotSentErrorMessage();
    String getWebLoadErrorTitle();
    String getWebLoadErrorMessage();
    String getErrorDialogTitle();
    String getErrorDialogButton();
    String getNotificationChannelName();
    String getNotificationChannelDescription();
    String getCustomLogoDescription();
    String getForeSeeLogoDescription();
    String getInviteDescription();
    String getContactInviteDescription();
    String getThankYouPageDescription();
    String getBlankText();
    String getTextType();
    String getEmailMeSurveyText();
    String getTextMeSurveyText();
    String getMessageDataRatesWarning();
    String getReturnToAppText();
    String getTextPageSubmit();
    String getCloseWindowText();
    String getEmailHint();
    String getTextHint();
    String getInvalidEmailError();
    String getInvalidPhoneNumberError();
    String getEmptyEmailError();
    String getEmptyPhoneNumberError();
    String getThankYouText();
    String getReachOutText();
    String getSmsDisclosuresLinkText();
    String getSurveyNotificationText();
    String getSurveyNotificationLinkTitle();
    String getSurveyNotificationLinkText();
    String getSurveyNotificationBigText();
    String getInviteNotificationTitle();
    String getInviteNotificationText();
    String getInviteNotificationBigText();
    String getInSessionInviteTitle();
    String getInSessionAcceptButton();
    String getInSessionDeclineButton();
    /**
     * Util.getPredefinedAppName treats a blank result, or the literal "RESOURCE NOT FOUND", as
     * unset and uses the app's label instead.
     */
    String getAppName();
    /**
     * Fetches any text by its key when there is no dedicated getter for it.
     */
    String getResourceByKey(String key);
    String getInviteWindowTitle();
    String getTermsLinkText();
    String getPhoneBodyText();
}
