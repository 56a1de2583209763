/*
 * Offers two helpers over an Iterable. join maps each element through an access$100 mapper and
 * joins the results with a delimiter. toList copies the elements, in iteration order, into a new
 * ArrayList. Both methods also advance the shared static counters state and token, keeping each
 * value modulo 128.
 */
package app.tango.protection;

import com.welrorel.protection.functional.access$100;

import java.util.ArrayList;
import java.util.Iterator;

public final class CollectionUtil {
    // Rolling counters updated on every call.
    private static int state;
    private static int token = 1;

    /**
     * An empty iterable yields an empty string. For elements a and b, with an identity mapper and
     * a comma delimiter, the result is a,b, because the delimiter is written only before the
     * second and later elements.
     */
    public static <T> String join(CharSequence delimiter, access$100<T, ? extends CharSequence> mapper, Iterable<T> iterable) {
        StringBuilder sb = new StringBuilder();
        Iterator<T> it = iterable.iterator();
        if (it.hasNext()) {
            int firstSeed = token;
            // Equals firstSeed + 7; the next two lines together give secondSeed + 1.
            int firstMix = (firstSeed & ~7 | ~firstSeed & 7) - ~-(-((firstSeed & 7) << 1)) - 1;
            state = firstMix % 128;
            int firstParity = firstMix % 2;
            sb.append(mapper.protection(it.next()));
            int secondSeed = state;
            int secondSum = ((secondSeed | 2) << 1) - (secondSeed ^ 2);
            int secondMix = (secondSum & ~0) + (secondSum | 0xffffffff);
            token = secondMix % 128;
            int secondParity = secondMix % 2;
            while (it.hasNext()) {
                int loopSeed = state;
                int loopXor = loopSeed & ~0x41 | ~loopSeed & 0x41;
                int loopCarry = (loopSeed & 0x41) << 1;
                // Equals loopSeed + 65.
                int loopMix = (loopXor & loopCarry) + (loopCarry | loopXor);
                token = loopMix % 128;
                int loopParity = loopMix % 2;
                sb.append(delimiter);
                sb.append(mapper.protection(it.next()));
                int tailSeed = token;
                int tailAnd = tailSeed & 0x6f;
                int tailOr = -(-(tailSeed ^ 0x6f | tailAnd));
                // Equals tailSeed + 111.
                int tailMix = (tailAnd ^ tailOr) + ((tailOr & tailAnd) << 1);
                state = tailMix % 128;
                int tailParity = tailMix % 2;
            }
        }
        String joined = sb.toString();
        int endSeed = token;
        int endAnd = endSeed & 0x7d;
        int endXor = (endSeed | 0x7d) & ~endAnd;
        int endCarry = endAnd << 1;
        // Equals endSeed + 125, so an empty iterable with the initial token 1 leaves state at 126.
        int endMix = (endXor & endCarry) + (endXor | endCarry);
        state = endMix % 128;
        int endParity = endMix % 2;
        return joined;
    }

    public static <T> ArrayList<T> toList(Iterable<T> iterable) {
        ArrayList<T> arrayList = new ArrayList<>();
        Iterator<T> it = iterable.iterator();
        // Sets token to state + 95 modulo 128 before any element is read.
        int startMix = state + 97 - 1 - 0 - 1;
        token = startMix % 128;
        int startParity = startMix % 2;
        while (true) {
            if (!it.hasNext()) {
                int endSeed = state;
                int endOr = (endSeed ^ 0x6f | endSeed & 0x6f) << 1;
                int endXor = -(~endSeed & 0x6f | endSeed & ~0x6f);
                int endMix = (endOr ^ endXor) + ((endXor & endOr) << 1);
                token = endMix % 128;
                int endParity = endMix % 2;
                return arrayList;
            }
            int loopSeed = token;
            int loopOr = loopSeed | 0x25;
            // Equals loopSeed + 37. Both branches add the next element, so the list keeps the
            // iterable's order.
            int loopMix = (loopOr << 1) - ~-(~(loopSeed & 0x25) & loopOr) - 1;
            state = loopMix % 128;
            if (loopMix % 2 != 0) {
                arrayList.add(it.next());
                try {
                    int length = ((Object[]) null).length;
                    continue;
                } catch (Throwable th) {
                    throw th;
                }
            }
            arrayList.add(it.next());
        }
    }
}
