/*
 * Reads the device's battery level and whether it is charging. The constructor builds a service
 * name and an intent action with decode, then keeps the BatteryManager and the sticky intent
 * returned by registerReceiver. getBatteryStatus delegates to readBatteryStatus, which reads
 * capacity live from the manager and a status extra from the stored intent, and returns both as a
 * BatteryStatus. Because that intent is captured only once, the charging flag reflects the moment
 * the reader was built. Static counters shared by all instances advance on every call, and the
 * parity of each step picks one of two paired branches.
 */
package app.tango.o;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class BatteryStatusReader {
    /**
     * Step counters for decode; each holds a step value reduced modulo 128, and the step's parity
     * selects the block-loading branch.
     */
    private static int decodeCounter;
    private static int decodeToggle = 1;
    private static int flowCounter;
    /**
     * Key chars for decode's two half-round mixes; each add key is XORed with a 64-bit constant
     * and truncated to char before use.
     */
    private static char firstMixKey = '\u962e';
    private static char firstAddKey = '\ua0e3';
    private static char secondMixKey = '\u7b6a';
    private static char secondAddKey = '\u10e1';
    private static int flowToggle = 1;
    /**
     * Kept for the object's lifetime; capacity is read fresh from it on every status call.
     */
    private final BatteryManager batteryManager;
    /**
     * Snapshot of the latest matching sticky broadcast taken at construction and never refreshed.
     */
    private final Intent batteryIntent;

    public BatteryStatusReader(final Context context) {
        // The decoded length is a platform value shifted right by 16 plus a fixed offset; decode
        // writes the resulting string into the one-slot array.
        int serviceNameLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 14;
        Object[] serviceName = new Object[1];
        decode("", serviceNameLength, serviceName);
        // intern() gives the canonical instance of the decoded service name before the system
        // service lookup.
        this.batteryManager = (BatteryManager) context.getSystemService(((String) serviceName[0]).intern());
        int actionLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 37;
        Object[] action = new Object[1];
        decode("", actionLength, action);
        String actionName = ((String) action[0]).intern();
        // With a null receiver nothing is subscribed; the call only returns the current sticky
        // intent matching the action.
        this.batteryIntent = context.registerReceiver(null, new IntentFilter(actionName));
    }

    private BatteryStatus readBatteryStatus() {
        // Advances flowToggle from flowCounter, and odd steps take the first branch; for example
        // flowCounter 0 gives step 7, which is odd, and flowToggle becomes 7.
        int step = flowCounter + 7;
        flowToggle = step % 128;
        boolean charging = true;
        int capacity;
        if (step % 2 != 0) {
            // BATTERY_PROPERTY_CAPACITY is read from the service, not from the stored intent.
            capacity = this.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Intent intent = this.batteryIntent;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            // The sign of the conversion result, -1, 0 or 1, is added to 6 to form the key length.
            int keyLength = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 6;
            Object[] statusKey = new Object[1];
            decode("", keyLength, statusKey);
            // A missing extra yields the default -1, which never equals the compared value, so
            // charging becomes false.
            if (intent.getIntExtra(((String) statusKey[0]).intern(), -1) != 2) {
                charging = false;
            } else {
                // Only the counter is advanced here; charging keeps its true default.
                int next = flowCounter + 97;
                flowToggle = next % 128;
                int parity = next % 2;
            }
        } else {
            capacity = this.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            Intent intent = this.batteryIntent;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(1);
            // Here the sign is multiplied by 34 instead of added to a base.
            int keyLength = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) * 34;
            Object[] statusKey = new Object[1];
            decode("", keyLength, statusKey);
            // This branch compares the extra with 5 rather than 2.
            if (intent.getIntExtra(((String) statusKey[0]).intern(), -1) != 5) {
                charging = false;
            } else {
                int next = flowCounter + 97;
                flowToggle = next % 128;
                int parity = next % 2;
            }
        }
        return new BatteryStatus(capacity, charging);
    }

    public final BatteryStatus getBatteryStatus() {
        // Mirrors readBatteryStatus's step in the other direction: flowToggle 7 gives step 122,
        // which is even, so the second branch runs and flowCounter becomes 122.
        int step = flowToggle + 115;
        flowCounter = step % 128;
        BatteryStatus status;
        if (step % 2 != 0) {
            status = readBatteryStatus();
            int length = ((Object[]) null).length;
        } else {
            status = readBatteryStatus();
        }
        return status;
    }

    // Decodes an obfuscated string of the given length into result[0].
    private static void decode(String encoded, int length, Object[] result) {
        // Any failure, including reflective errors, leaves through sneakyThrow as the original
        // throwable.
        try {
            char[] input = encoded != null ? encoded.toCharArray() : null;
            DecodeCursor cursor = new DecodeCursor();
            // Output is as long as the input, and only the first length chars become the result,
            // so length must not exceed the input length.
            char[] output = new char[input.length];
            cursor.index = 0;
            // Each outer pass handles one two-char block, with the left half in block[0] and the
            // right half in block[1].
            char[] block = new char[2];
            while (cursor.index < input.length) {
                // The step's parity decides how the block is loaded and whether rounds start at 1
                // or 0, giving 15 or 16 rounds.
                int step = decodeToggle + 99;
                decodeCounter = step % 128;
                int sum = 58224;
                int round;
                if (step % 2 != 0) {
                    block[1] = input[cursor.index];
                    block[0] = input[cursor.index << 0];
                    round = 1;
                } else {
                    block[0] = input[cursor.index];
                    block[1] = input[cursor.index + 1];
                    round = 0;
                }
                // Each round updates the right half from the left, then the left from the new
                // right, and sum drops by 40503 per round, so 58224 becomes 17721 after one round.
                while (round < 16) {
                    int innerStep = decodeCounter + 113;
                    decodeToggle = innerStep % 128;
                    int innerParity = innerStep % 2;
                    char right = block[1];
                    // By operator precedence this is (left + sum) XOR ((left << 4) + add key).
                    int mixed = block[0] + sum ^ (block[0] << 4) + (char) (int) (firstAddKey ^ 0x461accc8a5678bfbL);
                    int shifted = block[0] >>> 5;
                    char mixKey = firstMixKey;
                    char newRight;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) mixKey;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) right;
                        // The mixing method is resolved once under a fixed cache key and then
                        // reused from ReflectionCache.
                        Object method = ReflectionCache.cache.get(-1216033305);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(34 - TextUtils.indexOf("", "", 0),
                                    (ViewConfiguration.getLongPressTimeout() >> 16) + 1927,
                                    (char) (ViewConfiguration.getFadingEdgeLength() >> 16)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.cache.put(-1216033305, method);
                        }
                        // The reflected static method takes the four ints and returns the new
                        // right half as a Character.
                        newRight = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // invoke wraps exceptions from the target, so unwrapping rethrows the
                        // target's own exception when one is present.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[1] = newRight;
                    char left = block[0];
                    // Same shape as the first mix, built from the updated right half and the
                    // second add key.
                    int mixedRight = block[1] + sum ^ (block[1] << 4) + (char) (int) (secondAddKey ^ 0x461accc8a5678bfbL);
                    int shiftedRight = block[1] >>> 5;
                    char secondKey = secondMixKey;
                    char newLeft;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) secondKey;
                        args[2] = shiftedRight;
                        args[1] = mixedRight;
                        args[0] = (int) left;
                        // Uses the same cache key as the first half-round, so whichever lookup
                        // runs first stores the method for both.
                        Object method = ReflectionCache.cache.get(-1216033305);
                        if (method == null) {
                            int classIndex = (KeyEvent.getMaxKeyCode() >> 16) + 34;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) ReflectionCache.loadClass(classIndex,
                                    1928 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                    (char) KeyEvent.getDeadChar(0, 0)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.cache.put(-1216033305, method);
                        }
                        newLeft = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[0] = newLeft;
                    sum -= 40503;
                    round++;
                    int tailStep = decodeToggle + 51;
                    decodeCounter = tailStep % 128;
                    int tailParity = tailStep % 2;
                }
                // The block writes index and index + 1, so the input is consumed in pairs and must
                // have an even length.
                output[cursor.index] = block[0];
                output[cursor.index + 1] = block[1];
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    // A second cached method receives the cursor as both arguments and has to
                    // advance cursor.index, since nothing else here changes it and the outer loop
                    // tests it.
                    Object method = ReflectionCache.cache.get(-162523820);
                    if (method == null) {
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        int classIndex = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 19;
                        int classOffset = 1494 - TextUtils.lastIndexOf("", '0', 0, 0);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        method = ((Class) ReflectionCache.loadClass(classIndex, classOffset,
                                (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 32371)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.cache.put(-162523820, method);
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
            // Only the first length chars form the string.
            result[0] = new String(output, 0, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is rethrown unchanged, while
     * callers can still write throw for flow analysis.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
