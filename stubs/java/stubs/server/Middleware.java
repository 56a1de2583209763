// Stand-in for the middleware REST API's router and its auth, refresh and logout services (<v>/rest/...).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;

import stubs.server.Bank.Member;
import stubs.server.Bank.Session;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

/**
 * Routes each middleware REST call by the first segment of its URL-decoded path, answering 503
 * while the bank is in maintenance and otherwise working on the bank only while holding its lock,
 * after first storing any AuditEvents batches in the body. Sign-in runs through repeated auth
 * calls that share one Session by id: password, then a passcode channel and pin, the agreement and
 * the membership choice, with each missing step returned as an ExtraActionId until tokens issues
 * an access and refresh token. Later calls find their session through the Bearer token and, once a
 * user and member are set, go to the matching service handler, using the member named by the
 * member-token header when it belongs to the user. A BankException from any handler becomes a
 * GeneralError reply with code 400.
 */
final class Middleware {
    private static final int EXPIRES_IN = 900;

    private Middleware() {
    }

    static Reply handle(Bank bank, Request r) {
        String path = java.net.URLDecoder.decode(r.path, java.nio.charset.StandardCharsets.UTF_8).trim().replaceAll("^/+|/+$", "");
        int slash = path.indexOf('/');
        String service = slash < 0 ? path : path.substring(0, slash), rest = slash < 0 ? "" : path.substring(slash + 1);
        if (bank.maintenance) {
            return Reply.fail(503, "MaintenanceMode", "Maintenance Mode");
        }
        synchronized (bank) {
            try {
                // The tracker also sends its pending events with other calls, as AuditEvents batches.
                for (JsonNode batch : Request.field(r.body, "AuditEvents") == null ? arr() : Request.field(r.body, "AuditEvents")) {
                    track(bank, signedIn(bank, r), Request.field(batch, "Events"));
                }
                if (service.equals("ConfigurableWizardService") && signedIn(bank, r) == null) {
                    // Before sign-in the app calls the wizard service without a token, in its sign-in session.
                    service = rest;
                }
                switch (service.toLowerCase()) {
                    case "auth":
                        return auth(bank, r);
                    case "refresh":
                        return refresh(bank, r);
                    case "time":
                        return Reply.json(obj().put("UtcNow", Instant.now().toString()));
                    case "logout":
                        Session gone = signedIn(bank, r);
                        if (gone != null) {
                            bank.sessions.remove(gone.id);
                        }
                        return Reply.ok();
                    case "getstate":
                    case "submitstep":
                    case "reset": {
                        Session pending = r.text("Session") == null ? null : bank.sessions.get(r.text("Session"));
                        if (pending == null && service.equalsIgnoreCase("getstate") && Wizards.LOGIN.equalsIgnoreCase(r.text("WizardId"))) {
                            // The app fetches the sign-in wizard's first step before any sign-in, to keep it.
                            pending = bank.newSession(null, "ofx");
                        }
                        if (pending == null || pending.accessToken != null) {
                            return Reply.fail(401, "MFMMW:AuthSessionExpired", "The sign-in session has expired. Please sign in again.");
                        }
                        return Wizards.handle(bank, pending, service, r);
                    }
                }
                Session s = signedIn(bank, r);
                if (s != null && service.equals("PushNotificationsService") && rest.equals("Notifications/GetPublicInfo")) {
                    return MemberServices.notification(bank, null, r);
                }
                if (s != null && service.equals("AnalyticsService") && rest.equals("Events")) {
                    // Events come from members and, before sign-in, from the public session.
                    track(bank, s, Request.field(r.body, "Events"));
                    return Reply.ok();
                }
                if (s != null && service.equals("ExternalSystemQuickLogin") && rest.equals("Authenticate")) {
                    return MemberServices.quickLogin(bank, r);
                }
                if (s == null || s.user == null || s.selected == null) {
                    return Reply.fail(401, "MFMMW:Unauthorized", "The session has expired. Please sign in again.");
                }
                Member m = member(s, r);
                switch (service) {
                    case "ConfigurableWizardService":
                        return Wizards.handle(bank, s, rest, r);
                    case "InvestmentsService":
                        return Investments.handle(bank, s, m, rest, r);
                    case "LayeredSecurityService":
                        return LayeredSecurity.handle(bank, s, rest, r);
                    case "AccountsService":
                    case "TransferService":
                        return AccountsApi.handle(bank, s, m, service, rest, r);
                    default:
                        return MemberServices.handle(bank, s.user, m, service, rest, r);
                }
            } catch (Bank.BankException e) {
                return Reply.error("GeneralError", "400", e.getMessage());
            }
        }
    }

