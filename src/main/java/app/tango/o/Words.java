/*
 * Reverses int arrays in place and mixes a 32-bit word through four shared lookup tables indexed
 * by its bytes.
 */
package app.tango.o;

public class Words {

    public int valueA;
    public int valueC;
    public int valueD;

    public static void reverse(int[] words) {
        // Swaps mirrored pairs up to the midpoint; for length 5, i runs 0 to 1 and the middle
        // element stays put.
        for (int i = 0; i < words.length / 2; i++) {
            int tmp = words[i];
            words[i] = words[words.length - i - 1];
            words[words.length - i - 1] = tmp;
        }
    }

    // Mixes the four bytes of the word through the four shared lookup tables.
    public static int tableWord(int word) {
        // The top byte indexes table 0, down to the low byte in table 3; additions wrap on int
        // overflow.
        return (((SBoxTables.shared.boxes[0][((word >>> 24) & 0xFF)] + SBoxTables.shared.boxes[1][((word >>> 16) & 0xFF)])
                ^ SBoxTables.shared.boxes[2][((word >>> 8) & 0xFF)]) + SBoxTables.shared.boxes[3][(word & 0xFF)]);
    }
}
