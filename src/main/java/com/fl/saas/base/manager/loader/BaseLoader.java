/*
 * Drives one ad placement request. request stores the key and fetches the placement config. On
 * success, AdViewManager starts the SDK requests, and bidding placements also start a separate SDK
 * bidding request. Adapters created for loading or popped from AdCacheManager go through
 * handleAdapterConfig, which binds them to the loader, the context and the manager. Ad info, price
 * and request id come from the AdSource of the manager's valid adapter, with empty or zero
 * fallbacks. Traffic time runs from the config request to the first reportFullAd call.
 */
package com.fl.saas.base.manager.loader;

import android.app.Activity;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.bidding.BiddingRequest;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.cache.PreloadHelper;
import com.fl.saas.base.interfaces.AdMaterialJson;
import com.fl.saas.base.interfaces.PreloadDoneCallback;
import com.fl.saas.base.manager.api.AdapterGenerator;
import com.fl.saas.base.manager.api.LoadAPI;
import com.fl.saas.base.manager.api.ManagerInfoAPI;
import com.fl.saas.base.manager.api.ManagerLoader;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.base.rest.ReportHelper;
import com.fl.saas.base.type.AdType;
import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.common.listener.ApiSaaSListener;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.config.utils.YdAppBackgroundUtil;

import java.util.List;

/**
 * AdManager的加载基类
 *
 * @param <T> {@link AdapterAPI}
 */
public abstract class BaseLoader<T extends AdapterAPI> implements LoadAPI, ManagerInfoAPI, AdapterGenerator {

    /**
     * The owning loader supplies the context, the failure callbacks and the adapter binding.
     */
    protected ManagerLoader<T> mLoader;
    /**
     * The ad type selects which cache pool adapters are pushed to and popped from.
     */
    private int mAdType;

    private final AdViewManager manager;

    private String key;

    private AdPlace mAdPlace;

    /**
     * A System.nanoTime value set by loadConfig; it is the start of the reported traffic time.
     */
    private long trafficStartTime;

    /**
     * Makes reportFullAd report only once per loader.
     */
    private boolean isTrafficTimeReported = false;

    /**
     * @param loader {@link ManagerLoader}
     * @param type   adType
     */
    public BaseLoader(ManagerLoader<T> loader, int type) {
        mLoader = loader;
        mAdType = type;
        // The manager receives this loader, so its results and failures come back through these
        // methods.
        manager = new AdViewManager(this, type);
    }

    private Optional<AdSource> getValidAdSource() {
        return getValidAdapter().map(AdapterAPI::getAdSource);
    }

