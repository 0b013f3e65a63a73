/*
 * Renders one coffee shop commodity row with a title, a price and a count stepper, and answers the
 * stepper's increase and decrease checks from a coffee shop presenter. getPresenter returns a
 * fresh CoffeeShopPresenter from createPresenter. canIncrease and canDecrease read the inherited
 * basePresenter field instead, so they depend on that field holding a CoffeeShopPresenter.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.presenter.Presenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.coffeeshop.CoffeeShopItemView;
import com.fenvolin.qualator.buyer.presenter.lifeservice.coffeeshop.CoffeeShopPresenter;
import com.fenvolin.qualator.buyer.widget.CountAddAndReduceWidget;
import com.fenvolin.qualator.buyer.widget.CountChangeListener;

public class CoffeeShopDetailCommodityItem extends AbstractBaseRelativeView implements CoffeeShopItemView, CountChangeListener {

    /**
     * 华丽分割线_______________________________________________
     * 各种view
     */
    private TextView titleText;//商品标题
    private TextView priceText;//价格信息
    private CountAddAndReduceWidget countWidget;//加减控制

    @Override
    protected Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * 华丽分割线_______________________________________________
     * 构造函数
     */


    public CoffeeShopDetailCommodityItem(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Top padding is read from a dimension resource in pixels. Left, right and bottom are set
        // to zero, which replaces any padding the view already had.
        this.setPadding(0, getResources().getDimensionPixelSize(2131099695), 0, 0);
        //加载布局文件
        View.inflate(context, 2130903135, this);
        //初始化view
        titleText = (TextView) findViewById(R.id.coffeeshop_entry_item_title);
        priceText = (TextView) findViewById(R.id.coffeeshop_entry_item_price);
        countWidget = (CountAddAndReduceWidget) findViewById(R.id.coffeeshop_add_and_reduce_widget);

        // With this as the listener, the widget's increase and decrease checks reach canIncrease
        // and canDecrease.
        countWidget.setCountChangeListener(this);
    }

    /**
     * 华丽分割线_______________________________________________
     * 对外接口
     */


    protected CoffeeShopPresenter createPresenter() {
        // Unlike the cart row, no view is attached to the new presenter here.
        return new CoffeeShopPresenter();
    }
    //数量接口
    @Override
    public void setCount(int count) {
        countWidget.setCount(count);
    }
    @Override
    public boolean canIncrease(View view) {
        // The cast throws ClassCastException if basePresenter holds any other presenter type. The
        // boolean from increase is handed back to the widget unchanged.
        return ((CoffeeShopPresenter)basePresenter).increase();
    }
    @Override
    public boolean canDecrease(View view) {
        return ((CoffeeShopPresenter)basePresenter).decrease();
    }
    //设置标题
    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }
    //设置价格
    @Override
    public void setPrice(String price) {
        priceText.setText(price);
    }
    //设置库存
    @Override
    public void setCountLimit(int oneItemLimit) {
        countWidget.setCount(oneItemLimit);
    }
}
