/*
 * A concrete event whose type is an SdkEventType, serialized to JSON as "name" using each
 * constant's SerializedName value. The constructor stamps defaults through populateDefaults, then
 * sets the type and a fixed appId string. The constants that follow are fs_ prefixed key names and
 * plain phrases used as values.
 */
package com.mitetia.sdk.common.payload;

import com.google.gson.annotations.SerializedName;

public class TypedEvent extends BaseEvent {

    /**
     * The fs_ prefix matches the other event keys, such as SESSION_ID_KEY and the exception keys.
     */
    public static final String SURVEY_ID = "fs_surveyId";
    public static final String RESPONDENT_ID = "fs_respondentId";
    public static final String IN_POOL = "fs_inPool";
    public static final String QUANTITY = "fs_quantity";
    public static final String NOTIFICATION_TYPE = "fs_notificationType";
    public static final String MEASURE_COUNT = "fs_measureCount";
    public static final String NOTIFICATION_PERMISSION = "fs_notificationPermission";
    public static final String REASON = "fs_reason";
    public static final String CONFIGURATION_METHOD = "fs_configurationMethod";
    public static final String MODE = "fs_mode";
    public static final String CUSTOM_COLOR_PRESENT = "fs_customColorPresent";
    public static final String CUSTOM_LOGO_PRESENT = "fs_customLogoPresent";
    public static final String CUSTOM_BANNER_PRESENT = "fs_customBannerPresent";
    /**
     * From here on, most constants are readable phrases and format names rather than fs_ keys.
     */
    public static final String OS_VERSION_NOT_SUPPORTED = "OS version not supported";
    public static final String INVALID_CONFIGURATION = "Invalid configuration";
    public static final String JSON_FORMAT = "JSON";
    public static final String FILE_FORMAT = "File";
    public static final String DEFAULT_VALUE = "Default";
    public static final String FEEDBACK_ID = "fs_feedbackId";
    public static final String NO_NETWORK = "No network";
    public static final String USER_ABORTED = "User aborted";
    public static final String SDK_RESTARTED = "SDK restarted";
    /**
     * Ends in a space so a code can follow directly; for example, appending 503 gives "Server
     * error code: 503".
     */
    public static final String SERVER_ERROR_CODE_PREFIX = "Server error code: ";
    public static final String DISABLED = "Disabled";
    public static final String PRIVACY_POLICY_CLICKED = "Privacy policy clicked";
    public static final String SMS_DISCLOSURES_CLICKED = "Sms disclosures clicked";
    public static final String HYPERLINK_CLICKED = "Hyperlink clicked";

    @SerializedName("name")
    private SdkEventType type;

    public TypedEvent(SdkEventType type) {
        super();
        // populateDefaults runs before the type is set; it reads only SdkContext and never the
        // type.
        populateDefaults();
        this.type = type;
        // Every TypedEvent, including ExceptionEvent, gets this same fixed appId.
        this.appId = "YOUR_APP_ID";
    }

    @Override
    public Object getEventType() {
        // Returns the enum, whose toString is the Java constant name that BaseEvent.isSdkStarted
        // compares.
        return getType();
    }

    public SdkEventType getType() {
        return type;
    }

