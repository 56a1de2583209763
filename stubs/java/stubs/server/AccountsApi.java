// Stand-in for the middleware's AccountsService and TransferService: accounts, history, details, check images, internal transfers.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;
import stubs.server.Bank.Txn;
import stubs.server.Bank.Session;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

final class AccountsApi {
    private static final int HISTORY_DAYS = 365;
    private static final String ANOTHER_MEMBER = "ANOTHER_MEMBER";

    private AccountsApi() {
    }

    static Reply handle(Bank bank, Session s, Member m, String service, String path, Request r) {
        if (service.equals("TransferService")) {
            return transfers(bank, s, m, path, r);
        }
        String[] p = path.split("/");
        if (path.equals("Settings")) {
            LocalDate today = LocalDate.now();
            ObjectNode settings = obj().put("TransactionsPagingEnabled", false).put("TransactionsItemsPerPage", 25)
                    .put("TransactionsSearchMode", "LOCAL").put("TransactionsStartDate", today.minusDays(30).toString())
                    .put("TransactionsEndDate", today.toString()).put("TransactionsLoadMoreDays", 30)
                    .put("TransactionsMinDate", today.minusDays(HISTORY_DAYS).toString());
            return Reply.json(obj().set("Settings", settings));
        }
        if (path.equals("Accounts")) {
            return Reply.json(accounts(m));
        }
        if (path.equals("Accounts/Transactions")) {
            return history(account(bank, m, r.text("AccountKey")), r.text("StartDate"), r.text("EndDate"));
        }
        if (p.length == 3 && p[0].equals("Accounts") && p[2].equals("Transactions")) {
            return history(account(bank, m, decode(p[1])), r.query.get("startdate"), r.query.get("enddate"));
        }
        if (path.equals("Accounts/Transactions/Latest")) {
            return latest(bank, m, r);
        }
        if (path.equals("Accounts/Transactions/Details")) {
            Txn t = txn(bank, m, r.text("TransactionId"));
            ObjectNode d = obj().put("Source", label(bank, m, t.source)).put("Destination", label(bank, m, t.destination));
            return Reply.json(obj().set("TransactionDetails", d));
        }
        if (path.equals("Accounts/Transactions/SetNotes")) {
            txn(bank, m, r.text("TransactionId")).note = r.text("Notes");
            return Reply.ok();
        }
        if (path.startsWith("Accounts/Transactions/CheckImages")) {
            String id = p.length > 3 ? decode(p[3]) : r.text("CheckImageId");
            for (Account a : m.accounts) {
                for (Txn t : a.transactions) {
                    if (t.checkImageId != null && (id.equals(t.checkImageId + "F") || id.equals(t.checkImageId + "B"))) {
                        return new Reply(200, "image/tiff", checkImage(id.endsWith("F") ? t.description + "   " + Bank.money(t.amount.negate())
                                : "For deposit only"));
                    }
                }
            }
            return Reply.error("GeneralError", "404", "Bad AS IP GetImage result");
        }
        if (p.length == 3 && p[0].equals("Accounts") && p[2].equals("Logo")) {
            Account a = account(bank, m, decode(p[1]));
            return new Reply(200, "image/png", image(a.name.substring(0, 1), 96, 96));
        }
        return Reply.fail(404, "NotFound", "AccountsService has no " + path);
    }

    static ObjectNode accounts(Member m) {
        ObjectNode n = obj().put("IsTransferToAnotherMemberEnabled", true);
        ArrayNode list = n.putArray("Accounts");
        BigDecimal total = BigDecimal.ZERO;
        for (Account a : m.accounts) {
            list.add(account(a));
            total = total.add(a.balance);
        }
        ObjectNode summary = n.putObject("Summary").put("Total", total);
        summary.putArray("Groups").addObject().put("Id", m.number).put("Name", m.displayName).put("Total", total);
        return n;
    }

