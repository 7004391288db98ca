package com.fl.saas.base.bidding;

import android.content.Context;

import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

/**
 * Stand-in for the SDK's client bidding request, whose bidding service is not served here: the
 * request starts, then ends with no bid.
 */
public class BiddingRequest {
    private static final int ERROR_NO_BID = 20402;

    private final String key;
    private final Context context;
    private final BiddingLoadEvent event;

    public BiddingRequest(String key, Context context, BiddingLoadEvent event) {
        this.key = key;
        this.context = context;
        this.event = event;
    }

    public void reqSdkBidAd(int adType, AdPlace adPlace) {
        event.onStart();
        event.onFailed(new YdError(ERROR_NO_BID, "no bid for " + key));
    }

    public interface BiddingLoadEvent {

        void onFailed(YdError error);

        void onStart();

        void onSucc(AdSource adSource, Object handler);
    }
}
