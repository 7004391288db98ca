package com.fl.saas.base.interfaces;

import com.fl.saas.common.saas.bean.AdSource;

/**
 * Implemented by what keeps data of a cached ad that changes when the ad is handed out again.
 */
public interface AdChangeCacheData {

    void setCacheData(String cacheKey, AdSource adSource);
}
