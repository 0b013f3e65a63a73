/*
 * Binds a points-redemption card: a header with the logged-in user's avatar and a points summary,
 * followed by up to four product slots. bind first sets up the header, then fills each slot in
 * order with image, price, name, click routing and ad tag. Slots with no matching item stay in the
 * layout but are invisible and cannot be clicked. A click on a slot opens the goods detail page
 * and then records a tracked click that carries the base data.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.VpointInfo;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditProductHolder extends BaseSearchHolder {
    private WdImageView headImage;
    private TextView creditDescView;
    /**
     * Fixed list of four slot views, filled by the two-argument constructor. Index i in this list
     * matches index i in the goods list.
     */
    private List<View> subItemViews = new ArrayList<>();

    public CreditProductHolder(View itemView) {
        super(itemView);
    }

    /**
     * Only this constructor looks up the header views and the slot views that the bind methods
     * use.
     */
    public CreditProductHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_recommend_credit_product, parent, false));
        headImage = itemView.findViewById(R.id.wdiv_head);
        creditDescView = itemView.findViewById(R.id.tv_credit_des);

        subItemViews.add(itemView.findViewById(R.id.subitem1));
        subItemViews.add(itemView.findViewById(R.id.subitem2));
        subItemViews.add(itemView.findViewById(R.id.subitem3));
        subItemViews.add(itemView.findViewById(R.id.subitem4));
    }

    public void bind(int index, List<SearchItemDO> goodsBriefDOList, VpointInfo vpointInfo, View.OnClickListener clickListener) {
        bindHeader(clickListener, vpointInfo);

        bindItems(goodsBriefDOList);
    }

    private void bindItems(List<SearchItemDO> goodsBriefDOList) {
        // Loops over the slots, not the goods, so any items after the fourth are ignored.
        // INVISIBLE keeps the space of empty slots so the grid does not shift.
        for (int i = 0; i < subItemViews.size(); i++) {
            if (goodsBriefDOList == null || i >= goodsBriefDOList.size()) {
                subItemViews.get(i).setVisibility(View.INVISIBLE);
                subItemViews.get(i).setClickable(false);
            } else {
                subItemViews.get(i).setVisibility(View.VISIBLE);
                subItemViews.get(i).setClickable(true);
                bindImage(goodsBriefDOList.get(i), i);
                bindPrice(goodsBriefDOList.get(i), i);
                bindName(goodsBriefDOList.get(i), i);
                bindClick(goodsBriefDOList.get(i), i);
                hideCreditDeduction(goodsBriefDOList.get(i), i);
                bindAdTag(goodsBriefDOList.get(i), i);
            }
        }
    }

    private void bindAdTag(SearchItemDO goodsItem, int i) {
        // The "ad" marker is hidden only for a non-null item that has no adsk.
        if (goodsItem != null && TextUtils.isEmpty(goodsItem.getAdsk())) {
            subItemViews.get(i).findViewById(R.id.tv_ad).setVisibility(View.GONE);
        } else {
            subItemViews.get(i).findViewById(R.id.tv_ad).setVisibility(View.VISIBLE);
        }
    }

    private void bindClick(final SearchItemDO goodsItem, int i) {
        // The listener captures this slot's item at bind time, so rebinding the slot replaces it.
        subItemViews.get(i).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsItem != null) {
                    Map<String, String> kvMap = new HashMap<>();
                    kvMap.put("product_id", goodsItem.getItemId());
                    kvMap.put("itemId", goodsItem.getItemId());
                    kvMap.put("shopId", goodsItem.getShopId());
                    kvMap.put("adData", goodsItem.getAdData());
                    if (!TextUtils.isEmpty(goodsItem.getAdsk())) {
                        kvMap.put("adsk", goodsItem.getAdsk());
                    }
                    if (!TextUtils.isEmpty(goodsItem.getSpoor())) {
                        kvMap.put("spoor", goodsItem.getSpoor());
                    }
                    if (mFilterInfo != null) {
                        kvMap.put("keyWord", mFilterInfo.keyword);
                    }
                    // Navigation happens first and the tracking call follows, using a fresh map of
                    // base data that is separate from the route parameters.
                    WDBRoute.goodsDetail(itemView.getContext(), kvMap);

                    HashMap<String, String> baseData = new HashMap<>();
                    putBaseData(baseData);
                    SearchTrackUtil.trackItemClick(baseData, goodsItem);
                }
            }
        });
    }

    private void hideCreditDeduction(SearchItemDO goodsItem, int i) {
        ((TextView) subItemViews.get(i).findViewById(R.id.tv_credit_deduction)).setVisibility(View.INVISIBLE);
    }

    private void bindName(SearchItemDO goodsItem, int i) {
        ((TextView) subItemViews.get(i).findViewById(R.id.tv_goods_item_name)).setText(goodsItem.getItemName());

        subItemViews.get(i).findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
    }

    private void bindImage(SearchItemDO goodsItem, int i) {
        // Images are requested as a 110dp square, converted to pixels for the current display.
        final int wh = AppUtil.DensityUtil.dip2px(itemView.getContext(), 110.0F);
        // A missing picture URL sets the default placeholder as the failure image and then loads
        // an empty URI.
        if (goodsItem == null || TextUtils.isEmpty(goodsItem.getItemMainPic())) {
            ((WdImageView) subItemViews.get(i).findViewById(R.id.item_image))
                    .setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
            ((WdImageView) subItemViews.get(i).findViewById(R.id.item_image)).showImgWithUri("", wh, wh);
        } else {
            ((WdImageView) subItemViews.get(i).findViewById(R.id.item_image)).showImgWithUri(goodsItem.getItemMainPic(), wh, wh);
        }
    }

    private void bindPrice(SearchItemDO goodsItem, int i) {
        // Prices are stored in hundredths. For example, itemPointPrice 1990 is formatted from
        // 19.9, and itemPoint is appended with "积分", giving "¥<price>+<points>积分".
        if (goodsItem != null) {
            //积分商品展示积分价格
            if (goodsItem.isPointPrice != 0) {
                ((TextView) subItemViews.get(i).findViewById(R.id.item_price)).
                        setText('¥' + PriceFormatter.format(goodsItem.itemPointPrice / 100d) + "+" +
                                PriceFormatter.format(goodsItem.itemPoint) + "积分");
            } else {
                ((TextView) subItemViews.get(i).findViewById(R.id.item_price)).
                        setText('¥' + PriceFormatter.format(goodsItem.getItemPrice() / 100d));
            }
        } else {
            ((TextView) subItemViews.get(i).findViewById(R.id.item_price)).setText("");
        }
    }

    private void bindHeader(View.OnClickListener clickListener, VpointInfo vpointInfo) {
        // A click anywhere on the card goes to the caller's listener, but the slot listeners take
        // clicks inside the slots.
        itemView.setOnClickListener(clickListener);

        // Any exception from the chain of login user-info lookups is caught and printed, and the
        // avatar is left as it was.
        try {
            headImage.showImgWithUri(WdLogin.getInstance().getUserInfo().info.headImgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vpointInfo == null) {
            creditDescView.setText("");
        } else {
            // The text is "你有" (2 chars) + vpoint + "积分，大约可抵" (7 chars) + deduction + "元", so both
            // highlighted spans are computed from the string lengths. For example, vpoint "120"
            // and deduction "1.2" highlight [2,5) and [12,15).
            String inputStr = "你有" + vpointInfo.vpoint + "积分，大约可抵" + vpointInfo.deduction + "元";
            SpannableString creditStr = new SpannableString(inputStr);
            creditStr.setSpan(new ForegroundColorSpan(0xFFD19E59), 2, 2 + vpointInfo.vpoint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            creditStr.setSpan(new ForegroundColorSpan(0xFFD19E59), 9 + vpointInfo.vpoint.length(),
                    9 + vpointInfo.vpoint.length() + vpointInfo.deduction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            creditDescView.setTextColor(0xFF333333);
            creditDescView.setText(creditStr);
        }
    }
}
