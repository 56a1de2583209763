/*
 * A shared, stateless function object whose protection method casts its argument to RuntimeConfig
 * and returns ExceptionMapper.reportFor of it.
 */
package com.welrorel.protection.functional;

final class ReportMapper implements com.welrorel.protection.functional.access$100 {
    public static final ReportMapper INSTANCE = new ReportMapper();

    public ReportMapper() {}

    @Override
    public final Object protection(Object config) {
        return ExceptionMapper.reportFor((RuntimeConfig) config);
    }
}
