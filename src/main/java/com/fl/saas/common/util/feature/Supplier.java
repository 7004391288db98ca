/*
 * Produces a value only when asked, as Optional.orElseGet and bindC2SBidECPM use it.
 */
package com.fl.saas.common.util.feature;

public interface Supplier<T> {
    T get();
}