    /** Keeps the analytics events the tracker sent, each with the user whose session sent it. */
    private static void track(Bank bank, Session s, JsonNode events) {
        for (JsonNode e : events == null ? arr() : events) {
            ObjectNode kept = ((ObjectNode) e).deepCopy();
            kept.put("User", s == null || s.user == null ? null : s.user.userId);
            bank.analyticsEvents.add(kept);
        }
    }

    private static Session signedIn(Bank bank, Request r) {
        String auth = r.authorization;
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return bank.sessionByToken(auth.substring(7).trim());
    }

    /** The member the X-MemberToken header names, when it is one of the user's; else the one chosen at sign-in. */
    private static Member member(Session s, Request r) {
        for (Member m : s.user.members) {
            if (m.token.equals(r.memberToken)) {
                return m;
            }
        }
        return s.selected;
    }

    private static Reply auth(Bank bank, Request r) {
        Session s;
        String sessionId = r.text("Session");
        if (sessionId != null) {
            s = bank.sessions.get(sessionId);
            if (s == null || s.accessToken != null) {
                return Reply.fail(401, "MFMMW:AuthSessionExpired", "The sign-in session has expired. Please sign in again.");
            }
        } else if ("public".equalsIgnoreCase(r.text("Scope"))) {
            s = bank.newSession(null, "public");
            return tokens(bank, s);
        } else if (r.text("RefreshToken") != null) {
            Session old = bank.sessionByRefresh(r.text("RefreshToken"));
            if (old == null || old.user == null) {
                return Reply.fail(401, "MFMMW:AuthSessionExpired", "The session has expired. Please sign in again.");
            }
            return tokens(bank, old);
        } else if ("Wizard".equalsIgnoreCase(r.text("AuthFlowType"))) {
            s = bank.newSession(null, String.valueOf(r.text("Scope")).toLowerCase());
            return Reply.json(step(s, "EXTERNAL_WIZARD", null).put("WizardId", Wizards.LOGIN));
        } else {
            User u = bank.user(r.text("Login"));
            if (u != null && u.failedLogins >= Bank.LOCKOUT_THRESHOLD) {
                return Reply.error("USER_LOCKOUT_ERROR", "423", "The user is locked out.");
            }
            if (u == null || !u.password.equals(r.text("Password"))) {
                if (u != null && ++u.failedLogins >= Bank.LOCKOUT_THRESHOLD) {
                    return Reply.error("USER_LOCKOUT_ERROR", "423", "The user is locked out.");
                }
                return Reply.fail(401, "MFMMW:InvalidCredentials", "The user ID or password is not correct.");
            }
            u.failedLogins = 0;
            for (Member m : u.members) {
                if (!m.blockingWarningCodes.isEmpty()) {
                    return Reply.fail(401, "DS:BlockedByWarningCodesOnMemberAccounts", "Online banking is blocked on membership "
                            + m.number + " (warning code " + String.join(", ", m.blockingWarningCodes) + "). Please call us.");
                }
            }
            s = bank.newSession(u, String.valueOf(r.text("Scope")).toLowerCase());
            s.passwordOk = true;
            s.agreementOk = u.agreementAccepted;
            // The balance widget and voice assistant sign in silently: a user who has fully signed in once needs no new passcode there.
            s.otpOk = "widget".equals(s.scope) && u.agreementAccepted;
        }
        User u = s.user;
        if (u == null) {
            return Reply.fail(401, "MFMMW:AuthSessionExpired", "The sign-in wizard was not finished. Please sign in again.");
        }
        if (r.text("ChannelId") != null) {
            String address = channelAddress(u, r.text("ChannelId"));
            if (address == null) {
                return Reply.error("OTP_DELIVERY_ERROR", "400", "The passcode could not be sent.");
            }
            s.channelId = r.text("ChannelId");
            s.pin = bank.newPin();
            ObjectNode n = step(s, "ONE_TIME_PIN", "Pin");
            n.put("Message", "A passcode was sent to " + address + ".");
            return Reply.json(n);
        }
        if (r.text("Pin") != null) {
            if (s.pin == null || !s.pin.equals(r.text("Pin").trim())) {
                return Reply.fail(401, "MFMMW:InvalidPin", "The passcode is not correct.");
            }
            s.otpOk = true;
            s.pin = null;
        }
        if (r.text("Acceptance") != null) {
            if (!"ACCEPTED".equalsIgnoreCase(r.text("Acceptance"))) {
                bank.sessions.remove(s.id);
                return Reply.fail(401, "MFMMW:AgreementDeclined", "The agreement must be accepted to use mobile banking.");
            }
            s.agreementOk = u.agreementAccepted = true;
        }
        if (r.text("DsMember") != null) {
            for (Member m : u.members) {
                if (m.number.equals(r.text("DsMember"))) {
                    s.selected = m;
                }
            }
            if (s.selected == null) {
                return Reply.fail(401, "MFMMW:MemberNotFound", "The membership was not found.");
            }
        }
        if (u.otp && !s.otpOk) {
            if (s.channelId == null) {
                ObjectNode n = step(s, "ONE_TIME_PIN", "ChannelId");
                ArrayNode channels = n.putArray("OtpChannels");
                channels.addObject().put("Channel", "Sms").put("Id", "sms").put("Address", mask(u.phone));
                channels.addObject().put("Channel", "Email").put("Id", "email").put("Address", maskEmail(u.email));
                n.put("Message", "Choose where to send your passcode.");
                return Reply.json(n);
            }
            return Reply.json(step(s, "ONE_TIME_PIN", "Pin"));
        }
        if (!s.agreementOk) {
            ObjectNode n = step(s, "AGREEMENT", null);
            n.putObject("AgreementSettings").put("ShowDeclineMessage", true).put("StoreStatusLocally", false);
            return Reply.json(n);
        }
        if (s.selected == null) {
            if (u.members.size() == 1) {
                s.selected = u.members.get(0);
            } else {
                ObjectNode n = step(s, "ACCOUNT_SELECTOR", null);
                n.set("MemberAccounts", memberAccounts(u));
                return Reply.json(n);
            }
        }
        return tokens(bank, s);
    }

