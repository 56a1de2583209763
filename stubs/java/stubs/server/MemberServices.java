// Stand-in for the middleware's member services: UserSettingsService, MessagesService, UserService, BillPayService, EBillService, push notifications, quick login.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.Message;
import stubs.server.Bank.Payee;
import stubs.server.Bank.Payment;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

final class MemberServices {
    /** The features this server serves (InternalFeature names, and ZELLE, the Zelle SDK's screen); every other feature is reported not eligible. */
    private static final List<String> SERVED = List.of("ACCOUNTS", "ACCOUNTS_TOTAL", "GRAPH", "TRANSFER", "BILLPAY", "MESSAGES",
            "SETTINGS", "CHANGE_PASSWORD", "PERSONAL_PROFILE", "ABOUT", "QUICK_BALANCE", "ACCOUNT_SELECTOR", "NOTIFICATIONS",
            "GOOGLE_FINGERPRINT_AUTHORIZATION", "CHECK_STOP_PAYMENT", "SKIPAPAY", "CREDIT_SCORE", "LAYEREDSECURITY",
            "CONFIGURABLE_FIELDS", "CARD_CONTROLS", "VISA_MLC", "CARDLESS_TRANSACTIONS", "LINK_MEMBERSHIP", "RDC", "EDOCS",
            "VIDEO_CHAT", "OVERDRAFT", "LIVE_CHAT", "PAYPAL", "REWARDS", "LOAN_APPLICATIONS", "ONDOT_CARDHUB", "INVESTMENTS",
            "CLAIMS_CENTER", "PAYAPERSON", "LOAN_TRANSFER", "STASH_INVEST", "ANDROID_WALLET", "EFT", "RATES", "NUANCE_MESSAGING", "MEMBERSHIP_PLAN", "ZELLE", "WEARABLE");
    private static final String[][] MENU = {
            {"ACCOUNTS", "Account root", "Accounts", "accounts"}, {"GRAPH", "Graph", "Graphs", "graphs"}, {"TRANSFER", "Transfer", "Transfers", "transfer"},
            {"BILLPAY", "BP root", "Bill Pay", "billpay"}, {"PAYAPERSON", "Pay Person BP root", "Pay a Person", "person"}, {"RDC", "RDC root", "Deposit a Check", "rdc"},
            {"CHECK_STOP_PAYMENT", "Check Stop Payment", "Stop a Check", "checkstop"}, {"SKIPAPAY", "SkipAPay", "Skip a Payment", "skip"},
            {"OVERDRAFT", "Overdraft", "Overdraft Coverage", "overdraft"},
            {"CARD_CONTROLS", "Card Controls root", "Card Controls", "cards"}, {"CARDLESS_TRANSACTIONS", "Cardless root", "Cardless Cash", "atm"},
            {"ONDOT_CARDHUB", "Ondot Cardhub", "Card Hub", "cards"}, {"CLAIMS_CENTER", "Claims Center", "Claims Center", "claims"},
            {"ANDROID_WALLET", "Wallet Navigation", "Wallet", "wallet"},
            {"PAYPAL", "PayPal root", "PayPal", "paypal"}, {"EDOCS", "eDocs root", "eDocuments", "documents"},
            {"VIDEO_CHAT", "Video Chat root", "Video Chat", "video"}, {"MESSAGES", "Messages", "Messages", "messages"},
            {"PERSONAL_PROFILE", "Personal Profile View", "Personal Profile", "profile"},
            {"CHANGE_PASSWORD", "Change Password", "Change Password", "password"}, {"SETTINGS", "Settings", "Settings", "settings"},
            {"CREDIT_SCORE", "Credit score", "Credit Score", "credit"}, {"LINK_MEMBERSHIP", "Link Membership", "Link Membership", "link"},
            {"STASH_INVEST", "Stash Invest Demo", "Invest", "invest"}, {"RATES", IwsService.RATES_APP, "Rates", "web"},
            {"LIVE_CHAT", "Live Chat", "Live Chat", "chat"}, {"NUANCE_MESSAGING", "Nuance Messaging", "Assistant", "chat"},
            {"WEARABLE", "Wearable Demo", "Wearable Demo", "wearable"},
            {"EFT", "EFT Root", "External Transfers", "transfer"}, {"LOAN_TRANSFER", "Loan Transfer Root", "Loan Transfer", "transfer"},
    };

    private MemberServices() {
    }

