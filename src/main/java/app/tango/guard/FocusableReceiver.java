/*
 * Receiver bound to one FocusTarget that hands that target and each accepted object, cast to the
 * model accept type, to ModelDispatcher.access$4600.
 */
package app.tango.guard;

final class FocusableReceiver implements com.welrorel.protection.functional.Receiver {
   private final FocusTarget focusable;

   public FocusableReceiver(FocusTarget focusable) {
      this.focusable = focusable;
   }

   @Override
   public final void accept(Object object) {
      ModelDispatcher.access$4600(this.focusable, (com.welrorel.protection.model.accept)object);
   }
}
