// Stand-in for the live-chat side of the middleware (LiveChatService) and its chat server (/livechat/channel/...), relaying into the Twilio stand-in.
// The server side plays the agent: it answers each member message from the member's accounts in the in-memory bank, and resolve() ends a chat as an agent does.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.twilio.conversations.ChatStore;

import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

public final class LiveChat {
    /** The agent's identity on the chat service and the name the member sees. */
    static final String AGENT = "agent.jamie", AGENT_NAME = "Jamie Rivera";
    /** How long the agent takes to answer a member's message; a run may change it. */
    public volatile long answerDelayMs = 1500;
    /** The kinds of system event the chat server knows (a client's kind is matched to them whatever its letter case). */
    private static final List<String> EVENTS = List.of("IncomingCall", "CallAccepted", "CallDeclined", "CallEnded", "CallCanceled",
            "WorkflowTimeout", "SpecialistManualResolve");
    private static final java.util.concurrent.ScheduledExecutorService AGENT_DESK = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in-agent");
        t.setDaemon(true);
        return t;
    });

    /** One member's chat channel: its Twilio conversation, the chat-server token, and the messages sent through the server. */
    private static final class Channel {
        final String globalId, twilioId, userId;
        String token;
        final List<ObjectNode> messages = new ArrayList<>();
        final List<ObjectNode> ratings = new ArrayList<>();

        Channel(String globalId, String twilioId, String userId, String token) {
            this.globalId = globalId;
            this.twilioId = twilioId;
            this.userId = userId;
            this.token = token;
        }
    }

    private final Map<String, Channel> channels = new LinkedHashMap<>();

    /** LiveChatService on the middleware. */
    Reply service(Bank bank, User user, String path) {
        switch (path) {
            case "Settings": {
                ObjectNode n = obj().put("LiveChatMwUrl", StandInServer.baseUrl()).put("Availability", "Available");
                ObjectNode rating = n.putObject("RatingSettings").put("IsEnabled", true);
                ObjectNode q = rating.putArray("Questions").addObject().put("Question", "How did we do?");
                q.putArray("Rates").addObject().put("Rate", 5).put("Question", "Great");
                ArrayNode rateMessages = rating.putArray("RateMessages");
                rateMessages.addObject().put("Rate", 1).put("Message", "We are sorry to hear that.");
                rateMessages.addObject().put("Rate", 5).put("Message", "Thank you for rating your chat!");
                return Reply.json(n);
            }
            case "Channel/Join": {
                Channel c = channel(user);
                if (c == null) {
                    c = new Channel(bank.nextId("GC"), bank.nextId("CH"), user.userId, bank.token());
                    channels.put(c.globalId, c);
                }
                return Reply.json(obj().put("TwilioChannelId", c.twilioId).put("GlobalChannelId", c.globalId)
                        .put("TwilioToken", twilioToken(bank, user.userId)).put("LiveChatMWToken", c.token));
            }
            case "RenewToken": {
                Channel c = channel(user);
                if (c == null) {
                    return Reply.error("GeneralError", "404", "There is no chat to renew.");
                }
                c.token = bank.token();
                return Reply.json(obj().put("TwilioToken", twilioToken(bank, user.userId)).put("LiveChatMWToken", c.token));
            }
            default:
                return Reply.fail(404, "NotFound", "LiveChatService has no " + path);
        }
    }

    /** The chat server, reached at <LiveChatMwUrl>/livechat/channel/...; the chat token comes in X-AST-ContactCenter-Auth-Token. */
    Reply chatServer(Bank bank, String path, String token, JsonNode body) {
        Channel c = channels.get(Middleware.text(body, "GlobalChannelId"));
        if (c == null) {
            c = channels.values().stream().filter(x -> x.twilioId.equals(Middleware.text(body, "TwilioChannelId"))).findFirst().orElse(null);
        }
        if (path.equals("/livechat/channel/rate")) {
            c = channels.get(Middleware.text(body, "MessageGlobalChannelId"));
        }
        if (c == null || token == null || !token.equals(c.token)) {
            return Reply.fail(401, "Unauthorized", "The chat session has expired.");
        }
        switch (path) {
            case "/livechat/channel/messages/add":
            case "/livechat/channel/messages/system/add": {
                boolean system = path.contains("system");
                String attributes = Middleware.text(body, "Attributes");
                if (system && Middleware.text(body, "MessageType") != null) {
                    // A system event's kind comes beside its attributes; the server types the event's message with it.
                    try {
                        ObjectNode typed = attributes == null ? obj() : (ObjectNode) StandInServer.JSON.readTree(attributes);
                        String kind = Middleware.text(body, "MessageType");
                        attributes = typed.put("Type", EVENTS.stream().filter(kind::equalsIgnoreCase).findFirst().orElse(kind)).toString();
                    } catch (java.io.IOException e) {
                        return Reply.fail(400, "BadRequest", "The event's attributes are not JSON.");
                    }
                }
                add(bank, c, system ? "system" : c.userId, system ? null : Middleware.text(body, "Body"), attributes);
                if (!system) {
                    // The agent reads the question and answers a moment later, as a person at the other end does.
                    Channel chat = c;
                    String question = Middleware.text(body, "Body");
                    AGENT_DESK.schedule(() -> {
                        synchronized (bank) {
                            add(bank, chat, AGENT, answer(bank.user(chat.userId), question),
                                    obj().put("IsSpecialist", true).put("FromName", AGENT_NAME).toString());
                        }
                    }, answerDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                return new Reply(204, "application/json", new byte[0]);
            }
            case "/livechat/channel/messages": {
                JsonNode selectors = Request.field(body, "MessageSelectors");
                ArrayNode list = StandInServer.arr();
                for (ObjectNode m : c.messages) {
                    boolean wanted = selectors == null || selectors.size() == 0;
                    for (JsonNode s : selectors == null ? StandInServer.arr() : selectors) {
                        wanted |= m.get("Id").asText().equals(Middleware.text(s, "Id"))
                                || m.get("TimeStamp").asText().compareTo(String.valueOf(Middleware.text(s, "TimeStamp"))) > 0;
                    }
                    if (wanted) {
                        list.add(m);
                    }
                }
                return Reply.json(obj().set("Messages", list));
            }
            case "/livechat/channel/call/join":
                return Reply.json(obj().put("AccessToken", bank.token()).put("RoomId", "RM" + c.globalId));
            case "/livechat/channel/rate":
                c.ratings.add((ObjectNode) body);
                return new Reply(204, "application/json", new byte[0]);
            default:
                return Reply.fail(404, "NotFound", "The chat server has no " + path);
        }
    }

    private Channel channel(User user) {
        return channels.values().stream().filter(c -> c.userId.equals(user.userId)).findFirst().orElse(null);
    }

    /** Keeps a message on the chat server; the chat service carries its id, with the sender's message id and its time. */
    private static void add(Bank bank, Channel c, String author, String text, String attributes) {
        String stamp = Instant.now().toString();
        ObjectNode m = obj().put("Id", bank.nextId("MSG")).put("Body", text).put("Attributes", attributes).put("TimeStamp", stamp);
        c.messages.add(m);
        ObjectNode twilio = obj().put("timeStamp", stamp);
        try {
            JsonNode sent = attributes == null ? null : StandInServer.JSON.readTree(attributes);
            if (Request.field(sent, "ClientMessageId") != null) {
                twilio.put("clientMessageId", Request.field(sent, "ClientMessageId").asText());
            }
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Attributes are not JSON: " + attributes, e);
        }
        ChatStore.addMessage(c.twilioId, author, m.get("Id").asText(), twilio.toString());
    }

    /** The agent's answer: the balances of the member's accounts the message names (all of them for a balance question). */
    private static String answer(User user, String question) {
        String q = String.valueOf(question).toLowerCase(Locale.US);
        List<String> named = new ArrayList<>(), all = new ArrayList<>(), names = new ArrayList<>();
        for (Bank.Member m : user.members) {
            for (Bank.Account a : m.accounts) {
                BigDecimal shown = a.isLoan() ? a.balance.abs() : a.balance;
                String line = a.name + " (" + a.id + ") " + (a.isLoan() ? "owes " : "has ") + NumberFormat.getCurrencyInstance(Locale.US).format(shown);
                all.add(line);
                names.add(a.name);
                if (q.contains(a.name.toLowerCase(Locale.US))) {
                    named.add(line);
                }
            }
        }
        if (!named.isEmpty()) {
            return String.join("; ", named) + ".";
        }
        if (q.contains("balance")) {
            return String.join("; ", all) + ".";
        }
        return "I can check your accounts for you: " + String.join(", ", names) + ". Which one do you mean?";
    }

    /** A Twilio access token (a JWT) whose identity grant is the member's user id. */
    private static String twilioToken(Bank bank, String identity) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The payload holds only iss, sub and the identity grant, with no exp claim, unlike a
        // Twilio access token, which always carries an expiry time.
        ObjectNode payload = obj().put("iss", "stand-in").put("sub", "chat");
        payload.putObject("grants").put("identity", identity);
        return header + "." + bank.sign(payload.toString());
    }

    /** The agent resolves the member's chat: the chat server sends the resolve event that asks the member to rate the chat. */
    public void resolve(String userId) {
        Bank bank = StandInServer.bank();
        synchronized (bank) {
            Channel c = channels.values().stream().filter(x -> x.userId.equalsIgnoreCase(userId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException(userId + " has no chat"));
            add(bank, c, "system", "The chat was resolved by " + AGENT_NAME + ".", obj().put("Type", "SpecialistManualResolve")
                    .put("FromName", AGENT_NAME).put("Timestamp", Instant.now().toString()).toString());
        }
    }

    /** The agent calls the member from the chat: the chat server sends the incoming video call event, naming the call's room. */
    public void callMember(String userId) {
        Bank bank = StandInServer.bank();
        synchronized (bank) {
            Channel c = channels.values().stream().filter(x -> x.userId.equalsIgnoreCase(userId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException(userId + " has no chat"));
            add(bank, c, "system", AGENT_NAME + " is calling you.", obj().put("Type", "IncomingCall").put("FromName", AGENT_NAME)
                    .put("RoomId", "RM" + c.globalId).put("Timestamp", Instant.now().toString()).toString());
        }
    }

    /** The call events of the member's chat (the Type of each message's attributes that has one), oldest first, as the agent sees them. */
    public List<String> events(String userId) {
        synchronized (StandInServer.bank()) {
            List<String> events = new ArrayList<>();
            channels.values().stream().filter(x -> x.userId.equalsIgnoreCase(userId)).findFirst().ifPresent(c -> c.messages.forEach(m -> {
                try {
                    JsonNode type = m.hasNonNull("Attributes") ? Request.field(StandInServer.JSON.readTree(m.get("Attributes").asText()), "Type") : null;
                    if (type != null && !type.isNull()) {
                        events.add(type.asText());
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }));
            return events;
        }
    }

    /** The ratings the member's chat received. */
    public List<ObjectNode> ratings(String userId) {
        synchronized (StandInServer.bank()) {
            return channels.values().stream().filter(x -> x.userId.equalsIgnoreCase(userId)).findFirst()
                    .map(c -> new ArrayList<>(c.ratings)).orElse(new ArrayList<>());
        }
    }
}
