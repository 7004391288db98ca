/*
 * Exposes file downloads to the JavaScript side of a uni-app. startDownload checks the request,
 * fills in a tag and a ".temp" cache name, and passes it to downloadFile. downloadFile registers
 * the tag in TaskerTag, starts an AndroidNetworking download into the temp file, throttles
 * progress reports and renames the temp file to its final name when the download completes.
 * TaskerTag and TaskerLastProgress are shared by every download of this module instance;
 * handlerTag and removeTasker keep them in step. Results reach CallbackResult as a JSON object
 * with status, data and msg, while progress reaches Callback, which is kept alive for repeated
 * calls.
 */
package com.obronix.plugin.request;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.Objects;
import java.util.Set;

public class RequestModule extends UniModule {
    /**
     * Only INTERNET is listed; requestPermissions asks for the whole array whenever any entry is
     * denied.
     */
    private static final String[] permissions = new String[]{Manifest.permission.INTERNET};

    final int REQUEST_CODE              = 11111;
    /**
     * Maps each tag to the last progress value reported, so onProgress can skip changes smaller
     * than 0.1 percentage points.
     */
    JSONObject TaskerLastProgress       = new JSONObject();
    /**
     * Limit on the number of entries in TaskerTag; downloadFile refuses a new download once the
     * count reaches it, and init keeps it at 1 or more.
     */
    int        maxTasker                = 1;
    /**
     * When true, a new download whose tag is already registered is refused instead of replacing
     * the running one.
     */
    boolean    obstruct                 = false;
    /**
     * Holds one {"tag": ...} object per running download; removeTasker matches these objects by
     * identity, not by tag.
     */
    JSONArray  TaskerTag                = new JSONArray();
    boolean    isInitialize             = false;
    /**
     * Used when the caller gives no tag, and it is also the tag that cancelDownload cancels.
     */
    String     downloadTag              = "default";


