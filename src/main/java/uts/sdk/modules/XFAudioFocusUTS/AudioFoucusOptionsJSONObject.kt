package uts.sdk.modules.XFAudioFocusUTS

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 UTSJSONObject 形式的AudioFoucusOptions
 */
open class AudioFoucusOptionsJSONObject(
): UTSJSONObject() {
    /**
     * 成功提示的回调
     */
    open var success: UTSCallback? = null
    /**
     * 失败时提示的回调
     */
    open var fail: UTSCallback? = null
    /**
     * 最后执行的回调
     */
    open var complete: UTSCallback? = null
}
