package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * One cell of a follow card's picture grid: the picture, and as the card asks the item's price,
 * a gift mark, or over the last cell the "more" text (a count of the pictures not shown, or the
 * card's own words). The cards fill it through an editor and apply it.
 */
public class FollowUpdateDiscountItem extends FrameLayout implements View.OnClickListener {

    /** A tap on a cell: its index, the cell, and whether it was the "more" cell. */
    public interface OnFunctionListener {
        void onClick(int index, View clickMark, boolean showMore);
    }

    private final WdImageView picture;
    private final TextView priceText;
    private final TextView moreText;
    private int index;
    private boolean showMore;
    private OnFunctionListener functionListener;

    public FollowUpdateDiscountItem(Context context) {
        this(context, null);
    }

    public FollowUpdateDiscountItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowUpdateDiscountItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        picture = new WdImageView(context);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        priceText = new TextView(context);
        priceText.setTextColor(Color.WHITE);
        priceText.setBackgroundColor(0x99000000);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        priceText.setPadding(6, 2, 6, 2);
        addView(priceText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
        moreText = new TextView(context);
        moreText.setTextColor(Color.WHITE);
        moreText.setBackgroundColor(0x66000000);
        moreText.setGravity(Gravity.CENTER);
        addView(moreText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        priceText.setVisibility(GONE);
        moreText.setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setFunctionListener(OnFunctionListener listener) {
        this.functionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (functionListener != null) {
            functionListener.onClick(index, this, showMore);
        }
    }

    public Editor builder() {
        return new Editor();
    }

    public Editor edit() {
        return new Editor();
    }

    public Editor paramBuilder() {
        return new Editor();
    }

    /** What the cell is to show; nothing changes until apply (or bind). */
    public class Editor {
        private FollowCommodityBean item;
        private String imageUrl;
        private String more;
        private float textSize;
        private boolean showPrice;
        private boolean present;
        private int total = -1;
        private int position;
        private int shown;

        public Editor setCommodity(FollowCommodityBean commodity) {
            this.item = commodity;
            return this;
        }

        public Editor setItem(FollowCommodityBean commodity) {
            return setCommodity(commodity);
        }

        public Editor item(FollowCommodityBean commodity) {
            return setCommodity(commodity);
        }

        public Editor setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public Editor setImage(String url) {
            return setImageUrl(url);
        }

        public Editor imageUrl(String url) {
            return setImageUrl(url);
        }

        public Editor setMoreText(String text) {
            this.more = text;
            return this;
        }

        public Editor setTextSize(float sp) {
            this.textSize = sp;
            return this;
        }

        public Editor setShowPrice(boolean show) {
            this.showPrice = show;
            return this;
        }

        public Editor showItemInfo() {
            return setShowPrice(true);
        }

        public Editor present(boolean present) {
            this.present = present;
            return this;
        }

        /**
         * The cell is the index-th of shown cells out of total pictures; the last shown cell says
         * how many more there are.
         */
        public Editor setPosition(int total, int index, int shown) {
            this.total = total;
            this.position = index;
            this.shown = shown;
            return this;
        }

        public Editor build() {
            return this;
        }

        public void bind() {
            apply();
        }

        public void apply() {
            index = position;
            if (TextUtils.isEmpty(imageUrl)) {
                picture.setImageDrawable(null);
            } else {
                picture.load(imageUrl);
            }
            String price = null;
            if (showPrice && item != null) {
                price = item.getItemPriceFormat();
            }
            if (present) {
                price = price == null ? "赠品" : "赠品 " + price;
            }
            priceText.setText(price);
            priceText.setVisibility(TextUtils.isEmpty(price) ? GONE : VISIBLE);
            String moreWords = more;
            showMore = false;
            if (total >= 0 && shown > 0 && position == shown - 1 && total > shown) {
                moreWords = "+" + (total - shown);
                showMore = true;
            } else if (!TextUtils.isEmpty(more)) {
                showMore = true;
            }
            if (textSize > 0) {
                moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            moreText.setText(moreWords);
            moreText.setVisibility(TextUtils.isEmpty(moreWords) ? GONE : VISIBLE);
        }
    }
}
