/*
 * A tappable bar shown when the item cannot be bought, for example outside its sales area. It
 * inflates its layout into itself. Any tap on it opens the delivery address list through the goods
 * adapter and logs a "change_address" click.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.GoodsDetailAdapter;

/**
 * 因销售区域或其他原因，商品不能被购买时显示
 *
 */
public class GoodsNoSoldInPlaceBar extends FrameLayout {

    /**
     * 商品module
     */
    private GoodsDetailAdapter goodsModule;

    public GoodsNoSoldInPlaceBar(Context context) {
        super(context);
        inflateLayout();
        bindClickListener();
    }

    public GoodsNoSoldInPlaceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        bindClickListener();

    }

    public GoodsNoSoldInPlaceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        bindClickListener();
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListener() {
        // The listener covers the whole bar and calls goodsModule directly, so setGoodsModule must
        // be called before the bar can be tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件
                // 跳转收货地址列表
                goodsModule.openDeliveryAddress();
                WDUT.commitClickEvent("change_address");
            }
        });
    }

    /**
     *  加载XML布局
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_no_sold_bar, this);
    }

    public void setGoodsModule(GoodsDetailAdapter goodsModule) {
        this.goodsModule = goodsModule;
    }
}
