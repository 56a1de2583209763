package app.tango.guard;

/**
 * Only bits 0 to 63 of the mask can be tested.
 */
public final class ByteMasks {
   // XORs each byte whose bit is set in the mask with the given value
   public static void xorMasked(byte[] data, byte value, long mask) {
      for(int index = 0; index < data.length; ++index) {
         // The shift uses index modulo 64, so indexes of 64 and above reuse the low mask bits.
         if ((mask & 1L << index) != 0L) {
            data[index] = (byte)(data[index] ^ value);
         }
      }

   }
}
