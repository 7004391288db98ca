// Stand-in for the uni-app host's module instance (the host is not served): it carries the
// context (an Activity) that the host runs the modules in.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
