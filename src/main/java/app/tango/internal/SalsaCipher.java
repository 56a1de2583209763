/*
 * Implements a Salsa20-style stream cipher. init loads an 8-byte IV, plus a 16- or 32-byte key
 * when one is given, into a 16-word state, and reset then builds the first 64-byte keystream block
 * from it. process XORs each input byte with the next keystream byte; after every 64 bytes it
 * steps the 64-bit block counter held in state words 8 and 9 and builds the next block. A separate
 * byte count makes process throw once a limit is reached. init must succeed before process will
 * run. The expansion constants and every exception message come from two static string decoders,
 * which pass each character through reflectively loaded methods cached in ReflectiveCalls.cache.
 */
package app.tango.internal;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

/**
 * Salsa-style stream cipher: a keystream block is derived from a 16-word state and XORed with the input.
 */
public class SalsaCipher {
    /**
     * stateA and stateB are shared by the two static decoders, while cursorA and cursorB are
     * shared by the cipher methods. Every update stores a sum modulo 128, and in several methods
     * the parity of that sum picks which branch runs.
     */
    private static int stateA;
    private static int stateB = 1;
    /**
     * keyTable is read by decryptConstant and keySeed by decryptString. initTables sets both, so
     * it must run before either decoder.
     */
    private static char[] keyTable;
    private static int keySeed;
    private static int cursorA = 1;
    // Expansion constants, decoded from an encoded string in the static initializer.
    private static final int[] keyInts;
    private static int cursorB;
    /**
     * counterLo, byteCount and counterHi together form the processed-length count that advance
     * updates and checks. resetState zeroes all three on every successful init.
     */
    private int counterLo;
    private int byteCount;
    private int counterHi;
    /**
     * Index of the next unused byte in keyStream. The 0x3f mask in process keeps it in 0..63.
     */
    private int streamPos = 0;
    /**
     * The 16-word input state for each block. Words 0, 5, 10 and 15 hold constants, 1 to 4 and 11
     * to 14 hold the key, 6 and 7 hold the IV, and 8 and 9 hold the low and high halves of the
     * block counter.
     */
    protected int[] roundKeys = new int[16];
    /**
     * Scratch output of mixRounds, reused for every block and then serialized into keyStream.
     */
    private int[] workBlock = new int[16];
    /**
     * The 64 keystream bytes of the current block, which process consumes in order starting at
     * streamPos.
     */
    private byte[] keyStream = new byte[64];
    /**
     * Set only at the end of a successful init. process refuses to run without it, and an IV-only
     * init also requires it because it keeps the earlier key.
     */
    private boolean initialized = false;
    /**
     * Round count passed to mixRounds. It must be even; with 20, each block runs ten double
     * rounds. tag may also append this value to its name.
     */
    private int marker = 20;

    static {
        // Must run first, because the decryptConstant calls below read keyTable and keySeed.
        initTables();
        int[] decodeParams = {};
        Object[] result = new Object[1];
        decryptConstant(false, decodeParams, "", result);
        // The decoded string's bytes are read as little-endian ints. loadKey reads entries keyOff
        // to keyOff+3, with keyOff 0 for a 16-byte key and 4 for a 32-byte key, so 32-byte keys
        // need at least 8 ints here.
        keyInts = LittleEndianInts.decode(TextBytes.toBytes(((String) result[0]).intern()), 0);
        int[] decodeParams2 = {};
        Object[] result2 = new Object[1];
        decryptConstant(false, decodeParams2, "", result2);
        TextBytes.toBytes(((String) result2[0]).intern());
        int[] decodeParams3 = {};
        Object[] result3 = new Object[1];
        decryptConstant(true, decodeParams3, "", result3);
        TextBytes.toBytes(((String) result3[0]).intern());
        int step = cursorA + 75;
        cursorB = step % 128;
        int parity = step % 2;
    }

    private SalsaCipher(byte ignored) {}

    /**
     * Leaves the cipher uninitialized, with zeroed state arrays; init must be called before
     * process.
     */
    public SalsaCipher() {
        this((byte) 0);
    }

