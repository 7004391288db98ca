/*
 * Loads a mixed-native ad through a MixNativeHandler and shows it as a template (express) view.
 * handle builds express AdParams, configures the handler and starts loading. On load, the ad is
 * stored, bound to C2S bidding ECPM and rendered. Rendering rejects non-express ads, routes the
 * ad's callbacks to show, click, fail and close events, and wraps the ad's media view in a
 * NativeAdView that is reported as loaded. The handler and mNativeAd fields are shared with
 * destroy, which releases them only when the adapter is not cached.
 */
package com.fl.saas.base.inner.template;

import android.app.Activity;
import android.view.View;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.NativeAd;
import com.fl.saas.api.mixNative.NativeAdView;
import com.fl.saas.api.mixNative.NativeEventListener;
import com.fl.saas.api.mixNative.NativeLoadListener;
import com.fl.saas.api.mixNative.NativeMaterial;
import com.fl.saas.api.mixNative.NativePrepareInfo;
import com.fl.saas.base.adapter.AdViewTemplateAdapter;
import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.bidding.C2SBiddingECPM;
import com.fl.saas.base.inner.InnerNativeAdapter;
import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.base.interfaces.AdChangeCacheData;
import com.fl.saas.base.interfaces.AdMaterial;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.CommConstant;
import com.fl.saas.common.util.ViewHelper;
import com.fl.saas.config.exception.YdError;
import com.fl.saas.config.utils.LogcatUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class InnerNativeTemplateAdapter extends AdViewTemplateAdapter implements InnerNativeAdapter,
        AdChangeCacheData {
    private final String TAG = CommConstant.getObjTag(this);
    private MixNativeHandler handler;
    private NativeAd mNativeAd;

    private void bindEvent(NativeAd nativeAd) {
        nativeAd.setNativeEventListener(new NativeEventListener() {

            // One flag per listener, so exposure is reported at most once even if the SDK calls
            // onAdImpressed repeatedly; each bindEvent call creates a new listener with a fresh
            // flag.
            private boolean isReportExposure = false;

            @Override
            public void onAdImpressed(NativeAdView view) {
                if (isReportExposure) {
                    return;
                }
                isReportExposure = true;
                onShowEvent(0);
            }

            @Override
            public void onAdClicked(NativeAdView view) {
                onClickedEvent(0);
            }

            @Override
            public void onAdFailed(NativeAdView view, YdError error) {
                // Qualified with the outer instance because the listener's own two-argument
                // onAdFailed hides the adapter's method of the same name.
                InnerNativeTemplateAdapter.this.onAdFailed(error);
            }

            @Override
            public void onAdClose(NativeAdView view) {
                onClosedEvent(view);
            }

            @Override
            public void onAdVideoStart(NativeAdView view) {
            }

            @Override
            public void onAdVideoProgress(NativeAdView view, long videoCurrent) {
            }

            @Override
            public void onAdVideoEnd(NativeAdView view) {
            }
        });
    }

    private void render(NativeAd nativeAd) {
        // Only express ads can be shown by this template; any other ad fails with 20405 before any
        // listener is bound.
        if (!nativeAd.isNativeExpress()) {
            LogcatUtil.d(TAG, "is not express ad");
            disposeError(YdError.create(20405, "is not express ad"));
            return;
        }
        // The listener is attached before rendering and prepare, so events raised from then on
        // reach the adapter.
        bindEvent(nativeAd);
        NativeMaterial nativeMaterial = nativeAd.getAdMaterial();
        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAd.renderAdContainer(nativeAdView, null);
        NativePrepareInfo prepareInfo = new NativePrepareInfo();
        prepareInfo.setActivity(getActivityOrNull());
        nativeAd.prepare(prepareInfo);
        List<View> clickViewList = new ArrayList<>();
        View mediaView = nativeMaterial.getAdMediaView();
        // Without a media view nothing can be displayed, so this also fails with 20405 and the
        // rendered container is not passed on.
        if (mediaView == null) {
            LogcatUtil.d(TAG, "MediaView is empty");
            disposeError(YdError.create(20405, "MediaView is empty"));
            return;
        }
        nativeAdView.addView(mediaView, ViewHelper.getMatchParent());
        // The whole container is the only click view handed to onLoadedEvent.
        clickViewList.add(nativeAdView);
        onLoadedEvent(clickViewList);
    }

    @Override
    public void biddingResult(boolean isWin, int price, int realPrice, int type) {
        InnerNativeAdapter.super.biddingResult(isWin, price, realPrice, type);
    }

    @Override
    public void destroy() {
        super.destroy();
        // A cached adapter keeps its handler and ad alive; only a non-cached one releases them
        // through innerDestroy.
        if (!isCache()) {
            innerDestroy(handler, mNativeAd);
        }
    }

    @Override
    public AdMaterial.AdMaterialData getAdMaterialData() {
        return InnerNativeAdapter.super.getAdMaterialData();
    }

    @Override
    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    protected void handle(Activity activity) {
        // The handler is stored in a field because destroy and the bidding ECPM lambda both need
        // it later.
        handler = loadNativeHandler();
        AdParams adParams = new AdParams.Builder(getKey())
                .setExpressHeight(getHeight())
                .setExpressWidth(getWidth())
                .setExpressFullWidth()
                .setExpressAutoHeight()
                .build();
        handler.setContext(getContext())
                .setAdId(getAppId(), getPosId())
                .setAdSource(getAdSource())
                .setAdParams(adParams)
                .setLoadListener(new NativeLoadListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Passed as a lambda, so the ECPM is computed from this ad and handler
                        // only when bindC2SBidECPM invokes it.
                        bindC2SBidECPM(() -> C2SBiddingECPM.getC2SBiddingECPM(nativeAd, handler));
                        // Stored before render, so getNativeAd, destroy and setCacheData see the
                        // ad even if rendering fails.
                        mNativeAd = nativeAd;
                        render(nativeAd);
                    }

                    @Override
                    public void onAdFailed(YdError error) {
                        disposeError(error);
                    }
                });
        // The style is set after the listener and parameters; init runs before load.
        handler.setAdStyle(NativeStyle.EXPRESS);
        handler.init();
        handler.load(activity);
    }

    @Override
    public void innerDestroy(MixNativeHandler handler, NativeAd nativeAd) {
        InnerNativeAdapter.super.innerDestroy(handler, nativeAd);
    }

    @Override
    public boolean isValid() {
        return InnerNativeAdapter.super.isValid();
    }

    @Override
    public void setCacheData(String cacheKey, AdSource adSource) {
        // Forwards only when the loaded ad supports cache data; before any load mNativeAd is null,
        // the instanceof test is false, and nothing happens.
        if (mNativeAd instanceof AdChangeCacheData) {
            ((AdChangeCacheData) mNativeAd).setCacheData(cacheKey, adSource);
        }
    }
}
