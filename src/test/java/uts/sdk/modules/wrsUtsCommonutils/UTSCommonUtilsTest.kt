/*
 * Tests the common utils plug-in: a stable device ID, key chain calls that do nothing on Android,
 * and its two thread helpers.
 */
package uts.sdk.modules.wrsUtsCommonutils

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UTSCommonUtilsTest {
    @Test
    fun deviceIdIsStable() {
        val id = UTSDeviceUtilsByJs.getDeviceIDByJs()
        assertTrue(id.isNotEmpty())
        assertEquals(id, UTSDeviceUtilsByJs.getDeviceIDByJs())
    }

    @Test
    fun keyChainIsNotSupported() {
        // get gives null, and set and delete give false.
        assertNull(UTSKeyChainUtilsByJs.getValueByJs("s", "a"))
        assertFalse(UTSKeyChainUtilsByJs.setValueByJs("v", "s", "a"))
        assertFalse(UTSKeyChainUtilsByJs.deleteValueByJs("s", "a"))
    }

    @Test
    fun subThreadAndCallerThread() {
        val q = LinkedBlockingQueue<Thread>()
        val task = UIRunnableByJs().apply { runTask = { q.add(Thread.currentThread()) } }
        // runOnSubThread runs the task on another thread, so the test waits for it. runByJs runs
        // it on the calling thread, so poll needs no wait.
        runOnSubThread(task)
        assertNotSame(Thread.currentThread(), q.poll(5, TimeUnit.SECONDS)!!)
        task.runByJs()
        assertSame(Thread.currentThread(), q.poll())
    }
}
