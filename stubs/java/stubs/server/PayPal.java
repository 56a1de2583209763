// Stand-in for the middleware's PayPalService: paying a person's PayPal account from a member account, with fees, currency and refunds.
// A payment to a recipient with no PayPal account (not in ACCOUNTS) stays unclaimed (PENDING) and the sender can cancel it.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class PayPal {
    /** Currency and rate from US dollars for each country served. */
    private static final Map<String, Object[]> COUNTRIES = new LinkedHashMap<>();

    static {
        COUNTRIES.put("US", new Object[]{"United States", "USD", new BigDecimal("1")});
        COUNTRIES.put("CA", new Object[]{"Canada", "CAD", new BigDecimal("1.36")});
        COUNTRIES.put("GB", new Object[]{"United Kingdom", "GBP", new BigDecimal("0.79")});
        COUNTRIES.put("MX", new Object[]{"Mexico", "MXN", new BigDecimal("17.10")});
    }

    /** The emails and mobile numbers that have a PayPal account; a payment to anyone else waits unclaimed. */
    static final java.util.Set<String> ACCOUNTS = new java.util.HashSet<>(java.util.List.of("ann.lee@mail.example", "5550100188"));

    private PayPal() {
    }

    static Reply handle(Bank bank, Member m, String path, Request r) {
        switch (path) {
            case "Settings": {
                ObjectNode n = obj().put("IsFeeCharged", true).put("FeeDescription", "Payments for goods or services carry a fee of 2.9% plus $0.30, paid by the recipient.");
                ArrayNode accounts = n.putArray("Accounts");
                m.accounts.stream().filter(a -> !a.isLoan()).forEach(a -> accounts.addObject().put("Id", a.id).put("BankId", "291000000").put("Type", a.type));
                ArrayNode countries = n.putArray("Countries");
                COUNTRIES.forEach((code, c) -> countries.addObject().put("Code", code).put("Name", (String) c[0]));
                ArrayNode recipients = n.putArray("Recipients");
                Map<String, ObjectNode> seen = new LinkedHashMap<>();
                for (ObjectNode p : m.paypal) {
                    seen.putIfAbsent(p.path("RecipientName").asText(), obj().put("Name", p.path("RecipientName").asText())
                            .put("Email", p.path("RecipientEmail").asText(null)).put("Phone", p.path("RecipientPhone").asText(null)));
                }
                seen.values().forEach(recipients::add);
                return Reply.json(n);
            }
            case "History": {
                ArrayNode list = StandInServer.arr();
                for (int i = m.paypal.size() - 1; i >= 0; i--) {
                    if (!"CREATED".equals(m.paypal.get(i).path("Status").asText())) {
                        list.add(m.paypal.get(i));
                    }
                }
                return Reply.json(obj().set("History", list));
            }
            case "RegisterNewPaymentAndGetDisclosure": {
                BigDecimal amount = AccountsApi.amount(r.text("Amount"));
                String email = r.text("RecipientEmail"), phone = r.text("RecipientPhone"), country = r.text("RecipientCountryCode");
                JsonNode funding = Request.field(r.body, "Account");
                Account from = AccountsApi.account(bank, m, Middleware.text(funding, "Id"));
                if (amount == null || amount.signum() <= 0) {
                    return Reply.error("VALIDATION_ERROR", "400", "The amount must be greater than zero.");
                }
                if ((email == null || !email.contains("@")) && (phone == null || phone.replaceAll("\\D", "").length() < 10)) {
                    return Reply.error("VALIDATION_ERROR", "400", "Enter the recipient's email address or mobile number.");
                }
                if (from.isLoan() || from.balance.compareTo(amount) < 0) {
                    return Reply.error("GeneralError", "400", "Insufficient funds in " + from.name + ".");
                }
                boolean goods = "GOODS_OR_SERVICE".equalsIgnoreCase(r.text("PaymentType"));
                BigDecimal fee = goods ? amount.multiply(new BigDecimal("0.029")).add(new BigDecimal("0.30")).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                ObjectNode payment = ((ObjectNode) r.body).deepCopy();
                // A request that names its registered payment (the recipient's country added) replaces it.
                m.paypal.removeIf(p -> p.path("PayKey").asText().equals(r.text("PayKey")) && "CREATED".equals(p.path("Status").asText()));
                String payKey = bank.nextId("PK");
                payment.put("PayKey", payKey).put("Amount", amount).put("Status", "CREATED")
                        .put("Description", "PayPal payment to " + r.text("RecipientName"));
                m.paypal.add(payment);
                ObjectNode n = obj().put("PayKey", payKey).put("Status", country == null || !COUNTRIES.containsKey(country) ? "MISSING_RECIPIENT_COUNTRY_INFORMATION" : "RTR");
                Object[] c = COUNTRIES.getOrDefault(country, COUNTRIES.get("US"));
                BigDecimal rate = (BigDecimal) c[2];
                n.putObject("PaymentDisclosureData").put("SenderAmount", amount).put("SenderFees", BigDecimal.ZERO.setScale(2))
                        .put("SenderTotal", amount).put("SenderCurrency", "USD").put("AmountRecipientFromSender", amount.multiply(rate).doubleValue())
                        .put("RecipientFees", fee.multiply(rate).setScale(2, RoundingMode.HALF_UP))
                        .put("ActualAmountReceived", amount.subtract(fee).multiply(rate).setScale(2, RoundingMode.HALF_UP))
                        .put("RecipientCurrency", (String) c[1]).put("DisplayExchangeRate", rate.compareTo(BigDecimal.ONE) != 0)
                        .put("ExchangeRate", rate.doubleValue());
                return Reply.json(n);
            }
            case "ExecutePayment":
            case "RefundPayment": {
                ObjectNode p = payment(m, r.text("PayKey"));
                if (p == null) {
                    return Reply.json(obj().put("MessageSeverity", "Error").put("Message", "The payment was not found."));
                }
                Account a = AccountsApi.account(bank, m, p.path("Account").path("Id").asText());
                BigDecimal amount = new BigDecimal(p.get("Amount").asText());
                if (path.equals("ExecutePayment")) {
                    if (!"CREATED".equals(p.get("Status").asText())) {
                        return Reply.json(obj().put("MessageSeverity", "Error").put("Message", "The payment was already sent."));
                    }
                    bank.postPayment(a, amount.negate(), p.get("Description").asText());
                    p.put("Status", claimed(p) ? "COMPLETED" : "PENDING").put("TimeStamp", Instant.now().toString());
                    return Reply.json(obj().put("MessageSeverity", "Info").put("FundsAvailabilityDate", Instant.now().toString())
                            .put("FundsAvailabilityDateSpecified", true).put("FundsAvailabilityDateDisclaimerText", "Funds are available to the recipient at once."));
                }
                if (!"COMPLETED".equals(p.get("Status").asText()) && !"PENDING".equals(p.get("Status").asText())) {
                    return Reply.error("GeneralError", "400", "Only a completed or unclaimed payment can be refunded.");
                }
                bank.postPayment(a, amount, "Refund of " + p.get("Description").asText());
                p.put("Status", "REFUNDED");
                return Reply.ok();
            }
            default:
                return Reply.fail(404, "NotFound", "PayPalService has no " + path);
        }
    }

    private static boolean claimed(ObjectNode p) {
        return ACCOUNTS.contains(p.path("RecipientEmail").asText("").toLowerCase())
                || ACCOUNTS.contains(p.path("RecipientPhone").asText("").replaceAll("\\D", ""));
    }

    private static ObjectNode payment(Member m, String payKey) {
        return m.paypal.stream().filter(p -> p.path("PayKey").asText().equals(payKey)).findFirst().orElse(null);
    }
}
