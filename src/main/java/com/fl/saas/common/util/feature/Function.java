/*
 * Maps one value to another; Optional.map uses it to transform its value.
 */
package com.fl.saas.common.util.feature;

public interface Function<T, R> {
    R apply(T t);
}
