/*
 * Reports whether the current thread's message queue holds any due message other than a
 * Choreographer frame. It does this by reading the queue's private message list and each message's
 * next link through reflection. The checker is created lazily, bound to the queue of the thread
 * making the first call.
 */
package com.cylavel.common.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.cylavel.common.lang.Logger2;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

class PendingMessageChecker {
    private static final Logger2 LOG = Logger2.LogFactory.create();
    private static boolean checkEnabled = true;
    private static PendingMessageChecker instance;

    private final MessageQueue queue;
    private final Field messagesField;
    private final Field nextField;

    private PendingMessageChecker() throws NoSuchFieldException {
        queue = Looper.myQueue();
        messagesField = MessageQueue.class.getDeclaredField("mMessages");
        messagesField.setAccessible(true);
        nextField = Message.class.getDeclaredField("next");
        nextField.setAccessible(true);
    }

    static @Nullable
    boolean isQueueIdle() {
        if (checkEnabled) {
            try {
                if (instance == null)
                    instance = new PendingMessageChecker();
                return instance.hasNoDueMessages();
            } catch (Throwable x) {
                LOG.warn(x);
                // Any failure, such as a missing private field, turns the check off for good,
                // after which every call reports idle.
                checkEnabled = false;
            }
        }
        return true;
    }

    private boolean hasNoDueMessages() throws IllegalAccessException {
        synchronized (queue) {
            Message messages = (Message) messagesField.get(queue);

            long now = SystemClock.uptimeMillis();

            // walk the messages already due; only Choreographer frame messages count as idle
            while (messages != null && now >= messages.getWhen()) {
                Handler handler = messages.getTarget();

                // A due message with no target handler, or one for the frame handler, does not
                // make the queue busy; the walk ends at the first message not yet due.
                if (handler != null && !"android.view.Choreographer$FrameHandler".equals(handler.getClass().getName()))
                    return false;

                messages = (Message) nextField.get(messages);
            }

            return true;
        }
    }
}
