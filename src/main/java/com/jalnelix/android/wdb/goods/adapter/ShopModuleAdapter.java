/*
 * Binds the single shop section of a goods detail page: shop header, brand and tag icons,
 * follower, repurchase and delivery figures, follow button, optional map, a regular-customer
 * saying, recommended goods, combos and a consumer contact view. setItemInfo must be called first.
 * It stores the shop, promotion and consumer parts of the item response, asks for a bind, and
 * starts two Thor requests whose results are kept in fields and followed by a main-thread
 * notifyDataSetChanged. Until shopInfo is set, onBindViewHolder draws nothing. The follower count
 * and follow flag live in shopInfo and are changed both by the follow button callback and by the
 * WDMessager follow-state message.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.ui.ConsumerAccumulateView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.activity.ShopLocationActivity;
import com.jalnelix.android.wdb.goods.bean.message.ShopFollowStateMessage;
import com.fenvolin.qualator.buyer.goodsdetail.bean.request.RecommendGoodsRequest;
import com.jalnelix.android.wdb.goods.bean.request.RegularCustomerSayingRequest;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.RecommendGoodsResponse;
import com.jalnelix.android.wdb.goods.bean.response.RegularCustomerSayingResponse;
import com.jalnelix.android.wdb.goods.view.ShopPacketView;
import com.jalnelix.android.wdb.goods.view.ShopRecommendView;
import com.jalnelix.android.wdb.goods.view.UntouchableWebView;
import com.jalnelix.android.wdb.goods.widget.FloatLayout;
import com.jalnelix.android.wdb.goods.widget.FollowShopButton;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.qualator.lib.webview.WDWebView;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import melrelor.service.CommentService;

/**
 * <p>
 * 功能描述:商品详情页店铺adapter
 */
public class ShopModuleAdapter extends DelegateAdapter.Adapter {

    /**
     * Null until setItemInfo supplies it, and onBindViewHolder returns early while it is null. Its
     * syveVanCount and userShopCollected fields are changed in place by follow actions, so later
     * binds show the updated values.
     */
    private ItemInfoResponse.ShopInfo shopInfo;
    /**
     * Read only for its combos list, which feeds the combo view when it is non-empty.
     */
    private ItemInfoResponse.PromotionInfo promotionInfo;
    /**
     * Read only for weChatInfo, which decides whether the contact view is shown.
     */
    private ItemInfoResponse.ConsumerAccumulate consumerAccumulate;
    private Context context;
    /**
     * Filled asynchronously by loadRecommendGoods and null until that request succeeds; each bind
     * passes it on as it stands.
     */
    private RecommendGoodsResponse recommendGoodsResponse;
    /**
     * Filled asynchronously by loadRegularSaying; while it is null or its sayingNum is not
     * positive, the saying block is hidden.
     */
    private RegularCustomerSayingResponse regularCustomerSaying;
    /**
     * Set in the ViewHolder constructor to the most recently created holder's follow button, so
     * the message handler, which gets no holder, can reach it.
     */
    private FollowShopButton followShopButton;

    public ShopModuleAdapter(GoodsDetailActivity activity) {
        super();
        try {
            this.context = activity;
        } finally {
            // Registration is what lets onShopFocusStateChange receive the follow-state route; it
            // sits in finally, so it runs whatever happens in the try block.
            WDMessager.getInstance().register(ShopModuleAdapter.this);
        }
    }

