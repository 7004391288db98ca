// Stand-in for the UTS runtime's UTSCallback (the runtime is not served): the host's JS callback.
package io.dcloud.uts

abstract class UTSCallback {
    // The slot in which the ByJs wrappers cache the Kotlin function they made for this callback.
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}
