// Stand-in for the middleware's CardDisputesService: the claims center's cases and the draft of a new dispute or fraud claim.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.Txn;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

final class Disputes {
    private static final int DISPUTABLE_DAYS = 120;
    /** Reasons: id (a number, as the app logs it), text, flow, then questions as id, text, type code. */
    private static final String[][] REASONS = {
            {"1", "I did not make this purchase", "FRAUD", "Q1", "When did you first notice the charge?", "DATE", "Q2", "Do you still have your card?", "LIST"},
            {"2", "I was charged more than once", "DISPUTE", "Q3", "Which charge is the correct one?", "TEXT"},
            {"3", "I did not receive what I paid for", "DISPUTE", "Q4", "When did you expect to receive it?", "DATE",
                    "Q5", "What did the merchant say?", "TEXT"},
    };

    /** A claim being written: its account, reason, transactions, statements, summary, contact and card choices. */
    private static final class Draft {
        final String id, accountId;
        String reason, summary;
        final List<String> transactions = new ArrayList<>();
        JsonNode statements, contact, cardOptions;

        Draft(String id, String accountId) {
            this.id = id;
            this.accountId = accountId;
        }
    }

    private final Map<String, Draft> drafts = new LinkedHashMap<>();
    private final Map<String, List<ObjectNode>> claims = new LinkedHashMap<>();

