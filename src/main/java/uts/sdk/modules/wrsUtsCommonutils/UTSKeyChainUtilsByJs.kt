/*
 * Exposes the keychain calls under ByJs names for the script layer. Each method passes its
 * arguments unchanged to UTSKeyChainUtils and returns that result, so on Android they give null or
 * false.
 */
package uts.sdk.modules.wrsUtsCommonutils

open class UTSKeyChainUtilsByJs : UTSKeyChainUtils() {
    companion object {
        /**
         * 从keychain中获取数据
         */
        fun getValueByJs(service: String, account: String): String? {
            return UTSKeyChainUtils.getValue(service, account)
        }

        /**
         * 存数据到keychain
         */
        fun setValueByJs(value: String, service: String, account: String): Boolean {
            return UTSKeyChainUtils.setValue(value, service, account)
        }

        /**
         * 删除keychain中的数据
         */
        fun deleteValueByJs(service: String, account: String): Boolean {
            return UTSKeyChainUtils.deleteValue(service, account)
        }
    }
}
