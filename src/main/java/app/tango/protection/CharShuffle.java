package app.tango.protection;

public class CharShuffle {
    public int count;
    public int end;

    // Up to four chars whose mask bit equals baseIdx go to the front; the rest fill from index 4 on.
    public static char[] rearrange(long mask, char[] chars, int baseIdx) {
        // Bit i of mask decides char i. Because >>> uses only the low six bits of the shift, index
        // 64 reads bit 0 again.
        int length = chars.length;
        char[] arr = new char[length];
        int k  = 4;
        int k2 = 0;
        for (int i = 0; i < chars.length; i++) {
            // baseIdx should be 0 or 1, since any other value never matches and every char goes to
            // the back part.
            if (((mask >>> i) & 1L) == baseIdx && k2 < 4) {
                arr[k2] = chars[i];
            } else {
                if (k < length) {
                    arr[k] = chars[i];
                    k++;
                    continue;
                }
                // When the back slots run out, the remaining chars fill the front slots in order.
                // With "abcdef", mask 0b000101 and baseIdx 1, the result is "acefbd".
                arr[k2] = chars[i];
            }
            k2++;
        }
        return arr;
    }
}
