// Stand-in for the Nuance messaging SDK, which can't be had here: its chat screen, the conversation's lines, a message field and Send.
package com.nuance.chat.components;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nuance.chat.MessagingService;
import com.nuance.chat.NuanMessaging;

public class NuanceMessagingActivity2 extends Activity {
    /** The chat screen while it is in front, else null. */
    public static NuanceMessagingActivity2 showing;

    private LinearLayout lines;
    private final Runnable refresh = this::showTranscript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        EditText field = new EditText(this);
        field.setHint("Type a message");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = field.getText().toString().trim();
            if (!text.isEmpty()) {
                MessagingService.send(text);
                field.setText("");
            }
        });
        screen.addView(lines);
        screen.addView(field);
        screen.addView(send);
        setContentView(screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = this;
        MessagingService.watch(refresh, true);
        showTranscript();
    }

    @Override
    protected void onPause() {
        MessagingService.watch(refresh, false);
        showing = null;
        NuanMessaging.getInstance().minimized();
        super.onPause();
    }

    private void showTranscript() {
        lines.removeAllViews();
        for (MessagingService.Line l : MessagingService.transcript()) {
            TextView line = new TextView(this);
            line.setText((l.from.equals("visitor") ? "You: " : "Assistant: ") + l.text);
            lines.addView(line);
        }
    }
}
