/*
 * Shows one recommended shop category as a tile with a background image, a group name and a shop
 * count, and opens that category when tapped. The constructor inflates the layout and looks up the
 * three child views, so setData can be called right after construction. setData fills the views
 * from a ShopSuggestCategory and installs the click handler, which routes with the category's ids
 * and commits a click event.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.ShopSuggestCategory;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 为你推荐的单个商店的分类，包括一个标签下面的左右滑动的商店分类存储对象
 */
public class ClassifyShopsItemView extends LinearLayout {

    /**
     * Kept for inflation, string formatting and the route call made from the click handler.
     */
    private Context context;
    private WdImageView backgroundView;  //分类背景图片
    private TextView nameView;  //分类名称
    private TextView numView;  //分类商店数量
    /**
     * Set only by setData with a non-null value and read at click time, so a tap always uses the
     * latest bound category.
     */
    private ShopSuggestCategory category;  //分类存储对象

    public ClassifyShopsItemView(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    //初始化分类背景，名称，商店数量控件
    private void initViews() {

        // Attaching to this view with true puts the inflated children directly under this
        // LinearLayout, which is why findViewById on this works right after.
        LayoutInflater.from(this.context).inflate(R.layout.wdb_shop_classify_item, this, true);

        backgroundView = findViewById(R.id.group_background);
        nameView = findViewById(R.id.shop_classify_name);
        numView = findViewById(R.id.shop_classify_num);
    }

    /**
     * 设置当前分类的数据，同时给当前分类的整个View添加一个点击事件
     *
     * @param category
     */
    public void setData(ShopSuggestCategory category) {

        // A null category changes nothing: the view keeps the image, texts and click listener from
        // the previous bind.
        if (category != null) {
            this.category = category;

            //分类的背景不存在或者不符合条件，则传入空地址
            if (this.category == null || this.category.getBaseShop() == null || TextUtils.isEmpty(this.category.getBaseShop().shopLogo)) {
                // Reached when the base shop is missing or its logo is empty; null goes to
                // ImageFetcher instead of a URL.
                ImageFetcher.load(backgroundView, null);
            } else {
                ImageFetcher.load(backgroundView, this.category.getBaseShop().shopLogo);
            }

            if (this.category == null || TextUtils.isEmpty(this.category.getGroupName())) {
                this.nameView.setText("");
            } else {
                this.nameView.setText(this.category.getGroupName());
            }

            // The shop count is checked as a string, so it is shown only when non-empty, and it is
            // substituted into the wdb_shop_classify_shop_num format.
            if (this.category == null || TextUtils.isEmpty(this.category.getShopNum())) {
                this.numView.setText("");
            } else {
                this.numView.setText(String.format(this.context.getResources().getString(R.string.wdb_shop_classify_shop_num), this.category.getShopNum()));
            }

            //给整个View设置一个点击事件，当用户点击意味着想进入详情
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each bind replaces the previous listener, but the listener reads the field
                    // at click time rather than capturing the argument.
                    if (ClassifyShopsItemView.this.category != null) {
                        WDBRoute.syveVan(context, ClassifyShopsItemView.this.category.getGroupId(),
                                ClassifyShopsItemView.this.category.getGroupName(), ClassifyShopsItemView.this.category.getUserId());
                        Map<String, String> params = new HashMap<String, String>();
                        // Only the group id goes with the shop_group click event; the name and
                        // user id are passed to the route call alone.
                        params.put("groupId", ClassifyShopsItemView.this.category.getGroupId());
                        WDUT.commitClickEvent("shop_group", params);
                    }
                }
            });
        }
    }
}
