/*
 * Runnable that binds a CachingTokenSupplier to its executor and upstream, so start can request a
 * fetch with a plain run call.
 */
package app.tango.o;

import java.util.concurrent.Executor;

final class DispatchTask implements Runnable {

  private final CachingTokenSupplier owner;
  private final Executor executor;
  private final com.welrorel.protection.functional.setSubclassErrorHandlingOn listener;

  public DispatchTask(
      CachingTokenSupplier owner,
      Executor executor,
      com.welrorel.protection.functional.setSubclassErrorHandlingOn listener) {
    this.owner = owner;
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public void run() {
    // Each run only schedules a new Notifier; no fetch happens on this thread.
    owner.dispatch(executor, listener);
  }
}
