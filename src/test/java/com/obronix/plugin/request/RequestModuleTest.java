/*
 * Drives RequestModule's download API against a local HTTP server. It checks what the progress and
 * result callbacks receive, the files left in the target directory and the running-task list the
 * module reports. The /slow path keeps a download open until teardown, so task limits, duplicate
 * tags and cancellation can be tested while it runs. The await helper idles the main looper while
 * waiting, so callbacks posted there get delivered.
 */
package com.obronix.plugin.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestModuleTest {
    /**
     * Collects every payload the module sends, whether or not the module asks to keep the callback
     * alive.
     */
    static class Cb extends ArrayList<JSONObject> implements UniJSCallback {
        public void invoke(Object d) { add((JSONObject) d); }
        public void invokeAndKeepAlive(Object d) { add((JSONObject) d); }
    }

    HttpServer server;
    /**
     * Held shut while a /slow request is served; tearDown opens it so blocked handler threads can
     * finish before the server stops.
     */
    CountDownLatch release = new CountDownLatch(1);
    String base, dir;
    /**
     * volatile because the handler writes it on a server pool thread and the test reads it on its
     * own thread.
     */
    volatile String token;
    AtomicInteger hits = new AtomicInteger();
    RequestModule module = new RequestModule();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // Every path answers 200 except /missing, which answers 404, and each declares a
        // 50000-byte body. /slow sends only 1000 bytes of that body and then waits on release, so
        // its download never completes during a test.
        server.createContext("/", ex -> {
            token = ex.getRequestHeaders().getFirst("X-Token");
            hits.incrementAndGet();
            String p = ex.getRequestURI().getPath();
            ex.sendResponseHeaders(p.equals("/missing") ? 404 : 200, 50000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[p.equals("/slow") ? 1000 : 50000]);
            out.flush();
            try { if (p.equals("/slow")) release.await(); } catch (InterruptedException e) { }
            ex.close();
        });
        server.start();
        // Port 0 above let the system pick a free port, which is read back here to build request
        // URLs.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        dir = activity.getCacheDir() + "/dl";
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    JSONObject args(String path, String name, String tag) {
        JSONObject o = new JSONObject();
        // A null path leaves url null so the empty-parameter check can be reached.
        o.put("url", path == null ? null : base + path);
        o.put("fileName", name);
        o.put("filePath", dir);
        o.put("tag", tag);
        return o;
    }

    Cb start(JSONObject args, Cb progress) {
        Cb result = new Cb();
        module.startDownload(args, progress, result);
        return result;
    }

    static void await(List<?> list) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds in all, before the
        // assertion fails.
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(list.isEmpty());
    }

    static String msg(Cb result) throws InterruptedException {
        await(result);
        assertEquals(400, result.get(0).getIntValue("status"));
        return result.get(0).getString("msg");
    }

    String tags() {
        return module.getDownloadTasker().toJSONString();
    }

    @Test
    public void downloadsFile() throws Exception {
        module.init(new JSONObject());
        JSONObject a = args("/file", "a.bin", null);
        a.put("headers", JSONObject.parseObject("{\"X-Token\":\"t1\"}"));
        Cb progress = new Cb();
        Cb result = start(a, progress);
        await(result);
        JSONObject data = result.get(0).getJSONObject("data");
        assertEquals(200, result.get(0).getIntValue("status"));
        assertEquals(50000, data.getLongValue("size"));
        assertEquals(dir + "/a.bin", data.getString("filePath"));
        assertEquals("a.bin", data.getString("fileName"));
        // No tag was given, so the task is reported under default.
        assertEquals("default", data.getString("tag"));
        assertEquals(100, progress.get(progress.size() - 1).getIntValue("progress"));
        assertEquals(50000, new File(dir, "a.bin").length());
        // The .temp file is gone once the download completes, and the finished file holds all
        // 50000 bytes.
        assertFalse(new File(dir, "a.bin.temp").exists());
        assertEquals("t1", token);
        assertEquals("[]", tags());
    }

    @Test
    public void failuresAnswer400() throws Exception {
        assertEquals("The required parameter cannot be empty", msg(start(args(null, "a", null), null)));
        assertEquals("The required parameter cannot be empty", msg(start(args("/file", " ", null), null)));
        JSONObject noPath = args("/file", "a", null);
        noPath.remove("filePath");
        assertEquals("The required parameter cannot be empty", msg(start(noPath, null)));

        // A leftover temp file for m.bin must be removed when the 404 fails the download.
        File temp = new File(dir, "m.bin.temp");
        temp.getParentFile().mkdirs();
        temp.createNewFile();
        String m = msg(start(args("/missing", "m.bin", "t"), null));
        assertTrue(m, m.startsWith("t:") && m.contains("404"));
        assertFalse(temp.exists());

        // Only one task may run at a time, and with obstruct a second start under a running tag is
        // refused rather than replacing the running task.
        module.init(JSONObject.parseObject("{\"maxTasker\":1,\"obstruct\":true}"));
        Cb slowProgress = new Cb();
        Cb slow = start(args("/slow", "s.bin", "s"), slowProgress);
        // Waiting for the first progress event makes sure the slow download is under way before
        // the refusals are checked.
        await(slowProgress);
        assertEquals("s:The current tag is currently being downloaded", msg(start(args("/file", "s.bin", "s"), null)));
        assertTrue(new File(dir, "s.bin.temp").exists());
        assertEquals("x:Download task has reached the maximum limit", msg(start(args("/file", "x.bin", "x"), null)));
        assertEquals("[{\"tag\":\"s\"}]", tags());
        // The slow download is still open, so its result callback has not fired.
        assertTrue(slow.isEmpty());
    }

    @Test
    public void restartWithSameTagKeepsNewDownload() throws Exception {
        Cb progress = new Cb();
        Cb first = start(args("/slow", "r.bin", "r"), progress);
        await(progress);
        // Without obstruct, starting tag r again cancels the first task. The loop waits until the
        // server has seen both requests, and the sleep then gives the cancellation time to report.
        Cb second = start(args("/slow", "r.bin", "r"), new Cb());
        for (int i = 0; i < 500 && hits.get() < 2; i++) Thread.sleep(10);
        Thread.sleep(300);
        assertTrue(msg(first).startsWith("r:"));
        assertEquals("[{\"tag\":\"r\"}]", tags());
        // The shared temp name now belongs to the running second download, so cancelling the first
        // one did not delete it.
        assertTrue(new File(dir, "r.bin.temp").exists());
        assertTrue(second.isEmpty());
    }

    @Test
    public void cancelsRunningDownloads() throws Exception {
        module.init(JSONObject.parseObject("{\"maxTasker\":3}"));
        Cb pa = new Cb(), pb = new Cb(), pd = new Cb();
        Cb a = start(args("/slow", "a.bin", "a"), pa);
        Cb b = start(args("/slow", "b.bin", "b"), pb);
        // A null tag is stored as default, which the no-argument cancelDownload targets below.
        Cb d = start(args("/slow", "d.bin", null), pd);
        await(pa);
        await(pb);
        await(pd);
        assertEquals("[{\"tag\":\"a\"},{\"tag\":\"b\"},{\"tag\":\"default\"}]", tags());
        module.cancelDownloadTag("a");
        assertTrue(msg(a).startsWith("a:"));
        module.cancelDownload();
        assertTrue(msg(d).startsWith("default:"));
        assertEquals("[{\"tag\":\"b\"}]", tags());
        module.cancelDownloadAll();
        assertTrue(msg(b).startsWith("b:"));
        assertEquals("[]", tags());
        // Cancelling all tasks also removed b's partial file.
        assertFalse(new File(dir, "b.bin.temp").exists());
    }
}
