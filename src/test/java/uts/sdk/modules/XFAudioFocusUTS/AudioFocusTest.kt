/*
 * Tests addAudioFoucusByJs and removeAudioFoucusByJs against Robolectric's ShadowAudioManager.
 * Each call gets separate success, fail and complete callbacks, and Cb queues what each one
 * receives so results can be taken in order.
 */
package uts.sdk.modules.XFAudioFocusUTS

import android.app.Activity
import android.media.AudioManager
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioManager
import uts.sdk.modules.Cb
import uts.sdk.modules.field

@RunWith(RobolectricTestRunner::class)
class AudioFocusTest {
    private val success = Cb()
    private val fail = Cb()
    private val complete = Cb()
    private lateinit var am: ShadowAudioManager

    /**
     * Each call gets new options but the same three Cb objects, so results from add, focus changes
     * and remove all land in the same queues.
     */
    private fun opts() = AudioFoucusOptionsJSONObject().also { it.success = success; it.fail = fail; it.complete = complete }

    @Before
    fun setUp() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.init(a)
        am = shadowOf(a.applicationContext.getSystemService(AudioManager::class.java))
    }

    @Test
    fun addGrantedThenChangeThenRemove() {
        addAudioFoucusByJs(opts())
        val res = success.next()!!
        // A granted request reports focusChange 1, AUDIOFOCUS_GAIN, to success, and complete
        // receives the very same object.
        assertEquals(1, res.field("focusChange"))
        assertEquals("获得了AudioFocus", res.field("focusName"))
        assertSame(res, complete.next())
        // The listener the plug-in put in its AudioFocusRequest; calling it imitates the system
        // taking focus away.
        val l = am.lastAudioFocusRequest.listener
        l.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertEquals("暂时失去AudioFocus", success.next()!!.field("focusName"))
        // AUDIOFOCUS_LOSS_TRANSIENT is -2, and the change goes to success and complete but not to
        // fail.
        assertEquals(-2, complete.next()!!.field("focusChange"))
        assertTrue(fail.none())
        removeAudioFoucusByJs(opts())
        // remove abandons focus with the same listener that add registered.
        assertSame(l, am.lastAbandonedAudioFocusListener)
        assertNotNull(success.next())
        assertNotNull(complete.next())
    }

    @Test
    fun addRefusedGoesToFail() {
        // The shadow refuses the next request, so the result goes to fail and complete and success
        // stays empty.
        am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        addAudioFoucusByJs(opts())
        assertNotNull(fail.next())
        assertNotNull(complete.next())
        assertTrue(success.none())
    }
}
