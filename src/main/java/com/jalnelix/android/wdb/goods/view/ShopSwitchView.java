/*
 * Shows a shop's logo and name as a tappable bar that opens a URL and moves up and down in step
 * with a list's scrolling. bindShop sets the click target, loads the logo and name, and records
 * the view's RelativeLayout top margin. setBindRecycleView adds a scroll listener that adds up
 * vertical scroll and sets the top margin to the recorded value minus that total. bindShop needs
 * RelativeLayout params to be present, and scrolling moves nothing until it has run.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.widget.ReportRecycleView;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Description:
 * 商品详情页 -> 切换店铺
 */

public class ShopSwitchView extends FrameLayout {

    private WdImageView logoImage;

    private TextView nameView;

    private RecyclerView recycleView;

    private RelativeLayout.LayoutParams layoutParams;

    /**
     * The top margin at bind time, used as the baseline that the scroll offset is subtracted from.
     */
    private int originalTopMargin;

    /**
     * Running sum of dy over scroll events. bindShop does not reset it.
     */
    private int scrollOffset = 0;

    public ShopSwitchView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ShopSwitchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_switch_shop_layout, this);
        setBackground(getResources().getDrawable(R.drawable.wdb_goods_bg_switch_shop));
        logoImage = findViewById(R.id.shop_logo_img);
        nameView = findViewById(R.id.shop_name);
    }

    public void bindShop(String shopLogo, String shopName, final String jumpUrl) {
        // Each call replaces the click listener, so only the latest jumpUrl is opened.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridClient.request(v.getContext(), jumpUrl);
            }
        });
        logoImage.load(shopLogo);
        nameView.setText(shopName);

        // The cast needs a RelativeLayout parent. Null params would make the next line throw.
        layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        originalTopMargin = layoutParams.topMargin;
    }

    /**
     * 设置控件跟随滚动控件上下滚动
     *
     * @param recyclerView 跟随的滚动列表
     */
    public void setBindRecycleView(ReportRecycleView recyclerView) {
        this.recycleView = recyclerView;
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutParams == null) {
                    return;
                }
                // Example: with an original margin of 200, scrolls of 30 and then 50 give offsets
                // 30 and 80, so margins of 170 and 120. Scrolling back lowers the offset again.
                // Scroll events before bindShop return early and are not counted.
                scrollOffset += dy;
                layoutParams.topMargin = originalTopMargin - scrollOffset;
                // Setting the params again makes the parent lay the view out at the new margin.
                ShopSwitchView.this.setLayoutParams(layoutParams);
            }
        });
    }
}
