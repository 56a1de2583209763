/*
 * Mutable holder for one public int count, starting at zero.
 */
package app.tango.guard;

public class CountHolder {
   public int count;
}
