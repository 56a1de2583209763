/*
 * A plain holder for a name string and a label string. Each getter and setter reads or writes one
 * instance field and also advances two static counters, accessStep and accessTurn, which every
 * instance shares. The counters never affect the stored or returned values. Each accessor adds a
 * constant to one counter, keeps the sum modulo 128 in the other, and uses the sum's parity only
 * to choose between two branches.
 */
package app.tango.security;

public final class NameLabelPair {
    private static int accessStep = 1;
    private static int accessTurn;
    private String name;
    private String label;

    public final String getLabel() {
        int turn = accessTurn;
        // (turn | 37) << 1 minus (turn ^ 37) equals turn + 37, so with accessTurn 0 the sum is 37,
        // which is odd, and accessStep becomes 37.
        int i = ((turn | 37) << 1) - (turn ^ 37);
        accessStep = i % 128;
        int marker = i % 2 == 0 ? 0 : 1;
        String label = this.label;
        if (marker == 0) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        return label;
    }

    public final void setLabel(String label) {
        // This adds 109 and subtracts 2, so accessTurn 0 gives 107, which is odd.
        int i = accessTurn + 109 - 1 + 0 - 1;
        accessStep = i % 128;
        int marker = i % 2 == 0 ? 72 : 17;
        this.label = label;
        if (marker == 72) {
            try {
                int trap = 4 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public final String getName() {
        String str;
        int i = accessStep;
        int and = i & 77;
        // (i ^ 77) | (i & 77) is i | 77, and adding i & 77 gives i + 77.
        int sum = and + ((i ^ 77) | and);
        accessTurn = sum % 128;
        if ((sum % 2 != 0 ? 1 : 0) != 0) {
            str = this.name;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        } else {
            str = this.name;
        }
        int next = accessStep;
        int added = ((next | 50) << 1) - (next ^ 50);
        // added is next + 50, and this step subtracts one, giving next + 49; the parity is never
        // read.
        int total = ((added | -1) << 1) - (~added);
        accessTurn = total % 128;
        int parity = total % 2;
        return str;
    }

    public final void setName(String name) {
        int i = accessStep;
        int one = 1;
        // (i ^ 27) + ((i & 27) << 1) is the carry-save form of i + 27.
        int sum = (i ^ 27) + ((i & 27) << 1);
        accessTurn = sum % 128;
        int marker = sum % 2 != 0 ? 31 : 52;
        this.name = name;
        if (marker == 31) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable th) {
                throw th;
            }
        }
        int next = accessStep;
        int xor = next ^ 13;
        int carry = -(-((next & 13) << 1));
        // Recombining xor and carry gives next + 13, so accessStep 1 yields 14, which is even and
        // selects the plain return.
        int total = (xor ^ carry) + ((carry & xor) << 1);
        accessTurn = total % 128;
        if ((total % 2 != 0 ? 0 : one) != 0) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }
}
