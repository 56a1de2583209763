/*
 * Holds tasks in a static list until PendingMessageChecker reports no due messages other than
 * Choreographer frames. enqueue adds each distinct task and posts drainTask when no drain is
 * underway. drainTask runs tasks in order while the queue stays idle, and reposts itself until the
 * list empties, then clears draining.
 */
package com.cylavel.common.android;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Defers enqueued tasks on the main looper until no other messages are due, treating
 * Choreographer frame messages as idle.
 */
@Deprecated
public class IdleTaskQueue {
    private static final List<Runnable> pendingTasks = new LinkedList<>();
    private static boolean draining;
    private static final Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            while (!pendingTasks.isEmpty() && PendingMessageChecker.isQueueIdle())
                pendingTasks.remove(0).run();
            if (pendingTasks.isEmpty())
                draining = false;
            else AndroidUtils.postToMainThread(drainTask);
        }
    };

    private IdleTaskQueue() {
    }

    @Deprecated
    public static void runOrEnqueue(@Nullable Runnable task) {
        if (task != null && PendingMessageChecker.isQueueIdle()) {
            // Dropping any queued copy first keeps the task from running a second time from
            // drainTask.
            pendingTasks.remove(task);
            task.run();
        } else {
            enqueue(task);
        }
    }

    @Deprecated
    public static void enqueue(@Nullable Runnable task) {
        if (task != null && !pendingTasks.contains(task)) {
            pendingTasks.add(task);

            if (!draining) {
                draining = true;
                AndroidUtils.postToMainThread(drainTask);
            }
        }
    }
}
