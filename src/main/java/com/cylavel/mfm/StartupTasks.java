/*
 * initialize queues three tasks and runTasks drains them once. A runTasks before initialize, or a
 * second runTasks after one initialize, runs nothing.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Work the app start leaves for the main thread once its startup queue has run: the services
 * that must exist before the first screen, which are created through injection there, and the
 * device root check, whose result analytics events and the root policy wait for.
 */
@Singleton
public class StartupTasks {
    private final List<Runnable> tasks = new ArrayList<>();

    @Inject
    StartupTasks() {
    }

    public synchronized void initialize() {
        tasks.clear();
        tasks.add(() -> ResourceUtils.injector.getInstance(SecuritySettingsHolder.class));
        tasks.add(() -> ResourceUtils.injector.getInstance(SessionController.class));
        // The root check is started before the policy is enforced, and both run in this one task,
        // so their order is fixed.
        tasks.add(() -> {
            RootDetector rootDetector = ResourceUtils.injector.getInstance(RootDetector.class);
            rootDetector.startRootCheck();
            rootDetector.enforceRootPolicy();
        });
    }

    public void runTasks() {
        List<Runnable> pending;
        synchronized (this) {
            // Copies and clears under the lock, then runs outside it, so initialize from another
            // thread is not held up while tasks run, and each queued task runs at most once.
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            task.run();
        }
    }
}
