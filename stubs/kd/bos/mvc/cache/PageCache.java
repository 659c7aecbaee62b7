// Stands in for the host platform: a page's string cache, shared by every instance made for the same page id.
package kd.bos.mvc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();
    private final Map<String, String> values;

    public PageCache(String pageId) {
        values = PAGES.computeIfAbsent(String.valueOf(pageId), k -> new ConcurrentHashMap<>());
    }

    public String get(String key) { return values.get(key); }
    /** A null value removes the key. */
    public void put(String key, String value) { values.compute(key, (k, old) -> value); }
}
