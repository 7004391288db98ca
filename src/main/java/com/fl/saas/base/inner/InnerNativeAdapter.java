package com.fl.saas.base.inner;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.config.utils.LogcatUtil;

/**
 * An adapter that loads native ads through an ad network's MixNativeHandler.
 */
public interface InnerNativeAdapter extends AdMaterial {

    NativeAd getNativeAd();

    /**
     * The ad network's handler that loads the native ad.
     */
    MixNativeHandler loadNativeHandler();

    default void biddingResult(boolean isWin, int price, int realPrice, int type) {
        LogcatUtil.d("YdSDK-InnerNative", "biddingResult isWin:" + isWin + " price:" + price + " realPrice:" + realPrice
                + " type:" + type);
    }

    /**
     * No material by default.
     */
    @Override
    default AdMaterialData getAdMaterialData() {
        return null;
    }

    /**
     * Releases the handler and the ad given.
     */
    default void innerDestroy(MixNativeHandler handler, NativeAd nativeAd) {
        if (handler != null) {
            handler.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    /**
     * Whether an ad is loaded.
     */
    default boolean isValid() {
        return getNativeAd() != null;
    }
}
