package uts.sdk.modules.wrsUtsCommonutils

import io.dcloud.uts.UTSCallback

open class UTSImageUtilsByJs : UTSImageUtils() {
    companion object {
        /**
         * The wrapper is cached in callback.fnJS, so repeated calls with the same UTSCallback
         * reuse one function instance.
         */
        fun image2Base64ByJs(url: String, callback: UTSCallback): Unit {
            // Reuse the wrapper cached on the callback, creating it on first use
            UTSImageUtils.image2Base64(url, (if (callback.fnJS != null) callback.fnJS else run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }

        /**
         * Same caching as image2Base64ByJs. The result passed on is a Boolean.
         */
        fun base642ImageByJs(str: String, filePath: String, callback: UTSCallback): Unit {
            // Reuse the wrapper cached on the callback, creating it on first use
            UTSImageUtils.base642Image(str, filePath, (if (callback.fnJS != null) callback.fnJS else run {
                callback.fnJS = { result: Any ->
                    callback.invoke(result)
                }
                callback.fnJS
            }) as (result: Any) -> Unit)
        }
    }
}
