/*
 * Bridges JS calls from a uni-app page to MusicService and reports that service's button presses
 * back. show starts and binds the service with title, image and subTitle extras, then registers a
 * MyReceiver for MusicService.MAIN_UPDATE_UI broadcasts. setTitleOrimage, setlastOrnext, close and
 * setplayicon send MusicService.ACTION broadcasts, each carrying a KEY_USR_ACTION code. The
 * callback passed to show is kept alive and shared: MyReceiver turns button codes into type
 * events, and onActivityResult forwards result data through the same callback. unregister runs on
 * each show and on onActivityDestroy, using the context that show stored.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jal.www.jalmusic.MusicService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 此Module 是一个原生的组件封装
 * 全局模块封装只需要集成UniModule即可，无需其它配置
 */
public class TestModule extends UniModule {

  private Boolean isGetListStart = false;
  // 消息更新UI
  private static final int UPDATE_UI = 0;

  /**
   * Compared with the requestCode in onActivityResult.
   */
  public static int REQUEST_CODE = 1000;

  /**
   * Compared with the resultCode, not the requestCode, in onActivityResult.
   */
  public static int REQUEST_CODE_DATE = 1002;

  public static int REQUEST_CODE_DETAIL = 1001;
  /**
   * Refreshed from the instance on every exported call. unregister reads it, and show sets it
   * before creating the receiver and connection, so both are released with the context they were
   * registered on.
   */
  private Context mContext;

  private Intent mServiceIntent;
  /**
   * Non-null only between a show and the next unregister, which unbinds it and clears it.
   */
  private MyConnection conn;
  /**
   * Set to the binder when the bound service connects.
   */
  private MusicService.MyBinder musicControl;
  private static final String TAG = "TestModule";
  private MyReceiver myReceiver;

  /**
   * Called from handleMessage on each UPDATE_UI, so once started it posts itself again every 500
   * ms.
   */
  public void updateUI() {
    //每500毫秒循环发送一次更新消息
    handler.sendEmptyMessageDelayed(UPDATE_UI, 500);
  }

  /**
   * Records the Activity class in a static field of MusicService before the service is started.
   */
  @UniJSMethod(uiThread = true)
  public void show(JSONObject options, UniJSCallback jscallback) {
    if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
      MusicService.activityClass = ((Activity) mUniSDKInstance.getContext()).getClass();
    }
    // Replaces any callback from an earlier show; MyReceiver and onActivityResult read this field
    // when they run, so later events go to the newest callback.
    recvjsCallback = jscallback;
    // Missing or empty fields arrive as "" through myGetString.
    String image = myGetString(options, "image");
    String title = myGetString(options, "title");
    String subTitle = myGetString(options, "subTitle");

    Log.e(TAG, "testAsyncFunc--" + options);

    if (jscallback != null) {
      JSONObject data = new JSONObject();
      data.put("code", "success");
      recvjsCallback.invokeAndKeepAlive(data);
    }
    // A repeated show replaces the receiver and the connection of the one before.
    unregister();
    // Taken after unregister, so the previous receiver and binding are released on the context
    // they were created with.
    mContext = mUniSDKInstance.getContext();

