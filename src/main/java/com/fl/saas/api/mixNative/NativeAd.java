package com.fl.saas.api.mixNative;

import android.view.View;

/**
 * A native ad loaded by an ad network's handler.
 */
public interface NativeAd {

    void setNativeEventListener(NativeEventListener listener);

    boolean isNativeExpress();

    NativeMaterial getAdMaterial();

    /**
     * @param customView the app's own layout for the ad, or null to use the network's
     */
    void renderAdContainer(NativeAdView adView, View customView);

    void prepare(NativePrepareInfo prepareInfo);

    /**
     * The eCPM the ad network reports for this ad.
     */
    int getECPM();

    void destroy();
}
