/*
 * Displays one fast food commodity row with a logo, name, sold count, price and count stepper.
 * initView inflates the layout detached and lets ButterKnife fill the annotated fields from it. It
 * then wires the stepper to a FastFoodCountListener and adds the inflated tree as a child. The
 * presenter receives this view in its constructor, and getFastFoodPresenter and getPresenterView
 * return the inherited basePresenter cast to FastFoodShopPresenter.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.presenter.Presenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.CountAddAndReduceWidget;

public class FastFoodShopListItem extends AbstractBaseRelativeView implements FastFoodShopView {

    /**
     * 华丽分割线_______________________________________________
     * 各种view
     */
    @InjectView(R.id.wdb_commodity_logo) SimpleDraweeView wdbCommodityLogo;         //商品图片
    @InjectView(R.id.wdb_text_name) TextView textName;                              //商品名
    @InjectView(R.id.wdb_text_sold_count) TextView textSoldCount;                   //已售出的商品数量
    @InjectView(R.id.wdb_text_price) TextView textPrice;                            //价格文字
    @InjectView(R.id.count_add_and_reduce_widget)CountAddAndReduceWidget countWidget;//加减控制

    /**
     * 华丽分割线______________________________________________
     * 临时变量
     */
    private View itemView;


    @Override
    protected Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * 华丽分割线_______________________________________________
     * 构造函数
     */


    @Override
    public Presenter getPresenterView() {
        return getFastFoodPresenter();
    }

    public FastFoodShopListItem(Context context) {
        super(context);
    }

    protected FastFoodShopPresenter createPresenter() {
        return new FastFoodShopPresenter(this);
    }

    public FastFoodShopPresenter getFastFoodPresenter(){
        return (FastFoodShopPresenter) basePresenter;
    }


    @Override
    protected void initView(Context context) {
        //加载布局文件
        itemView = LayoutInflater.from(context).inflate(2130903078, null);
        ButterKnife.inject(this, itemView);
        //初始化各个view
        countWidget.setCountChangeListener(new FastFoodCountListener(this));

        addView(itemView);
    }

    /**
     * 华丽分割线_______________________________________________
     * 对外接口
     */

    //设置数量
    @Override
    public void setCount(int count) {
        countWidget.setCount(count);
    }
    //名字
    @Override
    public void setName(String name) {
        textName.setText(name);
    }
    //设置标题下面的文字
    @Override
    public void setPrice(String text) {
        textPrice.setText(text);
    }
    //设置已经售出的商品数量
    @Override
    public void setSoldCount(int count) {
        // count is passed as a format argument into a string resource. For example, 12 fills the
        // template's placeholder to produce the full label.
        textSoldCount.setText(AppUtil.getAppContext().getString(2131362152, count));
    }
    @Override
    public void setLogo(String url) {
        // A null or empty url hides the logo with GONE so it takes no space. Otherwise the image
        // is loaded and the view is shown.
        if (!TextUtils.isEmpty(url)) {
            ImageFetcher.load(wdbCommodityLogo, url);
            wdbCommodityLogo.setVisibility(VISIBLE);
        } else {
            wdbCommodityLogo.setVisibility(GONE);
        }
    }
}
