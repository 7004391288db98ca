package com.fl.saas.common.saas.bean;

/**
 * One ad source of a placement: the ad network (mAdv_id), its app and ad position, and the
 * request's prices.
 */
public class AdSource {
    public String mAdv_id;
    public String app_id;
    public String mTagid;
    public String req_id;
    public int price;
    public int bidfloor;
    /** Set when the adapter of this source was handed out from the ad cache. */
    public boolean isPopCacheAd;

    public int getAdvPrice() {
        return price;
    }
}
