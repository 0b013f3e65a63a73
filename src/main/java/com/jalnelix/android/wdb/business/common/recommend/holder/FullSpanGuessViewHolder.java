/*
 * Binds one recommended product into a full-width guess-you-like card and opens its detail page on
 * tap. The constructor inflates the layout, strikes through the old-price text and sets up the
 * video player. bindGuessItem then fills in the price, old price, ad badge and image or video, and
 * either a single top tag image or a row of tag views. The tag views come from getTagView and are
 * trimmed by judgeTooLong and removeTooLongView, which rely on a row width kept in a static field
 * that every instance shares and that is measured on the first layout pass. Clicks read the bound
 * model back from the item view's tag, route to goods detail and log a click event.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.common.video.CommonVideoView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 猜你喜欢item
 */

public class FullSpanGuessViewHolder extends BaseViewHolder implements View.OnClickListener {

    public WdImageView mImageView;
    public TextView mNameText;
    public TextView mPriceText;
    public TextView mOldText, mAdText;

    public WdImageView recommendTagImg;
    public LinearLayout tagFlow;
    /**
     * Width of the tag row in pixels, static so all holders share it; 0 means not yet measured,
     * and judgeTooLong then waits for a layout pass to fill it in.
     */
    private static int tagContentWith = 0;

    //视频播放器
    public CommonVideoView videoView;

