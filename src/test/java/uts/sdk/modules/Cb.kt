package uts.sdk.modules

import io.dcloud.uts.UTSCallback
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// A JS callback as the host gives it: keeps each call's first argument for the test.
class Cb : UTSCallback() {
    private val q = LinkedBlockingQueue<List<Any?>>()
    override fun invoke(vararg args: Any?) { q.add(args.toList()) }
    fun next(): Any? = q.poll(5, TimeUnit.SECONDS)!![0]
    fun none() = q.isEmpty()
}

// Reads a property of the plug-ins' anonymous result objects.
fun Any.field(n: String): Any? = javaClass.getDeclaredField(n).let { it.isAccessible = true; it.get(this) }
