/*
 * Runs a ResultValue action and returns its result, narrowing its failures so callers only see
 * InternalFailureException or NetworkFailureException for protection errors.
 */
package com.welrorel.protection.android;

import com.welrorel.protection.functional.ResultValue;
import com.welrorel.protection.model.InternalFailureException;
import com.welrorel.protection.model.NetworkFailureException;
import com.welrorel.protection.model.ProtectionException;

final class ProtectionExecutor {
   static <T> T execute(ResultValue<T, ProtectionException> action) {
      try {
         try {
            T result = action.get();
            return result;
         } catch (InternalFailureException | NetworkFailureException e) {
            throw e;
         } catch (ProtectionException e) {
            // Any other ProtectionException is wrapped, keeping its code and details, so callers
            // can still read them from the new exception.
            throw new InternalFailureException(e, e.code, e.details);
         }
      } catch (Throwable undeclared) {
         // The throws at 207 and 209 also land here and pass through unchanged; sneakyThrow lets
         // any checked Throwable leave without a throws clause on execute.
         throw sneakyThrow(undeclared);
      }
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
