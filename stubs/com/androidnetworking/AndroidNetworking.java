// Stand-in for Fast Android Networking's entry point (the library is not served): file downloads
// over HttpURLConnection, each on its own thread, cancelled by tag.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;

import com.androidnetworking.common.ANRequest;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps each started download in a shared list so forceCancel can match it by tag; initialize must
 * run before any download ends, because every listener call is posted through the handler it sets.
 */
public class AndroidNetworking {
    private static Handler mainHandler;
    private static final List<ANRequest> running = new CopyOnWriteArrayList<>();

    public static void initialize(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static void forceCancel(Object tag) {
        for (ANRequest request : running) {
            if (Objects.equals(request.getTag(), tag)) {
                request.cancel();
            }
        }
    }

    public static void forceCancelAll() {
        for (ANRequest request : running) {
            request.cancel();
        }
    }

    // used by ANRequest
    public static void started(ANRequest request) {
        running.add(request);
    }

    public static void ended(ANRequest request) {
        running.remove(request);
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
