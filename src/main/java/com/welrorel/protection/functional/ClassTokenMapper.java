/*
 * Adapts a Mapper and a Class into a TokenMapper. Each map call passes both, along with the input,
 * to ExceptionMapper.applyMapper and returns what it gives back.
 */
package com.welrorel.protection.functional;

final class ClassTokenMapper implements TokenMapper {
    private final Mapper mapper;
    private final Class type;

    public ClassTokenMapper(Mapper mapper, Class type) {
        this.mapper = mapper;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object map(Object e) {
        Object result = ExceptionMapper.applyMapper(mapper, type, e);
        return result;
    }
}
