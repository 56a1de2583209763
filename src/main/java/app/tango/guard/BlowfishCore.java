/*
 * Runs one 64-bit block, given as two int halves, through a caller-chosen number of Feistel rounds
 * and writes the result halves into out. process drives the loop, round mixes one half through
 * four 256-entry S-box tables, and reverse flips the subkey order before decryption and flips it
 * back before process returns.
 */
package app.tango.guard;

// Blowfish-style Feistel rounds; the subkeys are reversed in place while decrypting
public class BlowfishCore {
   public static void process(int left, int right, boolean encrypt, int rounds, int[] subkeys, int[][] sBoxes, int[] out) {
      if (!encrypt) {
         reverse(subkeys);
      }

      int index = 0;

      // Each round xors the next subkey into left, runs that through round and xors the result
      // into right, then swaps the halves by moving mixed into right.
      while(index < rounds) {
         int mixed = left ^ subkeys[index];
         left = round(mixed, sBoxes) ^ right;
         ++index;
         right = mixed;
      }

      // The last two subkeys whiten the halves after the loop, so with rounds equal to
      // subkeys.length minus 2 every subkey is used exactly once.
      left ^= subkeys[subkeys.length - 2];
      right ^= subkeys[subkeys.length - 1];
      if (!encrypt) {
         reverse(subkeys);
      }

      // Storing right first undoes the swap left by the final round, so out holds the halves in
      // the usual left, right order.
      out[0] = right;
      out[1] = left;
   }

   private static void reverse(int[] values) {
      for(int index = 0; index < values.length / 2; ++index) {
         int swap = values[index];
         values[index] = values[values.length - index - 1];
         values[values.length - index - 1] = swap;
      }

   }

   private static int round(int value, int[][] sBoxes) {
      // The value's four bytes, high to low, index tables 0 to 3; since + binds tighter than ^,
      // the result is ((S0 + S1) ^ S2) + S3 with int wraparound.
      return (sBoxes[1][value >>> 16 & 255] + sBoxes[0][value >>> 24 & 255] ^ sBoxes[2][value >>> 8 & 255]) + sBoxes[3][value & 255];
   }
}
