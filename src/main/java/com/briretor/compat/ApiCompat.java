/*
 * Gathers static one-line wrappers, each forwarding to a single Android or Java library call,
 * field read, constant or cast, so callers reach these APIs only through this class. No method
 * keeps state or checks its arguments, so null or wrong-typed input fails just as the wrapped call
 * fails. The Optional, adder, storage volume and date-time helpers come in sets of a type test, a
 * cast and a read, which a caller holding an Object uses in that order.
 */
package com.briretor.compat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.LocaleList;
import android.os.PowerManager;
import android.os.SharedMemory;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.StructStat;
import android.system.StructTimespec;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Size;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.concurrent.atomic.DoubleAdder;
import java.util.concurrent.atomic.LongAdder;

public final class ApiCompat {
    /**
     * Class.cast passes null through and throws ClassCastException for any other non-Optional
     * value, so test with isOptional first when the type is unknown.
     */
    public static Optional asOptional(Object value) {
        return Optional.class.cast(value);
    }

    /**
     * The sum is a snapshot: additions racing with this call may or may not be counted.
     */
    public static double adderDoubleValue(DoubleAdder adder) {
        return adder.doubleValue();
    }

    /**
     * Throws NoSuchElementException when the OptionalDouble is empty, so check
     * isPresent(OptionalDouble) first.
     */
    public static double getDoubleValue(OptionalDouble optional) {
        return optional.getAsDouble();
    }

    public static boolean areAnimatorsEnabled() {
        return ValueAnimator.areAnimatorsEnabled();
    }

