/*
 * Returns the device identifier produced by the utility library's getUniqueDeviceId.
 */
package uts.sdk.modules.wrsUtsCommonutils

import com.blankj.utilcode.util.DeviceUtils

open class WRSDeviceUtils {
    companion object {
        fun getDeviceID(): String {
            return DeviceUtils.getUniqueDeviceId()
        }
    }
}
