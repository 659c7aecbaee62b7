package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 扩展插件代理工厂：按扩展点类型查找客户注册的实现（java.util.ServiceLoader）
 */
public class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String name) {
        // name is the extension point name; implementations are registered by their interface type
        List<T> plugins = new ArrayList<>();
        ServiceLoader.load(type).forEach(plugins::add);
        return new WTCPluginProxy<>(plugins);
    }
}
