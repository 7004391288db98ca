// Stand-in for the UTS runtime's number helpers (the runtime is not served).
package io.dcloud.uts

object UTSNumber {
    fun from(value: Number): Number = value
}

// Compares two numbers by value, so 1 and 1.0 are equal.
fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()
