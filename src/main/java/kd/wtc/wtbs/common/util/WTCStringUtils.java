/*
 * Null-safe string checks.
 */
package kd.wtc.wtbs.common.util;

/**
 * 字符串工具
 */
public class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
