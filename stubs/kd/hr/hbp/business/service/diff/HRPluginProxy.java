// Stands in for the host platform: calls the registered implementations of a service, else its default.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;
    private final Class<T> type;

    HRPluginProxy(T defaultImpl, Class<T> type) {
        this.defaultImpl = defaultImpl;
        this.type = type;
    }

    /** Applies the call to each implementation registered with java.util.ServiceLoader, or to the default if none. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T impl : ServiceLoader.load(type)) {
            results.add(call.apply(impl));
        }
        if (results.isEmpty()) {
            results.add(call.apply(defaultImpl));
        }
        return results;
    }
}