    static Reply handle(Bank bank, User user, Member m, String service, String path, Request r) {
        switch (service) {
            case "UserSettingsService":
                return userSettings(user, m, path, r);
            case "MessagesService":
                return messages(bank, m, path, r);
            case "UserService":
                return userService(user, m, path, r);
            case "BillPayService":
                return billPay(bank, m, path, r);
            case "EBillService":
                return ebills(bank, m, path, r);
            case "CheckStopService":
            case "SkipAPayService":
            case "CreditScoreService":
            case "BiometricService":
            case "BamService":
            case "CardlessTransactionsService":
            case "MembershipService":
            case "RewardsService":
            case "LoanApplicationsService":
            case "MobileLendingPreapprovalService":
            case "OndotCardHubService":
                return FeatureServices.handle(bank, user, m, service, path, r);
            case "PayPalService":
                return PayPal.handle(bank, m, path, r);
            case "CardDisputesService":
                return bank.disputes.handle(bank, user, m, path, r);
            case "LiveChatService":
                return bank.liveChat.service(bank, user, path);
            case "VideoChatService":
                return bank.videoChat.handle(bank, user, path, r);
            case "OverdraftService":
                return FeatureServices.handle(bank, user, m, service, path, r);
            case "EDocumentsService":
                return Documents.handle(m, path, r);
            case "RdcService":
                return DepositsApi.handle(bank, m, path, r);
            case "CardControlService":
                return CardControls.handle(bank, user, m, path, r);
            case "PushNotificationsService":
                return path.equals("Notifications/GetSecureInfo") ? notification(bank, user, r) : Reply.ok();
            case "AnalyticsService":
                return Reply.ok();
            default:
                return Reply.fail(404, "NotFound", "The stand-in middleware does not serve " + service + ".");
        }
    }

    /**
     * A notification by its id: its public part always, its private part (where the app reads a deep link) for a public one, and for a secured one only to its own signed-in user;
     * another signed-in user gets WrongUser.
     */
    static Reply notification(Bank bank, User user, Request r) {
        Bank.Notification n = bank.notifications.get(r.text("NotificationId"));
        if (n == null) {
            return Reply.json(obj().put("Status", "NotFound").put("Message", "The notification is no longer available."));
        }
        boolean wrongUser = user != null && !user.userId.equalsIgnoreCase(n.userId);
        ObjectNode p = obj().put("Id", n.id).put("OperationType", n.operationType).put("Priority", "NORMAL")
                .put("SecurityType", n.secured ? "SECURED" : "PUBLIC");
        ObjectNode data = p.putObject("Data").put("ShortMessage", n.shortMessage);
        if (!n.secured) {
            content(data, n);
            content(p.putObject("PrivateData").put("ShortMessage", n.shortMessage), n);
        } else if (user != null && !wrongUser) {
            content(p.putObject("PrivateData").put("ShortMessage", n.shortMessage), n);
        }
        return Reply.json(obj().put("Status", wrongUser ? "WrongUser" : "Success").set("Notification", p));
    }

