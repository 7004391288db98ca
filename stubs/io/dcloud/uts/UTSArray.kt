// Stand-in for the UTS runtime's UTSArray (the runtime is not served): a JS-style array.
package io.dcloud.uts

class UTSArray<T> : ArrayList<T>() {
    // Appends the items and answers the new length, as JS's push does.
    fun push(vararg items: T): Number {
        addAll(items)
        return size
    }
}
