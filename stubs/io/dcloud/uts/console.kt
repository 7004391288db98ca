// Stand-in for the UTS runtime's console and string helpers (the runtime is not served).
package io.dcloud.uts

import android.util.Log

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }
}

fun String.toLowerCase(): String = lowercase()
