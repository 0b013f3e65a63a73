/*
 * Binds a ShopCommodityBeanV1 into a list product card: a square image, a name on one or two lines
 * depending on whether a tag shows, interest-free text, the price, a struck-through original
 * price, the sales count and a sold-out label. Every constructor calls applyAttributes, which may
 * take the tracking tag from an XML attribute and then inflates the layout and caches the child
 * views. bindDataWithSource can replace that tag before binding. Each non-null setData call sets
 * every part again and installs a click listener, which sends a click event when a tracking tag is
 * present and then opens goods detail for the item.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.expcommunity.widget.EllipsizeText;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.WeiShopCommodityBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.shop3.DensityUtil;

/**
 * 店铺列表商品 views
 */
public class ShopProductViewV1 extends ConstraintLayout {

    private WdImageView productImage; // 商品图片

    private EllipsizeText descText; // 商品名

    private ShopItemTagsContainerView tagsContainer; // 标签图标容器
    private AppCompatTextView priceText; // 商品价格
    private TextView soldCountText; // 商品销量
    private TextView originPriceText; // 商品原价
    private TextView soldOutText;    // 已售罄的状态

    private TextView interestFreeText;

    /**
     * 跟踪统计用的参数
     */
    private String sourceTag;

    /**
     * Price max width in px
     */
    private int maxPriceWidth;

    public ShopProductViewV1(Context context) {
        super(context);
        applyAttributes(null);
    }

