// Stands in for the host platform: builds proxies over a default service and its registered replacements.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    /** Implementations are found by type; {@code name} and {@code extra} are not used. */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String name, Object extra) {
        return new HRPluginProxy<>(defaultImpl, type);
    }
}
