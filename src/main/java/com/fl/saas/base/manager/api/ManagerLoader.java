package com.fl.saas.base.manager.api;

import android.content.Context;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;

/**
 * The ad type's manager a loader works for: it gives the context, binds adapters to itself and
 * hears the failures.
 *
 * @param <T> {@link AdapterAPI}
 */
public interface ManagerLoader<T extends AdapterAPI> {

    Optional<Context> getContextOpt();

    AdapterAPI bindAdapter(AdapterAPI adapterAPI);

    boolean isFailedCallBack();

    void onAdFailed(YdError ydError);

    void onLoadFailed(YdError ydError);
}