    Intent serviceIntent = new Intent(mContext, MusicService.class);
    Bundle extras = new Bundle();
    extras.putString("title", title);
    extras.putString("image", image);
    extras.putString("subTitle", subTitle);
    serviceIntent.putExtras(extras);
    conn = new MyConnection();
    // The service is started as well as bound. Under Android's rules a started service keeps
    // running after unbindService until it is stopped.
    mContext.startService(serviceIntent);
    mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
    // The Handler is tied to the thread running show (uiThread = true), and MyReceiver posts every
    // event to it.
    myReceiver = new MyReceiver(new Handler());
    IntentFilter filter = new IntentFilter();
    filter.addAction(MusicService.MAIN_UPDATE_UI);
    mContext.registerReceiver(myReceiver, filter);
  }

  @Override
  public void onActivityDestroy() {
    unregister();
  }

  /**
   * Both fields are set to null after release, so a second call does nothing. It relies on
   * mContext having been set by the show that created them.
   */
  private void unregister() {
    if (myReceiver != null) {
      mContext.unregisterReceiver(myReceiver);
      myReceiver = null;
    }
    if (conn != null) {
      mContext.unbindService(conn);
      conn = null;
    }
  }

  /**
   * Sends a broadcast only; unlike show, it neither starts nor binds the service.
   */
  @UniJSMethod(uiThread = true)
  public void setTitleOrimage(JSONObject options) {
    mContext = mUniSDKInstance.getContext();
    String image = myGetString(options, "image");
    String title = myGetString(options, "title");
    String subTitle = myGetString(options, "subTitle");
    Intent intent = new Intent(MusicService.ACTION);
    Bundle bundle = new Bundle();
    // ACTION_UPDATE carries the new title, subTitle and image in the same bundle.
    bundle.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_UPDATE);
    bundle.putString("title", title);
    bundle.putString("subTitle", subTitle);
    bundle.putString("image", image);
    intent.putExtras(bundle);
    mContext.sendBroadcast(intent);
    Log.e(TAG, "setlastOrnext--" + options);
  }

  @UniJSMethod(uiThread = true)
  public void setlastOrnext(JSONObject options) {
    mContext = mUniSDKInstance.getContext();
    // An absent "last" or "next" reads as false.
    boolean last = options.getBooleanValue("last");
    boolean next = options.getBooleanValue("next");
    // Each call sends two broadcasts: show or hide next from "next", then show or hide last from
    // "last".
    if (next) {
      Intent intent1 = new Intent(MusicService.ACTION);
      Bundle b1 = new Bundle();
      b1.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_SHOW_NEXT);
      intent1.putExtras(b1);
      mContext.sendBroadcast(intent1);
    } else {
      Intent intent = new Intent(MusicService.ACTION);
      Bundle b = new Bundle();
      b.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_HIDE_NEXT);
      intent.putExtras(b);
      mContext.sendBroadcast(intent);
    }

    if (last) {
      Intent intent1 = new Intent(MusicService.ACTION);
      Bundle b1 = new Bundle();
      b1.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_SHOW_LAST);
      intent1.putExtras(b1);
      mContext.sendBroadcast(intent1);
    } else {
      Intent intent = new Intent(MusicService.ACTION);
      Bundle b = new Bundle();
      b.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_HIDE_LAST);
      intent.putExtras(b);
      mContext.sendBroadcast(intent);
    }

    Log.e(TAG, "setlastOrnext--" + options);
  }


  /**
   * Only broadcasts ACTION_CLOSE. The receiver and binding stay until the next show or
   * onActivityDestroy.
   */
  @UniJSMethod(uiThread = true)
  public void close() {
    mContext = mUniSDKInstance.getContext();
    Intent intent = new Intent(MusicService.ACTION);
    Bundle b = new Bundle();
    b.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_CLOSE);
    intent.putExtras(b);
    mContext.sendBroadcast(intent);

    Log.e(TAG, "close--");

  }

  @UniJSMethod(uiThread = true)
  public void setplayicon(Boolean play) {
    mContext = mUniSDKInstance.getContext();
    // true sends ACTION_PLAY_ICON and false ACTION_PAUSE_ICON; a null argument throws when
    // unboxed.
    if (play) {
      Intent intent = new Intent(MusicService.ACTION);
      Bundle b = new Bundle();
      b.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_PLAY_ICON);
      intent.putExtras(b);
      mContext.sendBroadcast(intent);
    } else {
      Intent intent = new Intent(MusicService.ACTION);
      Bundle b = new Bundle();
      b.putInt(MusicService.KEY_USR_ACTION, MusicService.ACTION_PAUSE_ICON);
      intent.putExtras(b);
      mContext.sendBroadcast(intent);
    }

  }

  public static String httpUrl = "";
  UniJSCallback httpCallback;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Without a callback from show there is no one to answer.
    if (requestCode == REQUEST_CODE && recvjsCallback != null) {
      JSONObject data1 = new JSONObject();
      data1.put("result", "vcBack");
      recvjsCallback.invokeAndKeepAlive(data1);
    }

    // For example, resultCode 1002 with a houseId extra of "h1" sends {"showDate":"h1"}. A null
    // Intent, no extras, or an empty houseId sends nothing.
    if (resultCode == REQUEST_CODE_DATE) {
      String houseId = "";
      if (data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          houseId = bundle.getString("houseId");
          if (!TextUtils.isEmpty(houseId) && recvjsCallback != null) {
            JSONObject showDate = new JSONObject();
            showDate.put("showDate", houseId);
            recvjsCallback.invokeAndKeepAlive(showDate);
          }
        }
      }
    } else if (resultCode == REQUEST_CODE_DETAIL) {

      String houseId = "";
      if (data != null) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
          houseId = bundle.getString("houseId");
          if (!TextUtils.isEmpty(houseId) && recvjsCallback != null) {
            JSONObject showDetail = new JSONObject();
            showDetail.put("showDetail", houseId);
            recvjsCallback.invokeAndKeepAlive(showDetail);
          }
        }
      }

    }
    // The superclass is still called after the result has been forwarded.
    super.onActivityResult(requestCode, resultCode, data);
  }


  /**
   * Turns both null and empty values into "". A null options throws a NullPointerException on the
   * first line.
   */
  String myGetString(JSONObject options, String name) {

    String tmp = options.getString(name);
    if(TextUtils.isEmpty(tmp)){
      tmp = "";
    }
    return tmp;
  }

  /***测试方法****/
  @UniJSMethod(uiThread = false)
  public JSONObject testSyncFunc() {

    // Returned directly as the result of the synchronous call.
    JSONObject data = new JSONObject();
    data.put("code", "success");
    return data;
  }

  private boolean isValidContext() {
    return mUniSDKInstance != null && mUniSDKInstance.getContext() != null;
  }

  /**
   * Shared by show, MyReceiver and onActivityResult; it stays null until show supplies a callback.
   */
  UniJSCallback recvjsCallback;

  @UniJSMethod
  public void addConnectionListener(JSONObject options, UniJSCallback callback) {
  }

  @UniJSMethod
  public void setUserInfo(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void getMyConversationList(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void getUserInfo(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void removeConversation(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void init(String options) {
  }


  @UniJSMethod
  public void addNewMessageReceiver(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void connect(JSONObject options, UniJSCallback callback) {
  }


  @UniJSMethod
  public void disconnect(Boolean options) {
  }

  /**
   * 播放状态广播接收器
   */
  public class MyReceiver extends BroadcastReceiver {
    /**
     * Handler created in show, which sets the thread the callback runs on.
     */
    private final Handler handler;

    public MyReceiver(Handler handler) {
      this.handler = handler;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
      // Posting delays the work, so recvjsCallback is read when the Runnable runs, not when the
      // broadcast arrives.
      handler.post(new Runnable() {
        public void run() {

          // show may have been given no callback.
          if (recvjsCallback == null) {
            return;
          }
          // A missing extra reads as -1; only the four buttons are forwarded (play, pause, pre,
          // next), and any other value is ignored.
          int btn = intent.getIntExtra(MusicService.KEY_MAIN_ACTIVITY_UI_BTN, -1);

          if (btn == MusicService.BTN_PLAY) {
            JSONObject testdata_1 = new JSONObject();
            testdata_1.put("type", "play");
            recvjsCallback.invokeAndKeepAlive(testdata_1);

          } else if (btn == MusicService.BTN_PAUSE) {
            JSONObject testdata_2 = new JSONObject();
            testdata_2.put("type", "pause");
            recvjsCallback.invokeAndKeepAlive(testdata_2);
          } else if (btn == MusicService.BTN_PRE) {
            JSONObject testdata_3 = new JSONObject();
            testdata_3.put("type", "pre");
            recvjsCallback.invokeAndKeepAlive(testdata_3);
          } else if (btn == MusicService.BTN_NEXT) {
            JSONObject testdata_4 = new JSONObject();
            testdata_4.put("type", "next");
            recvjsCallback.invokeAndKeepAlive(testdata_4);

          }


        }
      });
    };
  }


  /**
   * 服务连接类
   */
  private class MyConnection implements ServiceConnection {
    public void onServiceConnected(ComponentName name, IBinder service) {

      Log.i(TAG, "::MyConnection::onServiceConnected");
      // The cast assumes the bound service returns a MusicService.MyBinder; any other binder
      // throws ClassCastException.
      musicControl = (MusicService.MyBinder) service;
      // These calls resolve to MyConnection's own empty methods, not to the module's updateUI, so
      // connecting does not start the 500 ms loop.
      updatePlayText();
      updateUI();

    }

    public void onServiceDisconnected(ComponentName name) {
      // Only logs; musicControl keeps the last binder.
      Log.i(TAG, "::MyConnection::onServiceDisconnected");

    }

    void updatePlayText(){
    }

    void updateUI(){
    }


  }


  /**
   * The no-argument Handler uses the Looper of the thread that constructs the module.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // updateUI here resolves to the module's method, which posts UPDATE_UI again, forming a 500
      // ms loop once started.
      if (msg.what == UPDATE_UI) {
        updateUI();

      }
    }
  };
}
