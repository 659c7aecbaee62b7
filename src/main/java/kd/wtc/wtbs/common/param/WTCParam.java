/*
 * Reads typed settings from JVM system properties, falling back to defaults.
 */
package kd.wtc.wtbs.common.param;

/**
 * 考勤参数：按参数名读取系统属性，未配置时取默认值
 */
public class WTCParam {

    public Integer getInteger(String key, int defaultValue) {
        return getIntValue(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        String value = System.getProperty(key);
        // A missing or blank value gives the default; other text is trimmed, and non-numeric text
        // throws NumberFormatException.
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String value = System.getProperty(key);
        // Any text other than "true", in any letter case, yields false.
        return value == null || value.trim().isEmpty() ? defaultValue : Boolean.valueOf(value.trim());
    }
}
