package com.fl.saas.ydsdk.api;

import com.fl.saas.base.widget.AdInfo;

/**
 * Extra information an ad carries for the media app. Shared default bodies are in
 * MediaExtraInfo$_CC.
 */
public interface MediaExtraInfo {

    String getMaterialJson();

    int getECPM();

    void biddingResultUpload(boolean isWinAD, int winEcpm, int biddingLossReason);

    AdInfo getAdInfo();
}
