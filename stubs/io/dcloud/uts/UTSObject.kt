// Stand-in for the UTS runtime's UTSObject (the runtime is not served): the open base class of UTS types.
package io.dcloud.uts

open class UTSObject
