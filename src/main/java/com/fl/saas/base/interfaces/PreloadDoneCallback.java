package com.fl.saas.base.interfaces;

/**
 * Told when the preloading of a placement has ended.
 */
public interface PreloadDoneCallback {

    void onPreloadDone();
}
