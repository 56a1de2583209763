/*
 * Function from F to T; E names the exception type that tryMapper and tryApply turn into error
 * results.
 */
package com.welrorel.protection.functional;

public interface Mapper<F, T, E extends Exception> {
    T apply(F input);
}
