/*
 * Holds an optional task; run() invokes it, or does nothing while null.
 */
package uts.sdk.modules.wrsUtsCommonutils

/**
 * 可运行接口
 */
open class UIRunnable : Runnable {
	var runTask: (() -> Unit)? = null

	override fun run() {
		this.runTask?.invoke()
	}
}
