// Stand-in for the middleware's RdcService: remote deposit capture of checks (accounts and limits, deposits, history, images).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;

import stubs.server.Bank.Account;
import stubs.server.Bank.Deposit;
import stubs.server.Bank.Member;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

final class DepositsApi {
    static final BigDecimal DEPOSIT_LIMIT = new BigDecimal("5000.00");
    static final BigDecimal HOLD_LIMIT = new BigDecimal("2500.00");
    static final int DAILY_COUNT = 10;

    private DepositsApi() {
    }

    static Reply handle(Bank bank, Member m, String path, Request r) {
        if (path.equals("Accounts")) {
            ArrayNode list = arr();
            long today = m.deposits.stream().filter(d -> d.scanned.atZone(ZoneOffset.UTC).toLocalDate().equals(LocalDate.now(ZoneOffset.UTC))).count();
            for (Account a : m.accounts) {
                if (!a.isLoan()) {
                    ObjectNode n = list.addObject().put("AccountId", a.id).put("BankId", "291000000").put("SelectionName", a.name + " " + a.id)
                            .put("AccountType", a.type);
                    n.putObject("RdcProperties").put("Id", a.key).put("DepositLimit", DEPOSIT_LIMIT.doubleValue())
                            .put("DepositLimitFormatted", Bank.money(DEPOSIT_LIMIT)).put("HoldLimit", HOLD_LIMIT.doubleValue())
                            .put("HoldLimitFormatted", Bank.money(HOLD_LIMIT)).put("Fee", 0.0).put("FeeFormatted", Bank.money(BigDecimal.ZERO))
                            .put("DepositCount", DAILY_COUNT - today)
                            .put("CutOffTimeUtc", LocalDate.now(ZoneOffset.UTC).atTime(21, 0).toInstant(ZoneOffset.UTC).toString()).put("Message", "");
                }
            }
            return Reply.json(obj().set("Accounts", list));
        }
        if (path.equals("Add")) {
            if (m.deposits.stream().filter(d -> d.scanned.atZone(ZoneOffset.UTC).toLocalDate().equals(LocalDate.now(ZoneOffset.UTC))).count() >= DAILY_COUNT) {
                return Reply.json(obj().put("Status", "FAILED").put("Message", "You have reached today's number of deposits.").put("MessageSeverity", "Error"));
            }
            String front = null, back = null;
            JsonNode images = Request.field(r.body, "Images");
            for (JsonNode i : images == null ? arr() : images) {
                String data = Middleware.text(i, "Base64");
                if (data != null && !data.isEmpty() && decodes(data)) {
                    if ("FRONT".equalsIgnoreCase(Middleware.text(i, "Type"))) {
                        front = data;
                    } else if ("BACK".equalsIgnoreCase(Middleware.text(i, "Type"))) {
                        back = data;
                    }
                }
            }
            try {
                Deposit d = bank.deposit(AccountsApi.account(bank, m, r.text("AccountRdcId")), AccountsApi.amount(r.text("Amount")),
                        r.text("Memo"), front, back, DEPOSIT_LIMIT, HOLD_LIMIT);
                return Reply.json(obj().put("Status", d.status).put("Message", d.status.equals("SUCCESS") ? "Your deposit was accepted." : d.reviewNote)
                        .put("MessageSeverity", "Info"));
            } catch (Bank.BankException e) {
                return Reply.json(obj().put("Status", "FAILED").put("Message", e.getMessage()).put("MessageSeverity", "Error"));
            }
        }
        if (path.equals("History")) {
            ArrayNode list = arr();
            for (int i = m.deposits.size() - 1; i >= 0; i--) {
                Deposit d = m.deposits.get(i);
                Account a = bank.account(m, d.accountId);
                list.addObject().put("AccountDisplayName", a.name).put("AccountNumber", a.id).put("AcceptedAmount", d.amount)
                        .put("ScanDateUtc", d.scanned.toString()).put("ItemId", d.id).put("ReviewNote", d.reviewNote).put("Status", d.status);
            }
            return Reply.json(obj().set("History", list));
        }
        if (path.startsWith("Images/")) {
            for (Deposit d : m.deposits) {
                if (d.id.equals(path.substring(7))) {
                    ObjectNode n = obj();
                    ArrayNode list = n.putArray("Images");
                    list.addObject().put("Base64", d.front).put("Type", "FRONT").put("ColorType", "B_W");
                    list.addObject().put("Base64", d.back).put("Type", "BACK").put("ColorType", "B_W");
                    return Reply.json(n);
                }
            }
            return Reply.error("GeneralError", "404", "The deposit was not found.");
        }
        return Reply.fail(404, "NotFound", "RdcService has no " + path);
    }

    private static boolean decodes(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
