// Stand-in for the middleware's CardControlService: the member's cards (on/off, daily limit, lost, reorder, activation, PIN, billing address) and travel notices.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;

import stubs.server.Bank.Card;
import stubs.server.Bank.Member;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.arr;
import static stubs.server.StandInServer.obj;

final class CardControls {
    private static final String CANNOT_ENABLE = "A card reported lost can not be turned on.";
    private static final String BAD_PIN = "A PIN is 4 digits, not all the same and not in a row.";
    private static final String PENDING = "activation.", ADDRESS = "billingAddress.";

    private CardControls() {
    }

    static Reply handle(Bank bank, User user, Member m, String path, Request r) {
        switch (path) {
            case "Settings":
                return Reply.json(settings(user, m));
            case "Travels":
                return travels(m);
            case "Card/SetStatus": {
                Card c = card(m, r.text("CardId"));
                boolean on = Boolean.parseBoolean(r.text("Status"));
                if (on && c.lost) {
                    return Reply.error("GeneralError", "400", CANNOT_ENABLE);
                }
                if (on && user.settings.containsKey(PENDING + c.id)) {
                    return Reply.error("GeneralError", "400", "Activate the new card before turning it on.");
                }
                c.enabled = on;
                return Reply.json(obj().set("Card", card(user, c)));
            }
            case "Card/SetDailyLimit": {
                Card c = card(m, r.text("CardId"));
                BigDecimal limit = AccountsApi.amount(r.text("Limit"));
                if (limit == null || limit.signum() <= 0 || limit.compareTo(c.maximumLimit) > 0) {
                    return Reply.error("GeneralError", "400", "The daily limit must be between $0.01 and " + Bank.money(c.maximumLimit) + ".");
                }
                c.dailyLimit = limit;
                return Reply.json(obj().set("Card", card(user, c)));
            }
            case "Card/MarkLost": {
                Card c = card(m, r.text("CardId"));
                c.lost = true;
                c.enabled = false;
                return Reply.ok();
            }
            case "Card/ReorderNew":
            case "Card/ReorderSame": {
                Card c = card(m, r.text("CardId"));
                Card next = bank.reorder(m, c, path.endsWith("New"));
                // The new card comes by mail and stays off until the member activates it.
                next.enabled = false;
                user.settings.put(PENDING + next.id, "Y");
                return Reply.ok();
            }
            case "ActivateCard": {
                String number = String.valueOf(r.text("CardNumber")).replaceAll("\\D", "");
                if (number.length() < 15 || !String.valueOf(r.text("Cvv2")).matches("\\d{3}")) {
                    return Reply.error("VALIDATION_ERROR", "400", "Enter the card number and the 3-digit security code.");
                }
                String pin = r.text("Pin");
                if (pin != null && !pin.isEmpty() && !validPin(pin)) {
                    return Reply.error("VALIDATION_ERROR", "400", BAD_PIN);
                }
                for (Card c : m.cards) {
                    if (user.settings.containsKey(PENDING + c.id) && number.endsWith(c.number.substring(c.number.length() - 4))) {
                        user.settings.remove(PENDING + c.id);
                        c.enabled = true;
                        if (pin != null && !pin.isEmpty()) {
                            user.settings.put("pin." + c.id, Integer.toHexString(pin.hashCode()));
                        }
                        return Reply.json(settings(user, m));
                    }
                }
                return Reply.error("GeneralError", "404", "No card awaiting activation has that number.");
            }
            case "Card/SetPin": {
                Card c = card(m, r.text("CardId"));
                if (!String.valueOf(r.text("Cvv2")).matches("\\d{3}")) {
                    return Reply.error("VALIDATION_ERROR", "400", "Enter the 3-digit security code.");
                }
                if (!validPin(String.valueOf(r.text("Pin")))) {
                    return Reply.error("VALIDATION_ERROR", "400", BAD_PIN);
                }
                user.settings.put("pin." + c.id, Integer.toHexString(r.text("Pin").hashCode()));
                return Reply.ok();
            }
            case "Card/SetBillingAddress": {
                Card c = card(m, r.text("CardId"));
                JsonNode a = Request.field(r.body, "BillingAddress");
                if (c.lost) {
                    return Reply.error("GeneralError", "400", "A card reported lost can not be changed.");
                }
                for (String f : new String[]{"Line1", "City", "State", "Zip"}) {
                    String v = Middleware.text(a, f);
                    if (v == null || v.isBlank()) {
                        return Reply.error("VALIDATION_ERROR", "400", "Enter the billing address: " + f + " is missing.");
                    }
                }
                user.settings.put(ADDRESS + c.id, a.toString());
                return Reply.json(settings(user, m));
            }
            case "Visa/MLC/Enroll":
            case "Visa/MLC/Deenroll":
                card(m, r.text("CardId"));
                user.settings.put("mlc." + r.text("CardId"), path.endsWith("/Enroll") ? "Y" : "N");
                return Reply.json(obj().put("MessageSeverity", "Info"));
            case "Travels/Add":
            case "Travels/Modify": {
                JsonNode t = Request.field(r.body, "Travel");
                String error = validate(m, t);
                if (error != null) {
                    return Reply.error("VALIDATION_ERROR", "400", error);
                }
                ObjectNode travel = ((ObjectNode) t).deepCopy();
                travel.remove("Ssn");
                travel.remove("Cvv2");
                if (path.endsWith("Add")) {
                    travel.put("TravelId", bank.nextId("TR")).put("Editable", true);
                    m.travels.add(travel);
                } else {
                    int i = travelIndex(m, Middleware.text(t, "TravelId"));
                    if (i < 0) {
                        return Reply.error("GeneralError", "404", "The travel notice was not found.");
                    }
                    m.travels.set(i, travel.put("Editable", true));
                }
                return travels(m);
            }
            case "Travels/Delete": {
                int i = travelIndex(m, r.text("TravelId"));
                if (i >= 0) {
                    m.travels.remove(i);
                }
                return travels(m);
            }
            default:
                return Reply.fail(404, "NotFound", "CardControlService has no " + path);
        }
    }

