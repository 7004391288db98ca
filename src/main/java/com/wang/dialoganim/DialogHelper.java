/*
 * Builds a loading dialog from a fixed layout, then restyles its background, spinner, text and
 * sizes through setters. The constructor inflates the layout and caches the views, and every
 * setter uses those cached views. Each size argument goes through convertHtmlPxToAndroidPx, which
 * multiplies it by screen density, so the values act as density-independent pixels. Color
 * arguments are strings parsed by Color.parseColor, which throws on an unrecognized format.
 */
package com.wang.dialoganim;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogHelper {

    public static class MyDialog extends Dialog{
        Context mContext;
        RelativeLayout mContent;
        View mBg;
        LinearLayout mDataLL;
        AVLoadingIndicatorView mAvi;
        TextView mTv;
        public MyDialog(Context context) {
            super(context, R.style.CustomDialog);
            this.mContext=context;
            // setContentView must come before the findViewById calls, or they return null.
            setContentView(R.layout.dialog_layout1);
            mContent = findViewById(R.id.content);
            mBg = findViewById(R.id.bg);
            mDataLL = findViewById(R.id.data_ll);
            mAvi = findViewById(R.id.av);
            mTv = findViewById(R.id.tv);
        }

        //设置背景
        public void setBg(String bgcolor, int bgradius, float bgalpha) {
            // The radius is density-scaled like every other size, and View.setAlpha expects 0 to
            // 1.
            mBg.setBackground(getSoldRadiusBg(Color.parseColor(bgcolor), convertHtmlPxToAndroidPx(bgradius)));
            mBg.setAlpha(bgalpha);
        }

        /*
        设置动画
         */
        public void setAnimName(String anim, String anim_color) {
            mAvi.setIndicator(anim);
            mAvi.setIndicatorColor(Color.parseColor(anim_color));
        }

        public void setContentSize(int width, int height) {
            // The data container and the outer content get the same scaled size; setLayoutParams
            // is called again so the change triggers a relayout.
            ViewGroup.LayoutParams lp = mDataLL.getLayoutParams();
            lp.width = convertHtmlPxToAndroidPx(width);
            lp.height = convertHtmlPxToAndroidPx(height);
            mDataLL.setLayoutParams(lp);

            ViewGroup.LayoutParams p = mContent.getLayoutParams();
            p.width = convertHtmlPxToAndroidPx(width);
            p.height = convertHtmlPxToAndroidPx(height);
            mContent.setLayoutParams(p);
        }

        public void setAnimSize(int anim_size) {
            // Both dimensions get the same value, so the spinner stays square.
            ViewGroup.LayoutParams p = mAvi.getLayoutParams();
            p.width = convertHtmlPxToAndroidPx(anim_size);
            p.height = convertHtmlPxToAndroidPx(anim_size);
            mAvi.setLayoutParams(p);
        }

        public void setTextMarign(int marginTop){
            LinearLayout.LayoutParams p= (LinearLayout.LayoutParams) mTv.getLayoutParams();
            // marginTop is in html px like the other sizes, and the cast requires mTv's parent to
            // be a LinearLayout.
            p.topMargin=convertHtmlPxToAndroidPx(marginTop);
            mTv.setLayoutParams(p);
        }

        //得到圆角矩形的纯色背景
        public  GradientDrawable getSoldRadiusBg(int color,float radius){
            GradientDrawable gd=new GradientDrawable();//创建drawable
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(radius);
            gd.setColor(color);
            return gd;
        }

        public void setText(String text, String text_color, int text_size) {
            mTv.setText(text);
            mTv.setTextColor(Color.parseColor(text_color));
            // Setting the unit to raw pixels keeps the user's font scale out, so 14 on a density 3
            // screen gives exactly 42 px.
            mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertHtmlPxToAndroidPx(text_size));//这里的字体大小是px
        }

        /**
         * 转换html的px为andorid的px
         * @param pxValue html的px
         * @return andorid的px
         */
        public int convertHtmlPxToAndroidPx(int pxValue) {
            float scale = mContext.getResources().getDisplayMetrics().density;
            // For example, 15 at density 1.5 gives 22.5, which Math.round turns into 23.
            return Math.round(pxValue * scale);
        }
    }



}
