/*
 * Converts images to and from Base64 text and passes the result to a callback. image2Base64 loads
 * a bitmap from a URL or file path through WRSImageUtils, encodes it, and passes a string.
 * base642Image decodes the text, saves the bitmap to filePath, and passes a Boolean. Both methods
 * wrap their work in a UIRunnable and hand it to runOnSubThread.
 */
package uts.sdk.modules.wrsUtsCommonutils

import android.graphics.Bitmap

import com.blankj.utilcode.util.ImageUtils

import io.dcloud.uts.toLowerCase

open class UTSImageUtils {
    companion object {
        fun image2Base64(url: String, callback: (result: Any) -> Unit) {
            var task = UIRunnable()
            task.runTask = {
                var bitmap = WRSImageUtils.getBitmap(url)
                if (bitmap != null) {
                    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
                    // The lowercased extension picks the encoding: "a.PNG" ends in "png" and gives
                    // PNG, while "a.jpg", "a.webp" or "a.png?v=1" all give JPEG.
                    if (url.toLowerCase().endsWith("png")) {
                        format = Bitmap.CompressFormat.PNG
                    } else {
                        format = Bitmap.CompressFormat.JPEG
                    }
                    var base64str = WRSImageUtils.bitmap2Base64(bitmap, format)
                    // Both an unloadable image and a null encoding reach the callback as an empty
                    // string, never null.
                    callback(base64str ?: "")
                } else {
                    callback("")
                }
            }
            runOnSubThread(task)
        }

        fun base642Image(str: String, filePath: String, callback: (result: Any) -> Unit) {
            var task = UIRunnable()
            task.runTask = {
                var bitmap = WRSImageUtils.base642Bitmap(str)
                if (bitmap != null) {
                    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
                    if (filePath.toLowerCase().endsWith("png")) {
                        format = Bitmap.CompressFormat.PNG
                    } else {
                        format = Bitmap.CompressFormat.JPEG
                    }
                    var ret = ImageUtils.save(bitmap, filePath, format)
                    callback(ret)
                } else {
                    callback(false)
                }
            }
            runOnSubThread(task)
        }
    }
}
