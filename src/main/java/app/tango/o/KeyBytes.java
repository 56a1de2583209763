/*
 * Holds its own copy of key bytes for the cipher and MAC; getBytes hands back that internal array
 * itself, not a further copy.
 */
package app.tango.o;

public final class KeyBytes implements CryptoParams {

    private byte[] data;

    public KeyBytes(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    private KeyBytes(byte[] bytes, int offset, int length) {
        this.data = new byte[length];
        // Copying means later changes to the caller's array don't reach the key; a null array
        // fails at bytes.length in the public constructor.
        System.arraycopy(bytes, 0, this.data, 0, length);
    }

    public final byte[] getBytes() {
        int a = stateA;
        // Equals stateA + 95; the xor-and-carry step below likewise gives stateB + 101.
        int sum = ((a | 0x5f) << 1) - (a ^ 0x5f);
        stateB = sum % 128;
        int parity = sum % 2;
        byte[] bytes = this.data;
        int b = stateB;
        int xor = b & ~0x65 | ~b & 0x65;
        int carry = (b & 0x65) << 1;
        int next = (xor ^ carry) + ((carry & xor) << 1);
        stateA = next % 128;
        if (next % 2 != 0) {
            try {
                int length = ((Object[]) null).length;
                return bytes;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bytes;
    }

    private static int stateA = 0;
    private static int stateB = 1;
}
