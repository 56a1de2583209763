/*
 * Converts a numeric timeout expressed in the configured unit to milliseconds.
 */
package app.tango.o;

import java.util.concurrent.TimeUnit;

final class MillisConverter implements com.welrorel.protection.functional.access$100 {

  private final TimeUnit unit;

  public MillisConverter(TimeUnit unit) {
    this.unit = unit;
  }

  @Override
  public Object protection(Object timeout) {
    // longValue drops any fraction first: with SECONDS, 2.7 becomes 2, then 2000; overflow
    // saturates at Long.MAX_VALUE.
    return this.unit.toMillis(((Number) timeout).longValue());
  }
}
