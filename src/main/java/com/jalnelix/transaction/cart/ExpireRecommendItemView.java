/*
 * Displays one recommended item as a list row. It uses the same image, name, price, original price
 * and sales logic as the grid card, plus an optional divider line and an ad badge. bind stores the
 * item in a field, and updateViews then fills the views from that field. The isShowLine flag
 * decides whether the divider is visible, and clickJump decides whether a click handler that logs
 * "similar_item" and opens the goods detail page is installed. FindSimilarItemActivity uses it as
 * the list header for the base item, with both flags false.
 */
package com.jalnelix.transaction.cart;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.ui.TransactionPriceTextView;
import com.jalnelix.transaction.vap.pluto.model.SimilarRecommendRes;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

/**
 * 功能：失效商品的推荐商品
 */
public class ExpireRecommendItemView extends LinearLayout {

    private WdImageView itemImage;

    private TextView descText;

    private TransactionPriceTextView priceView;

    private TextView originalPriceText;

    private TextView salesText;

    private View dividerLine;

    private ImageView adIcon;

    /**
     * The item from the last bind; the click handler reads this field when clicked, not when
     * bound.
     */
    private SimilarRecommendRes.ItemInfoBean item;

    /**
     * Needed by updateViews for string resources; it is set after initViews, which does not read
     * it.
     */
    private Context context;



    public ExpireRecommendItemView(Context context) {
        super(context);
        initViews(context);
        this.context = context;
    }

    public ExpireRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        this.context = context;
    }

    public ExpireRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        this.context = context;
    }

    public ExpireRecommendItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        this.context = context;
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view, so contentView.findViewById and
        // this.findViewById search the same tree.
        View contentView = layoutInflater.inflate(R.layout.lib_transaction_expire_recommend_item_view, this, true);
        itemImage = contentView.findViewById(R.id.item_img);
        adIcon = contentView.findViewById(R.id.iv_ad);
        descText = contentView.findViewById(R.id.item_des_txt);
        priceView = contentView.findViewById(R.id.final_price);
        originalPriceText = findViewById(R.id.original_prize);
        salesText = findViewById(R.id.item_sales_txt);
        dividerLine = findViewById(R.id.item_divider_line);
    }

    public void bind(final SimilarRecommendRes.ItemInfoBean item, boolean isShowLine, boolean clickJump) {
        // A null item is ignored, so the row keeps the previous item's content and listener.
        if (item == null) return;
        this.item = item;
        updateViews(isShowLine, clickJump);
    }

    private void updateViews(boolean isShowLine, boolean clickJump) {
        if (item != null) {
            // 设置图片
            itemImage.showImgWithUri(item.itemMainPic);
            // 设置文字描述
            descText.setText(item.itemName);
            // 设置价格
            if (!TextUtils.isEmpty(item.getItemPrice())) {
                // 当没有原价或者原价跟现价一样时，就不展示原价
                priceView.setPrice(TransactionUtil.doublePrecision(item.getItemPrice()));
                // Raw string comparison: "19.9" against "19.9" hides the original price, while
                // "19.90" against "19.9" shows it struck through.
                if (!TextUtils.isEmpty(item.getItemOriginalPrice()) &&
                        !item.getItemOriginalPrice().equals(item.getItemPrice())) {
                    originalPriceText.setText(context.getResources().getString(R.string.lib_transaction_yuan) + item.getItemOriginalPrice());
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    originalPriceText.setVisibility(VISIBLE);
                } else {
                    originalPriceText.setVisibility(GONE);
                }
            } else {
                // Without a current price the original price is shown as the main price; if both
                // are empty, priceView is left unchanged.
                originalPriceText.setVisibility(GONE);
                if (!TextUtils.isEmpty(item.getItemOriginalPrice())) {
                    priceView.setPrice(TransactionUtil.doublePrecision(item.getItemOriginalPrice()));
                }
            }

            // 设置已售
            if (!TextUtils.isEmpty(item.itemSoldout) && Integer.parseInt(item.itemSoldout) > 0) {
                // itemSoldout must parse as an int, or Integer.parseInt throws
                // NumberFormatException. "123456" is capped to "99999+", and "0" hides the line.
                // The format string here is lib_transaction_expire_recommend_sales, not the grid
                // card's lib_transaction_recommend_sales.
                String sales = item.itemSoldout;
                if (Integer.parseInt(sales) > 99999) {
                    sales = "99999+";
                }
                String salesStr = String.format(context.getResources().getString(R.string.lib_transaction_expire_recommend_sales), sales);
                salesText.setText(salesStr);
                salesText.setVisibility(VISIBLE);
            } else {
                salesText.setVisibility(GONE);
            }
            // When clickJump is false no listener is set, but one installed by an earlier bind
            // with clickJump true stays in place.
            if (clickJump) {
                // 点击跳转详情页
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itemId = item.itemId;
                        Map extra = new NullMap<>();
                        extra.put("itemId", itemId);
                        extra.put("shopId", "" + item.sellerId);
                        // Here spoor goes into the event map as its raw value, while the route
                        // parameters below convert it to text with "".
                        extra.put("spoor", item.spoor);
                        extra.put("adsk", item.adsk);
                        TransactionUtil.commitClickEvent("similar_item", extra);
                        Map params = new NullMap<>();
                        params.put("product_id", itemId);
                        params.put("shopId", "" + item.sellerId);
                        params.put("spoor", "" + item.spoor);
                        params.put("adsk", item.adsk);
                        WDBRoute.goodsDetail(v.getContext(), params);
                    }
                });
            }
            // 是否要显示分割线
            updateDividerVisibility(isShowLine);

            // 是否要显示广告标示
            if (item.adIcon) {
                adIcon.setVisibility(VISIBLE);
            } else {
                adIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * True shows the divider; false uses GONE, so the hidden divider takes no space in the layout.
     */
    private void updateDividerVisibility(boolean value) {
        if (value) {
            dividerLine.setVisibility(VISIBLE);
        } else {
            dividerLine.setVisibility(GONE);
        }
    }


}
