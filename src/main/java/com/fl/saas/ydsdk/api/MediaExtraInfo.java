package com.fl.saas.ydsdk.api;

import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.config.utils.LogcatUtil;

/**
 * Extra information an ad carries for the media app.
 */
public interface MediaExtraInfo {

    /**
     * No material by default.
     */
    default String getMaterialJson() {
        return "";
    }

    int getECPM();

    /**
     * The result is only logged by default.
     */
    default void biddingResultUpload(boolean isWinAD, int winEcpm, int biddingLossReason) {
        LogcatUtil.d("YdSDK-MediaExtraInfo", "biddingResultUpload isWinAD:" + isWinAD + " winEcpm:" + winEcpm
                + " biddingLossReason:" + biddingLossReason);
    }

    default AdInfo getAdInfo() {
        return AdInfo.createEmpty();
    }
}
