/*
 * Shows one shopping cart line with a title, a price and a count stepper, and answers the
 * stepper's checks from a cart presenter. getPresenter builds that presenter through
 * createPresenter, which attaches this view and keeps it in the presenter field. The widget's
 * canIncrease and canDecrease callbacks return that presenter's increase and decrease results, so
 * the presenter must exist before the stepper is used. The remaining setters only fill the title,
 * price and count views.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.presenter.Presenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.cart.CartItemView;
import com.fenvolin.qualator.buyer.presenter.lifeservice.cart.CartPresenter;
import com.fenvolin.qualator.buyer.widget.CountAddAndReduceWidget;
import com.fenvolin.qualator.buyer.widget.CountChangeListener;

public class CartListItem extends AbstractBaseRelativeView implements CartItemView,CountChangeListener{

    /**
     * 华丽分割线_______________________________________________
     * 各种view
     */

    private TextView titleText;                 //商品标题
    private TextView priceText;                 //价格信息
    private CountAddAndReduceWidget countWidget;//数量变化

    /**
     * 华丽分割线______________________________________________
     * 临时变量
     */
    private CartPresenter presenter;            //presenter

    @Override
    protected Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * 华丽分割线_______________________________________________
     * 构造函数
     */

    public CartListItem(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        //读取布局文件
        View.inflate(context, 2130903123, this);
        //初始化各个view
        titleText = (TextView)findViewById(R.id.shopping_cart_title_text_view);
        priceText = (TextView)findViewById(R.id.shopping_cart_price_text_view);
        countWidget = (CountAddAndReduceWidget)findViewById(R.id.shopping_cart_count_layout);

        // Registering this as the listener routes the widget's plus and minus checks to
        // canIncrease and canDecrease below.
        countWidget.setCountChangeListener(this);
    }

    /**
     * 华丽分割线_______________________________________________
     * 对外接口
     */

    protected CartPresenter createPresenter() {
        // Each call makes a new presenter and replaces the field, so the last one created is the
        // one the stepper talks to.
        presenter = new CartPresenter();
        presenter.attachView(this);
        return presenter;
    }

    //数量接口
    @Override
    public void setCount(int count) {
        countWidget.setCount(count);
    }
    @Override
    public boolean canIncrease(View view) {
        return presenter.increase();
    }
    @Override
    public boolean canDecrease(View view) {
        return presenter.decrease();
    }
    //标题
    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }
    //价格
    @Override
    public void setPrice(String price) {
        priceText.setText(price);
    }
    //库存
    @Override
    public void setCountLimit(int oneItemLimit) {
        countWidget.setCount(oneItemLimit);
    }
}
