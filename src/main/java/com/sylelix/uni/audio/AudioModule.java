/*
 * Plays audio for uni-app JavaScript through one static MediaPlayer. play builds the player and
 * prepares it in the background. Its prepared, completion and error listeners then report status
 * objects through the same kept-alive callback. Most later calls pass isMediaPlayer first, so they
 * need a player that is playing right now; replay and stop only need one to exist. onPlayListener
 * adds a Timer that reports progress once a second, and play, completion, error and stop cancel
 * that timer. playStatus records the last transition, and permission requests are answered later
 * in onRequestPermissionsResult.
 */
package com.sylelix.uni.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.audio.utils.ErrorEnum;
import com.sylelix.uni.audio.utils.LevenException;
import com.sylelix.uni.audio.utils.ResultJsonObject;
import com.sylelix.uni.audio.utils.TestUtils;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All player, timer, status and callback fields are static, so every instance of this module
 * shares one player and one progress timer.
 */
public class AudioModule extends WXModule {
    private static String TAG = AudioModule.class.getSimpleName();

    private static final int CODE_REQ_PERMISSIONS = 100;
    private static final int SAMPLE_SIZE = 204800;
    /**
     * Holds the callback of the latest requestPermission until onRequestPermissionsResult answers
     * it once and clears it; a second request before that answer replaces the first callback,
     * which then gets no reply.
     */
    private static UniJSCallback requestPermissionCallback;
    private static String[] permissions = new String[]{Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Progress timer started by onPlayListener; each new timer cancels the previous one, so at
     * most one is scheduled at a time.
     */
    private static Timer playTimer = null;
    /**
     * The one player that all playback methods act on; it is null before the first play and after
     * stop.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Set to 1 in onPrepared and replay, 2 in pause, and 0 in stop, on completion and on error.
     * Readable at any time through getPlayStatus.
     */
    private static int playStatus = 0;//0未播放 1正在播放 2暂停

    private Context getContext() {
        return mUniSDKInstance.getContext();
    }

    /**
     * Stores the callback and asks the system for the listed permissions; the grant result arrives
     * later in onRequestPermissionsResult, while an exception raised before the request, such as
     * from the Activity cast, is answered at once by the catch blocks.
     */
    @UniJSMethod
    public void requestPermission(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            requestPermissionCallback = callback;
            ActivityCompat.requestPermissions((Activity) getContext(), permissions, CODE_REQ_PERMISSIONS);
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    @UniJSMethod
    public void play(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            // A missing key and an empty string both fail here, before the current player is
            // touched.
            if (!jsonObject.containsKey("url") || TextUtils.isEmpty(jsonObject.getString("url"))) {
                throw new LevenException("url地址不能为空");
            }
            String url = jsonObject.getString("url");
            // Only http and https URLs skip the file check; any other string must name an existing
            // local file, so a missing path fails before the current player is released.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !new File(url).exists()) {
                throw new LevenException("播放的文件不存在");
            }
            // Refusing while playing keeps the current track running; a paused or completed player
            // passes this check and is replaced below.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                throw new LevenException("正在播放中");
            }
            //取消定时器
            if (playTimer != null) {
                playTimer.cancel();
            }
            // The paused or finished player is released before the new one takes its place.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            // Without the loop key the new player keeps MediaPlayer's default of not looping.
            if (jsonObject.containsKey("loop")) {
                boolean loop = jsonObject.getBoolean("loop");
                mediaPlayer.setLooping(loop);
            }
            //准备完成事件
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Runs once prepareAsync finishes; the duration is in milliseconds and is
                    // returned with the start status.
                    int duration = mediaPlayer.getDuration();
                    //设置速度
                    if (jsonObject.containsKey("speed")) {
                        Float speed = jsonObject.getFloat("speed");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PlaybackParams playbackParams = new PlaybackParams();
                            playbackParams.setSpeed(speed);
                            mediaPlayer.setPlaybackParams(playbackParams);
                        }
                    }
                    mediaPlayer.start();
                    playStatus = 1;
                    Log.d(TAG, "onPrepared: 音频时长：" + duration);
                    // All three listeners reuse this one resultData map, so a later finish or
                    // error object still carries the duration stored here.
                    resultData.put("status", "start");
                    resultData.put("duration", duration);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "开始播放");
                    // invokeAndKeepAlive keeps the callback usable, so completion and error can
                    // report through it later.
                    callback.invokeAndKeepAlive(result);
                }
            });
            //播放完成事件
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Cancelling here stops the progress ticks, so no position is reported after
                    // the track has ended.
                    if (playTimer != null) {
                        playTimer.cancel();
                        playTimer = null;
                    }
                    playStatus = 0;
                    resultData.put("status", "finish");
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "播放结束");
                    callback.invokeAndKeepAlive(result);
                }
            });
            //播放错误事件
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    if (playTimer != null) {
                        playTimer.cancel();
                        playTimer = null;
                    }
                    playStatus = 0;
                    resultData.put("status", "error");
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "播放出错");
                    callback.invokeAndKeepAlive(result);
                    // Returning false makes MediaPlayer call the completion listener next, so the
                    // caller then also receives a finish status.
                    return false;
                }
            });
            // Preparation runs in the background and play returns at once; a failure before this
            // point is answered by the catch blocks with invoke, as a one-time reply.
            mediaPlayer.prepareAsync();
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Changes the speed of the playing track. It needs API 23 and otherwise fails with a
     * LevenException; a paused player is rejected by isMediaPlayer.
     */
    @UniJSMethod
    public void setSpeed(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!jsonObject.containsKey("speed")) {
                throw new LevenException("播放速度参数必传");
            }
            isMediaPlayer();
            float speed = jsonObject.getFloat("speed");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams playbackParams = new PlaybackParams();
                playbackParams.setSpeed(speed);
                mediaPlayer.setPlaybackParams(playbackParams);
            } else {
                throw new LevenException("当前安卓版本不支持设置语速");
            }
            callback.invoke(resultJsonObject.returnSuccess(resultData, "设置完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Seeks within the playing track; the reply comes from onSeekComplete rather than from this
     * method, and it carries the position actually reached.
     */
    @UniJSMethod
    public void setSeek(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!jsonObject.containsKey("seek")) {
                throw new LevenException("播放位置参数必传");
            }
            isMediaPlayer();
            int seek = jsonObject.getInteger("seek");

            // Each call installs a new listener, so only the callback of the most recent setSeek
            // hears the next seek completion.
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    int position = mediaPlayer.getCurrentPosition();
                    resultData.put("position", position);
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "设置完成");
                    callback.invoke(result);
                }
            });
            // seek is given in seconds and converted to milliseconds, so 5 becomes seekTo(5000).
            mediaPlayer.seekTo(seek * 1000);
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Starts progress reporting through a kept-alive callback. It needs a playing player, so a
     * call made before onPrepared has started playback fails.
     */
    @UniJSMethod
    public void onPlayListener(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            isMediaPlayer();

            // Ticks run on the Timer's own thread: the first fires immediately, then one every
            // 1000 ms until the timer is cancelled by play, completion, error, stop or a later
            // onPlayListener.
            if (playTimer != null) {
                playTimer.cancel();
            }
            // Capturing the player keeps each tick reading the player that existed when the timer
            // started, even after the field is replaced.
            final MediaPlayer player = mediaPlayer;
            playTimer = new Timer();
            playTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int position;
                    int duration;
                    try {
                        position = player.getCurrentPosition();
                        duration = player.getDuration();
                    } catch (IllegalStateException e) {
                        // stop or a new play released the player while this tick was running.
                        return;
                    }
                    // The same map is overwritten on every tick, so each result holds only the
                    // latest values.
                    resultData.put("position", position);
                    resultData.put("duration", duration);
                    // percent is a fraction, not a percentage: 30000 ms played of 120000 ms gives
                    // 0.25.
                    resultData.put("percent", (double) position / duration);
                    Log.d(TAG, "run: resultData：" + resultData.toString());
                    JSONObject result = resultJsonObject.returnSuccess(resultData, "");
                    callback.invokeAndKeepAlive(result);
                }
            }, 0, 1000);
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Answers once with the current position in milliseconds, and only while the track is playing.
     */
    @UniJSMethod
    public void getCurrentPosition(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            isMediaPlayer();
            resultData.put("position", mediaPlayer.getCurrentPosition());
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }


    /**
     * Only a playing player can be paused; a second pause fails with the not-playing error from
     * isMediaPlayer.
     */
    @UniJSMethod
    public void pause(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            isMediaPlayer();
            mediaPlayer.pause();
            playStatus = 2;
            callback.invoke(resultJsonObject.returnSuccess(resultData, "操作完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Calls start on any existing player and skips the isPlaying check, so it resumes a paused
     * track; after stop the field is null and this fails.
     */
    @UniJSMethod
    public void replay(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (mediaPlayer == null) {
                throw new LevenException("音频未创建");
            }
            mediaPlayer.start();
            playStatus = 1;
            callback.invoke(resultJsonObject.returnSuccess(resultData, "操作完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Cancels progress, then stops and releases the player and clears the field, so later calls
     * report that no audio exists until play runs again.
     */
    @UniJSMethod
    public void stop(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (mediaPlayer == null) {
                throw new LevenException("音频未创建");
            }
            if (playTimer != null) {
                playTimer.cancel();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playStatus = 0;
            callback.invoke(resultJsonObject.returnSuccess(resultData, "操作完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Measures the duration of a file or URL with a throwaway player that is separate from the
     * shared one, so current playback is not affected.
     */
    @UniJSMethod
    public void getDuration(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            if (!jsonObject.containsKey("path") || TextUtils.isEmpty(jsonObject.getString("path"))) {
                throw new LevenException("音频路径不能为空");
            }
            String path = jsonObject.getString("path");
            if (!path.startsWith("http://") && !path.startsWith("https://") && !new File(path).exists()) {
                throw new LevenException("音频文件不存在");
            }
            //创建MediaPlayer对象
            MediaPlayer mp = new MediaPlayer();
            int duration;
            try {
                // 设置媒体资源路径
                mp.setDataSource(path);
                // 准备
                mp.prepare();
                // prepare blocks the calling thread until the source is readable, which for a URL
                // includes the time spent on the network.
                duration = mp.getDuration();
            } finally {
                // The player is released even when prepare throws, and that exception then reaches
                // the DEFAULT_ERROR branch.
                mp.release();
            }

            resultData.put("duration", duration);
            callback.invoke(resultJsonObject.returnSuccess(resultData, ""));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Reports position and duration in milliseconds and, from API 23, the current speed; on older
     * versions the speed key is absent.
     */
    @UniJSMethod
    public void getAudioProperty(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            isMediaPlayer();
            int position = mediaPlayer.getCurrentPosition();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float speed = mediaPlayer.getPlaybackParams().getSpeed();
                resultData.put("speed", speed);
            }
            int duration = mediaPlayer.getDuration();
            resultData.put("position", position);
            resultData.put("duration", duration);
            callback.invoke(resultJsonObject.returnSuccess(resultData, "操作完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Reads playStatus without touching the player, so it answers even when no player exists.
     */
    @UniJSMethod
    public void getPlayStatus(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            TestUtils.isTest();
            resultData.put("playStatus", playStatus);
            callback.invoke(resultJsonObject.returnSuccess(resultData, "操作完成"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

//    ================================ private =================================================

    private void isMediaPlayer() throws LevenException {
        // Guard used before most player operations: a missing player and one that is paused or
        // finished fail with different messages.
        if (mediaPlayer == null) {
            throw new LevenException("音频未创建");
        }
        if (!mediaPlayer.isPlaying()) {
            throw new LevenException("音频未播放");
        }
    }

//    =======================listener===================================

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first; the pending callback is answered only if
        // requestPermission set one.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermissionCallback != null) {
            ResultJsonObject resultJsonObject = new ResultJsonObject();
            Map<String, Object> resultData = new HashMap<>();
            try {
                //权限返回
                switch (requestCode) {
                    case CODE_REQ_PERMISSIONS:
                        // Every permission must be granted. An empty result means the request was
                        // interrupted, which grants nothing.
                        boolean granted = grantResults.length > 0;
                        for (int grantResult : grantResults) {
                            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
                        }
                        if (!granted) {
                            throw new LevenException("授权失败");
                        }
                        JSONObject result = resultJsonObject.returnSuccess(resultData, "授权成功");
                        requestPermissionCallback.invoke(result);
                        break;
                    default:
                        // A result for any other request code also fails the pending callback,
                        // which is cleared below.
                        throw new LevenException("授权失败");
                }
            } catch (LevenException e) {
                JSONObject result = resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage());
                requestPermissionCallback.invoke(result);
            }
            // Clearing the callback means each request gets at most one answer.
            requestPermissionCallback = null;
        }
    }

}