    public static long longVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }

    /**
     * The started service must then call startForeground promptly or the platform stops it.
     */
    public static ComponentName startForegroundService(Application application, Intent intent) {
        return application.startForegroundService(intent);
    }

    public static ComponentName startForegroundServiceContext(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }

    public static Bitmap.Config hardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    public static ComponentName baseActivity(ActivityManager.RunningTaskInfo task) {
        return task.baseActivity;
    }

    /**
     * Reads the current rationale state without showing any dialog.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The static type of the argument picks this overload or the Activity one; both forward the
     * permission string unchanged.
     */
    public static boolean shouldShowRequestPermissionRationale(UtilsTransActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The result comes back to the activity's onRequestPermissionsResult with the same
     * requestCode, which is how the caller matches the reply.
     */
    public static void requestPermissions(UtilsTransActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * MediaPlayer.seekTo(long, int) takes its position in milliseconds, and mode is one of
     * MediaPlayer's SEEK_ constants.
     */
    public static void seekTo(MediaPlayer player, long timeUs, int mode) {
        player.seekTo(timeUs, mode);
    }

    /**
     * Paired with timespecNanos this gives whole seconds plus a 0 to 999,999,999 nanosecond
     * remainder; 1.5 s reads as 1 and 500000000, so millis = 1 * 1000 + 500000000 / 1000000 =
     * 1500.
     */
    public static long timespecSeconds(StructTimespec timespec) {
        return timespec.tv_sec;
    }

    public static long timespecNanos(StructTimespec timespec) {
        return timespec.tv_nsec;
    }

    public static int colorSpaceHash(ColorSpace colorSpace) {
        return colorSpace.hashCode();
    }

    public static int getStreamMinVolume(AudioManager manager, int streamType) {
        return manager.getStreamMinVolume(streamType);
    }

    /**
     * Returns the same builder for chaining; a notification posted with an id that names no
     * created channel is not shown.
     */
    public static Notification.Builder setChannelId(Notification.Builder builder, String channelId) {
        return builder.setChannelId(channelId);
    }

    /**
     * Returns the class literal for checks such as Class.isInstance; the two methods below do the
     * same for their types.
     */
    public static Class optionalDoubleClass() {
        return OptionalDouble.class;
    }

    public static Class optionalIntClass() {
        return OptionalInt.class;
    }

    public static Class optionalLongClass() {
        return OptionalLong.class;
    }

    /**
     * Throws NoSuchElementException when the Optional is empty.
     */
    public static Object getOptional(Optional optional) {
        return optional.get();
    }

    /**
     * Throws SecurityException when the app lacks the permission the platform requires for device
     * identifiers.
     */
    public static String getSerial() {
        return Build.getSerial();
    }

    public static String getMeid(TelephonyManager manager) {
        return manager.getMeid();
    }

    /**
     * Slot indexes are zero-based SIM slots; this and the other identifier getters throw
     * SecurityException without the required permission.
     */
    public static String getMeidForSlot(TelephonyManager manager, int slotIndex) {
        return manager.getMeid(slotIndex);
    }

    public static String getImei(TelephonyManager manager) {
        return manager.getImei();
    }

    public static String getImeiForSlot(TelephonyManager manager, int slotIndex) {
        return manager.getImei(slotIndex);
    }

    public static String getDeviceIdForSlot(TelephonyManager manager, int slotIndex) {
        return manager.getDeviceId(slotIndex);
    }

    public static Optional emptyOptional() {
        return Optional.empty();
    }

    /**
     * Optional.of throws NullPointerException on null; use emptyOptional for an absent value.
     */
    public static Optional optionalOf(Object value) {
        return Optional.of(value);
    }

    /**
     * instanceof is false for null, so each isX test here also rejects null.
     */
    public static boolean isOptional(Object value) {
        return value instanceof Optional;
    }

    public static boolean isPresent(Optional optional) {
        return optional.isPresent();
    }

    public static OptionalDouble emptyOptionalDouble() {
        return OptionalDouble.empty();
    }

    public static boolean isOptionalDouble(Object value) {
        return value instanceof OptionalDouble;
    }

    public static boolean isPresent(OptionalDouble optional) {
        return optional.isPresent();
    }

    /**
     * The result always holds the given value and is never empty.
     */
    public static OptionalDouble optionalDoubleOf(double value) {
        return OptionalDouble.of(value);
    }

    public static OptionalDouble asOptionalDouble(Object value) {
        return OptionalDouble.class.cast(value);
    }

    public static OptionalInt emptyOptionalInt() {
        return OptionalInt.empty();
    }

    public static boolean isOptionalInt(Object value) {
        return value instanceof OptionalInt;
    }

    public static boolean isPresent(OptionalInt optional) {
        return optional.isPresent();
    }

    public static OptionalInt optionalIntOf(int value) {
        return OptionalInt.of(value);
    }

    public static OptionalInt asOptionalInt(Object value) {
        return OptionalInt.class.cast(value);
    }

    public static int getIntValue(OptionalInt optional) {
        return optional.getAsInt();
    }

    public static OptionalLong emptyOptionalLong() {
        return OptionalLong.empty();
    }

    public static OptionalLong optionalLongOf(long value) {
        return OptionalLong.of(value);
    }

    public static OptionalLong asOptionalLong(Object value) {
        return OptionalLong.class.cast(value);
    }

    public static boolean isOptionalLong(Object value) {
        return value instanceof OptionalLong;
    }

    public static boolean isPresent(OptionalLong optional) {
        return optional.isPresent();
    }

    /**
     * Throws NoSuchElementException when empty, so check isPresent(OptionalLong) first.
     */
    public static long getLongValue(OptionalLong optional) {
        return optional.getAsLong();
    }

    public static DoubleAdder asDoubleAdder(Object value) {
        return DoubleAdder.class.cast(value);
    }

    public static boolean isDoubleAdder(Object value) {
        return value instanceof DoubleAdder;
    }

    public static LongAdder asLongAdder(Object value) {
        return LongAdder.class.cast(value);
    }

    public static boolean isLongAdder(Object value) {
        return value instanceof LongAdder;
    }

    /**
     * Like adderDoubleValue, this returns a snapshot of the sum that may miss concurrent
     * increments.
     */
    public static long adderLongValue(LongAdder adder) {
        return adder.longValue();
    }

    public static int minSdk(ApplicationInfo info) {
        return info.minSdkVersion;
    }

    /**
     * hasMultipleSigners decides which array describes the package: with several signers use this
     * one, with one signer the history array lists past certificates from the original to the
     * current.
     */
    public static Signature[] getApkContentsSigners(SigningInfo signingInfo) {
        return signingInfo.getApkContentsSigners();
    }

    public static Signature[] getSigningCertificateHistory(SigningInfo signingInfo) {
        return signingInfo.getSigningCertificateHistory();
    }

    public static boolean hasMultipleSigners(SigningInfo signingInfo) {
        return signingInfo.hasMultipleSigners();
    }

    /**
     * Once a channel is created, the system keeps the user's settings, so these setters, apart
     * from setName, matter only before the channel is registered.
     */
    public static void setImportance(NotificationChannel channel, int importance) {
        channel.setImportance(importance);
    }

    public static void setName(NotificationChannel channel, CharSequence name) {
        channel.setName(name);
    }

    public static void setLockscreenVisibility(NotificationChannel channel, int visibility) {
        channel.setLockscreenVisibility(visibility);
    }

    public static void setBypassDnd(NotificationChannel channel, boolean bypassDnd) {
        channel.setBypassDnd(bypassDnd);
    }

    /**
     * Writes the field directly; the mode applies only after these params are set on the window.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        attrs.layoutInDisplayCutoutMode = mode;
    }

    public static void clearPrimaryClip(ClipboardManager manager) {
        manager.clearPrimaryClip();
    }

    public static void setNavigationBarContrastEnforced(Window window, boolean enforced) {
        window.setNavigationBarContrastEnforced(enforced);
    }

    /**
     * Returns the current sticky broadcast that matches the filter, or null when there is none.
     */
    public static Intent registerReceiverWithFlags(Context context, BroadcastReceiver receiver,
                                                   IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static boolean isIgnoringBatteryOptimizations(PowerManager manager, String packageName) {
        return manager.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * This and the two checks below read the current grant without prompting the user.
     */
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean canRequestPackageInstalls(PackageManager packageManager) {
        return packageManager.canRequestPackageInstalls();
    }

    public static File getDataDir(Application application) {
        return application.getDataDir();
    }

    public static StorageVolume asStorageVolume(Object obj) {
        return StorageVolume.class.cast(obj);
    }

    public static Class storageVolumeClass() {
        return StorageVolume.class;
    }

    public static boolean isRemovable(StorageVolume volume) {
        return volume.isRemovable();
    }

    public static String getVolumeState(StorageVolume volume) {
        return volume.getState();
    }

    /**
     * Returns a raw List whose elements the caller casts with asStorageVolume.
     */
    public static List getStorageVolumes(StorageManager storageManager) {
        return storageManager.getStorageVolumes();
    }

    public static List getFragments(FragmentManager manager) {
        return manager.getFragments();
    }

    /**
     * Size must be positive; creation failures surface as ErrnoException.
     */
    public static SharedMemory createSharedMemory(String name, int size) throws ErrnoException {
        return SharedMemory.create(name, size);
    }

    /**
     * A buffer mapped here is released with unmapBuffer, while closeSharedMemory releases the
     * region itself.
     */
    public static ByteBuffer mapReadWrite(SharedMemory sharedMemory) throws ErrnoException {
        return sharedMemory.mapReadWrite();
    }

    public static int sharedMemorySize(SharedMemory sharedMemory) {
        return sharedMemory.getSize();
    }

    public static void closeSharedMemory(SharedMemory sharedMemory) {
        sharedMemory.close();
    }

    public static void unmapBuffer(ByteBuffer buffer) {
        SharedMemory.unmap(buffer);
    }

    public static LocalDateTime asLocalDateTime(Object obj) {
        return LocalDateTime.class.cast(obj);
    }

    /**
     * Returns 0 to 999,999,999, the fraction below the second that epochMillis keeps only to the
     * millisecond.
     */
    public static int nanoOfSecond(LocalDateTime localDateTime) {
        return localDateTime.getNano();
    }

    public static ZoneId systemDefaultZone() {
        return ZoneId.systemDefault();
    }

    /**
     * Chain atZone, then toInstant, then epochMillis to turn a local time into epoch millis:
     * 1970-01-01T00:00:00.250 at UTC gives 250.
     */
    public static ZonedDateTime atZone(LocalDateTime localDateTime, ZoneId zoneId) {
        return localDateTime.atZone(zoneId);
    }

    public static long epochMillis(Instant instant) {
        return instant.toEpochMilli();
    }

    /**
     * Formatting an Instant with this formatter needs a zone from withZone, since an Instant has
     * no local date-time fields.
     */
    public static DateTimeFormatter isoLocalDateTimeFormatter() {
        return DateTimeFormatter.ISO_LOCAL_DATE_TIME;
    }

    /**
     * Formatters are immutable: this returns a new formatter and leaves the argument unchanged.
     */
    public static DateTimeFormatter withZone(DateTimeFormatter formatter, ZoneId zoneId) {
        return formatter.withZone(zoneId);
    }

    public static TemporalAccessor asTemporalAccessor(Object obj) {
        return TemporalAccessor.class.cast(obj);
    }

    /**
     * Returns -1 when the response gives no content length.
     */
    public static long contentLengthLong(HttpURLConnection connection) {
        return connection.getContentLengthLong();
    }

    /**
     * flags takes Html's FROM_HTML_ constants, which select how block elements are separated.
     */
    public static Spanned fromHtml(String html, int flags) {
        return Html.fromHtml(html, flags);
    }

    public static boolean isDataEnabled(TelephonyManager manager) {
        return manager.isDataEnabled();
    }

    /**
     * The frame is scaled to fit inside dstWidth by dstHeight with its aspect ratio kept: a
     * 1920x1080 frame in 320x320 bounds comes out 320x180.
     */
    public static Bitmap getScaledFrameAtTime(MediaMetadataRetriever retriever,
                                              long timeUs, int scaleMode, int dstWidth, int dstHeight) {
        return retriever.getScaledFrameAtTime(timeUs, scaleMode, dstWidth, dstHeight);
    }

    public static Bitmap.Config rgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    /**
     * Holds the config chosen by the last decode with these options and can be null when it could
     * not be determined.
     */
    public static Bitmap.Config outConfig(BitmapFactory.Options options) {
        return options.outConfig;
    }

    /**
     * Throws IOException when reading the EXIF data from the stream fails.
     */
    public static ExifInterface newExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    /**
     * Read the parts of the returned access time with timespecSeconds and timespecNanos.
     */
    public static StructTimespec statAccessTime(StructStat stat) {
        return stat.st_atim;
    }

    /**
     * The list is ordered by user preference, so index 0 is the primary locale.
     */
    public static LocaleList getLocales(Configuration config) {
        return config.getLocales();
    }

    /**
     * Throws IOException when no thumbnail can be produced; the signal lets a caller cancel a slow
     * load.
     */
    public static Bitmap loadThumbnail(ContentResolver resolver, Uri uri, Size size, CancellationSignal signal) throws IOException {
        return resolver.loadThumbnail(uri, size, signal);
    }
}
