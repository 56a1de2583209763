// Stand-in for the funds-transfer SOAP service (EftWebService.asmx, SOAP 1.2, shapes of src/main/resources/eft-port.wsdl): external accounts, their micro-deposit confirmation, transfers to and from them.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.server.Bank.Account;
import stubs.server.Bank.Member;

final class EftService {
    static final String PATH = "/eft/EftWebService.asmx";
    static final String NS = "http://accesssoftek.com/services/FundsTransfer";
    private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    /** The service account the institution's settings hand to the app (sealed with the app's fixed key). */
    static final String USER = "mfm-eft", PASSWORD = "eft-" + Long.toHexString(new SecureRandom().nextLong());
    private static final String APP_PACKAGE = "com.cylavel.ofxclmobile";
    /** The service's versions: the one the app's today-processing check needs (its requiredVersion), none of its blockedVersions. */
    private static final List<String> VERSIONS = List.of("1.3.1");
    private static final String COOKIE = "ASP.NET_SessionId";

    private final SecureRandom random = new SecureRandom();
    /**
     * Sessions stay in this map until the process ends, because nothing here removes or expires
     * them. Real ASP.NET session state ends after an idle timeout.
     */
    private final Map<String, Member> sessions = new LinkedHashMap<>();
    private final Map<Integer, Ext> externals = new LinkedHashMap<>();
    private final Map<Account, Integer> ids = new LinkedHashMap<>();
    private final Map<Member, List<Xfer>> transfers = new LinkedHashMap<>();
    private int nextId = 100;
    private long nextTransfer = 5000;

    /** An account at another bank, linked after the member confirms the two small deposits sent to it. */
    static final class Ext {
        final int id;
        final Member owner;
        final String number, routing, bankName, type;
        final BigDecimal deposit1, deposit2;
        boolean confirmed;

        Ext(int id, Member owner, String number, String routing, String bankName, String type, BigDecimal d1, BigDecimal d2) {
            this.id = id;
            this.owner = owner;
            this.number = number;
            this.routing = routing;
            this.bankName = bankName;
            this.type = type;
            this.deposit1 = d1;
            this.deposit2 = d2;
        }
    }

    static final class Xfer {
        long id;
        int from, to;
        BigDecimal amount;
        LocalDate date;
        String description, status, repeatType, endDate;
        Integer repeatCount;
        boolean today;
    }

