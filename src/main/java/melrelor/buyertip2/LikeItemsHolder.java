/*
 * Shows three recommended goods in one row, each in a fixed child view with an image, an optional
 * ad marker, a name, a price and a recommendation line. bindItems fills the three slots from the
 * first three list entries. bindGoodsItem looks up each slot's children, fills them and sets a
 * click listener. That listener opens the goods detail page and then commits a click event
 * carrying the same identifiers.
 */
package melrelor.buyertip2;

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

import melrelor.buyertip.BuyerUtils;

public class LikeItemsHolder extends BaseViewHolder {

    private View likeItem1;
    private View likeItem2;
    private View likeItem3;

    public LikeItemsHolder(View itemView) {
        super(itemView);
        likeItem1 = itemView.findViewById(R.id.like_item_1);
        likeItem2 = itemView.findViewById(R.id.like_item_2);
        likeItem3 = itemView.findViewById(R.id.like_item_3);
    }

    public void bindItems(List<BuyerTipsHomeExpBean.GoodsBean> likeItems, int position){
        // With a null list or fewer than three goods nothing is bound, so the slots keep what they
        // showed before. Entries after the third are ignored.
        if(likeItems != null && likeItems.size() >= 3){
            bindGoodsItem(likeItem1, likeItems.get(0));
            bindGoodsItem(likeItem2, likeItems.get(1));
            bindGoodsItem(likeItem3, likeItems.get(2));
        }
    }

    private void bindGoodsItem(View view, final BuyerTipsHomeExpBean.GoodsBean goods){
        WdImageView mGoodImg = view.findViewById(R.id.iv_glike_goods);
        mGoodImg.load(goods.imgHead);
        View adIcon = view.findViewById(R.id.cpc_ad_icon);
        // Only adIcon 1 shows the ad marker; any other value hides it.
        if (goods.adIcon == 1)
            adIcon.setVisibility(View.VISIBLE);
        else
            adIcon.setVisibility(View.GONE);

        CutTextView mGoodName = view.findViewById(R.id.tv_glike_goods_name);
        // itemName is trimmed without a null check, so every goods entry must carry a name.
        mGoodName.setText(goods.itemName.trim());

        TextView mGoodPrice = view.findViewById(R.id.tv_glike_goods_price);
        // The price flag passed last is true only when isPointPrice equals 1. The formatted price,
        // the point-price format and itemPoint are passed along with "¥".
        PriceUtil.setPointPrice(mGoodPrice, null, goods.getFormatItemPrice(), null, goods.getPointPriceFormat(), goods.itemPoint, "¥", goods.isPointPrice == 1);

        TextView mRecommend = view.findViewById(R.id.tv_glike_goods_recommend);
        mRecommend.setText(goods.interestedTitle);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation runs first, then the click event reuses itemId, adsk and spoor and
                // adds shopId as a string. For example, shopId 42 is sent as "42".
                NullMap<String, String> params = new NullMap<>();
                params.put("product_id", goods.itemId);
                params.put("adsk", goods.adsk);
                params.put("spoor", goods.spoor);
                WDBRoute.goodsDetail(BuyerUtils.getActivity(v), params);

                NullMap<String, String> params1 = new NullMap<>();
                params1.put("shopId", String.valueOf(goods.shopId));
                params1.put("itemId", goods.itemId);
                params1.put("adsk", goods.adsk);
                params1.put("spoor", goods.spoor);
                WDUT.commitClickEvent("recitem_item", params1);
            }
        });
    }
}
