package com.fl.saas.base.base;

import android.content.Context;

import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;

/**
 * An ad network's adapter as the loader sees it: bound, set up, then loaded.
 */
public interface AdapterAPI {

    AdSource getAdSource();

    AdapterAPI setContext(Context context);

    /**
     * @param manager the manager that receives the adapter's events
     */
    AdapterAPI setAdAdapter(AdViewManager manager);

    void load();

    /**
     * Marks the adapter as no longer held in the ad cache.
     */
    void clearCache();
}
