/*
 * Tracks a one-shot setup with three flags and a latch. markStarted and markComplete are each
 * allowed once until reset2, and reset blocks until markComplete counts the latch down.
 */
package com.cylavel.mfm.apiguard;

import com.google.common.base.Preconditions;
import com.cylavel.common.lang.Lifecycle;
import com.cylavel.common.lang.LangUtils;

import java.util.concurrent.CountDownLatch;

public class ApiGuardState implements Lifecycle {

    private boolean started;
    private boolean complete;
    private boolean success;
    private CountDownLatch latch = new CountDownLatch(1);


    @Override
    public boolean isActive() {
        return success;
    }

    @Override
    public boolean isClosed() {
        return started;
    }

    @Override
    public boolean isReady() {
        return complete;
    }

    /**
     * The success field holds "begun", not the result; a second markStarted without reset2 fails
     * checkState.
     */
    synchronized void markStarted() {
        Preconditions.checkState(!success);
        success = true;
    }

    synchronized void reset2() {
        success = false;
        complete = false;
        started = false;
        latch = new CountDownLatch(1);
    }

    // Blocks until initialization has completed
    @Override
    public void reset() {
        LangUtils.awaitLatch(latch);
    }

    /**
     * The started field holds "finished", and complete holds the result.
     */
    synchronized void markComplete(boolean success) {
        Preconditions.checkState(!started);
        started = true;
        complete = success;
        latch.countDown();
    }

}