    /**
     * Gson writes each constant as its SerializedName string; the Java names are used only in
     * code. Most values carry the fs_ prefix, while the feedback groups use feedback_.
     */
    public enum SdkEventType {
        @SerializedName("fs_sdkStarted")
        SDKStarted,
        @SerializedName("fs_sdkNotStarted")
        SDKNotStarted,
        /**
         * Invite lifecycle, from request and display through accept, decline, abandon and destroy.
         */
        @SerializedName("fs_inviteShown")
        InviteShown,
        @SerializedName("fs_inviteAccepted")
        InviteAccepted,
        @SerializedName("fs_inviteDeclined")
        InviteDeclined,
        @SerializedName("fs_inviteAbandoned")
        InviteAbandoned,
        @SerializedName("fs_invitePageShown")
        InvitePageShown,
        @SerializedName("fs_inviteRequested")
        InviteRequested,
        @SerializedName("fs_inviteMeasureNotFound")
        InviteMeasureNotFound,
        /**
         * Session, qualifier and survey presentation outcomes.
         */
        @SerializedName("fs_sessionStarted")
        SessionStarted,
        @SerializedName("fs_sessionClosed")
        SessionClosed,
        @SerializedName("fs_qualifierShown")
        QualifierShown,
        @SerializedName("fs_qualifierAccepted")
        QualifierAccepted,
        @SerializedName("fs_surveyShown")
        SurveyShown,
        @SerializedName("fs_showSurveyForLocalNotification")
        NotificationSurveyShown,
        @SerializedName("fs_surveyRequested")
        SurveyRequested,
        @SerializedName("fs_surveyFailedToShow")
        SurveyFailedToShow,
        @SerializedName("fs_surveyFailedToSubmit")
        SurveyFailedToSubmit,
        @SerializedName("fs_surveyAbandoned")
        SurveyAbandoned,
        @SerializedName("fs_surveyDestroyed")
        SurveyDestroyed,
        @SerializedName("fs_inviteDestroyed")
        InviteDestroyed,
        @SerializedName("fs_surveyCompleted")
        SurveyCompleted,
        @SerializedName("fs_surveyUploaded")
        SurveyUploaded,
        @SerializedName("fs_cancelShown")
        CancelShown,
        /**
         * Timer and purchase-related types.
         */
        @SerializedName("fs_timer")
        Timer,
        @SerializedName("fs_purchase")
        Purchase,
        @SerializedName("fs_items")
        Items,
        @SerializedName("fs_currency")
        Currency,
        @SerializedName("fs_amount")
        Amount,
        /**
         * Eligibility checks and sampling pool outcomes.
         */
        @SerializedName("fs_eligibilityCheckRequested")
        EligibilityCheckRequested,
        @SerializedName("fs_eligibilityMet")
        EligibilityMet,
        @SerializedName("fs_eligibilityFailed")
        EligibilityFailed,
        @SerializedName("fs_eligibilityFailedWithNetworkError")
        EligibilityFailedWithNetworkError,
        @SerializedName("fs_userInSamplingPool")
        UserInSamplingPool,
        /**
         * Debug, error, exception, overflow and location reports. ExceptionEvent picks between the
         * two exception constants by its handled flag.
         */
        @SerializedName("fs_debug")
        Debug,
        @SerializedName("fs_unknownError")
        UnknownError,
        @SerializedName("fs_unhandledException")
        UnhandledException,
        @SerializedName("fs_handledException")
        HandledException,
        @SerializedName("fs_databaseOverflow")
        DatabaseOverflow,
        @SerializedName("fs_location")
        Location,
        /**
         * Feedback-flow events; these names have no fs_ prefix.
         */
        @SerializedName("feedback_badge_shown")
        Feedback_badge_shown,
        @SerializedName("feedback_survey_shown")
        Feedback_survey_shown,
        @SerializedName("feedback_abandoned")
        Feedback_abandoned,
        @SerializedName("feedback_submitted")
        Feedback_submitted,
        @SerializedName("feedback_thankyou_shown")
        Feedback_thankyou_shown,
        @SerializedName("feedback_server_error")
        Feedback_server_error,
        /**
         * Feature and configuration updates, followed by API calls such as forcing an invite or
         * survey and setting contact details or handlers.
         */
        @SerializedName("fs_feature")
        Feature,
        @SerializedName("fs_configUpdated")
        ConfigUpdated,
        @SerializedName("fs_forceShowInviteForSurveyID")
        ForceShowInvite,
        @SerializedName("fs_forceShowSurveyForSurveyID")
        ForceShowSurvey,
        @SerializedName("fs_setContactDetails")
        SetContactDetails,
        @SerializedName("fs_setSkipPoolingCheck")
        SkipPoolingCheck,
        @SerializedName("fs_setInviteHandler")
        SetCustomInvite,
        @SerializedName("fs_setInviteDelegate")
        SetInviteListener,
        /**
         * Outcomes reported for a custom invite.
         */
        @SerializedName("fs_customInviteAccepted")
        CustomInviteAccepted,
        @SerializedName("fs_customInviteAcceptedWithContactDetails")
        CustomInviteAcceptedWithContact,
        @SerializedName("fs_customInviteDeclined")
        CustomInviteDeclined,
        /**
         * Tracker reset and error, custom CPP changes and invite style.
         */
        @SerializedName("fs_trackerReset")
        TrackerReset,
        @SerializedName("fs_trackerError")
        TrackerError,
        @SerializedName("fs_customCPPSetFromArray")
        CustomCPPSetFromArray,
        @SerializedName("fs_customCPPAppended")
        CustomCPPAppended,
        @SerializedName("fs_inviteStyle")
        InviteStyle,
        /**
         * Contact entry events.
         */
        @SerializedName("fs_contactTypeSelected")
        ContactTypeSelected,
        @SerializedName("fs_invalidContactEntered")
        InvalidContactEntered,
        /**
         * A second feedback group, again without the fs_ prefix.
         */
        @SerializedName("feedback_initiated")
        FeedbackSurveyInitiated,
        @SerializedName("feedback_survey_shown")
        FeedbackSurveyShown,
        @SerializedName("feedback_not_presented")
        FeedbackSurveyNotPresented,
        @SerializedName("feedback_abandoned")
        FeedbackSurveyAbandoned,
        @SerializedName("feedback_submitted")
        FeedbackSurveySubmitted,
        /**
         * Java allows the trailing comma after the last enum constant.
         */
        @SerializedName("fs_externalLinkOpened")
        ExternalLinkOpened,
    }

}
