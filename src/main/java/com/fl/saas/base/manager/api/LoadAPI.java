/*
 * Loader entry points: request a placement by key, preload with a callback for when it is done,
 * and destroy.
 */
package com.fl.saas.base.manager.api;

import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.common.saas.bean.AdPlace;

/**
 * Loading of a placement's ads.
 */
public interface LoadAPI {

    void request(String key);

    void preload(AdPlace adPlace, PreloadDoneCallback preloadCallBack);

    void destroy();
}
