/*
 * Caches a token fetched from an upstream supplier and hands it to receivers, fetching a new one
 * on an executor when the cached one fails its validity check. All state lives in one atomic
 * reference that holds either the token or the list of receivers waiting for one, so subscribe and
 * the Notifier update it with compare-and-set and getAndSet instead of locks. Subscribing while a
 * stale token is held swaps in a one-receiver waiting list and calls start, which schedules a
 * Notifier; the Notifier fetches, installs the token and notifies the drained list. The initial
 * state is an empty waiting list, so start must be called once for the first fetch to happen.
 */
package app.tango.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public final class CachingTokenSupplier<T>
    implements com.welrorel.protection.functional.Receiver,
        com.welrorel.protection.functional.setSubclassErrorHandlingOn {
  // Holds either the cached token or the subscribers still waiting for one.
  private final AtomicReference<com.welrorel.protection.model.d$a15<com.welrorel.protection.model.lambda$handleToken$5<T>, List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>>>
      subscribers =
          new AtomicReference(com.welrorel.protection.model.d$a15.protection(Collections.emptyList()));

  /**
   * Read again on every validity check, so the value passed to the token's check can change
   * between calls.
   */
  private final com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> timeoutSupplier;
  /**
   * Bound to this supplier's executor and upstream; each run schedules one Notifier.
   */
  private final Runnable dispatchTask;

  public CachingTokenSupplier(
      com.welrorel.protection.functional.setSubclassErrorHandlingOn<
              com.welrorel.protection.model.lambda$handleToken$5<T>>
          upstream,
      Executor dispatchExecutor,
      com.welrorel.protection.functional.setSubclassErrorHandlingOn<Long> timeoutSupplier) {
    this.timeoutSupplier = timeoutSupplier;
    this.dispatchTask = new DispatchTask(this, dispatchExecutor, upstream);
  }

  @Override
  public void accept(Object o) {
    // Lets this object act as a receiver of receivers: the argument is cast and subscribed, so
    // anything that is not a Receiver throws ClassCastException.
    subscribe((com.welrorel.protection.functional.Receiver) o);
  }

  void dispatch(
      Executor dispatchExecutor,
      com.welrorel.protection.functional.setSubclassErrorHandlingOn<
              com.welrorel.protection.model.lambda$handleToken$5<T>>
          upstream) {
    // The fetch runs on the executor, not on the caller's thread.
    dispatchExecutor.execute(new Notifier(upstream));
  }

  public CachingTokenSupplier<T> start() {
    dispatchTask.run();
    // Returning this lets construction and the first fetch be chained.
    return this;
  }

  public com.welrorel.protection.model.lambda$handleToken$5<T> awaitToken() {
    BlockingReceiver<com.welrorel.protection.model.lambda$handleToken$5<T>> result =
        new BlockingReceiver<>();
    // If a valid token is cached, subscribe delivers it before returning, so getToken below
    // already has its value; otherwise delivery comes from a Notifier on the executor.
    subscribe(result);
    return result.getToken();
  }

  public void subscribe(
      com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>
          subscriber) {
    boolean callStart;
    com.welrorel.protection.model.d$a15<
            com.welrorel.protection.model.lambda$handleToken$5<T>,
            List<
                com.welrorel.protection.functional.Receiver<
                    com.welrorel.protection.model.lambda$handleToken$5<T>>>>
        previous;
    com.welrorel.protection.model.d$a15<
            com.welrorel.protection.model.lambda$handleToken$5<T>,
            List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>>
        next;
    // Retries until the swap succeeds, recomputing from the latest state each time, so a
    // concurrent fetch or subscribe is not overwritten.
    do {
      previous = subscribers.get();
      boolean hasToken = previous.getToken();
      if (hasToken) {
        com.welrorel.protection.model.lambda$handleToken$5<T> cached =
            (com.welrorel.protection.model.lambda$handleToken$5<T>) previous.ErrorHandler.BuildConfig();
        if (cached.BuildConfig(timeoutSupplier.getToken().longValue())) {
          // The cached token is still valid: hand it out right away.
          subscriber.accept(cached);
          return;
        }
        // The token is stale: replace it with a waiting list holding only this subscriber and
        // request a refetch; subscribers arriving meanwhile land in the else branch and are
        // appended, so they start no extra fetch.
        callStart = true;
        next = com.welrorel.protection.model.d$a15.protection(Collections.singletonList(subscriber));
      } else {
        // A fetch is pending or, before start, not yet requested; a copy is built because the
        // stored lists, such as singletonList, are immutable and may be read by other threads.
        callStart = false;
        List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>
            list =
                (List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>)
                    previous.Protection.BuildConfig();
        List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>
            modifiedList =
                new ArrayList<>(list.size() + 1);
        modifiedList.addAll(list);
        modifiedList.add(subscriber);
        next = com.welrorel.protection.model.d$a15.protection(modifiedList);
      }
    } while (!subscribers.compareAndSet(previous, next));
    // Started only after the swap succeeded, so a lost compare-and-set never schedules a fetch.
    if (callStart) {
      this.start();
    }
  }

  final class Notifier implements Runnable {
    private final com.welrorel.protection.functional.setSubclassErrorHandlingOn<
            com.welrorel.protection.model.lambda$handleToken$5<T>>
        supplier;

    Notifier(
        com.welrorel.protection.functional.setSubclassErrorHandlingOn<
                com.welrorel.protection.model.lambda$handleToken$5<T>>
            supplier) {
      this.supplier = supplier;
    }

    @Override
    public void run() {
      // Returns without fetching if the state holds a token that passes matches; a waiting list
      // falls back to false and proceeds.
      if ((Boolean) subscribers
          .get()
          .ErrorHandler
          .Protection(this::matches)
          .protection(false)) {
        return;
      }
      // No valid token cached: fetch a new one and hand it to every waiting subscriber.
      com.welrorel.protection.model.lambda$handleToken$5<T> token = supplier.getToken();
      // getAndSet installs the token and takes the waiting list in one step, so receivers added
      // during the fetch are notified too; if a token was held instead, the fallback list is
      // empty.
      List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>
          finished =
          (List<com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>>>)
              subscribers
                  .getAndSet(com.welrorel.protection.model.d$a15.Protection(token))
                  .Protection
                  .protection(Collections.emptyList());
      for (com.welrorel.protection.functional.Receiver<com.welrorel.protection.model.lambda$handleToken$5<T>> subscriber :
          finished) {
        subscriber.accept(token);
      }
    }

    /**
     * Same validity check that subscribe applies, using the current timeout value.
     */
    private Boolean matches(com.welrorel.protection.model.lambda$handleToken$5<T> res) {
      return res.BuildConfig(timeoutSupplier.getToken().longValue());
    }
  }

  @Override
  public Object getToken() {
    // Supplying a token means subscribing through awaitToken and returning its result.
    return awaitToken();
  }
}
