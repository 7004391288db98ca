package com.fl.saas.common.listener;

import com.fl.saas.common.saas.bean.AdPlace;

/**
 * Answer of the placement config request.
 */
public interface ApiSaaSListener {

    void onFailed(String s);

    void onSuccess(AdPlace adPlace);
}
