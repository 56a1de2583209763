/*
 * Numbered SDK lifecycle events for start, invite, tracker, eligibility and survey, each carrying
 * a fixed numeric code grouped by hundreds.
 */
package com.mitetia.sdk.common.utils;

public enum SdkEvent
{
  //SDK
  SDKStarted(1),
  InviteShown(100),
  InviteAccepted(101),
  InviteDeclined(102),

  //Eligibility 300
  EligibilityCheckRequested(304),
  EligibilityMetCriteria(305),
  EligibilityFailedCriteria(306),
  EligibilityUserInSamplingPool(307),
  EligibilityUserNotInSamplingPool(308),
  EligibilityFailedNoMeasures(309),
  EligibilityFailedCannotPresent(310),

  //Invite Request 100
  InviteRequested(110),
  InviteRequestedMeasureNotFound(111),

  //Tracker
  TrackerOpened(200),
  TrackerClosed(201),

  //Survey 400
  SurveyShown(400),
  SurveyRequested(401),
  SurveyFailedToShow(402),
  SurveyFailedToSubmit(403),
  SurveyAbandoned(404),
  SurveyCompleted(405),
  SurveyNetworkRequestSubmitted(406);

    /**
     * Declaration order differs from code order, so use getCode rather than ordinal() when the
     * number matters.
     */
    private int code;

    private SdkEvent(int c) {
        code = c;
    }

    public int getCode() {
        return code;
    }

}
