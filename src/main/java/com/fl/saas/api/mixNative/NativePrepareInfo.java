package com.fl.saas.api.mixNative;

import android.app.Activity;

/**
 * What an ad network needs to prepare a rendered native ad.
 */
public class NativePrepareInfo {
    public Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