    private static void content(ObjectNode target, Bank.Notification n) {
        target.put("Message", n.message);
        if ("DeepLinking".equals(n.operationType)) {
            target.put("Payload", n.payload);
        } else if ("QuickLogin".equals(n.operationType)) {
            try {
                target.set("Payload", StandInServer.JSON.readTree(n.payload));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            target.putObject("Payload");
        }
    }

    /** ExternalSystemQuickLogin/Authenticate: the phone's answer to an outside system's sign-in request. */
    static Reply quickLogin(Bank bank, Request r) {
        String[] q = bank.quickLogins.get(r.text("OriginalClientSession"));
        if (q == null || q[2] != null) {
            return Reply.error("GeneralError", "404", "The sign-in request is no longer valid.");
        }
        User u = bank.user(r.text("Username"));
        String status = String.valueOf(r.text("BioStatus"));
        String result;
        if (java.time.Instant.parse(q[1]).plusSeconds(120).isBefore(java.time.Instant.now()) || status.equalsIgnoreCase("Expired")) {
            result = "EXPIRED";
        } else if (status.equalsIgnoreCase("Canceled")) {
            result = "CANCELED";
        } else if (status.equalsIgnoreCase("Succeeded") && u != null && u.userId.equalsIgnoreCase(q[0]) && u.password.equals(r.text("Password"))) {
            result = "SUCCEEDED";
        } else {
            result = "FAILED";
        }
        q[2] = result;
        return Reply.json(obj().put("BiometricAuthenticationResult", result));
    }

    private static Reply userSettings(User user, Member m, String path, Request r) {
        if (path.equals("InitialSettings")) {
            ObjectNode s = obj();
            ArrayNode features = s.putArray("Features");
            for (String id : SERVED) {
                features.add(feature(user, m, id, true));
            }
            // Pre-approved loans: eligible while the member has offers and has not asked not to be told of them (UpdateSubscription).
            features.add(feature(user, m, IwsService.LENDING, !m.preapprovedLoans.isEmpty() && !"".equals(user.settings.get("preapprovalSubscription"))));
            ArrayNode menu = s.putArray("MainMenuStructure");
            ArrayNode home = s.putArray("HomeScreenStructure");
            home.addObject().put("FeatureId", "NOTIFICATIONS");
            for (String[] item : MENU) {
                menu.addObject().put("Id", item[0]).put("Target", "ofxclmobile://go?screen=" + item[1].replace(" ", "%20"))
                        .put("Label", item[2]).put("Icon", item[3]).put("ItemType", "Regular").put("IsVisible", true);
                home.addObject().put("FeatureId", item[0]);
            }
            for (String id : new String[]{"REWARDS", "INVESTMENTS", "LOAN_APPLICATIONS"}) {
                home.addObject().put("FeatureId", id);
            }
            // Zelle opens the partner's SDK with a token the server signs for the user.
            String zelleToken = StandInServer.bank().sign(obj().put("User", user.userId).put("Issued", java.time.Instant.now().toString()).toString());
            menu.addObject().put("Id", "ZELLE").put("Target", "ofxclmobile://go?screen=Zelle&jweToken=" + zelleToken).put("Label", "Send Money with Zelle")
                    .put("Icon", "zelle").put("ItemType", "Regular").put("IsVisible", true);
            menu.addObject().put("Id", "LOGOUT").put("Label", "Sign Out").put("ItemType", "Exit").put("IsVisible", true);
            return Reply.json(obj().put("MessageSeverity", "Info").set("Settings", s));
        }
        if (path.equals("DeferredSettingsByFeature")) {
            ObjectNode s = obj();
            ArrayNode features = s.putArray("Features");
            JsonNode ids = Request.field(r.body, "FeatureIds");
            for (JsonNode id : ids == null ? arr() : ids) {
                String name = id.asText().toUpperCase();
                features.add(feature(user, m, name, SERVED.contains(name)));
            }
            s.putArray("MainMenuItems");
            return Reply.json(obj().put("MessageSeverity", "Info").set("Settings", s));
        }
        if (path.startsWith("FeatureAgreement/GetStatus")) {
            String id = String.valueOf(r.query.get("featureid")).toUpperCase();
            return Reply.json(obj().put("MessageSeverity", "Info").put("Status", m.agreements.getOrDefault(id, "ACCEPTED")));
        }
        if (path.equals("FeatureAgreement/SetStatus")) {
            m.agreements.put(String.valueOf(r.text("FeatureId")).toUpperCase(), r.text("Status"));
            return Reply.json(obj().put("MessageSeverity", "Info"));
        }
        return Reply.fail(404, "NotFound", "UserSettingsService has no " + path);
    }

    private static ObjectNode feature(User user, Member m, String id, boolean eligible) {
        ObjectNode f = obj().put("Id", id).put("IsEligible", eligible).put("ShowMenuItems", eligible)
                .put("NeedsAdditionalRequest", false).put("AgreementStatus", m.agreements.getOrDefault(id, "ACCEPTED"));
        ObjectNode extra = StandInServer.bank().featureSettings.get(id);
        if (extra != null) {
            f.setAll(extra);
        }
        switch (id) {
            case "TRANSFER":
                f.putObject("TransferSettings").put("IsMemoEnabled", true).put("IsAmountValidationEnabled", true)
                        .put("IsDuplicatesWarningEnabled", true).put("DuplicatesExpirationPeriodInHours", 24);
                break;
            case "EFT":
                f.putObject("EftSettings").put("IsTransferMemoEnabled", true).put("IsExternalAccountsRegistrationEnabled", true)
                        .put("ExternalAccountLine1Format", "`${externalAccount.nickname}`").put("ExternalAccountLine2Format", "`${externalAccount.number}`");
                break;
            case "CHANGE_PASSWORD": {
                ObjectNode c = f.putObject("ChangePasswordSettings");
                c.putObject("PasswordStrengthPolicy").put("MinimumCharacterLength", 8).put("MaximumCharacterLength", 32)
                        .put("MustNotContainUsername", true).put("AnyCharacterMustBeAlphabetic", true)
                        .put("UpperCaseRequirement", "ALLOWED").put("LowerCaseRequirement", "ALLOWED")
                        .put("NumberRequirement", "ONE_REQUIRED").put("SpecialCharacterRequirement", "ALLOWED");
                c.putArray("UserPasswordPolicyStrings").add("8 to 32 characters").add("At least one number").add("Not your user ID");
                break;
            }
            case "BILLPAY": {
                ObjectNode bp = f.putObject("BillPaySettings").put("NewPaymentAddDays", 0).put("NoPayeeMessage", "You have no payees yet.")
                        .put("IsPaymentMemo", true).put("PaymentModel", "ProcessOn").put("CanCreatePayee", true)
                        .put("CanModifyPayee", true).put("CanDeletePayee", true);
                bp.putArray("PayeeTypes").add("INDIVIDUAL").add("BUSINESS");
                // No weekday or holiday is excluded from payments.
                ObjectNode exclude = bp.putObject("PaymentDaysExclude");
                exclude.putArray("ExcludedDaysOfWeek");
                exclude.putArray("ExcludedDates");
                // A run's own bill pay settings (e.g. ShowProjectedReceiveDate) go over these.
                if (extra != null && extra.get("BillPaySettings") instanceof ObjectNode) {
                    bp.setAll((ObjectNode) extra.get("BillPaySettings"));
                }
                // The payees tab's floating button adds a payee.
                f.putArray("Screens").addObject().put("Id", "BP_PAYEES").putArray("FloatingMenus").addObject().put("Icon", "mask_actions")
                        .put("VisibilityPredicate", "billpaySettings.canCreatePayee").putArray("Items").addObject().put("Id", "ADD_PAYEE")
                        .put("Label", "Add Payee").put("Target", "'ofxclmobile://go?screen=BP%20Add%20Payee'").put("Icon", "mask_actions").put("ItemType", "Regular");
                break;
            }
            case "PAYAPERSON":
                // Pay a Person's payees tab (the bill pay payees that are persons): its floating button adds a person.
                f.putArray("Screens").addObject().put("Id", "PAY_PERSON_BP_PAYEES").putArray("FloatingMenus").addObject().put("Icon", "mask_actions")
                        .put("VisibilityPredicate", "billpaySettings.canCreatePayee").putArray("Items").addObject().put("Id", "ADD_PERSON")
                        .put("Label", "Add Person").put("Target", "'ofxclmobile://go?screen=Pay%20Person%20BP%20Add%20Payee'").put("Icon", "mask_actions").put("ItemType", "Regular");
                break;
            case "CHECK_STOP_PAYMENT":
                f.putObject("CheckStopPaymentSettings").put("IsPayeeEnabled", true).put("IsAmountEnabled", true).put("IsRangeEnabled", true)
                        .put("IsReasonEnabled", true).put("IsConfirmationEnabled", true).put("RangeLimit", FeatureServices.STOP_RANGE_LIMIT);
                break;
            case "EDOCS": {
                ObjectNode e = f.putObject("EdocsSettings");
                for (String kind : new String[]{"Statements", "TaxDocuments"}) {
                    e.putObject(kind).put("IsEnabled", true).put("StartDate", LocalDate.now().minusMonths(6).toString())
                            .put("EndDate", LocalDate.now().toString()).put("LoadMoreMonths", 6);
                }
                break;
            }
            case "RDC":
                f.putObject("RdcSettings").put("IsPrintChecksEnabled", false).put("IsUserAgreementEnabled", false)
                        .put("IsHistoryEnabled", true).put("IsHistoryShowReviewNoteEnabled", true);
                break;
            case "CARDLESS_TRANSACTIONS":
                f.putObject("CardlessTransactionsSettings").put("AtmLocationsTarget", "https://www.lakeside.example/atms")
                        .putObject("Withdrawal").put("Enabled", true).put("Denomination", "20")
                        .putArray("Shortcuts").add("20").add("40").add("60").add("100");
                break;
            case "CREDIT_SCORE":
                f.putObject("CreditScoreSettings").put("IsOptedIn", "Y".equals(user.settings.get("creditScoreOptIn")))
                        .put("IsOptInOutEnabled", true);
                break;
            case "NUANCE_MESSAGING":
                f.putObject("NuanceMessagingSettings").put("UserToken", StandInServer.bank().sign(user.userId));
                break;
            case "VIDEO_CHAT":
                f.putObject("VideoChatSettings").put("DialingTimeoutInSeconds", 60).put("IsRecordingIndicatorEnabled", true)
                        .put("IsCallsHistoryEnabled", true).put("CallLegalNotification", "Calls may be recorded for quality and training.");
                break;
            case "PERSONAL_PROFILE":
                // A member whose profile is due for confirmation is asked to confirm it after signing in.
                if ("Y".equals(user.settings.get("profileConfirmDue"))) {
                    f.put("PostLoginTarget", "go?screen=Personal%20Profile%20Confirm");
                }
                break;
            case "MEMBERSHIP_PLAN": {
                // The member's plan follows its deposits: Premier from $10,000.00, else Classic.
                java.math.BigDecimal deposits = java.math.BigDecimal.ZERO;
                for (Account a : m.accounts) {
                    deposits = a.isLoan() ? deposits : deposits.add(a.balance);
                }
                f.putObject("MembershipPlanSettings").put("MembershipPlanName",
                        deposits.compareTo(new java.math.BigDecimal("10000")) >= 0 ? "Premier Membership" : "Classic Membership");
                break;
            }
            case "REWARDS":
                // The home screen's points card opens the institution's rewards web app.
                f.putObject("RewardsSettings").put("HomeItemTarget", "ofxclmobile://go?screen=" + IwsService.REWARDS_APP);
                f.putObject("WebAppSettings").put("Url", StandInServer.baseUrl() + "/pages/rewards.html").put("ScreenTitle", IwsService.REWARDS_APP);
                break;
            case IwsService.LENDING:
                f.putObject("WebAppSettings").put("Url", StandInServer.baseUrl() + "/pages/loans.html").put("ScreenTitle", "Loan Offers");
                if (eligible) {
                    // The member's offers, told once signed in (the institution's pre-approved loans dialog).
                    StringBuilder offers = new StringBuilder("You are pre-approved for:");
                    for (String[] o : m.preapprovedLoans) {
                        offers.append(' ').append(o[0]).append(" up to ").append(Bank.money(new java.math.BigDecimal(o[1]))).append(" at ").append(o[2]).append("% APR.");
                    }
                    f.put("PostLoginTarget", "ofxclmobile://open?screen=PREAPPROVED_LOANS_NOTIFICATION_DIALOG&messageFormat=Plain&message="
                            + java.net.URLEncoder.encode(offers.toString(), java.nio.charset.StandardCharsets.UTF_8));
                    f.putObject("PostEnterPopup").put("PopupType", "PreapprovedLoans").put("Message", offers.toString());
                }
                break;
            case "RATES":
                // The institution's Rates web app (its interceptions are in the institution settings' web_apps), unless a run gives its own.
                if (!f.has("WebAppSettings")) {
                    f.putObject("WebAppSettings").put("Url", StandInServer.baseUrl() + "/pages/rates.html").put("ScreenTitle", IwsService.RATES_APP);
                }
                break;
            case "MESSAGES": {
                // The messages screen's action button: a new message, when the institution lets members send them (predicate and target are scripts).
                ObjectNode menu = f.putArray("Screens").addObject().put("Id", "MESSAGES").putArray("FloatingMenus").addObject()
                        .put("Icon", "compose").put("VisibilityPredicate", "messagesSettings.canSendMessages");
                menu.putArray("Items").addObject().put("Id", "NEW_MESSAGE").put("Label", "New Message").put("Icon", "compose")
                        .put("Target", "'ofxclmobile://go?screen=Message'").put("ItemType", "Regular");
                break;
            }
            case "CLAIMS_CENTER":
                // The claims center's action button: a new claim, whose wizard starts at the claim's cause.
                f.putArray("Screens").addObject().put("Id", "CLAIMS_CENTER").putArray("FloatingMenus").addObject().put("Icon", "mask_actions")
                        .putArray("Items").addObject().put("Id", "NEW_CLAIM").put("Label", "New Claim").put("Icon", "mask_actions")
                        .put("Target", "'ofxclmobile://go?screen=Claim%20Draft%20Cause%20For%20Claim'").put("ItemType", "Regular");
                break;
            case "ACCOUNTS":
                f.putObject("AccountsSettings").put("TransactionsNoteEditEnabled", true).put("TransactionsSearchMode", "LOCAL")
                        .put("TransactionsPagingEnabled", false).put("IsPrintChecksEnabled", true);
                break;
        }
        return f;
    }

    private static Reply messages(Bank bank, Member m, String path, Request r) {
        if (path.equalsIgnoreCase("messages")) {
            int token = Integer.parseInt(r.query.getOrDefault("token", "0"));
            ArrayNode list = arr();
            for (Message msg : m.messages.subList(Math.min(token, m.messages.size()), m.messages.size())) {
                list.addObject().put("DateUtc", msg.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString()).put("Subject", msg.subject)
                        .put("Body", msg.body).put("From", msg.fromMember ? m.number : IwsService.FI_NAME)
                        .put("To", msg.fromMember ? IwsService.FI_NAME : m.number);
            }
            return Reply.json(obj().put("Token", m.messages.size()).set("Messages", list));
        }
        if (path.equalsIgnoreCase("send")) {
            JsonNode msg = Request.field(r.body, "Message");
            String subject = Middleware.text(msg, "Subject"), body = Middleware.text(msg, "Body");
            if (subject == null || subject.isBlank() || body == null || body.isBlank()) {
                return Reply.json(obj().put("Result", false).put("Message", "A message needs a subject and a text."));
            }
            m.messages.add(new Message(bank.nextId("M"), subject, body, true));
            return Reply.json(obj().put("Result", true));
        }
        return Reply.fail(404, "NotFound", "MessagesService has no " + path);
    }

    private static Reply userService(User user, Member m, String path, Request r) {
        if (path.equals("ChangePassword")) {
            String old = r.text("OldPassword"), next = r.text("NewPassword");
            ObjectNode details = obj();
            ArrayNode errors = details.putArray("Errors");
            if (!user.password.equals(old)) {
                errors.addObject().put("PropertyName", "OLD_PASSWORD").put("ErrorMessage", "The current password is not correct.");
            }
            if (next == null || next.length() < 8 || next.length() > 32 || !next.matches(".*\\d.*") || !next.matches(".*[A-Za-z].*")
                    || next.toLowerCase().contains(user.userId.toLowerCase())) {
                errors.addObject().put("PropertyName", "NEW_PASSWORD").put("ErrorMessage", "The new password does not meet the password rules.");
            }
            if (errors.size() > 0) {
                ObjectNode n = obj();
                n.putObject("Error").put("Type", "VALIDATION_ERROR").put("Code", "400").put("Message", "The password was not changed.")
                        .set("Details", details);
                return Reply.json(n);
            }
            user.password = next;
            return Reply.ok();
        }
        if (path.equals("PersonalProfile")) {
            JsonNode update = Request.field(r.body, "PersonalProfile");
            if (update != null && update.isObject()) {
                String email = Middleware.text(update, "Email");
                if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    ObjectNode n = obj();
                    n.putArray("Errors").addObject().put("PropertyName", "Email").put("ErrorMessage", "Enter a valid email address.");
                    return Reply.json(400, n);
                }
                for (JsonNode a : update.path("Addresses")) {
                    // The server writes each address's display line from its parts.
                    String line2 = Middleware.text(a, "Address2"), state = Middleware.text(a.path("State"), "Code");
                    ((ObjectNode) a).put("DisplayName", Middleware.text(a, "Address1") + (line2 == null || line2.isBlank() ? "" : " " + line2)
                            + ", " + Middleware.text(a, "City") + ", " + (state == null ? "" : state + " ") + Middleware.text(a, "Zip"));
                }
                // Only the fields that the update carries change.
                user.profile = profile(user, m).setAll((ObjectNode) update);
            }
            return Reply.json(obj().set("PersonalProfile", profile(user, m)));
        }
        if (path.equals("PersonalProfile/Confirm")) {
            user.settings.put("profileConfirmed", LocalDate.now().toString());
            user.settings.remove("profileConfirmDue");
            return Reply.ok();
        }
        return Reply.fail(404, "NotFound", "UserService has no " + path);
    }