    private static ObjectNode step(Session s, String action, String required) {
        ObjectNode n = obj().put("Session", s.id).put("ExtraActionId", action);
        if (required != null) {
            n.putArray("Required").add(required);
        }
        return n;
    }

    private static Reply tokens(Bank bank, Session s) {
        s.accessToken = bank.token();
        s.expires = Instant.now().plusSeconds(EXPIRES_IN);
        s.refreshToken = bank.token();
        ObjectNode n = obj().put("AccessToken", s.accessToken).put("TokenType", "Bearer").put("ExpiresIn", EXPIRES_IN)
                .put("RefreshToken", s.refreshToken).put("Scope", s.scope).put("Session", s.id)
                .put("LastSignedOnUtc", Instant.now().toString());
        if (s.user != null) {
            n.set("MemberAccounts", memberAccounts(s.user));
            n.put("AdobeAnalyticsId", Integer.toHexString(s.user.userId.hashCode()));
        }
        return Reply.json(n);
    }

    private static Reply refresh(Bank bank, Request r) {
        Session s = bank.sessionByRefresh(r.text("RefreshToken"));
        if (s == null) {
            return Reply.fail(401, "MFMMW:AuthSessionExpired", "The session has expired. Please sign in again.");
        }
        s.accessToken = bank.token();
        s.expires = Instant.now().plusSeconds(EXPIRES_IN);
        return Reply.json(obj().put("AccessToken", s.accessToken).put("ExpiresIn", EXPIRES_IN));
    }

    static ArrayNode memberAccounts(User u) {
        ArrayNode list = arr();
        for (Member m : u.members) {
            ObjectNode n = list.addObject().put("Number", m.number).put("OfxPassphrase", m.passphrase).put("MemberToken", m.token)
                    .put("DisplayName", m.displayName).put("MaskedNumber", "***" + m.number.substring(m.number.length() - 3));
            ArrayNode ids = n.putArray("Accounts");
            m.accounts.forEach(a -> ids.add(a.id));
        }
        return list;
    }

    private static String channelAddress(User u, String channelId) {
        switch (channelId) {
            case "sms":
                return mask(u.phone);
            case "email":
                return maskEmail(u.email);
            default:
                return null;
        }
    }

    private static String mask(String phone) {
        return "(***) ***-" + phone.substring(phone.length() - 4);
    }

    private static String maskEmail(String email) {
        return email.charAt(0) + "***" + email.substring(email.indexOf('@'));
    }

    static String text(JsonNode node, String name) {
        JsonNode n = Request.field(node, name);
        return n == null || n.isNull() ? null : n.asText();
    }
}
