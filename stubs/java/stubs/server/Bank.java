// Stand-in for the middleware's core-banking data: in-memory users, memberships, accounts, transactions, messages, payees.
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Bank {
    /** The demo users a run signs in with: a password-only user, and one with a one-time PIN and two memberships. */
    public static final String DEMO_USER = "demo";
    public static final String DEMO_PASSWORD = "Demo1234";
    public static final String OTP_USER = "otpdemo";
    public static final String OTP_PASSWORD = "Otp12345";
    /** Wrong passwords in a row after which a user is locked out until the credit union unlocks them. */
    public static final int LOCKOUT_THRESHOLD = 3;

    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Verification> verifications = new LinkedHashMap<>();
    public final VideoChat videoChat = new VideoChat();
    public final LiveChat liveChat = new LiveChat();
    final Disputes disputes = new Disputes();
    final LoanTransfers loanTransfers = new LoanTransfers();
    final EftService eft = new EftService();
    private String lastPin;
    /** What the institution adds to a feature's user settings (InternalFeature name -> fields such as PostEnterPopup, Notifications). */
    final Map<String, ObjectNode> featureSettings = new LinkedHashMap<>();

    Bank() {
        Member m1 = member("1234567", "Alex Jordan");
        account(m1, "CHECKING", "Everyday Checking", "S0010", "2350.75");
        account(m1, "SAVINGS", "Regular Savings", "S0001", "8120.00");
        account(m1, "CREDITLINE", "Auto Loan", "L0020", "-12500.00");
        Member m2 = member("7654321", "Alex Jordan (Joint)");
        account(m2, "CHECKING", "Joint Checking", "S0011", "1310.40");
        account(m2, "MONEYMRKT", "Money Market", "S0005", "20500.00");
        user(DEMO_USER, DEMO_PASSWORD, "alex.jordan@mail.example", "5550100123", false, m1);
        user(OTP_USER, OTP_PASSWORD, "alex.jordan@mail.example", "5550100123", true, m1, m2);
        LocalDate today = LocalDate.now();
        Account chk = m1.accounts.get(0);
        // Older than the first page of history (30 days): the history's "load more" brings it.
        post(chk, today.minusDays(45), "Branch Deposit", new BigDecimal("100.00"), null);
        post(chk, today.minusDays(20), "Payroll Deposit", new BigDecimal("1850.00"), null);
        post(chk, today.minusDays(12), "Grocery Market", new BigDecimal("-86.23"), null);
        post(chk, today.minusDays(9), "Check 1043", new BigDecimal("-150.00"), "chk1043");
        post(chk, today.minusDays(3), "Electric Utility", new BigDecimal("-112.40"), null);
        post(m1.accounts.get(1), today.minusDays(30), "Dividend", new BigDecimal("6.75"), null);
        post(m2.accounts.get(0), today.minusDays(5), "Coffee Shop", new BigDecimal("-4.50"), null);
        Message welcome = new Message(nextId("M"), "Welcome to mobile banking", "Your account is ready to use.", false);
        welcome.date = today.minusDays(1);
        m1.messages.add(welcome);
        m1.cards.add(new Card(nextId("C"), "VISA", "ALEX JORDAN", "4111 **** **** 4821", "09/29", "500.00", "2500.00"));
        m1.cards.add(new Card(nextId("C"), "MASTERCARD", "ALEX JORDAN", "5500 **** **** 7310", "03/28", "1000.00", "5000.00"));
        m2.cards.add(new Card(nextId("C"), "VISA", "ALEX JORDAN", "4111 **** **** 9054", "11/27", "300.00", "1500.00"));
        m1.investments.add(new Account(m1, "I0100", "INVESTMENT", "Brokerage", new BigDecimal("18250.00")));
        m1.investments.add(new Account(m1, "I0200", "INVESTMENT", "Traditional IRA", new BigDecimal("42600.00")));
        m1.loanApplications.add(new String[]{nextId("LA"), "18000.00", "Auto loan refinance", "InProgress"});
        m1.loanApplications.add(new String[]{nextId("LA"), "5000.00", "Personal loan", "Approved"});
        m1.payees.add(new Payee(nextId("P"), "City Water", "88120"));
        m1.payees.add(new Payee(nextId("P"), "Lakeside Power", "55310"));
        m1.ebills.add(new Ebill(nextId("EB"), m1.payees.get(1).id, today.plusDays(10), new BigDecimal("112.40"), new BigDecimal("25.00")));
    }

    /** The analytics events the middleware tracker service has received, in order: each is the event (Type, TimestampUtc, Attributes) with the "User" that sent it (null before sign-in). */
    public final List<ObjectNode> analyticsEvents = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The requests the BAM device-verification service has received (the JSON the BAM SDK posts to {@code <base>/bam}). */
    public final List<ObjectNode> bamRequests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** The fields the institution adds to this feature's user settings; a run fills them in before sign-in. */
    public synchronized ObjectNode featureSettings(String featureId) {
        return featureSettings.computeIfAbsent(featureId, k -> StandInServer.obj());
    }

    public static final class User {
        public final String userId;
        public String password;
        public final String email, phone;
        public final boolean otp;
        public boolean agreementAccepted;
        /** Wrong passwords since the last good one; at LOCKOUT_THRESHOLD the user is locked out. */
        public int failedLogins;
        public final List<Member> members = new ArrayList<>();
        public final Map<String, String> settings = new LinkedHashMap<>();
        public ObjectNode profile;

        User(String userId, String password, String email, String phone, boolean otp) {
            this.userId = userId;
            this.password = password;
            this.email = email;
            this.phone = phone;
            this.otp = otp;
        }
    }

    public static final class Member {
        public final String number, displayName, token, passphrase;
        public final List<Account> accounts = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
        public final List<Payee> payees = new ArrayList<>();
        public final List<Payment> payments = new ArrayList<>();
        /** Transfers between accounts set for a later date: kept, the money not moved yet. */
        public final List<ScheduledTransfer> scheduledTransfers = new ArrayList<>();
        public final List<StopPayment> stops = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<Withdrawal> withdrawals = new ArrayList<>();
        public final List<Deposit> deposits = new ArrayList<>();
        public final List<ObjectNode> paypal = new ArrayList<>();
        public final List<String[]> loanApplications = new ArrayList<>();
        /** Loans the member is pre-approved for (kind, up to amount, APR); none until a run pre-approves one. */
        public final List<String[]> preapprovedLoans = new ArrayList<>();
        public final List<Account> investments = new ArrayList<>();
        public final List<Ebill> ebills = new ArrayList<>();
        public final List<ObjectNode> travels = new ArrayList<>();
        /** Bill pay: the member's enrolled account (none until the member registers) and whether its agreement was accepted. */
        public String billPayAccount;
        public boolean billPayAgreement;
        /**
         * The member's feature agreements (feature id -> status, e.g. EDOCS -> NOT_ACCEPTED for a member not enrolled in
         * eDocuments, whose agreement the app then shows before the feature), told with the feature's settings and kept as
         * the app writes them. Features not named are accepted.
         */
        public final Map<String, String> agreements = new LinkedHashMap<>();
        /** Warning codes the core has put on the membership's accounts that block online banking (none at first); while any is set, sign-in is refused. */
        public final List<String> blockingWarningCodes = new ArrayList<>();

        Member(String number, String displayName, String token, String passphrase) {
            this.number = number;
            this.displayName = displayName;
            this.token = token;
            this.passphrase = passphrase;
        }
    }

    public static final class Account {
        public final String id, key, type, name;
        public final Member member;
        public BigDecimal balance;
        public LocalDate dueDate;
        public String skipAgreement = "NOT_ACCEPTED";
        public boolean skipped;
        public final List<Txn> transactions = new ArrayList<>();

        Account(Member member, String id, String type, String name, BigDecimal balance) {
            this.member = member;
            this.id = id;
            this.key = member.number + ":" + id;
            this.type = type;
            this.name = name;
            this.balance = balance;
            this.dueDate = isLoan() ? LocalDate.now().plusDays(12) : null;
        }

        /** Withdrawals by transfer this month, counted against the savings transfer limit (Regulation D). */
        public int transfersOutThisMonth() {
            java.time.YearMonth now = java.time.YearMonth.now();
            return (int) transactions.stream().filter(t -> t.amount.signum() < 0 && java.time.YearMonth.from(t.date).equals(now)
                    && t.description.startsWith("Transfer")).count();
        }

        public boolean isLoan() {
            return "CREDITLINE".equals(type);
        }
    }

    public static final class Txn {
        public final String id, description, checkImageId, source, destination;
        public final LocalDate date;
        public final BigDecimal amount, runningBalance;
        public String note;

        Txn(String id, LocalDate date, String description, BigDecimal amount, BigDecimal runningBalance, String checkImageId,
                String source, String destination) {
            this.id = id;
            this.date = date;
            this.description = description;
            this.amount = amount;
            this.runningBalance = runningBalance;
            this.checkImageId = checkImageId;
            this.source = source;
            this.destination = destination;
        }
    }

    public static final class Message {
        public final String id, subject, body;
        public final boolean fromMember;
        public LocalDate date = LocalDate.now();
        public boolean read;

        Message(String id, String subject, String body, boolean fromMember) {
            this.id = id;
            this.subject = subject;
            this.body = body;
            this.fromMember = fromMember;
            this.read = fromMember;
        }
    }

    public static final class Payee {
        public final String id, name, accountNumber;
        public ObjectNode details;

        Payee(String id, String name, String accountNumber) {
            this.id = id;
            this.name = name;
            this.accountNumber = accountNumber;
        }
    }

    public static final class ScheduledTransfer {
        public final String id, memo;
        public final Account from, to;
        public final BigDecimal amount;
        public final LocalDate date;

        ScheduledTransfer(String id, Account from, Account to, BigDecimal amount, LocalDate date, String memo) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.date = date;
            this.memo = memo;
        }
    }

    public static final class Payment {
        public final String id, payeeId, accountKey;
        public final BigDecimal amount;
        public final LocalDate date;
        public String status = "PENDING", memo;

        Payment(String id, String payeeId, String accountKey, BigDecimal amount, LocalDate date) {
            this.id = id;
            this.payeeId = payeeId;
            this.accountKey = accountKey;
            this.amount = amount;
            this.date = date;
        }
    }

    public static final class Card {
        public final String id, type, holder, number, expiration;
        public final BigDecimal maximumLimit;
        public BigDecimal dailyLimit;
        public boolean enabled = true, lost;

        Card(String id, String type, String holder, String number, String expiration, String limit, String maximum) {
            this.id = id;
            this.type = type;
            this.holder = holder;
            this.number = number;
            this.expiration = expiration;
            this.dailyLimit = new BigDecimal(limit);
            this.maximumLimit = new BigDecimal(maximum);
        }
    }

    /** An electronic bill a payee sent the member; settled by paying it or by marking it paid. */
    public static final class Ebill {
        public final String id, payeeId;
        public final LocalDate due;
        public final BigDecimal amountDue, minAmountDue;
        public String settled;

        Ebill(String id, String payeeId, LocalDate due, BigDecimal amountDue, BigDecimal minAmountDue) {
            this.id = id;
            this.payeeId = payeeId;
            this.due = due;
            this.amountDue = amountDue;
            this.minAmountDue = minAmountDue;
        }
    }

    public static final class Deposit {
        public final String id, accountId, memo, front, back;
        public final BigDecimal amount;
        /** When the check was scanned: now, unless a run dates an earlier deposit. */
        public java.time.Instant scanned = java.time.Instant.now();
        public String status, reviewNote = "";

        public Deposit(String id, String accountId, BigDecimal amount, String memo, String front, String back) {
            this.id = id;
            this.accountId = accountId;
            this.amount = amount;
            this.memo = memo;
            this.front = front;
            this.back = back;
        }
    }

    public static final class Withdrawal {
        public final String code, accountId, message;
        public final BigDecimal amount;
        public final java.time.Instant expires;
        public String status = "PENDING";

        Withdrawal(String code, String accountId, BigDecimal amount, String message, java.time.Instant expires) {
            this.code = code;
            this.accountId = accountId;
            this.amount = amount;
            this.message = message;
            this.expires = expires;
        }
    }

    public static final class StopPayment {
        public final String accountId, payee, reason;
        public final long first, last;
        public final BigDecimal amount;

        StopPayment(String accountId, long first, long last, BigDecimal amount, String payee, String reason) {
            this.accountId = accountId;
            this.first = first;
            this.last = last;
            this.amount = amount;
            this.payee = payee;
            this.reason = reason;
        }
    }

    /** An authentication session: the steps still owed, then the tokens once signed in. */
    public static final class Session {
        public final String id;
        public User user;
        public final String scope;
        public boolean passwordOk, otpOk, agreementOk;
        public String channelId, pin;
        public Member selected;
        public String accessToken, refreshToken;
        public java.time.Instant expires;
        public String wizardId, stepHash;
        public int wizardStep;
        public final Map<String, String> wizardValues = new LinkedHashMap<>();

        Session(String id, User user, String scope) {
            this.id = id;
            this.user = user;
            this.scope = scope;
        }
    }

    /** A layered-security step-up of one signed-in session: its status, the check asked for, the passcode sent. */
    public static final class Verification {
        public final String id;
        public final Session session;
        public String status = "VERIFICATION_REQUIRED", type = "VERIFICATION_METHOD", clientAction = "NO", pin;
        public int attemptsLeft = 3;
        public boolean used;

        Verification(String id, Session session) {
            this.id = id;
            this.session = session;
        }
    }

    /** A push notification the server sent: its public part, and the private part only its user may read. */
    public static final class Notification {
        public final String id, userId, operationType, shortMessage, message, payload;
        public final boolean secured;

        Notification(String id, String userId, String operationType, String shortMessage, String message, String payload, boolean secured) {
            this.id = id;
            this.userId = userId;
            this.operationType = operationType;
            this.shortMessage = shortMessage;
            this.message = message;
            this.payload = payload;
            this.secured = secured;
        }
    }

    final Map<String, Notification> notifications = new LinkedHashMap<>();
    /** Quick-login requests of outside systems by their client session: [user id, created, result]. */
    final Map<String, String[]> quickLogins = new LinkedHashMap<>();

    /**
     * An outside system (web banking) asks the user's phone to approve its sign-in: sends the QuickLogin push and returns
     * its NotificationId; the outcome is then read with quickLoginResult.
     */
    public synchronized String requestQuickLogin(String userId, String clientSession, String clientDevice) {
        quickLogins.put(clientSession, new String[]{userId, java.time.Instant.now().toString(), null});
        String payload = "{\"Username\":\"" + userId.toLowerCase() + "\",\"OriginalClientSession\":\"" + clientSession
                + "\",\"BiometricClientDevice\":\"" + clientDevice + "\",\"PushNotificationToken\":\"" + token() + "\"}";
        return notify(userId, "QuickLogin", "Sign-in request", "Approve the sign-in on " + clientDevice + "?", payload, false);
    }

    /** SUCCEEDED, FAILED, CANCELED or EXPIRED once the phone answered; null while it has not. */
    public synchronized String quickLoginResult(String clientSession) {
        String[] q = quickLogins.get(clientSession);
        return q == null ? null : q[2];
    }

    /**
     * Sends a push notification to a user ("info", or "DeepLinking" with the deep-link target as payload); returns the
     * NotificationId a push message carries, which the app then reads back from PushNotificationsService.
     */
    public synchronized String notify(String userId, String operationType, String shortMessage, String message, String payload, boolean secured) {
        Notification n = new Notification(nextId("N"), userId, operationType, shortMessage, message, payload, secured);
        notifications.put(n.id, n);
        return n.id;
    }

    /**
     * The Eltenix nudge server's push for the user, in the form the nudge SDK reads it: the institution's low-balance campaign nudges a
     * member whose checking account holds less than {@code threshold} to move money in, its action opening the transfer screen. Null when
     * no checking account of the user is below it. (The SDK reads the message id under an empty key.)
     */
    public synchronized Map<String, String> nudge(String userId, BigDecimal threshold) {
        for (Member m : user(userId).members) {
            for (Account a : m.accounts) {
                if (a.type.equals("CHECKING") && a.balance.compareTo(threshold) < 0) {
                    Map<String, String> push = new LinkedHashMap<>();
                    push.put("isNudge", "true");
                    push.put("", String.valueOf(ids.incrementAndGet()));
                    push.put("name", "LOW_BALANCE");
                    push.put("title", "Low balance");
                    push.put("body", a.name + " is down to " + money(a.balance) + ". Move money from savings?");
                    push.put("description", "Transfer");
                    push.put("url", "ofxclmobile://go?screen=Transfer");
                    push.put("suppress_notification", "false");
                    return push;
                }
            }
        }
        return null;
    }

    /** The two trial deposits sent to the linked outside account with this number (a run reads them as the member reads them at the other bank). */
    public synchronized BigDecimal[] trialDeposits(String accountNumber) {
        return eft.deposits(accountNumber);
    }

    /** A debit card purchase at a shop, paid from the account (a run plays the member shopping outside the app). */
    public synchronized Txn cardPurchase(Account a, String merchant, BigDecimal amount) {
        return postPayment(a, amount.negate(), merchant);
    }

    /** The last one-time passcode the server "sent" (a run reads it here, as a user reads the text message). */
    public synchronized String lastPin() {
        return lastPin;
    }

    public synchronized User user(String userId) {
        for (User u : users.values()) {
            if (u.userId.equalsIgnoreCase(userId)) {
                return u;
            }
        }
        return null;
    }

    synchronized Session newSession(User user, String scope) {
        Session s = new Session(UUID.randomUUID().toString(), user, scope);
        sessions.put(s.id, s);
        return s;
    }

    /** While on, every middleware call is answered with the maintenance-mode error. */
    public volatile boolean maintenance;

    /** Ends every signed-in session's access token now, as when they time out; refresh tokens stay valid. */
    public synchronized void expireSessions() {
        sessions.values().forEach(s -> s.expires = java.time.Instant.now());
    }

    /** Whether the user has a signed-in session that the server still honours (a live access token). */
    public synchronized boolean signedIn(String userId) {
        return sessions.values().stream().anyMatch(s -> s.user != null && s.user.userId.equalsIgnoreCase(userId)
                && sessionByToken(s.accessToken) == s);
    }

    synchronized Session sessionByToken(String accessToken) {
        for (Session s : sessions.values()) {
            if (accessToken != null && accessToken.equals(s.accessToken) && s.expires != null && s.expires.isAfter(java.time.Instant.now())) {
                return s;
            }
        }
        return null;
    }

    synchronized Session sessionByRefresh(String token) {
        for (Session s : sessions.values()) {
            if (token != null && (token.equals(s.refreshToken) || token.equals(s.accessToken))) {
                return s;
            }
        }
        return null;
    }

    private final byte[] signingKey = new byte[32];

    {
        random.nextBytes(signingKey);
    }

    /** The text in base64 with the server's HMAC-SHA256 signature, as single sign-on payloads go out to partners. */
    synchronized String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(signingKey, "HmacSHA256"));
            java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
            byte[] body = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return b64.encodeToString(body) + "." + b64.encodeToString(mac.doFinal(body));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newPin() {
        return lastPin = String.format("%06d", random.nextInt(1_000_000));
    }

    synchronized String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    synchronized Account account(Member m, String id) {
        for (Account a : m.investments) {
            if (a.id.equals(id) || a.key.equals(id)) {
                return a;
            }
        }
        for (Account a : m.accounts) {
            if (a.id.equals(id) || a.key.equals(id)) {
                return a;
            }
        }
        return null;
    }

    synchronized Txn transaction(Member m, String id) {
        for (Account a : m.accounts) {
            for (Txn t : a.transactions) {
                if (t.id.equals(id)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Moves money between two accounts of the member; a loan destination is paid down. Returns the credit-side transaction. */
    synchronized Txn transfer(Account from, Account to, BigDecimal amount, String memo) {
        if (from == to) {
            throw new BankException("The source and destination accounts must differ.");
        }
        if (amount == null || amount.signum() <= 0) {
            throw new BankException("The amount must be greater than zero.");
        }
        if (from.isLoan() || from.balance.compareTo(amount) < 0) {
            throw new BankException("Insufficient funds in " + from.name + ".");
        }
        String text = memo == null || memo.isBlank() ? "" : " - " + memo;
        post(from, LocalDate.now(), "Transfer to " + to.name + text, amount.negate(), null, from.id, to.id);
        return post(to, LocalDate.now(), "Transfer from " + from.name + text, amount, null, from.id, to.id);
    }

    /** A transfer set for a later day: kept in the member's scheduled transfers, the money moves on that day. */
    synchronized ScheduledTransfer scheduleTransfer(Account from, Account to, BigDecimal amount, String memo, LocalDate date) {
        if (from == to) {
            throw new BankException("The source and destination accounts must differ.");
        }
        if (amount == null || amount.signum() <= 0) {
            throw new BankException("The amount must be greater than zero.");
        }
        if (from.isLoan()) {
            throw new BankException("A transfer cannot be made from " + from.name + ".");
        }
        ScheduledTransfer t = new ScheduledTransfer(nextId("ST"), from, to, amount, date, memo);
        from.member.scheduledTransfers.add(t);
        return t;
    }

    synchronized Payment pay(Member m, Payee payee, Account from, BigDecimal amount, LocalDate date) {
        if (amount == null || amount.signum() <= 0) {
            throw new BankException("The amount must be greater than zero.");
        }
        if (from.isLoan() || from.balance.compareTo(amount) < 0) {
            throw new BankException("Insufficient funds in " + from.name + ".");
        }
        Payment p = new Payment(nextId("BP"), payee.id, from.key, amount, date == null ? LocalDate.now() : date);
        if (!p.date.isAfter(LocalDate.now())) {
            post(from, p.date, "Bill payment to " + payee.name, amount.negate(), null, from.id, payee.name);
            p.status = "PROCESSED";
        }
        m.payments.add(p);
        return p;
    }

    /** A mobile check deposit: credited at once up to the hold limit, else kept for review. */
    synchronized Deposit deposit(Account a, BigDecimal amount, String memo, String front, String back, BigDecimal depositLimit, BigDecimal holdLimit) {
        if (amount == null || amount.signum() <= 0 || amount.compareTo(depositLimit) > 0) {
            throw new BankException("The amount must be between $0.01 and " + money(depositLimit) + ".");
        }
        if (front == null || front.isEmpty() || back == null || back.isEmpty()) {
            throw new BankException("Both sides of the check are needed.");
        }
        Deposit d = new Deposit(nextId("D"), a.id, amount, memo, front, back);
        if (amount.compareTo(holdLimit) <= 0) {
            post(a, LocalDate.now(), "Mobile deposit" + (memo == null || memo.isBlank() ? "" : " - " + memo), amount, null, null, a.id);
            d.status = "SUCCESS";
        } else {
            d.status = "PENDING";
            d.reviewNote = "Deposits over " + money(holdLimit) + " are reviewed before they are credited.";
        }
        a.member.deposits.add(d);
        return d;
    }

    /** Money sent out of or back into an account by an outside payment service. */
    synchronized Txn postPayment(Account a, BigDecimal amount, String description) {
        if (amount.signum() < 0 && a.balance.compareTo(amount.negate()) < 0) {
            throw new BankException("Insufficient funds in " + a.name + ".");
        }
        return post(a, LocalDate.now(), description, amount, null, amount.signum() < 0 ? a.id : null, amount.signum() < 0 ? null : a.id);
    }

    /** A cash-out code for an ATM: the amount is held (debited) now and given back if the code expires unused. */
    synchronized Withdrawal withdraw(Account a, BigDecimal amount, String message) {
        if (amount == null || amount.signum() <= 0 || amount.remainder(new BigDecimal("20")).signum() != 0) {
            throw new BankException("The amount must be a multiple of $20.00.");
        }
        if (a.isLoan() || a.balance.compareTo(amount) < 0) {
            throw new BankException("Insufficient funds in " + a.name + ".");
        }
        Withdrawal w = new Withdrawal(String.format("%08d", random.nextInt(100_000_000)), a.id, amount, message,
                java.time.Instant.now().plusSeconds(30 * 60));
        post(a, LocalDate.now(), "Cardless withdrawal hold", amount.negate(), null, a.id, null);
        a.member.withdrawals.add(w);
        return w;
    }

    /** Expires unused cash-out codes and gives their held amounts back. */
    synchronized void expireWithdrawals(Member m) {
        for (Withdrawal w : m.withdrawals) {
            if ("PENDING".equals(w.status) && java.time.Instant.now().isAfter(w.expires)) {
                w.status = "FAILED";
                Account a = account(m, w.accountId);
                post(a, LocalDate.now(), "Cardless withdrawal expired", w.amount, null, null, a.id);
            }
        }
    }

    /** Replaces a lost or damaged card with a new one; a new number when the old one is lost. */
    synchronized Card reorder(Member m, Card old, boolean newNumber) {
        String digits = newNumber ? String.format("%04d", random.nextInt(10_000)) : old.number.substring(old.number.length() - 4);
        Card c = new Card(nextId("C"), old.type, old.holder, old.number.substring(0, 15) + digits,
                LocalDate.now().plusYears(4).format(java.time.format.DateTimeFormatter.ofPattern("MM/yy")),
                old.dailyLimit.toPlainString(), old.maximumLimit.toPlainString());
        m.cards.set(m.cards.indexOf(old), c);
        return c;
    }

    /** Stops checks first..last of an account: refused when one of them is already stopped or has been paid. */
    synchronized StopPayment stop(Account a, long first, long last, BigDecimal amount, String payee, String reason) {
        if (first <= 0 || last < first) {
            throw new BankException("Enter a valid check number.");
        }
        for (StopPayment s : a.member.stops) {
            if (s.accountId.equals(a.id) && first <= s.last && last >= s.first) {
                throw new BankException("A stop payment already exists for check " + Math.max(first, s.first) + ".");
            }
        }
        for (Txn t : a.transactions) {
            for (long n = first; n <= last; n++) {
                if (t.description.equals("Check " + n)) {
                    throw new BankException("Check " + n + " has already been paid.");
                }
            }
        }
        StopPayment s = new StopPayment(a.id, first, last, amount, payee, reason);
        a.member.stops.add(s);
        return s;
    }

    /** Skips a loan's next payment: the fee is taken from the fee account and the due date moves a month on. */
    synchronized LocalDate skipPayment(Account loan, Account feeAccount, BigDecimal fee) {
        if (!loan.isLoan() || loan.skipped) {
            throw new BankException(loan.name + " is not eligible to skip a payment.");
        }
        if (!"ACCEPTED".equals(loan.skipAgreement)) {
            throw new BankException("The skip-a-pay agreement must be accepted first.");
        }
        if (fee.signum() > 0) {
            if (feeAccount.isLoan() || feeAccount.balance.compareTo(fee) < 0) {
                throw new BankException("Insufficient funds in " + feeAccount.name + " for the fee.");
            }
            post(feeAccount, LocalDate.now(), "Skip-a-pay fee for " + loan.name, fee.negate(), null, feeAccount.id, loan.id);
        }
        loan.skipped = true;
        loan.dueDate = loan.dueDate.plusMonths(1);
        return loan.dueDate;
    }

    private Txn post(Account a, LocalDate date, String description, BigDecimal amount, String checkImageId) {
        return post(a, date, description, amount, checkImageId, amount.signum() < 0 ? a.id : null, amount.signum() < 0 ? null : a.id);
    }

    private Txn post(Account a, LocalDate date, String description, BigDecimal amount, String checkImageId, String source, String destination) {
        a.balance = a.balance.add(amount);
        Txn t = new Txn(nextId("T"), date, description, amount, a.balance, checkImageId, source, destination);
        a.transactions.add(0, t);
        return t;
    }

    private Member member(String number, String name) {
        Member m = new Member(number, name, token(), token());
        members.put(number, m);
        return m;
    }

    private void account(Member m, String type, String name, String id, String opening) {
        m.accounts.add(new Account(m, id, type, name, new BigDecimal(opening)));
    }

    private void user(String id, String password, String email, String phone, boolean otp, Member... ms) {
        User u = new User(id, password, email, phone, otp);
        u.members.addAll(List.of(ms));
        users.put(id, u);
    }

    static String money(BigDecimal amount) {
        String s = new DecimalFormat("$#,##0.00").format(amount.abs().setScale(2, RoundingMode.HALF_UP));
        return amount.signum() < 0 ? "-" + s : s;
    }

    static final class BankException extends RuntimeException {
        BankException(String message) {
            super(message);
        }
    }
}
