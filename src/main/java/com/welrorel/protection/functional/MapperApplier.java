/*
 * Runs a Mapper on one input and returns its result, passing runtime exceptions through unchanged.
 */
package com.welrorel.protection.functional;

public final class MapperApplier {
    private static int stateA;
    private static int stateB;

    static {
        stateA = 0;
        stateB = 1;
    }

    public static <F, T, E extends Exception> T apply(Mapper<? super F, T, E> mapper, F input) {
        int current = stateB;
        int step = ((current | 0x42) << 1) - (current ^ 0x42) + 0 - 1;
        stateA = step % 128;
        int parity = step % 2;

        Object result;
        try {
            result = mapper.apply(input);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        int base = stateA;
        int nextStep = ((base ^ 0x57 | base & 0x57) << 1) - ~-(~base & 0x57 | base & ~0x57) - 1;
        stateB = nextStep % 128;
        int nextParity = nextStep % 2;
        return (T) result;
    }
}
