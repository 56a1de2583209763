// Stand-in for the middleware's smaller feature services: check stop, skip-a-pay, credit score, biometrics and device keys, cardless, membership, overdraft, rewards, loan offers, card hub.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class FeatureServices {
    static final int STOP_RANGE_LIMIT = 50;
    private static final BigDecimal SKIP_FEE = new BigDecimal("25.00");
    private static final BigDecimal OVERDRAFT_LIMIT = new BigDecimal("500.00");

    private FeatureServices() {
    }

    static Reply handle(Bank bank, User user, Member m, String service, String path, Request r) {
        switch (service + "/" + path) {
            case "CheckStopService/Settings": {
                ObjectNode s = obj();
                s.putArray("Reasons").add("Lost").add("Stolen").add("Wrong amount").add("Other");
                ArrayNode ids = s.putArray("AccountIds");
                m.accounts.stream().filter(a -> "CHECKING".equals(a.type)).forEach(a -> ids.add(a.id));
                return Reply.json(obj().set("Settings", s));
            }
            case "CheckStopService/Stop":
            case "CheckStopService/StopRange": {
                Account a = AccountsApi.account(bank, m, r.text("AccountId"));
                String first = r.text(path.equals("Stop") ? "CheckNumber" : "CheckNumberFirst");
                String last = path.equals("Stop") ? first : r.text("CheckNumberLast");
                try {
                    long from = Long.parseLong(first.trim()), to = Long.parseLong(last.trim());
                    if (to - from + 1 > STOP_RANGE_LIMIT) {
                        return Reply.json(obj().put("ErrCode", "RangeTooLarge").put("Message", "A range may hold at most " + STOP_RANGE_LIMIT + " checks."));
                    }
                    bank.stop(a, from, to, AccountsApi.amount(r.text("Amount")), r.text("PayeeName"), r.text("Reason"));
                    return Reply.json(obj().put("ErrCode", "OK").put("Message", from == to ? "Payment of check " + from + " was stopped."
                            : "Payment of checks " + from + " to " + to + " was stopped."));
                } catch (NumberFormatException | NullPointerException e) {
                    return Reply.json(obj().put("ErrCode", "InvalidCheckNumber").put("Message", "Enter a valid check number."));
                } catch (Bank.BankException e) {
                    return Reply.json(obj().put("ErrCode", "Refused").put("Message", e.getMessage()));
                }
            }
            case "SkipAPayService/Settings": {
                ObjectNode n = obj().put("IsFeeFromLoanEnabled", false).put("IsNightMode", false)
                        .put("NotEligiblePageUrl", StandInServer.baseUrl() + "/pages/skip-a-pay-not-eligible.html");
                ArrayNode eligible = n.putArray("EligibleAccounts"), fees = n.putArray("FeeAccounts");
                for (Account a : m.accounts) {
                    if (a.isLoan() && !a.skipped) {
                        ObjectNode e = eligible.addObject().put("Id", a.id).put("Fee", SKIP_FEE);
                        e.putObject("Agreement").put("Status", a.skipAgreement).put("Url", StandInServer.baseUrl() + "/pages/skip-a-pay-agreement.html");
                    } else if (!a.isLoan()) {
                        fees.addObject().put("Id", a.id);
                    }
                }
                return Reply.json(n);
            }
            case "SkipAPayService/Agreement/SetStatus":
                AccountsApi.account(bank, m, r.text("AccountId")).skipAgreement = String.valueOf(r.text("Status")).toUpperCase();
                return Reply.ok();
            case "SkipAPayService/SkipPay": {
                Account loan = AccountsApi.account(bank, m, r.text("AccountId"));
                Account fee = AccountsApi.account(bank, m, r.text("FeeAccountId"));
                LocalDate due = bank.skipPayment(loan, fee, SKIP_FEE);
                return Reply.json(obj().put("NewDueDate", due.toString()).put("IsNightMode", false));
            }
            case "CreditScoreService/OptInOut": {
                JsonNode optIn = Request.field(r.body, "IsOptIn");
                user.settings.put("creditScoreOptIn", optIn != null && optIn.asBoolean() ? "Y" : "N");
                return Reply.ok();
            }
            case "CreditScoreService/Score":
                if (!"Y".equals(user.settings.get("creditScoreOptIn"))) {
                    return Reply.error("GeneralError", "403", "You are not enrolled in credit score.");
                }
                return Reply.json(score(m));
            case "BamService/Register":
                if (r.text("UserPublicKey") == null || r.text("UserPublicKey").isBlank()) {
                    return Reply.error("VALIDATION_ERROR", "400", "The device key is missing.");
                }
                user.settings.put("deviceKey", r.text("UserPublicKey"));
                user.settings.put("deviceBiometricStatus", r.text("BiometricStatus"));
                return Reply.ok();
            case "BiometricService/Control": {
                JsonNode list = Request.field(r.body, "BioFeatures");
                if (list != null) {
                    for (JsonNode f : list) {
                        user.settings.put("biometric." + Middleware.text(f, "Feature"), Middleware.text(f, "Status"));
                    }
                }
                return Reply.ok();
            }
            case "CardlessTransactionsService/Accounts": {
                ArrayNode list = StandInServer.arr();
                m.accounts.stream().filter(a -> "CHECKING".equals(a.type) || "SAVINGS".equals(a.type))
                        .forEach(a -> list.addObject().put("Id", a.id).put("SelectionName", a.name + " " + Bank.money(a.balance)));
                return Reply.json(obj().set("Accounts", list));
            }
            case "CardlessTransactionsService/History": {
                bank.expireWithdrawals(m);
                ArrayNode list = StandInServer.arr();
                for (int i = m.withdrawals.size() - 1; i >= 0; i--) {
                    Bank.Withdrawal w = m.withdrawals.get(i);
                    list.addObject().put("Description", "Code " + w.code + (w.message == null ? "" : " " + w.message))
                            .put("Amount", Bank.money(w.amount)).put("Status", w.status);
                }
                return Reply.json(obj().set("History", list));
            }
            case "CardlessTransactionsService/Withdraw": {
                Bank.Withdrawal w = bank.withdraw(AccountsApi.account(bank, m, r.text("AccountId")), AccountsApi.amount(r.text("Amount")), r.text("Message"));
                return Reply.json(obj().put("Code", w.code).put("Expiration", java.time.format.DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", java.util.Locale.US)
                        .withZone(java.time.ZoneId.systemDefault()).format(w.expires)));
            }
            case "OverdraftService/Settings": {
                ArrayNode list = StandInServer.arr();
                for (Account a : m.accounts) {
                    if ("CHECKING".equals(a.type)) {
                        ObjectNode n = list.addObject().put("Id", a.id).put("OverdraftLimitFormatted", Bank.money(OVERDRAFT_LIMIT))
                                .put("IsOptedIn", "Y".equals(user.settings.get("overdraft." + a.id)));
                        ArrayNode cards = n.putArray("Cards");
                        m.cards.forEach(c -> cards.addObject().put("LastDigitsOfNumber", c.number.substring(c.number.length() - 4))
                                .put("Name", c.type.equals("VISA") ? "Visa Debit" : "Mastercard Credit"));
                    }
                }
                return Reply.json(obj().set("Accounts", list));
            }
            case "OverdraftService/OptIn":
            case "OverdraftService/OptOut": {
                Account a = AccountsApi.account(bank, m, r.text("AccountId"));
                if (!"CHECKING".equals(a.type)) {
                    return Reply.error("GeneralError", "400", "Overdraft coverage is offered on checking accounts only.");
                }
                user.settings.put("overdraft." + a.id, path.equals("OptIn") ? "Y" : "N");
                return Reply.ok();
            }
            case "RewardsService/Points": {
                // One point per dollar spent from the member's deposit accounts, transfers between its own accounts left out.
                BigDecimal points = BigDecimal.ZERO;
                for (Account a : m.accounts) {
                    for (Bank.Txn t : a.transactions) {
                        if (!a.isLoan() && t.amount.signum() < 0 && !t.description.startsWith("Transfer")) {
                            points = points.add(t.amount.negate().setScale(0, java.math.RoundingMode.DOWN));
                        }
                    }
                }
                return Reply.json(obj().put("AvailablePoints", points).put("AvailablePointsFormatted", String.format("%,d", points.longValue())));
            }
            case "LoanApplicationsService/LoanApplications": {
                ArrayNode list = StandInServer.arr();
                for (String[] app : m.loanApplications) {
                    list.addObject().put("Id", app[0]).put("LoanAmount", new BigDecimal(app[1])).put("LoanAmountFormatted", Bank.money(new BigDecimal(app[1])))
                            .put("LoanDescription", app[2]).put("Status", app[3]);
                }
                return Reply.json(obj().set("LoanApplications", list));
            }
            case "MobileLendingPreapprovalService/UpdateSubscription": {
                JsonNode subscribe = Request.field(r.body, "IsSubscribe");
                user.settings.put("preapprovalSubscription", subscribe != null && subscribe.asBoolean() ? r.text("Source") : "");
                return Reply.json(obj().put("MessageSeverity", "Info").put("Message", subscribe != null && subscribe.asBoolean()
                        ? "You will be told about loan offers." : "You will no longer be told about loan offers."));
            }
            case "OndotCardHubService/GetSsoPayload": {
                String vendorId = r.text("DeviceVendorId");
                if (vendorId == null || vendorId.isBlank()) {
                    return Reply.error("GeneralError", "400", "The device is not known.");
                }
                String subscriber = "SUB" + m.number;
                String claims = obj().put("Subscriber", subscriber).put("Device", vendorId).put("Issued", java.time.Instant.now().toString()).toString();
                return Reply.json(obj().put("SubscriberReferenceId", subscriber).put("SsoPayload", bank.sign(claims)));
            }
            case "MembershipService/Link": {
                Member other = bank.members.get(r.text("MemberNumber"));
                String owner = m.displayName.split(" \\(")[0];
                if (other == null || !other.displayName.startsWith(owner)) {
                    return Reply.error("GeneralError", "404", "The membership could not be linked.");
                }
                if (!user.members.contains(other)) {
                    user.members.add(other);
                }
                return Reply.json(obj().set("MemberAccounts", Middleware.memberAccounts(user)));
            }
            default:
                return Reply.fail(404, "NotFound", service + " has no " + path);
        }
    }

    /** A score from the member's standing on a day: deposits raise it, debt lowers it, within 300..850. */
    private static int score(Member m, LocalDate day, BigDecimal[] standing) {
        BigDecimal deposits = BigDecimal.ZERO, debt = BigDecimal.ZERO;
        for (Account a : m.accounts) {
            // The balance that day: today's, less what was posted after it.
            BigDecimal balance = a.balance;
            for (Bank.Txn t : a.transactions) {
                if (t.date.isAfter(day)) {
                    balance = balance.subtract(t.amount);
                }
            }
            if (a.isLoan()) {
                debt = debt.add(balance.negate());
            } else {
                deposits = deposits.add(balance);
            }
        }
        standing[0] = deposits;
        standing[1] = debt;
        return Math.max(300, Math.min(850, 620 + deposits.intValue() / 200 - debt.intValue() / 1000));
    }

    private static ObjectNode score(Member m) {
        BigDecimal[] standing = new BigDecimal[2];
        int score = score(m, LocalDate.now(), standing);
        BigDecimal deposits = standing[0], debt = standing[1];
        String rating = score >= 740 ? "Excellent" : score >= 670 ? "Good" : score >= 580 ? "Fair" : "Poor";
        LocalDate today = LocalDate.now();
        ObjectNode n = obj().put("Score", String.valueOf(score)).put("LastUpdate", today.toString())
                .put("NextUpdate", today.plusMonths(1).withDayOfMonth(1).toString()).put("AccountHolder", m.displayName)
                .put("ScoreVersion", "Score model\u00AE 3.0").put("ScoreChange", "0");
        ObjectNode section = n.putArray("DisplayData").addObject().put("Title", "Your rating");
        section.putArray("Items").addObject().put("Title", rating).put("IconText", String.valueOf(score))
                .put("Text", "Deposits of " + Bank.money(deposits) + " and loans of " + Bank.money(debt) + " on file.");
        // The score at the end of each of the last three months.
        com.fasterxml.jackson.databind.node.ArrayNode history = ((ArrayNode) n.get("DisplayData")).addObject().put("Title", "Score history").putArray("Items");
        for (int i = 1; i <= 3; i++) {
            LocalDate end = today.withDayOfMonth(1).minusMonths(i - 1).minusDays(1);
            int past = score(m, end, standing);
            history.addObject().put("Title", end.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US) + " " + end.getYear())
                    .put("IconText", String.valueOf(past)).put("Text", "Score " + past + " at the end of the month.");
        }
        return n;
    }
}
