// Stand-in for the UTS runtime's UTSAndroid (the runtime is not served): the host gives it its
// current activity through init; the plug-ins read the application and the activity, and post work
// to the main thread.
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UTSAndroid {
    private var uniActivity: Activity? = null

    // Called by the host (the example or a test) with the activity the plug-ins run in.
    fun init(activity: Activity) {
        uniActivity = activity
    }

    fun getAppContext(): Context? = uniActivity?.applicationContext

    fun getUniActivity(): Activity? = uniActivity

    fun getDispatcher(name: String): Dispatcher = Dispatcher(Looper.getMainLooper())

    class Dispatcher(looper: Looper) {
        private val handler = Handler(looper)

        fun async(action: () -> Unit) {
            handler.post(action)
        }
    }
}
