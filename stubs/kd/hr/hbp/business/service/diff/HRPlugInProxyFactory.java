// Stands in for the host platform: builds proxies over a default service and its registered replacements.
package kd.hr.hbp.business.service.diff;

public class HRPlugInProxyFactory {

    /** {@code name} and {@code extra} are accepted as the callers pass them; implementations are found by type. */
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String name, Object extra) {
        return new HRPluginProxy<>(defaultImpl, type);
    }
}
