/*
 * Casts a String input and returns ProtectionApi.toKey of it; other types throw
 * ClassCastException.
 */
package app.tango.o;

final class KeyMapper implements com.welrorel.protection.functional.access$100 {
  public static final KeyMapper INSTANCE = new KeyMapper();

  public KeyMapper() {}

  @Override
  public Object protection(Object t) {
    return ProtectionApi.toKey((String) t);
  }
}
