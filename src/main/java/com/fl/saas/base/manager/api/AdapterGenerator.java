package com.fl.saas.base.manager.api;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.common.saas.bean.AdPlace;

import java.util.List;

/**
 * Where the adapters of a placement come from: the ad cache and the SDK bid.
 */
public interface AdapterGenerator {

    AdapterAPI popCacheAdapter(AdCacheManager.CacheType cacheType, String placeId, long startTime);

    void pushCacheAdapter(AdCacheManager.CacheType cacheType, String placeId, long time, List<AdapterAPI> list);

    void reqSdkBidAd(AdPlace adPlace);
}
