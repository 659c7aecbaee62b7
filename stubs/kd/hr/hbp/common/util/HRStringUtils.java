// Stands in for the host platform: null-safe emptiness check of a string (HR utilities).
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
