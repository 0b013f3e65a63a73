/*
 * Builds a horizontal row of product tags from a CommonTag list. A showType of "0" makes a small
 * red text tag from title. Any other non-empty showType makes an image tag loaded from logo. Tags
 * missing the needed field are skipped. setData clears the previous tags before adding new ones,
 * so the view can be reused for another product.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.WDBImageView;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * 商品项标签容器
 */

public class ShopItemTagsContainerView extends LinearLayout {
    public ShopItemTagsContainerView(Context context) {
        super(context);
        init();
    }

    public ShopItemTagsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * A null or empty list only hides the row, leaving any earlier tag views in place.
     */
    public void setData(List<WeiShopCommodityBean.CommonTag> data) {
        if (data == null || data.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Existing tags are removed before the loop, so repeated calls rebuild the row instead of
        // appending to it.
        removeAllViewsInLayout();
        for (int i = 0; i < data.size(); i++) {
            // i is the position in the input list, not the count of tags added, so skipped entries
            // still use up a position.
            addTag(i, data.get(i));
        }

        setVisibility(VISIBLE);
    }

    private void addTag(int pos, WeiShopCommodityBean.CommonTag tag) {
        if (tag == null || TextUtils.isEmpty(tag.showType)) {
            return;
        }

        if (tag.showType.equals("0")) {
            // 文本标签
            if (TextUtils.isEmpty(tag.title)) {
                return;
            }

            TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.bg_shop_item_tag);
            textView.setPadding(AppUtil.DensityUtil.dip2px(getContext(), 2), 0,
                    AppUtil.DensityUtil.dip2px(getContext(), 2), 0);
            textView.setTextColor(getResources().getColor(R.color.wdb_red00));
            textView.setTextSize(11);
            textView.setText(tag.title);
            applyLayoutParams(textView, pos);
            addView(textView);
        } else {
            // 图片标签
            if (TextUtils.isEmpty(tag.logo)) {
                return;
            }
            // The view is created with the application context rather than this view's context.
            WdImageView imageView = new WDBImageView(AppUtil.getAppContext());
            imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            applyLayoutParams(imageView, pos);

            // 按图片宽高比设置，默认值 3.6666667
            float bili=3.6666667f;
            // The ratio for the logo is inverted before use. For the fallback 3.6666667, that
            // gives a rate of about 0.2727.
            float rate=1f/WDBImageRadioUtils.getImageRatio(tag.logo, bili);
            imageView.setAspectRatio(rate);

            imageView.load(tag.logo);
            addView(imageView);
        }
    }

    /**
     * Text tags wrap their content both ways. Image tags wrap in width and are 15 dp high. Every
     * position except 0 gets a 5 dp left margin, so a tag that follows a skipped first entry still
     * has the gap.
     */
    public void applyLayoutParams(View view, int pos) {
        LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                view instanceof TextView ? LinearLayout.LayoutParams.WRAP_CONTENT : AppUtil.DensityUtil.dip2px(getContext(), 15));
        if (pos != 0) {
            imgLayoutParam.setMargins(AppUtil.DensityUtil.dip2px(getContext(), 5), 0, 0, 0);
        }
        view.setLayoutParams(imgLayoutParam);
    }
}