    static ObjectNode account(Account a) {
        boolean loan = a.isLoan();
        ObjectNode n = obj().put("Type", a.type).put("Id", a.id).put("Key", a.key).put("BankId", "291000000").put("GroupId", a.member.number)
                .put("Name", a.name).put("Description", a.name + " " + a.id).put("ShortName", a.name).put("SelectionName", a.name)
                .put("SelectionDetails", a.id).put("QuickBalanceName", a.name).put("Appendix", a.id)
                .put("LedgerBalance", a.balance).put("LedgerBalanceFormatted", Bank.money(a.balance))
                .put("AvailableBalance", a.balance).put("AvailableBalanceFormatted", Bank.money(a.balance))
                .put("DefaultBalanceType", loan ? "LEDGER" : "AVAILABLE").put("IsHidden", false).put("IsTransactionsHistorySupported", true)
                .put("IsTransferSourceAllowed", !loan).put("IsTransferDestinationAllowed", true)
                .put("IsEligibleForBillpay", "CHECKING".equals(a.type)).put("DebitCardTransactionsCount", 0);
        if (loan) {
            BigDecimal payoff = a.balance.negate();
            BigDecimal due = payoff.min(new BigDecimal("350.00"));
            n.putObject("LoanDetails").put("LoanType", "CLOSEEND").put("DueDate", a.dueDate.toString())
                    .put("PayoffAmount", payoff).put("PayoffAmountFormatted", Bank.money(payoff))
                    .put("DueAmount", due).put("DueAmountFormatted", Bank.money(due));
        } else if ("SAVINGS".equals(a.type) || "MONEYMRKT".equals(a.type)) {
            n.putObject("SavingDetails").put("SavingType", "SAVINGS".equals(a.type) ? "UNSPECIFIED" : "MONEY_MARKET").put("RegDCount", a.transfersOutThisMonth());
        }
        n.putArray("Members").addObject().put("Number", a.member.number).put("DisplayName", a.member.displayName).put("IsPrimary", true);
        return n;
    }

    private static Reply history(Account a, String start, String end) {
        LocalDate from = start == null ? LocalDate.now().minusDays(30) : LocalDate.parse(start.substring(0, 10));
        LocalDate to = end == null ? LocalDate.now() : LocalDate.parse(end.substring(0, 10));
        ArrayNode list = arr();
        for (Txn t : a.transactions) {
            if (!t.date.isBefore(from) && !t.date.isAfter(to)) {
                list.add(txn(t));
            }
        }
        return Reply.json(obj().set("Transactions", list));
    }

    private static ObjectNode txn(Txn t) {
        ObjectNode n = obj().put("Id", t.id).put("Date", t.date.toString()).put("Description", t.description)
                .put("Amount", t.amount.toPlainString()).put("AmountFormatted", Bank.money(t.amount))
                .put("RunningBalance", t.runningBalance.toPlainString()).put("RunningBalanceFormatted", Bank.money(t.runningBalance))
                .put("AreDetailsAvailable", true).put("Status", "POSTED").put("Note", t.note)
                .put("IsTransactionNote", t.note != null).put("DisputableId", t.amount.signum() < 0 ? t.id : null);
        if (t.checkImageId != null) {
            n.putArray("CheckImageIds").add(t.checkImageId + "F").add(t.checkImageId + "B");
        }
        return n;
    }

    private static Reply latest(Bank bank, Member m, Request r) {
        JsonNode ids = Request.field(r.body, "Accounts");
        int limit = r.body.path("Limit").asInt(5);
        ArrayNode list = arr();
        for (JsonNode id : ids == null ? arr() : ids) {
            Account a = account(bank, m, id.asText());
            ObjectNode e = list.addObject();
            e.putObject("Account").put("Id", a.id).put("DisplayName", a.name)
                    .put("Ledger", Bank.money(a.balance)).put("Available", Bank.money(a.balance));
            ArrayNode ts = e.putArray("LatestTransactions");
            for (Txn t : a.transactions.subList(0, Math.min(limit, a.transactions.size()))) {
                ts.addObject().put("DateUtc", t.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString()).put("DisplayName", t.description)
                        .put("Amount", Bank.money(t.amount)).put("RunningBalance", Bank.money(t.runningBalance));
            }
        }
        return Reply.json(obj().set("LatestTransactionsByAccount", list));
    }

