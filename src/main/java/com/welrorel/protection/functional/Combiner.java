/*
 * A two-argument function that builds an R from an A and a B. Folds uses it as its step.
 */
package com.welrorel.protection.functional;

public interface Combiner<A,B,R> {
    public R combine(A input1, B input2);
}
