/*
 * getDeviceIDByJs forwards to UTSDeviceUtils.getDeviceID(), since companion members aren't
 * reachable through the subclass name.
 */
package uts.sdk.modules.wrsUtsCommonutils

/**
 * 设备管理类
 */
open class UTSDeviceUtilsByJs : UTSDeviceUtils(){
    companion object {
        //获取设备号
        fun getDeviceIDByJs() : String {
            return UTSDeviceUtils.getDeviceID()
        }
    }
}
