package com.fl.saas.base.innterNative;

/**
 * How a native ad is rendered; EXPRESS: the ad network renders the whole ad view.
 */
public enum NativeStyle {
    EXPRESS
}
