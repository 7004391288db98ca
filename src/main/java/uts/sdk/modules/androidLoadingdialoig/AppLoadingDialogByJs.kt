/*
 * Re-exposes each AppLoadingDialog operation under a ByJs name, passing arguments through
 * unchanged. The dialog methods therefore keep the parent's behaviour of queuing work on the main
 * dispatcher and returning at once.
 */
package uts.sdk.modules.androidLoadingdialoig

/**
 * Forwarding both flags means that constructing this class also schedules creation of the dialog.
 */
open class AppLoadingDialogByJs(
    cancelable: Boolean,
    canceledOnTouchOutside: Boolean
):AppLoadingDialog(
    cancelable,
    canceledOnTouchOutside)
{

    //显示对话框
    open fun showByJs(){
        show()
    }

    //关闭对话框
    open fun dismissByJs(){
        dismiss()
    }
    //设置对话框背景及其他属性
    open fun setBgByJs(color: String, radis: Number,alpha:Number){
        setBg(color,radis,alpha)
    }

    open fun setAnimNameByJs(name: String,color:String){
        setAnimName(name,color)
    }
    // 设置对话框内容的width和height(单位html px)
    open fun setContentSizeByJs(w: Number, h: Number){
        setContentSize(w,h)
    }
    // 设置对话框动画内容的width(单位html px)
    open fun setAnimSizeByJs(w: Number){
        setAnimSize(w)
    }
    // 设置文本与动画内容的间隔(单位html px)
    open fun setTextMarignByJs(marign:Number){
        setTextMarign(marign)
    }
    // 设置对话框内文本的属性
    open fun setTextByJs(text: String, color: String, size: Number){
        setText(text,color,size)
    }
    //将html px 转为Android px的数值
    open fun convertHtmlPxToAndroidPxByJs(htmlPx: Number):Number{
        // Unlike the other ByJs methods, this returns its value synchronously, computed on the
        // caller's thread.
        return convertHtmlPxToAndroidPx(htmlPx)
    }
}
