/*
 * Keeps one ongoing media notification in step with the player. onStartCommand takes title,
 * subtitle and image from its intent and posts the notification. The receiver registered in
 * onCreate handles ACTION broadcasts: each command changes a flag or the content and then posts
 * again, except close, which cancels the notification and stops the service. A local image path is
 * decoded at once; an http image is fetched on a worker thread and applied on the main looper only
 * if it is still the current image. Each button sends a MAIN_UPDATE_UI broadcast, restricted to
 * this package, that carries its BTN code.
 */
package com.jal.www.jalmusic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 音乐通知服务: shows the media notification (title, subTitle, image) and follows the ACTION
 * broadcasts; its buttons broadcast MAIN_UPDATE_UI to the module.
 */
public class MusicService extends Service {

    /**
     * Tag for the log line written when an image download fails.
     */
    private static final String TAG = "MusicService";

    /** The activity that tapping the notification opens. */
    public static Class<?> activityClass;

    /** Broadcast to the service; KEY_USR_ACTION holds the command. */
    public static final String ACTION = "com.jal.www.jalmusic.ACTION";
    public static final String KEY_USR_ACTION = "key_usr_action";
    /** Broadcast from the notification's buttons; KEY_MAIN_ACTIVITY_UI_BTN holds the button. */
    public static final String MAIN_UPDATE_UI = "com.jal.www.jalmusic.MAIN_UPDATE_UI";
    public static final String KEY_MAIN_ACTIVITY_UI_BTN = "key_main_activity_ui_btn";

    // KEY_USR_ACTION values
    public static final int ACTION_SHOW_LAST = 0;
    public static final int ACTION_HIDE_LAST = 1;
    public static final int ACTION_PLAY_ICON = 2;
    public static final int ACTION_PAUSE_ICON = 3;
    public static final int ACTION_HIDE_NEXT = 4;
    public static final int ACTION_SHOW_NEXT = 5;
    public static final int ACTION_CLOSE = 6;
    /**
     * Only this command replaces the text and image; every other handled command changes one
     * display flag.
     */
    public static final int ACTION_UPDATE = 15;

    // KEY_MAIN_ACTIVITY_UI_BTN values
    public static final int BTN_PLAY = 1;
    public static final int BTN_PAUSE = 2;
    public static final int BTN_PRE = 3;
    public static final int BTN_NEXT = 4;