    private static ObjectNode profile(User user, Member m) {
        if (user.profile != null) {
            return user.profile;
        }
        String[] names = m.displayName.split(" ");
        ObjectNode p = obj().put("Email", user.email);
        p.putObject("UserName").put("FirstName", names[0]).put("LastName", names.length > 1 ? names[1] : "");
        ObjectNode a = p.putArray("Addresses").addObject().put("Id", "A1").put("Type", "Primary").put("Address1", "12 Lake Street")
                .put("City", "Lakeside").put("Zip", "55000").put("DisplayName", "12 Lake Street, Lakeside, MN 55000");
        a.putObject("State").put("Code", "MN").put("Name", "Minnesota");
        a.putObject("Country").put("Code", "US").put("Name", "United States");
        p.putArray("Phones").addObject().put("Type", "Mobile").put("Number", user.phone);
        return p;
    }

    private static Reply billPay(Bank bank, Member m, String path, Request r) {
        switch (path) {
            case "Settings": {
                if (m.billPayAccount == null || !m.billPayAgreement) {
                    // A member who has not registered is told which steps are owed: the agreement, then an account to enroll.
                    ObjectNode details = obj().put("AgreementRequired", !m.billPayAgreement).put("EnrollmentRequired", m.billPayAccount == null);
                    details.putArray("Agreements").addObject().put("Title", "Bill Pay Agreement")
                            .put("Url", StandInServer.baseUrl() + "/pages/billpay-agreement.html");
                    ObjectNode n = obj();
                    n.putObject("Event").put("Type", "BillPayEnrollmentEvent").set("Details", details);
                    return Reply.json(n);
                }
                ObjectNode n = obj().put("PaymentsHistoryToken", "0");
                ArrayNode accounts = n.putArray("Accounts");
                for (Account a : m.accounts) {
                    if ("CHECKING".equals(a.type)) {
                        boolean first = accounts.size() == 0;
                        accounts.addObject().put("Id", a.id).put("BpName", a.name).put("BpKey", a.key)
                                .put("AccountTypeCode", "CHK").put("IsPreferredAcc", first);
                    }
                }
                n.set("Payees", payees(m));
                return Reply.json(n);
            }
            case "Payees":
                return Reply.json(obj().set("Payees", payees(m)));
            case "Enroll": {
                JsonNode accounts = Request.field(r.body, "Accounts");
                Account a = accounts == null || accounts.size() == 0 ? null : AccountsApi.account(bank, m, Middleware.text(accounts.get(0), "Id"));
                if (a == null || !"CHECKING".equals(a.type)) {
                    return Reply.error("VALIDATION_ERROR", "400", "Only a checking account can be enrolled in bill pay.");
                }
                m.billPayAccount = a.id;
                // Registering after the agreement screens accepts the agreement shown there.
                m.billPayAgreement = true;
                return Reply.ok();
            }
            case "Agreement/Accept":
                m.billPayAgreement = "Accepted".equalsIgnoreCase(r.text("Status"));
                return Reply.ok();
            case "Payees/Add":
            case "Payees/Modify": {
                String name = r.text("Name");
                if (name == null || name.isBlank()) {
                    return Reply.error("VALIDATION_ERROR", "400", "A payee needs a name.");
                }
                Payee p = path.endsWith("Add") ? null : payee(m, r.text("LocalId"));
                if (p == null && path.endsWith("Modify")) {
                    return Reply.error("GeneralError", "404", "The payee was not found.");
                }
                // The payee's account number: the member's account with the payee (a check or business payee), else the account paid into.
                String number = r.text("SubscriberAccountNumber") != null ? r.text("SubscriberAccountNumber") : r.text("PayAccountNumber");
                if (p == null) {
                    p = new Payee(bank.nextId("P"), name, number);
                    m.payees.add(p);
                } else {
                    m.payees.set(m.payees.indexOf(p), p = new Payee(p.id, name, number));
                }
                p.details = (ObjectNode) r.body;
                return Reply.json(obj().put("NewLocalId", p.id).put("NewGlobalId", p.id).set("Payees", payees(m)));
            }
            case "Payees/Delete":
                m.payees.remove(payee(m, r.text("LocalId")));
                return Reply.json(obj().set("Payees", payees(m)));
            case "Payments":
                return Reply.json(payments(m, null));
            case "Payments/Add": {
                JsonNode payee = Request.field(r.body, "Payee");
                Payee p = payee(m, Middleware.text(payee, "LocalId"));
                if (p == null) {
                    return Reply.error("GeneralError", "404", "The payee was not found.");
                }
                Account from = AccountsApi.account(bank, m, r.text("BpKey"));
                String date = r.text("PaymentDate");
                Payment pay = bank.pay(m, p, from, AccountsApi.amount(r.text("Amount")), date == null ? null : LocalDate.parse(date.substring(0, 10)));
                pay.memo = r.text("Memo");
                return Reply.json(payments(m, pay.id));
            }
            case "Payments/Cancel": {
                for (Payment p : m.payments) {
                    if (p.id.equals(r.text("PaymentId"))) {
                        if (!"PENDING".equals(p.status)) {
                            return Reply.error("GeneralError", "400", "Only a scheduled payment can be canceled.");
                        }
                        p.status = "CANCELED";
                    }
                }
                return Reply.json(payments(m, null));
            }
            default:
                return Reply.fail(404, "NotFound", "BillPayService has no " + path);
        }
    }

