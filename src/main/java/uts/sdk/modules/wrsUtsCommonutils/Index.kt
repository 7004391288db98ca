package uts.sdk.modules.wrsUtsCommonutils

/**
 * 子线程实现
 * @param run 线程任务
 */
fun runOnSubThread(run: UIRunnable) {
    // Starts a new thread on every call, so the caller does not wait, and an exception in the task
    // does not reach the caller.
    Thread(run).start()
}
