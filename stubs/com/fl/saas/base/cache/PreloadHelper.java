package com.fl.saas.base.cache;

import android.content.Context;

/**
 * Stand-in for the SDK's preloader, which is not served here: it keeps the context to preload with.
 */
public class PreloadHelper {
    private static final PreloadHelper INSTANCE = new PreloadHelper();

    private Context context;

    public static PreloadHelper getInstance() {
        return INSTANCE;
    }

    public void setPreLoadContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
