/*
 * Supplies the SDK's user-facing texts from the host application's string resources. Most getters
 * pass a fixed key to resolveKey, which calls resolveString with no second key; resolveString
 * looks the name up in the app's package with the prefix first, then bare with a deprecation
 * warning. A name found nowhere, or a missing application, yields the fixed not-found text instead
 * of null.
 */
package com.mitetia.sdk.common.utils;

import android.app.Application;
import android.content.res.Resources;

import com.mitetia.sdk.common.SdkLogger;
import com.mitetia.sdk.common.constants.LogTags;

import java.util.MissingResourceException;

public class ResourceStrings implements StringsProvider
{
  /**
   * Prepended to each key to form the preferred resource name; the unprefixed and deprecated names
   * are only fallbacks.
   */
  private final String resourcePrefix = "FORESEE_";
  /**
   * Returned instead of null when no resource matches, so callers that test for null will not
   * detect a missing string.
   */
  private final String notFoundMessage = "RESOURCE NOT FOUND";

  /**
   * May be null, in which case every lookup returns the not-found text.
   */
  private Application application;

  public ResourceStrings(Application application)
  {
    this.application = application;
  }
  
  /**
   * Lookup order for key K and deprecated name D: prefixed K, then plain K, then D if given; the
   * first nonzero identifier wins. getIdentifier returns 0 for an unknown name, which is why each
   * step tests id != 0. Example: with only a plain "Misc_AppName" resource defined, the first
   * lookup gives 0, the second finds it and logs a warning.
   */
  private String resolveString(String key, String deprecatedKey)
  {
    if (application != null)
    {
      Resources resources = application.getResources();
      
      // The package name scopes the search to the host app's own resources.
      int id = resources.getIdentifier(resourcePrefix + key, "string", application.getPackageName());
      
      if (id != 0)
      {
        // Resources.getString resolves the string for the device's current locale configuration.
        return resources.getString(id);
      }
      
      // Locate deprecated string by key and log to the console
      id = resources.getIdentifier(key, "string", application.getPackageName());
      if (id != 0)
      {
        // The warning is logged on every such lookup, since nothing caches the result.
        SdkLogger.logMessage(SdkLogger.LogLevel.WARN, LogTags.SDK_COMMON, "String resource '" + key + "' is deprecated, Please use " + resourcePrefix + key + " instead");
        return resources.getString(id);
      }
      
      // Locate second deprecated string by key and log to the console
      if (deprecatedKey != null) {
        // Only reached when a caller passes deprecatedKey; resolveKey never does.
        id = resources.getIdentifier(deprecatedKey, "string", application.getPackageName());
        if (id != 0) {
          SdkLogger.logMessage(SdkLogger.LogLevel.WARN, LogTags.SDK_COMMON, "String resource '" + deprecatedKey + "' is deprecated, Please use " + resourcePrefix + key + " instead");
          return resources.getString(id);
        }
      }

    }

    return notFoundMessage;
  }
  
  /**
   * No deprecated second name is passed, so resolveString's third step is skipped for every caller
   * here.
   */
  private String resolveKey(String key) 
  {
    return resolveString(key, null);
  }

  /**
   * Getters from here on differ only in the key; each key is given without the prefix, which
   * resolveString adds.
   */
  @Override
  public String getInSessionInviteBody()
  {
    // In-session invite keys share the Invite_InSession_ group; the title and buttons are read
    // further below.
    return resolveKey("Invite_InSession_InvitePage_Body");
  }

  @Override
  public String getContactInviteTitle()
  {
    return resolveKey("Invite_Contact_InvitePage_Title");
  }

  @Override
  public String getContactInviteBody()
  {
    return resolveKey("Invite_Contact_InvitePage_Body");
  }

  @Override
  public String getEmailOnlyInviteBody()
  {
    return resolveKey("Invite_Contact_EmailOnlyInvitePage_Body");
  }

  @Override
  public String getEmailType()
  {
    return resolveKey("Invite_Contact_EmailPage_EmailType");
  }

  @Override
  public String getProgressMessage()
  {
    return resolveKey("Misc_ProgressMessage");
  }

  @Override
  public String getAttribution()
  {
    return resolveKey("Misc_Attribution");
  }

  /**
   * The URL is stored as an ordinary string resource and returned as text, not validated.
   */
  @Override
  public String getTermsUrl()
  {
    return resolveKey("Misc_TermsUrl");
  }

  @Override
  public String getSmsTermsUrl()
  {
    return resolveKey("Misc_SmsTermsUrl");
  }

  @Override
  public String getPrivacyPolicy()
  {
    return resolveKey("Misc_PrivacyPolicy");
  }

  @Override
  public String getSurveyLoadErrorTitle()
  {
    return resolveKey("Survey_LoadErrorTitle");
  }

  @Override
  public String getSurveyLoadErrorMessage()
  {
    return resolveKey("Survey_LoadErrorMessage");
  }

  @Override
  public String getSurveyRequestNotSentErrorTitle()
  {
    return resolveKey("Survey_RequestNotSentErrorTitle");
  }

  @Override
  public String getSurveyRequestNotSentErrorMessage()
  {
    return resolveKey("Survey_RequestNotSentErrorMessage");
  }

  /**
   * These two keys have no group prefix, unlike the Misc_ and Survey_ keys around them.
   */
  @Override
  public String getWebLoadErrorTitle() 
  {
    return resolveKey("WebLoadErrorTitle");
  }

  @Override
  public String getWebLoadErrorMessage() 
  {
    return resolveKey("WebLoadErrorMessage");
  }

  @Override
  public String getErrorDialogTitle() 
  {
    return resolveKey("Misc_ErrorDialogTitle");
  }

