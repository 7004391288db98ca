package com.fl.saas.base.manager.api;

import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

/**
 * What the loader tells about the ad it has, and hears about its outcome.
 */
public interface ManagerInfoAPI {

    AdInfo getAdInfo();

    int getEcpm();

    boolean isFailedCallBack();

    void onAdFailed(YdError ydError);

    void onLoadFailed(YdError ydError);

    void reportFullAd(AdSource adSource);
}
