/*
 * Client for the layered security server operations. Each method builds a JSON body that carries
 * the verification id, posts it under an operation name, and then either maps the reply into a
 * typed response or discards it. The two private helpers are the only place the verification id
 * field is added, and every request body passes through one of them. All operation methods are
 * package-private, so only classes in this package, such as the navigator through LsStepBase, can
 * call them.
 */
package com.cylavel.mfm.layered_security;

import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.auth.UserScoped;
import com.cylavel.mfm.layered_security.json.AttemptsCountResponse;
import com.cylavel.mfm.layered_security.json.GetAuthorizationStatusResponse;
import com.cylavel.mfm.layered_security.json.JointAccountMember;
import com.cylavel.mfm.layered_security.json.ObtainJointAccountMembersResponse;
import com.cylavel.mfm.layered_security.json.ObtainPhoneNumbersResponse;
import com.cylavel.mfm.layered_security.json.ObtainQuestionsResponse;
import com.cylavel.mfm.layered_security.json.ObtainVerificationMethodsResponse;
import com.cylavel.mfm.layered_security.json.SendOtpViaEmailResponse;
import com.cylavel.mfm.layered_security.json.SendOtpViaPhoneResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import com.cylavel.common.lang.JsonBuilder;

@UserScoped
public class LayeredSecurityService
    extends MfmBaseRequest
{
    /**
     * Used by both helpers, so changing it renames the verification id field in every request.
     */
    private static final  String VERIFICATION_ID_KEY = "VerificationId";

    /**
     * Private and marked for injection, so instances come from the injector within the user scope.
     * The string is passed to the base request.
     */
    @Inject
    private LayeredSecurityService() {
        super("LayeredSecurityService");
    }

    /**
     * Adds Action=CancelCurrentStep only when cancelCurrentStep is true; with false the body holds
     * just the verification id. For example, ("abc", true) posts {Action: CancelCurrentStep,
     * VerificationId: abc}.
     */
    GetAuthorizationStatusResponse getAuthorizationStatus(String verificationId, boolean cancelCurrentStep) {
        JsonBuilder request = new JsonBuilder();
        if(cancelCurrentStep)
            request.putString("Action", "CancelCurrentStep");
        return fromJsonNode(postJson(null, "GetAuthorizationStatus", addVerificationId(request, verificationId)),
                GetAuthorizationStatusResponse.class);
    }

    ObtainVerificationMethodsResponse getVerificationMethods(String verificationId) {
        return fromJsonNode(postJson(null, "GetVerificationMethods", newVerificationRequest(verificationId)),
                ObtainVerificationMethodsResponse.class);
    }

    /**
     * The reply is not read, so this call gives the caller nothing about the outcome.
     */
    void selectVerificationMethod(String method, String verificationId) {
        postJson(null, "SelectVerificationMethod", addVerificationId(new JsonBuilder()
                .putString("VerificationMethodName", method), verificationId));
    }

    SendOtpViaEmailResponse sendOtpViaEmail(String verificationId) {
        return fromJsonNode(postJson(null, "SendOtpViaEmail", newVerificationRequest(verificationId)),
                SendOtpViaEmailResponse.class);
    }

    SendOtpViaPhoneResponse sendOtpViaPhone(String phoneNumberId, String verificationId) {
        return fromJsonNode(postJson(null, "SendOtpViaPhone", addVerificationId(new JsonBuilder()
                .putString("PhoneNumberId", phoneNumberId), verificationId)), SendOtpViaPhoneResponse.class);
    }

    /**
     * Unlike the other submit calls, the reply here is mapped and returned as an
     * AttemptsCountResponse.
     */
    AttemptsCountResponse verifyOtp(String code, String verificationId) {
        return fromJsonNode(postJson(null, "VerifyOtp", addVerificationId(new JsonBuilder()
                .putString("OtpToVerify", code), verificationId)), AttemptsCountResponse.class);
    }

    ObtainPhoneNumbersResponse getPhoneNumbers(String verificationId) {
        return fromJsonNode(postJson(null, "GetPhoneNumbers", newVerificationRequest(verificationId)),
                ObtainPhoneNumbersResponse.class);
    }

    ObtainJointAccountMembersResponse getJointAccountMembers(String verificationId) {
        return fromJsonNode(postJson(null, "GetJointAccountMembers", newVerificationRequest(verificationId)),
                ObtainJointAccountMembersResponse.class);
    }

    /**
     * Only the member's id is sent. A null member throws a NullPointerException before any request
     * is posted.
     */
    void selectJointAccountMember(JointAccountMember member, String verificationId) {
        postJson(null, "SelectJointAccountMember", addVerificationId(new JsonBuilder()
            .putString("AccountMemberId", member.id), verificationId));
    }

    ObtainQuestionsResponse getQuestions(String verificationId) {
        return fromJsonNode(postJson(null, "GetQuestions", newVerificationRequest(verificationId)),
                ObtainQuestionsResponse.class);
    }

    /**
     * Each map entry becomes one {QuestionId, Value} object in the Answers array, in the map's
     * iteration order. An empty map posts an empty Answers list along with the verification id.
     */
    void verifyQuestionsAnswers(Map<String, String> answers, String verificationId) {
        JsonBuilder message = new JsonBuilder();
        List<JsonBuilder> answersJson = new ArrayList<>();
        for(Map.Entry<String, String> e : answers.entrySet()) {
            JsonBuilder answer = new JsonBuilder();
            answer.putString("QuestionId", e.getKey());
            answer.putString("Value", e.getValue());
            answersJson.add(answer);
        }
        message.putObjects("Answers", answersJson);
        postJson(null, "VerifyQuestionsAnswers", addVerificationId(message, verificationId));
    }

    void cancelVerification(String verificationId) {
        postJson(null, "CancelVerification", newVerificationRequest(verificationId));
    }

    /**
     * Starts a fresh body whose only field is the verification id.
     */
    private static JsonBuilder newVerificationRequest(String verificationId) {
        return addVerificationId(new JsonBuilder(), verificationId);
    }

    /**
     * Writes the id into the given builder and returns what putString returns, so it can wrap a
     * body that was already built by chaining.
     */
    private static JsonBuilder addVerificationId(@Nonnull JsonBuilder request, String verificationId) {
        return request
            .putString(VERIFICATION_ID_KEY, verificationId);
    }
}
