/*
 * Tests DualPreferences, which keeps a SharedPreferences file named p in step with an
 * external-storage copy under the dp directory. Writes are staged and then committed to both
 * stores. On opening, the store holding the larger value under t (or t2 in dual mode) is copied
 * over the other. When external storage is not mounted, only the local store is used.
 */
package com.ta.utdid2.prefs;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DualPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(Environment.getExternalStorageDirectory(), "dp");

    private DualPreferences open(String state, boolean dual) {
        // The storage state is set before each construction so the new instance sees it.
        ShadowEnvironment.setExternalStorageState(state);
        return new DualPreferences(app, "dp", "p", false, dual);
    }

    private SharedPreferences local() {
        return app.getSharedPreferences("p", 0);
    }

    private ExternalStore ext() {
        dir.mkdirs();
        return new ExternalStoreFactory(dir.getPath()).getStore("p", 0);
    }

    /**
     * Clears each store, then writes a timestamp under key plus a marker k naming its store, so
     * the marker read afterwards shows which way the copy went.
     */
    private void seed(String key, long local, long ext) {
        local().edit().clear().putLong(key, local).putString("k", "loc").commit();
        ext().edit().clear().putLong(key, ext).putString("k", "ext").commit();
    }

    @Test
    public void putCommitAndReadBackFromBothStores() {
        DualPreferences p = open(Environment.MEDIA_MOUNTED, false);
        p.putString("k", "v");
        // An empty key is dropped, and a removed key ends up in neither store.
        p.putString("", "y");
        p.putString("gone", "z");
        p.remove("gone");
        assertTrue(p.commit());
        assertEquals("v", p.getString("k"));
        assertFalse(local().contains("") || local().contains("gone"));
        assertEquals("v", ext().getString("k", null));
        assertNull(ext().getString("gone", null));
        // local data cleared: a new instance restores it from the external store
        local().edit().clear().commit();
        assertEquals("v", open(Environment.MEDIA_MOUNTED, false).getString("k"));
        assertEquals("v", local().getString("k", null));
    }

    @Test
    public void newerStoreCopiedOverOlderOnOpen() {
        seed("t", 9, 5);
        // Local 9 beats external 5, so the local content overwrites the external store; below, 1
        // against 5 goes the other way.
        open(Environment.MEDIA_MOUNTED, false);
        assertEquals("loc", ext().getString("k", null));
        seed("t", 1, 5);
        open(Environment.MEDIA_MOUNTED, false);
        assertEquals("ext", local().getString("k", null));
        // with dualTimestamp t2 decides: an empty local store takes the external one
        seed("t2", 0, 5);
        DualPreferences p = open(Environment.MEDIA_MOUNTED, true);
        assertEquals("ext", local().getString("k", null));
        p.putString("t", "x");
        p.commit();
        // In dual mode a put under t reaches neither store.
        assertFalse(local().contains("t") || ext().getAll().containsKey("t"));
    }

    @Test
    public void unmountedKeepsLocalStoreOnly() {
        DualPreferences p = open(Environment.MEDIA_UNMOUNTED, false);
        p.putString("k", "v");
        assertTrue(p.commit());
        assertEquals("v", open(Environment.MEDIA_UNMOUNTED, false).getString("k"));
        // The external directory is never created while storage is unmounted.
        assertFalse(dir.exists());
    }
}