    public FullSpanGuessViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_common_glike_item, parent, false));
        mImageView = itemView.findViewById(R.id.babyImg);
        mNameText = itemView.findViewById(R.id.text_product_name);
        mPriceText = itemView.findViewById(R.id.text_product_price);
        mOldText = itemView.findViewById(R.id.wdb_text_product_old_price);
        mAdText = itemView.findViewById(R.id.txt_ad);
        // 添加删除线
        mOldText.setPaintFlags(mOldText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        recommendTagImg = itemView.findViewById(R.id.cpm_tag);
        recommendTagImg.enableAutoRatio(1.0F);
        videoView = itemView.findViewById(R.id.video_player_view);
        tagFlow = itemView.findViewById(R.id.text_product_tag);
        initVideo();
    }

    /**
     * 初始化播放器参数
     */
    private void initVideo() {
        videoView.getDefaultLogicController().setPlayUnique(false);
        videoView.setSpeedMod(5);
    }

    public void bindGuessItem(final RecommendItemModel item, int position) {
        mNameText.setText(item.itemName.trim());
        // The model is stored as the view's tag so onClick can read it back; a click before any
        // binding yields a null tag and goToProductFromGuess returns early.
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        // itemPrice is divided by 100 into a decimal string before PriceUtil parses it; a null
        // result from mergerPrice hides the price view.
        String priceStr = NumberParser.parseDivision(item.itemPrice, 100.0);
        PriceUtil.Price price = PriceUtil.mergerPrice(priceStr);
        if (price != null) {
            String realPrice = PriceUtil.getFullPriceValue(price);
            SpannableString ss = new SpannableString(realPrice);
            // Shrinks only the first character of the formatted price to 83% of the text size.
            ss.setSpan(new RelativeSizeSpan((float) 0.83), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mPriceText.setText(ss);
            mPriceText.setVisibility(View.VISIBLE);
        } else {
            mPriceText.setVisibility(View.GONE);
        }

        // The old price is shown only when it differs from the current price and both its parse
        // and its format succeed; every other path hides it.
        if (item.itemOriginalPrice != item.itemPrice) {
            PriceUtil.Price oriPrice = PriceUtil.mergerPrice(NumberParser.parseDivision
                    (item.itemOriginalPrice, 100.0));
            if (oriPrice != null) {
                String realPrice = PriceUtil.getFullPriceValue(oriPrice);
                if (realPrice != null) {
                    mOldText.setVisibility(View.VISIBLE);
                    mOldText.setText(realPrice);
                } else {
                    mOldText.setVisibility(View.GONE);
                }
            } else {
                mOldText.setVisibility(View.GONE);
            }
        } else {
            mOldText.setVisibility(View.GONE);
        }

        // When both prices are visible, their text widths are measured with each view's own paint,
        // and if they add up to more than 200dp the old price is hidden so the pair fits; for
        // example 130dp plus 80dp is 210dp, so the old price goes.
        if (mOldText.getVisibility() == View.VISIBLE && mPriceText.getVisibility() == View.VISIBLE) {
            Paint paint1 = mPriceText.getPaint();
            float firstPriceTextWidth = mPriceText.getText() == null ? 0 : paint1.measureText(mPriceText
                    .getText().toString());
            Paint paint2 = mOldText.getPaint();
            float secondPriceTextWidth = mOldText.getText() == null ? 0 : paint2.measureText(mOldText
                    .getText().toString());
            if ((firstPriceTextWidth + secondPriceTextWidth) > AppUtil.DensityUtil.dip2px(itemView.getContext(), 200.0F)) {
                mOldText.setVisibility(View.GONE);
            }
        }

        // Any nonzero adIcon shows the ad label.
        if (item.adIcon == 0) {
            mAdText.setVisibility(View.GONE);
        } else {
            mAdText.setVisibility(View.VISIBLE);
        }

        // viewType 0 shows the still image and 2 shows the video when a video id exists; other
        // values change neither view, so they keep whatever a previous binding set.
        if (item.viewType == 0) {
            mImageView.load(item.itemMainPic);
            mImageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

        } else if (item.viewType == 2) {
            if (TextUtils.isEmpty(item.videoId)) {
                //如果没有视频ID 就降级
                mImageView.load(item.itemMainPic);
                mImageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            } else {
                // INVISIBLE, unlike GONE, keeps the image's space in the layout.
                mImageView.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoId(item.videoId, item.coverUrl);
            }

        }

        // A top tag replaces the whole tag row; otherwise the row is rebuilt from tagList.
        if (item.topTag != null) {
            recommendTagImg.load(item.topTag.data);
            recommendTagImg.setVisibility(View.VISIBLE);
            tagFlow.setVisibility(View.GONE);

        } else {
            recommendTagImg.setVisibility(View.GONE);
            if (item.tagList != null && !item.tagList.isEmpty()) {
                tagFlow.setVisibility(View.VISIBLE);

                // Tag views from a previous binding are removed first because the holder is
                // reused.
                tagFlow.removeAllViews();
                for (int i = 0; i < item.tagList.size(); i++) {
                    // Tags of type 130 are skipped; the current child count is passed so only the
                    // first tag actually added goes without a left margin.
                    if (item.tagList.get(i).type != 130) {
                        View tagView = getTagView(item.tagList.get(i), tagFlow.getChildCount());
                        tagFlow.addView(tagView);
                    }
                }
                judgeTooLong(tagFlow);
            } else {
                tagFlow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On the first call the row has no width yet, so a one-shot global layout listener records the
     * row width into the shared field and then trims. Later calls measure the children with
     * unspecified specs (0) so their measured widths reflect the newly added tags, and trim at
     * once.
     */
    private void judgeTooLong(final LinearLayout layout) {
        if (tagContentWith == 0) {
            layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            tagContentWith = layout.getWidth();
                            removeTooLongView(layout);
                        }
                    }
            );
        } else {
            layout.measure(0, 0);
            removeTooLongView(layout);
        }
    }

    /**
     * Adds each child's measured width plus its left margin in order, and at the first child whose
     * running total reaches or passes the row width, removes that child and every one after it.
     * With a 300px row and children of 100, 105 and 105 including margins, the totals are 100, 205
     * and 310, so the third tag and any later ones are removed.
     */
    private void removeTooLongView(LinearLayout layout) {
        int tagsTopLength = 0;
        int overTagIndex = -1;
        for (int i = 0; i < layout.getChildCount(); i++) {
            tagsTopLength += layout.getChildAt(i).getMeasuredWidth() + ((ViewGroup.MarginLayoutParams)
                    layout.getChildAt(i).getLayoutParams()).leftMargin;
            if (tagContentWith <= tagsTopLength) {
                overTagIndex = i;
                break;
            }
        }
        if (overTagIndex != -1) {
            layout.removeViews(overTagIndex, layout.getChildCount() - overTagIndex);
        }
    }

    /**
     * Builds one tag view 15dp high with wrap-content width and a 5dp left margin unless index is
     * 0. showType 2 goes to BaseRecommendViewHolder.createSuperTextTag, 0 becomes an 11sp red text
     * on a red-stroked background, and any other value loads tag.data as an image.
     */
    private View getTagView(RecommendItemModel.TopTag tag, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .WRAP_CONTENT, AppUtil.DensityUtil.dip2px(itemView.getContext(), 15.0F));
        if (index != 0) {
            params.setMargins(AppUtil.DensityUtil.dip2px(itemView.getContext(),
                    5.0F), 0, 0, 0);
        }
        if (tag.showType == 2) {
            return BaseRecommendViewHolder.createSuperTextTag(itemView.getContext(), tag, params);
        } else if (tag.showType == 0) {
            TextView textView = new TextView(itemView.getContext());
            textView.setTextSize(11);
            textView.setText(tag.data);
            textView.setTextColor(0xFFFF1F50);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setBackgroundResource(R.drawable.wdb_common_tag_red_stroke_shape);
            int padding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3.0F);
            textView.setPadding(padding, 0, padding, 0);
            textView.setLayoutParams(params);
            return textView;
        } else {
            WdImageView imageView = new WDImageView(itemView.getContext());
            imageView.enableAutoRatio(1.0F);
            imageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageView.load(tag.data);
            imageView.setLayoutParams(params);
            return imageView;
        }
    }

    @Override
    public void onClick(View v) {
        RecommendItemModel itemModel = (RecommendItemModel) v.getTag();
        goToProductFromGuess(itemModel);
    }

    /**
     * Opens the goods detail page with product id, adsk and spoor, then logs recitem_item with
     * shop, item, adsk, spoor and card type.
     */
    private void goToProductFromGuess(RecommendItemModel item) {
        if (item == null) {
            return;
        }
        // 跳转商品详情
        Map<String, String> map = new HashMap<>(3);
        map.put("product_id", item.itemId);
        map.put("adsk", item.adsk); // 服务端返回，传给服务端
        map.put("spoor", item.spoor);
        WDBRoute.goodsDetail(itemView.getContext(), map);
        // 埋点
        HashMap<String, Object> mapIT = new HashMap<>(5);
        mapIT.put("shopId", item.sellerId);
        mapIT.put("itemId", item.itemId);
        mapIT.put("adsk", item.adsk);
        mapIT.put("spoor", item.spoor);
        mapIT.put("cardType", "guesslike");
        // labelInfo is sent only for tag-row cards: each tag becomes name:data, or name:图片 for
        // showType 1, joined by slashes, and the substring drops the final slash. The list has at
        // least one tag here, so the builder is never empty. Tags of type 130 are included in the
        // log even though they are not shown.
        if (item.topTag == null && item.tagList != null && item.tagList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (RecommendItemModel.TopTag tag : item.tagList) {
                if (tag.showType == 1) {
                    builder.append(tag.name + ":图片");
                } else {
                    builder.append(tag.name + ":" + tag.data);
                }
                builder.append("/");
            }
            mapIT.put("labelInfo", builder.substring(0, builder.length() - 1));
        }
        WDUT.trackClickEvent("recitem_item", mapIT);
    }
}