    public ShopProductViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ShopProductViewV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * The tracking tag is read from the wdb_shop_ut_str attribute only when attrs is given, and
     * the TypedArray is recycled right after, as the API requires. Inflation runs after that and
     * also for null attrs, so every child field is set whichever constructor ran.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.wdb_shop_ShopProductView);
            if (a.hasValue(R.styleable.wdb_shop_ShopProductView_wdb_shop_ut_str)) {
                sourceTag = a.getString(R.styleable.wdb_shop_ShopProductView_wdb_shop_ut_str);
            }
            a.recycle();
        }
        inflate(getContext(), R.layout.wdb_shop_product_view_v1, this);

        productImage = findViewById(R.id.img_product);
        descText = findViewById(R.id.txt_des);
        tagsContainer = findViewById(R.id.container_for_tag);
        priceText = findViewById(R.id.txt_price);
        soldCountText = findViewById(R.id.txt_sold_count);
        originPriceText = findViewById(R.id.txt_origin_price);
        soldOutText = findViewById(R.id.txt_sold_out);
        interestFreeText = findViewById(R.id.text_tiexi);

        maxPriceWidth = AppUtil.getScreenWidth(getContext()) / 2 - DensityUtil.dip2px(getContext(), 5f - 3.5f);
    }

    /**
     * Replaces any tag taken from XML, then binds the item.
     */
    public void bindDataWithSource(final ShopCommodityBeanV1 data, String src) {
        this.sourceTag = src;
        setData(data);
    }

    public void setData(final ShopCommodityBeanV1 data) {
        if (data == null) {
            return;
        }

        // 图片 1:1
        productImage.setAspectRatio(1f);
        productImage.load(data.itemImg);

        if (!TextUtils.isEmpty(data.itemName)) {
            descText.setText(data.itemName.trim());
        } else {
            descText.setText("");
        }

        // 商品标签
        if (data.tagDO != null && data.tagDO.images != null && data.tagDO.images.size() > 0
                && !TextUtils.isEmpty(data.tagDO.images.get("A"))) {
            WeiShopCommodityBean.CommonTag tag = new WeiShopCommodityBean.CommonTag();
            tag.showType = "1"; //1为图片
            tag.logo = data.tagDO.images.get("A");
            tagsContainer.setData(tag);
            // setLines fixes the height as well as the limit, so the name takes exactly one line
            // here and exactly two in the other branch.
            descText.setLines(1);
            descText.setMaxLines(1);
        } else {
            tagsContainer.setVisibility(GONE);
            descText.setLines(2);
            descText.setMaxLines(2);
        }

        // shop_tab_new_item 来源不展示贴息文案
        if ("shop_tab_new_item".equals(sourceTag)) {
            interestFreeText.setVisibility(GONE);
        } else if (data.extend != null) {
            if (TextUtils.isEmpty(data.extend.interestFreeText)) {
                interestFreeText.setVisibility(GONE);
            } else {
                interestFreeText.setText(data.extend.interestFreeText);
                interestFreeText.setVisibility(VISIBLE);
            }
        } else {
            interestFreeText.setVisibility(GONE);
        }

        // 价格
        if (!TextUtils.isEmpty(data.price)) {
            setPriceText(data.price, "", 0);
        } else {
            priceText.setText("");
        }
        // The original price is the wdb_shop_rmb string plus the value, struck through from end to
        // end. When it is absent the view becomes INVISIBLE and keeps its space in the layout,
        // while the sales count below becomes GONE.
        if (!TextUtils.isEmpty(data.originalPrice)) {
            originPriceText.setVisibility(VISIBLE);
            try {
                StrikethroughSpan ss = new StrikethroughSpan();
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(getContext().getString(R.string.wdb_shop_rmb)).append(data.originalPrice);
                stringBuilder.setSpan(ss, 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originPriceText.setText(stringBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            originPriceText.setVisibility(INVISIBLE);
        }
        if (!TextUtils.isEmpty(data.sold)) {
            soldCountText.setText("销量" + data.sold);
            if (soldCountText.getVisibility() != VISIBLE) {
                soldCountText.setVisibility(VISIBLE);
            }
        } else {
            if (soldCountText.getVisibility() != GONE) {
                soldCountText.setVisibility(GONE);
            }
        }

        // NumberUtils.toLong parses the stock string. A null stock keeps the label hidden, and
        // zero or below shows it.
        if (data.stock != null && NumberUtils.toLong(data.stock) <= 0) {
            if (soldOutText.getVisibility() != VISIBLE) {
                soldOutText.setVisibility(VISIBLE);
            }
        } else {
            if (soldOutText.getVisibility() != GONE) {
                soldOutText.setVisibility(GONE);
            }
        }

        // view & logo 点击跳转
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计点击事件
                Map<String, String> params = new HashMap<>(3);
                if (!TextUtils.isEmpty(data.spoor)) {
                    params.put("spoor", data.spoor);
                }
                params.put("itemId", data.itemId);
                // Same "name&sort" handling as in trackItemClick. The field keeps the full tag,
                // so every click sends sort.
                if (!TextUtils.isEmpty(sourceTag)) {
                    String eventName = sourceTag;
                    if (sourceTag.contains("&")) {
                        String[] temp = sourceTag.split("&", -1);
                        params.put("sort", temp[1]);
                        eventName = temp[0];
                    }
                    WDUT.commitClickEvent(eventName, params);
                }

                Map<String, String> params1 = new HashMap<>(1);
                params1.put("product_id", data.itemId);
                WDBRoute.goodsDetail(getContext(), params1);
            }
        });
    }

    /**
     * Starts with the wdb_shop_rmb string. With wrapScore 0 or less, a non-empty wrapPrice
     * follows: a price of "19.9" gives that string, then "19.9". With a positive score the text
     * ends in "+", the score and 积分, for example "+200积分". The result is set as a plain String, so
     * no spans are kept.
     */
    private void setPriceText(String wrapPrice, String strikePrice, int wrapScore) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getContext().getString(R.string.wdb_shop_rmb));
        if (wrapScore > 0) {
            if (!TextUtils.isEmpty(wrapPrice)) {
                stringBuilder.append(strikePrice);
            }
            stringBuilder.append("+").append(String.valueOf(wrapScore)).append("积分");
        } else if (!TextUtils.isEmpty(wrapPrice)) {
            stringBuilder.append(wrapPrice);
        }
        priceText.setText(stringBuilder.toString());
    }
}