    private static String validate(Member m, JsonNode t) {
        if (t == null || !t.isObject()) {
            return "The travel notice is missing.";
        }
        try {
            LocalDate begin = LocalDate.parse(Middleware.text(t, "BeginDateUtc").substring(0, 10));
            LocalDate end = LocalDate.parse(Middleware.text(t, "EndDateUtc").substring(0, 10));
            if (end.isBefore(begin) || end.isBefore(LocalDate.now())) {
                return "The travel dates are not valid.";
            }
        } catch (RuntimeException e) {
            return "Enter the travel dates.";
        }
        JsonNode destinations = Request.field(t, "Destinations"), cards = Request.field(t, "CardIds");
        if (destinations == null || destinations.size() == 0) {
            return "Add at least one destination.";
        }
        if (cards == null || cards.size() == 0) {
            return "Choose at least one card.";
        }
        for (JsonNode id : cards) {
            if (m.cards.stream().noneMatch(c -> c.id.equals(id.asText()))) {
                return "A chosen card was not found.";
            }
        }
        return null;
    }

    private static boolean validPin(String pin) {
        return pin.matches("\\d{4}") && !pin.matches("(\\d)\\1{3}") && !"0123456789".contains(pin) && !"9876543210".contains(pin);
    }

    private static int travelIndex(Member m, String id) {
        for (int i = 0; i < m.travels.size(); i++) {
            if (m.travels.get(i).path("TravelId").asText().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static Reply travels(Member m) {
        ArrayNode list = arr();
        m.travels.forEach(list::add);
        return Reply.json(obj().set("Travels", list));
    }

    private static Card card(Member m, String id) {
        for (Card c : m.cards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        throw new Bank.BankException("The card was not found.");
    }

    private static ObjectNode card(User user, Card c) {
        ObjectNode n = obj().put("Id", c.id).put("CardType", c.type).put("CardTypeName", c.type.equals("VISA") ? "Visa Debit" : "Mastercard Credit")
                .put("Cardholder", c.holder).put("Number", c.number).put("ExpirationDate", c.expiration);
        ObjectNode f = n.putObject("Features");
        f.putObject("DailyLimit").put("IsEnabled", true).put("IsEditable", !c.lost).put("Current", c.dailyLimit).put("Maximum", c.maximumLimit);
        f.putObject("Status").put("IsEnabled", c.enabled).put("IsEditable", !c.lost && !user.settings.containsKey(PENDING + c.id));
        f.putObject("ReorderNew").put("IsEnabled", true);
        f.putObject("ReorderSame").put("IsEnabled", !c.lost);
        f.putObject("MarkLost").put("IsEnabled", !c.lost);
        f.putObject("Travels").put("IsEnabled", !c.lost);
        ObjectNode address = f.putObject("BillingAddress").put("IsEnabled", true).put("IsEditable", !c.lost);
        try {
            address.set("Address", StandInServer.JSON.readTree(user.settings.getOrDefault(ADDRESS + c.id,
                    "{\"Line1\":\"12 Lake Street\",\"City\":\"Lakeside\",\"State\":\"MN\",\"Country\":\"US\",\"Zip\":\"55000\"}")));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        f.putObject("ChangePin").put("Mode", "NATIVE").putArray("Validation").add("CVV");
        return n;
    }

    private static ObjectNode settings(User user, Member m) {
        ObjectNode n = obj();
        ObjectNode s = n.putObject("Settings");
        ObjectNode cs = s.putObject("Cards").put("CardCanNotBeEnabledMessage", CANNOT_ENABLE);
        cs.putObject("ChangePin").put("Phone", user.phone).put("DisplayedPhone", user.phone);
        if (m.cards.stream().anyMatch(c -> user.settings.containsKey(PENDING + c.id))) {
            ObjectNode kind = cs.putObject("Activate").putArray("Kinds").addObject().put("Kind", "Activate your new card").put("Source", "MAIL")
                    .put("Pin", "OPTIONAL");
            kind.putArray("Validation").add("CVV");
        }
        ObjectNode t = s.putObject("Travels").put("NewTravelAsTab", false).put("Disclaimer", "Tell us before you travel so your cards keep working.");
        ObjectNode tf = t.putObject("Features");
        tf.putObject("Add").put("IsEnabled", true);
        tf.putObject("Delete").put("IsEnabled", true);
        tf.putObject("Modify").put("IsEnabled", true);
        tf.putObject("Destination").put("Type", "INTERNATIONAL_AND_DOMESTIC");
        tf.putObject("Purpose").put("IsEnabled", true).put("IsEditable", true);
        tf.putObject("PreferredContact").put("IsEnabled", true).put("IsEditable", true);
        t.putArray("Validation");
        t.putObject("Limits").put("MaxCards", m.cards.size()).put("MaxCountries", 5).put("MaxStates", 5);
        ObjectNode d = s.putObject("Dictionaries");
        pairs(d.putArray("Purposes"), "VAC", "Vacation", "BUS", "Business");
        pairs(d.putArray("ContactReasons"), "EMG", "Emergency", "OTH", "Other");
        pairs(d.putArray("States"), "MN", "Minnesota", "WI", "Wisconsin", "CA", "California", "NY", "New York");
        pairs(d.putArray("Countries"), "US", "United States", "CA", "Canada", "MX", "Mexico", "FR", "France");
        d.putArray("AuthorizedContacts");
        d.putObject("PreferredContact").put("Email", user.email).put("Phone", user.phone);
        ArrayNode cards = n.putArray("Cards");
        m.cards.forEach(c -> cards.add(card(user, c)));
        return n;
    }

    private static void pairs(ArrayNode list, String... codeName) {
        for (int i = 0; i < codeName.length; i += 2) {
            list.addObject().put("Code", codeName[i]).put("Name", codeName[i + 1]);
        }
    }
}