    private static Reply transfers(Bank bank, Session s, Member m, String path, Request r) {
        switch (path) {
            case "Add":
            case "AddPa3": {
                Account from = account(bank, m, r.text("SourceAccountId"));
                Account to = r.text("DestinationAccountId") != null ? account(bank, m, r.text("DestinationAccountId"))
                        : anotherMember(bank, r.text("DestinationAccountNumber"), r.text("ShareLoanId"), r.text("LastName"));
                Reply stepUp = LayeredSecurity.stepUp(bank, s, amount(r.text("Amount")));
                return stepUp != null ? stepUp : transferred(bank.transfer(from, to, amount(r.text("Amount")), r.text("XferMemo")));
            }
            case "Points":
                return Reply.json(points(m, m.accounts, m.accounts));
            case "Points/GetSource": {
                Account dest = point(bank, m, r.text("DestinationTransferPointId"));
                return Reply.json(points(m, others(m, dest, true), null));
            }
            case "Points/GetDestination": {
                Account src = point(bank, m, r.text("SourceTransferPointId"));
                return Reply.json(points(m, null, others(m, src, false)));
            }
            case "Points/GetPaymentOptions": {
                Account dest = bank.account(m, String.valueOf(r.text("DestinationTransferPointId")));
                return Reply.json(obj().set("PaymentOptions", paymentOptions(dest != null ? dest : point(bank, m, r.text("SourceTransferPointId")))));
            }
            case "Payments/BankAccount":
            case "Payments/MemberToMember": {
                Account from = point(bank, m, r.text("SourceTransferPointId"));
                Account to = ANOTHER_MEMBER.equals(r.text("DestinationTransferPointId"))
                        ? anotherMember(bank, r.text("DestinationAccountNumber"), r.text("DestinationShareLoanId"), r.text("DestinationVerificationName"))
                        : point(bank, m, r.text("DestinationTransferPointId"));
                Reply stepUp = LayeredSecurity.stepUp(bank, s, amount(r.text("Amount")));
                String date = r.text("ScheduledDate");
                if (stepUp == null && date != null && LocalDate.parse(date.substring(0, 10)).isAfter(LocalDate.now())) {
                    // A transfer for a later day is kept until then.
                    Bank.ScheduledTransfer t = bank.scheduleTransfer(from, to, amount(r.text("Amount")), r.text("Memo"), LocalDate.parse(date.substring(0, 10)));
                    ObjectNode n = obj().put("Status", "WillProcessOn").put("ProcessingDateUtc", t.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString());
                    n.putObject("TransferInfo").put("TransactionId", t.id).put("Amount", Bank.money(t.amount));
                    return Reply.json(n);
                }
                return stepUp != null ? stepUp : transferred(bank.transfer(from, to, amount(r.text("Amount")), r.text("Memo")));
            }
            default:
                return Reply.fail(404, "NotFound", "TransferService has no " + path);
        }
    }

    private static Reply transferred(Txn t) {
        ObjectNode n = obj().put("Status", "PostedOn").put("ProcessingDateUtc", t.date.atStartOfDay().toInstant(ZoneOffset.UTC).toString());
        n.putObject("TransferInfo").put("TransactionId", t.id).put("Amount", Bank.money(t.amount));
        return Reply.json(n);
    }

    private static List<Account> others(Member m, Account a, boolean asSource) {
        return m.accounts.stream().filter(x -> x != a && (!asSource || !x.isLoan())).toList();
    }

    private static ObjectNode points(Member m, List<Account> sources, List<Account> destinations) {
        ObjectNode n = obj().put("IsFinalSet", true);
        if (sources != null) {
            ArrayNode list = n.putArray("SourceTransferPoints");
            sources.stream().filter(a -> !a.isLoan()).forEach(a -> list.add(point(a)));
        }
        if (destinations != null) {
            ArrayNode list = n.putArray("DestinationTransferPoints");
            destinations.forEach(a -> list.add(point(a)));
            ObjectNode other = list.addObject().put("Id", ANOTHER_MEMBER).put("Type", "MemberToMember").put("IsEligible", true).put("IsHidden", false);
            other.putObject("Settings").put("IdSelectionMethod", "OptionalId").put("IdFormat", "S0000").put("NameVerificationEnabled", true)
                    .put("IsMemoEnabled", true).put("IsSendNowAllowed", true);
        }
        n.putObject("Settings").putNull("PaymentDaysExclude");
        return n;
    }

