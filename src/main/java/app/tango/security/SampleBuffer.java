/*
 * Collects float-array samples of one type, records the times in seconds of the first and the
 * latest sample, and derives a sampling rate from them. add records the first timestamp when the
 * list is empty and updates the last timestamp on every call. getRate turns the sample count and
 * the span between those two times into samples per second. clear swaps in a new empty list but
 * leaves the timestamps alone, so the next add resets the first timestamp. Two static counters
 * shared by all instances are advanced by the accessors and only choose between branches.
 */
package app.tango.security;

import java.util.ArrayList;
import java.util.List;

public final class SampleBuffer {
    private static int sampleTurn;
    private static int sampleStep = 1;
    private float firstTimestamp;
    private float lastTimestamp;
    private final int type;
    /**
     * getSamples returns this list directly, so callers see the live list; clear replaces it
     * rather than emptying it.
     */
    private List<float[]> samples;

    public SampleBuffer(int type) {
        this.type = type;
        this.samples = new ArrayList<>();
    }

    public final int getType() {
        int type;
        int i = sampleTurn;
        int and = i & 45;
        // and + ((i ^ 45) | and) equals i + 45, and the sum is kept modulo 128 in sampleStep.
        int sum = and + ((i ^ 45) | and);
        sampleStep = sum % 128;
        if ((sum % 2 == 0 ? 39 : 3) != 39) {
            type = this.type;
        } else {
            type = this.type;
            try {
                int trap = 17 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
        int next = sampleTurn + 123 - 1 + 0 - 1;
        sampleStep = next % 128;
        int parity = next % 2;
        return type;
    }

    public final List<float[]> getSamples() {
        List<float[]> list;
        int i = sampleTurn;
        // ((i | 61) << 1) minus (i ^ 61) equals i + 61.
        int sum = (((i ^ 61) | (i & 61)) << 1) - ((~i & 61) | (i & ~61));
        sampleStep = sum % 128;
        if ((sum % 2 == 0 ? 0 : 1) != 1) {
            list = this.samples;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            list = this.samples;
        }
        return list;
    }

    /**
     * timestamp is in nanoseconds and is converted by toSeconds; values is stored as the same
     * array reference.
     */
    public final void add(long timestamp, float[] values) {
        int step = SampleBuffer.sampleStep;
        int i = (step ^ 45) + ((step & 45) << 1);
        sampleTurn = i % 128;
        first: {
            // Both branches test whether the list is still empty before the append, and only an
            // empty list leads to firstTimestamp being set.
            if ((i % 2 != 0 ? 31 : 7) != 7) {
                boolean empty = this.samples.isEmpty();
                int marker;
                try {
                    int length = ((Object[]) null).length;
                    marker = empty ? 24 : 1;
                } catch (Throwable th) {
                    throw th;
                }
                if (marker == 1) {
                    break first;
                }
            } else if ((this.samples.isEmpty() ? 1 : 0) != 1) {
                break first;
            }
            int next = SampleBuffer.sampleStep + 104 - 1;
            sampleTurn = next % 128;
            int parity = next % 2;
            // This runs only for the first sample after construction or after clear, so it marks
            // the start of the span that getRate measures.
            this.firstTimestamp = toSeconds(timestamp);
            int after = SampleBuffer.sampleStep + 69;
            sampleTurn = after % 128;
            int afterParity = after % 2;
        }
        // Every call appends and then updates lastTimestamp, so a lone sample leaves the first and
        // last times equal.
        this.samples.add(values);
        this.lastTimestamp = toSeconds(timestamp);
        int next = sampleTurn + 87 - 1;
        int total = ((next | -1) << 1) - ~next;
        SampleBuffer.sampleStep = total % 128;
        int parity = total % 2;
    }

    public final void clear() {
        // Assigning a new list, rather than emptying the old one, leaves any list already returned
        // by getSamples with its contents.
        this.samples = new ArrayList<>();
        int step = SampleBuffer.sampleStep;
        int i = ((step & ~91) | (~step & 91)) + ((step & 91) << 1);
        sampleTurn = i % 128;
        int parity = i % 2;
    }

    /**
     * On the odd-sum path nanoseconds are divided by 1e9, so 2,500,000,000 ns becomes 2.5 s; going
     * through float keeps only about seven significant digits.
     */
    private static float toSeconds(long nanos) {
        int i = sampleTurn;
        int and = i & 53;
        int sum = and + ((i ^ 53) | and);
        sampleStep = sum % 128;
        int marker = sum % 2 == 0 ? 14 : 62;
        float f = nanos;
        return marker != 14 ? f / 1.0E9f : f + 1.0E9f;
    }

    public final float getFirstTimestamp() {
        int i = sampleTurn;
        int sum = ((i & ~99) | (~i & 99)) - ~((i & 99) << 1) - 1;
        sampleStep = sum % 128;
        int parity = sum % 2;
        float f = this.firstTimestamp;
        int next = sampleTurn;
        int and = next & 67;
        int or = -(-((next ^ 67) | and));
        int total = (and & or) + (or | and);
        sampleStep = total % 128;
        if ((total % 2 == 0 ? 1 : 0) != 1) {
            return f;
        }
        try {
            ((Object) null).hashCode();
            return f;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Samples per second: 11 samples stamped from 1.0 s to 3.0 s span 2.0 s, so the rate is (11 -
     * 1) / 2.0 = 5.0.
     */
    public final float getRate() {
        int i = sampleTurn;
        int and = i & 25;
        int one = 1;
        int shifted = ((i ^ 25) | and) << 1;
        int negated = -((i | 25) & ~and);
        int sum = (shifted & negated) + (negated | shifted);
        SampleBuffer.sampleStep = sum % 128;
        measure: {
            float duration;
            if ((sum % 2 == 0 ? 1 : 0) != 0) {
                duration = this.lastTimestamp / this.firstTimestamp;
                if ((this.samples.size() != 0 ? 95 : 65) == 65) {
                    break measure;
                }
            } else {
                // An empty list, or a zero span such as a single sample gives, falls through to
                // the 0.0 result instead of dividing.
                duration = this.lastTimestamp - this.firstTimestamp;
                if ((this.samples.size() != 0 ? 45 : 90) != 45) {
                    break measure;
                }
            }
            int next = sampleTurn;
            int total = ((next & ~21) | (~next & 21)) - ~((next & 21) << 1) - 1;
            SampleBuffer.sampleStep = total % 128;
            int parity = total % 2;
            if ((duration == 0.0 ? 78 : 86) == 86) {
                // size minus one counts the intervals between samples rather than the samples
                // themselves.
                float rate = (this.samples.size() - 0 - 1) / duration;
                int after = sampleTurn;
                int afterSum = (after ^ 8) + ((after & 8) << 1) - 0 - 1;
                SampleBuffer.sampleStep = afterSum % 128;
                if ((afterSum % 2 == 0 ? 88 : 27) != 27) {
                    try {
                        ((Object) null).hashCode();
                        return rate;
                    } catch (Throwable th) {
                        throw th;
                    }
                }
                return rate;
            }
        }
        int step = SampleBuffer.sampleStep;
        int xor = step ^ 95;
        int total = (((step & 95) | xor) << 1) - ~-xor - 1;
        sampleTurn = total % 128;
        if ((total % 2 != 0 ? 45 : one) != 45) {
            return 0.0f;
        }
        try {
            ((Object) null).hashCode();
            return 0.0f;
        } catch (Throwable th) {
            throw th;
        }
    }
}
