/*
 * Binds one product-feed card whose payload is a shop block. It shows the shop's first top item:
 * image, sales count, price with optional points, and either a buyer experience quote with its
 * author or just the item name. A coupon, when present, replaces the collect area and also
 * suppresses the experience quote. Tapping the card notifies the shop listener and then sends a
 * collect-shop request, with the coupon id when there is one. Success and failure both end by
 * opening the item, either as the feed's target URL in H5 or on the goods detail route, and each
 * path sends its own click event.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.ShopOperationListener;
import com.jalnelix.android.wdb.homepage.model.SimpleResponse;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.api3.HomeThorApi;

/**
 * 带exp的商品瀑布流
 */
public class ShopItemsFeedViewHolder extends CardViewHolder<GoodShopItemsFeedFlowBean> {
    private Context context;
    /**
     * Set only when the feed is a GoodShopItemsBean; the click handlers and tracking methods read
     * the shop, coupon and target URL from it.
     */
    private GoodShopItemsFeedFlowBean feedBean;
    private ShopOperationListener shopListener;
    private View itemRoot;
    private WdImageView itemImage;
    private TextView soldNumView;
    private View userInfoView;
    private WdImageView userLogo;
    private TextView userNameView;
    private TextView reasonView;
    private TextView contentView;
    private TextView itemNameView;
    private View bottomDivider;
    private TextView priceView;
    private TextView pointView;
    private TextView adView;

    private WDBImageSpan imageSpan;
    /**
     * True when the last bind showed a buyer experience quote; it picks the quote style in
     * setDescription.
     */
    private boolean showingExperience = false;

    private View couponContainer;
    private TextView couponReduceView;
    private TextView couponDesView;
    private TextView couponGetView;

    private View collectContainer;
    /**
     * Set after a collect or claim request succeeds. Until the next bind, a tap on this holder
     * opens the item directly, with no new request.
     */
    private boolean collected = false;
    /**
     * The picture URL that was loaded, sent again as imageUrl in both click events.
     */
    private String mainPicUrl;
    /**
     * Reset to 0 on every item bind and sent as pictureType in the click events.
     */
    private int pictureType;
    /**
     * Tab id and name come from the constructor and are only added to tracking parameters.
     */
    private int tabId;
    private String tabName;

    public ShopItemsFeedViewHolder(View itemView, Context context, ShopOperationListener shopListener, int tabId, String tabName) {
        super(itemView);
        this.context = context;
        this.shopListener = shopListener;
        this.tabId = tabId;
        this.tabName = tabName;
        initViews(itemView);
    }

    @Override
    public void initViews(View itemView) {
        itemRoot = itemView.findViewById(R.id.item_root);
        itemImage = itemView.findViewById(R.id.image);
        userInfoView = itemView.findViewById(R.id.user_info);
        userLogo = itemView.findViewById(R.id.user_logo);
        userNameView = itemView.findViewById(R.id.user_name);
        reasonView = itemView.findViewById(R.id.item_reason);
        bottomDivider = itemView.findViewById(R.id.bottom_div);
        contentView = itemView.findViewById(R.id.item_content);
        itemNameView = itemView.findViewById(R.id.item_name2);
        priceView = itemView.findViewById(R.id.item_price);
        pointView = itemView.findViewById(R.id.item_point);
        soldNumView = itemView.findViewById(R.id.sold_num);
        adView = itemView.findViewById(R.id.tv_ad);

        couponContainer = itemView.findViewById(R.id.coupon_container);
        couponReduceView = itemView.findViewById(R.id.coupon_reduce);
        couponDesView = itemView.findViewById(R.id.coupon_des);
        couponGetView = itemView.findViewById(R.id.coupon_get);

        collectContainer = itemView.findViewById(R.id.collect_container);

        // Price, points and coupon amount are shown in bold.
        AppUtil.setTypeface(Typeface.BOLD,priceView,pointView,couponReduceView);

    }