    private static ObjectNode point(Account a) {
        ObjectNode n = obj().put("Id", a.key).put("AccountKey", a.key).put("Type", "BankAccount").put("IsEligible", true).put("IsHidden", false);
        n.putObject("Settings").put("IdSelectionMethod", "NONE").put("IsScheduledPaymentAllowed", true).put("IsMemoEnabled", true)
                .put("IsSendNowAllowed", true).put("IsSameDayAllowed", false).put("IsPaymentOptionsAvailable", a.isLoan());
        return n;
    }

    private static ArrayNode paymentOptions(Account a) {
        ArrayNode list = arr();
        if (a.isLoan()) {
            BigDecimal payoff = a.balance.negate();
            list.addObject().put("Id", "regular").put("Type", "RegularPayment").put("DisplayName", "Regular payment")
                    .put("Amount", payoff.min(new BigDecimal("350.00"))).put("IsEligible", true).put("CanModify", false);
            list.addObject().put("Id", "payoff").put("Type", "BalancePayoff").put("DisplayName", "Payoff")
                    .put("Amount", payoff).put("IsEligible", true).put("CanModify", false);
        }
        list.addObject().put("Id", "other").put("Type", "OtherAmount").put("DisplayName", "Other amount").put("IsEligible", true).put("CanModify", true);
        return list;
    }

    /** Another member's share or loan, found by member number and checked against the member's last name. */
    private static Account anotherMember(Bank bank, String number, String shareId, String lastName) {
        Member other = number == null ? null : bank.members.get(number.trim());
        String[] names = other == null ? new String[0] : other.displayName.split(" \\(")[0].split(" ");
        if (other == null || lastName == null || !names[names.length - 1].equalsIgnoreCase(lastName.trim())) {
            throw new Bank.BankException("The member number and name do not match.");
        }
        boolean primaryShare = shareId == null || shareId.isBlank();
        for (Account a : other.accounts) {
            if (primaryShare ? !a.isLoan() : a.id.equalsIgnoreCase(shareId.trim())) {
                return a;
            }
        }
        throw new Bank.BankException("The share or loan was not found.");
    }

    static Account account(Bank bank, Member m, String id) {
        Account a = id == null ? null : bank.account(m, id);
        if (a == null) {
            throw new Bank.BankException("The account was not found.");
        }
        return a;
    }

    private static Account point(Bank bank, Member m, String id) {
        return account(bank, m, id);
    }

    private static Txn txn(Bank bank, Member m, String id) {
        Txn t = id == null ? null : bank.transaction(m, id);
        if (t == null) {
            throw new Bank.BankException("The transaction was not found.");
        }
        return t;
    }

    private static String label(Bank bank, Member m, String accountId) {
        if (accountId == null) {
            return null;
        }
        Account a = bank.account(m, accountId);
        return a == null ? accountId : a.name + " " + a.id;
    }

    static BigDecimal amount(String s) {
        try {
            return s == null ? null : new BigDecimal(s.replaceAll("[$,]", "")).setScale(2, java.math.RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new Bank.BankException("The amount is not valid.");
        }
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A plain picture with a line of text: check images and account logos. */
    static byte[] image(String text, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture(text, w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static BufferedImage picture(String text, int w, int h, int type) {
        BufferedImage img = new BufferedImage(w, h, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.drawRect(2, 2, w - 5, h - 5);
        g.drawString(text, 12, h / 2);
        g.dispose();
        return img;
    }

    /** A check side as the image archive keeps it: a black-and-white TIFF (Intel byte order, CCITT group 4), 600 x 260. */
    static byte[] checkImage(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (javax.imageio.stream.ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            stream.setByteOrder(java.nio.ByteOrder.LITTLE_ENDIAN);
            writer.setOutput(stream);
            javax.imageio.ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("CCITT T.6");
            writer.write(null, new javax.imageio.IIOImage(picture(text, 600, 260, BufferedImage.TYPE_BYTE_BINARY), null, null), param);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }
}
