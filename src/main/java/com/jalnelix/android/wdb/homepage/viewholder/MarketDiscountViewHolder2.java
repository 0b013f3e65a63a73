/*
 * Binds a marketing product card: image, sales count, corner tag image, title, a price with a
 * shrunken prefix and decimals, up to three text tags, and a click handler. bindData stores the
 * model in a field and calls fillContent. The click handler takes the bean captured at bind time,
 * but reads catId and actionId from the model field when the click happens. A click commits a
 * tracking event, then opens the goods detail page.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.MarketDiscountModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.view.ItemTagWrapper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;
import java.util.Map;

/**
 * 营销类新卡片
 */
public class MarketDiscountViewHolder2 extends CardViewHolder<MarketDiscountModel> {

    private WdImageView image;
    private TextView titleView;
    private TextView priceView;
    private LinearLayout tagArea;
    private View itemRoot;
    private WdImageView tagImage;
    private TextView soldNumView;

    private MarketDiscountModel model;

    public MarketDiscountViewHolder2(View view) {
        super(view);
        initViews(view);
    }

    @Override
    public void initViews(View view) {
        itemRoot = view.findViewById(R.id.item_root);
        image = view.findViewById(R.id.image);
        titleView = view.findViewById(R.id.item_content);
        priceView = view.findViewById(R.id.item_price);
        tagArea = view.findViewById(R.id.tag_area);
        tagImage = view.findViewById(R.id.item_tag);
        soldNumView = view.findViewById(R.id.sold_num);
        // The bold typeface is applied once here rather than on every bind.
        AppUtil.setTypeface(Typeface.BOLD, priceView);
    }

    @Override
    public void bindData(int position, View parentView, ViewGroup parent, MarketDiscountModel model) {
        // On null input, views keep the previous bind's content and click listener.
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(position);
        setIndexes(model.frontType, model.cardId);
        this.model = model;
        fillContent();
    }

    private void fillContent() {
        // An empty feed returns before anything is set, so the card shows stale content from any
        // earlier bind.
        if (model.feed.data == null) {
            return;
        }
        final MarketDiscountModel.MarketDiscountBean bean = model.feed.data;
        if (bean == null) {
            return;
        }
        image.load(bean.imgUrl);
        // A preformatted sales string wins. Otherwise a positive count is formatted by HomeUiUtil,
        // and zero or below hides the label.
        if (!TextUtils.isEmpty(bean.itemSoldoutHidden)) {
            soldNumView.setText("销量" + bean.itemSoldoutHidden);
            soldNumView.setVisibility(View.VISIBLE);
        } else if (bean.itemSoldout > 0) {
            soldNumView.setText("销量" + HomeUiUtil.formatCount(bean.itemSoldout));
            soldNumView.setVisibility(View.VISIBLE);
        } else {
            soldNumView.setVisibility(View.GONE);
        }
        // Only the first common tag is shown, and it needs a non-null entry.
        if (bean.commonTagList != null && !bean.commonTagList.isEmpty() && bean.commonTagList.get(0) != null) {
            tagImage.setVisibility(View.VISIBLE);
            String tagUrl = bean.commonTagList.get(0).logo;
            float ratio = WDBImageRadioUtils.getImageRatio(tagUrl, 0.31f);
            // The view's aspect ratio is the inverse of the helper's value, which is called with
            // 0.31f as its second argument: a value of 0.31 would give about 3.23.
            tagImage.setAspectRatio(1f / ratio);
            tagImage.load(tagUrl);
        } else {
            tagImage.setVisibility(View.GONE);
        }
        setTitle(bean.itemName);
        String priceResult = AppUtil.getAppContext().getString(R.string.wdb_homepage_rmb) + bean.getFormatPrice();
        SpannableString spannableString = new SpannableString(priceResult);
        // Example: if the prefix is one character and getFormatPrice returns "29.90", the string
        // has 6 characters and the dot sits at index 3. Characters 0 and 3 to 5 get 12dp, and "29"
        // keeps the TextView's own size.
        int dotPosition = priceResult.indexOf(".");
        // setSpan throws when its range exceeds the text, for example an empty price string
        // against range 0 to 1. The exception is only printed, and the text is still set without
        // the failed span.
        try {
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (dotPosition > 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), dotPosition, priceResult.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        priceView.setText(spannableString);

        bindTags(bean.tagList);
        // The listener is replaced on every bind so that it captures this bean.
        itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(bean);
            }
        });
    }

    private void setTitle(String titleContent) {
        // The typeface is reset to normal on each bind so no style is carried over from earlier
        // content.
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleView.setText(titleContent);
    }

    private void bindTags(List<GuessYouLikeItemNew.ItemTagInfo> tags) {
        if (tags == null || tags.isEmpty()) {
            tagArea.setVisibility(View.GONE);
            return;
        }
        // At most three tags are shown. Earlier wrappers are removed first so rebinding does not
        // add to them, and each wrapper gets its index.
        int count = Math.min(3, tags.size());
        tagArea.setVisibility(View.VISIBLE);
        tagArea.removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            GuessYouLikeItemNew.ItemTagInfo tagInfo = tags.get(i);
            ItemTagWrapper tagWrapper = new ItemTagWrapper(tagArea.getContext(), i);
            tagWrapper.setTagData(tagInfo);
            tagArea.addView(tagWrapper);
        }
    }

    private void onItemClick(MarketDiscountModel.MarketDiscountBean bean) {
        // The first map feeds the click tracking event, with catId turned into a string. The
        // second map feeds the goods detail route and marks the item with isOfficialRec "1".
        Map<String, String> sx_map = new NullMap<>();
        sx_map.put("shopId", bean.shopId);
        sx_map.put("itemId", bean.itemId);
        sx_map.put("spoor", bean.spoor);
        sx_map.put("positionIndex", getPositionIndex());
        sx_map.put("cardType", getCardType());
        sx_map.put("adsk", bean.adsk);
        sx_map.put("catId", model.catId + "");
        WDUT.commitClickEvent("itemCard", sx_map);

        Map<String, String> paramsMap = new NullMap<>();
        paramsMap.put("product_id", bean.itemId);
        paramsMap.put("spoor", bean.spoor);
        paramsMap.put("isOfficialRec", "1");
        paramsMap.put("shopId", bean.shopId);
        paramsMap.put("adsk", bean.adsk);
        paramsMap.put("actionId", model.actionId);
        WDBRoute.goodsDetail(AppUtil.getAppContext(), paramsMap);
    }
}
