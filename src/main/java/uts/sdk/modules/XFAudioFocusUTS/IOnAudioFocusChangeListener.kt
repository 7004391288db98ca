/*
 * Forwards each system audio focus change to the stored options, passing the raw code and its text
 * from getFocusDescription.
 */
package uts.sdk.modules.XFAudioFocusUTS

import android.media.AudioManager
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSNumber

class IOnAudioFocusChangeListener(op:AudioFoucusOptions) : AudioManager.OnAudioFocusChangeListener {
    private var options:AudioFoucusOptions = op
	override fun onAudioFocusChange(focusChange: Int) {
        val res = object : UTSJSONObject() {
            var focusChange: Int = focusChange
            var focusName: String = getFocusDescription(UTSNumber.from(focusChange))
        }
        // Fail is never called here; success then complete run on every change.
        options.success?.invoke(res)
        options.complete?.invoke(res)
    }
}
