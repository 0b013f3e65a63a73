/*
 * Binds a tag-recommendation card: a title and up to six products in two rows of three. bindData
 * fills the first row, indexes 0 to 2, every time, and shows and fills the second row, indexes 3
 * to 5, only when there are more than three items. Each filled slot gets an image, a bold price, a
 * bold name and a click handler that opens goods detail and records a tag click. An empty list
 * returns early and leaves the previous binding on screen.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagRecommendHolder extends BaseSearchHolder {
    private TextView tvRecommendName;
    private View shopItems2;
    private View shopItems1;
    /**
     * Six slot views in display order. Indexes 0 to 2 belong to shop_items1 and indexes 3 to 5 to
     * shop_items2.
     */
    private List<View> subItemViews;

    public TagRecommendHolder(View itemView) {
        super(itemView);
    }

    public TagRecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_tag_recommend, parent, false));
        tvRecommendName = itemView.findViewById(R.id.tv_recommend_name);
        shopItems2 = itemView.findViewById(R.id.shop_items2);
        shopItems1 = itemView.findViewById(R.id.shop_items1);
        subItemViews = new ArrayList<>();
        subItemViews.add(itemView.findViewById(R.id.subitem1));
        subItemViews.add(itemView.findViewById(R.id.subitem2));
        subItemViews.add(itemView.findViewById(R.id.subitem3));
        subItemViews.add(itemView.findViewById(R.id.subitem4));
        subItemViews.add(itemView.findViewById(R.id.subitem5));
        subItemViews.add(itemView.findViewById(R.id.subitem6));
    }

    public void bindData(final List<SearchItemDO> goodsBriefDOList,
                         final String queryKey, final String title) {
        // Nothing is changed for an empty list, so any views bound earlier keep their old
        // contents.
        if (ListUtil.isEmpty(goodsBriefDOList)) return;

        if (!TextUtils.isEmpty(title)) {
            tvRecommendName.setText(title);
        } else {
            // With no title, the text is the quoted queryKey followed by the search keyword.
            // mFilterInfo must be set here.
            tvRecommendName.setText("“" + queryKey + "”" + mFilterInfo.keyword);
        }

        bindSubItems(0, 3, goodsBriefDOList, queryKey);

        // Three or fewer items hide the whole second row (GONE), so it takes no space.
        if (goodsBriefDOList.size() <= 3) {
            shopItems2.setVisibility(View.GONE);
        } else {
            shopItems2.setVisibility(View.VISIBLE);
            bindSubItems(3, 6, goodsBriefDOList, queryKey);
        }
    }

    private void bindSubItems(int from, int to, final List<SearchItemDO> goodsBriefDOList, final String queryKey) {
        // Covers the half-open range [from, to). Slots in range with no item become INVISIBLE and
        // cannot be clicked, which keeps the row's spacing.
        for (int i = from; i < to; i++) {
            if (i < goodsBriefDOList.size()) {
                subItemViews.get(i).setVisibility(View.VISIBLE);
                subItemViews.get(i).setClickable(true);
                bindImage(goodsBriefDOList.get(i), i);
                bindPrice(goodsBriefDOList.get(i), i);
                bindName(goodsBriefDOList.get(i), i);
                bindClick(goodsBriefDOList.get(i), i, queryKey);
                // 标签推荐位的商品不展示广告角标
                subItemViews.get(i).findViewById(R.id.tv_ad).setVisibility(View.GONE);
            } else {
                subItemViews.get(i).setVisibility(View.INVISIBLE);
                subItemViews.get(i).setClickable(false);
            }
        }
    }

    private void bindImage(SearchItemDO goodsItem, int index) {
        // Unlike the credit card, the image loads at its natural size. An empty URL loads "" after
        // setting the placeholder as the failure image.
        if (!TextUtils.isEmpty(goodsItem.itemMainPic)) {
            ((WdImageView) subItemViews.get(index).findViewById(R.id.item_image)).load(goodsItem.itemMainPic);
        } else {
            ((WdImageView) subItemViews.get(index).findViewById(R.id.item_image))
                    .setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
            ((WdImageView) subItemViews.get(index).findViewById(R.id.item_image)).load("");
        }
    }

    private void bindPrice(SearchItemDO goodsItem, int index) {
        if (goodsItem != null) {
            //积分商品展示积分价格
            if (goodsItem.isPointPrice != 0) {
                // The last two characters are always "积分", so length-2 splits the string: the
                // price part is bold and the suffix is 11dp. For example, "¥19.9+500积分" makes
                // "¥19.9+500" bold.
                String desc = '¥' + PriceFormatter.format(goodsItem.itemPointPrice / 100d) + "+"
                        + PriceFormatter.format(goodsItem.itemPoint) + "积分";
                SpannableString spannableString = new SpannableString(desc);
                try {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, desc.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(11, true), desc.length() - 2, desc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) subItemViews.get(index).findViewById(R.id.item_price)).setText(spannableString);
            } else {
                // Prices are in hundredths, so itemPrice 1990 is formatted from 19.9 and the whole
                // string is bold.
                String desc = '¥' + PriceFormatter.format(goodsItem.itemPrice / 100d);
                SpannableString spannableString = new SpannableString(desc);
                try {
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) subItemViews.get(index).findViewById(R.id.item_price)).setText(spannableString);
            }
        } else {
            ((TextView) subItemViews.get(index).findViewById(R.id.item_price)).setText("");
        }
    }

    private void bindClick(final SearchItemDO goodsItem, int index, final String queryKey) {
        subItemViews.get(index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsItem != null) {
                    Map<String, String> kvMap = new HashMap<>();
                    // The same id goes under both "product_id" and "itemId". The main picture URL
                    // is passed as top_pic_url only when it is present.
                    kvMap.put("product_id", goodsItem.itemId);
                    kvMap.put("itemId", goodsItem.itemId);
                    if (!TextUtils.isEmpty(goodsItem.adsk)) {
                        kvMap.put("adsk", goodsItem.adsk);
                    }
                    if (!TextUtils.isEmpty(goodsItem.spoor)) {
                        kvMap.put("spoor", goodsItem.spoor);
                    }
                    if (!TextUtils.isEmpty(goodsItem.itemMainPic)) {
                        kvMap.put("top_pic_url", goodsItem.itemMainPic);
                    }
                    if (mFilterInfo != null) {
                        kvMap.put("keyWord", mFilterInfo.keyword);
                    }
                    WDBRoute.goodsDetail(itemView.getContext(), kvMap);
                    reportTagClick(goodsItem, queryKey);
                }
            }
        });
    }

    /**
     * Adds the tag name and, when present, the picture id and picSpoor to the base data before the
     * tracked click.
     */
    protected void reportTagClick(SearchItemDO goodsItem, String queryKey) {
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("tagName", queryKey);
        if (!TextUtils.isEmpty(goodsItem.pictureId)) {
            params.put("imgId", goodsItem.pictureId);
        }
        if (!TextUtils.isEmpty(goodsItem.picSpoor)) {
            params.put("picSpoor", goodsItem.picSpoor);
        }
        SearchTrackUtil.trackItemClick(params, goodsItem);
    }

    /**
     * The name uses fake bold from the paint, and the item tag image is always hidden on this
     * card.
     */
    private void bindName(SearchItemDO goodsItem, int index) {
        ((TextView) subItemViews.get(index).findViewById(R.id.tv_goods_item_name)).setText(goodsItem.itemName);
        ((TextView) subItemViews.get(index).findViewById(R.id.tv_goods_item_name)).getPaint().setFakeBoldText(true);

        subItemViews.get(index).findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
    }
}
