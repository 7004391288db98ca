/*
 * Holds the material of one native ad (title, description, image and video sizes, logo and icon
 * links, bitmaps, a price) in private fields that callers fill through setters and read through
 * getters. Producing and binding the ad view is left to subclasses through abstract methods. Of
 * the MediaExtraInfo overrides, getECPM returns the stored ecpm, while the other three only
 * forward to the interface defaults. handleBindView is a helper a subclass can call to wrap the
 * caller's ad container in its own container, in the container's former slot in its parent or,
 * with no parent, inside it. No setter depends on another, so they may run in any order.
 */
package com.fl.saas.common.pojo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fl.saas.base.widget.AdInfo;
import com.fl.saas.common.util.ViewHelper;
import com.fl.saas.config.utils.LogcatUtil;
import com.fl.saas.ydsdk.api.MediaExtraInfo;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class InnerNativePoJo implements MediaExtraInfo {
    /**
     * Numeric fields start at 0 and the string, list and bitmap fields at null until their setter
     * runs. Setters store values as given, with no range check.
     */
    private int imgWidth;
    private int imgHeight;
    private double videoDuration;
    private int videoWidth;
    private int videoHeight;
    private int videoOrientation;
    /**
     * Backs getECPM and setECPM, and is the only field that an overridden MediaExtraInfo method
     * reads.
     */
    private int ecpm;
    private String adOriginName;
    private String acType;
    private String title;
    private String desc;
    private String imgUrl;
    private String adLogoUrl;
    private Bitmap adLogoBitmap;
    private String iconUrl;
    private List<String> imgList;
    private String btnText, appPage;
    private Bitmap cornerMark;//角标icon

    /**
     * Delegates to MediaExtraInfo's default. biddingResultUpload and getAdInfo below do the same
     * and add no behaviour here.
     */
    @Override
    public String getMaterialJson() {
        return MediaExtraInfo.super.getMaterialJson();
    }

    /**
     * Returns the value last given to setECPM, or 0 if none was, rather than the interface default
     * that the other overrides use.
     */
    @Override
    @Deprecated
    public int getECPM() {
        return ecpm;
    }

    @Override
    public void biddingResultUpload(boolean isWinAD, int winEcpm, int biddingLossReason) {
        MediaExtraInfo.super.biddingResultUpload(isWinAD, winEcpm, biddingLossReason);
    }

    @Override
    public AdInfo getAdInfo() {
        return MediaExtraInfo.super.getAdInfo();
    }

    @Deprecated
    public void setECPM(int ecpm) {
        this.ecpm = ecpm;
    }


    @Deprecated
    public String getAdOriginName() {
        return adOriginName;
    }

    @Deprecated
    public void setAdOriginName(String adOriginName) {
        this.adOriginName = adOriginName;
    }

    @Deprecated
    public String getAcType() {
        return acType;
    }

    @Deprecated
    public void setAcType(String acType) {
        this.acType = acType;
    }

    @Deprecated
    public String getBtnText() {
        return btnText;
    }

    @Deprecated
    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    @Deprecated
    public String getAppPage() {
        return appPage;
    }

    @Deprecated
    public void setAppPage(String appPage) {
        this.appPage = appPage;
    }

    @Deprecated
    public Bitmap getCornerMark() {
        return cornerMark;
    }

    @Deprecated
    public void setCornerMark(Bitmap cornerMark) {
        this.cornerMark = cornerMark;
    }

    @Deprecated
    public int getImgWidth() {
        return imgWidth;
    }

    @Deprecated
    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    @Deprecated
    public int getImgHeight() {
        return imgHeight;
    }

    @Deprecated
    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    @Deprecated
    public double getVideoDuration() {
        return videoDuration;
    }

    @Deprecated
    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    @Deprecated
    public int getVideoWidth() {
        return videoWidth;
    }

    @Deprecated
    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Deprecated
    public int getVideoHeight() {
        return videoHeight;
    }

    @Deprecated
    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Deprecated
    public int getVideoOrientation() {
        return videoOrientation;
    }

    @Deprecated
    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    @Deprecated
    public String getTitle() {
        return title;
    }

    @Deprecated
    public void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    public String getDesc() {
        return desc;
    }

    @Deprecated
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Deprecated
    public String getImgUrl() {
        return imgUrl;
    }

    @Deprecated
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Deprecated
    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    @Deprecated
    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }


    @Deprecated
    public Bitmap getAdLogoBitmap() {
        return adLogoBitmap;
    }

    @Deprecated
    public void setAdLogoBitmap(Bitmap adLogoBitmap) {
        this.adLogoBitmap = adLogoBitmap;
    }

    @Deprecated
    public String getIconUrl() {
        return iconUrl;
    }

    @Deprecated
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Deprecated
    public List<String> getImgList() {
        return imgList;
    }

    /**
     * The list reference itself is kept, so changes the caller later makes to it show through
     * getImgList.
     */
    @Deprecated
    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }



    /**
     * 获取渲染完成的view
     */
    @Deprecated
    public abstract View getAdView();

    /**
     * 渲染方法
     */
    @Deprecated
    public abstract void render();

    /**
     * 绑定可点击view
     */
    @Deprecated
    public abstract void bindClickViews(List<View> views);

    /**
     * 绑定广告展示view
     * @param vg 广告展示view容器
     */
    @Deprecated
    public abstract void bindViewGroup(ViewGroup vg);

    /**
     * 关闭广告
     */
    public void closeAd(){

    }


    //用容器 viewGroup 包裹 vg：vg 有父布局时替换其位置；否则把 vg 的子 view 移入同类新 view，放入容器后再加回 vg
    protected void handleBindView(Context context, ViewGroup vg, ViewGroup viewGroup) {
        // Any Throwable from the steps below is caught and only printed, so the caller gets no
        // signal and the views stay as far as the steps got.
        try {
            ViewParent parent = vg.getParent();
            if(parent != null){
                // Params and index are read first because they describe vg's slot, which viewGroup
                // must fill. Android's addView refuses a child that still has a parent, so vg must
                // be out of the parent before viewGroup.addView(vg). Example: vg at index 2 of a
                // LinearLayout with params P ends as viewGroup at index 2 with P, holding vg with
                // default params.
                ViewGroup.LayoutParams oldLp = vg.getLayoutParams();
                int index = ((ViewGroup) parent).indexOfChild(vg);
                ViewHelper.removeParent(vg);
                // vg ends up inside viewGroup. viewGroup takes vg's former index in the parent and
                // carries vg's old params.
                viewGroup.addView(vg);
                ((ViewGroup)parent).addView(viewGroup, index, oldLp);
                LogcatUtil.d("YdSDK-NativePoJo","  handleBindView vg parent is not empty");
            }else{
                // With no parent there is no slot to take, so the layers are built inside vg: vg
                // stays outermost, then viewGroup, then a new view vg1 holding vg's former
                // children.
                LogcatUtil.d("YdSDK-NativePoJo","handleBindView vg parent is empty");
                ViewGroup.LayoutParams oldLp = vg.getLayoutParams();
                List<View> childList = new ArrayList<View>();
                // Taking index 0 until none remain keeps the children in their original order in
                // childList. Each child must be removed before vg1 can take it.
                while(vg.getChildCount() > 0){
                    View view = vg.getChildAt(0);
                    vg.removeViewAt(0);
                    childList.add(view);
                }
                // getConstructor finds only a public constructor taking one Context. Without one
                // it throws, and that exception is only printed.
                Class clazz = vg.getClass();
                ViewGroup vg1 = null;
                try {
                    vg1 = (ViewGroup) clazz.getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Fallback when reflection failed, e.g. for a custom ViewGroup with no public
                // (Context) constructor: the children then go into a plain FrameLayout.
                if(vg1 == null){
                    LogcatUtil.e("自渲染view创建异常");
                    vg1 = new FrameLayout(context);
                }
                if(vg1 instanceof LinearLayout){
                    // The new view lays the children out as vg did. vg keeps its padding and stays
                    // outermost, so the padding still applies.
                    ((LinearLayout) vg1).setOrientation(((LinearLayout) vg).getOrientation());
                    // LinearLayout.getGravity exists only from API 24 (N). Below that, vg1 keeps
                    // its default gravity, while the orientation is still copied.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        ((LinearLayout) vg1).setGravity(((LinearLayout) vg).getGravity());
                    }
                }
                for(int i=0; i<childList.size(); i++){
                    // Each child's own LayoutParams are passed explicitly only when vg1 has
                    // exactly vg's class, since the params were made for that class. After the
                    // FrameLayout fallback the single-argument addView is used.
                    if(vg1.getClass() == vg.getClass()){
                        vg1.addView(childList.get(i), childList.get(i).getLayoutParams());
                    }else{
                        vg1.addView(childList.get(i));
                    }
                }
                try {
                    // oldLp was taken from vg, which had no parent, so it may be null or of a type
                    // viewGroup cannot take. If this addView throws, vg1 is added with the plain
                    // call instead.
                    viewGroup.addView(vg1, oldLp);
                } catch (Exception e) {
                    viewGroup.addView(vg1);
                    e.printStackTrace();
                }
                try {
                    // vg was emptied above, so viewGroup becomes its only child. oldLp is tried
                    // first, then the plain addView if that throws.
                    vg.addView(viewGroup, oldLp);
                } catch (Exception e) {
                    vg.addView(viewGroup);
                    e.printStackTrace();
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

}
