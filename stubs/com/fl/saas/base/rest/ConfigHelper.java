package com.fl.saas.base.rest;

import com.fl.saas.common.listener.ApiSaaSListener;
import com.fl.saas.common.saas.bean.AdPlace;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's placement config service, which is not served here. It holds only the
 * placements given to it through setAdPlace.
 */
public class ConfigHelper {
    private static final ConfigHelper INSTANCE = new ConfigHelper();

    private final Map<String, AdPlace> places = new HashMap<>();

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void setAdPlace(String key, AdPlace adPlace) {
        places.put(key, adPlace);
    }

    public void requestConfig(String key, ApiSaaSListener listener, long startTime) {
        AdPlace adPlace;
        synchronized (this) {
            adPlace = places.get(key);
        }
        if (adPlace == null) {
            listener.onFailed("no placement for key " + key);
        } else {
            listener.onSuccess(adPlace);
        }
    }
}
