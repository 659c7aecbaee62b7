/*
 * Immutable holder of the plugins registered for one extension point.
 */
package kd.wtc.wtbs.business.extplugin;

import java.util.Collections;
import java.util.List;

/**
 * 扩展插件代理：持有某一扩展点下注册的全部插件
 */
public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        // This is a read-only view: later changes to the caller's list still show through it.
        this.plugins = Collections.unmodifiableList(plugins);
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
