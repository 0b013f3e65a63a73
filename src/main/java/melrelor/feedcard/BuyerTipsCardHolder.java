/*
 * Fills a recycled feed item view from a buyer-tips card and wires its click. bind checks the card
 * type and item info, picks a mode from dataType, then bindItemInfo fills the cover, author,
 * description, reason, price and tags, and bindItemClick attaches the listener. The mode in
 * detailMode is shared by the binding helpers and the click listener. dataType 1 gives a plain
 * goods card that opens the goods detail page; any other value gives an author card that opens the
 * experience feed URI. Each bind resets the visibility and text it touches, so data from an
 * earlier card does not linger.
 */
package melrelor.feedcard;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.activity.feed.BaseFeedActivity;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemPromotionBean;
import com.jalnelix.android.wdb.buyertip.bean.base.ShopTagInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.view.CenteredImageSpan;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.List;
import java.util.Map;

public class BuyerTipsCardHolder extends FeedCardHolder {
    /**
     * Card from the latest bind; the click handlers read it when tapped, not when bound.
     */
    private BuyerTipsFeedCardBean feedCard;
    /**
     * False for a plain goods card (dataType 1), true for an author card; it drives both layout
     * and click target.
     */
    private boolean detailMode = false;

    private View itemRootView;
    private WdImageView coverImage;
    private View userInfoView;
    private WdImageView userLogoView;
    private TextView userNameView;
    private TextView itemReasonView;
    private View bottomDivider;
    private TextView itemContentView;
    private TextView itemName2View;
    private TextView itemPriceView;
    private WdImageView shopTagView;
    private TextView recReasonView;
    private FlowLayout tagFlowLayout;
    private View tagAreaView;


    /**
     * All child views are looked up once here so bind only sets their content.
     */
    public BuyerTipsCardHolder(View itemView) {
        super(itemView);
        itemRootView = itemView.findViewById(R.id.item_root);
        coverImage = itemView.findViewById(R.id.image);
        userInfoView = itemView.findViewById(R.id.user_info);
        userLogoView = itemView.findViewById(R.id.user_logo);
        userNameView = itemView.findViewById(R.id.user_name);
        itemReasonView = itemView.findViewById(R.id.item_reason);
        bottomDivider = itemView.findViewById(R.id.bottom_div);
        itemContentView = itemView.findViewById(R.id.item_content);
        itemName2View = itemView.findViewById(R.id.item_name2);
        itemPriceView = itemView.findViewById(R.id.item_price);
        shopTagView = itemView.findViewById(R.id.shop_tag);
        recReasonView = itemView.findViewById(R.id.rec_reason);
        tagFlowLayout = itemView.findViewById(R.id.tag_flow_layout);
        tagAreaView = itemView.findViewById(R.id.tag_area);
    }

    @Override
    public void bind(ItemFeedCardType cardType) {
        // Other card types are not bound; cards without item info are hidden.
        if (cardType instanceof BuyerTipsFeedCardBean) {
            feedCard = (BuyerTipsFeedCardBean) cardType;
            if (feedCard.buyerExperienceItemInfo == null) {
                // The listener is cleared as well, so a hidden card left over from an earlier bind
                // cannot still open a page.
                itemRootView.setOnClickListener(null);
                itemRootView.setVisibility(View.GONE);
                return;
            }
            itemRootView.setVisibility(View.VISIBLE);

            // Any dataType other than 1, including 0, selects the author card layout.
            if (feedCard.dataType == 1) {
                detailMode = false;
            } else {
                detailMode = true;
            }
            bindItemInfo();
            bindItemClick();
        }
    }

