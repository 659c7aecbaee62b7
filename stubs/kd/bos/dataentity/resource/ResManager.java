// Stands in for the host platform: looks up a localized text, which here is always the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
