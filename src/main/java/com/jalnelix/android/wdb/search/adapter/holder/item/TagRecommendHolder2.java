/*
 * Shows a tag recommendation header above up to six goods, bound in two groups of three. The six
 * sub-item views are found once and kept in subItems, where the index matches the item's position
 * in the list. bind picks the header text and binds slots 0 to 2. It shows and binds the second
 * row (slots 3 to 5) only when there are more than three items. Each bound slot gets an image,
 * price, name and a click that opens goods detail and reports a tracking event.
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

public class TagRecommendHolder2 extends BaseSearchHolder {

    private TextView recommendName;
    private View shopItems1;
    private View shopItems2;

    private List<View> subItems;

    /**
     * Leaves all view fields unset, so bind cannot be used on a holder built here.
     */
    public TagRecommendHolder2(View convertView) {
        super(convertView);
    }

    public TagRecommendHolder2(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_tag_recommend, parent, false));

        recommendName = itemView.findViewById(R.id.tv_recommend_name);
        shopItems2 = itemView.findViewById(R.id.shop_items2);
        shopItems1 = itemView.findViewById(R.id.shop_items1);
        subItems = new ArrayList<>();
        subItems.add(itemView.findViewById(R.id.subitem1));
        subItems.add(itemView.findViewById(R.id.subitem2));
        subItems.add(itemView.findViewById(R.id.subitem3));
        subItems.add(itemView.findViewById(R.id.subitem4));
        subItems.add(itemView.findViewById(R.id.subitem5));
        subItems.add(itemView.findViewById(R.id.subitem6));
    }

    /**
     * An empty or null list returns early and leaves the previous header and items on screen.
     */
    public void bind(final List<SearchItemDO> searchItemDOList, final String tagTitle, String groupName) {
        if (ListUtil.isEmpty(searchItemDOList)) {
            return;
        }
        // A non-empty group name wins. Otherwise the header is the tag title in curly quotes plus
        // the keyword, so title "linen" and keyword "shirt" give “linen”shirt. A null title is
        // appended as the text "null".
        if (!TextUtils.isEmpty(groupName)) {
            recommendName.setText(groupName);
        } else {
            StringBuilder str = new StringBuilder();
            str.append("“");
            str.append(tagTitle);
            str.append("”");
            str.append(mFilterInfo.keyword);
            recommendName.setText(str);
        }
        bindSubItems(0, 3, searchItemDOList, tagTitle);

        // With five items the second row is shown, slots 3 and 4 are bound and slot 5 is made
        // invisible. With three or fewer, slots 3 to 5 are not rebound, only hidden with their
        // row. Items after the sixth are never shown.
        if (searchItemDOList.size() <= 3) {
            shopItems2.setVisibility(View.GONE);
        } else {
            shopItems2.setVisibility(View.VISIBLE);
            bindSubItems(3, 6, searchItemDOList, tagTitle);
        }

    }

    /**
     * Binds slots from begin up to but not including end. Slots past the list's end become
     * INVISIBLE, so they keep their space in the row, and they stop taking clicks. This needs end
     * to be at most six, the size of subItems.
     */
    private void bindSubItems(int begin, int end, List<SearchItemDO> searchItems, final String tagTitle) {
        for (int i = begin; i < end; i++) {
            if (i < searchItems.size()) {
                subItems.get(i).setVisibility(View.VISIBLE);
                subItems.get(i).setClickable(true);
                loadImage(searchItems.get(i), i);
                bindPrice(searchItems.get(i), i);
                bindName(searchItems.get(i), i);
                bindClick(searchItems.get(i), i, tagTitle);
                // The ad label is hidden on every bound slot.
                subItems.get(i).findViewById(R.id.tv_ad).setVisibility(View.GONE);

            } else {
                subItems.get(i).setVisibility(View.INVISIBLE);
                subItems.get(i).setClickable(false);
            }
        }
    }

    /**
     * Without a main picture the failure drawable is set on the view and an empty address is
     * loaded, so the failure drawable replaces any earlier image.
     */
    private void loadImage(SearchItemDO searchItemDO, int position) {
        if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
            WdImageView wdiv = subItems.get(position).findViewById(R.id.item_image);
            wdiv.load(searchItemDO.itemMainPic);
        } else {
            WdImageView wdiv = subItems.get(position).findViewById(R.id.item_image);
            wdiv.setFailureImg(itemView.getContext().getResources().getDrawable(R.drawable.wdb_search_default_place_holder));
            wdiv.load("");
        }
    }

    /**
     * Prices arrive in cents and are divided by 100 before formatting, so 1990 becomes 19.9. Items
     * with a point price read "¥", the price, "+", the points and the two-character points label.
     * The text before that label is bold, and the label itself is set to 11dp. Plain items show
     * "¥" and the bold price. Any span failure is printed and the text is still set.
     */
    private void bindPrice(SearchItemDO searchItemDO, int position) {
        if (searchItemDO != null) {
            if (searchItemDO.isPointPrice != 0) {
                StringBuilder text = new StringBuilder();
                text.append("¥");
                text.append(PriceFormatter.format(searchItemDO.itemPointPrice / 100.00));
                text.append("+");
                text.append(PriceFormatter.format(searchItemDO.itemPoint));
                text.append("积分");
                SpannableString spanText = new SpannableString(text.toString());
                try {
                    spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() - 2,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanText.setSpan(new AbsoluteSizeSpan(11, true), text.length() - 2, text.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) subItems.get(position).findViewById(R.id.item_price)).setText(spanText);
            } else {
                StringBuilder text = new StringBuilder();
                text.append("¥");
                text.append(PriceFormatter.format(searchItemDO.itemPrice / 100.00));
                SpannableString spanText = new SpannableString(text.toString());
                try {
                    spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((TextView) subItems.get(position).findViewById(R.id.item_price)).setText(spanText);
            }
        } else {
            ((TextView) subItems.get(position).findViewById(R.id.item_price)).setText("");
        }
    }

    /**
     * A new listener is set on each bind and does nothing for a null item. The item id is sent
     * under both product_id and itemId. adsk, spoor and the main picture are added only when
     * non-empty, and the keyword only when mFilterInfo exists.
     */
    private void bindClick(final SearchItemDO searchItemDO, int position, final String tagTitle) {
        subItems.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchItemDO != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", searchItemDO.itemId);
                    params.put("itemId", searchItemDO.itemId);
                    if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                        params.put("adsk", searchItemDO.adsk);
                    }
                    if (!TextUtils.isEmpty(searchItemDO.spoor)) {
                        params.put("spoor", searchItemDO.spoor);
                    }
                    if (!TextUtils.isEmpty(searchItemDO.itemMainPic)) {
                        params.put("top_pic_url", searchItemDO.itemMainPic);
                    }
                    if (mFilterInfo != null) {
                        params.put("keyWord", mFilterInfo.keyword);
                    }
                    WDBRoute.goodsDetail(itemView.getContext(), params);
                    reportClick(searchItemDO, tagTitle);
                }
            }
        });
    }

    /**
     * Adds the base tracking data and the tag title. The picture id and picture spoor are added
     * only when non-empty, before the item click is logged.
     */
    protected void reportClick(final SearchItemDO data, String tagTitle) {
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("tagName", tagTitle);
        if (!TextUtils.isEmpty(data.pictureId)) {
            params.put("imgId", data.pictureId);
        }
        if (!TextUtils.isEmpty(data.picSpoor)) {
            params.put("picSpoor", data.picSpoor);
        }
        SearchTrackUtil.trackItemClick(params, data);
    }

    /**
     * Sets the name with fake bold rather than a bold typeface and hides the item tag view on
     * every bind.
     */
    private void bindName(SearchItemDO searchItemDO, int position) {
        ((TextView) subItems.get(position).findViewById(R.id.tv_goods_item_name)).setText(searchItemDO.itemName);
        ((TextView) subItems.get(position).findViewById(R.id.tv_goods_item_name)).getPaint().setFakeBoldText(true);
        subItems.get(position).findViewById(R.id.wdiv_item_tag).setVisibility(View.GONE);
    }

}
