/*
 * Gives code a single place to get the app's private cache directory from a Context.
 */
package com.dalrilor.ad.lance.util;

import android.content.Context;

import java.io.File;

public final class StorageDirs {
    /**
     * The app's own cache directory.
     */
    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }
}
