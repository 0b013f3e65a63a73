/*
 * Shows one convenience store product row with an image, title, formatted subtitle, price, count
 * stepper and a divider. The stepper's increase and decrease checks go to the inherited
 * basePresenter, cast to ConvenienceStorePresenter. getPresenterView and getStorePresenter return
 * that same field, while getPresenter builds a fresh presenter through createPresenter.
 * hideDivider and showDivider let the owner of the row toggle the divider's visibility.
 */
package com.fenvolin.qualator.buyer.view.lifeservice;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.presenter.Presenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.convenience.ConvenienceStorePresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.CountAddAndReduceWidget;
import com.fenvolin.qualator.buyer.widget.CountChangeListener;

public class ConvenienceStoreDetailListItem extends AbstractBaseRelativeView implements ConvenienceStoreDetailView, CountChangeListener {

    /**
     * 华丽分割线_______________________________________________
     * 各种view
     */
    private SimpleDraweeView imageView;     //商品图片
    private TextView titleText;             //标题
    private TextView subtitleText;          //副标题
    private TextView priceText;             //价格文字
    private CountAddAndReduceWidget countWidget; //加减控制
    private View divider;                   //分割线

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
        // Returns the existing basePresenter rather than creating one, unlike getPresenter.
        return getStorePresenter();
    }


    public ConvenienceStoreDetailListItem(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Top padding is a pixel size taken from a dimension resource, and the other three sides
        // are zeroed.
        this.setPadding(0, getResources().getDimensionPixelSize(2131099694), 0, 0);
        //加载布局文件
        View convenienceView = View.inflate(context, 2130903066, this);
        //初始化各个view
        imageView = (SimpleDraweeView)convenienceView.findViewById(R.id.convenience_item_image);
        titleText = (TextView)convenienceView.findViewById(R.id.convenience_item_title);
        subtitleText = (TextView)convenienceView.findViewById(R.id.convenience_item_subtitle);
        priceText = (TextView)convenienceView.findViewById(R.id.convenience_item_money);
        countWidget = (CountAddAndReduceWidget)convenienceView.findViewById(R.id.convenience_item_count_layout);
        divider = convenienceView.findViewById(R.id.convenience_item_divider);

        countWidget.setCountChangeListener(this);
    }

    /**
     * 华丽分割线_______________________________________________
     * 对外接口
     */

    //修改图片
    @Override
    public void setImageUrl(String imageUrl) {
        ImageFetcher.load(imageView, imageUrl);
    }
    //添加标题
    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }
    //副标题
    @Override
    public void setSubtitle(String subtitle) {
        // The subtitle is inserted as a format argument into a string resource read from the
        // application context. The shown text is that template with subtitle filled in, not
        // subtitle alone.
        subtitleText.setText(AppUtil.getAppContext().getString(2131362126, subtitle));
    }
    //全款
    @Override
    public void setPrice(String price) {
        priceText.setText(price);
    }
    //库存
    @Override
    public void setCountLimit(int oneItemLimit) {
        countWidget.setCount(oneItemLimit);
    }

    public ConvenienceStorePresenter getStorePresenter(){
        // This is a cast of the inherited field. It throws ClassCastException if basePresenter
        // holds another presenter type, and it returns null if the field is null.
        return (ConvenienceStorePresenter) basePresenter;
    }

    protected ConvenienceStorePresenter createPresenter() {
        return new ConvenienceStorePresenter();
    }
    //数量接口
    @Override
    public void setCount(int count) {
        countWidget.setCount(count);
    }
    @Override
    public boolean canIncrease(View view) {
        return ((ConvenienceStorePresenter) basePresenter).increase();
    }
    @Override
    public boolean canDecrease(View view) {
        return ((ConvenienceStorePresenter) basePresenter).decrease();
    }

    //隐藏分割线
    public void hideDivider(){
        // INVISIBLE keeps the divider's space in the layout, so the row height does not change
        // when it is hidden.
        divider.setVisibility(View.INVISIBLE);
    }
    //显示一下
    public void showDivider(){
        divider.setVisibility(View.VISIBLE);
    }
}
