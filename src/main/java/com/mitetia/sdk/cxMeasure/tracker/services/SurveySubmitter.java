package com.mitetia.sdk.cxMeasure.tracker.services;

/**
 * The interface methods for submission request status.
 */
public interface SurveySubmitter {

    /**
     * To indicate if submission request is valid, invalid, missing a required field or not.<br>
     * <b>VALID</b> - The submit request is formatted correctly.<br>
     * <b>REQUIRED_FIELD</b> - The submit request is missing a required field.<br>
     * <b>INVALID_FORMAT</b> - The submit request is structured incorrectly.<br>
     * <b>SERVER_ERROR</b> - The survey service reported an error.<br>
     * <b>UNKNOWN</b> - There is a type of response that is unknown.<br>
     */
    enum SubmitStatus {
        /**
         * Statuses are listed by name only; callers compare them by identity, so reordering does
         * not change meaning unless ordinals are persisted elsewhere.
         */
        VALID,
        REQUIRED_FIELD,
        INVALID_FORMAT,
        /**
         * Distinguishes a failure reported by the survey service from a malformed request, so
         * callers can tell client-side errors from service errors.
         */
        SERVER_ERROR,
        /**
         * Catch-all for any response that maps to none of the other statuses.
         */
        UNKNOWN
    }

    /**
     * Submits a survey reply and reports the submission status to the given callback.
     *
     * @param accountId        The account id that a survey belongs to.
     * @param surveyId         The id of the replied survey.
     * @param sessionId        The id of the session in which the survey is replied.
     * @param contactId        The id of the contact to whom the survey is replied.
     * @param apiToken         The api token.
     * @param payload          The payload of the survey reply.
     * @param completionAction A callback to be invoked with the submission status.
     */
    Void submit(String accountId, String surveyId, String sessionId, String contactId, String apiToken,
                String payload, CompletionCallback<SubmitStatus> completionAction);
}