    Reply handle(Bank bank, User user, Member m, String path, Request r) {
        if (path.equals("DisputeCenter/GetCases")) {
            List<ObjectNode> mine = claims.getOrDefault(m.number, List.of());
            // Pages count from 1.
            int page = Math.max(1, r.body.path("Page").asInt(1)), size = Math.max(1, r.body.path("ItemsPerPage").asInt(20));
            ArrayNode list = arr();
            mine.stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
            return Reply.json(ok().set("Cases", list));
        }
        if (path.equals("DisputeCenter/GetCaseInfo")) {
            for (ObjectNode c : claims.getOrDefault(m.number, List.of())) {
                if (c.path("Id").asText().equals(r.text("CaseContextId"))) {
                    return Reply.json(ok().set("Case", c));
                }
            }
            return failed("The claim was not found.");
        }
        if (path.equals("Draft/Create")) {
            Account a = AccountsApi.account(bank, m, r.text("AccountId"));
            Draft d = new Draft(bank.nextId("DR"), a.id);
            drafts.put(d.id, d);
            return Reply.json(ok().put("DraftId", d.id));
        }
        if (path.equals("Draft/GetPreferredContactMethods")) {
            ArrayNode list = arr();
            list.addObject().put("Code", "EMAIL").put("Name", "Email");
            list.addObject().put("Code", "PHONE").put("Name", "Phone");
            return Reply.json(ok().set("PreferredContactMethods", list));
        }
        Draft d = drafts.get(r.text("DraftId"));
        if (d == null) {
            return failed("The claim draft has expired. Please start again.");
        }
        Account account = bank.account(m, d.accountId);
        switch (path) {
            case "Draft/StatementsGet": {
                ArrayNode list = arr();
                for (String[] reason : REASONS) {
                    ObjectNode n = list.addObject().put("Id", reason[0]).put("Reason", reason[1]).put("FlowTypeCode", reason[2]);
                    ArrayNode questions = n.putArray("Questions");
                    for (int i = 3; i < reason.length; i += 3) {
                        ObjectNode type = questions.addObject().put("Id", reason[i]).put("Question", reason[i + 1]).put("IsRequired", true)
                                .putObject("QuestionType").put("Code", reason[i + 2]).put("Description", reason[i + 2].toLowerCase());
                        if (reason[i + 2].equals("TEXT")) {
                            type.putObject("ValidationRule").put("Min", "2").put("Max", "500");
                        } else if (reason[i + 2].equals("DATE")) {
                            // Days from today: a date within the disputable period.
                            type.putObject("ValidationRule").put("Min", String.valueOf(-DISPUTABLE_DAYS)).put("Max", "0");
                        }
                    }
                }
                return Reply.json(ok().set("Statements", list));
            }
            case "Draft/StatementSelect":
                if (reason(r.text("StatementId")) == null) {
                    return failed("Choose a reason for the claim.");
                }
                d.reason = r.text("StatementId");
                return Reply.json(ok());
            case "Draft/TransactionsGet": {
                ArrayNode list = arr();
                for (Txn t : disputable(account)) {
                    list.add(transaction(m, t).put("DisputeAmount", t.amount.negate()));
                }
                ArrayNode selected = arr();
                d.transactions.forEach(selected::add);
                return Reply.json(ok().<ObjectNode>set("DisputableTransactions", list).set("SelectedTransactionIds", selected));
            }
            case "Draft/TransactionsAdd": {
                JsonNode ids = Request.field(r.body, "SelectedTransactionIds");
                List<String> chosen = new ArrayList<>();
                for (JsonNode id : ids == null ? arr() : ids) {
                    if (disputable(account).stream().noneMatch(t -> t.id.equals(id.asText()))) {
                        return failed("A chosen transaction can not be disputed.");
                    }
                    chosen.add(id.asText());
                }
                if (chosen.isEmpty()) {
                    return failed("Choose at least one transaction.");
                }
                d.transactions.clear();
                d.transactions.addAll(chosen);
                return Reply.json(ok());
            }
            case "Draft/TransactionsinfoSet": {
                JsonNode options = Request.field(r.body, "StatementOptions");
                String[] reason = reason(d.reason);
                for (String id : d.transactions) {
                    JsonNode o = Request.field(options, id);
                    Txn t = bank.transaction(m, id);
                    BigDecimal disputed = o == null ? null : AccountsApi.amount(Middleware.text(o, "DisputedAmount"));
                    if (disputed == null || disputed.signum() <= 0 || disputed.compareTo(t.amount.negate()) > 0) {
                        return failed("The disputed amount of " + t.description + " must be between $0.01 and " + Bank.money(t.amount.negate()) + ".");
                    }
                    for (int i = 3; reason != null && i < reason.length; i += 3) {
                        if (!answered(Request.field(o, "Answers"), reason[i])) {
                            return failed("Answer: " + reason[i + 1]);
                        }
                    }
                }
                d.statements = options;
                return Reply.json(ok());
            }
            case "Draft/TransactionsInfoGet": {
                ObjectNode n = ok().put("DraftId", d.id).put("StatementId", d.reason);
                n.set("StatementOptions", d.statements == null ? obj() : d.statements);
                return Reply.json(n);
            }
            case "Draft/SummarySet":
                d.summary = r.text("Summary");
                return Reply.json(ok());
            case "Draft/SummaryGet":
                return Reply.json(ok().put("Summary", d.summary));
            case "Draft/ContactMethodSet": {
                JsonNode c = Request.field(r.body, "ContactMethod");
                if (c == null || Middleware.text(c, "Email") == null && Middleware.text(c, "Phone") == null) {
                    return failed("Enter how we can reach you.");
                }
                d.contact = c;
                return Reply.json(ok());
            }
            case "Draft/GetUserInfo":
                return Reply.json(ok().set("UserInfo", userInfo(user, m)));
            case "Draft/JointAccountsListGet":
                // The account's owners: here the member alone.
                return Reply.json(ok().set("JointAccountMembers", arr().add(userInfo(user, m))));
            case "Draft/CardsGet": {
                ObjectNode n = ok();
                ArrayNode cards = n.putArray("Cards");
                m.cards.forEach(c -> cards.addObject().put("Id", c.id).put("AccountId", d.accountId).put("Name", c.type).put("Number", c.number)
                        .put("Holder", c.holder).put("Type", "DEBIT").put("CardType", c.type).put("ClosedStatus", c.lost ? "Lost" : null));
                ArrayNode statuses = n.putArray("CardStatuses");
                statuses.addObject().put("Code", "ACTIVE").put("Name", "Active");
                statuses.addObject().put("Code", "LOST").put("Name", "Lost or stolen");
                ArrayNode delivery = n.putArray("DeliveryOptions");
                delivery.addObject().put("Code", "mail").put("Name", "Mail a new card").put("IsDisabled", false);
                delivery.addObject().put("Code", "branch").put("Name", "Pick up at a branch").put("IsDisabled", false);
                return Reply.json(n);
            }
            case "Draft/CardsGetOptions":
                return Reply.json(ok().set("CardOptions", d.cardOptions == null ? obj() : d.cardOptions));
            case "Draft/CardsSetOptions":
                d.cardOptions = Request.field(r.body, "CardOptions");
                return Reply.json(ok());
            case "Draft/Submit": {
                String[] reason = reason(d.reason);
                if (reason == null || d.transactions.isEmpty() || d.statements == null || d.contact == null) {
                    return failed("The claim is not complete yet.");
                }
                if (reason[2].equals("FRAUD") && (d.cardOptions == null || d.cardOptions.size() == 0)) {
                    return failed("Tell us what to do with your card.");
                }
                BigDecimal total = BigDecimal.ZERO;
                for (String id : d.transactions) {
                    total = total.add(AccountsApi.amount(Middleware.text(Request.field(d.statements, id), "DisputedAmount")));
                }
                ObjectNode claim = obj().put("Id", d.id).put("CaseId", bank.nextId("CASE")).put("SubmittedDateTime", Instant.now().toString())
                        .put("TotalAmountCredited", "0.00").put("TotalAmountDisputed", total.setScale(2).toPlainString()).put("Summary", d.summary);
                claim.putObject("Status").put("Code", "SUBMITTED").put("Name", "Submitted");
                claim.putObject("SubmissionChannel").put("Code", "MOBILE").put("Name", "Mobile app");
                claim.set("Contact", d.contact);
                ArrayNode claimed = claim.putArray("Transactions");
                for (String id : d.transactions) {
                    claimed.add(transaction(m, bank.transaction(m, id)).put("DisputedAmount",
                            AccountsApi.amount(Middleware.text(Request.field(d.statements, id), "DisputedAmount"))));
                }
                // Cards reported lost or stolen are closed, with the replacement's delivery the member chose.
                ArrayNode deactivated = claim.putArray("DeactivatedCards");
                for (Bank.Card c : m.cards) {
                    JsonNode option = d.cardOptions == null ? null : Request.field(d.cardOptions, c.id);
                    if (option != null && "LOST".equals(Middleware.text(Request.field(option, "CardStatus"), "Code"))) {
                        c.lost = true;
                        deactivated.addObject().put("Id", c.id).put("CardNumber", c.number).put("Name", c.type).put("IsSent", false)
                                .set("DeliveryOption", Request.field(option, "CardDeliveryOption"));
                    }
                }
                claims.computeIfAbsent(m.number, k -> new ArrayList<>()).add(0, claim);
                drafts.remove(d.id);
                ObjectNode n = ok();
                n.putObject("Case").put("Id", d.id);
                return Reply.json(n);
            }
            default:
                return Reply.fail(404, "NotFound", "CardDisputesService has no " + path);
        }
    }

