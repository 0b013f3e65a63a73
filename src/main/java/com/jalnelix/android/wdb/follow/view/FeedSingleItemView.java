package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * One item of a feed card in a row: its picture, name (or the card's words about it), price, and
 * a button that opens the item's choices (sizes, colours).
 */
public class FeedSingleItemView extends LinearLayout {
    private final WdImageView picture;
    private final TextView nameText;
    private final TextView priceText;
    private final TextView skuButton;

    public FeedSingleItemView(Context context) {
        this(context, null);
    }

    public FeedSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        picture = new WdImageView(context);
        addView(picture, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(size / 6, 0, size / 6, 0);
        nameText = new TextView(context);
        nameText.setMaxLines(2);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextColor(Color.parseColor("#222222"));
        priceText = new TextView(context);
        priceText.setTextColor(Color.parseColor("#E5352F"));
        texts.addView(nameText);
        texts.addView(priceText);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        skuButton = new TextView(context);
        skuButton.setText("选规格");
        skuButton.setTextColor(Color.WHITE);
        skuButton.setBackgroundColor(Color.parseColor("#E5352F"));
        skuButton.setPadding(size / 6, size / 12, size / 6, size / 12);
        skuButton.setVisibility(GONE);
        addView(skuButton);
    }

    public void bindData(FollowCommodityBean item) {
        bindItem(item, null);
    }

    public void setItemInfo(FollowCommodityBean item) {
        bindItem(item, null);
    }

    /** The item, with the card's words in place of its name when given. */
    public void bindItem(FollowCommodityBean item, String desc) {
        if (item == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String url = item.getItemMainPic();
        if (TextUtils.isEmpty(url)) {
            url = item.getImgUrl();
        }
        if (TextUtils.isEmpty(url)) {
            picture.setImageDrawable(null);
        } else {
            picture.load(url);
        }
        nameText.setText(TextUtils.isEmpty(desc) ? item.itemName : desc);
        priceText.setText("¥" + item.getItemPriceFormat());
    }

    public FeedSingleItemView setOnSkuClickListener(OnClickListener listener) {
        skuButton.setOnClickListener(listener);
        skuButton.setVisibility(listener == null ? GONE : VISIBLE);
        return this;
    }

    public FeedSingleItemView setContentBackgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }
}
