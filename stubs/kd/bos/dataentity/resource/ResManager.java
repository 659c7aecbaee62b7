// Stands in for the host platform: looks up a localized text, which here is always the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    /** The text itself; with arguments it is formatted by {@link String#format}. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
