/*
 * Drives VoiceAssistantSliceProvider the way an assistant would. It binds slice URIs under SLICES,
 * flattens each slice into newline-joined text plus its first action, and checks the results at
 * three stages. Before setup, the account slice points the user to settings. After two accounts
 * are enabled in settings, with a balance shown for one, it lists those accounts. The transfer
 * slice then repeats the spoken transfer, and its action link opens the transfer confirm screen.
 * The texts buffer is shared across calls and must be cleared before each new slice.
 */
package com.cylavel.mfm.comms;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import androidx.slice.Slice;
import androidx.slice.SliceItem;

import com.cylavel.mfm.accounts.TransferConfirmActivity3;
import com.cylavel.mfm.settings.SettingsActivity;
import com.cylavel.mfm.testing.AppDriver;
import com.cylavel.mfm.voice_assistant.VoiceAssistantSliceProvider;
import com.cylavel.ofxclmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantSliceTest {
    /**
     * Authority and scheme of every slice URI that bind builds; the authority must match the one
     * the provider is set up with.
     */
    private static final String SLICES = "content://com.cylavel.ofxclmobile.slices";

    @Test
    public void accountSliceSendsTheUserToSettingsThenShowsTheAccountsSetUpThere() {
        // The phone has the Google app, whose assistant asks for the slices.
        ComponentName google = new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(google);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a MAIN/LAUNCHER filter registered, the package manager reports the assistant's app
        // as an installed, launchable activity.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(google, launcher);
        AppDriver app = AppDriver.signedIn();
        // Creates the provider and attaches it under the given authority, the same one used in
        // SLICES.
        VoiceAssistantSliceProvider provider = Robolectric.setupContentProvider(VoiceAssistantSliceProvider.class, "com.cylavel.ofxclmobile.slices");
        StringBuilder texts = new StringBuilder();
        PendingIntent action = find(bind(app, provider, "/account"), texts);
        assertTrue(texts.toString(), texts.toString().contains("Set up the voice assistant in the app's settings first."));
        // Before setup, the slice's action carries the settings deep link with its voice-assistant
        // query flags.
        assertEquals("https://mfm.example.com/SETTINGS?dlSource=va&vaUserRequired=false", Shadows.shadowOf(action).getSavedIntent().getDataString());

        app.menu("Settings");
        app.waitFor(SettingsActivity.class);
        app.toggle(R.id.settingsSwitchVoiceAssistant);
        // Checking and savings are offered to the assistant, checking with its balance.
        ListView accounts = app.view(R.id.settingsVoiceAssistantAccountsList);
        // Enables the first two rows; the later assertions rely on those rows being checking and
        // then savings.
        for (int row = 0; row < 2; row++) {
            app.tap(accounts.getChildAt(row).findViewById(R.id.voice_assistant_account_enabled));
        }
        // Only row 0 shows its balance, so the savings balance must stay out of the slice text.
        app.tap(accounts.getChildAt(0).findViewById(R.id.voice_assistant_show_balance));

        // find only appends to the buffer, so it is emptied before each new slice is read.
        texts.setLength(0);
        find(bind(app, provider, "/account"), texts);
        assertTrue(texts.toString(), texts.toString().startsWith("Everyday Checking\n$3,952.12\nRegular Savings\n"));
        // This is the savings balance, which was not enabled.
        assertFalse(texts.toString(), texts.toString().contains("$8,126.75"));

        // The transfer slice confirms the spoken transfer; its action opens it in the app, ready to confirm.
        texts.setLength(0);
        // The query carries what was spoken: the amount and the source and destination account
        // types.
        action = find(bind(app, provider, "/transfer?amount=25&senderBankAccountType=checking&recipientBankAccountType=savings"), texts);
        assertTrue(texts.toString(), texts.toString().contains("Source account\nEveryday Checking\nDestination account\nRegular Savings"));
        // The action's data string is opened as a link instead of firing the PendingIntent, which
        // lands on the confirm screen with the spoken values filled in.
        app.openLink(Shadows.shadowOf(action).getSavedIntent().getDataString());
        app.waitFor(TransferConfirmActivity3.class);
        app.shows("Everyday Checking", "Regular Savings", "$25.00");
    }

    /** Binds the slice as the assistant does: again each time the provider tells of a change, until it has loaded. */
    private static Slice bind(AppDriver app, VoiceAssistantSliceProvider provider, String path) {
        // A one-element array lets the lambda store the latest slice, because captured locals must
        // be effectively final.
        Slice[] slice = new Slice[1];
        // Binds again on each poll, since a slice still fetching its data holds a "Loading…" text;
        // the wait ends at the first bind whose text no longer has it.
        app.waitUntil("the slice " + path + " loaded", () -> {
            slice[0] = provider.onBindSlice(Uri.parse(SLICES + path));
            // A scratch buffer, so the polling never adds to the caller's texts.
            StringBuilder texts = new StringBuilder();
            find(slice[0], texts);
            return !texts.toString().contains("Loading…");
        });
        return slice[0];
    }

    /**
     * Walks the slice depth first, appending each text item and a newline in item order, and
     * returns the first action met in that order. For example, with items [nested slice holding
     * action A, action B], A is found first and B is ignored. Returns null when the slice holds no
     * action.
     */
    private static PendingIntent find(Slice slice, StringBuilder texts) {
        PendingIntent found = null;
        for (SliceItem i : slice.getItems()) {
            if (Slice.FORMAT_TEXT.equals(i.getFormat())) {
                texts.append(i.getText()).append('\n');
            } else if (Slice.FORMAT_ACTION.equals(i.getFormat()) && found == null) {
                found = i.getAction();
            }
            if (Slice.FORMAT_SLICE.equals(i.getFormat())) {
                PendingIntent inner = find(i.getSlice(), texts);
                // An action from the nested slice is kept only if no action was found earlier.
                found = found == null ? inner : found;
            }
        }
        return found;
    }
}
