package com.fl.saas.base.rest;

import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.utils.LogcatUtil;

/**
 * Stand-in for the SDK's report service, which is not served here: it logs the report.
 */
public class ReportHelper {
    private static final ReportHelper INSTANCE = new ReportHelper();

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param tkval milliseconds from the config request to the full ad
     */
    public void reportFullAd(AdSource adSource, long tkval) {
        LogcatUtil.d("YdSDK-Report", "reportFullAd adv_id:" + adSource.mAdv_id + " tkval:" + tkval);
    }
}
