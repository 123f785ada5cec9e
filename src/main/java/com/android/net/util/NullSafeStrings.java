package com.android.net.util;

/**
 * 描 述：字符串空安全操作
 */

public class NullSafeStrings {

    /**
     * Both methods map null to "" and return any other value unchanged.
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String emptyIfNull(String html) {
        return html == null ? "" : html;
    }
}
