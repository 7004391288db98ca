/*
 * Setters return the handler so calls can be chained. In Example's TemplateAdapter, load reports
 * its result through the listener given to setLoadListener, so that setter has to be called before
 * load.
 */
package com.fl.saas.base.adapter;

import android.app.Activity;
import android.content.Context;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.common.saas.bean.AdSource;

/**
 * An ad network's loader of native ads, handed in by the network's adapter.
 */
public interface MixNativeHandler {

    MixNativeHandler setContext(Context context);

    MixNativeHandler setAdId(String appId, String posId);

    MixNativeHandler setAdSource(AdSource adSource);

    MixNativeHandler setAdParams(AdParams adParams);

    /**
     * This listener receives the loaded ad or the error.
     */
    MixNativeHandler setLoadListener(NativeLoadListener listener);

    void setAdStyle(NativeStyle style);

    void init();

    void load(Activity activity);

    void destroy();
}