    @Override
    public void bindData(int position, View itemView, ViewGroup parent, GoodShopItemsFeedFlowBean data) {
        // Feeds of another type still update position and indexes but leave the views and feedBean
        // as they were.
        if (data != null && data.feed != null) {
            setPosition(position);
            setIndexes(data.frontType, data.cardId);

            if (data.feed instanceof GoodShopItemsBean) {
                feedBean = data;
                bindItem();
                // A non-empty dataTypeTitle is shown as the ad label; otherwise the label is
                // hidden.
                if (!TextUtils.isEmpty(data.dataTypeTitle)) {
                    adView.setVisibility(View.VISIBLE);
                    adView.setText(data.dataTypeTitle);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Per-bind state is reset first, so a recycled holder never carries over the previous item's
     * picture or collected state.
     */
    private void bindItem() {
        pictureType = 0;
        mainPicUrl = "";
        collected = false;
        // With no top items, or a null first item, nothing below runs and the old views and click
        // listener stay in place.
        if (feedBean.feed.topItems != null && !feedBean.feed.topItems.isEmpty()) {
            final GuessYouLikeItemNew item = feedBean.feed.topItems.get(0);
            if (item == null) {
                return;
            }
            // mainPicUrl was just reset to an empty string, so this always takes the item's main
            // picture.
            if (TextUtils.isEmpty(mainPicUrl)) {
                mainPicUrl = item.itemMainPic;
            }
            itemImage.load(mainPicUrl);

            // The hidden sales text is preferred as given; otherwise a positive numeric count is
            // formatted; a count of 0 or less hides the view.
            if (!TextUtils.isEmpty(item.itemSoldoutHidden)) {
                soldNumView.setText("销量" + item.itemSoldoutHidden);
                soldNumView.setVisibility(View.VISIBLE);
            } else if (item.itemSoldout > 0) {
                soldNumView.setText("销量" + StringUtil.getSoldNumString(item.itemSoldout));
                soldNumView.setVisibility(View.VISIBLE);
            } else {
                soldNumView.setVisibility(View.GONE);
            }


            // The quote is shown only when there is no coupon and the experience has a non-empty
            // description; otherwise the plain item name fills the content view.
            if (feedBean.feed.couponInfo == null && item.buyerExperienceInfo != null && !TextUtils.isEmpty(item.buyerExperienceInfo.description)) {
                showingExperience = true;
                userInfoView.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.itemName)) {
                    itemNameView.setText(item.itemName.trim());
                    itemNameView.setVisibility(View.VISIBLE);
                } else {
                    itemNameView.setVisibility(View.GONE);
                }
                setDescription(item.buyerExperienceInfo.description, showingExperience);
                contentView.setMaxLines(2);
                bindUserInfo(item.buyerExperienceInfo.creator, item.buyerExperienceInfo.recommendReason);
            } else {
                showingExperience = false;
                userInfoView.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
                itemNameView.setVisibility(View.GONE);
                hideUserInfo();
                contentView.setMaxLines(2);
                setDescription(item.itemName, showingExperience);
            }
            // Builds currency symbol plus price and shrinks the first character and the part from
            // the decimal point on to 12sp. Example: "¥12.50" keeps "12" at the view's size. With
            // no dot, only the symbol shrinks.
            final String price = context.getString(R.string.wdb_homepage_rmb) + item.getFormatShowPrice();
            SpannableString spannableString = new SpannableString(price);
            int barIndex = price.indexOf(".");
            // setSpan throws on an out-of-range span, for example an empty string; the catch then
            // leaves the text unstyled or partly styled.
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (barIndex > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true), barIndex, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            priceView.setText(spannableString);

            if (item.showPointPrice) {
                pointView.setVisibility(View.VISIBLE);
                String pointPrice = "+" + item.itemPoint + "积分";
                SpannableString spnnaString = new SpannableString(pointPrice);
                // The span runs from after "+" to before the two-character suffix. Example:
                // "+300积分" has length 6, so the span covers indexes 1 to 4, which is "300".
                spnnaString.setSpan(new StyleSpan(Typeface.BOLD), 1, spnnaString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // This AbsoluteSizeSpan constructor takes pixels, so 12dp is converted first,
                // unlike the 12sp spans above that pass true.
                int size = AppUtil.DensityUtil.dip2px(context, 12);
                spnnaString.setSpan(new AbsoluteSizeSpan(size), 1, spnnaString.length() - 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                pointView.setText(spnnaString);
            } else {
                pointView.setVisibility(View.GONE);
            }

            bindCoupon(feedBean.feed.couponInfo);


            // The listener is replaced on each bind and captures this bind's item.
            itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyShopOperated();
                    if (feedBean.feed.couponInfo != null) {
                        // A coupon id of 0 means no coupon, and collectItem leaves it out of the
                        // request.
                        collectItem(feedBean.feed.shopId, feedBean.feed.couponInfo.couponId, item);
                    } else {
                        collectItem(feedBean.feed.shopId, 0L, item);
                    }
                }
            });
        }
    }

    /**
     * Sends the collect request with the shop as sellerId, an adskMap keyed by shop id, and
     * couponId as text only when it is positive. On a success response it toasts, marks the coupon
     * as taken and sets collected. On an unsuccessful response it toasts a failure. A null
     * response gives no toast. Every outcome, including a network failure, ends in openItem. Once
     * collected is set, taps open the item without sending a request.
     */
    private void collectItem(final String shopId, final long couponId, final GuessYouLikeItemNew item) {
        if (!collected) {
            Map<String, Object> params = new HashMap<>();
            params.put("sellerId", shopId);
            Map<String, String> map = new HashMap<>();
            map.put(shopId, item.adsk);
            params.put("adskMap", map);
            if (couponId > 0) {
                params.put("couponId", String.valueOf(couponId));
            }
            ThorCallback callback = new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    // Assumes the service hands back a SimpleResponse; the cast throws for any
                    // other type.
                    handleResponse(thorStatus, (SimpleResponse) o);
                }

                public void handleResponse(ThorStatus thorStatus, SimpleResponse response) {
                    if (response != null) {
                        String msg;
                        if (response.success) {
                            msg = couponId > 0 ? "已领取" : "收藏成功";
                            // The coupon button text changes only when the coupon block is
                            // showing.
                            if (couponGetView.getVisibility() == View.VISIBLE) {
                                couponGetView.setText(context.getResources().getString(R.string.wdb_homepage_coupon_get_success));
                            }
                            collected = true;
                        } else {
                            msg = couponId > 0 ? "领取失败" : "收藏失败";
                        }
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), msg);
                    }
                    openItem(item);
                }

