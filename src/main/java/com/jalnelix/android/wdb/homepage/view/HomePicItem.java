/*
 * Draws one product cell: a main picture or a placeholder, a price or points text, an optional ad
 * icon and an optional tag image. bind fills the cell from a GuessYouLikeItemNew together with the
 * ad flags; setItems fills it from the same type using itemImg, always hides the ad icon and shows
 * no tag. All child views are looked up by initView from each constructor, before any bind.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class HomePicItem extends RelativeLayout {

    private WdImageView picView;
    private TextView priceView;
    private View adIconView;
    private WdImageView tagImageView;

    public HomePicItem(Context context) {
        super(context);
        initView();
    }

    public HomePicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomePicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * A null item returns at once and leaves whatever a recycled cell showed before. An empty main
     * picture loads the placeholder.
     */
    public void bind(GuessYouLikeItemNew item, int adType, boolean isCpcOfflineADLoadSuccess) {
        if(item == null){
            return;
        }
        setReferenceImg(item.itemMainPic);
        // The ad icon shows only when the offline CPC ad loaded and adType is exactly 2; in every
        // other case it is hidden, so recycled cells do not keep it.
        if (isCpcOfflineADLoadSuccess && adType == 2) {
            // show ad icon
            adIconView.setVisibility(View.VISIBLE);
        } else {
            adIconView.setVisibility(View.GONE);
        }

        // 积分价只展示积分文案，非积分价展示价格

        if (item.isPointPrice == 1) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(item.getPointText());
            // This early return skips the tag section, so the tag view is hidden first for
            // points-priced items.
            tagImageView.setVisibility(GONE);
            return;
        } else {
            if (!TextUtils.isEmpty(item.getFormatItemPrice())) {
                // This branch runs only when isPointPrice is not 1, so the last argument is always
                // false here; the price is formatted with the RMB string.
                HomeUiUtil.bindPriceText(priceView, null, item.getFormatItemPrice(), null,
                        item.getPointPriceFormat(), item.itemPoint, getContext().getString(R.string.wdb_homepage_rmb),
                        item.isPointPrice == 1);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }

        // Only the first tag is used, and it needs a non-null entry; otherwise the tag view is
        // hidden.
        if (item.commonTagList == null || item.commonTagList.isEmpty() || item.commonTagList.get(0) == null) {
            tagImageView.setVisibility(GONE);
        } else {
            tagImageView.setVisibility(VISIBLE);
            String imgUrl = item.commonTagList.get(0).logo;
            float ratio = 0.31f;
            // The view's aspect ratio is the reciprocal of what getImageRatio returns for the logo
            // URL, with 0.31f passed as its second argument; a returned 0.5 gives an aspect ratio
            // of 2.0.
            float imgRatio = 1f / WDBImageRadioUtils.getImageRatio(imgUrl, ratio);
            tagImageView.setAspectRatio(imgRatio);
            tagImageView.load(imgUrl);
        }

    }


    /**
     * Used for items that carry no ad or tag data: the ad icon is always hidden and, on the price
     * path, the tag view too.
     */
    public void setItems(GuessYouLikeItemNew guessYouLikeItem) {
        if(guessYouLikeItem == null){
            return;
        }
        setReferenceImg(guessYouLikeItem.itemImg);

        adIconView.setVisibility(View.GONE);

        // 积分价只展示积分文案，非积分价展示价格

        if (guessYouLikeItem.isPointPrice == 1) {
            priceView.setVisibility(View.VISIBLE);
            priceView.setText(guessYouLikeItem.getPointText());
            // Points-priced items return here, before the tag view is hidden.
            return;
        } else {
            if (!TextUtils.isEmpty(guessYouLikeItem.getFormatItemPrice())) {
                HomeUiUtil.bindPriceText(priceView, null, guessYouLikeItem.getFormatItemPrice(), null,
                        guessYouLikeItem.getPointPriceFormat(), guessYouLikeItem.itemPoint, getContext().getString(R.string.wdb_homepage_rmb),
                        guessYouLikeItem.isPointPrice == 1);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }

        tagImageView.setVisibility(GONE);

    }

    /**
     * An empty URL falls back to the placeholder.
     */
    private void setReferenceImg(String url) {
        if (TextUtils.isEmpty(url)) {
            picView.setImageResource(R.drawable.wdb_homepage_default_place_holder);
            return;
        }
        picView.load(url);
    }

    /**
     * Called from every constructor; inflates the cell layout into this view and caches the four
     * children that bind and setItems use.
     */
    private void initView() {
        inflate(getContext(), R.layout.wdb_homepage_pic_item, this);
        picView = findViewById(R.id.wdb_commodity_pic);
        priceView = findViewById(R.id.home_price);
        adIconView = findViewById(R.id.ad_icon);
        tagImageView = findViewById(R.id.item_tag);
    }
}
