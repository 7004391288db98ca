/*
 * Holds optional success, fail and complete callbacks that the audio-focus functions call, each
 * with one result object.
 */
package uts.sdk.modules.XFAudioFocusUTS

import io.dcloud.uts.UTSObject

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
open class AudioFoucusOptions(
    // 成功提示的回调
    open var success: ((res:Any) -> Unit)? = null,
    // 失败时提示的回调
    open var fail: ((res:Any) -> Unit)? = null,
    // 最后执行的回调
    open var complete: ((res:Any) -> Unit)? = null,
) : UTSObject() {}
