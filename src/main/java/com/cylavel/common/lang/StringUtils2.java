/*
 * Forwards uncapitalize, allEmpty and toConstantName to TextUtil unchanged, so its results always
 * match TextUtil's.
 */
package com.cylavel.common.lang;

/** The text helpers of TextUtil, under the name some callers use. */
public final class StringUtils2 {
    private StringUtils2() {
    }

    public static String uncapitalize(String s) {
        return TextUtil.uncapitalize(s);
    }

    public static boolean allEmpty(CharSequence... css) {
        return TextUtil.allEmpty(css);
    }

    public static String toConstantName(String identifier) {
        return TextUtil.toConstantName(identifier);
    }
}
