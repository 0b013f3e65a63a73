/*
 * Renders a discount-market card: product image and name, logo tag, one leading tag, a sales label
 * chosen by count band, a price with shrunken currency and decimals, a struck-through original
 * price, and a discount with a high-discount badge. bindData stores the model and calls
 * bindContent, which fills the views and sets a click listener. A click opens the goods detail and
 * commits a "value_good" click event carrying the stored tab id.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.MarketDiscountModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.view.ItemTagWrapper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDiscountViewHolder extends CardViewHolder<MarketDiscountModel> {
    private View root;
    private int tabId;
    private WdImageView image;
    private TextView content;
    private TextView price;
    private TextView originPrice;
    private WdImageView tagImage;
    private LinearLayout tagArea;
    private TextView soldNum;
    private TextView soldReason;
    private View highDiscount;
    private TextView discount;

    //数据
    private MarketDiscountModel model;

    /**
     * initViews runs before tabId is stored; tabId is read only in openDetail at click time.
     */
    public MarketDiscountViewHolder(View item, int tabId) {
        super(item);
        initViews(item);
        this.tabId = tabId;

    }

    @Override
    public void initViews(View root) {
        this.root = root.findViewById(R.id.item_root);
        image = root.findViewById(R.id.image);
        content = root.findViewById(R.id.item_content);
        price = root.findViewById(R.id.item_price);
        originPrice = root.findViewById(R.id.item_origin_price);
        tagImage = root.findViewById(R.id.item_tag);
        tagArea = root.findViewById(R.id.tag_area);
        //销量
        soldNum = root.findViewById(R.id.sold_num);
        soldReason = root.findViewById(R.id.sold_reason);
        highDiscount = root.findViewById(R.id.high_discount);
        discount = root.findViewById(R.id.item_discount);

        AppUtil.setTypeface(Typeface.BOLD, price, discount);
        // Adds the strike-through flag while keeping the paint's existing flags, so the original
        // price is always drawn crossed out.
        originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void bindData(int position, View root, ViewGroup parent, MarketDiscountModel data) {
        // Null data, feed or feed.data returns before any state changes, leaving the previous
        // bind's views.
        if (data == null || data.feed == null || data.feed.data == null) {
            return;
        }
        setPosition(position);
        setIndexes(data.frontType, data.cardId);
        model = data;
        bindContent();

    }


    private void bindContent() {
        if (model.feed == null || model.feed.data == null) {
            return;
        }
        image.load(model.feed.data.imgUrl);
        content.setText(model.feed.data.itemName);

        if (model.feed.data.commonTagList != null
                && !model.feed.data.commonTagList.isEmpty() && model.feed.data.commonTagList.get(0) != null) {
            tagImage.setVisibility(View.VISIBLE);
            String url = model.feed.data.commonTagList.get(0).logo;
            float ratio = WDBImageRadioUtils.getImageRatio(url, 0.31f);
            tagImage.setAspectRatio(1 / ratio);
            tagImage.load(url);
        } else {
            tagImage.setVisibility(View.GONE);
        }
        // The row is made visible here and bindTags may hide it again.
        tagArea.setVisibility(View.VISIBLE);

        //销量
        if (!TextUtils.isEmpty(model.feed.data.itemSoldoutHidden)) {
            soldNum.setVisibility(View.GONE);
            soldReason.setVisibility(View.VISIBLE);
            soldReason.setText("销量" + model.feed.data.itemSoldoutHidden);
        } else if (model.feed.data.itemSoldout < 10) {
            soldNum.setVisibility(View.GONE);
            soldReason.setVisibility(View.GONE);
        } else if (model.feed.data.itemSoldout < 100) {
            soldNum.setVisibility(View.VISIBLE);
            soldReason.setVisibility(View.GONE);
            soldNum.setText(formatSoldText(model.feed.data.itemSoldout));
        } else {
            soldNum.setVisibility(View.GONE);
            soldReason.setVisibility(View.VISIBLE);
            soldReason.setText(formatSoldText(model.feed.data.itemSoldout));
        }

        // isMember is true when fewer than 10 are sold, so an empty tag list then hides the whole
        // row.
        bindTags(model.feed.data.tagList, model.feed.data.itemSoldout < 10);

        String rmb = root.getContext().getString(R.string.wdb_homepage_rmb);
        String priceText = rmb + model.feed.data.getFormatPrice();
        SpannableString pSpan = new SpannableString(priceText);
        // Example: a one-character prefix plus "8.90" puts the prefix and ".90" at 13dp; without a
        // decimal point only the prefix shrinks.
        int idx = priceText.indexOf(".");
        try {
            pSpan.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (idx > 0) {
                pSpan.setSpan(new AbsoluteSizeSpan(13, true), idx, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        price.setText(pSpan);
        // The original price shows only when strictly above the current price.
        if (model.feed.data.itemOriginPrice > model.feed.data.itemPrice) {
            originPrice.setText(rmb + model.feed.data.getFormatOriginPrice());
            originPrice.setVisibility(View.VISIBLE);
        } else {
            originPrice.setVisibility(View.GONE);
        }
        //折扣不高于5折时显示高折扣标识
        highDiscount.setVisibility(Float.valueOf(model.feed.data.disCount) <= 5 ? View.VISIBLE : View.GONE);
        // Only the trailing "折" is drawn at 10dp; e.g. "4.5折" spans index 3 to 4.
        String discountStr = model.feed.data.disCount + "折";
        SpannableString dSpan = new SpannableString(discountStr);
        try {
            dSpan.setSpan(new AbsoluteSizeSpan(10, true), discountStr.length() - 1, discountStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        discount.setText(dSpan);

        // The listener is replaced on each bind and reads model when clicked.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail();
            }
        });

    }

    /**
     * Only leading children tagged "tag" are removed, so other children of tagArea stay; at most
     * the first tag is inserted at index 0 with 2dp top and 4dp right padding, and an empty list
     * hides the row only when isMember.
     */
    private void bindTags(List<GuessYouLikeItemNew.ItemTagInfo> tagList, boolean isMember) {
        //移除旧的
        while ("tag".equals(tagArea.getChildAt(0).getTag())) {
            tagArea.removeViewAt(0);
        }
        final int margin = AppUtil.DensityUtil.dip2px(tagArea.getContext(), 2f);
        if (tagList == null || tagList.isEmpty()) {
            if (isMember) {
                tagArea.setVisibility(View.GONE);
            }
            return;
        }
        GuessYouLikeItemNew.ItemTagInfo tagInfo = tagList.get(0);
        ItemTagWrapper tag = new ItemTagWrapper(tagArea.getContext(), 0, false);
        tag.setTag("tag");
        tag.setTagData(tagInfo);

        tag.setPadding(0, margin, margin * 2, 0);
        tagArea.addView(tag, 0);

    }

    /**
     * Above 1000 the model's count goes through StringUtil.getSoldNumString between "全网抢购" and
     * "件"; exactly 1000 falls in the next band, giving "热卖1000件".
     */
    private String formatSoldText(long sold) {
        StringBuilder soldText = new StringBuilder();
        if (sold > 1000) {
            soldText.append("全网抢购");
            soldText.append(StringUtil.getSoldNumString(model.feed.data.itemSoldout));
            soldText.append("件");
        } else if (sold >= 100) {
            soldText.append("热卖");
            soldText.append(sold);
            soldText.append("件");
        } else {
            soldText.append("销量");
            soldText.append(sold);
        }
        return soldText.toString();
    }

    /**
     * Routes first, then builds the JSON extra; a JSONException is logged and the event is still
     * sent with the fields added so far.
     */
    private void openDetail() {
        Map params = new NullMap();
        params.put("product_id", model.feed.data.itemId);
        params.put("spoor", model.feed.data.spoor);
        params.put("shopId", model.feed.data.shopId);
        params.put("adsk", model.feed.data.adsk);
        WDBRoute.goodsDetail(root.getContext(), params);
        //item 点击track
        JSONObject extra = new JSONObject();
        try {
            extra.put("tabId", tabId);
            extra.put("positionIndex", getPositionIndex());
            extra.put("itemId", model.feed.data.itemId);
            extra.put("cardType", getCardType());
            extra.put("shopId", model.feed.data.shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("value_good", extra);
    }
}
