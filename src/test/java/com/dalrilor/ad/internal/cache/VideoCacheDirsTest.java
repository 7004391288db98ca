/*
 * Checks that the video cache folder is a "video-cache" folder directly inside the app's cache
 * directory.
 */
package com.dalrilor.ad.internal.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheDirsTest {
    @Test
    public void videoCacheInsideCacheDir() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(new File(app.getCacheDir(), "video-cache"), VideoCacheDirs.getVideoCacheDir(app));
    }
}
