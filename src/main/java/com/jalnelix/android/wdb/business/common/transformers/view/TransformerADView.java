/*
 * A frame layout that shows one ad either as an image or as an H5 page, switching between a
 * TransformImgView and a TransformWebView inflated from its layout. renderImage and renderWebView
 * choose which child is visible and mark the view as loading. exposeIfNeed ends loading and
 * replays an exposure that expose deferred while loading was true. remove hides the view and
 * notifies the RemoveListener, and the web view's dismiss signal goes through the same path.
 */
package com.jalnelix.android.wdb.business.common.transformers.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.business.common.transformers.listener.BannerClickListener;
import com.jalnelix.android.wdb.business.common.transformers.listener.RemoveListener;
import com.jalnelix.android.wdb.business.common.transformers.listener.RenderWebViewListener;
import com.jalnelix.android.wdb.compat.R;

/**
 * 公用的缩胀视图
 */

public class TransformerADView extends FrameLayout {
    TransformImgView mImageViewContain;
    TransformWebView mTransformWebViewContain;
    String spm;
    String codeName;
    RemoveListener removeListener;
    /**
     * Set by expose while loading and consumed once by exposeIfNeed.
     */
    private boolean needExpose = false;
    /**
     * True from renderImage or renderWebView until exposeIfNeed runs.
     */
    private boolean loading = false;

    public TransformerADView(Context context) {
        super(context);

        initView();
    }

    public TransformerADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TransformerADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_common_transform_ad_view, this);
        mImageViewContain = findViewById(R.id.img_transform);
        mTransformWebViewContain = findViewById(R.id.webview_transform);
        mTransformWebViewContain.setDismissListener(new TransformWebView.DismissListener() {
            @Override
            public void onDismiss() {
                // Hides the view first; remove then notifies the RemoveListener and hides it
                // again.
                setVisibility(GONE);
                remove();
            }
        });
    }

    public void onCreate(String spm) {
        this.spm = spm;
    }

    public void remove() {
        if (removeListener != null) {
            removeListener.remove();
        }
        setVisibility(GONE);
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getCodeName() {
        return codeName;
    }

    public RemoveListener getRemoveListener() {
        return removeListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * While loading, the call only records needExpose, so that exposeIfNeed replays the exposure
     * once loading ends.
     */
    public void expose() {
        // 只有在正在reload的时候，才允许外部的等待expose
        if (loading) {
            // 标记，等待加载完成后再曝光
            needExpose = true;
            return;
        }
    }

    public void renderImage(String imgUrl, String linkUrl) {
        mImageViewContain.setVisibility(VISIBLE);
        mTransformWebViewContain.setVisibility(GONE);
        mImageViewContain.rendImageView(imgUrl, linkUrl);
        requestLayout();
        // Loading is marked after the image request is issued, so any expose arriving from now on
        // is deferred.
        loading = true;
    }

    public void setSupportAnimation(Boolean isAnim){
        // Animation is forced off on API levels 24 and 25, whatever the caller passes.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
            isAnim = false;
        }
        if(mTransformWebViewContain != null){
            mTransformWebViewContain.setSupportAnimation(isAnim);
        }
    }

    public void setImageViewPadding(int left, int top, int right, int bottom) {
        mImageViewContain.setPadding(left, top, right, bottom);
    }

    public void renderWebView(String url) {
        mImageViewContain.setVisibility(GONE);
        mTransformWebViewContain.setVisibility(VISIBLE);
        mTransformWebViewContain.transformLoadUrl(url);
        loading = true;
    }

    public void refreshWebView() {
        // Delegates to TransformWebView.refresh, which does nothing if no URL was loaded and
        // otherwise hides the page until it reports a new height; loading is left unchanged.
        mTransformWebViewContain.refresh();
    }

    public void exposeIfNeed() {
        // loading is cleared before expose runs again; otherwise expose would just set needExpose
        // once more instead of going on.
        loading = false;

        // 加载完成了，曝光一下
        if (needExpose) {
            needExpose = false;
            expose();
        }
    }

    public void setRenderWebViewListener(RenderWebViewListener renderWebViewListener) {
        mTransformWebViewContain.setRenderWebViewListener(renderWebViewListener);
    }

    public void setWebViewBgColor(int color) {
        mTransformWebViewContain.setBackgroundColor(color);
    }

    public void setBannerClickListener(BannerClickListener bannerClickListener) {
        mImageViewContain.setBannerClickListener(bannerClickListener);
    }
}
