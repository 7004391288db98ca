/*
 * A package-private class with only a public no-argument constructor.
 */
package com.ta.utdid2.util.common;

 class Tools
 {
    public Tools() {
    }
}
