package com.mitetia.sdk.common.h;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Scheduled executor with a single thread, so submitted tasks run one after
 * another.
 */
public class SerialScheduledExecutor extends ScheduledThreadPoolExecutor {

    /**
     * A pool size of 1 means scheduled and submitted tasks run one at a time.
     */
    public SerialScheduledExecutor() {
        super(1);
    }
}
