// Stand-in for the middleware's LayeredSecurityService: step-up verification (a passcode by text or email) of high-value transfers.
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

import stubs.server.Bank.Session;
import stubs.server.Bank.Verification;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

public final class LayeredSecurity {
    /** Transfers above this amount need a step-up verification. */
    public static final BigDecimal STEP_UP_ABOVE = new BigDecimal("1000.00");

    private LayeredSecurity() {
    }

    /** Null when the amount may go through now (small, or verified for this session); else the answer that asks for verification. */
    static Reply stepUp(Bank bank, Session s, BigDecimal amount) {
        if (amount == null || amount.compareTo(STEP_UP_ABOVE) <= 0) {
            return null;
        }
        for (Verification v : bank.verifications.values()) {
            if (v.session == s && "ALLOWED".equals(v.status) && !v.used) {
                v.used = true;
                return null;
            }
        }
        Verification v = new Verification(bank.token(), s);
        bank.verifications.put(v.id, v);
        return Reply.json(obj().put("AuthorizationStatus", "VERIFICATION_REQUIRED").put("VerificationId", v.id)
                .put("Message", "Please verify your identity to continue."));
    }

    static Reply handle(Bank bank, Session s, String method, Request r) {
        Verification v = bank.verifications.get(r.text("VerificationId"));
        if (v == null || v.session != s) {
            return Reply.error("GeneralError", "404", "The verification was not found.");
        }
        switch (method) {
            case "GetAuthorizationStatus":
                if ("CancelCurrentStep".equals(r.text("Action")) && "VERIFICATION_REQUIRED".equals(v.status)) {
                    v.type = "VERIFICATION_METHOD";
                }
                return status(v);
            case "GetVerificationMethods": {
                ObjectNode n = obj();
                ArrayNode list = n.putArray("VerificationMethods");
                list.addObject().put("Type", "OTP_PHONE").put("Name", "OTP_PHONE");
                list.addObject().put("Type", "OTP_EMAIL").put("Name", "OTP_EMAIL");
                return info(n);
            }
            case "SelectVerificationMethod": {
                String name = String.valueOf(r.text("VerificationMethodName")).toUpperCase();
                if (!name.equals("OTP_PHONE") && !name.equals("OTP_EMAIL")) {
                    return Reply.error("GeneralError", "400", "This verification method is not offered.");
                }
                v.type = name;
                return Reply.ok();
            }
            case "GetPhoneNumbers": {
                ObjectNode n = obj();
                n.putArray("PhoneNumbers").addObject().put("Id", "mobile").put("Type", "Mobile")
                        .put("Value", "(***) ***-" + s.user.phone.substring(s.user.phone.length() - 4)).put("IsEnable", true);
                return info(n);
            }
            case "SendOtpViaPhone":
            case "SendOtpViaEmail": {
                v.pin = bank.newPin();
                ObjectNode n = obj().put("PasswordLength", v.pin.length()).put("PasswordExpirationTimeout", 300).put("AttemptsCount", v.attemptsLeft);
                return info(method.endsWith("Phone") ? n.put("PhoneNumber", "(***) ***-" + s.user.phone.substring(s.user.phone.length() - 4))
                        : n.put("Email", s.user.email.charAt(0) + "***" + s.user.email.substring(s.user.email.indexOf('@'))));
            }
            case "VerifyOtp": {
                boolean ok = v.pin != null && v.pin.equals(r.text("OtpToVerify")) && "VERIFICATION_REQUIRED".equals(v.status);
                if (ok) {
                    v.status = "ALLOWED";
                    v.type = "NO";
                    v.pin = null;
                } else if (--v.attemptsLeft <= 0) {
                    v.status = "FAILED";
                    v.clientAction = "LOCK_FEATURE";
                }
                return info(obj().put("CodeVerificationStatus", ok ? "CORRECT" : v.pin == null ? "EXPIRED" : "INCORRECT")
                        .put("AttemptsCount", v.attemptsLeft));
            }
            case "GetJointAccountMembers":
                return info(obj().set("Members", StandInServer.arr()));
            case "GetQuestions":
                return info(obj().set("Questions", StandInServer.arr()));
            case "CancelVerification":
                v.status = "CANCELED";
                return Reply.ok();
            default:
                return Reply.fail(404, "NotFound", "LayeredSecurityService has no " + method);
        }
    }

    /** A service answer with the message severity the app's screens check before reading it. */
    private static Reply info(ObjectNode n) {
        return Reply.json(n.put("MessageSeverity", "Info"));
    }

    private static Reply status(Verification v) {
        return info(obj().put("VerificationStatus", v.status).put("VerificationType", v.type).put("ClientAction", v.clientAction));
    }
}