    /** Sealed as the app's AesCipherHelper.decryptFixed reads it: Base64 of a random IV and AES/CBC text, key from the app's package name. */
    static String sealed(String value) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(APP_PACKAGE.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] text = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + text.length);
            System.arraycopy(text, 0, out, 16, text.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void exchange(HttpExchange ex) throws IOException {
        Bank bank = StandInServer.bank();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        int status = 200;
        if (!expected.equals(auth)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"EftWebService\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        String session = null;
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : c.split(";")) {
                if (part.trim().startsWith(COOKIE + "=")) {
                    session = part.trim().substring(COOKIE.length() + 1);
                }
            }
        }
        try {
            Element op = operation(body);
            synchronized (bank) {
                EftService eft = bank.eft;
                if (op.getLocalName().equals("Authenticate")) {
                    Member m = bank.members.get(text(op, "username"));
                    if (m == null || !m.passphrase.equals(text(op, "password"))) {
                        throw new Fault("Sender", "The member number or passphrase is not correct.", "Ast.Eft.AuthenticationException");
                    }
                    session = bank.token();
                    eft.sessions.put(session, m);
                    // A member's first sign-in here links one outside account that is already
                    // confirmed, so transfers are eligible without any deposit step; a real
                    // service creates no account on its own.
                    eft.seed(m);
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; path=/");
                    reply = "";
                } else {
                    Member m = session == null ? null : eft.sessions.get(session);
                    if (m == null) {
                        throw new Fault("Sender", "The session was not found. Please sign in again.", "Ast.Eft.SessionNotFoundException");
                    }
                    try {
                        reply = eft.call(bank, m, op);
                    } catch (Bank.BankException | NumberFormatException | NullPointerException e) {
                        throw new Fault("Sender", e instanceof Bank.BankException ? e.getMessage() : "A parameter is missing or not valid.", "Ast.Eft.ValidationException");
                    }
                }
            }
            reply = "<" + op.getLocalName() + "Response xmlns=\"" + NS + "\">" + reply + "</" + op.getLocalName() + "Response>";
        } catch (Fault f) {
            status = 500;
            reply = "<soap:Fault><soap:Code><soap:Value>soap:" + f.code + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                    + esc(f.getMessage()) + "</soap:Text></soap:Reason><soap:Detail><e:type xmlns:e=\"Exception\">" + f.type
                    + "</e:type></soap:Detail></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + reply
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String call(Bank bank, Member m, Element op) {
        switch (op.getLocalName()) {
            case "Touch":
                return "";
            case "Version": {
                StringBuilder sb = new StringBuilder("<VersionResult>");
                VERSIONS.forEach(v -> sb.append("<string>").append(v).append("</string>"));
                return sb.append("</VersionResult>").toString();
            }
            case "GetTimezoneInfo": {
                TimeZone tz = TimeZone.getDefault();
                return "<GetTimezoneInfoResult><Id>" + esc(tz.getID()) + "</Id><ShortName>" + esc(tz.getDisplayName(false, TimeZone.SHORT))
                        + "</ShortName></GetTimezoneInfoResult>";
            }
            case "GetAccounts": {
                StringBuilder sb = new StringBuilder("<GetAccountsResult>");
                for (Account a : m.accounts) {
                    sb.append("<Account>").append(account(id(a), a.id, a.name, "291000000", IwsService.FI_NAME, type(a.type), true, false)).append("</Account>");
                }
                for (Ext e : externals(m)) {
                    sb.append("<Account>").append(account(e.id, StandInServer.masked(e.number),
                            e.bankName + " " + e.type, e.routing, e.bankName, e.type, e.confirmed, true)).append("</Account>");
                }
                return sb.append("</GetAccountsResult>").toString();
            }
            case "IsEligible":
                return "<IsEligibleResult>" + !eligibility(m).isEmpty() + "</IsEligibleResult>";
            case "GetEligibility": {
                StringBuilder sb = new StringBuilder("<GetEligibilityResult>");
                for (int[] e : eligibility(m)) {
                    sb.append("<Eligibility><FromId>").append(e[0]).append("</FromId><ToId>").append(e[1]).append("</ToId></Eligibility>");
                }
                return sb.append("</GetEligibilityResult>").toString();
            }
            case "CreateExternalAccount": {
                String number = text(op, "number"), routing = text(op, "routing"), bankName = text(op, "bankName");
                if (number == null || !number.matches("\\d{4,17}")) {
                    throw new Fault("Sender", "The account number is not valid.", "Ast.Eft.ValidationException");
                }
                if (routing == null || !validRouting(routing)) {
                    throw new Fault("Sender", "The routing number is not valid.", "Ast.Eft.ValidationException");
                }
                for (Ext e : externals(m)) {
                    if (e.number.equals(number) && e.routing.equals(routing)) {
                        throw new Fault("Sender", "This account is already linked.", "Ast.Eft.ValidationException");
                    }
                }
                Ext e = new Ext(nextId++, m, number, routing, bankName == null ? "Bank" : bankName, String.valueOf(text(op, "type")),
                        cents(), cents());
                externals.put(e.id, e);
                return "<CreateExternalAccountResult>" + e.id + "</CreateExternalAccountResult>";
            }
            case "ConfirmExternalAccount": {
                Ext e = externals.get(Integer.parseInt(text(op, "accountId")));
                if (e == null || e.owner != m) {
                    throw new Fault("Sender", "The account was not found.", "Ast.Eft.ValidationException");
                }
                BigDecimal a = new BigDecimal(text(op, "deposit1")), b = new BigDecimal(text(op, "deposit2"));
                boolean match = a.compareTo(e.deposit1) == 0 && b.compareTo(e.deposit2) == 0 || a.compareTo(e.deposit2) == 0 && b.compareTo(e.deposit1) == 0;
                if (!match) {
                    throw new Fault("Sender", "The amounts do not match the deposits we sent.", "Ast.Eft.ValidationException");
                }
                e.confirmed = true;
                return "";
            }
            case "CreateTransfer5":
                return "<CreateTransfer5Result>" + create(bank, m, op) + "</CreateTransfer5Result>";
            case "GetTransfers": {
                LocalDate start = date(text(op, "start")), end = date(text(op, "end"));
                StringBuilder sb = new StringBuilder("<GetTransfersResult>");
                for (Xfer t : transfers.getOrDefault(m, List.of())) {
                    if (!t.date.isBefore(start) && !t.date.isAfter(end)) {
                        sb.append("<Transfer>").append(transfer(m, t)).append("</Transfer>");
                    }
                }
                return sb.append("</GetTransfersResult>").toString();
            }
            case "CancelTransfer": {
                long id = Long.parseLong(text(op, "transferID"));
                for (Xfer t : transfers.getOrDefault(m, List.of())) {
                    if (t.id == id) {
                        if (!"Scheduled".equals(t.status)) {
                            throw new Fault("Sender", "The transfer has already been sent and can't be canceled.", "Ast.Eft.ValidationException");
                        }
                        t.status = "Canceled";
                        return "";
                    }
                }
                throw new Fault("Sender", "The transfer was not found.", "Ast.Eft.ValidationException");
            }
            default:
                throw new Fault("Sender", "The service does not support " + op.getLocalName() + ".", "Ast.Eft.NotSupportedException");
        }
    }

    /** A transfer today is sent for processing at once (the member's side posted); a later one waits, cancelable, until its day. */
    private String create(Bank bank, Member m, Element op) {
        int from = Integer.parseInt(text(op, "fromId")), to = Integer.parseInt(text(op, "toId"));
        if (eligibility(m).stream().noneMatch(e -> e[0] == from && e[1] == to)) {
            throw new Fault("Sender", "A transfer between these accounts is not allowed.", "Ast.Eft.ValidationException");
        }
        BigDecimal amount = new BigDecimal(text(op, "amount"));
        if (amount.signum() <= 0 || amount.scale() > 2) {
            throw new Fault("Sender", "The amount is not valid.", "Ast.Eft.ValidationException");
        }
        Xfer t = new Xfer();
        t.id = nextTransfer++;
        t.from = from;
        t.to = to;
        t.amount = amount;
        t.date = date(text(op, "date"));
        t.description = text(op, "description");
        t.repeatType = text(op, "repeatType") == null ? "None" : text(op, "repeatType");
        t.endDate = text(op, "endDate");
        t.repeatCount = text(op, "repeatCount") == null ? null : Integer.valueOf(text(op, "repeatCount"));
        if (t.date.isBefore(LocalDate.now())) {
            throw new Fault("Sender", "The transfer date can't be in the past.", "Ast.Eft.ValidationException");
        }
        Account out = internal(m, from);
        if (out != null && out.balance.compareTo(amount) < 0) {
            throw new Fault("Sender", "Insufficient funds in " + out.name + ".", "Ast.Eft.ValidationException");
        }
        t.today = t.date.equals(LocalDate.now());
        // A later-dated transfer keeps the status Scheduled for good, since only CancelTransfer
        // ever changes it. Nothing here posts it when its day comes or repeats a recurring one,
        // unlike a real funds-transfer service.
        t.status = t.today ? "SentForProcessing" : "Scheduled";
        if (t.today) {
            post(bank, m, t);
        }
        transfers.computeIfAbsent(m, k -> new ArrayList<>()).add(0, t);
        return "<TransferId>" + t.id + "</TransferId><IsTodayProcessing>" + t.today + "</IsTodayProcessing><TransferProcessingDate>"
                + t.date + "T00:00:00</TransferProcessingDate>";
    }

    private void post(Bank bank, Member m, Xfer t) {
        Account out = internal(m, t.from), in = internal(m, t.to);
        // Only the member's account at this bank gets a payment entry; the outside bank's side of
        // the transfer is never recorded anywhere.
        Ext other = externals.get(out != null ? t.to : t.from);
        String memo = t.description == null || t.description.isBlank() ? "" : " - " + t.description;
        if (out != null) {
            bank.postPayment(out, t.amount.negate(), "External transfer to " + other.bankName + memo);
        } else {
            bank.postPayment(in, t.amount, "External transfer from " + other.bankName + memo);
        }
    }

    private String transfer(Member m, Xfer t) {
        StringBuilder sb = new StringBuilder("<Details><Id>").append(t.id).append("</Id><Description>").append(esc(t.description == null ? "" : t.description))
                .append("</Description><CanCancel>").append("Scheduled".equals(t.status)).append("</CanCancel></Details>");
        sb.append("<AccountFrom>").append(accountXml(m, t.from)).append("</AccountFrom><AccountTo>").append(accountXml(m, t.to)).append("</AccountTo>");
        sb.append("<Amount>").append(t.amount.toPlainString()).append("</Amount><Date>").append(t.date).append("T00:00:00</Date><IsTodayProcessing>")
                .append(t.today).append("</IsTodayProcessing>");
        if (!"None".equals(t.repeatType)) {
            sb.append("<RecurringDetails><StartDate>").append(t.date).append("T00:00:00</StartDate>")
                    .append(t.endDate == null ? "<EndDate xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>" : "<EndDate>" + t.endDate.substring(0, 10) + "T00:00:00</EndDate>")
                    .append(t.repeatCount == null ? "<RepeatCount xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>" : "<RepeatCount>" + t.repeatCount + "</RepeatCount>")
                    .append("<RepeatType>").append(t.repeatType).append("</RepeatType></RecurringDetails>");
        }
        return sb.append("<Status>").append(t.status).append("</Status>").toString();
    }

    private String accountXml(Member m, int id) {
        Account a = internal(m, id);
        if (a != null) {
            return account(id, a.id, a.name, "291000000", IwsService.FI_NAME, type(a.type), true, false);
        }
        Ext e = externals.get(id);
        return account(id, StandInServer.masked(e.number), e.bankName + " " + e.type, e.routing, e.bankName, e.type, e.confirmed, true);
    }

    private static String account(int id, String number, String nickname, String routing, String bankName, String type, boolean confirmed, boolean external) {
        return "<Id>" + id + "</Id><Number>" + esc(number) + "</Number><Nickname>" + esc(nickname) + "</Nickname><Routing>" + esc(routing)
                + "</Routing><BankName>" + esc(bankName) + "</BankName><Type>" + type + "</Type><isConfirmed>" + confirmed
                + "</isConfirmed><isExternal>" + external + "</isExternal>";
    }

    /** Deposit accounts send to and receive from the member's confirmed external accounts; a loan may be paid from one. */
    private List<int[]> eligibility(Member m) {
        List<int[]> list = new ArrayList<>();
        for (Ext e : externals(m)) {
            if (!e.confirmed) {
                continue;
            }
            for (Account a : m.accounts) {
                if (!a.isLoan()) {
                    list.add(new int[]{id(a), e.id});
                }
                list.add(new int[]{e.id, id(a)});
            }
        }
        return list;
    }

    /** The two small deposits sent to the outside account with this number, or null before it is linked. */
    BigDecimal[] deposits(String number) {
        for (Ext e : externals.values()) {
            if (e.number.equals(number)) {
                return new BigDecimal[]{e.deposit1, e.deposit2};
            }
        }
        return null;
    }

    private List<Ext> externals(Member m) {
        return externals.values().stream().filter(e -> e.owner == m).toList();
    }

    private Account internal(Member m, int id) {
        for (Account a : m.accounts) {
            if (id(a) == id) {
                return a;
            }
        }
        return null;
    }

    private int id(Account a) {
        return ids.computeIfAbsent(a, k -> nextId++);
    }

    /** Each member starts with one account at another bank, already linked. */
    private void seed(Member m) {
        if (externals(m).isEmpty()) {
            Ext e = new Ext(nextId++, m, "00456789", "021000021", "Harbor National Bank", "Checking", cents(), cents());
            e.confirmed = true;
            externals.put(e.id, e);
        }
    }

    private BigDecimal cents() {
        return BigDecimal.valueOf(1 + random.nextInt(99), 2);
    }

    /** ABA routing number: nine digits whose weighted sum (3, 7, 1) is a multiple of ten. */
    static boolean validRouting(String r) {
        if (!r.matches("\\d{9}")) {
            return false;
        }
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += (r.charAt(i) - '0') * w[i % 3];
        }
        return sum % 10 == 0;
    }

    private static String type(String bankType) {
        switch (bankType) {
            case "CHECKING":
                return "Checking";
            case "SAVINGS":
                return "Savings";
            case "MONEYMRKT":
                return "MoneyMarket";
            case "CREDITLINE":
                return "Loan";
            default:
                return "Undefined";
        }
    }

    private static LocalDate date(String s) {
        return LocalDate.parse(s.substring(0, 10));
    }

    private static Element operation(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
            for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Body".equals(n.getLocalName())) {
                    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element && NS.equals(c.getNamespaceURI())) {
                            return (Element) c;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Fault("Sender", "The request is not a SOAP message: " + e.getMessage(), "Ast.Eft.ProtocolException");
        }
        throw new Fault("Sender", "The request has no operation.", "Ast.Eft.ProtocolException");
    }

    /** A parameter's text, or null when it is missing or nil. */
    private static String text(Element op, String name) {
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                Element e = (Element) n;
                return "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent().trim();
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static final class Fault extends RuntimeException {
        final String code, type;

        Fault(String code, String message, String type) {
            super(message);
            this.code = code;
            this.type = type;
        }
    }
}
