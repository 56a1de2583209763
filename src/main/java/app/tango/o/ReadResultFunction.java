/*
 * Passes a ProtectionResult to ResultReader.read and returns its output; any other input type
 * throws ClassCastException.
 */
package app.tango.o;

final class ReadResultFunction implements com.welrorel.protection.functional.lambda$protection$4 {
  public static final ReadResultFunction INSTANCE = new ReadResultFunction();

  public ReadResultFunction() {}

  @Override
  public Object BuildConfig(Object o) {
    return ResultReader.read((ProtectionResult) o);
  }
}