    /**
     * Accepts only an IvKeyMaterial whose IV is exactly blockLength() bytes. If its inner material
     * is null, only the IV is replaced and the existing key is kept; otherwise the inner material
     * must be a SecretKeyMaterial whose key is reloaded. Either path ends in reset, so keystream
     * position, counters and byte count restart from zero.
     */
    public final void init(KeyMaterial params) {
        int step = cursorB + 101;
        cursorA = step % 128;
        int parity = step % 2;
        // Any other KeyMaterial type fails here with ClassCastException before any state changes.
        IvKeyMaterial ivParams = (IvKeyMaterial) params;
        byte[] iv = ivParams.getIv();
        validIv: {
            // The valid path requires a non-null IV whose length equals blockLength(), which is 8.
            // A null or wrongly sized IV skips to the exception built after this block.
            if ((iv != null ? 29 : 32) == 29) {
                int step2 = cursorB + 29;
                cursorA = step2 % 128;
                if ((step2 % 2 == 0 ? 1 : 0) != 1) {
                    if (iv.length != blockLength()) {
                        break validIv;
                    }
                } else {
                    int length = iv.length;
                    int expected = blockLength();
                    try {
                        int trap = 56 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (length != expected) {
                        break validIv;
                    }
                }
                KeyMaterial inner = ivParams.getInner();
                // A null inner material means the IV changes but the key stays.
                if ((inner == null ? 72 : 22) != 22) {
                    int step3 = cursorA + 57;
                    cursorB = step3 % 128;
                    int parity3 = step3 % 2;
                    // An IV-only re-init needs a key already loaded by an earlier successful init,
                    // otherwise IllegalStateException is thrown.
                    if (!initialized) {
                        StringBuilder builder = new StringBuilder().append(tag());
                        int[] decodeParams = {};
                        Object[] result = new Object[1];
                        decryptConstant(true, decodeParams, "", result);
                        String message = builder.append(((String) result[0]).intern()).toString();
                        throw new IllegalStateException(message);
                    }
                    // With a null key, loadKey overwrites only state words 6 and 7, so the
                    // constants and key words from the previous init stay in place.
                    loadKey(null, iv);
                } else {
                    // Non-null inner material of any other type is rejected with
                    // IllegalArgumentException, with tag() as the message prefix.
                    if (!(inner instanceof SecretKeyMaterial)) {
                        StringBuilder builder = new StringBuilder().append(tag());
                        int[] decodeParams = {};
                        Object[] result = new Object[1];
                        decryptConstant(true, decodeParams, "", result);
                        String message = builder.append(((String) result[0]).intern()).toString();
                        throw new IllegalArgumentException(message);
                    }
                    int step3 = cursorB + 33;
                    cursorA = step3 % 128;
                    int parity3 = step3 % 2;
                    loadKey(((SecretKeyMaterial) inner).getKey(), iv);
                    int step4 = cursorA + 109;
                    cursorB = step4 % 128;
                    int parity4 = step4 % 2;
                }
                // Runs after the new key and IV are in the state, so the first block is generated
                // from them. initialized is set only afterwards, so an exception from loadKey
                // leaves the flag as it was.
                reset();
                initialized = true;
                return;
            }
        }
        // Reached for a null IV or a wrong IV length. The message joins tag(), a decoded text, the
        // required length from blockLength() and a decoded suffix.
        StringBuilder builder = new StringBuilder().append(tag());
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        int length = 17 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
        long threadTime = SystemClock.currentThreadTimeMillis();
        int offset = 162 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int rotation = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 13;
        Object[] result = new Object[1];
        decryptString(true, "", length, offset, rotation, result);
        StringBuilder withLength = builder.append(((String) result[0]).intern()).append(blockLength());
        int[] decodeParams = {};
        Object[] suffix = new Object[1];
        decryptConstant(true, decodeParams, "", suffix);
        String message = withLength.append(((String) suffix[0]).intern()).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Returns 8, the IV size in bytes that init requires; loadKey stores those bytes as the two
     * little-endian words 6 and 7.
     */
    protected int blockLength() {
        int step = cursorB + 91;
        cursorA = step % 128;
        int parity = step % 2;
        int step2 = cursorA + 87;
        cursorB = step2 % 128;
        if ((step2 % 2 != 0 ? 57 : 89) != 57) {
            return 8;
        }
        try {
            int trap = 51 / 0;
            return 8;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Builds the name that prefixes the exception messages in init, process and loadKey. Depending
     * on marker and on which parity branch runs, it returns the decoded name alone, or the name
     * followed by a decoded separator and the marker value.
     */
    public String tag() {
        int step = cursorB + 75;
        cursorA = step % 128;
        String name;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            int[] decodeParams = {};
            Object[] result = new Object[1];
            decryptConstant(false, decodeParams, "", result);
            name = ((String) result[0]).intern();
            if (marker == 20) {
                return name;
            }
        } else {
            int[] decodeParams = {};
            Object[] result = new Object[1];
            decryptConstant(true, decodeParams, "", result);
            name = ((String) result[0]).intern();
            if (marker == 117) {
                return name;
            }
        }
        // Falls through to here whenever marker differs from the value checked in the branch that
        // ran, so the round count becomes part of the name.
        StringBuilder builder = new StringBuilder().append(name);
        int length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1;
        int offset = TextUtils.getOffsetAfter("", 0) + 112;
        int rotation = -TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] result = new Object[1];
        decryptString(true, "", length, offset, rotation, result);
        name = builder.append(((String) result[0]).intern()).append(marker).toString();
        int step2 = cursorA + 23;
        cursorB = step2 % 128;
        int parity = step2 % 2;
        return name;
    }

    /**
     * Treats state words 8 and 9 as one 64-bit block counter, low word first, and increments it by
     * one.
     */
    private void advanceCounter() {
        int step = cursorA + 53;
        cursorB = step % 128;
        int parity = step % 2;
        // The high word is bumped only when the low word wraps to 0. For example, word 8 equal to
        // -1 (0xFFFFFFFF) becomes 0, and word 9 goes from 0 to 1.
        if ((++roundKeys[8] == 0 ? 0 : 1) == 0) {
            int step2 = cursorB + 41;
            cursorA = step2 % 128;
            int parity2 = step2 % 2;
            roundKeys[9]++;
            int step3 = cursorA + 119;
            cursorB = step3 % 128;
            int parity3 = step3 % 2;
        }
    }

    /**
     * Writes len bytes to out starting at outOff, reading input from in starting at index 0, and
     * returns len. Checks run in this order: initialized, then len against in.length, then the
     * output room, then the length limit in advance. Each failed check throws its own exception
     * type.
     */
    public final int process(byte[] in, int len, byte[] out, int outOff) {
        if (initialized) {
            if (len <= in.length) {
                // out must have room for len bytes starting at outOff, otherwise
                // OutputBufferException is thrown.
                if (outOff + len <= out.length) {
                    // advance adds len to the count before any byte is written. A call that
                    // reaches the limit throws StreamLimitException with out untouched, but the
                    // count already includes len.
                    if (!advance(len)) {
                        int step = cursorB + 103;
                        cursorA = step % 128;
                        int parity = step % 2;
                        // Each output byte is the input byte XOR keyStream[streamPos]. The stream
                        // position carries across calls, so splitting data over several calls
                        // yields the same output as one call.
                        for (int index = 0; (index < len ? 1 : 0) == 1; index++) {
                            byte[] stream = this.keyStream;
                            int pos = streamPos;
                            out[index + outOff] = (byte) (stream[pos] ^ in[index]);
                            // The position wraps to 0 after 64 bytes. For example, when pos is 63,
                            // streamPos becomes (64 & 0x3f) = 0 and a new block is generated
                            // before the next byte.
                            if (((streamPos = pos + 1 & 0x3f) == 0 ? 1 : 0) != 0) {
                                int step2 = cursorB + 47;
                                cursorA = step2 % 128;
                                int parity2 = step2 % 2;
                                // The counter is stepped before refreshStream, so the new block
                                // uses the next counter value and no block is reused.
                                advanceCounter();
                                refreshStream(this.keyStream);
                            }
                        }
                        return len;
                    }
                    // Reached when advance reports the length limit.
                    int length = 51 - TextUtils.indexOf("", "", 0, 0);
                    int offset = 150 - Color.red(0);
                    int rotation = 44 - ExpandableListView.getPackedPositionGroup(0L);
                    Object[] result = new Object[1];
                    decryptString(true, "", length, offset, rotation, result);
                    String message = ((String) result[0]).intern();
                    throw new StreamLimitException(message);
                }
                int[] decodeParams = {};
                Object[] result = new Object[1];
                decryptConstant(true, decodeParams, null, result);
                String message = ((String) result[0]).intern();
                throw new OutputBufferException(message);
            }
            // Reached when len is larger than in.length; the input is always read from index 0.
            int length = Color.argb(0, 0, 0, 0) + 22;
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int offset = 165 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            int rotation = AndroidCharacter.getMirror('0') - 31;
            Object[] result = new Object[1];
            decryptString(true, "", length, offset, rotation, result);
            String message = ((String) result[0]).intern();
            throw new InputBufferException(message);
        }
        // Reached when process is called before any successful init.
        StringBuilder builder = new StringBuilder().append(tag());
        int length = TextUtils.lastIndexOf("", '0') + 17;
        int offset = TextUtils.indexOf("", '0', 0) + 164;
        int rotation = 6 - (android.os.Process.myPid() >> 22);
        Object[] result = new Object[1];
        decryptString(true, "", length, offset, rotation, result);
        String message = builder.append(((String) result[0]).intern()).toString();
        throw new IllegalStateException(message);
    }

    /**
     * Restarts the stream for the current key and IV. The position is set first, then the byte
     * count and block counter are cleared, and only then is the first block generated, so that
     * block uses counter 0.
     */
    private void reset() {
        int step = cursorA + 43;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 94 : 91) != 94) {
            streamPos = 0;
            resetState();
            clearCounters();
            refreshStream(keyStream);
        } else {
            streamPos = 1;
            resetState();
            clearCounters();
            refreshStream(keyStream);
        }
        int step2 = cursorA + 125;
        cursorB = step2 % 128;
        int parity = step2 % 2;
    }

