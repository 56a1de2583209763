// Stand-in for the middleware's VideoChatService: specialist skills, video rooms with access tokens, call history and ratings.
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

public final class VideoChat {
    private static final String[][] SKILLS = {{"loans", "Loans", "Questions about loans and rates"},
            {"accounts", "Accounts", "Help with accounts and cards"}};
    private static final String[] RATE_QUESTIONS = {"How was the call quality?", "How helpful was the specialist?"};

    /** One call: its room, token and task, who took it, and its ratings. */
    private static final class Call {
        final String roomId, token, taskId, skill, user;
        final Instant started = Instant.now();
        boolean active = true;
        int rating;
        String ratingMessage;

        Call(String roomId, String token, String taskId, String skill, String user) {
            this.roomId = roomId;
            this.token = token;
            this.taskId = taskId;
            this.skill = skill;
            this.user = user;
        }
    }

    private final Map<String, Call> calls = new LinkedHashMap<>();

    Reply handle(Bank bank, User user, String path, Request r) {
        switch (path) {
            case "Settings": {
                ObjectNode n = obj().put("IsRateEnabled", true);
                ArrayNode skills = n.putArray("SpecialistSkills");
                for (String[] s : SKILLS) {
                    skills.addObject().put("Id", s[0]).put("Title", s[1]).put("Description", s[2]).put("Availability", availability(s[0]));
                }
                ObjectNode rating = n.putObject("RatingSettings").put("Question", "How was your call?");
                ArrayNode rates = rating.putArray("Rates");
                for (String q : RATE_QUESTIONS) {
                    rates.addObject().put("Question", q).put("Rate", 0);
                }
                ArrayNode messages = rating.putArray("RatingMessages");
                messages.addObject().put("Rating", 1).put("Message", "We are sorry. What went wrong?");
                messages.addObject().put("Rating", 5).put("Message", "Thank you!");
                return Reply.json(n);
            }
            case "Call/BySkillId":
            case "Call/BySpecialistId": {
                String skill = r.text("Id");
                if (path.endsWith("SkillId") && !"Available".equals(availability(skill))) {
                    return Reply.error("GeneralError", "409", "No specialist is available right now. Please try again later.");
                }
                Call c = new Call(bank.nextId("RM"), bank.token(), bank.nextId("TK"), path.endsWith("SkillId") ? skill : r.text("SkillTitle"), user.userId);
                calls.put(c.roomId, c);
                return Reply.json(obj().put("VideoRoomId", c.roomId).put("RoomAccessToken", c.token).put("TaskId", c.taskId));
            }
            case "Call/BySessionId": {
                Call c = calls.get(r.text("SessionId"));
                if (c == null || !c.active) {
                    return Reply.error("GeneralError", "404", "The call has ended.");
                }
                return Reply.json(obj().put("VideoRoomId", c.roomId).put("RoomAccessToken", c.token));
            }
            case "EndCall":
            case "CancelCall": {
                Call c = calls.get(r.text("VideoRoomId"));
                if (c != null) {
                    c.active = false;
                    if (path.equals("CancelCall")) {
                        calls.remove(c.roomId);
                    }
                }
                return Reply.ok();
            }
            case "Call/Rate": {
                Call c = calls.get(r.text("RoomId"));
                if (c == null) {
                    return Reply.error("GeneralError", "404", "The call was not found.");
                }
                c.rating = Request.field(r.body, "Rate") == null ? 0 : Request.field(r.body, "Rate").asInt();
                c.ratingMessage = r.text("RateMessage");
                return Reply.ok();
            }
            case "Calls": {
                ArrayNode list = StandInServer.arr();
                List<Call> mine = new ArrayList<>();
                calls.values().stream().filter(c -> c.user.equals(user.userId) && !c.active).forEach(mine::add);
                for (Call c : mine) {
                    ObjectNode h = list.addObject().put("SpecialistSkill", c.skill).put("SpecialistAvailability", availability(c.skill))
                            .put("CallDateUtc", c.started.toString()).put("SpecialistId", "SP" + c.skill).put("SpecialistName", "Jamie Rivera");
                    ArrayNode ratings = h.putArray("Ratings");
                    if (c.rating > 0) {
                        ratings.addObject().put("Question", "How was your call?").put("Rating", c.rating);
                    }
                }
                return Reply.json(obj().set("Calls", list));
            }
            default:
                return Reply.fail(404, "NotFound", "VideoChatService has no " + path);
        }
    }

    /** A skill's specialist is on a call while a call of that skill is active, else available. */
    private String availability(String skill) {
        for (Call c : calls.values()) {
            if (c.active && c.skill.equals(skill)) {
                return "OnCall";
            }
        }
        for (String[] s : SKILLS) {
            if (s[0].equals(skill)) {
                return "Available";
            }
        }
        return "Offline";
    }

    /** The member's calls, oldest first: skill, room, whether it is still on, and the rating it got ("loans RM12 ended 5 Helpful"). */
    public List<String> calls(String userId) {
        synchronized (StandInServer.bank()) {
            List<String> list = new ArrayList<>();
            for (Call c : calls.values()) {
                if (c.user.equalsIgnoreCase(userId)) {
                    list.add(c.skill + " " + c.roomId + " " + (c.active ? "on" : "ended") + " " + c.rating + " " + c.ratingMessage);
                }
            }
            return list;
        }
    }
}
