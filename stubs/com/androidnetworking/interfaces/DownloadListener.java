// Stand-in for Fast Android Networking's download listener (the library is not served): called on
// the main thread when the file is written or the download failed or was cancelled.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
