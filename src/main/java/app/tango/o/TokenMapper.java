/*
 * Casts the input to handleToken and returns ProtectionApi.mapToken of it; other types throw
 * ClassCastException.
 */
package app.tango.o;

final class TokenMapper implements com.welrorel.protection.functional.access$100 {
  public static final TokenMapper INSTANCE = new TokenMapper();

  public TokenMapper() {}

  @Override
  public Object protection(Object o) {
    return ProtectionApi.mapToken((com.welrorel.protection.model.handleToken) o);
  }
}
