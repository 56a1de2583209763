/*
 * Stateless adapter that turns a RuntimeConfig into a Summary through ExceptionMapper.summaryFor;
 * requestToken uses INSTANCE to derive the summary.
 */
package com.welrorel.protection.functional;

final class ScrollMapper implements com.welrorel.protection.functional.access$100 {
    public static final ScrollMapper INSTANCE = new ScrollMapper();

    public ScrollMapper() {}

    @Override
    public final Object protection(Object config) {
        return ExceptionMapper.summaryFor((RuntimeConfig) config);
    }
}