    private static Reply ebills(Bank bank, Member m, String path, Request r) {
        switch (path) {
            case "Settings": {
                ObjectNode n = obj().put("IsEBillServiceDown", false);
                ObjectNode s = n.putObject("Settings").put("IsEBillEnabled", true).put("IsEBillFilingEnabled", true);
                ArrayNode reasons = s.putArray("FilingReasons");
                reasons.addObject().put("Value", "PaidElsewhere").put("Description", "I paid it another way");
                reasons.addObject().put("Value", "Disputed").put("Description", "I dispute this bill");
                return Reply.json(n);
            }
            case "EBills/Unpaid": {
                ArrayNode list = arr();
                for (Bank.Ebill e : m.ebills) {
                    if (e.settled == null) {
                        list.addObject().put("BillId", e.id).put("PayeeListId", e.payeeId).put("PaymentDueDate", e.due.toString())
                                .put("AmountDue", e.amountDue).put("MinAmountDue", e.minAmountDue);
                    }
                }
                return Reply.json(obj().set("UnpaidEBills", list));
            }
            case "MarkAsPaid": {
                Bank.Ebill e = ebill(m, r.text("BillId"));
                e.settled = r.text("Reason") == null ? "PaidElsewhere" : r.text("Reason");
                return Reply.json(obj().put("Message", "The e-bill was marked as paid."));
            }
            case "PayEBill": {
                Bank.Ebill e = ebill(m, r.text("BillId"));
                Payee p = payee(m, e.payeeId);
                Account from = AccountsApi.account(bank, m, r.text("BpKey"));
                String date = r.text("PaymentDate");
                try {
                    Payment pay = bank.pay(m, p, from, AccountsApi.amount(r.text("Amount")), date == null ? null : LocalDate.parse(date.substring(0, 10)));
                    pay.memo = r.text("Memo");
                    e.settled = "Paid " + pay.id;
                    return Reply.json(obj().put("MessageSeverity", "Info").set("Payment", payment(m, pay)));
                } catch (Bank.BankException ex) {
                    return Reply.json(obj().put("MessageSeverity", "Error").put("Message", ex.getMessage()).put("Details", ex.getMessage()));
                }
            }
            default:
                return Reply.fail(404, "NotFound", "EBillService has no " + path);
        }
    }