    /**
     * This channel is created in notifyMusic on API 26 and later, with low importance so that
     * updates make no sound.
     */
    private static final String CHANNEL_ID = "jalmusic";
    /**
     * The same id is used for notify and for cancel, so each post replaces the shown notification
     * instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1015;

    /**
     * Download results are posted here, so they touch the fields on the main thread, the same
     * thread as the receiver and the service callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String title = "";
    private String subTitle = "";
    private String image = "";
    /**
     * A null bitmap means no large icon. setContent resets it for every new track.
     */
    private Bitmap bitmap;
    // true: the play/pause button shows the play icon
    private boolean playIcon = true;
    /**
     * Both neighbour buttons are shown until a HIDE command arrives.
     */
    private boolean showLast = true;
    private boolean showNext = true;
    /**
     * ACTION_CLOSE and onDestroy set this, and onStartCommand clears it. The receiver and the
     * download callback check it before they post.
     */
    private boolean closed;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After close the service may live on while bound; only a new start shows it again.
            if (closed) {
                return;
            }
            // A missing extra gives -1. Like any other unknown code, it reaches default and
            // returns without posting again.
            switch (intent.getIntExtra(KEY_USR_ACTION, -1)) {
                case ACTION_UPDATE:
                    // Extras missing from the broadcast become empty strings, so an update without
                    // "image" also removes the picture.
                    setContent(intent);
                    break;
                case ACTION_PLAY_ICON:
                    playIcon = true;
                    break;
                case ACTION_PAUSE_ICON:
                    playIcon = false;
                    break;
                case ACTION_SHOW_LAST:
                    showLast = true;
                    break;
                case ACTION_HIDE_LAST:
                    showLast = false;
                    break;
                case ACTION_SHOW_NEXT:
                    showNext = true;
                    break;
                case ACTION_HIDE_NEXT:
                    showNext = false;
                    break;
                case ACTION_CLOSE:
                    closed = true;
                    // The method returns before notifyMusic, which would otherwise post the
                    // notification that was just cancelled.
                    getManager().cancel(NOTIFICATION_ID);
                    stopSelf();
                    return;
                default:
                    return;
            }
            // Every handled command rebuilds the whole notification from the current fields.
            notifyMusic();
        }
    };

    /**
     * The binder exposes no methods to clients.
     */
    public class MyBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION);
        // Registered without a Handler, so onReceive runs on the main thread. It stays registered
        // until onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start reopens the notification after an earlier close.
        closed = false;
        setContent(intent);
        notifyMusic();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service,
        // and the notification returns only with a new start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onDestroy() {
        // Set before teardown, so a download result still queued on mainHandler sees closed and
        // does not post the notification again.
        closed = true;
        unregisterReceiver(receiver);
        getManager().cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /** Takes title, subTitle and image from the extras; an http image is fetched on a worker. */
    private void setContent(Intent intent) {
        title = nonNull(intent.getStringExtra("title"));
        subTitle = nonNull(intent.getStringExtra("subTitle"));
        image = nonNull(intent.getStringExtra("image"));
        // Cleared first, so the old track's picture is not shown. With an http image, the first
        // post has no large icon and a second post adds it when the download finishes.
        bitmap = null;
        // The "http" prefix also matches https URLs.
        if (image.startsWith("http")) {
            // The URL is captured for comparison. If image A is requested and an update then
            // switches to B, A's result fails url.equals(image) and is dropped.
            final String url = image;
            new Thread(new Runnable() {
                public void run() {
                    final Bitmap loaded = download(url);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // Only the image still asked for, and only while the service is shown.
                            if (loaded != null && url.equals(image) && !closed) {
                                bitmap = loaded;
                                notifyMusic();
                            }
                        }
                    });
                }
            }).start();
        } else if (!image.isEmpty()) {
            // Any other non-empty value is treated as a file path. decodeFile returns null for a
            // file it cannot decode, which leaves no large icon.
            bitmap = BitmapFactory.decodeFile(image);
        }
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each connect and each read waits at most 10 s, so a stalled server cannot hold the
            // worker forever.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                InputStream in = conn.getInputStream();
                // decodeStream returns null for data that is not an image, and the callback then
                // skips it.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs whether decoding returned or threw.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure is logged and becomes null, so the notification keeps the state it had
            // without an icon.
            Log.e(TAG, "image " + url, e);
            return null;
        }
    }

    private static String nonNull(String s) {
        // Null and "" both become "", so the fields are never null.
        return TextUtils.isEmpty(s) ? "" : s;
    }

    private NotificationManager getManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private void notifyMusic() {
        NotificationManager manager = getManager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every post. Creating a channel whose id already exists keeps the settings
            // the user chose.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // setOngoing stops the user from swiping the notification away while playback controls are
        // shown.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentText(subTitle)
                .setLargeIcon(bitmap)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        // Without activityClass, tapping the notification opens nothing.
        if (activityClass != null) {
            Intent open = new Intent(this, activityClass);
            // SINGLE_TOP reuses the activity if it is already on top instead of stacking another
            // copy.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Actions are added in this order: previous, play/pause, next. Action indexes follow this
        // order.
        if (showLast) {
            addButton(builder, android.R.drawable.ic_media_previous, "pre", BTN_PRE);
        }
        if (playIcon) {
            addButton(builder, android.R.drawable.ic_media_play, "play", BTN_PLAY);
        } else {
            addButton(builder, android.R.drawable.ic_media_pause, "pause", BTN_PAUSE);
        }
        if (showNext) {
            addButton(builder, android.R.drawable.ic_media_next, "next", BTN_NEXT);
        }
        // all buttons (at most three) stay in the collapsed view
        int count = (showLast ? 1 : 0) + 1 + (showNext ? 1 : 0);
        int[] compact = new int[count];
        for (int i = 0; i < count; i++) {
            compact[i] = i;
        }
        builder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(compact));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Uses the addAction(int, CharSequence, PendingIntent) overload, which is deprecated.
     */
    @SuppressWarnings("deprecation")
    private void addButton(Notification.Builder builder, int icon, String text, int btn) {
        Intent intent = new Intent(MAIN_UPDATE_UI);
        // setPackage delivers the broadcast only to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra(KEY_MAIN_ACTIVITY_UI_BTN, btn);
        // btn is used as the request code so that each button gets its own PendingIntent. With one
        // shared code, the intents would match, and FLAG_UPDATE_CURRENT would overwrite the extras
        // so every button sent the last BTN value.
        builder.addAction(icon, text, PendingIntent.getBroadcast(this, btn, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
