/*
 * Lays out one horizontal row of up to three recommended-product cards inflated from XML.
 * bindItems records the row type, fills one card per list entry and makes spare cards invisible.
 * bindItem sizes each card to a third of the screen width, fills its image, ad tag, sold-out
 * overlay, name, price, rank badge and buyer text, and sets a click that opens the product page
 * and logs the row type.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.model.Recommendation.WeiShopCommodityBean;
import com.jalnelix.android.wdb.goods.widget.PriceTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsRecommendItemView extends LinearLayout {
    
    /**
     * These values also index itemViews and are reported as itemType on click; only
     * ITEM_TYPE_THIRD shows rank badges.
     */
    public static final int ITEM_TYPE_FIRST = 0;
    public static final int ITEM_TYPE_SECOND = 1;
    public static final int ITEM_TYPE_THIRD = 2;

    private View[] itemViews;
    /**
     * The gap between cards and the outer padding, both in dp, which feed the card width in
     * bindItem.
     */
    private int itemSpacing = 6;
    private int edgePadding = 12;
    private int itemType = 0;


    public GoodsRecommendItemView(Context context) {
        super(context);
        itemViews = new View[3];
        initView();
    }

    public GoodsRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemViews = new View[3];
        initView();
    }

    public GoodsRecommendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemViews = new View[3];
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_recommend_goods_view, this);
        setOrientation(LinearLayout.HORIZONTAL);
        itemViews[ITEM_TYPE_FIRST] = findViewById(R.id.item_view1);
        itemViews[ITEM_TYPE_SECOND] = findViewById(R.id.item_view2);
        itemViews[ITEM_TYPE_THIRD] = findViewById(R.id.item_view3);
    }


    /**
     *
     * @param weiShopCommodityBeanList 数据列表
     * @param type item类型
     */
    public void bindItems(List<WeiShopCommodityBean> weiShopCommodityBeanList,int type) {
        // A null or empty list returns without touching the cards, so whatever was bound before
        // stays on screen.
        if (weiShopCommodityBeanList == null || weiShopCommodityBeanList.size() == 0) return;
        // The type is stored before bindItem runs, because both the badge choice and the click
        // listener read it.
        this.itemType = type;
        for (int i = 0; i < itemViews.length; i++) {
            if (i < weiShopCommodityBeanList.size()) {
                itemViews[i].setVisibility(VISIBLE);
                bindItem(itemViews[i],weiShopCommodityBeanList.get(i),i);
            } else {
                // INVISIBLE rather than GONE keeps the space of missing cards, so one or two cards
                // stay at their one-third positions.
                itemViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    private void bindItem(View itemView, final WeiShopCommodityBean item, int position) {
        if (item == null) {
            itemView.setVisibility(INVISIBLE);
            return;
        }
        itemView.setVisibility(VISIBLE);


        // The cast requires each card root in the inflated layout to be a LinearLayout.
        LinearLayout contentView = (LinearLayout) itemView;
        RelativeLayout layoutMainPic = itemView.findViewById(R.id.rl_main_pic);
        WdImageView scalePic = itemView.findViewById(R.id.num_img);
        TextView tvBuyNum = itemView.findViewById(R.id.buyer_num_tv);
        WdImageView imgCover = itemView.findViewById(R.id.img_cover);
        TextView tvAd = itemView.findViewById(R.id.tv_ad);
        RelativeLayout soldoutView = itemView.findViewById(R.id.soldout_view);
        TextView tvName = itemView.findViewById(R.id.tv_name);
        PriceTextView tvPrice = itemView.findViewById(R.id.tv_price);
        // The width is the screen width minus two gaps and two outer paddings, split in three. For
        // example, a 1080 px screen at density 3 gives (1080 - 36 - 72) / 3 = 324 px.
        double width = (AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), itemSpacing) * 2 - AppUtil.DensityUtil.dip2px(getContext(), edgePadding) * 2) / 3;
        LinearLayout.LayoutParams contentLayoutParams = new LayoutParams((int) width, LayoutParams.WRAP_CONTENT);
        // The first card gets a right margin and the third a left margin, so the middle card has
        // one gap on each side.
        if (position == 0) {
            contentLayoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(getContext(), itemSpacing), 0);
        }else if (position == 2) {
            contentLayoutParams.setMargins(AppUtil.DensityUtil.dip2px(getContext(), itemSpacing), 0, 0, 0);
        }
        contentView.setLayoutParams(contentLayoutParams);
        // The picture area is a square with the card's width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) width);
        layoutMainPic.setLayoutParams(layoutParams);

        imgCover.setAspectRatio(1);
        imgCover.load(item.itemMainPic);
        if (item.adIcon == 1) {
            tvAd.setVisibility(VISIBLE);
        } else {
            tvAd.setVisibility(GONE);
        }
        // A null stock count shows no overlay; a count of zero or less shows the sold-out overlay.
        if (item.itemStock != null && NumberUtils.toLong(item.itemStock) <= 0) {
            soldoutView.setVisibility(VISIBLE);
        } else {
            soldoutView.setVisibility(GONE);
        }
        tvName.setText(item.itemName);
        SpannableStringBuilder priceFormat = new SpannableStringBuilder();
        // The currency sign is always written, so an item without a formatted price shows just the
        // sign.
        priceFormat.append("\u00a5");
        if (!TextUtils.isEmpty(item.getItemPriceFormat())) {
            priceFormat.append(item.getItemPriceFormat());
        }
        tvPrice.setPrice(priceFormat.toString());



        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> infoMap = new HashMap<>();
                infoMap.put("product_id", item.itemId);
                // adsk and spoor go to the route even when null or empty, while the analytics map
                // below leaves out an empty adsk.
                infoMap.put("adsk", item.adsk);
                infoMap.put("spoor", item.spoor);
                WDBRoute.goodsDetail(v.getContext(), infoMap);

                Map<String, String> params = new HashMap<>();
                params.put("itemId", item.itemId);
                params.put("spoor", item.spoor);
                if (!TextUtils.isEmpty(item.adsk)) {
                    params.put("adsk", item.adsk);
                }
                // Type values outside the three constants send no itemType key.
                if (itemType == ITEM_TYPE_FIRST) {
                    params.put("itemType","0");
                } else if (itemType == ITEM_TYPE_SECOND) {
                    params.put("itemType","1");
                }else if (itemType == ITEM_TYPE_THIRD) {
                    params.put("itemType","2");
                }
                WDUT.commitClickEvent("item_other_more_item",params);
            }
        });


        //ITEM_TYPE_THIRD 时才显示序号
        if (itemType == ITEM_TYPE_THIRD) {
            // Positions 0 to 2 get the first, second and third rank images in turn.
            scalePic.setVisibility(View.VISIBLE);
            switch (position) {
                case 0:
                    scalePic.load(R.drawable.wdb_goods_regualr_one);
                    break;
                case 1:
                    scalePic.load(R.drawable.wdb_goods_regualr_two);
                    break;
                case 2:
                    scalePic.load(R.drawable.wdb_goods_regualr_three);
                    break;
            }
        } else {
            scalePic.setVisibility(View.GONE);
        }

        //显示购买人数
        if (TextUtils.isEmpty(item.regularCustomerText)) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText(item.regularCustomerText);
        }

    }



}
