package com.fl.saas.base.cache;

import com.fl.saas.base.base.AdapterAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory cache of loaded adapters, kept by ad type and place (PLACE_CACHE) or by ad type alone
 * for every place (SHARE_CACHE), each with the time it stays valid until.
 */
public class AdCacheManager {

    public enum CacheType {
        PLACE_CACHE, SHARE_CACHE
    }

    private static final AdCacheManager INSTANCE = new AdCacheManager();

    private final Map<String, List<Entry>> cache = new HashMap<>();

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param time the time, in milliseconds, the adapters stay valid until
     */
    public synchronized void addPlaceCacheAd(int adType, String placeId, long time, List<AdapterAPI> list) {
        add(adType + "/" + placeId, time, list);
    }

    public synchronized void addCacheAd(int adType, String placeId, long time, List<AdapterAPI> list) {
        add(String.valueOf(adType), time, list);
    }

    /**
     * Hands out and removes the oldest adapter cached for the place that is still valid at
     * startTime; expired ones met on the way are dropped. Null when there is none.
     */
    public synchronized AdapterAPI getPlaceCacheAd(int adType, String placeId, long startTime) {
        return poll(adType + "/" + placeId, startTime);
    }

    public synchronized AdapterAPI getCacheAd(int adType, long startTime) {
        return poll(String.valueOf(adType), startTime);
    }

    private void add(String key, long time, List<AdapterAPI> list) {
        List<Entry> entries = cache.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            cache.put(key, entries);
        }
        for (AdapterAPI adapterAPI : list) {
            entries.add(new Entry(adapterAPI, time));
        }
    }

    private AdapterAPI poll(String key, long startTime) {
        List<Entry> entries = cache.get(key);
        while (entries != null && !entries.isEmpty()) {
            Entry entry = entries.remove(0);
            if (entry.time >= startTime) {
                return entry.adapterAPI;
            }
        }
        return null;
    }

    private static class Entry {
        final AdapterAPI adapterAPI;
        final long time;

        Entry(AdapterAPI adapterAPI, long time) {
            this.adapterAPI = adapterAPI;
            this.time = time;
        }
    }
}