    /**
     * Keeps this section in step when another screen changes the follow state of the shop.
     */
    @WDSubscribe(route = "wdb_goods_shop_focus_state_change")
    public void onShopFocusStateChange(WDMessage message) {
        ShopFollowStateMessage messageData = (ShopFollowStateMessage) message.getValue();
        // followShopButton is only assigned once a ViewHolder has been created, so this handler
        // relies on the section having been inflated first.
        followShopButton.setFollow(messageData.isFollow);
        // The count changes only when the incoming state differs from the stored flag, so a
        // repeated message with the same state leaves the count alone. Example: collected false,
        // count "10", message follow true gives "11" and collected true; a second identical
        // message changes nothing.
        if (shopInfo != null && shopInfo.userShopCollected != messageData.isFollow) {
            if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                // Long.valueOf requires a plain decimal string here; a non-numeric count would
                // throw from inside the message handler.
                shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) + (messageData.isFollow ? 1L : -1L));
            }
            shopInfo.userShopCollected = messageData.isFollow;
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One SingleLayoutHelper with getItemCount returning 1 makes this adapter render exactly
        // one full-width item.
        return new SingleLayoutHelper();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_module_shop_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // No data has arrived yet; the inflated layout is left as inflated.
        if (shopInfo == null) {
            return;
        }
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Both coordinates default to 0, which the map check below treats as no location.
        double gp_lat = 0;
        double gp_lng = 0;
        // Any parse failure (missing positionInfo, null or non-numeric strings) is swallowed. If
        // lat parses but lng fails, lat keeps its value and lng stays 0, and the map still shows
        // because only one coordinate has to be nonzero.
        try {
            gp_lat = Double.valueOf(shopInfo.positionInfo.lat);
            gp_lng = Double.valueOf(shopInfo.positionInfo.lng);
        } catch (Exception e) {
        }

        viewHolder.headerImage.load(shopInfo.shopLogo);
        // The corner radius is 4dp converted to pixels with the application context.
        viewHolder.headerImage.setCornersRadius(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
        viewHolder.nameText.setText(shopInfo.shopName);
        if (shopInfo.shopBrandLogo != null && shopInfo.shopBrandLogo.size() > 0) {
            viewHolder.guardIconsLayout.setVisibility(View.VISIBLE);
            // Clearing first stops a rebind from appending a second set of brand icons.
            viewHolder.guardIconsLayout.removeAllViews();
            for (int i = 0; i < shopInfo.shopBrandLogo.size(); i++) {
                WdImageView wdImageView = new WdImageView(context);
                // Each brand icon is 16dp tall with wrap-content width; the width follows from the
                // aspect ratio read from the URL path, which defaults to 1.0 (square) when the
                // path carries none.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(context, 16));
                wdImageView.setLayoutParams(layoutParams);
                WdImageUrl rawUrl = WdImageUrl.from(shopInfo.shopBrandLogo.get(i));
                wdImageView.setAspectRatio(rawUrl.getRatioInPath(1.0f));
                wdImageView.load(shopInfo.shopBrandLogo.get(i));
                viewHolder.guardIconsLayout.addView(wdImageView);
            }
        } else {
            viewHolder.guardIconsLayout.setVisibility(View.GONE);
        }
        // This must run before the check below, because that check reads how many children
        // bindShopTags has put into tagLayout.
        bindShopTags(viewHolder);

        String syveVanCount = shopInfo.syveVanCount;
        String repurchaseRate = shopInfo.repurchaseRate;
        String shopLastLoginTime = shopInfo.shopLastLoginTime;
        String deliveryYime = shopInfo.shopAvgDeliveryTime;
        // With no follower count, no repurchase rate, no delivery time and no tags, the stats row
        // collapses to one built icon-and-text item for the last login time. Otherwise the fixed
        // row is used, and each figure hides itself when empty.
        if (nonEmptyValues(syveVanCount, repurchaseRate, deliveryYime).size()
                == 0 && viewHolder.tagLayout.getChildCount() == 0) {
            // only show the lastLoginTime
            viewHolder.iconInfoLayout.setVisibility(View.VISIBLE);
            // The icon row is rebuilt from scratch on each bind, so old login items do not
            // accumulate.
            viewHolder.iconInfoLayout.removeAllViews();
            viewHolder.numInfoLayout.setVisibility(View.GONE);
            LinearLayout loginTimeItemLayout = createCountItem(shopInfo.lastLoginIcon, shopLastLoginTime, context);
            viewHolder.iconInfoLayout.addView(loginTimeItemLayout);
        } else {
            viewHolder.iconInfoLayout.setVisibility(View.GONE);
            viewHolder.numInfoLayout.setVisibility(View.VISIBLE);
            // In the full stats row, the login time uses the fixed text and image views from the
            // layout rather than a built item.
            viewHolder.loginTimeText.setText(shopLastLoginTime);
            viewHolder.loginTimeImage.load(shopInfo.lastLoginIcon);
            if (TextUtils.isEmpty(syveVanCount)) {
                viewHolder.focusNumLayout.setVisibility(View.GONE);
            } else {
                viewHolder.focusNumLayout.setVisibility(View.VISIBLE);
                // syveVanCount must be a decimal integer string here, because Long.valueOf
                // parses it.
                viewHolder.focusNumText.setText(formatCount(Long.valueOf(syveVanCount)));
            }
            // A rate of exactly "0" is hidden like an empty one; a value such as "35" is shown as
            // "35%". Tapping the rate opens the shop and logs rebuyTag 1, while the other shop
            // entries log 0.
            if (!TextUtils.isEmpty(repurchaseRate) && (!"0".equals(repurchaseRate))) {
                viewHolder.reBuyLayout.setVisibility(View.VISIBLE);
                viewHolder.reBuyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> paramsMap1 = new HashMap<>();
                        paramsMap1.put("shop_id", shopInfo.shopId);
                        WDBRoute.shopDetail(viewHolder.itemView.getContext(), paramsMap1);
                        paramsMap1 = new HashMap<>();
                        paramsMap1.put("rebuyTag", "1");
                        WDUT.commitClickEvent("item_shop", paramsMap1);
                    }
                });
                viewHolder.reBuyRatioText.setText(repurchaseRate + "%");
            } else {
                viewHolder.reBuyLayout.setVisibility(View.GONE);
            }
            // deliveryTimeText is made visible as well as its row, since it may have been hidden
            // in the layout.
            if (!TextUtils.isEmpty(deliveryYime)) {
                viewHolder.deliveryTimeLayout.setVisibility(View.VISIBLE);
                viewHolder.deliveryTimeText.setVisibility(View.VISIBLE);
                viewHolder.deliveryTimeText.setText(deliveryYime);
            } else {
                viewHolder.deliveryTimeLayout.setVisibility(View.GONE);
            }
        }
        // The button receives the shop id and current flag on every bind, and the callback below
        // is replaced each time.
        viewHolder.followButton.setShopId(shopInfo.shopId);
        viewHolder.followButton.setFollow(shopInfo.userShopCollected);
        viewHolder.followButton.setCallback(new FollowShopButton.FollowCallback() {
            @Override
            public void onClick(boolean followState) {
                Map<String, String> params = new HashMap<>();
                params.put("actionName", "go_follow");
                // followState is the state after the tap. Example for a follow: collected false,
                // count "99" shows "100人" and stores "100". If collected was already true, the
                // display shows the stored count while the stored string is still increased by 1.
                if(followState) {
                    params.put("followType", "1");
                    if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                        // formatCount is applied to the adjusted number so the label switches to
                        // the 万 form at 10000 followers.
                        viewHolder.focusNumText.setText(formatCount(shopInfo.userShopCollected ? Long.valueOf(shopInfo.syveVanCount) : Long.valueOf(shopInfo.syveVanCount) + 1L));
                        shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) + 1L);
                    }
                    shopInfo.userShopCollected = true;
                }else{
                    params.put("followType", "0");
                    if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                        // Example for an unfollow: collected true, count "100" shows "99人" and
                        // stores "99", then the flag is cleared.
                        viewHolder.focusNumText.setText(formatCount(shopInfo.userShopCollected ? Long.valueOf(shopInfo.syveVanCount) - 1L : Long.valueOf(shopInfo.syveVanCount)));
                        shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) - 1L);
                    }
                    shopInfo.userShopCollected = false;
                }
                // The tracked event is sent on every tap, with followType 1 for follow and 0 for
                // unfollow.
                WDUT.commitClickEvent("item_shop_follow", params);
            }
        });
        // This entry and the whole-card click below both open the shop with rebuyTag 0.
        viewHolder.goShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap1 = new HashMap<>();
                paramsMap1.put("shop_id", shopInfo.shopId);
                WDBRoute.shopDetail(viewHolder.itemView.getContext(), paramsMap1);
                paramsMap1 = new HashMap<>();
                paramsMap1.put("rebuyTag", "0");
                WDUT.commitClickEvent("item_shop", paramsMap1);
            }
        });
        // && binds tighter than ||, so the map is hidden when both coordinates are zero, when any
        // shop feature is not global_shop, or when the map config is switched off. A shop at lat
        // -33, lng 151 still shows, because only one coordinate has to be nonzero.
        if (gp_lat == 0 && gp_lng == 0 || !isAllGlobalShop() || !isMapConfigEnabled()) {
            viewHolder.locationLayout.setVisibility(View.GONE);
        } else {
            viewHolder.locationLayout.setVisibility(View.VISIBLE);
            viewHolder.locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            StringBuilder locationTextContent = new StringBuilder();
            // City and nation are joined by a comma when both exist, e.g. "Osaka" and "Japan" give
            // "Osaka,Japan"; either one alone is used as is.
            if (shopInfo.positionInfo != null && !TextUtils.isEmpty(shopInfo.positionInfo.addressCity)) {
                locationTextContent.append(shopInfo.positionInfo.addressCity);
            }
            // positionInfo is dereferenced here without the null check used for the city; reaching
            // this branch needs a parsed nonzero coordinate, and that parse already dereferenced
            // positionInfo.
            if (!TextUtils.isEmpty(shopInfo.positionInfo.addressNation)) {
                if (!TextUtils.isEmpty(locationTextContent)) {
                    locationTextContent.append(",").append(shopInfo.positionInfo.addressNation);
                } else {
                    locationTextContent.append(shopInfo.positionInfo.addressNation);
                }
            }
            viewHolder.mapLocationText.setText(locationTextContent);

            // mapWebView stays null when the ViewHolder could not create the web view, so the map
            // content is skipped while the address text still shows.
            if (viewHolder.mapWebView != null) {
                // The bridge is constructed with longitude first and then latitude, and is exposed
                // to the page's JavaScript under the name mapDAO. JavaScript is enabled before the
                // bundled asset page loads so the page can read it.
                viewHolder.mapWebView.addJavascriptInterface(new ShopLocationActivity.MapDataDAO(gp_lng, gp_lat, shopInfo.shopLogo), "mapDAO");
                viewHolder.mapWebView.getSettings().setJavaScriptEnabled(true);
                viewHolder.mapWebView.loadUrl("file:///android_asset/DestGoogleMap.html");
            }
        }

        // 点击进入店铺
        viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> paramsMap1 = new HashMap<>();
                paramsMap1.put("shop_id", shopInfo.shopId);
                WDBRoute.shopDetail(viewHolder.itemView.getContext(), paramsMap1);
                paramsMap1 = new HashMap<>();
                paramsMap1.put("rebuyTag", "0");
                WDUT.commitClickEvent("item_shop", paramsMap1);
            }
        });
        // The block shows only for a positive count, and that count is shown as the number of
        // sayings.
        if (regularCustomerSaying != null && regularCustomerSaying.sayingNum > 0) {
            viewHolder.backTellLayout.setVisibility(View.VISIBLE);
            viewHolder.tellNumText.setText(String.valueOf(regularCustomerSaying.sayingNum));

            // This repeats the outer null check on regularCustomerSaying before reaching into its
            // saying.
            if (regularCustomerSaying != null && regularCustomerSaying.saying != null) {
                viewHolder.tellContentText.setText(regularCustomerSaying.saying.content);

                if (regularCustomerSaying.saying.sayingAuthor != null) {
                    viewHolder.tellerNameText.setText(regularCustomerSaying.saying.sayingAuthor.nickName);
                    // The author's description line is hidden when empty, so an old description is
                    // not left from an earlier bind.
                    if (!TextUtils.isEmpty(regularCustomerSaying.saying.sayingAuthor.userDesc)) {
                        viewHolder.reBuyNumText.setVisibility(View.VISIBLE);
                        viewHolder.reBuyNumText.setText(regularCustomerSaying.saying.sayingAuthor.userDesc);
                    } else {
                        viewHolder.reBuyNumText.setVisibility(View.GONE);
                    }
                    viewHolder.speakerHeadImage.load(regularCustomerSaying.saying.sayingAuthor.headUrl);

                    // The list opens with this saying's id as the top item, and only when the shop
                    // id is non-empty; a click without a shop id does nothing.
                    viewHolder.backTellLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(shopInfo.shopId)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("shopId", shopInfo.shopId);
                                params.put("topSayingId", regularCustomerSaying.saying.sayingId);
                                WDBRoute.backUserList(context, params);
                                WDUT.commitClickEvent("item_back");
                            }
                        }
                    });

                } else {
                    // Both text views are cleared when the author or the saying is missing, so
                    // text from an earlier bind cannot remain.
                    viewHolder.tellContentText.setText("");
                    viewHolder.tellerNameText.setText("");
                    viewHolder.reBuyNumText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tellContentText.setText("");
                viewHolder.tellerNameText.setText("");
                viewHolder.reBuyNumText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.backTellLayout.setVisibility(View.GONE);
        }

        //店铺推荐
        viewHolder.recommendView.setData(recommendGoodsResponse, shopInfo.shopId);

        //优惠套装
        if (promotionInfo != null && promotionInfo.combos != null && promotionInfo.combos.size() > 0) {
            viewHolder.packetView.setData(promotionInfo.combos);
        }

        // The contact view is shown only when weChatInfo is present and hidden otherwise.
        if (consumerAccumulate != null && consumerAccumulate.weChatInfo != null) {
            viewHolder.wechatView.setVisibility(View.VISIBLE);
            viewHolder.wechatView.setData(consumerAccumulate.weChatInfo);
        } else {
            viewHolder.wechatView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the single last-login item used when no other stats exist: a 6dp square icon, then
     * 11sp centered text with a 5dp left margin, both centered in a horizontal row.
     */
    private LinearLayout createCountItem(String iconPath, String text, Context context) {
        LinearLayout loginTimeItemLayout = new LinearLayout(context);
        loginTimeItemLayout.setGravity(Gravity.CENTER);
        WdImageView icon = new WdImageView(context);
        ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(AppUtil.DensityUtil.dip2px(context, 6), AppUtil.DensityUtil.dip2px(context, 6));
        icon.setLayoutParams(imageLayoutParams);
        icon.load(iconPath);
        loginTimeItemLayout.addView(icon);
        TextView rightText = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 5);
        rightText.setLayoutParams(layoutParams);
        rightText.setGravity(Gravity.CENTER);
        rightText.setText(text);
        rightText.setTextSize(11);
        loginTimeItemLayout.addView(rightText);
        return loginTimeItemLayout;
    }

    /**
     * Only the first three arguments are checked, so callers must pass at least three values. Null
     * and empty strings are both dropped, and the returned list keeps argument order.
     */
    private List<String> nonEmptyValues(String... values) {
        List<String> validValue = new ArrayList<>();
        if (!TextUtils.isEmpty(values[0])) {
            validValue.add(values[0]);
        }
        if (!TextUtils.isEmpty(values[1])) {
            validValue.add(values[1]);
        }
        if (!TextUtils.isEmpty(values[2])) {
            validValue.add(values[2]);
        }

        return validValue;
    }

    /**
     * 商铺标示：信用、特色、标签
     */
    private void bindShopTags(ViewHolder viewHolder) {
        // The tag row is cleared and hidden first; each block below makes it visible again only
        // when it adds a child, so a shop with no tags leaves it hidden.
        final FloatLayout mTagLayout = viewHolder.tagLayout;
        mTagLayout.removeAllViews();
        mTagLayout.setVisibility(View.GONE);
        // Credit icons are grouped in one child layout so the single-line tag row treats them as
        // one unit.
        final LinearLayout mCreditLayout = new LinearLayout(AppUtil.getAppContext());
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCreditLayout.setLayoutParams(rlp);
        // The icon size is 15dp, computed from the system display density rather than through
        // DensityUtil.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (15 * Resources.getSystem().getDisplayMetrics().density), (int) (15 * Resources.getSystem().getDisplayMetrics().density));
        // 信用grade显示
        if (shopInfo.shopCredit != null) {
            // One icon is added per credit grade, e.g. grade 3 of type 2 gives three copies of the
            // same drawable side by side; a grade of 0 or below adds nothing.
            int grade = shopInfo.shopCredit.creditNum;
            if (grade > 0) {
                int creditIcon = getCreditIcon(shopInfo.shopCredit.creditType);
                // This margin is 4 raw pixels, not converted from dp.
                lp.leftMargin = 4;
                Context context = viewHolder.itemView.getContext();
                for (int i = 0; i < grade; i++) {
                    ImageView credit = new ImageView(context);
                    credit.setImageResource(creditIcon);
                    mCreditLayout.addView(credit, lp);
                }
                mTagLayout.setVisibility(View.VISIBLE);
                mTagLayout.addView(mCreditLayout);
            }
        }
        // Features with no common block or an empty logo are skipped. Each logo is 15dp tall, with
        // its width set by the aspect ratio in its URL.
        if (shopInfo.shopFeatures != null) {
            for (int i = 0; i < shopInfo.shopFeatures.size(); i++) {
                if (shopInfo.shopFeatures.get(i).common != null) {
                    if (!TextUtils.isEmpty(shopInfo.shopFeatures.get(i).common.logo)) {
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (15 * Resources.getSystem().getDisplayMetrics().density));
                        WdImageView logoIcon = new WdImageView(viewHolder.itemView.getContext());
                        WdImageUrl rawUrl = WdImageUrl.from(shopInfo.shopFeatures.get(i).common.logo);
                        logoIcon.setAspectRatio(rawUrl.getRatioInPath(1.0f));
                        logoIcon.load(shopInfo.shopFeatures.get(i).common.logo);
                        mTagLayout.setVisibility(View.VISIBLE);
                        mTagLayout.addView(logoIcon, lp1);
                    }
                }
            }
        }
        // Flags whose labelCode is talent_auth become text tags from labelName; all other flags
        // become 15dp icons from labelIcon. Flags with an empty label or icon add nothing.
        if (shopInfo.shopFlags != null) {
            for (int i = 0; i < shopInfo.shopFlags.size(); i++) {
                if ("talent_auth".equals(shopInfo.shopFlags.get(i).labelCode)) {
                    TextView tvTalent = createTalentTag(viewHolder.itemView.getContext(), shopInfo.shopFlags.get(i).labelName);
                    // createTalentTag returns null for an empty label name, hence the check.
                    if (tvTalent != null) {
                        mTagLayout.setVisibility(View.VISIBLE);
                        mTagLayout.addView(tvTalent);
                    }
                } else {
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (15 * Resources.getSystem().getDisplayMetrics().density));
                    WdImageView logoIcon = new WdImageView(viewHolder.itemView.getContext());
                    if (!TextUtils.isEmpty(shopInfo.shopFlags.get(i).labelIcon)) {
                        WdImageUrl rawUrl = WdImageUrl.from(shopInfo.shopFlags.get(i).labelIcon);
                        logoIcon.setAspectRatio(rawUrl.getRatioInPath(1.0f));
                        logoIcon.load(shopInfo.shopFlags.get(i).labelIcon);
                        mTagLayout.setVisibility(View.VISIBLE);
                        mTagLayout.addView(logoIcon, lp1);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Exactly one item, the whole shop section.
        return 1;
    }

    public void setItemInfo(ItemInfoResponse response, String adsk, String spoor) {
        // A null response or defaultModel leaves all state unchanged and starts no requests.
        if (response == null || response.defaultModel == null) {
            return;
        }
        // These three fields are replaced together, so a response without one of them clears what
        // an earlier response set.
        this.shopInfo = response.defaultModel.shopInfo;
        this.promotionInfo = response.defaultModel.promotionInfo;
        this.consumerAccumulate = response.defaultModel.consumerAccumulate;

        // The bind happens at once with the static data; the two requests below trigger further
        // binds when they return.
        notifyDataSetChanged();

        // defaultModel.itemInfo must be non-null here, as its itemId and shopId are read without a
        // check.
        loadRecommendGoods(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId, spoor, adsk);
        loadRegularSaying(response.defaultModel.itemInfo.itemId, response.defaultModel.itemInfo.shopId);
    }

    /**
     * Maps credit types 1 to 4 to their drawables; any other type returns 0.
     */
    private int getCreditIcon(int type) {
        int res = 0;
        switch (type) {
            case 4:
                res = R.drawable.wdb_goods_common_shop_icon_crown;
                break;
            case 3:
                res = R.drawable.wdb_goods_common_shop_icon_cap;
                break;
            case 2:
                res = R.drawable.wdb_goods_common_shop_icon_blue;
                break;
            case 1:
                res = R.drawable.wdb_goods_common_shop_icon_red;
                break;
        }
        return res;
    }

    private TextView createTalentTag(Context context, String text) {
        // Returns null for empty text so callers can skip adding a tag.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView mTalentTag = new TextView(context);
        mTalentTag.setText(text);
        mTalentTag.setTextSize(10);
        mTalentTag.setHeight(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
        // White text, 10sp and 15dp tall, over a rounded background with a star drawable on the
        // left.
        mTalentTag.setTextColor(0xFFFFFFFF);
        mTalentTag.setGravity(Gravity.CENTER);
        mTalentTag.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.wdb_goods_icon_talent_star), null, null, null);
        // The drawable padding is 6 raw pixels.
        mTalentTag.setCompoundDrawablePadding(6);
        mTalentTag.setBackgroundResource(R.drawable.wdb_goods_bg_circle_shop_talent);
        return mTalentTag;
    }

    /**
     * Returns true when shopFeatures is null or empty, and false as soon as one feature's name is
     * not global_shop. Example: features [global_shop, global_shop] give true; [global_shop,
     * other] give false.
     */
    private boolean isAllGlobalShop() {
        boolean bShouldShowJapanView = true;
        if (null == shopInfo.shopFeatures) {
            return bShouldShowJapanView;
        }
        for (int i = 0; i < shopInfo.shopFeatures.size(); i++) {
            if (!"global_shop".equals(shopInfo.shopFeatures.get(i).name)) {
                bShouldShowJapanView = false;
                break;
            }
        }
        return bShouldShowJapanView;
    }

    private boolean isMapConfigEnabled() {
        // With no remote config the map is allowed; with a config, the isShow flag decides, and a
        // missing flag also means allowed.
        final JSONObject json = ConfigUtil.getConfig("ItemDetailGoogleMap");
        if (json == null) {
            return true;
        }
        return json.optBoolean("isShow", true);
    }

    /**
     * Looks up every view of the shop layout once, creates the map web view in code, and applies
     * fixed styling to the tag row and buttons.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        View locationLayout;
        WDWebView mapWebView;
        TextView mapLocationText;
        View contentView;
        WdImageView headerImage;
        TextView nameText;
        LinearLayout guardIconsLayout;
        TextView loginTimeText;
        WdImageView loginTimeImage;
        FloatLayout tagLayout;
        LinearLayout iconInfoLayout;
        LinearLayout numInfoLayout;
        LinearLayout focusNumLayout;
        TextView focusNumText;
        LinearLayout reBuyLayout;
        TextView reBuyRatioText;
        LinearLayout deliveryTimeLayout;
        TextView deliveryTimeText;
        FollowShopButton followButton;
        TextView goShopText;
        WdImageView logoImage;
        ShopRecommendView recommendView;
        ShopPacketView packetView;
        ConsumerAccumulateView wechatView;
        // 老顾客评价
        public LinearLayout backTellLayout;
        public TextView tellNumText;
        public TextView tellContentText;
        public TextView tellerNameText;
        public TextView reBuyNumText;
        public WdImageView speakerHeadImage;

        public ViewHolder(View itemView) {
            super(itemView);
            locationLayout = itemView.findViewById(R.id.ll_shop_location);
            try {
                // The web view is built in code inside try so that a failure to create it only
                // drops the map instead of failing the whole holder.
                FrameLayout mapFrameLayout = (FrameLayout) itemView.findViewById(R.id.web_view_shop_location);
                mapWebView = new UntouchableWebView(itemView.getContext());
                // The map gets full width and a fixed height of 125dp inside the frame from the
                // layout.
                mapFrameLayout.addView(mapWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(itemView.getContext(), 125)));
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the issue is reported under WebViewCrash, and mapWebView remains
                // null, which the bind code checks before use.
                WebViewHookUtil.reportWebViewIssue("WebViewCrash", "exception", e.getMessage());
            }
            mapLocationText = (TextView) itemView.findViewById(R.id.tv_map_location);
            contentView = itemView.findViewById(R.id.content_shop);
            headerImage = (WdImageView) itemView.findViewById(R.id.img_header);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            guardIconsLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop_guard_icons);
            loginTimeText = (TextView) itemView.findViewById(R.id.tv_login_time);
            loginTimeImage = (WdImageView) itemView.findViewById(R.id.img_login_time);
            tagLayout = (FloatLayout) itemView.findViewById(R.id.layout_tag);
            // The tag row is limited to one line, with 5dp between children.
            tagLayout.setMaxLines(1);
            tagLayout.setChildHorizontalSpacing(AppUtil.DensityUtil.dip2px(AppUtil
                    .getAppContext(), 5));
            iconInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop_icon_info);
            numInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_shop_num_info);
            focusNumLayout = (LinearLayout) itemView.findViewById(R.id.ll_focus_num);
            focusNumText = (TextView) itemView.findViewById(R.id.tv_focus_num);
            reBuyLayout = (LinearLayout) itemView.findViewById(R.id.ll_reBuy);
            reBuyRatioText = (TextView) itemView.findViewById(R.id.tv_reBuy_ratio);
            deliveryTimeLayout = (LinearLayout) itemView.findViewById(R.id.ll_delivery_time);
            deliveryTimeText = (TextView) itemView.findViewById(R.id.tv_delivery_time_num);
            followButton = (FollowShopButton)itemView.findViewById(R.id.tv_collect_shop);
            // Publishes this holder's button to the adapter so onShopFocusStateChange can update
            // it.
            followShopButton = followButton;
            FontUtils.changeViewFont(followButton, 1);
            goShopText = (TextView) itemView.findViewById(R.id.tv_go_shop);
            FontUtils.changeViewFont(goShopText, 1);
            recommendView = (ShopRecommendView) itemView.findViewById(R.id.shop_recommend_view);
            packetView = (ShopPacketView) itemView.findViewById(R.id.shop_package_view);
            wechatView = (ConsumerAccumulateView) itemView.findViewById(R.id.contact_wechat_view);
            backTellLayout = (LinearLayout) itemView.findViewById(R.id.ll_back_tell);
            tellNumText = (TextView) itemView.findViewById(R.id.tv_tell_num);
            tellContentText = (TextView) itemView.findViewById(R.id.tv_tell_content);
            tellerNameText = (TextView) itemView.findViewById(R.id.tv_teller_name);
            reBuyNumText = (TextView) itemView.findViewById(R.id.tv_reBuy_num);
            speakerHeadImage = (WdImageView) itemView.findViewById(R.id.img_speaker_head);
        }
    }

    /**
     * Counts below 10000 are shown as the number plus 人, e.g. 9999 gives "9999人". From 10000 up,
     * the count is divided by 10000 and formatted with one decimal, e.g. 12345 gives "1.2万人" and
     * 125000 gives "12.5万人".
     */
    private String formatCount(long count) {
        String targetCount = null;
        if (count >= 10000) {
            targetCount = new DecimalFormat("###.0").format((double) count / 10000d) + "万";
            targetCount += "人";
        } else {
            targetCount = String.valueOf(count + "人");
        }
        return targetCount;
    }

    /**
     * Sends the item, shop, spoor and adsk values to CommentService and keeps the result in
     * recommendGoodsResponse.
     */
    private void loadRecommendGoods(String itemId, String shopId, String spoor, String adsk) {
        RecommendGoodsRequest request = new RecommendGoodsRequest();
        request.itemId = itemId;
        request.shopId = shopId;
        request.spoor = spoor;
        request.adsk = adsk;
        // On failure nothing is stored and no rebind happens, so the view keeps whatever it had.
        ThorCallback callback = new ThorCallback<RecommendGoodsResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RecommendGoodsResponse recommendGoodsResponse) {
                handleResponse(thorStatus, recommendGoodsResponse);
            }

            @Override
            public void onFailure(ThorException e) {
            }

            // The parameter has the same name as the field, so the field has to be written through
            // ShopModuleAdapter.this.
            public void handleResponse(ThorStatus thorStatus, final RecommendGoodsResponse recommendGoodsResponse) {
                // Stored on this adapter instance and bound on its next bind.
                ShopModuleAdapter.this.recommendGoodsResponse = recommendGoodsResponse;
                // The callback thread is not fixed by this code, so the adapter notification is
                // posted to the main looper, where RecyclerView updates must run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });

            }
        };

        // The request is asynchronous; setItemInfo returns before either callback runs.
        ThorManager.getInstance().getService(CommentService.class).getRecommendGoods(request, callback);

    }

    /**
     * Sends item and shop ids to CommentService for one regular-customer saying, which decides
     * whether the saying block appears.
     */
    private void loadRegularSaying(String itemId, String shopId) {
        RegularCustomerSayingRequest request = new RegularCustomerSayingRequest();
        request.itemId = itemId;
        request.shopId = shopId;
        ThorCallback callback = new ThorCallback<RegularCustomerSayingResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RegularCustomerSayingResponse regularCustomerSayingResponse) {
                handleResponse(thorStatus, regularCustomerSayingResponse);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleResponse(ThorStatus thorStatus, final RegularCustomerSayingResponse regularCustomerSayingResponse) {
                // Stored, then a rebind is posted to the main looper so the saying appears.
                regularCustomerSaying = regularCustomerSayingResponse;
                // This is posted to the main thread for the same reason as in loadRecommendGoods.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };

        // Runs alongside the recommendation request; each response triggers its own rebind, in
        // whichever order they arrive.
        ThorManager.getInstance().getService(CommentService.class).getRegularCustomerSaying(request, callback);
    }

}
