package com.fl.saas.common.util;

public class CommConstant {

    /**
     * Log tag of one object: its class name and identity hash.
     */
    public static String getObjTag(Object obj) {
        return "YdSDK-" + obj.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }
}