    private void bindItemInfo() {
        //卡片封面
        String extraCoverPath = "";
        // The first card picture beats the first item picture, which beats itemMainPic. For
        // example, with pics ["a"] and itemPicList ["b"] the cover is "a"; with both lists empty
        // it falls back to itemMainPic.
        if (feedCard.buyerExperienceItemInfo.itemPicList != null && feedCard.buyerExperienceItemInfo.itemPicList.size() > 0) {
            extraCoverPath = feedCard.buyerExperienceItemInfo.itemPicList.get(0);

        }
        if (feedCard.pics != null && feedCard.pics.size() > 0) {
            extraCoverPath = feedCard.pics.get(0);
        }
        String finalPicUrl = TextUtils.isEmpty(extraCoverPath) ? feedCard.buyerExperienceItemInfo.itemMainPic : extraCoverPath;
        bindCoverImage(finalPicUrl);

        //带作者的卡片，非带作者的卡片
        if (detailMode) {
            // The author layout shows the author row, divider and item name, and the card
            // description is used as the content text.
            userInfoView.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            if (feedCard.buyerExperienceItemInfo != null && !TextUtils.isEmpty(feedCard.buyerExperienceItemInfo.itemName)) {
                itemName2View.setText(feedCard.buyerExperienceItemInfo.itemName);
                itemName2View.setVisibility(View.VISIBLE);
            } else {
                itemName2View.setVisibility(View.GONE);
            }
            bindDescription(feedCard.description);
            bindAuthor(feedCard.creator, feedCard.recRean, feedCard.buyItemNum);
        } else {
            // The plain layout hides all author views and shows the item name as the content text
            // instead.
            userInfoView.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            itemName2View.setVisibility(View.GONE);
            hideAuthor();
            String description = feedCard.buyerExperienceItemInfo.itemName;
            bindDescription(description);
        }

        //推荐理由
        String recReason = feedCard.itemRecRean;
        if (TextUtils.isEmpty(recReason)) {
            recReasonView.setVisibility(View.GONE);
        } else {
            // The whole reason text is bolded; an empty or null reason hides the view.
            SpannableString recReasonSpan = new SpannableString(recReason);
            recReasonSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, recReason.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            recReasonView.setText(recReasonSpan);
            recReasonView.setVisibility(View.VISIBLE);
        }

        //商品价格
        ItemInfoBean item = feedCard.buyerExperienceItemInfo;
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("￥");
        // A discount price takes precedence over the points format, and the origin price is used
        // otherwise. Only the points branch gets size and style spans.
        if (item.hasDiscountPrice) {
            span.append(item.getDiscountPrice());
        } else if (item.pointItem) {
            span.append(String.format("%s+%s积分", item.getItemPrice(), item.itemPoint));
            // Index 0 is the "￥" sign, so spans start at 1. The end of the second span covers "+",
            // the points and the two-character suffix. For example, price "9.90" and points "100"
            // give "￥9.90+100积分" of length 11, with the large bold span over 1..5 and the small
            // normal span over 5..11.
            span.setSpan(new AbsoluteSizeSpan(16, true), 1, 1 + item.getItemPrice().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 1, 1 + item.getItemPrice().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(10, true), 1 + item.getItemPrice().length(),
                    +1 + item.getItemPrice().length() + 1 + item.itemPoint.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.NORMAL), 1 + item.getItemPrice().length(), +1 + item.getItemPrice().length() + 1 + item.itemPoint.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            span.append(item.getOriginPrice());
        }
        itemPriceView.setText(span);

        // The shop tags come from the card, while the promotions come from its item info.
        bindTags(feedCard.shopTagInfoList, feedCard.buyerExperienceItemInfo.itemPromotionList);
    }

