// Stand-in for Fast Android Networking's request (the library is not served): a download is an
// HTTP GET on a worker thread whose body is streamed into dirPath/fileName; progress, completion
// and errors come back on the main thread.
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * startDownload registers the request and runs the HTTP GET on a new thread. That thread's outcome
 * and any cancel both go through end, which unregisters the request and posts the listener call,
 * while progress posts each chunk's running count to the main thread.
 */
public class ANRequest {
    private final DownloadBuilder builder;
    private final AtomicBoolean ended = new AtomicBoolean();
    private DownloadProgressListener progressListener;
    private DownloadListener listener;
    private volatile boolean cancelled;

    private ANRequest(DownloadBuilder builder) {
        this.builder = builder;
    }

    public Object getTag() {
        return builder.tag;
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    public void startDownload(DownloadListener listener) {
        this.listener = listener;
        AndroidNetworking.started(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                end(download());
            }
        }).start();
    }

    // a cancelled download ends in onError at once; its thread stops after its next read
    public void cancel() {
        cancelled = true;
        end(new ANError("download cancelled", null));
    }

    // the first end (done, failed or cancelled) is the one the listener hears
    private void end(final ANError error) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        AndroidNetworking.ended(this);
        AndroidNetworking.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    private ANError download() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(builder.url).openConnection();
            try {
                c.setUseCaches(builder.useCaches);
                for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                    c.setRequestProperty(header.getKey(), header.getValue());
                }
                int code = c.getResponseCode();
                if (code < 200 || code >= 300) {
                    // The library's ANError also carries the status as an error code and the
                    // response body; this stub's ANError carries neither, so here the status
                    // survives only in this text.
                    return new ANError("HTTP " + code + " " + c.getResponseMessage(), null);
                }
                final long total = c.getContentLengthLong();
                File dir = new File(builder.dirPath);
                dir.mkdirs();
                try (InputStream in = c.getInputStream();
                     OutputStream out = new FileOutputStream(new File(dir, builder.fileName))) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1 && !cancelled) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(done, total);
                    }
                }
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return new ANError("download of " + builder.url + " failed: " + e, e);
        }
        return null;
    }

    private void progress(final long downloaded, final long total) {
        if (progressListener == null) {
            return;
        }
        AndroidNetworking.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    progressListener.onProgress(downloaded, total);
                }
            }
        });
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Object tag;
        private boolean useCaches = true;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        // every download has its own thread: there is no queue for a priority to order
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public DownloadBuilder doNotCacheResponse() {
            useCaches = false;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
