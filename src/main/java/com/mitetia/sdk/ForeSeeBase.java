/*
 * Holds state that every product shares, as statics: the active configuration, the product list
 * and a queue of tasks that arrived before the SDK started. A task is queued while the
 * configuration is null or still the stub. Once a real configuration is set,
 * submitUnsubmittedRunnableQueue must be called to hand the queued tasks to the executor. disable
 * clears both the queue and the configuration.
 */
package com.mitetia.sdk;

import android.app.Application;

import com.mitetia.sdk.common.configuration.Configuration;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.h.ExecutorProvider;
import com.mitetia.sdk.common.product.ForeSeeProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK's products share: the configuration in use, the product list, and the calls
 * queued until the SDK has started.
 */
public abstract class ForeSeeBase implements ForeSeeProduct {
    protected static Configuration config;
    protected static final List<ForeSeeProduct> productList = new ArrayList<>();
    private static final List<Runnable> unsubmittedRunnables = new ArrayList<>();

    /** Started once a real configuration has replaced the stub. */
    public static boolean isForeSeeStarted() {
        return config != null && !(config instanceof ConfigurationStub);
    }

    protected static Configuration getSDKConfiguration() {
        return config;
    }

    protected static void addProducts() {
        synchronized (productList) {
            // Clearing first means a second call leaves one product rather than two.
            productList.clear();
            productList.add(new ForeSeeCxMeasure());
        }
    }

    /** Runs the task on the SDK's executor once started; until then it waits in a queue. */
    protected static void submitRunnableOrAddToQueueIfSdkNotStarted(Runnable runnable) {
        // The started check and the enqueue share the drain's lock, so a task is either taken by
        // the drain or, when the check passes, submitted here; submission itself runs outside the
        // lock.
        synchronized (unsubmittedRunnables) {
            if (!isForeSeeStarted()) {
                unsubmittedRunnables.add(runnable);
                return;
            }
        }
        ExecutorProvider.getExecutor().submit(runnable);
    }

    protected static void submitUnsubmittedRunnableQueue() {
        List<Runnable> queued;
        synchronized (unsubmittedRunnables) {
            // Copies and clears under the lock, then submits outside it, so tasks keep their
            // arrival order and new callers are not held up by the executor.
            queued = new ArrayList<>(unsubmittedRunnables);
            unsubmittedRunnables.clear();
        }
        for (Runnable runnable : queued) {
            ExecutorProvider.getExecutor().submit(runnable);
        }
    }

    protected static void clearUnsubmittedRunnableQueue() {
        synchronized (unsubmittedRunnables) {
            unsubmittedRunnables.clear();
        }
    }

    /** Drops the configuration and the queued calls, so the next start prepares everything again. */
    protected static void disable() {
        // Queued tasks are dropped, not run; tasks arriving after this queue again until the next
        // start.
        clearUnsubmittedRunnableQueue();
        config = null;
        ForeSee.productsPrepared = false;
    }

    protected abstract boolean prepareProduct(Application application, IConfiguration config);

    protected abstract void initStubInstance();

    protected abstract void completeProductInitialization(Application application, IConfiguration oldConfig, IConfiguration newConfig);

    protected abstract void logFeatures(Application application, IConfiguration config);

    protected abstract void resetProductState();
}