    /** A card transaction as the claims center shows it: a debit's amount is negative. */
    private static ObjectNode transaction(Member m, Txn t) {
        ObjectNode n = obj().put("Id", t.id).put("Date", t.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString())
                .put("Amount", t.amount).put("Description", t.description);
        if (!m.cards.isEmpty()) {
            n.putObject("Card").put("Number", m.cards.get(0).number).put("Name", m.cards.get(0).type);
        }
        return n;
    }

    private static ObjectNode userInfo(User user, Member m) {
        String[] names = m.displayName.split(" ");
        return obj().put("FirstName", names[0]).put("LastName", names.length > 1 ? names[1] : "").put("Address1", "100 Lake Street")
                .put("City", "Lakeside").put("State", "MN").put("PostalCode", "55000").put("Phone", user.phone).put("Email", user.email);
    }

    private static List<Txn> disputable(Account a) {
        List<Txn> list = new ArrayList<>();
        for (Txn t : a.transactions) {
            if (t.amount.signum() < 0 && !t.date.isBefore(LocalDate.now().minusDays(DISPUTABLE_DAYS)) && !t.description.startsWith("Transfer")) {
                list.add(t);
            }
        }
        return list;
    }

    private static boolean answered(JsonNode answers, String questionId) {
        for (JsonNode a : answers == null ? arr() : answers) {
            String text = Middleware.text(a, "Answer");
            if (questionId.equals(Middleware.text(a, "QuestionId")) && text != null && !text.isBlank()) {
                return true;
            }
        }
        return false;
    }

    private static String[] reason(String id) {
        for (String[] r : REASONS) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static ObjectNode ok() {
        return obj().put("Status", "Success");
    }

    private static Reply failed(String message) {
        return Reply.json(obj().put("Status", "Failed").put("Message", message));
    }
}
