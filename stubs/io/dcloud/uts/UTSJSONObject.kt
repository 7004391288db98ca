// Stand-in for the UTS runtime's UTSJSONObject (the runtime is not served): the plug-ins subclass it
// anonymously with their own properties.
package io.dcloud.uts

open class UTSJSONObject
