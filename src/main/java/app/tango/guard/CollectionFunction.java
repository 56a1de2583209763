/*
 * Stateless function that casts its argument to a Collection and returns what
 * CollectionSupport.access$7900 makes of it; INSTANCE is a shared copy.
 */
package app.tango.guard;

import java.util.Collection;

final class CollectionFunction implements com.welrorel.protection.functional.access$100 {
   public static final CollectionFunction INSTANCE = new CollectionFunction();

   public CollectionFunction() {
   }

   @Override
   public final Object protection(Object object) {
      return CollectionSupport.access$7900((Collection)object);
   }
}
