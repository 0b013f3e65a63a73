/*
 * Fills a row of three recommended-goods tiles from a goods list. bindItems takes the first three
 * entries and passes each one, with its tile view, to bindGoodsItem. That method sets the image,
 * ad marker, title, price and recommendation text. It also installs a click listener that opens
 * the goods detail page and records a click event.
 */
package com.jalnelix.android.wdb.buyertip.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeExpBean;
import com.jalnelix.android.wdb.buyertip.view.CutTextView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

import melrelor.util.UserNavigator;

public class BuyerTipsGLikeViewHolder extends BaseViewHolder {
    private View likeItem1;
    private View likeItem2;
    private View likeItem3;

    public BuyerTipsGLikeViewHolder(View itemView) {
        super(itemView);
        likeItem1 = itemView.findViewById(R.id.like_item_1);
        likeItem2 = itemView.findViewById(R.id.like_item_2);
        likeItem3 = itemView.findViewById(R.id.like_item_3);
    }

    /**
     * A null list or fewer than three goods returns without touching the tiles, so a recycled
     * holder keeps its previous content; entries past the third are ignored.
     */
    public void bindItems(List<BuyerTipsHomeExpBean.GoodsBean> list , int position){
        if (list == null || list.size() < 3) {
            return ;
        }
        bindGoodsItem(likeItem1, list.get(0));
        bindGoodsItem(likeItem2, list.get(1));
        bindGoodsItem(likeItem3, list.get(2));
    }

    /**
     * Looks children up inside the given tile, since all three tiles use the same child ids.
     */
    private void bindGoodsItem(View item, final BuyerTipsHomeExpBean.GoodsBean goodsBean) {
        WdImageView glikeGoodsImg = item.findViewById(R.id.iv_glike_goods);
        glikeGoodsImg.load(goodsBean.imgHead);
        View pcpAdIcon = item.findViewById(R.id.cpc_ad_icon);
        // Only an adIcon of 1 shows the ad marker; any other value hides it.
        if (goodsBean.adIcon == 0x01) {
            pcpAdIcon.setVisibility(View.VISIBLE);
        } else {
            pcpAdIcon.setVisibility(View.GONE);
        }
        CutTextView glikeGoodsTitle = item.findViewById(R.id.tv_glike_goods_name);
        glikeGoodsTitle.setText(goodsBean.itemName.trim());
        TextView glikeGoodsPrice = item.findViewById(R.id.tv_glike_goods_price);
        // An isPointPrice of 1 selects the point-price display; the yuan sign is passed as the
        // currency prefix.
        PriceUtil.setPointPrice(glikeGoodsPrice, null, goodsBean.getFormatItemPrice(), null,goodsBean.getPointPriceFormat(), goodsBean.itemPoint, "¥", goodsBean.isPointPrice == 1);
        TextView glikeGoodsRecommend = item.findViewById(R.id.tv_glike_goods_recommend);
        glikeGoodsRecommend.setText(goodsBean.interestedTitle);

        // A new listener is set on every bind and captures this goodsBean, so a recycled tile
        // opens the item it currently shows.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String,String> paramaps = new NullMap<>();
                paramaps.put("product_id", goodsBean.itemId);
                paramaps.put("adsk", goodsBean.adsk);
                paramaps.put("spoor", goodsBean.spoor);
                WDBRoute.goodsDetail(UserNavigator.contextOf(v), paramaps);

                // Tracking uses its own keys: itemId instead of product_id, plus shopId turned
                // into a string.
                NullMap<String, String> params = new NullMap<>();
                params.put("shopId", String.valueOf(goodsBean.shopId));
                params.put("itemId", goodsBean.itemId);
                params.put("adsk", goodsBean.adsk);
                params.put("spoor", goodsBean.spoor);
                WDUT.commitClickEvent("recitem_item",params);
            }
        });
    }
}
