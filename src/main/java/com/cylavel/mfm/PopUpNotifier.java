/*
 * Shows institution pop-up messages one at a time in a dialog before continuing with a caller's
 * action. fetchAndShow loads messages in a background task, either from the service config's
 * inline list or by fetching and parsing a remote document, and stores them in static state.
 * runWithNotifications then takes one message per call from a queue that is refilled from that
 * list. The dialog's don't-show checkbox clears the static showNotifications flag, which stops
 * both showing and loading for the rest of the process.
 */
package com.cylavel.mfm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.inject.Inject;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.http.RequestBuilder;
import com.cylavel.mfm.dialog.DialogBuilder;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import javax.inject.Singleton;

/**
 * Shows the pop-up notifications configured for the institution.
 */
@Singleton
public class PopUpNotifier {

    /**
     * Dialog with an OK button, one message and a don't-show checkbox. Dismissing it updates the
     * static flag and runs the follow-up action.
     */
    private static class PopUpNotificationDialog extends DialogBuilder {

        final CharSequence message;

        final Runnable onDismiss;

        PopUpNotificationDialog(CharSequence message, Runnable onDismiss) {
            addOkButton();
            this.message = message;
            this.onDismiss = onDismiss;
        }

        CheckBox dontShowCheckBox;

        @Override
        protected void addMessageView(ViewGroup target) {
            View checkboxView = ViewListeners.inflateStyledView(R.layout.pop_up_notification_dialog, null);
            ((TextView) checkboxView.findViewById(R.id.popUpInfoLabel)).setText(message);
            // Kept so that onResult can read the checkbox; onResult relies on addMessageView
            // having run first.
            dontShowCheckBox = (CheckBox) checkboxView.findViewById(R.id.checkbox_dont_show);
            target.addView(checkboxView);
        }

        @Override
        protected void onResult(Object component) {
            // An unchecked box keeps notifications on. A checked box turns them off for the whole
            // process, because the flag is static.
            showNotifications = !dontShowCheckBox.isChecked();
            LangUtils.runIfPresent(onDismiss);
        }
    }

    /**
     * Current message list, replaced as a whole by applyMessages and used to refill the queue.
     */
    private static final Collection<String> SHOWN_MESSAGES = new ArrayList<>();

    /**
     * Messages still to show in the current round; it is emptied whenever the list changes.
     */
    private static final Queue<String> messageQueue = new LinkedList<>();

    private static boolean showNotifications = true;

    /**
     * Raw text of the last fetched remote document. A new fetch is compared with it so that
     * parsing is skipped when nothing changed.
     */
    private String lastMessageHash; // last loaded notifications

    @Inject
    private PopUpNotifier() {
    }

    /**
     * Shows the next notification and runs {@code nextAction} once it is dismissed,
     * or runs {@code nextAction} right away if there is nothing to show.
     */
    public static void runWithNotifications(Runnable nextAction) {
        // If pop-ups are disabled or the user opted out, the action runs at once.
        if (!MfmApp.getServiceConfig().popUpNotificationsEnabled || !showNotifications) {
            LangUtils.runIfPresent(nextAction);
            return;
        }

        if (messageQueue.isEmpty()) {
            if (SHOWN_MESSAGES.isEmpty()) {
                LangUtils.runIfPresent(nextAction);
                return;
            }
            // With the list [A, B], successive calls show A, then B, then A again once the queue
            // runs dry, so the messages cycle instead of stopping.
            messageQueue.addAll(SHOWN_MESSAGES);
        }

        // nextAction runs only when this dialog is dismissed.
        new PopUpNotificationDialog(messageQueue.poll(), nextAction).show();
    }

    /**
     * Loads the pop-up notifications in the background, if any.
     */
    public void fetchAndShow() {
        final InstitutionSettings institution = MfmApp.getInstitution();
        // The institution is read on the calling thread and captured by the task, which runs
        // applyMessages on the executor.
        new ListenableTask() {
            @Override
            protected void doInBackground() {
                try {
                    applyMessages(institution);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    private void applyMessages(InstitutionSettings institution) {
        if (institution == null || !institution.serviceConfig.popUpNotificationsEnabled || !showNotifications) {
            return;
        }

        if (institution.serviceConfig.popUpNotifications.url == null) {
            // Inline messages replace the list only when they differ from it, so an unchanged list
            // keeps its place in the queue.
            if (!SHOWN_MESSAGES.equals(institution.serviceConfig.popUpNotifications.messages)) {
                messageQueue.clear();
                SHOWN_MESSAGES.clear();
                SHOWN_MESSAGES.addAll(institution.serviceConfig.popUpNotifications.messages);
            }
            return;
        }

        // Blocking network fetch, called here only from the background task.
        String rawModel = new RequestBuilder(institution.serviceConfig.popUpNotifications.url).executeForString();

        // An identical response leaves the list and the queue as they are.
        if (rawModel.equals(lastMessageHash)) { // message not changed
            return;
        }

        ConfigNode root = ConfigNode.parse(rawModel);

        Collection<String> messages = new ArrayList<>();
        // Each child node named message adds its text, in document order.
        for (ConfigNode branch : ConfigNode.children(root, "message")) {
            messages.add(branch.text);
        }

        messageQueue.clear();
        SHOWN_MESSAGES.clear();
        SHOWN_MESSAGES.addAll(messages);

        // This is recorded only after a successful parse, so a document that failed to parse is
        // parsed again on the next fetch.
        lastMessageHash = rawModel;
    }
}
