/*
 * Tests RecordModule's start and stop of recording under Robolectric, reusing AudioModuleTest's
 * callback recorder, JSON builder, failure check and permission helper. The recorder sits in a
 * static field of RecordModule. The tests read that field through reflection to check that
 * restarting, or a stop that throws under StopFails, releases the recorder.
 */
package com.sylelix.uni.audio;

import static com.sylelix.uni.audio.AudioModuleTest.failed;
import static com.sylelix.uni.audio.AudioModuleTest.json;
import static org.junit.Assert.*;

import android.app.Activity;
import android.media.MediaRecorder;

import com.sylelix.uni.audio.AudioModuleTest.Rec;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordModuleTest {
    Activity activity;
    RecordModule m;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        m = new RecordModule();
        m.mUniSDKInstance = new UniSDKInstance(activity);
    }

    @Test
    public void recordsIntoNewDir() {
        // The stop answer's duration of 3000 below comes from this provider, which answers for any
        // data source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File dir = new File(activity.getCacheDir(), "rec/a");
        Rec r = new Rec();
        // rec/a does not exist yet, so start must create it.
        m.start(json("saveDir", dir.getPath()), r);
        assertEquals("开始录制", r.last().getString("message"));
        assertTrue(dir.isDirectory());
        m.stop(r);
        assertTrue(r.last().getBooleanValue("success"));
        // The file is named with 14 digits plus .mp3, inside saveDir.
        assertTrue(((String) r.data("path")).matches(dir.getPath() + "/\\d{14}\\.mp3"));
        assertEquals(3000, r.data("duration"));
    }

    /** The device's recorder refuses to stop, as when no audio was captured yet. */
    @Implements(MediaRecorder.class)
    public static class StopFails extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new IllegalStateException("no audio");
        }
    }

    static MediaRecorder recorder() {
        return ReflectionHelpers.getStaticField(RecordModule.class, "mediaRecorder");
    }

    @Test
    @Config(shadows = StopFails.class)
    public void restartAndFailedStopReleaseRecorder() {
        File dir = activity.getCacheDir();
        Rec r = new Rec();
        m.start(json("saveDir", dir.getPath()), r);
        MediaRecorder first = recorder();
        m.start(json("saveDir", dir.getPath()), r);
        // Starting again while recording releases the first recorder before replacing it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(first)).getState());
        MediaRecorder second = recorder();
        m.stop(r);
        // A throwing stop answers code -1, unlike the code 1 of a refusal, and still releases the
        // recorder.
        assertEquals(-1, r.last().getIntValue("code"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(second)).getState());
        // The failed stop also cleared the recorder, so a further stop is refused as if recording
        // had never begun.
        m.stop(r);
        failed(r, "请先开始录音");
    }

    @Test
    public void refusals() {
        Rec r = new Rec();
        m.stop(r);
        failed(r, "请先开始录音");
        m.start(json("saveDir", ""), r);
        failed(r, "保存目录不能为空");
    }

    @Test
    public void permission() {
        AudioModuleTest.permission(activity, m, m::requestPermission);
    }
}
