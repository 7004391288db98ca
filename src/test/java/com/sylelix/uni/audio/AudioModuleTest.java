/*
 * Tests AudioModule's playback API under Robolectric, with SpeedShadow keeping playback params and
 * a 4000 ms media entry registered for a temp file. Each call goes through the module with a Rec
 * callback. The tests advance the main looper clock to move playback along, then read back status
 * codes, positions and the shape of success and failure answers. The player sits in a static field
 * of AudioModule, so tearDown stops it after every test, and one test clears the debuggable flag
 * set in setUp to show the module then refuses to run.
 */
package com.sylelix.uni.audio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioModuleTest.SpeedShadow.class)
public class AudioModuleTest {
    /** The device keeps the playback speed; Robolectric's player does not. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected void setPlaybackParams(PlaybackParams p) {
            params = p;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    /** Records what the module answers, as the host's JS callback would receive it. */
    static class Rec implements UniJSCallback {
        /**
         * A concurrent list, since onPlayListener ticks are awaited in real time while the test
         * reads the list.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        /**
         * Opens on the first answer, letting a test block until a callback arrives.
         */
        final CountDownLatch one = new CountDownLatch(1);

        public void invoke(Object data) {
            got.add((JSONObject) data);
            one.countDown();
        }

        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        JSONObject last() {
            return got.get(got.size() - 1);
        }

        Object data(String key) {
            return last().getJSONObject("data").get(key);
        }
    }

    Activity activity;
    AudioModule m;
    String url;

    @Before
    public void setUp() throws Exception {
        // Marks the app debuggable; without this flag module calls are refused, as
        // releaseBuildRefused shows.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        m = new AudioModule();
        m.mUniSDKInstance = new UniSDKInstance(activity);
        // A real, empty temp file lets the existence check pass, and addMediaInfo gives the shadow
        // player 4000 ms of media for that path.
        File f = File.createTempFile("aud", ".mp3");
        url = f.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        // mediaPlayer is static in AudioModule, so a player left running would carry into the next
        // test.
        m.stop(new Rec());
    }

    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        // Arguments alternate between key and value, and keys must be Strings.
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs whatever falls due; idle(0) runs only what
        // is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Rec play(Object... kv) {
        Rec r = new Rec();
        JSONObject o = json(kv);
        o.put("url", url);
        m.play(o, r);
        // Runs what play posted, so the start answer is already in r when this returns.
        idle(0);
        return r;
    }

    Object status() {
        Rec r = new Rec();
        m.getPlayStatus(r);
        // The tests read 0 before playing and after a finish or stop, 1 while playing and 2 while
        // paused.
        return r.data("playStatus");
    }

    static void failed(Rec r, String msg) {
        // The refusals checked here carry success false, code 1 and a message.
        assertFalse(r.last().getBooleanValue("success"));
        assertEquals(1, r.last().getIntValue("code"));
        assertEquals(msg, r.last().getString("message"));
    }

    @Test
    public void playsWithSpeedAndFinishes() {
        assertEquals(0, status());
        Rec r = play("speed", 1.5f);
        assertEquals("start", r.data("status"));
        assertEquals(4000, r.data("duration"));
        assertEquals(1, status());
        Rec p = new Rec();
        m.getAudioProperty(p);
        assertEquals(1.5f, p.data("speed"));
        // An integer speed of 2 reads back as 2f.
        m.setSpeed(json("speed", 2), p);
        m.getAudioProperty(p);
        assertEquals(2f, p.data("speed"));
        // Running the clock to the 4000 ms end delivers a second answer, finish, to the same play
        // callback.
        idle(4000);
        assertEquals(2, r.got.size());
        assertEquals("finish", r.data("status"));
        assertEquals(4000, r.data("duration"));
        assertEquals(0, status());
    }

    @Test
    public void positionSeekAndTicks() throws Exception {
        play();
        idle(1000);
        Rec r = new Rec();
        m.getCurrentPosition(r);
        assertEquals(1000, r.data("position"));
        r = new Rec();
        m.onPlayListener(r);
        assertTrue(r.one.await(5, TimeUnit.SECONDS));
        // percent is position over duration: 1000 / 4000 = 0.25.
        assertEquals(json("position", 1000, "duration", 4000, "percent", 0.25), r.got.get(0).get("data"));
        Rec next = new Rec();
        m.onPlayListener(next);
        assertTrue(next.one.await(5, TimeUnit.SECONDS));
        // More than a second of real time after a second listener registers, r still holds only
        // its first tick, so the new listener replaced it.
        Thread.sleep(1300);
        assertEquals(1, r.got.size());
        r = new Rec();
        m.setSeek(json("seek", 3), r);
        idle(0);
        // seek is given in seconds: 3 becomes 3000 ms.
        assertEquals(3000, r.data("position"));
        r = new Rec();
        m.getDuration(json("path", url), r);
        assertEquals(4000, r.data("duration"));
    }

    @Test
    public void pauseReplayStop() {
        play();
        Rec r = new Rec();
        m.pause(r);
        assertEquals(2, status());
        // A second pause is refused while the player is already paused.
        m.pause(r);
        failed(r, "音频未播放");
        m.replay(r);
        assertEquals(1, status());
        m.stop(r);
        assertTrue(r.last().getBooleanValue("success"));
        assertEquals(0, status());
        // After stop no player exists, so both stop and replay are refused.
        m.stop(r);
        failed(r, "音频未创建");
        m.replay(r);
        failed(r, "音频未创建");
        play();
        m.pause(r);
        MediaPlayer paused = ReflectionHelpers.getStaticField(AudioModule.class, "mediaPlayer");
        play();
        // Starting a new play releases the old paused player instead of leaving it alive.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(paused)).getState());
    }

    @Test
    public void refusals() {
        Rec r = new Rec();
        m.play(json("url", ""), r);
        failed(r, "url地址不能为空");
        m.play(json("url", url + "x"), r);
        failed(r, "播放的文件不存在");
        m.getDuration(json("path", url + "x"), r);
        failed(r, "音频文件不存在");
        Rec first = play("loop", true);
        failed(play(), "正在播放中");
        // With loop on, 9000 ms passes the 4000 ms end without a finish answer, and the status
        // stays at playing.
        idle(9000);
        assertEquals(1, first.got.size());
        assertEquals(1, status());
    }

    /** The host hands on the permission result: the request's own code with every grant answers success; a denial or another code, failure. */
    static void permission(Activity a, UniModule m, Consumer<Rec> request) {
        Rec r = new Rec();
        request.accept(r);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // A fresh int array is all zeros, which is PERMISSION_GRANTED.
        int[] grants = new int[req.requestedPermissions.length];
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
        assertEquals("授权成功", r.last().getString("message"));
        request.accept(r);
        grants[grants.length - 1] = PackageManager.PERMISSION_DENIED;
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
        failed(r, "授权失败");
        request.accept(r);
        m.onRequestPermissionsResult(7, req.requestedPermissions, new int[0]);
        failed(r, "授权失败");
    }

    @Test
    public void permission() {
        permission(activity, m, m::requestPermission);
    }

    @Test
    public void releaseBuildRefused() {
        // Clearing the debuggable flag makes even a status query fail.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        Rec r = new Rec();
        m.getPlayStatus(r);
        failed(r, "当前插件为试用版，仅能在测试包（debug）中运行");
    }
}
