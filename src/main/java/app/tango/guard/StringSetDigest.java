/*
 * Hashes a set of strings with the MessageDigest supplied by the given DigestSource. Each string
 * is encoded with CharsetHolder.charset and fed to update in the set's iteration order, so the
 * hash depends on that order as well as on the elements; digest then finishes the hash. The static
 * stateA and stateB are stepped throughout but do not enter the hash.
 */
package app.tango.guard;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Set;

public final class StringSetDigest {
   private static int stateA = 1;
   private static int stateB;

   public static byte[] digestOf(DigestSource source, Set<String> values) {
      int state = stateA;
      // ~-(-x) is ~x, so subtracting it and 1 adds x; the expression is state + 121, giving 122
      // for state 1.
      int next = (state ^ 0x79) - ~-(-((state & 0x79) << 1)) - 1;
      stateB = next % 128;
      MessageDigest digest;
      Iterator<String> iterator;
      if ((next % 2 != 0 ? 0 : 1) != 0) {
         digest = source.getDigest();
         iterator = values.iterator();
      } else {
         digest = source.getDigest();
         iterator = values.iterator();
         try {
            int length = ((Object[]) null).length;
         } catch (Throwable e) {
            throw e;
         }
      }

      // An empty set skips the loop, so the result is the digest of no input.
      while ((iterator.hasNext() ? 0 : 1) != 1) {
         int token = stateB;
         // 2 * (token | 0x5f) - (token ^ 0x5f) equals token + 95.
         int step = ((token | 0x5f) << 1) - (token ^ 0x5f);
         stateA = step % 128;
         if ((step % 2 == 0 ? 70 : 1) != 70) {
            digest.update(iterator.next().getBytes(CharsetHolder.charset));
         } else {
            digest.update(iterator.next().getBytes(CharsetHolder.charset));
            try {
               ((Object) null).hashCode();
            } catch (Throwable e) {
               throw e;
            }
         }

         int after = stateA + 47 - 1 - 0 - 1;
         stateB = after % 128;
         int parity = after % 2;
      }

      // MessageDigest.digest completes the hash and resets the object, so the same instance can
      // start a fresh hash afterwards.
      byte[] result = digest.digest();
      int token = stateB;
      int low = token & 0x37;
      int high = token ^ 0x37 | low;
      // low + high, with high equal to token | 0x37, works out to token + 55.
      int last = (low ^ high) + ((high & low) << 1);
      stateA = last % 128;
      int parity = last % 2;
      return result;
   }
}
