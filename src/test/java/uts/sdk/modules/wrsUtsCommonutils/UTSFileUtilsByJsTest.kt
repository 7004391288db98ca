/*
 * Tests the file utility plug-in, whose every function answers through a callback, inside a folder
 * t under the app's cache dir. r runs one call with a new Cb and waits up to 5 seconds for the
 * first argument, so each call has finished before the next one starts. A call that never answers
 * makes next() throw NullPointerException.
 */
package uts.sdk.modules.wrsUtsCommonutils

import com.blankj.utilcode.util.Utils
import io.dcloud.uts.UTSCallback
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uts.sdk.modules.Cb
import uts.sdk.modules.field
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UTSFileUtilsByJsTest {
    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "t").path

    // The host's start-up does this (utilcode's own provider), before any worker thread needs it.
    @Before
    fun setUp() = Utils.init(RuntimeEnvironment.getApplication())

    /**
     * op is an extension on the companion, so inside r { } the plug-in functions are called
     * directly and it is the callback.
     */
    private fun r(op: UTSFileUtilsByJs.Companion.(UTSCallback) -> Unit): Any? {
        val cb = Cb()
        UTSFileUtilsByJs.op(cb)
        return cb.next()
    }

    /**
     * Each entry in fileArray becomes a name-to-isFile pair. The pairs are sorted by name so the
     * result doesn't depend on the order the file system lists them.
     */
    private fun list(d: String) = (r { listFilesInDirByJs(d, it) }!!.field("fileArray") as List<*>)
        .map { it!!.field("name") to it.field("isFile") }.sortedBy { it.first as String }

    @Test
    fun fileOps() {
        val f = "$dir/a.txt"
        assertEquals(true, r { writeFileFromStringByJs(f, "ab", false, it) })
        // true appends, so "ab" then "cd" reads back as abcd.
        assertEquals(true, r { writeFileFromStringByJs(f, "cd", true, it) })
        assertEquals("abcd", r { readFile2StringByJs(f, it) })
        // false replaces the content, so the file holds just "x" with length 1.
        r { writeFileFromStringByJs(f, "x", false, it) }
        assertEquals("x", r { readFile2StringByJs(f, it) })
        assertEquals(1L, r { getLengthByJs(f, it) })
        assertEquals(true, r { isFileExistsByJs(f, it) })
        assertEquals(true, r { isFileByJs(f, it) })
        assertEquals(false, r { isDirByJs(f, it) })
        assertEquals(dir, r { getDirNameByJs(f, it) })
        // A bare name has no directory part, so the answer is null.
        assertNull(r { getDirNameByJs("a.txt", it) })
        // A missing file reads as null, not as an empty string.
        assertNull(r { readFile2StringByJs("$dir/none", it) })
    }

    @Test
    fun dirOps() {
        val d = "$dir/d"
        val a = "$d/a.txt"
        assertEquals(true, r { createOrExistsDirByJs(d, it) })
        assertEquals(true, r { isDirByJs(d, it) })
        r { writeFileFromStringByJs(a, "1", false, it) }
        assertEquals(true, r { copyByJs(a, "$d/b.txt", it) })
        // rename takes only the new name and keeps the file in the same folder.
        assertEquals(true, r { renameByJs("$d/b.txt", "c.txt", it) })
        assertEquals("1", r { readFile2StringByJs("$d/c.txt", it) })
        // move creates the missing sub folder and removes the source file.
        assertEquals(true, r { moveByJs(a, "$d/sub/m.txt", it) })
        assertEquals(false, r { isFileExistsByJs(a, it) })
        assertEquals(listOf("c.txt" to true, "sub" to false), list(d))
        // Only c.txt goes; the sub folder is still listed afterwards.
        assertEquals(true, r { deleteFilesInDirByJs(d, it) })
        assertEquals(listOf("sub" to false), list(d))
        // delete removes the folder together with what is left in it.
        assertEquals(true, r { deleteByJs(d, it) })
        assertEquals(false, r { isFileExistsByJs(d, it) })
    }
}
