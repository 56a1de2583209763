/*
 * Passes a ProtectionResult to ResultConverter.convert and returns its output; any other input
 * type throws ClassCastException.
 */
package app.tango.o;

final class ConvertResultFunction implements com.welrorel.protection.functional.lambda$protection$4 {
  public static final ConvertResultFunction INSTANCE = new ConvertResultFunction();

  public ConvertResultFunction() {}

  @Override
  public Object BuildConfig(Object o) {
    return ResultConverter.convert((ProtectionResult) o);
  }
}
