// Stand-in for the middleware's configurable wizards: the sign-in wizard (rest/getState, submitStep, reset) and ConfigurableWizardService.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import stubs.server.Bank.Session;
import stubs.server.Bank.User;
import stubs.server.StandInServer.Reply;
import stubs.server.StandInServer.Request;

import static stubs.server.StandInServer.obj;

final class Wizards {
    static final String LOGIN = "Login";
    static final String SECURITY_PHRASE = "SecurityPhrase";
    /** The hash of the sign-in wizard's first step: it names the step's version, so a copy the app kept stays valid. */
    static final String LOGIN_FIRST_HASH = "login-first-step-v1";

    /** A step: id, name, description, then fields as {id, label, type, mode, minLength, maxLength}. */
    private static final class Step {
        final String id, name, description;
        final String[][] fields;

        Step(String id, String name, String description, String[]... fields) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.fields = fields;
        }
    }

    /** The sign-in wizard: the app keeps its first step (user name and login mode) between runs and submits it itself. */
    private static final List<Step> LOGIN_STEPS = List.of(
            new Step("UserNameEntry", "Sign In", "Enter your user ID.", new String[]{"UserName", "User ID", "TextFieldInfo", "REQUIRED", "1", "32"},
                    new String[]{"LoginMode", "Login mode", "HiddenFieldInfo", "REQUIRED", null, null}),
            new Step("PasswordEntry", "Sign In", "Enter your password.", new String[]{"Password", "Password", "PasswordFieldInfo", "REQUIRED", "1", "32"}));
    private static final List<Step> PHRASE_STEPS = List.of(
            new Step("PhraseEntry", "Security Phrase", "Choose a phrase we show you when you sign in.",
                    new String[]{"Phrase", "Security phrase", "PersonalSecurityPhraseFieldInfo", "REQUIRED", "4", "40"}),
            new Step("PhraseConfirm", "Security Phrase", "Your security phrase is set.", new String[]{"Saved", "Saved phrase", "LabelFieldInfo", "READONLY", null, null}));

    private Wizards() {
    }

    static Reply handle(Bank bank, Session s, String method, Request r) {
        String wizardId = r.text("WizardId");
        List<Step> steps = LOGIN.equalsIgnoreCase(wizardId) ? LOGIN_STEPS : SECURITY_PHRASE.equalsIgnoreCase(wizardId) ? PHRASE_STEPS : null;
        if (steps == null || (steps == LOGIN_STEPS) != (s.accessToken == null)) {
            return Reply.error("ExternalWizardUnavailableError", "404", "The wizard " + wizardId + " is not available.");
        }
        if (!steps.get(0).id.equals(s.wizardId == null ? null : firstStepOf(s.wizardId)) || method.equalsIgnoreCase("reset")) {
            s.wizardId = steps == LOGIN_STEPS ? LOGIN : SECURITY_PHRASE;
            s.wizardStep = 0;
            s.wizardValues.clear();
            s.stepHash = steps == LOGIN_STEPS ? LOGIN_FIRST_HASH : s.stepHash;
        }
        switch (method.toLowerCase()) {
            case "getstate":
                return Reply.json(obj().put("Session", s.id).set("Step", step(bank, s, steps)));
            case "reset":
                return Reply.json(obj().put("Session", s.id).put("WizardFinished", false).set("NextStep", step(bank, s, steps)));
            case "submitstep":
                return submit(bank, s, steps, r);
            default:
                return Reply.fail(404, "NotFound", "No wizard method " + method);
        }
    }

    private static String firstStepOf(String wizardId) {
        return (LOGIN.equals(wizardId) ? LOGIN_STEPS : PHRASE_STEPS).get(0).id;
    }

    private static Reply submit(Bank bank, Session s, List<Step> steps, Request r) {
        if (s.stepHash == null || !s.stepHash.equals(r.text("StepHash"))) {
            return Reply.error("WIZARD_STEPHASH_MISMATCH_ERROR", "409", "The wizard step has changed. Please start again.");
        }
        Step step = steps.get(s.wizardStep);
        JsonNode values = Request.field(r.body, "Values");
        ArrayNode errors = StandInServer.arr();
        for (String[] f : step.fields) {
            String value = null;
            for (JsonNode v : values == null ? StandInServer.arr() : values) {
                if (f[0].equalsIgnoreCase(Middleware.text(v, "FieldId"))) {
                    value = Middleware.text(v, "Value");
                }
            }
            if (f[3].equals("REQUIRED") && (value == null || value.isBlank())) {
                errors.addObject().put("PropertyName", f[0]).put("ErrorMessage", f[1] + " is required.");
            } else if (value != null && f[4] != null && (value.length() < Integer.parseInt(f[4]) || value.length() > Integer.parseInt(f[5]))) {
                errors.addObject().put("PropertyName", f[0]).put("ErrorMessage", f[1] + " must be " + f[4] + " to " + f[5] + " characters.");
            } else if (value != null) {
                s.wizardValues.put(f[0], value);
            }
        }
        if (errors.isEmpty() && step.id.equals("PasswordEntry")) {
            User u = bank.user(s.wizardValues.get("UserName"));
            if (u == null || !u.password.equals(s.wizardValues.get("Password"))) {
                errors.addObject().put("PropertyName", "Password").put("ErrorMessage", "The user ID or password is not correct.");
            } else {
                s.user = u;
                s.passwordOk = true;
                s.agreementOk = u.agreementAccepted;
            }
        }
        if (errors.isEmpty() && step.id.equals("UserNameEntry") && !"password".equalsIgnoreCase(s.wizardValues.get("LoginMode"))) {
            errors.addObject().put("PropertyName", "LoginMode").put("ErrorMessage", "This login mode is not offered.");
        }
        if (errors.isEmpty() && step.id.equals("PhraseEntry")) {
            s.user.settings.put("securityPhrase", s.wizardValues.get("Phrase"));
        }
        if (!errors.isEmpty()) {
            ObjectNode n = obj();
            ObjectNode e = n.putObject("Error").put("Type", "WIZARD_VALIDATION_ERROR").put("Code", "400").put("Message", "Please correct the fields.");
            e.putObject("Details").set("Errors", errors);
            return Reply.json(n);
        }
        s.wizardStep++;
        boolean finished = s.wizardStep >= steps.size();
        ObjectNode n = obj().put("Session", s.id).put("WizardFinished", finished);
        if (!finished) {
            n.set("NextStep", step(bank, s, steps));
        } else {
            s.wizardId = null;
            s.stepHash = null;
        }
        return Reply.json(n);
    }

    private static ObjectNode step(Bank bank, Session s, List<Step> steps) {
        Step step = steps.get(s.wizardStep);
        s.stepHash = steps == LOGIN_STEPS && s.wizardStep == 0 ? LOGIN_FIRST_HASH : bank.token();
        ObjectNode n = obj().put("Id", step.id).put("Name", step.name).put("Description", step.description).put("StepHash", s.stepHash)
                .put("IsFinal", s.wizardStep == steps.size() - 1);
        ArrayNode fields = n.putArray("Fields");
        for (String[] f : step.fields) {
            ObjectNode field = fields.addObject().put("Id", f[0]).put("Name", f[0]).put("Label", f[1]).put("FieldType", f[2])
                    .put("FieldBehaviorMode", f[3]).put("IsEnabled", !f[3].equals("READONLY"));
            if (f[4] != null) {
                field.put("MinLength", Integer.parseInt(f[4])).put("MaxLength", Integer.parseInt(f[5]));
            }
            String value = f[0].equals("Saved") ? s.user.settings.get("securityPhrase") : f[0].equals("Password") ? null : s.wizardValues.get(f[0]);
            if (value != null) {
                field.put("Value", value);
            }
        }
        n.putArray("Actions");
        return n;
    }
}
