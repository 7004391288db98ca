/*
 * Tests one value and answers true or false.
 */
package com.fl.saas.common.util.feature;

public interface Predicate<T> {
    boolean test(T t);
}
