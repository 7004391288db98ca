package com.fl.saas.api.mixNative;

import android.view.View;

/**
 * The material of a native ad.
 */
public interface NativeMaterial {

    View getAdMediaView();
}
