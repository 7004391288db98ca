/*
 * Records microphone audio to a file named by timestamp, using one static MediaRecorder. start
 * creates and starts the recorder, and stop finishes it and returns the file path with its
 * measured duration. recorderPath carries the file path from start to stop and is reset once stop
 * has reported it. Permissions are requested separately, and their result goes to the stored
 * callback in onRequestPermissionsResult.
 */
package com.sylelix.uni.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.audio.utils.ErrorEnum;
import com.sylelix.uni.audio.utils.LevenException;
import com.sylelix.uni.audio.utils.ResultJsonObject;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordModule extends WXModule {
    private static String TAG = RecordModule.class.getSimpleName();

    private static final int CODE_REQ_PERMISSIONS = 100;
    /**
     * Pending permission callback; it is answered once and then cleared, and a newer request
     * replaces it.
     */
    private static UniJSCallback requestPermissionCallback;
    private static String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Set by start before the recorder is created, so a start that fails still leaves the new path
     * here until the next stop or start.
     */
    private static String recorderPath = "";
    /**
     * stop uses this field being null to tell that no recording was started.
     */
    private static MediaRecorder mediaRecorder = null;

    private Context getContext() {
        return mUniSDKInstance.getContext();
    }

    @UniJSMethod
    public void requestPermission(UniJSCallback callback) {
        // This call has no try block, so an exception from the Activity cast or the request
        // reaches the caller instead of the callback.
        requestPermissionCallback = callback;
        ActivityCompat.requestPermissions((Activity) getContext(), permissions, CODE_REQ_PERMISSIONS);
    }

    /**
     * 开始录音
     * params：saveDir 保存录音文件的目录
     */
    @UniJSMethod
    public void start(JSONObject jsonObject, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            // A missing key and an empty string are both rejected.
            if (!jsonObject.containsKey("saveDir") || TextUtils.isEmpty(jsonObject.getString("saveDir"))) {
                throw new LevenException("保存目录不能为空");
            }
            //判断目录是否存在，不存在创建
            String saveDir = jsonObject.getString("saveDir");
            File dir = new File(saveDir);
            if (!dir.exists()) {
                // mkdirs also creates missing parent directories; a false result means the
                // directory could not be made.
                boolean mkdirs = dir.mkdirs();
                if (!mkdirs) {
                    throw new LevenException("保存目录创建失败");
                }
            }

            //创建保存文件
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The yyyyMMddHHmmss pattern gives one 14-digit name per second, so two starts within
            // the same second share a path.
            String date = simpleDateFormat.format(new Date());
            //目录+文件名，目录不以/结尾时补上
            String fileName = date + ".mp3";
            // music/rec and music/rec/ both lead to music/rec/ followed by the timestamp name.
            if (saveDir.endsWith("/")) {
                recorderPath = saveDir + fileName;
            } else {
                recorderPath = saveDir + "/" + fileName;
            }

            // A recording still running is released first, so that it gives up the microphone.
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = new MediaRecorder();
            // The setters follow the order MediaRecorder requires: source, then output format,
            // then encoder settings and output file, then prepare and start; another order throws
            // IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setOutputFile(recorderPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            callback.invoke(resultJsonObject.returnSuccess(resultData, "开始录制"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            // The recorder that failed to set up or start is released.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                // Setting the field to null lets a later stop report that recording was not
                // started.
                mediaRecorder = null;
            }
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * 结束录音
     */
    @UniJSMethod
    public void stop(UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> resultData = new HashMap<>();
        try {
            if (mediaRecorder == null) {
                throw new LevenException("请先开始录音");
            }
            // stop throws when no audio was captured yet, and that is reported as DEFAULT_ERROR.
            // The recorder is released either way.
            try {
                mediaRecorder.stop();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            // The duration is read from the finished file in milliseconds; 0 means it could not be
            // read.
            resultData.put("duration", getDuration(recorderPath));
            resultData.put("path", recorderPath);
            // The path is reset so that a later stop does not report it again.
            recorderPath = "";
            callback.invoke(resultJsonObject.returnSuccess(resultData, "录制结束"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), resultData, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, resultData, e.getMessage()));
        }
    }

    /**
     * Opens the file with a temporary MediaPlayer, prepares it synchronously and returns its
     * duration; any failure, including a missing file, gives 0 instead of an exception.
     */
    private int getDuration(String path) {
        try {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                return mediaPlayer.getDuration();
            } finally {
                mediaPlayer.release();
            }
        } catch (Exception e) {
            return 0;
        }
    }

//    =======================listener===================================

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses the same all-or-nothing check as the playback module: an empty result counts as
        // denied, and any permission that is not granted fails the request.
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
