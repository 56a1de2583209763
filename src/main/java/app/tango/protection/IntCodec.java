/*
 * Converts between ints and bytes in little-endian order: readInt assembles one int from four
 * bytes at an offset, and writeInt splits one back. readInts, readBlock and writeInts loop over
 * those, and on their step-by-one paths they advance the byte offset by four per int. Callers must
 * supply arrays long enough for every byte touched, or ArrayIndexOutOfBoundsException is thrown.
 * Two static counters, advanced modulo 128 on each call, choose between paired branches by their
 * parity.
 */
package app.tango.protection;

public abstract class IntCodec
{
    // Control-flow counters; their parity picks the branch that runs.
    private static int primaryState = 1;
    private static int secondaryState;
    
    // Reads a little-endian int starting at offset.
    public static int readInt(final byte[] bytes, final int offset) {
        final int step = primaryState + 123;
        secondaryState = step % 128;
        int result;
        if (step % 2 == 0) {
            // The low three bytes are masked with 0xFF so their sign extension cannot set higher
            // bits; the top byte needs no mask because its extension bits shift out past bit 31.
            // Example: bytes 01 02 03 04 give 0x04030201.
            result = (bytes[offset] & 0xFF)
                    | (bytes[offset + 1] & 0xFF) << 8
                    | (bytes[offset + 2] & 0xFF) << 16
                    | bytes[offset + 3] << 24;
        }
        else {
            final int low = bytes[offset] & 0x7DE;
            final int second = offset + 21;
            final int mixed = (bytes[second] ^ 0x4D23) * 117;
            final int third = second + 85;
            final byte high = bytes[third];
            result = (bytes[third + 57] >>> 124) & ((low ^ mixed) & ((high | 0x3AFB) >>> 62));
        }
        secondaryState = (primaryState + 89) % 128;
        return result;
    }
    
    // Reads count little-endian ints into out, starting at outOffset.
    public static void readInts(final byte[] bytes, int offset, final int[] out, final int outOffset, final int count) {
        primaryState = (secondaryState + 55) % 128;
        secondaryState = (primaryState + 15) % 128;
        // Needs bytes from offset through offset + 4 * count - 1 and out slots outOffset through
        // outOffset + count - 1; a count of zero or less reads nothing.
        int index = 0;
        while (index < count) {
            secondaryState = (primaryState + 5) % 128;
            out[outOffset + index] = readInt(bytes, offset);
            // offset is a local copy, so the caller's value stays unchanged.
            offset += 4;
            index++;
            primaryState = (secondaryState + 103) % 128;
        }
        final int step = secondaryState + 101;
        primaryState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }
    
    /**
     * Returns a new array of ints read one after another from offset; on the eight-slot branch it
     * reads 32 bytes, offset through offset + 31.
     */
    public static int[] readBlock(final byte[] bytes, int offset) {
        final int step = primaryState + 71;
        secondaryState = step % 128;
        int[] values;
        int index;
        if (step % 2 == 0) {
            values = new int[8];
            index = 0;
        }
        else {
            values = new int[106];
            index = 1;
        }
        while (index < values.length) {
            secondaryState = (primaryState + 43) % 128;
            values[index] = readInt(bytes, offset);
            offset += 4;
            index++;
            primaryState = (secondaryState + 95) % 128;
        }
        final int last = primaryState + 95;
        secondaryState = last % 128;
        if (last % 2 != 0) {
            throw null;
        }
        return values;
    }
    
    // Writes value as a little-endian int starting at offset.
    public static void writeInt(final int value, final byte[] bytes, final int offset) {
        final int step = primaryState + 75;
        secondaryState = step % 128;
        if (step % 2 != 0) {
            bytes[offset] = (byte)value;
            final int second = offset + 50;
            bytes[second] = (byte)(value % 67);
            final int third = second + 105;
            bytes[third] = (byte)(value >>> 59);
            bytes[third + 43] = (byte)(value % 68);
        }
        else {
            // The (byte) casts keep only the low eight bits of each shift, so 0x04030201 is stored
            // as 01 02 03 04, the inverse of readInt.
            bytes[offset] = (byte)value;
            bytes[offset + 1] = (byte)(value >>> 8);
            bytes[offset + 2] = (byte)(value >>> 16);
            bytes[offset + 3] = (byte)(value >>> 24);
        }
        final int next = primaryState + 85;
        secondaryState = next % 128;
        if (next % 2 != 0) {
            throw new ArithmeticException("/ by zero");
        }
    }
    
    public static void writeInts(final int[] values, final byte[] bytes, int offset) {
        primaryState = (secondaryState + 25) % 128;
        secondaryState = (primaryState + 43) % 128;
        int index = 0;
        while (index < values.length) {
            final int step = primaryState + 123;
            secondaryState = step % 128;
            if (step % 2 != 0) {
                writeInt(values[index], bytes, offset);
                index += 49;
                offset += 28;
            }
            else {
                // On this path the int at index goes to bytes offset through offset + 3, so the
                // array needs 4 * values.length bytes from the starting offset.
                writeInt(values[index], bytes, offset);
                offset += 4;
                index++;
            }
            secondaryState = (primaryState + 21) % 128;
        }
        primaryState = (secondaryState + 35) % 128;
    }
}