    private static Bank.Ebill ebill(Member m, String id) {
        for (Bank.Ebill e : m.ebills) {
            if (e.id.equals(id) && e.settled == null) {
                return e;
            }
        }
        throw new Bank.BankException("The e-bill was not found or is already settled.");
    }

    private static Payee payee(Member m, String id) {
        for (Payee p : m.payees) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static ArrayNode payees(Member m) {
        ArrayNode list = arr();
        for (Payee p : m.payees) {
            list.add(payee(m, p));
        }
        return list;
    }

    private static ObjectNode payee(Member m, Payee p) {
        ObjectNode n = p.details == null ? obj() : p.details.deepCopy();
        n.put("LocalId", p.id).put("GlobalId", p.id).put("Name", p.name).put("DisplayName", p.name).put("Nickname", n.path("Nickname").asText(p.name))
                .put("PayAccountNumber", p.accountNumber).put("Status", "ACTIVE").put("PayeeType", n.path("PayeeType").asText("BUSINESS"))
                .put("PaymentOption", n.path("PaymentOption").asText("CHECK"));
        if (p.accountNumber != null && !p.accountNumber.isBlank()) {
            // The second line under the payee's name: the member's account with the payee, masked.
            n.put("SecondLineDisplayName", StandInServer.masked(p.accountNumber));
        }
        LocalDate next = LocalDate.now();
        n.putObject("DateToPay").put("EarliestDateUtc", next.toString()).put("NextDateUtc", next.toString())
                // The days a payment takes to reach the payee: a mailed check takes five, an electronic payment two.
                .put("DaysToPay", "CHECK".equals(n.path("PaymentOption").asText()) ? 5 : 2);
        for (int i = m.payments.size() - 1; i >= 0; i--) {
            Payment pay = m.payments.get(i);
            if (pay.payeeId.equals(p.id) && !"CANCELED".equals(pay.status)) {
                n.put("LastPaymentAmount", pay.amount).put("LastPaymentDateUtc", pay.date.toString());
                break;
            }
        }
        return n;
    }

    private static ObjectNode payments(Member m, String newId) {
        ObjectNode n = obj().put("HistoryToken", String.valueOf(m.payments.size())).put("NewPaymentId", newId);
        ArrayNode list = n.putArray("Payments");
        for (Payment p : m.payments) {
            list.add(payment(m, p));
        }
        return n;
    }

    private static ObjectNode payment(Member m, Payment p) {
        Payee payee = payee(m, p.payeeId);
        ObjectNode e = obj().put("Id", p.id).put("Amount", p.amount).put("PaymentDate", p.date.toString())
                .put("ProcessingDateUtc", p.date.toString()).put("DateDueUtc", p.date.toString()).put("Status", p.status).put("BpKey", p.accountKey).put("Memo", p.memo);
        if (payee != null) {
            e.set("Payee", payee(m, payee));
        }
        return e;
    }
}
