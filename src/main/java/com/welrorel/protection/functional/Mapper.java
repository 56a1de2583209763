package com.welrorel.protection.functional;

final class Mapper implements com.welrorel.protection.functional.access$100 {
    public static final Mapper INSTANCE = new Mapper();

    public Mapper() {}

    @Override
    public final Object protection(Object config) {
        return ExceptionMapper.reportFor((RuntimeConfig) config);
    }
}