    private void bindItemClick() {
        // detailMode is read when the tap happens, so a rebind before the tap changes the target.
        itemRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailMode) {
                    openExperienceDetail();
                } else {
                    openGoodsDetail();
                }
            }
        });
    }

    private void openGoodsDetail() {
        // The shop, item, adsk and spoor values are sent under "none_exp_item" before navigating.
        Map<String, Object> params = new NullMap<>();
        params.put("shopId", feedCard.buyerExperienceItemInfo.sellerId);
        params.put("itemId", feedCard.buyerExperienceItemInfo.itemId);
        params.put("adsk", feedCard.adsk);
        params.put("spoor", feedCard.spoor);
        WDUT.trackClickEvent("none_exp_item", params);


        // The goods page receives the item id as "product_id", together with spoor and adsk.
        Map<String, String> map = new NullMap<>();
        map.put("product_id", feedCard.buyerExperienceItemInfo.itemId);
        map.put("spoor", feedCard.spoor);
        map.put("adsk", feedCard.adsk);
        WDBRoute.goodsDetail(itemView.getContext(), map);
    }

    private void openExperienceDetail() {
        if (feedCard.buyerExperienceItemInfo != null) {
            // Besides the item fields, the experience id and content type are added for the click
            // event.
            Map<String, Object> params = new NullMap<>();
            params.put("shopId", feedCard.buyerExperienceItemInfo.sellerId);
            params.put("itemId", feedCard.buyerExperienceItemInfo.itemId);
            params.put("adsk", feedCard.adsk);
            params.put("spoor", feedCard.spoor);
            params.put("experienceId", feedCard.id);
            params.put("contentType", feedCard.type);
            // The event name depends on the host page name; on any other page, or without an
            // Activity context, no event is sent.
            if (itemView.getContext() instanceof Activity) {
                String pageName = WDUT.getPageName((Activity) itemView.getContext());
                if ("experience_tag".equals(pageName)) {
                    WDUT.trackClickEvent("experience_item", params);
                } else if ("multi_experience_buy".equals(pageName)) {
                    WDUT.trackClickEvent("recitem_item", params);
                } else if ("experience_content".equals(pageName)) {
                    WDUT.trackClickEvent("recitem_exp", params);
                }
            }

            String recommend = null;
            // The recommend value is only available when the host is a BaseFeedActivity.
            if (itemView.getContext() instanceof BaseFeedActivity) {
                recommend = ((BaseFeedActivity) itemView.getContext()).mRecommendType;
            }

            // Each query parameter is appended only when it is non-empty or non-zero. For example,
            // a card with id 0 and type 0 yields a URI without "id" and "type".
            Uri.Builder uriBuilder = Uri.parse("weidianbuyer://wdb/buyer_tips_feed").buildUpon();
            if (!TextUtils.isEmpty(feedCard.buyerExperienceItemInfo.itemId)) {
                uriBuilder.appendQueryParameter("itemId", feedCard.buyerExperienceItemInfo.itemId);
            }
            if (feedCard.id != 0) {
                uriBuilder.appendQueryParameter("id", String.valueOf(feedCard.id));
            }
            if (feedCard.type != 0) {
                uriBuilder.appendQueryParameter("type", String.valueOf(feedCard.type));
            }
            if (!TextUtils.isEmpty(feedCard.adsk)) {
                uriBuilder.appendQueryParameter("adsk", String.valueOf(feedCard.adsk));
            }

            if (!TextUtils.isEmpty(recommend)) {
                uriBuilder.appendQueryParameter("recommend", recommend);
            }
            if (!TextUtils.isEmpty(feedCard.spoor)) {
                uriBuilder.appendQueryParameter("spoor", feedCard.spoor);
            }

            Nav.from(itemView.getContext()).toUri(uriBuilder.build());
        }
    }

    //设置评论或者文字描述的文本
    private void bindDescription(String description) {
        // In the plain layout the text is set as is, even when it is null or empty, and no quote
        // icon is added.
        if (!detailMode) {
            itemContentView.setText(description);
            return;
        }
        if (!TextUtils.isEmpty(description)) {
            // The icon bounds must be set before it is wrapped in a span, or the span would have
            // no size to draw.
            Drawable d = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_buyer_tips_ic_quote2);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            CenteredImageSpan imageSpan = new CenteredImageSpan(d);
            // The first character is a placeholder that the image span covers at 0..1, so the
            // quote icon appears before the description.
            StringBuilder sb = new StringBuilder("图 ").append(description);
            SpannableString spannableString = new SpannableString(sb);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            itemContentView.setText(spannableString);
        } else {
            itemContentView.setText("");
        }
    }

    /**
     * The aspect ratio comes from the URL path first, then from its w and h query parameters. The
     * result is clamped by applyAspectRatio before the image loads.
     */
    private void bindCoverImage(String coverImageUrl) {
        if (!TextUtils.isEmpty(coverImageUrl)) {
            float ratio = WdImageUrl.from(coverImageUrl).getRatioInPath(1.0f);
            // A ratio of exactly 1.0 is treated as "not found in path", since 1.0 is also the
            // default passed in.
            if (ratio == 1.0f) {
                //路径中取不到比例时，尝试用参数 w、h 计算
                Uri uri = Uri.parse(coverImageUrl);
                // A non-numeric w or h makes Float.valueOf throw; the exception is caught and the
                // ratio stays 1.0. For example, w=600 and h=800 give 0.75, which is later raised
                // to 0.88.
                try {
                    String w = uri.getQueryParameter("w");
                    String h = uri.getQueryParameter("h");
                    if (w != null && h != null) {
                        float width = Float.valueOf(w);
                        float height = Float.valueOf(h);
                        ratio = width / height;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyAspectRatio(ratio);
                coverImage.load(coverImageUrl);
            } else {
                applyAspectRatio(ratio);
                coverImage.load(coverImageUrl);
            }
        } else {
            // An empty URL still resets the ratio and the image, so the previous card's cover does
            // not remain.
            applyAspectRatio(1.0f);
            coverImage.load("");
        }
    }

    /**
     * The line under the name shows the recommendation text if present; otherwise it shows a
     * purchase count when the count is above 1; otherwise it is hidden.
     */
    private void bindAuthor(AuthorInfo authorInfo, String itemRecReason, long buyCount) {
        // With no author the author views are hidden.
        if (authorInfo == null) {
            hideAuthor();
            return;
        }
        userLogoView.setVisibility(View.VISIBLE);
        userLogoView.load(authorInfo.headUrl);

        userNameView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(authorInfo.nickName)) {
            userNameView.setText(authorInfo.nickName.trim());
        } else {
            userNameView.setText("");
        }

        if (!TextUtils.isEmpty(itemRecReason)) {
            itemReasonView.setVisibility(View.VISIBLE);
            itemReasonView.setText(itemRecReason);
        } else if (buyCount > 1) {
            itemReasonView.setVisibility(View.VISIBLE);
            // A count of exactly 1 falls to the hidden branch; for example, 3 shows "买了3次".
            itemReasonView.setText(String.format("买了%s次", buyCount));
        } else {
            itemReasonView.setVisibility(View.GONE);
            itemReasonView.setText("");
        }
    }

    /**
     * Only the avatar, name and reason are hidden here; the callers toggle the author row and
     * divider themselves.
     */
    private void hideAuthor() {
        userNameView.setVisibility(View.GONE);
        itemReasonView.setVisibility(View.GONE);
        userLogoView.setVisibility(View.GONE);
    }

    private void bindTags(List<ShopTagInfoBean> shopTagInfoList, List<ItemPromotionBean> itemPromotionList) {
        // Views are cleared and hidden first because this view is rebound; otherwise promotion
        // tags from earlier cards would pile up.
        tagFlowLayout.removeAllViews();
        shopTagView.setVisibility(View.GONE);
        tagFlowLayout.setVisibility(View.GONE);
        if (shopTagInfoList != null && shopTagInfoList.size() > 0) {
            String logo = shopTagInfoList.get(0).logo;
            if (!TextUtils.isEmpty(logo)) {
                WdImageUrl imageUrl = WdImageUrl.from(logo);
                int imageHeight = imageUrl.getHeightInPath();
                int imageWidth = imageUrl.getWidthInPath();
                // The logo keeps the width/height proportion from its URL path at a height of
                // 13dp. For example, a 60x20 path gives ratio 3 and a width of 39dp.
                float ratio = (float) imageWidth / imageHeight;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shopTagView.getLayoutParams();
                layoutParams.width = (int) (ratio * AppUtil.DensityUtil.dip2px(itemView.getContext(), 13));
                layoutParams.rightMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);
                shopTagView.load(logo);
                shopTagView.setVisibility(View.VISIBLE);
            }
        }

        if (itemPromotionList != null && itemPromotionList.size() > 0) {
            for (ItemPromotionBean itemPromotion : itemPromotionList) {
                String tagName = itemPromotion.title;
                TextView promotionView = new TextView(itemView.getContext());
                promotionView.setText(tagName);
                promotionView.setTextColor(itemView.getResources().getColor(R.color.wdb_buyer_tips_red00));
                promotionView.setTextSize(11);
                promotionView.setGravity(Gravity.CENTER_VERTICAL);
                promotionView.setBackgroundResource(R.drawable.wdb_buyer_tips_tag_red_stroke_shape);
                // The negative vertical padding pulls the text closer to the red stroke
                // background.
                promotionView.setPadding(AppUtil.DensityUtil.dip2px(itemView.getContext(), 3), -AppUtil.DensityUtil.dip2px(itemView.getContext(), 1),
                        AppUtil.DensityUtil.dip2px(itemView.getContext(), 3), -AppUtil.DensityUtil.dip2px(itemView.getContext(), 1));
                tagFlowLayout.addView(promotionView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            tagFlowLayout.setVisibility(View.VISIBLE);
        }

        // The tag area is shown when at least one of the shop logo or the promotion row ended up
        // visible.
        if (shopTagView.getVisibility() == View.VISIBLE || tagFlowLayout.getVisibility() == View.VISIBLE) {
            tagAreaView.setVisibility(View.VISIBLE);
        } else {
            tagAreaView.setVisibility(View.GONE);
        }

    }

    /**
     * Clamps the cover ratio into 0.88..1. For example, 1.33 becomes 1 and 0.75 becomes 0.88, so
     * cover height stays within a bounded range of its width.
     */
    private void applyAspectRatio(float ratio) {
        if (ratio > 1) {
            ratio = 1;
        } else if (ratio < 0.88) {
            ratio = 0.88f;
        }
        coverImage.setAspectRatio(ratio);
    }
}
