/*
 * Stateless adapter turning a URL into the challenge HttpRequest through
 * ExceptionMapper.buildDefaultRequest; create supplies INSTANCE as the default request builder.
 */
package com.welrorel.protection.functional;

import java.net.URL;

final class UrlKeyMapper implements com.welrorel.protection.functional.access$100 {
    public static final UrlKeyMapper INSTANCE = new UrlKeyMapper();

    public UrlKeyMapper() {}

    @Override
    public final Object protection(Object url) {
        return ExceptionMapper.buildDefaultRequest((URL) url);
    }
}
