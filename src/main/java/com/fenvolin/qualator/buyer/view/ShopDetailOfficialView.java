/*
 * Alternative shop header with a logo, a name in an AutoSizeTextView and a collect button.
 * setShopInfo loads the logo and the trimmed name, and tapping the logo logs a click event and
 * opens the shop info page. Both the logo and the collect button use this view as their click
 * listener.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.util.ShopUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 店铺详情页  --  店铺信息模块
 */
public class ShopDetailOfficialView extends RelativeLayout implements View.OnClickListener{
    private WdImageView logoView;
    private AutoSizeTextView nameView;
    private TextView collectButton;
    /**
     * Null until setShopInfo runs with a non-null bean.
     */
    private WeiShopDetailBean shopDetail;

    public ShopDetailOfficialView(Context context) {
        super(context);
        initViews();
    }

    public ShopDetailOfficialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.wdb_shop_detail_officalheader, this);
        logoView = findViewById(R.id.shop_offical_pic);
        nameView = findViewById(R.id.shop_offical_name);
        collectButton = findViewById(R.id.shop_offical_collectBtn);
        logoView.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        nameView.setBigSize(17);
        nameView.setSmallSize(14);
    }

    public void setShopInfo(WeiShopDetailBean shopDetail) {
        if(shopDetail!=null){
            this.shopDetail = shopDetail;
            ImageFetcher.loadImage(logoView,shopDetail.shop.shopLogo);
            // A null or empty name shows "未命名"; other names are trimmed before display.
            nameView.setText(TextUtils.isEmpty(shopDetail.shop.shopName)?"未命名":shopDetail.shop.shopName.trim());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_offical_pic:
                WDUT.commitClickEvent("shop_icon");
                // Needs both the bean and its user because the shop id comes from the user.
                if(shopDetail!=null && shopDetail.user!=null){
                    ShopUtil.showShopInfo(getContext(),shopDetail.user.shopId,"店铺信息");
                }
                break;
        }
    }

}
