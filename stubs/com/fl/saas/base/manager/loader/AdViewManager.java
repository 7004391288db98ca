package com.fl.saas.base.manager.loader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.List;

/**
 * Stand-in for the ad SDK's mediation engine, which is not served here. It requests no ad
 * network: it serves a placement only from the adapters cached for it (through the loader's
 * popCacheAdapter and loadAdapter), keeps the adapter that reports loaded as the valid one, and
 * reports through the loader's onLoadFailed when no ad could be had.
 */
public class AdViewManager {
    private static final String TAG = "YdSDK-AdViewManager";
    /** Message: the SDK bid has timed out. */
    private static final int MSG_BID_TIMEOUT = 6;
    private static final int ERROR_NO_AD = 20401;

    private final BaseLoader<?> loader;
    private final int type;
    private final Handler handler;
    private String key;
    private boolean hasSdkBid;
    private YdError bidError;
    private AdapterAPI validAdapter;

    public AdViewManager(BaseLoader<?> loader, int type) {
        this.loader = loader;
        this.type = type;
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_BID_TIMEOUT) {
                onSDKBidFailed(new YdError(ERROR_NO_AD, "sdk bid timeout"));
            }
            return true;
        });
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void hasSdkBid() {
        hasSdkBid = true;
    }

    public void onSDKBidFailed(YdError error) {
        handler.removeMessages(MSG_BID_TIMEOUT);
        bidError = error;
        LogcatUtil.d(TAG, "sdk bid failed: " + error.getMsg());
    }

    public void sendMessageDelayed(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    public void requestSdkAd(AdPlace adPlace) {
        long now = System.currentTimeMillis();
        AdapterAPI adapterAPI = loader.popCacheAdapter(AdCacheManager.CacheType.PLACE_CACHE, key, now);
        if (adapterAPI == null) {
            adapterAPI = loader.popCacheAdapter(AdCacheManager.CacheType.SHARE_CACHE, key, now);
        }
        if (adapterAPI != null) {
            loader.loadAdapter(adapterAPI);
            return;
        }
        String msg = "no ad for " + key;
        if (hasSdkBid && bidError != null) {
            msg += ", sdk bid: " + bidError.getMsg();
        }
        loader.onLoadFailed(new YdError(ERROR_NO_AD, msg));
    }

    /**
     * No ad network to preload from: the preload ends at once.
     */
    public void preloadSdkAd(AdPlace adPlace, PreloadDoneCallback callback) {
        LogcatUtil.d(TAG, "preload type " + type + ": no ad network");
        callback.onPreloadDone();
    }

    public AdapterAPI getValidAdapter() {
        return validAdapter;
    }

    public void biddingResultUpload(boolean isWin, int price, int type) {
        LogcatUtil.d(TAG, "biddingResultUpload isWin:" + isWin + " price:" + price + " type:" + type);
    }

    /**
     * Only cached adapters are served here, so there is no bottom adapter to fall back on.
     */
    public void selectBottomAdapter() {
        LogcatUtil.d(TAG, "no bottom adapter");
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        validAdapter = null;
    }

    public void onAdapterLoaded(AdapterAPI adapterAPI, List<View> views) {
        validAdapter = adapterAPI;
        loader.reportFullAd(adapterAPI.getAdSource());
    }

    /**
     * The only adapter tried has failed, so no ad could be had.
     */
    public void onAdapterError(AdapterAPI adapterAPI, YdError error) {
        loader.onLoadFailed(error);
    }

    public void onAdFailed(YdError error) {
        loader.onAdFailed(error);
    }

    public void onAdEvent(AdapterAPI adapterAPI, String event) {
        LogcatUtil.d(TAG, event + " " + adapterAPI);
    }
}
