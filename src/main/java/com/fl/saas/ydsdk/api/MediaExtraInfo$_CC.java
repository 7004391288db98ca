package com.fl.saas.ydsdk.api;

import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.config.utils.LogcatUtil;

/**
 * Shared default bodies of MediaExtraInfo.
 */
public final class MediaExtraInfo$_CC {

    private MediaExtraInfo$_CC() {
    }

    /**
     * No material by default.
     */
    public static String $default$getMaterialJson(MediaExtraInfo info) {
        return "";
    }

    /**
     * The result is only logged by default.
     */
    public static void $default$biddingResultUpload(MediaExtraInfo info, boolean isWinAD, int winEcpm, int biddingLossReason) {
        LogcatUtil.d("YdSDK-MediaExtraInfo", "biddingResultUpload isWinAD:" + isWinAD + " winEcpm:" + winEcpm
                + " biddingLossReason:" + biddingLossReason);
    }

    public static AdInfo $default$getAdInfo(MediaExtraInfo info) {
        return AdInfo.createEmpty();
    }
}
