/*
 * Shows one product card: the constructors inflate a layout holding an image, a name and a price,
 * and bindGoods fills these from a DescriptionGoodsBean. A null bean hides the card. Otherwise the
 * card is shown and the whole card gets a CommodityClickListener.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGoodsBean;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.math.BigDecimal;

public class CommodityChildView extends RelativeLayout {


    private WdImageView itemImage;
    private TextView itemName;
    private TextView itemPrice;

    public CommodityChildView(Context context) {
        super(context);
        initView(context);
    }

    public CommodityChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.wdb_commodity_detail_child_layout, this);
        setBackgroundColor(getResources().getColor(R.color.wdb_background));

        itemImage = findViewById(R.id.detail_child_img);
        itemName = findViewById(R.id.detail_child_name);
        itemPrice = findViewById(R.id.detail_child_price);
    }

    public void bindGoods(DescriptionGoodsBean bean) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Each field is written only when the bean supplies it, so an empty image URL or name
        // leaves whatever the view showed before.
        if(!TextUtils.isEmpty(bean.itemImg)){
            ImageFetcher.displayImage(itemImage, bean.itemImg);
        }
        if(!TextUtils.isEmpty(bean.itemName)){
            itemName.setText(bean.itemName);
        }
        // The price must be a decimal string, because BigDecimal parses it; trailing zeros are
        // dropped, so "12.50" shows as the currency sign plus "12.5" and "100.00" as "100", since
        // toPlainString avoids the 1E+2 form.
        if(!TextUtils.isEmpty(bean.getPrice())){
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(getContext().getString(R.string.wdb_rmb)).append(new BigDecimal(bean.getPrice()).stripTrailingZeros().toPlainString());
            itemPrice.setText(spannableStringBuilder);
        }

        setOnClickListener(new CommodityClickListener(this, bean));
    }
}
