package com.fl.saas.base.bidding;

import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.base.adapter.MixNativeHandler;

/**
 * Stand-in for the SDK's reader of client-side bid prices, which is not served here: the price
 * is the eCPM the ad network reports on the loaded ad.
 */
public class C2SBiddingECPM {

    public static int getC2SBiddingECPM(NativeAd nativeAd, MixNativeHandler handler) {
        return nativeAd.getECPM();
    }
}