    /**
     * Zeroes block counter words 8 and 9, so the next refreshStream produces the first block for
     * the current key and IV.
     */
    private void clearCounters() {
        int step = cursorA + 71;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 74 : 92) != 74) {
            int[] state = roundKeys;
            state[9] = 0;
            state[8] = 0;
        } else {
            int[] state = roundKeys;
            state[100] = 0;
            state[102] = 0;
        }
        int step2 = cursorA + 75;
        cursorB = step2 % 128;
        if ((step2 % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            int trap = 10 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Loads key and IV bytes into roundKeys. A null key updates only the IV words. A non-null key
     * must be 16 or 32 bytes, and it selects both the constant set and where the key words come
     * from.
     */
    protected void loadKey(byte[] keyBytes, byte[] ivBytes) {
        int step = cursorA + 39;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 29 : 68) != 68) {
            try {
                int trap = 36 / 0;
            } catch (Throwable e) {
                throw e;
            }
            // A null key writes only the 8 IV bytes, as two little-endian ints, into words 6 and
            // 7.
            if (keyBytes == null) {
                LittleEndianInts.decodeInto(ivBytes, 0, roundKeys, 6, 2);
                return;
            }
        } else if (keyBytes == null) {
            LittleEndianInts.decodeInto(ivBytes, 0, roundKeys, 6, 2);
            return;
        }
        int step2 = cursorB + 51;
        cursorA = step2 % 128;
        int parity = step2 % 2;
        // Only lengths 16 and 32 pass this check; any other length throws IllegalArgumentException
        // before the state is changed.
        if ((keyBytes.length != 16 ? 0 : 1) == 0 && keyBytes.length != 32) {
            StringBuilder builder = new StringBuilder().append(tag());
            int[] decodeParams = {};
            Object[] result = new Object[1];
            decryptConstant(true, decodeParams, "", result);
            String message = builder.append(((String) result[0]).intern()).toString();
            throw new IllegalArgumentException(message);
        }
        // Selects the constant set. A 16-byte key gives (16-16)/4 = 0, using keyInts[0..3]; a
        // 32-byte key gives (32-16)/4 = 4, using keyInts[4..7].
        int keyOff = (keyBytes.length - 16) / 4;
        int[] state = roundKeys;
        int[] constants = keyInts;
        state[0] = constants[keyOff];
        state[5] = constants[keyOff + 1];
        state[10] = constants[keyOff + 2];
        state[15] = constants[keyOff + 3];
        // Words 1 to 4 take the first 16 key bytes, and words 11 to 14 take the last 16. For a
        // 16-byte key both start at byte 0, so the same key appears twice; for a 32-byte key the
        // second half starts at byte 16.
        LittleEndianInts.decodeInto(keyBytes, 0, state, 1, 4);
        LittleEndianInts.decodeInto(keyBytes, keyBytes.length - 16, roundKeys, 11, 4);
        int step3 = cursorA + 117;
        cursorB = step3 % 128;
        int parity3 = step3 % 2;
        // Only words 6 and 7 change here; the counter words 8 and 9 keep their values until reset
        // clears them.
        LittleEndianInts.decodeInto(ivBytes, 0, roundKeys, 6, 2);
    }

    /**
     * Generates the keystream block for the current state: marker rounds of mixRounds over
     * roundKeys into workBlock, then the 16 output words serialized as 64 little-endian bytes.
     */
    private void refreshStream(byte[] keyStream) {
        int step = cursorA + 39;
        cursorB = step % 128;
        int parity = step % 2;
        mixRounds(marker, roundKeys, workBlock);
        LittleEndianInts.encode(workBlock, keyStream, 0);
        int step2 = cursorB + 23;
        cursorA = step2 % 128;
        int parity2 = step2 % 2;
    }

    // Runs the core permutation (two rounds per pass) and adds the input state to the result.
    public static void mixRounds(int rounds, int[] input, int[] output) {
        // Both arrays must hold exactly 16 words, otherwise IllegalArgumentException is thrown
        // with no message.
        if (input.length != 16) {
            throw new IllegalArgumentException();
        }
        if (output.length != 16) {
            throw new IllegalArgumentException();
        }
        // An odd round count skips the rounds and throws below, because each pass of the loop
        // performs two rounds.
        if (rounds % 2 == 0) {
            int x0 = input[0];
            int x1 = input[1];
            int x2 = input[2];
            int x3 = input[3];
            int x4 = input[4];
            int x5 = input[5];
            int x6 = input[6];
            int x7 = input[7];
            int x8 = input[8];
            int x9 = input[9];
            int x10 = input[10];
            int x11 = input[11];
            int x12 = input[12];
            int x13 = input[13];
            int x14 = input[14];
            int x15 = input[15];
            // Each pass first runs quarter-rounds on the columns (0,4,8,12), (5,9,13,1),
            // (10,14,2,6) and (15,3,7,11), then on the rows (0,1,2,3), (5,6,7,4), (10,11,8,9) and
            // (15,12,13,14), with rotations 7, 9, 13 and 18. With rounds 20 the loop runs 10
            // times; with rounds 0 it does not run.
            for (; (rounds > 0 ? 0 : 1) == 0; rounds -= 2) {
                int step = cursorA + 119;
                cursorB = step % 128;
                int parity = step % 2;
                int c4 = rotateLeft(x0 + x12, 7) ^ x4;
                int c8 = x8 ^ rotateLeft(c4 + x0, 9);
                int c12 = x12 ^ rotateLeft(c8 + c4, 13);
                int c0 = x0 ^ rotateLeft(c12 + c8, 18);
                int c9 = x9 ^ rotateLeft(x5 + x1, 7);
                int c13 = x13 ^ rotateLeft(c9 + x5, 9);
                int c1 = rotateLeft(c13 + c9, 13) ^ x1;
                int c5 = rotateLeft(c1 + c13, 18) ^ x5;
                int c14 = x14 ^ rotateLeft(x10 + x6, 7);
                int c2 = x2 ^ rotateLeft(c14 + x10, 9);
                int c6 = x6 ^ rotateLeft(c2 + c14, 13);
                int c10 = x10 ^ rotateLeft(c6 + c2, 18);
                int c3 = x3 ^ rotateLeft(x15 + x11, 7);
                int c7 = x7 ^ rotateLeft(c3 + x15, 9);
                int c11 = x11 ^ rotateLeft(c7 + c3, 13);
                int c15 = x15 ^ rotateLeft(c11 + c7, 18);
                // The row step reads only the c values from the column step, which is why the
                // column results are held in separate variables until all four columns are done.
                x1 = c1 ^ rotateLeft(c0 + c3, 7);
                x2 = c2 ^ rotateLeft(x1 + c0, 9);
                x3 = c3 ^ rotateLeft(x2 + x1, 13);
                x0 = c0 ^ rotateLeft(x3 + x2, 18);
                x6 = rotateLeft(c5 + c4, 7) ^ c6;
                x7 = c7 ^ rotateLeft(x6 + c5, 9);
                x4 = c4 ^ rotateLeft(x7 + x6, 13);
                x5 = c5 ^ rotateLeft(x4 + x7, 18);
                x11 = c11 ^ rotateLeft(c10 + c9, 7);
                x8 = rotateLeft(x11 + c10, 9) ^ c8;
                x9 = c9 ^ rotateLeft(x8 + x11, 13);
                x10 = c10 ^ rotateLeft(x9 + x8, 18);
                x12 = c12 ^ rotateLeft(c15 + c14, 7);
                x13 = c13 ^ rotateLeft(x12 + c15, 9);
                x14 = c14 ^ rotateLeft(x13 + x12, 13);
                x15 = c15 ^ rotateLeft(x14 + x13, 18);
            }
            // Adding each input word back into its mixed word makes the block hard to invert. Int
            // addition wraps modulo 2^32, and with rounds 0 each output word is simply twice its
            // input word.
            output[0] = x0 + input[0];
            output[1] = x1 + input[1];
            output[2] = x2 + input[2];
            output[3] = x3 + input[3];
            output[4] = x4 + input[4];
            output[5] = x5 + input[5];
            output[6] = x6 + input[6];
            output[7] = x7 + input[7];
            output[8] = x8 + input[8];
            output[9] = x9 + input[9];
            output[10] = x10 + input[10];
            output[11] = x11 + input[11];
            output[12] = x12 + input[12];
            output[13] = x13 + input[13];
            output[14] = x14 + input[14];
            output[15] = x15 + input[15];
            int step = cursorA + 123;
            cursorB = step % 128;
            int parity = step % 2;
            return;
        }
        // Reached only for an odd round count.
        int length = ExpandableListView.getPackedPositionType(0L) + 29;
        int offset = (android.os.Process.myPid() >> 22) + 159;
        int rotation = TextUtils.getOffsetBefore("", 0) + 25;
        Object[] result = new Object[1];
        decryptString(false, "", length, offset, rotation, result);
        String message = ((String) result[0]).intern();
        throw new IllegalArgumentException(message);
    }

    // Rotates the value left by the given distance.
    private static int rotateLeft(int value, int distance) {
        int step = cursorB + 91;
        cursorA = step % 128;
        int parity = step % 2;
        int step2 = cursorB + 17;
        cursorA = step2 % 128;
        int parity2 = step2 % 2;
        // Java uses only the low 5 bits of an int shift count, so >>> -distance acts as >>> (32 -
        // distance). For example, distance 7 gives value >>> 25 | value << 7, and 0x80000001
        // rotated by 1 gives 0x00000003.
        return value >>> -distance | value << distance;
    }

    private void resetState() {
        int step = cursorA + 91;
        cursorB = step % 128;
        int parity = step % 2;
        // Zeroing all three count words restarts the length limit on every successful init,
        // including an IV-only one.
        byteCount = 0;
        counterLo = 0;
        counterHi = 0;
        int step2 = cursorB + 67;
        cursorA = step2 % 128;
        if ((step2 % 2 == 0 ? 58 : 5) != 58) {
            return;
        }
        try {
            int trap = 65 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Counts processed bytes in three words; returns true once the stream length limit is reached.
    private boolean advance(int byteCount) {
        // Adds the new length to the low count. A sum smaller than the added amount means the
        // count wrapped, and only a wrapped, non-negative sum carries into counterLo. For example,
        // a count of -16 plus 32 gives 16, which is below 32 and non-negative, so counterLo is
        // incremented.
        if ((this.byteCount += byteCount) < byteCount) {
            int step = cursorA + 1;
            cursorB = step % 128;
            if ((step % 2 != 0 ? 96 : 35) != 96) {
                if ((this.byteCount >= 0 ? 78 : 87) != 78) {
                    return false;
                }
            } else {
                int count = this.byteCount;
                try {
                    int trap = 93 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (count < 0) {
                    return false;
                }
            }
            // counterLo carries into counterHi only when its increment wraps it to 0, in the same
            // way as words 8 and 9 in advanceCounter.
            if ((++counterLo == 0 ? 9 : 69) != 69) {
                int step2 = cursorA + 53;
                cursorB = step2 % 128;
                int parity2 = step2 % 2;
                // The limit is reached when counterHi has bit 0x20 set, which first happens when
                // it reaches 32. Only then does this method return true, which makes process
                // throw.
                if (((++counterHi & 0x20) != 0 ? 51 : 11) != 51) {
                    return false;
                }
                int step3 = cursorA + 45;
                cursorB = step3 % 128;
                int parity3 = step3 % 2;
                int step4 = cursorB + 41;
                cursorA = step4 % 128;
                int parity4 = step4 % 2;
                return true;
            }
        }
        // Any call that does not wrap the low count returns false, so most calls only add to
        // byteCount.
        return false;
    }

    /**
     * Decodes a string into out[0]. Each source character is offset and passed with keySeed
     * through a cached reflective method. Then, if rotation is positive, the buffer is rotated
     * left by rotation; if reverse is set, it is reversed. Exceptions from the reflective calls
     * escape unwrapped through sneakyThrow.
     */
    private static void decryptString(boolean reverse, String source, int length, int offset, int rotation, Object[] out) {
        try {
            int step = stateA + 61;
            stateB = step % 128;
            int parity = step % 2;
            Object sourceChars;
            if (source != null) {
                sourceChars = source.toCharArray();
                int step2 = stateA + 3;
                stateB = step2 % 128;
                int parity2 = step2 % 2;
            } else {
                sourceChars = source;
            }
            char[] chars = (char[]) sourceChars;
            CharDecodeCursor cursor = new CharDecodeCursor();
            // The source must have at least length characters, because slots 0 to length-1 are
            // read from it.
            char[] decoded = new char[length];
            cursor.index = 0;
            while (cursor.index < length) {
                cursor.current = chars[cursor.index];
                // The offset is added to the raw character before the reflective transform, and
                // char arithmetic wraps modulo 65536.
                decoded[cursor.index] = (char) (offset + cursor.current);
                int index = cursor.index;
                char value = decoded[index];
                int seed = keySeed;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = (int) value;
                    // Each reflective target is looked up once and stored in ReflectiveCalls.cache
                    // under a fixed int key, so later characters and later calls skip
                    // ReflectiveCalls.loadClass.
                    Object method = ReflectiveCalls.cache.get(1739674367);
                    if (method == null) {
                        int nameLength = (android.os.Process.myTid() >> 22) + 19;
                        long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                        long childPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ReflectiveCalls.loadClass(nameLength,
                                (groupPosition < 0L ? -1 : groupPosition == 0L ? 0 : 1) + 1255,
                                (char) ((childPosition < 0L ? -1 : childPosition == 0L ? 0 : 1) + 1)))
                                .getMethod("", int.class, int.class);
                        ReflectiveCalls.cache.put(1739674367, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps an exception thrown by the target in one whose cause is
                    // the original, so the cause is rethrown instead of the wrapper.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decoded[index] = charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    // cursor.index is never incremented in this method; the loop moves forward
                    // only through this reflective call, which is given the cursor.
                    Object method = ReflectiveCalls.cache.get(865700242);
                    if (method == null) {
                        method = ((Class) ReflectiveCalls.loadClass(38 - TextUtils.indexOf("", "", 0),
                                388 - Color.green(0), (char) ((ViewConfiguration.getTapTimeout() >> 16) + 42353)))
                                .getMethod("", Object.class, Object.class);
                        ReflectiveCalls.cache.put(865700242, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Rotates left by rotation: for example, length 5, rotation 2 turns "abcde" into
            // "cdeab". A rotation of 0 or less leaves the buffer unchanged.
            if ((rotation > 0 ? 87 : 40) == 87) {
                int step2 = stateA + 59;
                stateB = step2 % 128;
                int parity2 = step2 % 2;
                cursor.rotation = rotation;
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                System.arraycopy(copy, 0, decoded, length - cursor.rotation, cursor.rotation);
                System.arraycopy(copy, cursor.rotation, decoded, 0, length - cursor.rotation);
            }
            if ((reverse ? 49 : 14) == 49) {
                int step2 = stateB + 63;
                stateA = step2 % 128;
                int parity2 = step2 % 2;
                char[] reversed = new char[length];
                cursor.index = 0;
                int step3 = stateB + 121;
                stateA = step3 % 128;
                int parity3 = step3 % 2;
                // Each slot i takes decoded[length-1-i]; continuing the example, "cdeab" becomes
                // "baedc". The index again moves only through the reflective call on the cursor.
                while (cursor.index < length) {
                    int step4 = stateB + 101;
                    stateA = step4 % 128;
                    if ((step4 % 2 != 0 ? 1 : 0) != 1) {
                        reversed[cursor.index] = decoded[length - cursor.index - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = ReflectiveCalls.cache.get(865700242);
                            if (method == null) {
                                int nameLength = 38 - KeyEvent.keyCodeFromString("");
                                int nameOffset = 388 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                method = ((Class) ReflectiveCalls.loadClass(nameLength, nameOffset,
                                        (char) (42354 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1))))
                                        .getMethod("", Object.class, Object.class);
                                ReflectiveCalls.cache.put(865700242, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    reversed[cursor.index] = decoded[(length - cursor.index) % 0];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectiveCalls.cache.get(865700242);
                        if (method == null) {
                            method = ((Class) ReflectiveCalls.loadClass(TextUtils.getOffsetBefore("", 0) + 38,
                                    (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 388,
                                    (char) (42352 - TextUtils.lastIndexOf("", '0', 0, 0))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectiveCalls.cache.put(865700242, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // The reversed copy replaces the buffer, so out[0] holds the reversed text.
                decoded = reversed;
            }
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, unchanged and without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes a string into out[0] from a slice of keyTable. params holds start, length, adjust
     * and rotation in that order, so it needs at least four entries. Optional mask bytes taken
     * from maskText can chain each character with the previous result.
     */
    private static void decryptConstant(boolean reverse, int[] params, String maskText, Object[] out) {
        try {
            // A null maskText leaves mask null, and the masking pass below is then skipped
            // entirely.
            byte[] mask = (byte[]) ((maskText != null ? 74 : 70) != 70 ? maskText.getBytes("") : maskText);
            ByteDecodeCursor cursor = new ByteDecodeCursor();
            int start = params[0];
            int length = params[1];
            int adjust = params[2];
            int rotation = params[3];
            char[] table = keyTable;
            // A non-null keyTable is unpacked character by character through a reflective method
            // on every call, and the result is not written back to keyTable.
            if (table != null) {
                int tableLength = table.length;
                char[] unpacked = new char[tableLength];
                for (int index = 0; index < tableLength; index++) {
                    char value = table[index];
                    char charValue;
                    try {
                        Object[] args = {(int) value};
                        Object method = ReflectiveCalls.cache.get(76239099);
                        if (method == null) {
                            long cpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) ReflectiveCalls.loadClass((cpuTime < 0L ? -1
                                    : cpuTime == 0L ? 0 : 1) + 18,
                                    (ViewConfiguration.getTouchSlop() >> 8) + 1651,
                                    (char) (android.os.Process.getGidForName("") + 8183))).getMethod("", int.class);
                            ReflectiveCalls.cache.put(76239099, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    unpacked[index] = charValue;
                }
                table = unpacked;
            }
            char[] decoded = new char[length];
            // Copies table entries start to start+length-1; the table must be long enough for that
            // range.
            System.arraycopy(table, start, decoded, 0, length);
            // Each character is combined with the previous output character, starting from '\0'. A
            // mask byte of 1 selects a different reflective method from any other value, and mask
            // must have at least length bytes.
            if (mask != null) {
                int step = stateB + 103;
                stateA = step % 128;
                char[] masked;
                if ((step % 2 != 0 ? 10 : 18) != 18) {
                    masked = new char[length];
                    cursor.index = 1;
                } else {
                    masked = new char[length];
                    cursor.index = 0;
                }
                char previous = '\0';
                while (cursor.index < length) {
                    if ((mask[cursor.index] == 1 ? 1 : 0) != 0) {
                        int step2 = stateA + 103;
                        stateB = step2 % 128;
                        if (step2 % 2 == 0) {
                            int slot = cursor.index;
                            char current = decoded[cursor.index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Object method = ReflectiveCalls.cache.get(76805615);
                                if (method == null) {
                                    method = ((Class) ReflectiveCalls.loadClass(-16777197 - Color.rgb(0, 0, 0),
                                            1423 - TextUtils.indexOf("", "", 0),
                                            (char) (7168 - (android.os.Process.myTid() >> 22))))
                                            .getMethod("", int.class, int.class);
                                    ReflectiveCalls.cache.put(76805615, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            masked[slot] = charValue;
                            try {
                                int trap = 52 / 0;
                            } catch (Throwable e) {
                                throw e;
                            }
                        } else {
                            int slot = cursor.index;
                            char current = decoded[cursor.index];
                            char charValue;
                            try {
                                Object[] args = new Object[2];
                                args[1] = (int) previous;
                                args[0] = (int) current;
                                Object method = ReflectiveCalls.cache.get(76805615);
                                if (method == null) {
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    float minVolume = AudioTrack.getMinVolume();
                                    method = ((Class) ReflectiveCalls.loadClass(20
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1423,
                                            (char) (7168 - Color.argb(0, 0, 0, 0))))
                                            .getMethod("", int.class, int.class);
                                    ReflectiveCalls.cache.put(76805615, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            masked[slot] = charValue;
                        }
                    } else {
                        int slot = cursor.index;
                        char current = decoded[cursor.index];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectiveCalls.cache.get(-1999664948);
                            if (method == null) {
                                method = ((Class) ReflectiveCalls.loadClass(48
                                        - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2035,
                                        (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                        .getMethod("", int.class, int.class);
                                ReflectiveCalls.cache.put(-1999664948, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        masked[slot] = charValue;
                    }
                    // Chains from the transformed value, not the raw one, so changing one
                    // character changes how every later one is decoded.
                    previous = masked[cursor.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        // cursor.index advances only through this reflective call; no statement in
                        // this loop increments it.
                        Object method = ReflectiveCalls.cache.get(-5180952);
                        if (method == null) {
                            int nameLength = 34 - TextUtils.getOffsetBefore("", 0);
                            float minVolume = AudioTrack.getMinVolume();
                            method = ((Class) ReflectiveCalls.loadClass(nameLength,
                                    (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1442,
                                    (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectiveCalls.cache.put(-5180952, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                decoded = masked;
            }
            int position;
            // A rotation of 0 or less leaves the buffer as is. A positive rotation rotates it
            // left, exactly as in decryptString: length 5 with rotation 2 turns "abcde" into
            // "cdeab".
            if ((rotation > 0 ? 0 : 1) != 0) {
                position = 0;
            } else {
                int step = stateA + 21;
                stateB = step % 128;
                int parity = step % 2;
                char[] copy = new char[length];
                position = 0;
                System.arraycopy(decoded, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, decoded, split, rotation);
                System.arraycopy(copy, rotation, decoded, 0, split);
            }
            // position is 0 on both rotation paths, so reversal always starts at index 0 and each
            // slot i takes decoded[length-1-i].
            if ((reverse ? 81 : 23) != 23) {
                char[] reversed = new char[length];
                while (true) {
                    cursor.index = position;
                    if (cursor.index >= length) {
                        break;
                    }
                    reversed[cursor.index] = decoded[length - cursor.index - 1];
                    position = cursor.index + 1;
                }
                decoded = reversed;
            }
            // A positive adjust subtracts params[2] from every character, with char arithmetic
            // wrapping modulo 65536; for example, 'd' (100) minus 3 gives 'a' (97).
            if (adjust > 0) {
                int next = 0;
                while (true) {
                    cursor.index = next;
                    if (cursor.index >= length) {
                        break;
                    }
                    decoded[cursor.index] = (char) (decoded[cursor.index] - params[2]);
                    next = cursor.index + 1;
                }
            }
            // The finished buffer is returned through out[0]; callers intern it.
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sets the seed and table read by the two decoders; the static initializer calls it before any
     * decoding.
     */
    static void initTables() {
        keySeed = -781680262;
        keyTable = new char[]{};
    }

    /**
     * The unchecked cast is erased at run time, so thrown is rethrown as is, even if it is a
     * checked exception. The RuntimeException return type only lets callers write throw
     * sneakyThrow(e); the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
