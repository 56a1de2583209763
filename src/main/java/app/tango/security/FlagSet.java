/*
 * Holds an immutable int of flag bits, built through the nested Builder; equals and hashCode
 * depend on that int, and toString shows it in hexadecimal. Every method also rewrites static
 * counters of FlagSet or of Builder, which all instances share.
 */
package app.tango.security;

public final class FlagSet {
    // Guard counters advanced on every call; some parities end in a thrown exception.
    private static int secondaryState = 0;
    private static int primaryState = 1;
    /**
     * Fixed at construction; only Builder.build supplies it.
     */
    public final int value;

    private FlagSet(int value) {
        this.value = value;
    }

    /**
     * The byte argument plays no part in the stored value.
     */
    FlagSet(int value, byte marker) {
        this(value);
    }

    public static Builder builder() {
        // A new builder starts with no flags set.
        Builder builder = new Builder((byte) 0);
        int next = primaryState + 55;
        secondaryState = next % 128;
        int parity = next % 2;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        int next = secondaryState + 67;
        primaryState = next % 128;
        if (!(next % 2 != 0)) {
            Object nothing = null;
            nothing.hashCode();
        }
        if (this == obj) {
            int same = secondaryState + 71;
            primaryState = same % 128;
            if (same % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return true;
        }
        if (obj != null) {
            int step = primaryState + 15;
            secondaryState = step % 128;
            int stepParity = step % 2;
            // Requires the exact same class, not a subclass.
            if (getClass() == obj.getClass()) {
                FlagSet other = (FlagSet) obj;
                if (this.value != other.value) {
                    int mismatch = primaryState + 75;
                    secondaryState = mismatch % 128;
                    int mismatchParity = mismatch % 2;
                    return false;
                }
                int match = secondaryState + 73;
                primaryState = match % 128;
                return match % 2 != 0;
            }
        }
        int fallback = secondaryState + 7;
        primaryState = fallback % 128;
        if (fallback % 2 == 0) {
            int quotient = 38 / 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int next = secondaryState + 81;
        primaryState = next % 128;
        int parity = next % 2;
        // The hash is the flag bits themselves, so equal values give equal hashes.
        int result = this.value;
        int after = secondaryState + 101;
        primaryState = after % 128;
        int afterParity = after % 2;
        return result;
    }

    @Override
    public final String toString() {
        int next = primaryState + 119;
        secondaryState = next % 128;
        int parity = next % 2;
        // No leading zeros are added; for example, 255 becomes "ff".
        String hexString = Integer.toHexString(this.value);
        int after = primaryState + 117;
        secondaryState = after % 128;
        if (after % 2 != 0) {
            Object nothing = null;
            nothing.hashCode();
        }
        return hexString;
    }

    /**
     * Collects flag bits across set calls; build copies the current bits into a new FlagSet, and
     * the builder can keep being used afterwards.
     */
    public static final class Builder {
        private static int primaryState = 1;
        private static int secondaryState;
        /**
         * Starts at 0 and changes only in set.
         */
        private int flags;

        private Builder() {
        }

        Builder(byte marker) {
            this();
        }

        /**
         * When enabled is false the bits stay unchanged; otherwise the parity of primaryState + 57
         * picks whether flag is combined with AND or OR, e.g. primaryState 1 gives 58, which is
         * even, so OR.
         */
        public final Builder set(int flag, boolean enabled) {
            int next = primaryState + 125;
            secondaryState = next % 128;
            int parity = next % 2;
            if (enabled) {
                int branch = primaryState + 57;
                secondaryState = branch % 128;
                if (branch % 2 != 0) {
                    this.flags = flag & this.flags;
                } else {
                    this.flags = flag | this.flags;
                }
            }
            int after = secondaryState + 13;
            primaryState = after % 128;
            if (after % 2 == 0) {
                int quotient = 5 / 0;
            }
            return this;
        }

        public final FlagSet build() {
            // Takes a snapshot, so later set calls do not change the returned object.
            FlagSet flagSet = new FlagSet(this.flags, (byte) 0);
            int next = secondaryState + 79;
            primaryState = next % 128;
            if (next % 2 == 0) {
                int quotient = 80 / 0;
            }
            return flagSet;
        }
    }
}
