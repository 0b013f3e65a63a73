/*
 * Hosts the magazine poster and scales it to fill this view's width. onMeasure scales the inner
 * share view from its top-left corner by this width over the poster width. It then shifts the
 * poster down past a 30dp top band and, when the scaled poster is shorter than the space left
 * above a 191dp bottom band, centres it in that space.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;

/**
 * 杂志分享大图Scroll
 * 将原始的区域按比例缩放以铺满当前空间
 */

public class MagazineScrollView extends FrameLayout {
    private final MagazineShareView shareView;
    /**
     * 一些头部与底部的布局，用以响应不同分辨率下的截图问题，不属于分享图区域
     * top: 分享item顶部白色留白区域需要+30
     * bottom: 分享底部区域-191
     */
    private final int bottomHeight;
    private final int topPadding;

    public MagazineScrollView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.wdb_share_poster_magazine_scroll, this, true);
        shareView = findViewById(R.id.magazine_scroll_content);
        bottomHeight = (int) ScreenUtils.dpToPx(context, 191);
        topPadding = (int) ScreenUtils.dpToPx(context, 30);
    }

    public void setData(MagazineTemplateModel.MagazineTemplateBean data) {
        shareView.setData(data);
    }

    public void markPostView() {
        shareView.setTag("poster");
    }

    public void clearPostView() {
        shareView.setTag(null);
    }

    /**
     * 返回对接分享图绘制的最内部的分享图，用以绘图操作
     */
    public MagazineShareView getShareView() {
        return shareView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The poster width is the screen width set in MagazineShareView. Example: a width of 1080
        // over a poster width of 720 gives scale 1.5, so a poster 1000 high becomes 1500.
        float scale = width * 1F / shareView.getPosterWidth();
        shareView.setScaleX(scale);
        shareView.setScaleY(scale);
        shareView.setPivotY(0);
        shareView.setPivotX(0);

        // scale后的真实高度
        float scaleHeight = shareView.getPosterHeight() * scale;
        int centerHeight = height - bottomHeight - topPadding;

        // Example: height 2340 with bands of 90 and 573 px leaves 1677. A 1500 poster is shifted
        // by 90 + 88.5, while one taller than 1677 sits at 90 and runs into the bottom band.
        if (scaleHeight < centerHeight) {
            shareView.setTranslationY(topPadding + (centerHeight - scaleHeight) * 0.5f);
        } else {
            shareView.setTranslationY(topPadding);
        }
    }

}
