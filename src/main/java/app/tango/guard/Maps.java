/*
 * Builds unmodifiable maps from key-value entries: entryOf makes a SimpleEntry, toMap copies any
 * iterable of entries into a HashMap and wraps it read-only, and mapOf hands its varargs to toMap
 * through Arrays.asList. A later entry with an existing key replaces the earlier value, and
 * HashMap accepts null keys and values. The static tokenState and stateValue are stepped on every
 * call but never reach the map that is returned.
 */
package app.tango.guard;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Maps {
   private static int tokenState;
   private static int stateValue = 1;

   public static <K, V> Map.Entry<K, V> entryOf(K key, V value) {
      AbstractMap.SimpleEntry entry = new AbstractMap.SimpleEntry<>(key, value);
      int state = stateValue;
      // (state ^ 0x3c) + ((state & 0x3c) << 1) equals state + 60, so the stored value is state +
      // 59; for state 1 it is 60.
      int next = (state ^ 0x3c) + ((state & 0x3c) << 1) - 1;
      tokenState = next % 128;
      int parity = next % 2;
      return entry;
   }

   public static <K, V> Map<K, V> toMap(Iterable<Map.Entry<K, V>> entries) {
      AbstractMap map = new HashMap<>();
      Iterator<Map.Entry<K, V>> iterator = entries.iterator();
      int state = stateValue;
      int low = state & 0x7d;
      // low - ~(x | low) - 1 simplifies to (state & 0x7d) + (state | 0x7d), which is state + 125;
      // for state 1 it gives 126.
      int next = low - ~(state ^ 0x7d | low) - 1;
      tokenState = next % 128;
      int parity = next % 2;

      while ((iterator.hasNext() ? 1 : 0) != 0) {
         int step = stateValue + 25;
         tokenState = step % 128;
         int stepParity = step % 2;
         Map.Entry<K, V> entry = iterator.next();
         map.put(entry.getKey(), entry.getValue());
         int shifted = stateValue + 82;
         // Adding shifted to (shifted | 0xffffffff), which is -1, makes this stateValue + 81.
         int adjusted = (shifted & ~0) + (shifted | 0xffffffff);
         tokenState = adjusted % 128;
         int adjustedParity = adjusted % 2;
      }

      // Collections.unmodifiableMap wraps the HashMap without copying it, and the HashMap is not
      // handed out anywhere else, so callers cannot change the result.
      Map result = Collections.unmodifiableMap(map);
      int token = tokenState;
      // 2 * (token | 0x2a) - (token ^ 0x2a) is token + 42, so last is token + 41.
      int last = ((token | 0x2a) << 1) - (token ^ 0x2a) - 1;
      stateValue = last % 128;
      int lastParity = last % 2;
      return result;
   }

   @SafeVarargs
   public static <K, V> Map<K, V> mapOf(Map.Entry<K, V>... entries) {
      int token = tokenState;
      // (token & 0x33) + (token | 0x33) equals token + 51; for token 0 it is 51, which is odd, so
      // even is 0.
      int next = (token & 0x33) - ~(token | 0x33) - 1;
      stateValue = next % 128;
      int even = next % 2 == 0 ? 1 : 0;
      // Arrays.asList views the varargs array without copying, so calling with no entries yields
      // an empty unmodifiable map.
      Map map = toMap(Arrays.asList(entries));
      if (even == 1) {
         try {
            int length = ((Object[]) null).length;
         } catch (Throwable e) {
            throw e;
         }
      }

      return map;
   }
}
