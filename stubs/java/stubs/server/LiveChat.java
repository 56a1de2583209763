// Stand-in for the live-chat side of the middleware (LiveChatService) and its chat server (/livechat/channel/...), relaying into the Twilio stand-in.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.twilio.conversations.ChatStore;

import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class LiveChat {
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
                rating.putArray("RateMessages").addObject().put("Rate", 1).put("Message", "We are sorry to hear that.");
                return Reply.json(n);
            }
            case "Channel/Join": {
                Channel c = channel(user);
                if (c == null) {
                    c = new Channel(bank.nextId("GC"), bank.nextId("CH"), user.userId, bank.token());
                    channels.put(c.globalId, c);
                }
                return Reply.json(obj().put("TwilioChannelId", c.twilioId).put("GlobalChannelId", c.globalId)
                        .put("TwilioToken", bank.token()).put("LiveChatMWToken", c.token));
            }
            case "RenewToken": {
                Channel c = channel(user);
                if (c == null) {
                    return Reply.error("GeneralError", "404", "There is no chat to renew.");
                }
                c.token = bank.token();
                return Reply.json(obj().put("TwilioToken", bank.token()).put("LiveChatMWToken", c.token));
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
                String attributes = Middleware.text(body, "Attributes");
                ObjectNode m = obj().put("Id", bank.nextId("MSG")).put("Body", Middleware.text(body, "Body"))
                        .put("Attributes", attributes).put("TimeStamp", Instant.now().toString());
                c.messages.add(m);
                ChatStore.addMessage(c.twilioId, path.contains("system") ? "system" : c.userId, m.get("Body").asText(""),
                        attributes == null ? "{}" : attributes);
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
}
