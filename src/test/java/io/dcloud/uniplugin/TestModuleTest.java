/*
 * Tests, under Robolectric, a uni-app module that drives a music notification through MusicService
 * and reports buttons and results back to JS through a callback. Each test builds a fresh Activity
 * and gives a new TestModule a UniSDKInstance around it. The callback records every value it gets
 * in js, in call order. Tests show the notification, idle the main looper so queued work and
 * broadcasts run, read the first posted notification and its actions, and compare js against
 * expected JSON strings.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.jal.www.jalmusic.MusicService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    Activity activity;
    TestModule module;
    /**
     * Tests compare js.toString() with an expected list, so js.clear() before an action drops
     * earlier results such as the success from show.
     */
    List<Object> js = new ArrayList<>();
    /**
     * Both invoke and invokeAndKeepAlive feed the same list, so the tests hold whichever of the
     * two the module calls.
     */
    UniJSCallback cb = new UniJSCallback() {
        public void invoke(Object data) { js.add(data); }
        public void invokeAndKeepAlive(Object data) { js.add(data); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TestModule();
        // The module is given its Activity only through this UniSDKInstance field, so it is set
        // before any module call.
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Takes alternating keys and values: json("title", "Song") puts title=Song. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
     * ClassCastException.
     */
    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * A real 4x3 PNG, so a large icon made from it can be recognised by its width of 4.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Runs the tasks queued on the main looper, including posted work and broadcast delivery, so
     * their effects can be asserted.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Returns the first notification the shadow NotificationManager holds, or null once none is
     * posted, as after close.
     */
    Notification note() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    String icons() {
        String s = "";
        // Joins the action titles with spaces, for example "pre play next". note() must not be
        // null here, or this throws NullPointerException.
        for (Notification.Action a : note().actions) s += a.title + " ";
        return s.trim();
    }

    /**
     * Robolectric does not create a service on startService. So the Intent the module started is
     * taken from the shadow Application, and the service is built from it and given onStartCommand
     * with flags 0 and startId 1.
     */
    ServiceController<MusicService> show(String image) {
        module.show(json("title", "Song", "subTitle", "Singer", "image", image), cb);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<MusicService> c = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        idle();
        return c;
    }

    @Test
    public void showPostsNotification() throws Exception {
        // A real PNG in the cache dir is passed as a file path, so the large icon checked below
        // comes from this file.
        File f = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(png()); }
        show(f.getPath());
        assertEquals("{\"code\":\"success\"}", js.get(0).toString());
        Notification n = note();
        assertEquals("Song", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Singer", n.extras.getString(Notification.EXTRA_TEXT));
        // Width 4 shows the 4x3 bitmap from the file became the large icon.
        assertEquals(4, n.getLargeIcon().loadDrawable(activity).getIntrinsicWidth());
        // Before any setlastOrnext or setplayicon call, the three actions pre, play and next are
        // shown.
        assertEquals("pre play next", icons());
        // Tapping the notification opens the Activity the module was given.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(activity.getClass().getName(), open.getComponent().getClassName());
    }

    @Test
    public void broadcastsChangeNotification() throws Exception {
        ServiceController<MusicService> c = show("");
        // Port 0 lets the system pick a free port; the handler answers every path with the PNG
        // bytes and a fixed length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] img = png();
        server.createContext("/", x -> { x.sendResponseHeaders(200, img.length); x.getResponseBody().write(img); x.close(); });
        server.start();
        try {
            module.setTitleOrimage(json("title", "T2", "subTitle", "S2",
                    "image", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png"));
            idle();
            assertEquals("T2", note().extras.getString(Notification.EXTRA_TITLE));
            // The icon shows up later than the title. So this polls up to 100 times at 30 ms
            // (about 3 s), idling each time so the update reaches the notification.
            for (int i = 0; i < 100 && note().getLargeIcon() == null; i++) { Thread.sleep(30); idle(); }
            assertNotNull(note().getLargeIcon());
        } finally {
            // Stops the server at once, even if an assertion above failed.
            server.stop(0);
        }
        // With last and next off and setplayicon(false), only one action, pause, remains.
        module.setlastOrnext(json("last", false, "next", false));
        module.setplayicon(false);
        idle();
        assertEquals("pause", icons());
        module.setlastOrnext(json("last", true, "next", true));
        module.setplayicon(true);
        idle();
        assertEquals("pre play next", icons());
        // close removes the notification and the service stops itself.
        module.close();
        idle();
        assertNull(note());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void buttonsReachJs() throws Exception {
        show("");
        module.setplayicon(false);
        idle();
        js.clear();
        // Fires each action's PendingIntent in order. With setplayicon(false) the middle one
        // reports pause, so js gets pre, pause, next.
        for (Notification.Action a : note().actions) { a.actionIntent.send(); idle(); }
        assertEquals("[{\"type\":\"pre\"}, {\"type\":\"pause\"}, {\"type\":\"next\"}]", js.toString());
        module.setplayicon(true);
        idle();
        // actions[1] is the middle button, now play. It lands at index 3 because the three earlier
        // results were not cleared.
        note().actions[1].actionIntent.send();
        idle();
        assertEquals("{\"type\":\"play\"}", js.get(3).toString());
    }

    /**
     * The broadcast the notification buttons use: action MAIN_UPDATE_UI with the button number
     * under KEY_MAIN_ACTIVITY_UI_BTN. The tests show that button 1 is reported as play.
     */
    static Intent button(int btn) {
        return new Intent(MusicService.MAIN_UPDATE_UI).putExtra(MusicService.KEY_MAIN_ACTIVITY_UI_BTN, btn);
    }

    @Test
    public void repeatedShowAndDestroyLeaveNoExtraReceiver() {
        // show is called twice; if each call left a receiver registered, one broadcast would reach
        // js twice.
        module.show(json(), cb);
        module.show(json(), cb);
        js.clear();
        activity.sendBroadcast(button(1));
        idle();
        assertEquals("[{\"type\":\"play\"}]", js.toString());
        // After onActivityDestroy no receiver is left, so button 2 adds nothing and js keeps its
        // one entry.
        module.onActivityDestroy();
        activity.sendBroadcast(button(2));
        idle();
        assertEquals(1, js.size());
    }

    @Test
    public void withoutShowOrCallback() {
        module.close();
        // close before any show still sends a broadcast, whose KEY_USR_ACTION extra is 6.
        assertEquals(6, shadowOf(activity).getBroadcastIntents().get(0).getIntExtra(MusicService.KEY_USR_ACTION, -1));
        // With a null callback, the broadcast and the activity result must run without throwing;
        // nothing else is asserted.
        module.show(json(), null);
        activity.sendBroadcast(button(1));
        idle();
        module.onActivityResult(TestModule.REQUEST_CODE, TestModule.REQUEST_CODE_DATE, new Intent().putExtra("houseId", "h1"));
    }

    @Test
    public void activityResults() {
        module.show(json(), cb);
        js.clear();
        // With requestCode REQUEST_CODE the module reports vcBack even with resultCode 0 and null
        // data. With other request codes the resultCode decides: REQUEST_CODE_DATE gives showDate
        // and REQUEST_CODE_DETAIL gives showDetail, each with houseId. An empty houseId sends
        // nothing, so js ends with three entries.
        module.onActivityResult(TestModule.REQUEST_CODE, 0, null);
        module.onActivityResult(0, TestModule.REQUEST_CODE_DATE, new Intent().putExtra("houseId", "h1"));
        module.onActivityResult(0, TestModule.REQUEST_CODE_DETAIL, new Intent().putExtra("houseId", "h2"));
        module.onActivityResult(0, TestModule.REQUEST_CODE_DETAIL, new Intent().putExtra("houseId", ""));
        assertEquals("[{\"result\":\"vcBack\"}, {\"showDate\":\"h1\"}, {\"showDetail\":\"h2\"}]", js.toString());
        assertEquals("success", module.testSyncFunc().getString("code"));
    }
}
