/*
 * Loads, encodes and decodes bitmaps for UTSImageUtils. getBitmap reads from a network URL or a
 * local file path. bitmap2Base64 compresses a bitmap and Base64-encodes the bytes, and
 * base642Bitmap reverses that step. The loaders catch exceptions, log them and return null.
 */
package uts.sdk.modules.wrsUtsCommonutils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import io.dcloud.uts.console

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

open class WRSImageUtils {
    companion object {
        fun bitmap2Base64(bitmap: Bitmap, format: Bitmap.CompressFormat): String? {
            val bos = ByteArrayOutputStream()
            bitmap.compress(format, 100, bos)
            // Base64.DEFAULT wraps the output with line breaks, and base642Bitmap decodes with the
            // same flag.
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
        }

        fun base642Bitmap(string: String): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                var decodeBytes = Base64.decode(string, Base64.DEFAULT)
                // Malformed Base64 throws and is caught below. Valid Base64 that is not an image
                // makes decodeByteArray return null, so both cases give null.
                bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.size)
            } catch (e: Exception) {
                console.log(e.toString())
            }
            return bitmap
        }

        fun getBitmap(url: String): Bitmap? {
            var bitmap: Bitmap? = null
            if (url.startsWith("http")) {
                var conn: HttpURLConnection? = null
                try {
                    conn = URL(url).openConnection() as HttpURLConnection
                    var length = conn.getContentLength()
                    // 建立链接
                    conn.connect()
                    // 获取输入流
                    var inputStream = conn.getInputStream()
                    // Content length is -1 when the server does not send it
                    var bufferedInputStream = if (length > 0) BufferedInputStream(inputStream, length) else BufferedInputStream(inputStream)
                    bitmap = BitmapFactory.decodeStream(bufferedInputStream)
                    bufferedInputStream.close()
                    inputStream.close()
                } catch (e: Exception) {
                    console.log(e.toString())
                } finally {
                    // Closes the socket on failures too.
                    conn?.disconnect()
                }
            } else {
                bitmap = BitmapFactory.decodeFile(url)
            }
            return bitmap
        }
    }
}
