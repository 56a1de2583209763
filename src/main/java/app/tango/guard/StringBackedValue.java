/*
 * Concrete StringBacked that passes its string straight to the superclass constructor.
 */
package app.tango.guard;

public final class StringBackedValue extends StringBacked {
   public StringBackedValue(String value) {
      super(value);
   }
}