    /**
     * Returns null when no context is available or binding throws; callers must check for null
     * before using the result.
     */
    private AdapterAPI handleAdapterConfig(AdapterAPI adapterAPI) {
        return mLoader.getContextOpt().map(context -> {
            try {
                return mLoader.bindAdapter(adapterAPI).setContext(context).setAdAdapter(manager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }).orElse(null);
    }

    public void biddingResultUpload(boolean isWin, int price, int type) {
        manager.biddingResultUpload(isWin, price, type);
    }

    @Override
    public void destroy() {
        manager.destroy();
    }

    @Override
    public AdInfo getAdInfo() {
        // With no valid adapter this falls back to an empty AdInfo rather than null.
        return getValidAdSource().map(adSource -> {
            return AdInfo.create(adSource.mAdv_id, adSource.mTagid);
        }).orElseGet(AdInfo::createEmpty);
    }

    public AdPlace getAdPlace() {
        return mAdPlace;
    }

    @Override
    public int getEcpm() {
        // Returns 0 when no valid adapter or source exists.
        return getValidAdSource().map(AdSource::getAdvPrice).orElse(0);
    }

    public String getMaterialJson() {
        T adapterAPI = getValidAdapterOrNull();
        if (adapterAPI instanceof AdMaterialJson) {
            return ((AdMaterialJson) adapterAPI).getMaterialJson();
        }
        // Empty string when there is no valid adapter or it does not expose material JSON.
        return "";
    }

    public String getReqId() {
        return getValidAdSource().map(adSource -> adSource.req_id).orElse("");
    }

    public Optional<T> getValidAdapter() {
        return Optional.ofNullable(manager).map(adViewManager -> {
            // Any exception from the manager becomes an empty Optional instead of propagating.
            try {
                return (T) adViewManager.getValidAdapter();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        });
    }

    public T getValidAdapterOrNull() {
        return getValidAdapter().orElse(null);
    }

    /**
     * handle sdk bid success
     *
     * @param adSource {@link AdSource}
     * @param handler  {@link Object}
     */
    protected abstract void handleSDKBidAd(AdSource adSource, Object handler);

    @Override
    public boolean isFailedCallBack() {
        return mLoader.isFailedCallBack();
    }

    /**
     * load adapter
     *
     * @param adapterAPI {@link AdapterAPI}
     */
    protected void loadAdapter(AdapterAPI adapterAPI) {
        // Binding and load run on the UI thread; failures are only printed, so the caller gets no
        // error.
        DeviceUtil.postUI(() -> {
            try {
                AdapterAPI impl = handleAdapterConfig(adapterAPI);
                if (impl != null) {
                    impl.load();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * Get adPlace params from server
     */
    protected void loadConfig(String placeKey) {
        // The start time is kept here for reportFullAd and is also passed with the config request.
        trafficStartTime = System.nanoTime();
        ConfigHelper.getInstance().requestConfig(placeKey, new ApiSaaSListener() {
            @Override
            public void onFailed(String s) {
                BaseLoader.this.onLoadFailed(new YdError(20400, s));
                LogcatUtil.d("YdSDK", "requestConfig, error: " + s);
            }

            @Override
            public void onSuccess(AdPlace adPlace) {
                mAdPlace = adPlace;
                // Bidding is added alongside the normal requestSdkAd, not instead of it; the
                // manager is flagged before the bid request starts.
                if (adPlace.isBidding()) {
                    manager.hasSdkBid();
                    reqSdkBidAd(adPlace);
                }
                manager.requestSdkAd(adPlace);
                try {
                    // Gives the preload helper a context, and records the Activity class name when
                    // the place key passes checkPlaceId.
                    mLoader.getContextOpt().ifPresent(context -> {
                        PreloadHelper.getInstance().setPreLoadContext(context);
                        if (YdAppBackgroundUtil.getInstance().checkPlaceId(placeKey) && context instanceof Activity) {
                            YdAppBackgroundUtil.getInstance().setShowName(((Activity) context).getComponentName().getClassName());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, trafficStartTime);
    }


    @Override
    public void onAdFailed(YdError ydError) {
        mLoader.onAdFailed(ydError);
    }

    @Override
    public void onLoadFailed(YdError ydError) {
        mLoader.onLoadFailed(ydError);
    }


    @Override
    public AdapterAPI popCacheAdapter(AdCacheManager.CacheType cacheType, String placeId, long startTime) {
        try {
            return mLoader.getContextOpt().map(context -> {
                AdapterAPI adapterAPI = null;
                switch (cacheType) {
                    case PLACE_CACHE:
                        adapterAPI = AdCacheManager.getInstance().getPlaceCacheAd(mAdType, placeId, startTime);
                        break;
                    case SHARE_CACHE:
                        adapterAPI = AdCacheManager.getInstance().getCacheAd(mAdType, startTime);
                        break;
                    default:
                        break;
                }
                // A popped cache ad is marked as preloaded, and a positive price becomes its
                // floor: price 120 sets bidfloor 120, while price 0 leaves bidfloor unchanged.
                if (adapterAPI != null) {
                    adapterAPI = handleAdapterConfig(adapterAPI);
                    final AdSource adSource = adapterAPI.getAdSource();
                    if (adSource != null) {
                        adSource.isPopCacheAd = true; /*标记成预加载广告*/
                        /*价格大于0时用作底价*/
                        if (adSource.price > 0) {
                            adSource.bidfloor = adSource.price;
                        }
                    }
                    // The cache mark on the adapter is cleared once it has been taken out for this
                    // request.
                    adapterAPI.clearCache();
                }
                return adapterAPI;
            }).orElse(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void preload(AdPlace adPlace, PreloadDoneCallback preloadCallBack) {
        // Null arguments are ignored silently, and the callback is never invoked.
        if (null == adPlace || null == preloadCallBack) {
            return;
        }
        if (adPlace.isBidding()) {
            manager.hasSdkBid();
            reqSdkBidAd(adPlace);
        }
        // Mirrors the config-success path, but the manager preloads and reports through
        // preloadCallBack.
        manager.preloadSdkAd(adPlace, preloadCallBack);
    }

    @Override
    public void pushCacheAdapter(AdCacheManager.CacheType cacheType, String placeId, long time, List<AdapterAPI> list) {
        try {
            switch (cacheType) {
                case PLACE_CACHE:
                    AdCacheManager.getInstance().addPlaceCacheAd(mAdType, placeId, time, list);
                    break;
                case SHARE_CACHE:
                    AdCacheManager.getInstance().addCacheAd(mAdType, placeId, time, list);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportFullAd(AdSource adSource) {
        if (!isTrafficTimeReported) {
            // Converts nanoseconds to milliseconds by integer division: 2,500,000,000 ns gives
            // 2500 ms.
            long tkval = (System.nanoTime() - trafficStartTime) / 1000000L;
            ReportHelper.getInstance().reportFullAd(adSource, tkval);
            isTrafficTimeReported = true;
        }
    }

    @Override
    public void reqSdkBidAd(final AdPlace adPlace) {
        mLoader.getContextOpt().ifPresent(context -> {
            // Uses the key stored by request; the request only starts when the loader has a
            // context.
            new BiddingRequest(key, context, new BiddingRequest.BiddingLoadEvent() {
                @Override
                public void onFailed(YdError error) {
                    manager.onSDKBidFailed(error);
                }

                @Override
                public void onStart() {
                    // When bidding starts, the manager schedules a delayed message after the
                    // placement's api_timeout.
                    manager.sendMessageDelayed(6, adPlace.api_timeout);
                }

                @Override
                public void onSucc(AdSource adSource, Object handler) {
                    // A bid winner and its SDK handler go to the subclass, which decides how to
                    // use them.
                    handleSDKBidAd(adSource, handler);
                }
            }).reqSdkBidAd(AdType.getType(getClass()), adPlace);
        });
    }

    @Override
    public void request(String key) {
        // The key is stored before loadConfig, because later bidding requests read it from this
        // field.
        this.key = key;
        manager.setKey(key);
        loadConfig(key);
    }

    public void selectBottomAd() {
        manager.selectBottomAdapter();
    }
}
