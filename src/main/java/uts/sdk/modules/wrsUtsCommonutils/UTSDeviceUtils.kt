/*
 * Companion getDeviceID returns WRSDeviceUtils.getDeviceID() unchanged, with no caching or checks.
 */
package uts.sdk.modules.wrsUtsCommonutils

/**
 * 设备管理类
 */
open class UTSDeviceUtils {
	companion object {
		//获取设备号
		fun getDeviceID() : String {
				return WRSDeviceUtils.getDeviceID()
		}
	}
}
