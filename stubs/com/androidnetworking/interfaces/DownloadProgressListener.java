// Stand-in for Fast Android Networking's download progress listener (the library is not served):
// bytes written so far and the body's length (-1 if the server did not say), on the main thread.
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
