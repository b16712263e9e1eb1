/*
 * Keeps extra key/value fields in a map shared across threads, plus the listeners for their
 * changes; the single instance is made on the first getInstance call.
 */
package com.zalvovan.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extra fields that every log record carries, and the listeners of their changes.
 */
public class LogExtensionCache {

    /**
     * A ConcurrentHashMap takes no null key, so get(null) throws.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();
    private final List<CacheEventListener> listeners = new ArrayList<CacheEventListener>();

    private LogExtensionCache() {
    }

    public static LogExtensionCache getInstance() {
        return LogExtensionCacheHolder.instance;
    }

    private static class LogExtensionCacheHolder {
        static final LogExtensionCache instance = new LogExtensionCache();
    }

    public Set<String> keySet() {
        return cache.keySet();
    }

    public String get(String key) {
        // Values are cast to String, so a value of another type makes this throw
        // ClassCastException.
        return (String) cache.get(key);
    }

    /**
     * Synchronized because the listener list is a plain ArrayList; a listener equal to one already
     * held is not added again.
     */
    public synchronized void registerListener(CacheEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Hears the changes of the cache.
     */
    public interface CacheEventListener {
        void notifyElementRemoved(Map<String, Object> cache, String key);

        void notifyElementPut(Map<String, Object> cache, String key);

        void notifyElementUpdated(Map<String, Object> cache, String key);
    }
}
