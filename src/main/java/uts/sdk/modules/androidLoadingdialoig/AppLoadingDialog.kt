/*
 * Wraps a DialogHelper.MyDialog and posts every dialog operation, including its creation, to the
 * "main" dispatcher, so callers may invoke these methods from any thread and each returns before
 * the dialog changes. The constructor schedules creation and each later method dereferences dialog
 * with !!, so each method needs that creation task to have run before its own task. Number
 * arguments are cut to Int (alpha to Float) before being passed on.
 */
package uts.sdk.modules.androidLoadingdialoig

import com.wang.dialoganim.DialogHelper
import io.dcloud.uts.UTSAndroid

open class AppLoadingDialog(
    cancelable : Boolean,
    canceledOnTouchOutside:Boolean
) {

    /**
     * Stays null until the creation task in init has run on the main dispatcher.
     */
    open var dialog:DialogHelper.MyDialog?=null

    init {
        // Creating the dialog needs a current uni activity: if getUniActivity() returns null, the
        // !! throws on the main dispatcher, not in the caller's constructor.
        UTSAndroid.getDispatcher("main").async {
            dialog=DialogHelper.MyDialog(UTSAndroid.getUniActivity()!!)
            dialog!!.setCancelable(cancelable)
            dialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
    }


    //显示对话框
    open fun show(){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.show()
        }
    }
    //关闭对话框
    open fun dismiss(){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.dismiss()
        }
    }
    open fun setBg(color:String,radis:Number,alpha:Number){
        UTSAndroid.getDispatcher("main").async {
            // toInt() truncates, so a radius of 8.9 becomes 8.
            dialog!!.setBg(
                color,
                radis.toInt(),
                alpha.toFloat()
            )
        }
    }
    open fun setAnimName(name:String,color:String){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.setAnimName(name, color)
        }
    }
    open fun setContentSize(w: Number, h: Number){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.setContentSize(w.toInt(), h.toInt())
        }
    }

    open fun setAnimSize(w: Number){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.setAnimSize(w.toInt())
        }
    }

    open fun setTextMarign(marign:Number){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.setTextMarign(marign.toInt())
        }
    }
    open fun setText(text: String, color: String, size: Number){
        UTSAndroid.getDispatcher("main").async {
            dialog!!.setText(text, color, size.toInt())
        }
    }
    /**
     * Runs on the caller's thread, not the main dispatcher. It scales by the density of the activity
     * the dialog is built for, as the dialog does, so it needs no dialog yet.
     */
    open fun convertHtmlPxToAndroidPx(htmlPx: Number):Number{
        // htmlPx is truncated before scaling: 10.7 becomes 10, and at density 2.75 this gives
        // 27.5, which rounds to 28.
        return Math.round(htmlPx.toInt() * UTSAndroid.getUniActivity()!!.resources.displayMetrics.density)
    }
}
