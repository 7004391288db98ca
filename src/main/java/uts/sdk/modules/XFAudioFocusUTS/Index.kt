/*
 * Requests and abandons system audio focus for the app, and reports the outcome through
 * AudioFoucusOptions callbacks. addAudioFoucus calls setFocusChange, which stores a new listener
 * in the shared focusChangeListener and requests gain focus; the grant result picks success or
 * fail. That stored listener later repeats success and complete on each focus change, and
 * removeAudioFoucus abandons focus through it. The ByJs variants wrap JSON-object callbacks into
 * options and delegate.
 */
package uts.sdk.modules.XFAudioFocusUTS

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.numberEquals

/**
 * Replaced by each setFocusChange call and read by delFocusChange.
 */
var focusChangeListener:IOnAudioFocusChangeListener? = null

/**
 * Codes are the AudioManager focus-change values.
 */
fun getFocusDescription(code: Number): String{
    if (numberEquals(code, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)) {
        return "暂时失去AudioFocus，但是可以继续播放，不过要在降低音量"
    } else if (numberEquals(code, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
        return "暂时失去AudioFocus"
    } else if (numberEquals(code, AudioManager.AUDIOFOCUS_GAIN)) {
        return "获得了AudioFocus"
    } else if (numberEquals(code, AudioManager.AUDIOFOCUS_LOSS)) {
        return "失去了AudioFocus"
    }
    // Any other code, e.g. 2 for AUDIOFOCUS_GAIN_TRANSIENT, lands here.
    return "其他事件类型"
}
fun setFocusChange(options:AudioFoucusOptions):Number{
    val am:AudioManager = UTSAndroid.getAppContext()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    
    // The listener keeps these options, so their success and complete also fire on later focus
    // changes.
    focusChangeListener = IOnAudioFocusChangeListener(options)
    // API 26+ requests focus through an AudioFocusRequest
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setOnAudioFocusChangeListener(focusChangeListener!!)
        .build()
        return am.requestAudioFocus(request)
    } else {
        return am.requestAudioFocus(focusChangeListener!!,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN)
    }
}
fun delFocusChange(){
    val am: AudioManager = UTSAndroid.getAppContext()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // With no stored listener, nothing is abandoned.
    if (focusChangeListener != null) {
        am.abandonAudioFocus(focusChangeListener!!)
    }
}
val removeAudioFoucus = fun (options:AudioFoucusOptions){
    delFocusChange()
    // Success is reported with an empty object whether or not a listener existed.
    options.success?.invoke(UTSJSONObject())
    
    options.complete?.invoke(UTSJSONObject())
}
fun addAudioFoucus(options:AudioFoucusOptions) {
    val data = setFocusChange(options)
    // AUDIOFOCUS_REQUEST_GRANTED equals AUDIOFOCUS_GAIN (1), so focusName gives the gained text;
    // anything else goes to fail.
    if (numberEquals(data, AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
        val res = object : UTSJSONObject() {
            var focusChange: Number = data
            var focusName: String = getFocusDescription(data)
        }
        options.success?.invoke(res)
        options.complete?.invoke(res)
    } else {
        // Any result other than granted, such as failed (0), ends here with an empty object.
        options.fail?.invoke(UTSJSONObject())
        options.complete?.invoke(UTSJSONObject())
    }
}

fun addAudioFoucusByJs(options:AudioFoucusOptionsJSONObject) {
    // Each lambda forwards to the matching JSON-object callback; a null callback is skipped.
    addAudioFoucus(AudioFoucusOptions(success = {res ->
        options.success?.invoke(res)
    },fail = { res ->
         options.fail?.invoke(res)
    },complete= {res ->
        options.complete?.invoke(res)
    }))
}
fun removeAudioFoucusByJs(options:AudioFoucusOptionsJSONObject) {
    removeAudioFoucus(AudioFoucusOptions(success = {res ->
        options.success?.invoke(res)
    },fail = {res ->
         options.fail?.invoke(res)
    },complete = { res ->
        options.complete?.invoke(res)
    }
    ))
}
