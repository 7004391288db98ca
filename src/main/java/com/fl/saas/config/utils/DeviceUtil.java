package com.fl.saas.config.utils;

import android.os.Handler;
import android.os.Looper;

public class DeviceUtil {

    /**
     * Runs the task on the main thread, posted behind the work already queued there.
     */
    public static void postUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
