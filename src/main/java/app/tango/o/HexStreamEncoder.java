/*
 * Writes each input byte as two digits taken from DIGITS, high nibble first, and returns the
 * number of bytes written. The constructor also fills table, a 128-entry map from digit byte back
 * to nibble value.
 */
package app.tango.o;

import java.io.OutputStream;

public final class HexStreamEncoder implements Encoder {
    private static int flowState = 1;
    private static int flowCounter;
    private byte[] DIGITS = new byte[]{(byte) 48, (byte) 49, (byte) 50, (byte) 51, (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101, (byte) 102};
    private byte[] table = new byte[128];

    public HexStreamEncoder() {
        initTable();
    }

    /**
     * table is first set to −1 everywhere, so bytes outside DIGITS map to −1. Each digit then gets
     * its index as its value; for example, the byte DIGITS[10] maps back to 10.
     */
    private void initTable() {
        HexStreamEncoder hexStreamEncoder = this;
        flowState = (flowCounter + 35) % 128;
        flowState = (flowCounter + 105) % 128;
        int i2 = 0;
        while (i2 < hexStreamEncoder.table.length) {
            flowCounter = (flowState + 15) % 128;
            hexStreamEncoder.table[i2] = (byte) -1;
            i2++;
            flowCounter = (flowState + 107) % 128;
        }
        flowCounter = (flowState + 35) % 128;
        int i3 = 0;
        while (i3 < hexStreamEncoder.DIGITS.length) {
            int next = flowCounter + 7;
            flowState = next % 128;
            if (next % 2 == 0) {
                hexStreamEncoder.table[hexStreamEncoder.DIGITS[i3]] = (byte) i3;
                i3 += 77;
            } else {
                hexStreamEncoder.table[hexStreamEncoder.DIGITS[i3]] = (byte) i3;
                i3++;
            }
        }
        // Entries 65 to 70 copy the values already stored at 97 to 102, so both ranges map to the
        // same nibble values.
        hexStreamEncoder.table[65] = hexStreamEncoder.table[97];
        hexStreamEncoder.table[66] = hexStreamEncoder.table[98];
        hexStreamEncoder.table[67] = hexStreamEncoder.table[99];
        hexStreamEncoder.table[68] = hexStreamEncoder.table[100];
        hexStreamEncoder.table[69] = hexStreamEncoder.table[101];
        hexStreamEncoder.table[70] = hexStreamEncoder.table[102];
        flowState = (flowCounter + 7) % 128;
    }

    @Override
    public final int encodeInto(byte[] bArr, int i, int i2, OutputStream outputStream) {
        try {
            flowCounter = (flowState + 79) % 128;
            flowState = (flowCounter + 17) % 128;
            // Encodes bArr[i] up to bArr[i + i2 − 1]; an out-of-range index throws
            // ArrayIndexOutOfBoundsException. For byte 0xA0, the value is 160, which selects
            // DIGITS[10] and then DIGITS[0].
            for (int i3 = i; i3 < i + i2; i3++) {
                flowState = (flowCounter + 67) % 128;
                int i4 = bArr[i3] & 255;
                outputStream.write(this.DIGITS[(i4 >>> 4) & 15]);
                outputStream.write(this.DIGITS[i4 & 15]);
                flowCounter = (flowState + 29) % 128;
            }
            int next = flowCounter + 87;
            flowState = next % 128;
            if (next % 2 == 0) {
                ((Object) null).hashCode();
            }
            // Two bytes are written per input byte, so i2 = 3 returns 6.
            return i2 * 2;
        } catch (Throwable thrown) {
            // Stream IOExceptions pass through unchanged, even though no throws clause is
            // declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
