// Stand-in for the middleware's InvestmentsService: the member's brokerage and IRA accounts, today's performance, and money moved in and out.
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneOffset;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.Session;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class Investments {
    private static final double MIN_AMOUNT = 1.0, IRA_MAX = 7000.0;

    private Investments() {
    }

    static Reply handle(Bank bank, Session s, Member m, String path, Request r) {
        switch (path) {
            case "Accounts": {
                ArrayNode list = StandInServer.arr();
                for (Account a : m.investments) {
                    ObjectNode n = AccountsApi.account(a).put("IsTransferSourceAllowed", true).put("IsTransferDestinationAllowed", true);
                    BigDecimal percent = todayPercent(a);
                    BigDecimal amount = a.balance.multiply(percent).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
                    n.put("PerformanceDisplayType", a.name.contains("IRA") ? "PERCENT" : "AMOUNT").put("TodayAmount", amount)
                            .put("TodayAmountFormatted", (amount.signum() >= 0 ? "+" : "") + Bank.money(amount))
                            .put("TodayPercent", percent.doubleValue()).put("TodayPercentFormatted", (percent.signum() >= 0 ? "+" : "") + percent + "%");
                    list.add(n);
                }
                return Reply.json(obj().set("Accounts", list));
            }
            case "TransferSettings": {
                ObjectNode t = obj();
                ArrayNode possible = t.putArray("PossibleTransfers");
                for (Account inv : m.investments) {
                    boolean ira = inv.name.contains("IRA");
                    ObjectNode p = possible.addObject().put("AccountId", inv.id);
                    ArrayNode sources = p.putArray("Sources"), destinations = p.putArray("Destinations");
                    for (Account a : m.accounts) {
                        if (!a.isLoan()) {
                            option(sources.addObject().put("AccountId", a.id), ira ? "IRA_DEPOSIT" : "REGULAR_DEPOSIT", ira ? IRA_MAX : a.balance.doubleValue());
                            option(destinations.addObject().put("AccountId", a.id), ira ? "IRA_WITHDRAWAL" : "REGULAR_WITHDRAWAL", inv.balance.doubleValue());
                        }
                    }
                }
                t.putArray("IraContributionType").add("CURRENT_YEAR").add("PREVIOUS_YEAR").add("ROLLOVER");
                t.putArray("IraDistributionType").add("PREMATURE").add("QUALIFIED").add("RMD");
                return Reply.json(obj().set("TransferSettings", t));
            }
            case "AddPayment": {
                Account from = AccountsApi.account(bank, m, r.text("SourceAccountId"));
                Account to = AccountsApi.account(bank, m, r.text("DestinationAccountId"));
                BigDecimal amount = AccountsApi.amount(r.text("Amount"));
                String type = String.valueOf(r.text("TransferType"));
                if (type.startsWith("IRA_DEPOSIT") && r.text("IraContributionType") == null
                        || type.startsWith("IRA_WITHDRAWAL") && r.text("IraDistributionType") == null) {
                    return Reply.error("VALIDATION_ERROR", "400", "Choose the IRA contribution or distribution type.");
                }
                if (type.equals("IRA_DEPOSIT") && amount != null && amount.doubleValue() > IRA_MAX) {
                    return Reply.error("VALIDATION_ERROR", "400", "IRA contributions are limited to " + Bank.money(BigDecimal.valueOf(IRA_MAX)) + ".");
                }
                Reply stepUp = LayeredSecurity.stepUp(bank, s, amount);
                if (stepUp != null) {
                    return stepUp;
                }
                Bank.Txn t = bank.transfer(from, to, amount, r.text("Memo"));
                ObjectNode n = obj().put("Status", "PostedOn").put("ProcessingDateUtc", t.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString());
                n.putObject("TransferInfo").put("TransactionId", t.id).put("Amount", Bank.money(t.amount));
                return Reply.json(n);
            }
            default:
                return Reply.fail(404, "NotFound", "InvestmentsService has no " + path);
        }
    }

    private static void option(ObjectNode o, String type, double max) {
        o.putArray("Operations").addObject().put("TransferType", type).put("MinAmount", MIN_AMOUNT).put("MaxAmount", max);
    }

    /** Today's market move of an account, between -1.00% and +1.00%, from the day and the account. */
    private static BigDecimal todayPercent(Account a) {
        int seed = Math.floorMod((LocalDate.now().toEpochDay() * 31 + a.id.hashCode()), 201) - 100;
        return BigDecimal.valueOf(seed, 2);
    }
}