  @Override
  public String getErrorDialogButton() 
  {
    return resolveKey("Misc_ErrorDialogButton");
  }

  @Override
  public String getNotificationChannelName()
  {
    return resolveKey("Notification_NotificationChannelName");
  }

  @Override
  public String getNotificationChannelDescription()
  {
    return resolveKey("Notification_NotificationChannelDescription");
  }

  @Override
  public String getCustomLogoDescription() 
  {
    return resolveKey("Misc_CustomLogoDescription");
  }

  @Override
  public String getForeSeeLogoDescription() 
  {
    return resolveKey("Misc_ForeSeeLogoDescription");
  }

  @Override
  public String getInviteDescription() 
  {
    return resolveKey("Invite_Description");
  }

  @Override
  public String getContactInviteDescription() 
  {
    return resolveKey("Invite_Contact_Description");
  }

  @Override
  public String getThankYouPageDescription()
  {
    return resolveKey("Invite_ThankYouPage_Description");
  }

  /**
   * Returns the empty string directly, with no resource lookup and no not-found fallback.
   */
  @Override
  public String getBlankText() 
  {
    return "";
  }

  /**
   * Text-page keys use the Invite_Contact_TextPage_ group, email keys the EmailPage group.
   */
  @Override
  public String getTextType() {
    return resolveKey("Invite_Contact_TextPage_TextType");
  }

    @Override
    public String getEmailMeSurveyText() {
        return resolveKey("Invite_Contact_InvitePage_EmailMeSurvey");
    }

    @Override
    public String getTextMeSurveyText() {
    return resolveKey("Invite_Contact_InvitePage_TextMeSurvey");
  }

  @Override
  public String getMessageDataRatesWarning() {
    return resolveKey("Invite_Contact_TextPage_MessageDataRatesWarning");
  }

    @Override
    public String getReturnToAppText() {
        return resolveKey("Invite_ThankYouPage_ReturnToApp");
    }

    @Override
    public String getTextPageSubmit() {
        return resolveKey("Invite_Contact_TextPage_Submit");
    }

    @Override
    public String getCloseWindowText() {
        return resolveKey("Invite_ThankYouPage_CloseThisWindow");
    }

    @Override
    public String getEmailHint() {
        return resolveKey("Invite_Contact_EmailPage_EmailHint");
    }

    @Override
    public String getTextHint() {
      return resolveKey("Invite_Contact_TextPage_TextHint");
    }

    @Override
    public String getInvalidEmailError() {
        return resolveKey("Invite_Contact_EmailPage_InvalidEmailInputError");
    }

    @Override
    public String getInvalidPhoneNumberError() {
        return resolveKey("Invite_Contact_TextPage_InvalidPhoneNumberInputError");
    }

    @Override
    public String getEmptyEmailError() {
        return resolveKey("Invite_Contact_EmailPage_EmptyEmailError");
    }

    @Override
    public String getEmptyPhoneNumberError() {
        return resolveKey("Invite_Contact_TextPage_EmptyPhoneNumberError");
    }

    @Override
    public String getThankYouText() {
        return resolveKey("Invite_ThankYouPage_ThankYou");
    }

    @Override
    public String getReachOutText() {
        return resolveKey("Invite_ThankYouPage_ReachOut");
    }

    @Override
    public String getSmsDisclosuresLinkText() {
      return resolveKey("Invite_Contact_TextPage_SMSDisclosuresLinkText");
    }

    @Override
    public String getSurveyNotificationText() {
        return resolveKey("Notification_Survey_InviteText");
    }

    @Override
    public String getSurveyNotificationLinkTitle() {
        return resolveKey("Notification_Survey_LinkTitle");
    }

    @Override
    public String getSurveyNotificationLinkText() {
        return resolveKey("Notification_Survey_LinkText");
    }

    @Override
    public String getSurveyNotificationBigText() {
        // When no resource matches, resolveKey returns the not-found text rather than throwing, so
        // this getter behaves like the others in that case.
        try {
            return resolveKey("Notification_Survey_LinkBigText");
        } catch (MissingResourceException e) {
            // The resource does not exist, return null
            return null;
        }
    }

    @Override
    public String getInviteNotificationTitle() {
        return resolveKey("Notification_Invite_Title");
    }

    @Override
    public String getInviteNotificationText() {
        return resolveKey("Notification_Invite_Text");
    }

    /**
     * Unlike getSurveyNotificationBigText, no exception handling wraps this lookup.
     */
    @Override
    public String getInviteNotificationBigText() {
        return resolveKey("Notification_Invite_BigText");
    }

    @Override
    public String getInSessionInviteTitle() {
        return resolveKey("Invite_InSession_InvitePage_Title");
    }

    @Override
    public String getInSessionAcceptButton() {
        return resolveKey("Invite_InSession_AcceptButton");
    }

    @Override
    public String getInSessionDeclineButton() {
        return resolveKey("Invite_InSession_DeclineButton");
    }

    /**
     * Resolved like any other key, not from the application's own label.
     */
    @Override
    public String getAppName() {
      return resolveKey("Misc_AppName");
    }

    /**
     * The key is given without the prefix, so "Misc_AppName" gives the same result as getAppName.
     */
    @Override
    public String getResourceByKey(String key) {
        // Just call resolveKey method as it checks both new and deprecated resource names
        return resolveKey(key);
    }

    @Override
    public String getInviteWindowTitle() {
        return resolveKey("Invite_WindowTitle");
    }

    @Override
    public String getTermsLinkText() {
        return resolveKey("Invite_TermsLinkText");
    }

    /**
     * Same Invite_Contact_TextPage_ group as the other phone texts.
     */
    @Override
    public String getPhoneBodyText() {
        return resolveKey("Invite_Contact_TextPage_Body");
    }

}
