/*
 * Robolectric test checking that ApiCompat wrappers give the results of the platform and java.time
 * APIs they call. It sets up results through shadows of AudioManager, PackageManager and the
 * permission state, then reads them back through the wrappers.
 */
package com.briretor.compat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.Html;

import com.blankj.utilcode.util.UtilsTransActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.OptionalLong;
import java.util.concurrent.atomic.LongAdder;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wrappersOnSdk35() {
        // Null passes through as null rather than becoming an empty Optional.
        assertNull(ApiCompat.asOptional(null));
        assertEquals("a", ApiCompat.getOptional(ApiCompat.optionalOf("a")));
        assertFalse(ApiCompat.isPresent(ApiCompat.emptyOptionalInt()));
        assertEquals(5L, ApiCompat.getLongValue(ApiCompat.asOptionalLong(OptionalLong.of(5))));
        try {
            // An argument that is not an OptionalDouble gives ClassCastException, so the wrapper
            // casts its argument.
            ApiCompat.asOptionalDouble("x");
            fail();
        } catch (ClassCastException expected) {
        }
        LongAdder adder = new LongAdder();
        adder.add(3);
        assertEquals(3L, ApiCompat.adderLongValue(ApiCompat.asLongAdder(adder)));

        Instant instant = Instant.ofEpochSecond(2, 1_900_000);
        // 2 s plus 1,900,000 ns is 2001.9 ms, which truncates to 2001.
        assertEquals(2001L, ApiCompat.epochMillis(instant));
        LocalDateTime time = LocalDateTime.of(2024, 1, 2, 3, 4, 5, 6);
        assertEquals(6, ApiCompat.nanoOfSecond(time));
        // Six nanoseconds print as a nine-digit fraction, .000000006.
        assertEquals("2024-01-02T03:04:05.000000006", ApiCompat.isoLocalDateTimeFormatter().format(time));
        // The UTC zone lets the local formatter format an Instant. 1,900,000 ns prints as .0019
        // with its trailing zeros dropped.
        assertEquals("1970-01-01T00:00:02.0019", ApiCompat.withZone(
                ApiCompat.isoLocalDateTimeFormatter(), ZoneId.of("UTC")).format(instant));

        assertEquals("bold", ApiCompat.fromHtml("<b>bold</b>", Html.FROM_HTML_MODE_LEGACY).toString());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The minimum volume is set on the shadow, so 2 can only come through the AudioManager
        // call.
        shadowOf(audio).setStreamMinVolume(2);
        assertEquals(2, ApiCompat.getStreamMinVolume(audio, AudioManager.STREAM_MUSIC));
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setCanRequestPackageInstalls(true);
        assertTrue(ApiCompat.canRequestPackageInstalls(pm));
    }

    @Test
    public void permissionsOnTransActivity() {
        UtilsTransActivity activity = Robolectric.buildActivity(UtilsTransActivity.class).get();
        String camera = Manifest.permission.CAMERA;
        assertFalse(ApiCompat.shouldShowRequestPermissionRationale(activity, camera));
        // The answer turns true only after the shadow package manager allows the rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
        assertTrue(ApiCompat.shouldShowRequestPermissionRationale(activity, camera));
        ApiCompat.requestPermissions(activity, new String[]{camera}, 7);
        // Request code 7 is recorded on the activity's shadow.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
