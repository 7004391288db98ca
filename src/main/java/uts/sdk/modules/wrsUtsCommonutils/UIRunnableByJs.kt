/*
 * runByJs just calls run(), executing runTask synchronously on the caller's thread.
 */
package uts.sdk.modules.wrsUtsCommonutils

/**
 * 可运行接口
 */
open class UIRunnableByJs : UIRunnable(){
    fun runByJs(){
        this.run()
    }
}
