/*
 * Android placeholders for keychain storage. Each method only logs that the platform is
 * unsupported, then returns null (nothing found) or false (failure), so callers must handle these
 * results.
 */
package uts.sdk.modules.wrsUtsCommonutils

import io.dcloud.uts.console

open class UTSKeyChainUtils {
    companion object {
        /**
         * 从keychain中获取数据
         */
        fun getValue(service: String, account: String): String? {
            console.log("not support android")
            return null
        }

        /**
         * 存数据到keychain
         */
        fun setValue(value: String, service: String, account: String): Boolean {
            console.log("not support android")
            return false
        }

        /**
         * 删除keychain中的数据
         */
        fun deleteValue(service: String, account: String): Boolean {
            console.log("not support android")
            return false
        }
    }
}
