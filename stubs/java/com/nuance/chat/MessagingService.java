// Stand-in for the Nuance messaging SDK, which can't be had here: the messaging service's side of an engagement, in memory.
// A run plays the assistant: it reads what the visitor sent (fromVisitor) and answers (answer).
package com.nuance.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class MessagingService {
    /** One line of the conversation: who wrote it ("visitor" or "assistant") and its text. */
    public static final class Line {
        public final String from, text;

        Line(String from, String text) {
            this.from = from;
            this.text = text;
        }
    }

    private static final List<Line> transcript = new ArrayList<>();
    private static final List<Runnable> watchers = new ArrayList<>();

    private MessagingService() {
    }

    static synchronized void open() {
        transcript.clear();
    }

    /** The conversation so far. */
    public static synchronized List<Line> transcript() {
        return new ArrayList<>(transcript);
    }

    /** The visitor's messages, in the order sent. */
    public static synchronized List<String> fromVisitor() {
        List<String> sent = new ArrayList<>();
        for (Line l : transcript) {
            if (l.from.equals("visitor")) {
                sent.add(l.text);
            }
        }
        return sent;
    }

    /** The visitor sends a line from the chat screen. */
    public static void send(String text) {
        add(new Line("visitor", text));
    }

    /** The assistant answers; the line reaches the app on its main thread. */
    public static void answer(String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            add(new Line("assistant", text));
            NuanMessaging.getInstance().delivered(text);
        });
    }

    /** The chat screen follows the conversation. */
    public static synchronized void watch(Runnable watcher, boolean on) {
        if (on) {
            watchers.add(watcher);
        } else {
            watchers.remove(watcher);
        }
    }

    private static void add(Line line) {
        List<Runnable> notify;
        synchronized (MessagingService.class) {
            transcript.add(line);
            notify = new ArrayList<>(watchers);
        }
        for (Runnable r : notify) {
            r.run();
        }
    }
}
