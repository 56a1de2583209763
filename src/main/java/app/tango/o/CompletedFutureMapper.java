/*
 * Wraps any input, null included, in a CompletableFuture that is already complete, for steps that
 * must yield a future.
 */
package app.tango.o;

import java.util.concurrent.CompletableFuture;

final class CompletedFutureMapper implements com.welrorel.protection.functional.access$100 {
  public static final CompletedFutureMapper INSTANCE = new CompletedFutureMapper();

  public CompletedFutureMapper() {}

  @Override
  public Object protection(Object o) {
    return CompletableFuture.completedFuture(o);
  }
}
