/*
 * Tests the loading dialog plug-in under Robolectric at xhdpi, where the density is 2, so every
 * html px value given to a setter should come out doubled in Android px. The dialog is created
 * lazily on first use of d, after UTSAndroid has a live Activity. The main looper is idled after
 * calls so that queued view work has run before views are read.
 */
package uts.sdk.modules.androidLoadingdialoig

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.wang.dialoganim.R
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class AppLoadingDialogByJsTest {
    /**
     * Lazy, so the Activity and dialog are built inside the test, after the Robolectric
     * environment is up.
     */
    private val d by lazy {
        UTSAndroid.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        AppLoadingDialogByJs(false, false).also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Finds a view by id inside the dialog; throws NullPointerException if the dialog or the view
     * is missing.
     */
    private fun <T : View> v(id: Int): T = d.dialog!!.findViewById<T>(id)!!
    private fun size(id: Int) = v<View>(id).layoutParams.let { it.width to it.height }

    @Test
    fun createShowDismiss() {
        d.showByJs()
        idle()
        val dialog = d.dialog!!
        assertTrue(dialog.isShowing)
        // Neither the back key nor a touch outside can cancel the dialog.
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        d.dismissByJs()
        idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun settersUseHtmlPx() {
        // The radius of 10 becomes 20 px, and the alpha of 0.5 is kept as given.
        d.setBgByJs("#FF0000", 10, 0.5)
        d.setAnimNameByJs("BallPulseIndicator", "#00FF00")
        // These values are all doubled: content 100x50 becomes 200x100, anim size 30 becomes 60,
        // text margin 5 becomes 10 and text size 12 becomes 24.
        d.setContentSizeByJs(100, 50)
        d.setAnimSizeByJs(30)
        d.setTextMarignByJs(5)
        d.setTextByJs("Wait", "#0000FF", 12)
        idle()
        val bg = v<View>(R.id.bg)
        val gd = bg.background as GradientDrawable
        assertEquals(Color.RED, gd.color!!.defaultColor)
        assertEquals(20f, gd.cornerRadius, 0f)
        assertEquals(0.5f, bg.alpha, 0f)
        assertEquals(200 to 100, size(R.id.data_ll))
        assertEquals(200 to 100, size(R.id.content))
        assertEquals(60 to 60, size(R.id.av))
        val tv = v<TextView>(R.id.tv)
        assertEquals(10, (tv.layoutParams as LinearLayout.LayoutParams).topMargin)
        assertEquals("Wait", tv.text.toString())
        assertEquals(Color.BLUE, tv.currentTextColor)
        assertEquals(24f, tv.textSize, 0f)
        // 7 html px gives 14 at xhdpi, and a dialog built with (true, true) converts the same way.
        assertEquals(14, d.convertHtmlPxToAndroidPxByJs(7))
        assertEquals(14, AppLoadingDialogByJs(true, true).convertHtmlPxToAndroidPxByJs(7))
        // Drawing the anim view onto a shadow Canvas records its arcs; the first arc's paint
        // carries the green given to setAnimNameByJs.
        val c = Canvas()
        v<View>(R.id.av).draw(c)
        assertEquals(Color.GREEN, shadowOf(c).getDrawnArc(0).paint.color)
        // A colour string that can't be parsed throws IllegalArgumentException, either during the
        // call or while idling.
        assertThrows(IllegalArgumentException::class.java) {
            d.setTextByJs("x", "nocolor", 1)
            idle()
        }
    }
}
