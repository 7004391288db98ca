package com.dalrilor.ad.internal.cache;

import android.content.Context;

import java.io.File;

final class VideoCacheDirs {
    public static File getVideoCacheDir(Context context) {
        File base = resolveCacheDir(context, true);
        // Videos are kept in a fixed "video-cache" subfolder of the directory StorageDirs returns.
        return new File(base, "video-cache");
    }

    private static File resolveCacheDir(Context context, boolean allowBase) {
        File d = com.dalrilor.ad.lance.util.StorageDirs.getCacheDir(context);
        return d;
    }

    public VideoCacheDirs() {
    }
}
