/*
 * Builds the path of a "video-cache" folder inside the cache directory that StorageDirs supplies;
 * it only forms the File and does not create the folder on disk.
 */
package com.dalrilor.ad.internal.cache;

import android.content.Context;

import com.dalrilor.ad.lance.util.StorageDirs;

import java.io.File;

final class VideoCacheDirs {
    public static File getVideoCacheDir(Context context) {
        File base = resolveCacheDir(context, true);
        return new File(base, "video-cache");
    }

    private static File resolveCacheDir(Context context, boolean allowBase) {
        return StorageDirs.getCacheDir(context);
    }

    public VideoCacheDirs() {
    }
}
