/*
 * Casts a String input and returns ProtectionApi.toName of it; other types throw
 * ClassCastException.
 */
package app.tango.o;

final class NameMapper implements com.welrorel.protection.functional.access$100 {
  public static final NameMapper INSTANCE = new NameMapper();

  public NameMapper() {}

  @Override
  public Object protection(Object returned) {
    return ProtectionApi.toName((String) returned);
  }
}
