/*
 * Small view helpers: detach a view from its parent, and make layout params that fill the parent.
 */
package com.fl.saas.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewHelper {

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeParent(View view) {
        ViewParent parent = view.getParent();
        // A null parent, or a parent that is not a ViewGroup, fails instanceof, so the view is
        // left as it is.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Returns new params on each call, MATCH_PARENT in both directions.
     */
    public static ViewGroup.LayoutParams getMatchParent() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
