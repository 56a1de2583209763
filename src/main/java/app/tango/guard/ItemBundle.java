/*
 * Holds an item list, a hover handler and a drawable source fixed at construction, and each getter
 * returns its field as stored. Every getter also advances the static counters stateA and stateB,
 * which all instances share; their parity picks a branch, but both branches read the same field.
 */
package app.tango.guard;

import java.util.List;

public final class ItemBundle {
   private static int stateA = 1;
   private static int stateB;
   private final List<ItemEntry> items;
   private final HoverHandler hoverListener;
   private final DrawableSource drawable;

   public ItemBundle(List<ItemEntry> items, HoverHandler hoverListener, DrawableSource drawable) {
      this.items = items;
      this.hoverListener = hoverListener;
      this.drawable = drawable;
   }

   public final List<ItemEntry> getItems() {
      int next = stateA + 7;
      stateB = next % 128;
      List<ItemEntry> list;
      if ((next % 2 != 0 ? 26 : 71) != 71) {
         list = this.items;
         try {
            ((Object) null).hashCode();
         } catch (Throwable e) {
            throw e;
         }
      } else {
         list = this.items;
      }

      int token = stateB;
      // (token ^ 0x5b) + ((token & 0x5b) << 1) is token + 91 written as xor plus carries; for
      // token 5 it is 94 + 2 = 96, so stateA becomes 96.
      int last = (token ^ 0x5b) + ((token & 0x5b) << 1);
      stateA = last % 128;
      int parity = last % 2;
      return list;
   }

   public final HoverHandler getHoverListener() {
      int token = stateB;
      // Same xor-plus-carry sum as in getItems, here token + 53; for token 0 the next value is 53,
      // which is odd.
      int next = (token ^ 0x35) + ((token & 0x35) << 1);
      stateA = next % 128;
      HoverHandler listener;
      if ((next % 2 == 0 ? 0 : 1) != 0) {
         listener = this.hoverListener;
      } else {
         listener = this.hoverListener;
         try {
            int length = ((Object[]) null).length;
         } catch (Throwable e) {
            throw e;
         }
      }

      // Adds 89 to stateB before reducing it modulo 128 into stateA.
      int last = stateB + 91 - 1 - 1;
      stateA = last % 128;
      int parity = last % 2;
      return listener;
   }

   public final DrawableSource getDrawable() {
      int state = stateA;
      // 2 * (state | 0x45) - (state ^ 0x45) equals state + 69; for state 1 it is 138 - 68 = 70.
      int next = ((state | 0x45) << 1) - (state ^ 0x45);
      stateB = next % 128;
      int odd = next % 2 == 0 ? 0 : 1;
      DrawableSource result = this.drawable;
      if (odd != 0) {
         try {
            ((Object) null).hashCode();
         } catch (Throwable e) {
            throw e;
         }
      }

      return result;
   }
}
