// Stand-in for the loan-transfer REST service (<serviceUrl>/v1.0/<label>/...): moving a loan from another lender into the credit union.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;

import static stubs.server.StandInServer.obj;

final class LoanTransfers {
    static final String PATH = "/loantransfer";
    static final String LABEL = "MFM";
    /** The credit union's rate for loans moved in, and the most it lends on one account. */
    private static final double RATE = 5.99;
    private static final BigDecimal LIMIT = new BigDecimal("25000.00");
    private static final int PROCESSING_DAYS = 5;

    private final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> history = new LinkedHashMap<>();

    Reply handle(Bank bank, String path, String authorization, JsonNode body) {
        String rest = path.substring(PATH.length());
        if (rest.equals("/" + LABEL + "/token")) {
            User u = basicUser(bank, authorization);
            if (u == null) {
                return Reply.json(401, obj().put("ErrorCode", 40101).put("Message", "The user ID or password is not correct."));
            }
            String token = bank.token();
            tokens.put(token, u);
            return new Reply(200, "application/json", ("\"" + token + "\"").getBytes(StandardCharsets.UTF_8));
        }
        String prefix = "/v1.0/" + LABEL + "/";
        if (!rest.startsWith(prefix)) {
            return Reply.fail(404, "NotFound", "No such resource: " + path);
        }
        User u = authorization != null && authorization.startsWith("Token ") ? tokens.get(authorization.substring(6).trim()) : null;
        if (u == null) {
            return Reply.json(401, obj().put("ErrorCode", 40102).put("Message", "The session has expired."));
        }
        Member m = u.members.get(0);
        List<ObjectNode> loans = history.computeIfAbsent(u.userId, k -> new ArrayList<>());
        switch (rest.substring(prefix.length())) {
            case "accounts": {
                ArrayNode list = StandInServer.arr();
                for (Account a : m.accounts) {
                    if (a.isLoan()) {
                        list.addObject().put("Id", a.id).put("Name", a.name).put("AvailableAmount", LIMIT.add(a.balance).max(BigDecimal.ZERO))
                                .put("InterestRate", RATE);
                    }
                }
                return Reply.json(list);
            }
            case "loans": {
                ArrayNode list = StandInServer.arr();
                loans.forEach(list::add);
                return Reply.json(list);
            }
            case "loans/types": {
                ObjectNode n = obj();
                n.putArray("LoanTypes").add("AUTO").add("CREDIT_CARD").add("PERSONAL").add("HOME_EQUITY_LINE").add("OTHER");
                return Reply.json(n);
            }
            case "transfer/calculate-profit":
                return profit(body);
            case "loans/upload":
            case "loans/submit-for-manual-processing": {
                boolean manual = rest.endsWith("manual-processing");
                JsonNode loan = manual ? body : StandInServer.Request.field(body, "Loan");
                BigDecimal amount = AccountsApi.amount(Middleware.text(loan, "Amount"));
                Account into = AccountsApi.account(bank, m, Middleware.text(body, "AccountId"));
                if (amount == null || amount.signum() <= 0 || amount.compareTo(LIMIT.add(into.balance)) > 0) {
                    return Reply.json(400, obj().put("ErrorCode", 40001).put("Message", "The amount is more than can be moved into " + into.name + "."));
                }
                if (manual && (Middleware.text(body, "ImageBody") == null || Base64.getMimeDecoder().decode(Middleware.text(body, "ImageBody")).length == 0)) {
                    return Reply.json(400, obj().put("ErrorCode", 40001).put("Message", "A picture of the loan statement is needed."));
                }
                loans.add(0, obj().put("FiName", manual ? "Manual review" : Middleware.text(loan, "FiName")).put("Amount", amount)
                        .put("Status", manual ? "MANUAL_PENDING" : "PENDING").put("SubmittedDate", Instant.now().toString()));
                LocalDate begin = LocalDate.now(), end = begin;
                for (int days = 0; days < PROCESSING_DAYS; ) {
                    end = end.plusDays(1);
                    if (end.getDayOfWeek() != DayOfWeek.SATURDAY && end.getDayOfWeek() != DayOfWeek.SUNDAY) {
                        days++;
                    }
                }
                return Reply.json(obj().put("DateBegin", begin.toString()).put("DateEnd", end.toString()));
            }
            default:
                return Reply.fail(404, "NotFound", "The loan-transfer service has no " + rest);
        }
    }

    /** The same loan at the credit union's rate, paid off over the months the current payment would take. */
    private static Reply profit(JsonNode body) {
        double amount = body.path("Amount").asDouble(), payment = body.path("MonthlyPayment").asDouble();
        double rate = body.path("InterestRate").asDouble() / 1200, ours = RATE / 1200;
        if (amount <= 0 || payment <= amount * rate) {
            return Reply.json(400, obj().put("ErrorCode", 40001).put("Message", "The monthly payment does not pay the loan off."));
        }
        double months = rate == 0 ? amount / payment : -Math.log(1 - rate * amount / payment) / Math.log(1 + rate);
        double newPayment = amount * ours / (1 - Math.pow(1 + ours, -months));
        BigDecimal monthly = BigDecimal.valueOf(newPayment).setScale(2, RoundingMode.HALF_UP);
        BigDecimal savings = BigDecimal.valueOf((payment - newPayment) * months).setScale(2, RoundingMode.HALF_UP).max(BigDecimal.ZERO);
        return Reply.json(obj().put("MonthlyPayment", monthly).put("TotalSavings", savings));
    }

    private static User basicUser(Bank bank, String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        User u = colon < 0 ? null : bank.user(pair.substring(0, colon));
        String secret = pair.substring(colon + 1);
        // The app signs in here with the member's passphrase from the middleware's sign-in answer.
        return u != null && u.members.stream().anyMatch(m -> m.passphrase.equals(secret)) ? u : null;
    }
}
