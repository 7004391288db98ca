/*
 * Tests image2Base64ByJs and base642ImageByJs with a 3x2 PNG made in memory. image() decodes the
 * Base64 answer back into bytes and a bitmap and returns the first byte together with the size.
 * The first byte tells the format: 0x89 for PNG, 0xFF for JPEG. One test reads from a file and
 * from a local HTTP server; the other writes files whose ending picks the format.
 */
package uts.sdk.modules.wrsUtsCommonutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.Cb
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UTSImageUtilsByJsTest {
    private val cb = Cb()
    private val dir = RuntimeEnvironment.getApplication().cacheDir
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    // The first byte and the size of the image that image2Base64ByJs answers for url.
    private fun image(url: String): Pair<Byte, Pair<Int, Int>> {
        UTSImageUtilsByJs.image2Base64ByJs(url, cb)
        // Base64.DEFAULT also accepts the line breaks that an encoder may insert.
        val b = Base64.decode(cb.next() as String, Base64.DEFAULT)
        val bm = BitmapFactory.decodeByteArray(b, 0, b.size)
        return b[0] to (bm.width to bm.height)
    }

    @Test
    fun image2Base64FromFileAndHttp() {
        // The file is named .jpg, so its image comes back as JPEG.
        val f = File(dir, "a.jpg").apply { writeBytes(png) }
        // PNG bytes stored in a .jpg file come back as JPEG, with first byte 0xFF, at the same 3x2
        // size.
        assertEquals(0xFF.toByte() to (3 to 2), image(f.path))
        // Local server on a free port; only /a.png has a handler.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.png") { ex ->
            ex.sendResponseHeaders(200, png.size.toLong())
            ex.responseBody.use { it.write(png) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/"
            // Over HTTP, the .png URL comes back as PNG.
            assertEquals(0x89.toByte() to (3 to 2), image(url + "a.png"))
            // HttpServer answers a path with no context with 404, and the plug-in then gives an
            // empty string.
            UTSImageUtilsByJs.image2Base64ByJs(url + "none.png", cb)
            assertEquals("", cb.next())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun base642ImageByEndingOrFalse() {
        val b64 = Base64.encodeToString(png, Base64.DEFAULT)
        // The same PNG Base64 is written as PNG to o.png and as JPEG to o.jpg, so the ending of
        // the target name decides the format.
        for ((name, magic) in listOf("o.png" to 0x89, "o.jpg" to 0xFF)) {
            val f = File(dir, name)
            UTSImageUtilsByJs.base642ImageByJs(b64, f.path, cb)
            assertEquals(true, cb.next())
            assertEquals(magic.toByte(), f.readBytes()[0])
        }
        // Input that doesn't decode to an image gives false.
        UTSImageUtilsByJs.base642ImageByJs("A", File(dir, "x.png").path, cb)
        assertEquals(false, cb.next())
    }
}