    private boolean lacksPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * On API 23 and above, checks each permission against the current context and asks for all of
     * them through the uni-app permission helper. It does not wait for the answer, and the context
     * is cast to Activity.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (this.mUniSDKInstance.getContext() == null) continue;
                Activity activity = (Activity) this.mUniSDKInstance.getContext();
                // 判断是否需要动态申请权限
                if (lacksPermission(activity, permissions[i])) {
                    // 申请权限
                    PermissionControler.requestPermissions(activity, permissions,  REQUEST_CODE);
                }
            }

        }
    }

    @UniJSMethod(uiThread = false)
    public void init(JSONObject data){
        // Initialises the networking library with the application context, then force-cancels
        // every request, so calling init again drops running downloads.
        AndroidNetworking.initialize(this.mUniSDKInstance.getContext().getApplicationContext());
        cancelDownloadAll();
        if(data.containsKey("maxTasker")){
            // A value of 0 or -3 becomes 1, so at least one download can run.
            maxTasker = Math.max(data.getInteger("maxTasker"), 1);
        }
        if(data.containsKey("obstruct")){
            obstruct = data.getBoolean("obstruct");
        }
        isInitialize = true;
    }
    @UniJSMethod(uiThread = false)
    public void startDownload(JSONObject data, final UniJSCallback Callback,final UniJSCallback CallbackResult){
        // Both this key check and the blank check below answer with status 400 and return before
        // any download state is touched.
        if(!data.containsKey("url") || !data.containsKey("fileName") || !data.containsKey("filePath")){
            JSONObject jsonObject =  new JSONObject();
            jsonObject.put("status", 400);
            jsonObject.put("data", "");
            jsonObject.put("msg","The required parameter cannot be empty");
            CallbackResult.invoke(jsonObject);
            return;
        }
        if(isStrEmpty(data.getString("url")) || isStrEmpty(data.getString("fileName")) || isStrEmpty(data.getString("filePath"))){
            JSONObject jsonObject =  new JSONObject();
            jsonObject.put("status", 400);
            jsonObject.put("data", "");
            jsonObject.put("msg","The required parameter cannot be empty");
            CallbackResult.invoke(jsonObject);
            return;
        }
        // Lazy init with an empty object leaves maxTasker and obstruct at their current values.
        if(!isInitialize){
            init(new JSONObject());
        }
        requestPermissions();
        final String filePath = data.getString("filePath");
        // For fileName "a.apk" the data is written to "a.apk.temp" in filePath and renamed only on
        // success.
        final String cacheFile = data.getString("fileName") +".temp";
        // A missing or blank tag falls back to downloadTag; it is written back into data because
        // downloadFile reads it from there.
        final String tag = data.containsKey("tag") && !isStrEmpty(data.getString("tag")) ? data.getString("tag") : downloadTag;
        data.put("tag",tag);
        data.put("cacheFile", cacheFile);
        downloadFile(data, new OnDownloadListener() {
            @Override
            public void onDownloading(JSONObject progress) {
                Callback.invokeAndKeepAlive(progress);
            }

            @Override
            public void onDownloadSuccess(JSONObject data) {
                JSONObject jsonObject =  new JSONObject();
                // Adding the tag lets the JS side tell which download finished.
                data.put("tag",tag);
                jsonObject.put("status", 200);
                jsonObject.put("data", data);
                jsonObject.put("msg","success");
                CallbackResult.invoke(jsonObject);
            }

            @Override
            public void onDownloadFailed(String msg) {
                JSONObject jsonObject =  new JSONObject();
                jsonObject.put("status", 400);
                jsonObject.put("data", "");
                String prefix = tag+":";
                // For tag "default" and msg "File rename failed" this gives "default:File rename
                // failed"; a blank msg gives "default:error".
                jsonObject.put("msg",isStrEmpty(msg) ? prefix + "error" : prefix + msg);
                CallbackResult.invoke(jsonObject);
                // A running download with this tag (the one a duplicate was refused for, or the one
                // that replaced this download) is writing the temp file: it is not ours to delete.
                if(!handlerTag(tag, false, false)){
                    clearCacheFile(filePath,cacheFile);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void cancelDownload(){
        // Cancels only requests tagged "default", the starting value of downloadTag.
        AndroidNetworking.forceCancel("default");
    }

    @UniJSMethod(uiThread = false)
    public void cancelDownloadTag(String tag){
        AndroidNetworking.forceCancel(tag);
    }

    @UniJSMethod(uiThread = false)
    public void cancelDownloadAll(){
        AndroidNetworking.forceCancelAll();
    }

    @UniJSMethod(uiThread = false)
    public JSONArray getDownloadTasker(){
       // Returns the same array the module changes as downloads start and end, so it reflects
       // later changes.
       return TaskerTag;
    }

    /**
     * downloadFile reports through this interface: onDownloading may fire many times, and a
     * refused start, an error or a completion ends with a success or failure call.
     */
    public interface OnDownloadListener {
        void onDownloading(JSONObject progress);
        void onDownloadSuccess(JSONObject data);
        void onDownloadFailed(String msg);
    }

    /**
     * Expects url, fileName, cacheFile, filePath and tag in data, as startDownload sets them.
     */
    public void downloadFile(JSONObject data, final OnDownloadListener Listener) {
        final String url = data.getString("url"); // 下载连接
        final String fileName = data.getString("fileName"); // 文件名
        final String cacheFile = data.getString("cacheFile"); // 临时文件名
        final String filePath = data.getString("filePath"); // 文件路径
        final String tag  = data.getString("tag"); // 下载标签
        // With obstruct on, a registered tag refuses the new download; the listener then still
        // finds the tag and so leaves the temp file alone.
        if(obstruct && handlerTag(tag, false, false)){
            Listener.onDownloadFailed("The current tag is currently being downloaded");
            return;
        }
        // Otherwise any registered download with the same tag is removed and cancelled, so the new
        // one replaces it.
        handlerTag(tag, true, true);
        // The limit is checked after the replacement, so restarting a tag frees its own slot. With
        // maxTasker 1 and "a" running, a new "a" cancels the old one and starts, while a new "b"
        // is refused.
        if(TaskerTag.size() >= maxTasker){
            Listener.onDownloadFailed("Download task has reached the maximum limit");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tag",tag);
        // The same entry object is later passed to removeTasker by both completion callbacks.
        TaskerTag.add(jsonObject);
        // Starting at 0 means the first report comes once progress reaches 0.1.
        TaskerLastProgress.put(tag,0);
        ANRequest.DownloadBuilder builder =  AndroidNetworking.download(url, filePath, cacheFile);
        // 是否携带请求头
        if(data.containsKey("headers")){
            JSONObject headers =  data.getJSONObject("headers");
            if(!headers.isEmpty()){
                Set<String> keySet = headers.keySet();
                for (String key : keySet) {
                    // Values go through String.valueOf, so numbers and booleans are sent as their
                    // text.
                    builder.addHeaders(key,String.valueOf(headers.get(key)));
                }
            }
        }
        // The tag lets forceCancel(tag) from cancelDownloadTag and handlerTag reach this request.
        builder.setTag(tag);
        builder.setPriority(Priority.MEDIUM);
        builder.doNotCacheResponse();
        ANRequest request = builder.build();
        request.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long downloaded, long total) {
                // 512 of 2048 bytes gives 25.0, reported as progress 25. When total is 0 the
                // double division gives Infinity or NaN instead of throwing.
                double currentProgress = (downloaded * 100.0) / total;
                int currentProgressInt = (int) currentProgress;
                // The check uses the unrounded value, so 25.0 and then 25.1 both report progress
                // 25, while a rise from 25.05 to 25.1 is skipped.
                if(Math.abs(currentProgress - TaskerLastProgress.getDoubleValue(tag)) >= 0.1){ // 变化率超过0.1才会返回
                    TaskerLastProgress.put(tag,currentProgress);
                    JSONObject progress = new JSONObject();
                    progress.put("progress", currentProgressInt);
                    progress.put("current", downloaded);
                    progress.put("size", total);
                    Listener.onDownloading(progress);
                }
            }
        });
        request.startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // The entry is removed before the file is handled, so the slot is already free
                // when the listener runs.
                removeTasker(jsonObject);
                try{
                    File temp = new File(filePath,cacheFile);
                    if(temp.exists()){
                        File newFile =  new File(filePath,fileName);
                        // renameTo reports failure by returning false instead of throwing; the
                        // failure path in startDownload then deletes the temp file if the tag is
                        // free.
                        if(temp.renameTo(newFile)){
                            JSONObject data = new JSONObject();
                            data.put("size", newFile.length());
                            data.put("filePath",newFile.getPath());
                            data.put("fileName",newFile.getName());
                            Listener.onDownloadSuccess(data);
                        }else{
                            Listener.onDownloadFailed("File rename failed");
                        }
                    }else{
                        Listener.onDownloadFailed("file does not exist");
                    }
                }catch (Exception err){
                    Listener.onDownloadFailed("Processing file failed");
                }
            }
            @Override
            public void onError(ANError error) {
                // The error detail becomes the message; if it is blank, startDownload reports
                // "error".
                removeTasker(jsonObject);
                Listener.onDownloadFailed(error.getErrorDetail());
            }
        });
    }

    /**
     * Scans backwards so that removing index i does not shift entries not yet visited. Every entry
     * with the tag is handled, and the result says whether any matched; with both flags false it
     * is a pure lookup.
     */
    public boolean handlerTag(String tag, boolean isDel, boolean isCancel){
        boolean is = false;
        for(int i = TaskerTag.size() - 1; i >= 0; i--){
            JSONObject jsonObject = (JSONObject) TaskerTag.get(i);
            if(Objects.equals(jsonObject.getString("tag"), tag)){
                if(isDel){
                    TaskerTag.remove(i);
                    TaskerLastProgress.remove(tag);
                }
                if(isCancel){
                    // Cancels once for each matching entry.
                    cancelDownloadTag(tag);
                }
                is = true;
            }
        }
        return is;
    }

    // Removes this one download's entry. A restart with the same tag has already removed it, and the
    // entry with that tag then belongs to the new download.
    private void removeTasker(JSONObject tasker){
        for(int i = TaskerTag.size() - 1; i >= 0; i--){
            // The comparison is by reference, so an entry made by a later download with the same
            // tag never matches here.
            if(TaskerTag.get(i) == tasker){
                TaskerTag.remove(i);
                TaskerLastProgress.remove(tasker.getString("tag"));
            }
        }
    }

    /**
     * Returns true only when the temp file existed and was deleted; a missing file or any
     * exception gives false.
     */
    public boolean clearCacheFile(String filePath, String cacheFile){
        boolean is = false;
        try{
            File temp = new File(filePath,cacheFile);
            if(temp.exists()){
                if(temp.delete()){
                    is = true;
                }
            }
        }catch (Exception err){

        }
        return is;
    }

    /**
     * A whitespace-only string such as "  " also counts as empty.
     */
    public static boolean isStrEmpty(String s) {
        return null == s || s.length() == 0 || s.trim().length() == 0;
    }

    /**
     * Returns true if the path already exists, even as a plain file, or if mkdirs succeeds.
     */
    public boolean createDir(String path){
        File dir = new File(path);
        if(!dir.exists()){
            return dir.mkdirs();
        }
        return true;
    }
}