                @Override
                public void onFailure(ThorException exception) {
                    // The toast shows the exception's own message.
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getMessage());
                    openItem(item);
                }
            };
            ThorManager.getInstance().getService(HomeThorApi.class).fansCollectUser(params, callback);
        } else {
            openItem(item);
        }

    }

    /**
     * A non-empty target URL takes priority over the goods detail page.
     */
    private void openItem(GuessYouLikeItemNew item) {
        if (!TextUtils.isEmpty(feedBean.feed.targetUrl)) {
            openH5Item(feedBean.feed.targetUrl, item);
        } else {
            openGoodsDetail(item);
        }
    }

    /**
     * Shows either the coupon block or the collect container, never both. The coupon amount gets
     * the same symbol and decimal styling as the item price.
     */
    private void bindCoupon(GoodShopItemsBean.CouponInfo couponInfo) {
        if (couponInfo != null) {
            couponContainer.setVisibility(View.VISIBLE);
            collectContainer.setVisibility(View.GONE);

            final String price = context.getString(R.string.wdb_homepage_rmb) + couponInfo.getReducePrice();
            SpannableString spannableString = new SpannableString(price);
            int barIndex = price.indexOf(".");
            try {
                spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (barIndex > 0) {
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true), barIndex, price.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            couponReduceView.setText(spannableString);
            couponDesView.setText(couponInfo.fullText);
            // Resets the button text on each bind, so a success text set for an earlier item does
            // not carry over.
            couponGetView.setText(context.getResources().getString(R.string.wdb_homepage_coupon_get_keep));
        } else {
            couponContainer.setVisibility(View.GONE);
            collectContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain mode sets the text with font style 0. Experience mode puts a placeholder character, a
     * space and the description, then covers the placeholder with a quote icon span. An empty
     * description in experience mode clears the text.
     */
    private void setDescription(String description, boolean showExp) {
        if (!showExp) {
            FontUtils.changeViewFont(contentView, 0);
            contentView.setText(description);
        } else {
            if (!TextUtils.isEmpty(description)) {
                Drawable expIcon = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_leftqoute);
                // A drawable has empty bounds until they are set, so the icon is sized to its
                // intrinsic dimensions for the span to draw it.
                expIcon.setBounds(0, 0, expIcon.getIntrinsicWidth(), expIcon.getIntrinsicHeight());
                PraiseIconSpan tagSpan = new PraiseIconSpan(expIcon);

                StringBuilder stringBuilder = new StringBuilder("图").append(" ").append(description);
                SpannableString spannableString = new SpannableString(stringBuilder);
                spannableString.setSpan(tagSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                FontUtils.changeViewFont(contentView, 1);
                contentView.setText(spannableString);
            } else {
                contentView.setText("");
            }
        }
    }

    /**
     * A null creator returns at once, so the logo, name and reason views keep whatever visibility
     * they had before.
     */
    private void bindUserInfo(GoodShopItemsBean.SayingUser user, String recommendReason) {
        if (user == null) {
            return;
        }
        userLogo.setVisibility(View.VISIBLE);
        userLogo.load(user.headUrl);

        userNameView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(user.nickName)) {
            userNameView.setText(user.nickName.trim());
        } else {
            userNameView.setText("");
        }

        // The reason line is hidden when there is no recommend reason.
        if (TextUtils.isEmpty(recommendReason)) {
            reasonView.setVisibility(View.GONE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(recommendReason);
        }

    }

    private void hideUserInfo() {
        userNameView.setVisibility(View.GONE);
        reasonView.setVisibility(View.GONE);
        userLogo.setVisibility(View.GONE);
    }

    /**
     * Records a click event, then opens the goods detail route. The item's spoor is used when
     * present, otherwise the feed's. index is always "0" because only the first top item is shown.
     * contentType falls back to "0" without a praise type.
     */
    private void openGoodsDetail(GuessYouLikeItemNew item) {
        String currentSpoor;
        if (TextUtils.isEmpty(item.spoor)) {
            currentSpoor = feedBean.spoor;
        } else {
            currentSpoor = item.spoor;
        }
        Map utParams = new NullMap<>();
        utParams.put("shopId", feedBean.feed.shopId);
        utParams.put("targetUrl", "");
        utParams.put("itemId", item.itemId);
        utParams.put("spoor", currentSpoor);
        utParams.put("positionIndex", getPositionIndex());
        utParams.put("index", "0");
        utParams.put("cardType", getCardType());
        utParams.put("adsk", item.adsk);
        utParams.put("isPoint", item.isPointPrice + "");
        utParams.put("imageUrl", mainPicUrl);
        utParams.put("pictureType", pictureType + "");
        utParams.put("tabId", tabId + "");
        utParams.put("contentType", feedBean.feed.praiseDO != null && !TextUtils.isEmpty(feedBean.feed.praiseDO.praiseType) ? feedBean.feed.praiseDO.praiseType : "0");
        if (feedBean.feed.couponInfo != null) {
            utParams.put("couponId", feedBean.feed.couponInfo.couponId + "");
        }
        utParams.put("enterType", "1");
        if (!TextUtils.isEmpty(tabName)) {
            utParams.put("itemTabName", tabName);
        }
        WDUT.commitClickEvent("find_pic", utParams);


        // These route parameters are separate from the tracking ones above; they carry the product
        // id, spoor, shop, sk and action id.
        Map<String, String> intentParams = new NullMap<>();
        intentParams.put("product_id", item.itemId);
        intentParams.put("spoor", currentSpoor);
        intentParams.put("isOfficialRec", "1");
        intentParams.put("shopId", feedBean.feed.shopId);
        intentParams.put("sk", item.sk);
        intentParams.put("actionId",feedBean.actionId);
        WDBRoute.goodsDetail(context, intentParams);
    }

    /**
     * Opens the target URL in H5 first and records the click afterwards. The tracked target URL
     * goes through TrackUtil.stripQuery. A content id is added only when praise data exists.
     */
    private void openH5Item(String url, GuessYouLikeItemNew item) {

        HybridClient.toStaticH5(context, url);

        String currentSpoor;
        if (TextUtils.isEmpty(item.spoor)) {
            currentSpoor = feedBean.spoor;
        } else {
            currentSpoor = item.spoor;
        }
        Map utParams = new NullMap<>();
        utParams.put("shopId", feedBean.feed.shopId);
        utParams.put("itemId", item.itemId);
        utParams.put("spoor", currentSpoor);
        utParams.put("positionIndex", getPositionIndex());
        utParams.put("cardType", getCardType());
        utParams.put("adsk", item.adsk);
        utParams.put("imageUrl", mainPicUrl);
        utParams.put("pictureType", pictureType + "");
        utParams.put("tabId", tabId + "");
        utParams.put("targetUrl", TrackUtil.stripQuery(feedBean.feed.targetUrl));

        String contentType = "0";
        if (feedBean.feed.praiseDO != null) {
            utParams.put("contentId", feedBean.feed.praiseDO.praiseId);
            if (!TextUtils.isEmpty(feedBean.feed.praiseDO.praiseType)) {
                contentType = feedBean.feed.praiseDO.praiseType;
            }
        }
        utParams.put("contentType", contentType);
        if (feedBean.feed.couponInfo != null) {
            utParams.put("couponId", feedBean.feed.couponInfo.couponId + "");
        }
        WDUT.commitClickEvent("feedcard_expitem", utParams);
    }


    /**
     * Runs on every tap, before any request and even when already collected. It passes the
     * holder's position, the current time in milliseconds and the item index.
     */
    private void notifyShopOperated() {
        shopListener.operateShop(position, System.currentTimeMillis(), getItemIndex());
    }


}
