// Stands in for the host platform: a display text (one language only here).
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
