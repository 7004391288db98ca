package com.fl.saas.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Supplier;
import com.fl.saas.config.exception.YdError;

import java.util.List;

/**
 * Base of the adapters that render an ad view. The loader binds it, gives it its context and
 * the manager that receives its events; load() then calls handle with the context's activity.
 */
public abstract class AdViewTemplateAdapter implements AdapterAPI {
    private Context context;
    private AdViewManager manager;
    private AdSource adSource;
    private boolean isCache;
    private Supplier<Integer> c2sBidECPM;

    /**
     * Loads the ad.
     *
     * @param activity the context's activity, or null when the context is not one
     */
    protected abstract void handle(Activity activity);

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    /**
     * Set for an adapter loaded to be kept in the ad cache.
     */
    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    @Override
    public AdSource getAdSource() {
        return adSource;
    }

    @Override
    public AdapterAPI setContext(Context context) {
        this.context = context;
        return this;
    }

    @Override
    public AdapterAPI setAdAdapter(AdViewManager manager) {
        this.manager = manager;
        return this;
    }

    @Override
    public void load() {
        handle(getActivityOrNull());
    }

    @Override
    public void clearCache() {
        isCache = false;
    }

    public boolean isCache() {
        return isCache;
    }

    public void destroy() {
        context = null;
    }

    protected Context getContext() {
        return context;
    }

    protected Activity getActivityOrNull() {
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * The placement key the manager serves.
     */
    protected String getKey() {
        return manager.getKey();
    }

    /**
     * Express ads take the screen's width, in pixels.
     */
    protected int getWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 0: the height follows the ad.
     */
    protected int getHeight() {
        return 0;
    }

    protected String getAppId() {
        return adSource.app_id;
    }

    protected String getPosId() {
        return adSource.mTagid;
    }

    /**
     * The client-side bid price, read only when asked for.
     */
    protected void bindC2SBidECPM(Supplier<Integer> c2sBidECPM) {
        this.c2sBidECPM = c2sBidECPM;
    }

    /**
     * The ad is loaded; views are the ones that take clicks.
     */
    protected void onLoadedEvent(List<View> views) {
        manager.onAdapterLoaded(this, views);
    }

    /**
     * The ad could not be loaded.
     */
    protected void disposeError(YdError error) {
        manager.onAdapterError(this, error);
    }

    /**
     * The loaded ad failed, e.g. while showing.
     */
    protected void onAdFailed(YdError error) {
        manager.onAdFailed(error);
    }

    protected void onShowEvent(int type) {
        manager.onAdEvent(this, "show");
    }

    protected void onClickedEvent(int type) {
        manager.onAdEvent(this, "click");
    }

    protected void onClosedEvent(View view) {
        manager.onAdEvent(this, "close");
    }
}
