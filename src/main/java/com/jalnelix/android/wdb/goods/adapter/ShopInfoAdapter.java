/*
 * Renders the one shop card on the goods detail page as a vlayout DelegateAdapter section: shop
 * header, brand and tag icons, follower, rebuy and delivery stats, follow button, an optional map,
 * a regular customer saying, recommended goods, combo packets and a WeChat contact. updateModel
 * stores parts of the item response and redraws, then starts two Thor requests whose callbacks
 * store their results and post another redraw to the main looper. Each bind rebuilds the whole
 * card from the adapter fields, so a recycled holder is reset on every bind. The follow count and
 * followed flag in shopInfo are changed by the follow button callback and by the messager
 * subscription, and the next bind displays them.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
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

import melrelor.api2.GoodsThorApi;

public class ShopInfoAdapter extends DelegateAdapter.Adapter {


    /**
     * Part of the item response set by updateModel; while it is null, bind leaves the inflated
     * layout unfilled.
     */
    private ItemInfoResponse.ShopInfo shopInfo;

    /**
     * The detail activity passed to the constructor; used to build views at runtime and as the
     * route context for the saying list.
     */
    private Context context;

    private ItemInfoResponse.PromotionInfo promotionInfo;

    /**
     * Each adapter instance binds the recommend response loaded for its own page.
     */
    private RecommendGoodsResponse recommendGoodsResponse;

    /**
     * Assigned inside the ShopViewHolder constructor, so it stays null until a holder has been
     * created; onShopFocusStateChange writes through it.
     */
    private FollowShopButton followShopButton;

    private ItemInfoResponse.ConsumerAccumulate consumerAccumulate;

    /**
     * Stays null until the saying request succeeds, which hides the saying section.
     */
    private RegularCustomerSayingResponse customerSaying;


    public ShopInfoAdapter(GoodsDetailActivity activity) {
        this.context = activity;
        WDMessager.getInstance().register(this);
    }

    /**
     * A SingleLayoutHelper lays out exactly one item, which matches getItemCount.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {

        return new SingleLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        return new ShopViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wdb_goods_module_shop_view, parent, false));
    }

    /**
     * Reads every adapter field and sets the visibility of each section on every call, because the
     * single holder is rebound after updateModel and after each async load.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (shopInfo == null) {
            return;
        }
        final ShopViewHolder shopHolder = (ShopViewHolder) holder;

        //店铺详情
        double lat = 0;
        double lng = 0;
        // Any parse failure leaves lat and lng at 0: a null positionInfo, a null or non-numeric
        // string all throw and are swallowed here, which later hides the map.
        try {

            lat = Double.valueOf(shopInfo.positionInfo.lat);
            lng = Double.valueOf(shopInfo.positionInfo.lng);

        } catch (Exception e) {
        }
        shopHolder.shopLogoView.load(shopInfo.shopLogo);
        shopHolder.shopLogoView.setCornersRadius(
                AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
        shopHolder.shopNameText.setText(shopInfo.shopName);

        if (this.shopInfo.shopBrandLogo != null
                && this.shopInfo.shopBrandLogo.size() > 0) {
            shopHolder.brandLogoContainer.setVisibility(View.VISIBLE);
            // The container is cleared first so rebinding does not stack a second copy of the
            // logos.
            shopHolder.brandLogoContainer.removeAllViews();
            for (int i = 0; i < this.shopInfo.shopBrandLogo.size(); i++) {
                WdImageView iconView = new WdImageView(this.context);
                // Each brand logo is 16dp tall with its width left to the image aspect ratio set
                // on the next line.
                iconView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        AppUtil.DensityUtil.dip2px(this.context, 16)));
                iconView.setAspectRatio(WdImageUrl.from(this.shopInfo.shopBrandLogo.get(i)).getRatioInPath(1));
                iconView.load(this.shopInfo.shopBrandLogo.get(i));
                shopHolder.brandLogoContainer.addView(iconView);
            }
        } else {
            shopHolder.brandLogoContainer.setVisibility(View.GONE);
        }

        //shop_tags
        bindShopTags(shopHolder);

        //是否有回购率和粉丝数，没有icon展示最后登录时间，如果icon都没有，单独展示最后登录时间和loginIcon
        String syveVanCount = shopInfo.syveVanCount;
        String repurchaseRate = shopInfo.repurchaseRate;
        String shopLastLoginTime = shopInfo.shopLastLoginTime;
        String shopAvgDeliveryTime = shopInfo.shopAvgDeliveryTime;

        // bindShopTags must run before this check because it fills tagLayout. With no follower
        // count, no repurchase rate, no delivery time and no tags, only a runtime-built login row
        // is shown; for example syveVanCount "120" alone switches to the numeric row.
        if (nonEmptyStrings(syveVanCount, repurchaseRate, shopAvgDeliveryTime).size() == 0 &&
                shopHolder.tagLayout.getChildCount() == 0) {
            shopHolder.iconInfoLayout.setVisibility(View.VISIBLE);
            shopHolder.iconInfoLayout.removeAllViews();
            shopHolder.numInfoLayout.setVisibility(View.GONE);
            // The row is rebuilt each bind; removeAllViews above keeps it to one child.
            LinearLayout loginTimeLayout = createLoginTimeView(shopInfo.lastLoginIcon, shopLastLoginTime, context);
            shopHolder.iconInfoLayout.addView(loginTimeLayout);
        } else {
            shopHolder.iconInfoLayout.setVisibility(View.GONE);
            shopHolder.numInfoLayout.setVisibility(View.VISIBLE);
            shopHolder.loginTimeText.setText(shopLastLoginTime);
            shopHolder.loginIcon.load(shopInfo.lastLoginIcon);
            if (TextUtils.isEmpty(syveVanCount)) {
                shopHolder.focusNumLayout.setVisibility(View.GONE);
            } else {
                shopHolder.focusNumLayout.setVisibility(View.VISIBLE);
                // syveVanCount must be a decimal integer string here, as Long.valueOf is not
                // guarded. For "25300" formatCount gives "2.5万人".
                shopHolder.focusNumText.setText(formatCount(Long.valueOf(syveVanCount)));
            }
            // A rate of exactly "0" is hidden like an empty one; "35" is shown as "35%".
            if (TextUtils.isEmpty(repurchaseRate) || "0".equals(repurchaseRate)) {
                shopHolder.rebuyLayout.setVisibility(View.GONE);
            } else {
                shopHolder.rebuyLayout.setVisibility(View.VISIBLE);
                shopHolder.rebuyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = new HashMap<>();
                        // Opens the shop page like the card click, but the click event carries
                        // rebuyTag 1 so it can be told apart.
                        params.put("shop_id", shopInfo.shopId);
                        WDBRoute.shopDetail(shopHolder.itemView.getContext(), params);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("rebuyTag", "1");
                        WDUT.commitClickEvent("item_shop", map);

                    }
                });
                shopHolder.rebuyRatioText.setText(repurchaseRate + "%");
            }

            if (TextUtils.isEmpty(shopAvgDeliveryTime)) {
                shopHolder.deliveryTimeLayout.setVisibility(View.GONE);
            } else {
                shopHolder.deliveryTimeLayout.setVisibility(View.VISIBLE);
                shopHolder.deliveryTimeText.setVisibility(View.VISIBLE);
                shopHolder.deliveryTimeText.setText(shopAvgDeliveryTime);
            }
        }

        //关注店铺
        shopHolder.followButton.setShopId(shopInfo.shopId);
        shopHolder.followButton.setFollow(shopInfo.userShopCollected);
        shopHolder.followButton.setCallback(new FollowShopButton.OnFollowClickListener() {

            @Override
            public void onClick(boolean follow) {
                Map<String, String> map = new HashMap<>();
                map.put("actionName", "go_follow");
                // Updates the visible count at once and stores it back. Example: count "99", not
                // collected, follow shows "100人" and stores "100"; then unfollow while collected
                // shows "99人" and stores "99".
                if (follow) {
                    map.put("followType", "1");
                    if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                        shopHolder.focusNumText.setText(formatCount(shopInfo.userShopCollected ? Long.valueOf(shopInfo.syveVanCount) : (Long.valueOf(shopInfo.syveVanCount) + 1)));
                        shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) + 1);
                    }
                    shopInfo.userShopCollected = true;
                } else {
                    map.put("followType", "0");
                    if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                        shopHolder.focusNumText.setText(formatCount(shopInfo.userShopCollected ? Long.valueOf(shopInfo.syveVanCount) - 1 : (Long.valueOf(shopInfo.syveVanCount))));
                        shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) - 1);
                    }

                    shopInfo.userShopCollected = false;
                }
                // One click event per toggle, with followType 1 for follow and 0 for unfollow.
                WDUT.commitClickEvent("item_shop_follow", map);
            }
        });

        //点击我要逛逛
        shopHolder.goShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", shopInfo.shopId);
                WDBRoute.shopDetail(shopHolder.itemView.getContext(), params);

                Map<String, String> map = new HashMap<String, String>();
                map.put("rebuyTag", "0");
                WDUT.commitClickEvent("item_shop", map);
            }
        });

        // The map appears only if at least one coordinate is nonzero, the shop counts as global,
        // and the remote switch allows it. With lat -33 and lng 151 it shows; with both zero it
        // stays hidden.
        boolean mapAbilityEnabled = ((lat != 0 || lng != 0) && isGlobalShop() && isGoogleMapEnabled());
        if (mapAbilityEnabled) {
            shopHolder.locationLayout.setVisibility(View.VISIBLE);
            shopHolder.locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Joins city and nation with a comma: city "Sydney" and nation "Australia" give
            // "Sydney,Australia"; only a nation gives just "Australia".
            StringBuilder mapLocationText = new StringBuilder();
            if (shopInfo.positionInfo != null
                    && !TextUtils.isEmpty(shopInfo.positionInfo.addressCity)) {
                mapLocationText.append(shopInfo.positionInfo.addressCity);
            }
            // positionInfo cannot be null here: the map block is reached only when lat or lng
            // parsed as nonzero, and parsing reads positionInfo first.
            if (!TextUtils.isEmpty(shopInfo.positionInfo.addressNation)) {
                if (!TextUtils.isEmpty(mapLocationText)) {
                    mapLocationText.append(",");
                    mapLocationText.append(shopInfo.positionInfo.addressNation);
                } else {
                    mapLocationText.append(shopInfo.positionInfo.addressNation);
                }
            }
            shopHolder.mapLocationText.setText(mapLocationText);
            // mapWebView is null when creating the WebView failed in the holder constructor, so
            // the map frame stays empty but the location text still shows.
            if (shopHolder.mapWebView != null) {
                // The constructor takes longitude before latitude.
                ShopLocationActivity.MapDataDAO todMapDAO = new ShopLocationActivity.MapDataDAO(
                        lng, lat, shopInfo.shopLogo);
                // The object is exposed to page JavaScript as mapDAO; WebView injects it only on
                // the next page load, so it is added before loadUrl.
                shopHolder.mapWebView.addJavascriptInterface(todMapDAO, "mapDAO");
                shopHolder.mapWebView.getSettings()
                        .setJavaScriptEnabled(true);
                // The map page is a local asset loaded with JavaScript on, which it needs to read
                // mapDAO.
                shopHolder.mapWebView
                        .loadUrl("file:///android_asset/DestGoogleMap.html");
            }


        } else {
            shopHolder.locationLayout.setVisibility(View.GONE);
        }

        //点击shop_所有区域
        shopHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", shopInfo.shopId);
                WDBRoute.shopDetail(shopHolder.itemView.getContext(), params);

                Map<String, String> map = new HashMap<String, String>();
                map.put("rebuyTag", "0");
                WDUT.commitClickEvent("item_shop", map);
            }
        });


        //背后说
        if (customerSaying == null || customerSaying.sayingNum <= 0) {
            shopHolder.backTellLayout.setVisibility(View.GONE);
        } else {
            shopHolder.backTellLayout.setVisibility(View.VISIBLE);
            shopHolder.tellNumText.setText(String.valueOf(customerSaying.sayingNum));

            if (customerSaying == null || customerSaying.saying == null) {
                // Blanking the texts keeps a recycled holder from showing an earlier saying.
                shopHolder.tellContentText.setText("");
                shopHolder.tellerNameText.setText("");
                shopHolder.rebuyNumText.setVisibility(View.GONE);

            } else {
                shopHolder.tellContentText.setText(customerSaying.saying.content);
                // A saying with no author is shown blank: the content set just above is cleared
                // again.
                if (customerSaying.saying.sayingAuthor == null) {
                    shopHolder.tellContentText.setText("");
                    shopHolder.tellerNameText.setText("");
                    shopHolder.rebuyNumText.setVisibility(View.GONE);

                } else {
                    shopHolder.tellerNameText.setText(customerSaying.saying.sayingAuthor.nickName);
                    if (!TextUtils.isEmpty(customerSaying.saying.sayingAuthor.userDesc)) {
                        shopHolder.rebuyNumText.setVisibility(View.VISIBLE);
                        shopHolder.rebuyNumText.setText(customerSaying.saying.sayingAuthor.userDesc);
                    } else {
                        shopHolder.rebuyNumText.setVisibility(View.GONE);
                    }
                    shopHolder.speakerHeadView.load(customerSaying.saying.sayingAuthor.headUrl);
                    shopHolder.backTellLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Routing needs a shop id; the shown saying id is passed as
                            // topSayingId so the list can start from it.
                            if (!TextUtils.isEmpty(shopInfo.shopId)) {
                                Map<String, String> params = new HashMap<>();
                                params.put("shopId", shopInfo.shopId);
                                params.put("topSayingId", customerSaying.saying.sayingId);
                                WDBRoute.backUserList(context, params);
                                WDUT.commitClickEvent("item_back");
                            }
                        }
                    });
                }

            }
        }

        // "看过此商品的人还喜欢"
        shopHolder.recommendView.bindData(recommendGoodsResponse, shopInfo.shopId);
        // 组合购
        if (promotionInfo != null && promotionInfo.combos != null && promotionInfo.combos.size() > 0)
            shopHolder.packetView.setData(promotionInfo.combos);

        // The WeChat contact view is shown only when both the accumulate info and its weChatInfo
        // are present.
        if (consumerAccumulate != null && consumerAccumulate.weChatInfo != null) {
            shopHolder.wechatView.setVisibility(View.VISIBLE);
            shopHolder.wechatView.setData(consumerAccumulate.weChatInfo);
        } else {
            shopHolder.wechatView.setVisibility(View.GONE);
        }

    }

    /**
     * 最后登录时间view
     */
    private LinearLayout createLoginTimeView(String imgUrl, String time, Context context) {
        // Builds a centred row of a 6dp login icon followed by an 11sp time text with a 5dp left
        // margin.
        LinearLayout loginTimeLayout = new LinearLayout(context);
        loginTimeLayout.setGravity(Gravity.CENTER);
        WdImageView loginImage = new WdImageView(context);
        loginImage.setLayoutParams(new ViewGroup.LayoutParams(AppUtil.DensityUtil.dip2px(context, 6), AppUtil.DensityUtil.dip2px(context, 6)));
        loginImage.load(imgUrl);
        loginTimeLayout.addView(loginImage);

        TextView loginTimeText = new TextView(context);
        LinearLayout.LayoutParams loginTimeTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loginTimeTextLayoutParams.leftMargin = AppUtil.DensityUtil.dip2px(context, 5);
        loginTimeText.setLayoutParams(loginTimeTextLayoutParams);
        loginTimeText.setGravity(Gravity.CENTER);
        loginTimeText.setText(time);
        loginTimeText.setTextSize(11f);
        loginTimeLayout.addView(loginTimeText);
        return loginTimeLayout;
    }

    /**
     * Inspects exactly the first three arguments, so callers must pass at least three; the caller
     * above only uses the size of the result.
     */
    private List<String> nonEmptyStrings(String... strings) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(strings[0])) {
            list.add(strings[0]);
        }
        if (!TextUtils.isEmpty(strings[1])) {
            list.add(strings[1]);
        }
        if (!TextUtils.isEmpty(strings[2])) {
            list.add(strings[2]);
        }
        return list;
    }

    /**
     * Inner (non-static) class, so its constructor can write the adapter's followShopButton field.
     */
    public final class ShopViewHolder extends RecyclerView.ViewHolder {

        WDWebView mapWebView;
        WdImageView shopBanner;
        WdImageView shopLogoView;
        TextView shopNameText;
        LinearLayout brandLogoContainer;
        FloatLayout tagLayout;
        LinearLayout iconInfoLayout;
        LinearLayout numInfoLayout;
        WdImageView loginIcon;
        LinearLayout focusNumLayout;
        TextView focusNumText;
        LinearLayout rebuyLayout;
        TextView rebuyRatioText;
        LinearLayout deliveryTimeLayout;
        TextView deliveryTimeText;
        FollowShopButton followButton;
        TextView goShopText;
        ShopRecommendView recommendView;
        ShopPacketView packetView;
        ConsumerAccumulateView wechatView;
        public LinearLayout backTellLayout;
        public TextView tellNumText;
        public TextView tellContentText;
        public TextView tellerNameText;
        public TextView rebuyNumText;
        public WdImageView speakerHeadView;
        View locationLayout;
        TextView mapLocationText;
        View contentView;
        TextView loginTimeText;

        public ShopViewHolder(View itemView) {
            super(itemView);

            // The map WebView is created in code inside a frame rather than inflated.
            locationLayout = itemView.findViewById(R.id.ll_shop_location);
            // Creating a WebView can throw, for example when the system WebView is unavailable;
            // the failure is reported and mapWebView stays null, which bind checks.
            try {
                FrameLayout webContainner = (FrameLayout) itemView
                        .findViewById(R.id.web_view_shop_location);
                mapWebView = new UntouchableWebView(itemView.getContext());
                // The map frame is given a fixed height of 125dp at full width.
                webContainner.addView(mapWebView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                AppUtil.DensityUtil.dip2px(itemView.getContext(), 125)));
            } catch (Exception e) {
                e.printStackTrace();
                WebViewHookUtil.reportWebViewIssue(
                        "WebViewCrash",
                        "exception", e.getMessage());
            }
            mapLocationText = itemView.findViewById(R.id.tv_map_location);

            contentView = itemView.findViewById(R.id.content_shop);
            shopLogoView = itemView.findViewById(R.id.img_header);
            shopNameText = itemView.findViewById(R.id.tv_name);
            brandLogoContainer = itemView.findViewById(R.id.ll_shop_guard_icons);
            loginTimeText = itemView.findViewById(R.id.tv_login_time);
            loginIcon = itemView.findViewById(R.id.img_login_time);
            tagLayout = itemView.findViewById(R.id.layout_tag);
            // Tags are limited to a single line with 5dp horizontal spacing between them.
            tagLayout.setMaxLines(1);
            tagLayout.setChildHorizontalSpacing(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5));
            iconInfoLayout = itemView.findViewById(R.id.ll_shop_icon_info);
            numInfoLayout = itemView.findViewById(R.id.ll_shop_num_info);
            focusNumLayout = itemView.findViewById(R.id.ll_focus_num);
            focusNumText = itemView.findViewById(R.id.tv_focus_num);
            rebuyLayout = itemView.findViewById(R.id.ll_reBuy);
            rebuyRatioText = itemView.findViewById(R.id.tv_reBuy_ratio);
            deliveryTimeLayout = itemView.findViewById(R.id.ll_delivery_time);
            deliveryTimeText = itemView.findViewById(R.id.tv_delivery_time_num);
            followButton = itemView.findViewById(R.id.tv_collect_shop);
            // Shares this button with the adapter so follow messages can update it outside a bind.
            followShopButton = followButton;
            // Both action texts are switched to a bold typeface through FontUtils.
            FontUtils.changeViewFont(followButton, Typeface.BOLD);

            goShopText = itemView.findViewById(R.id.tv_go_shop);
            FontUtils.changeViewFont(goShopText, Typeface.BOLD);
            recommendView = itemView.findViewById(R.id.shop_recommend_view);
            packetView = itemView.findViewById(R.id.shop_package_view);
            wechatView = itemView.findViewById(R.id.contact_wechat_view);

            backTellLayout = itemView.findViewById(R.id.ll_back_tell);
            tellNumText = itemView.findViewById(R.id.tv_tell_num);
            tellContentText = itemView.findViewById(R.id.tv_tell_content);
            tellerNameText = itemView.findViewById(R.id.tv_teller_name);
            rebuyNumText = itemView.findViewById(R.id.tv_reBuy_num);
            speakerHeadView = itemView.findViewById(R.id.img_speaker_head);


        }
    }

    /**
     * Ignores a null model or defaultModel and keeps the previous data. itemInfo must be non-null,
     * as its itemId and shopId start the two requests.
     */
    public void updateModel(ItemInfoResponse model, String ADSK, String spoor) {
        if (model == null || model.defaultModel == null) {
            return;
        }

        this.shopInfo = model.defaultModel.shopInfo;
        this.promotionInfo = model.defaultModel.promotionInfo;
        this.consumerAccumulate = model.defaultModel.consumerAccumulate;
        // Redraws at once with the new shop data; recommend and saying data show up on later
        // redraws when their requests return.
        notifyDataSetChanged();
        loadRecommendGoods(model.defaultModel.itemInfo.itemId, model.defaultModel.itemInfo.shopId, spoor, ADSK);
        loadRegularCustomerSaying(model.defaultModel.itemInfo.itemId, model.defaultModel.itemInfo.shopId);
    }

    /**
     * 积分icon的资源文件id
     */
    private int getCreditIconRes(int level) {
        // Maps credit types 1 to 4 to red, blue, cap and crown icons; any other type yields 0.
        switch (level) {
            case 1:
                return R.drawable.wdb_goods_common_shop_icon_red;
            case 2:
                return R.drawable.wdb_goods_common_shop_icon_blue;
            case 3:
                return R.drawable.wdb_goods_common_shop_icon_cap;
            case 4:
                return R.drawable.wdb_goods_common_shop_icon_crown;
            default:
                return 0;
        }
    }

    /**
     * 实例化达人标签
     */
    private TextView createTalentTag(Context context, String label) {
        // Returns null for an empty label, so callers must check before adding the view.
        if (TextUtils.isEmpty(label)) {
            return null;
        }
        TextView tag = new TextView(context);
        tag.setText(label);
        tag.setTextSize(10);
        // A 15dp high white 10sp label with a star drawable on its left, 6px from the text, over a
        // rounded background.
        tag.setHeight(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15));
        tag.setTextColor(0xffffffff);
        tag.setGravity(Gravity.CENTER);
        Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_goods_icon_talent_star);
        tag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tag.setCompoundDrawablePadding(6);
        tag.setBackgroundResource(R.drawable.wdb_goods_bg_circle_shop_talent);
        return tag;
    }


    private boolean isGlobalShop() {
        // True when there are no features, when the list is empty, or when every feature is named
        // "global_shop"; any other name makes it false, so ["global_shop", "x"] gives false.
        if (shopInfo.shopFeatures == null) {
            return true;
        }
        for (int i = 0; i < shopInfo.shopFeatures.size(); i++) {
            if (!"global_shop".equals(shopInfo.shopFeatures
                    .get(i).name)) {
                return false;
            }
        }
        return true;
    }

    private void bindShopTags(final ShopViewHolder shopHolder) {
        FloatLayout tagLayout = shopHolder.tagLayout;
        // Starts cleared and hidden; each branch below makes it visible only when it adds a child,
        // so an empty result keeps it GONE and leaves getChildCount at 0 for bind.
        tagLayout.removeAllViews();
        tagLayout.setVisibility(View.GONE);

        //店铺等级
        LinearLayout creditLayout = new LinearLayout(AppUtil.getAppContext());
        creditLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 15dp is converted with the system display density; leftMargin 4 below is raw pixels.
        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                (int) (15 * Resources.getSystem().getDisplayMetrics().density),
                (int) (15 * Resources.getSystem().getDisplayMetrics().density));
        // Adds creditNum copies of one icon: creditType 4 with creditNum 3 gives three crown
        // icons.
        if (shopInfo.shopCredit != null && shopInfo.shopCredit.creditNum > 0) {
            int tempId = getCreditIconRes(shopInfo.shopCredit.creditType);
            imageParam.leftMargin = 4;

            Context context = shopHolder.itemView.getContext();
            for (int t = 0; t < shopInfo.shopCredit.creditNum; t++) {
                ImageView img = new ImageView(context);
                img.setImageResource(tempId);
                creditLayout.addView(img, imageParam);
            }

            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.addView(creditLayout);
        }


        //特殊标签
        for (int j = 0; shopInfo.shopFeatures != null && j < shopInfo.shopFeatures.size(); j++) {

            if (shopInfo.shopFeatures.get(j).common == null
                    || TextUtils.isEmpty(shopInfo.shopFeatures.get(j).common.logo)) {
                continue;
            }
            // Each feature logo is 15dp tall with its width following the aspect ratio set below.
            LinearLayout.LayoutParams tempImageParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (15 * Resources.getSystem().getDisplayMetrics().density));

            WdImageView iconImg = new WdImageView(shopHolder.itemView.getContext());
            iconImg.setAspectRatio(WdImageUrl.from(shopInfo.shopFeatures.get(j).common.logo).getRatioInPath(1));
            iconImg.load(shopInfo.shopFeatures.get(j).common.logo);
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.addView(iconImg, tempImageParam);
        }


        List<ItemInfoResponse.ShopFlag> shopTags = shopInfo.shopFlags;

        for (int j = 0; shopTags != null && j < shopTags.size(); j++) {

            // Flags coded "talent_auth" become a text tag from labelName; other flags show their
            // icon only when labelIcon is non-empty.
            if ("talent_auth".equals(shopTags.get(j).labelCode)) {
                TextView talentTag = createTalentTag(shopHolder.itemView.getContext(), shopTags.get(j).labelName);
                if (talentTag != null) {
                    tagLayout.setVisibility(View.VISIBLE);
                    tagLayout.addView(talentTag);
                }
            } else {
                LinearLayout.LayoutParams tempImageParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) (15 * Resources.getSystem().getDisplayMetrics().density));
                WdImageView iconImg = new WdImageView(shopHolder.itemView.getContext());
                if (!TextUtils.isEmpty(shopTags.get(j).labelIcon)) {
                    iconImg.setAspectRatio(WdImageUrl.from(shopTags.get(j).labelIcon).getRatioInPath(1));
                    iconImg.load(shopTags.get(j).labelIcon);
                    tagLayout.setVisibility(View.VISIBLE);
                    tagLayout.addView(iconImg, tempImageParam);
                }
            }
        }
    }


    /**
     * Shows the map unless the ItemDetailGoogleMap config exists and sets isShow to false; a
     * missing config or key counts as enabled.
     */
    private boolean isGoogleMapEnabled() {
        String defStr = "ItemDetailGoogleMap";
        JSONObject jsonObject = ConfigUtil.getConfig(defStr);
        if (jsonObject == null) {
            return true;
        }
        return jsonObject.optBoolean("isShow", true);
    }


    /**
     * 转成"万"
     */
    private String formatCount(long count) {
        // Counts of 10000 or more are shown in units of 10000 with one decimal: 25300 gives
        // "2.5万人", 10000 gives "1.0万人"; smaller counts give, for example, "9999人".
        if (count >= 10000) {
            DecimalFormat df = new DecimalFormat("###.0");
            double dValue = (double) count / 10000;
            String returnCount = df.format(dValue) + "万";
            return returnCount + "人";
        }

        return String.valueOf(count + "人");
    }

    @Override
    public int getItemCount() {
        // Always one item; before updateModel the bind simply returns.
        return 1;
    }


    /**
     * The spoor and adsk values are forwarded unchanged to the recommend request.
     */
    private void loadRecommendGoods(String itemId, String shopId, String sorpr, String ads) {
        RecommendGoodsRequest request = new RecommendGoodsRequest();
        request.itemId = itemId;
        request.shopId = shopId;
        request.spoor = sorpr;
        request.adsk = ads;
        ThorManager.getInstance().getService(GoodsThorApi.class).getRecommendItems(request, new ThorCallback<RecommendGoodsResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RecommendGoodsResponse recommendGoodsResponse) {
                onRecommendLoaded(thorStatus, recommendGoodsResponse);
            }

            // A failed request stores nothing, so the card keeps whatever recommend response it
            // had before.
            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * Stores the response before posting the redraw so the bind that runs afterwards reads it;
     * posting to the main looper runs notifyDataSetChanged on the UI thread whichever thread
     * delivers the callback.
     */
    private void onRecommendLoaded(ThorStatus thorStatus, RecommendGoodsResponse recommendGoodsResponse) {
        this.recommendGoodsResponse = recommendGoodsResponse;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    private void loadRegularCustomerSaying(String itemId, String shopId) {
        RegularCustomerSayingRequest request = new RegularCustomerSayingRequest();
        request.itemId = itemId;
        request.shopId = shopId;
        ThorManager.getInstance().getService(GoodsThorApi.class).getRegularCustomerSaying(request, new ThorCallback<RegularCustomerSayingResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RegularCustomerSayingResponse regularCustomerSayingResponse) {
                onSayingLoaded(thorStatus, regularCustomerSayingResponse);
            }

            // On failure customerSaying keeps its previous value, null at first, and the saying
            // section stays hidden.
            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    private void onSayingLoaded(ThorStatus thorStatus, RegularCustomerSayingResponse regularCustomerSayingResponse) {
        // The redraw is posted to the main looper so the saying appears without waiting for
        // another bind.
        this.customerSaying = regularCustomerSayingResponse;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Receives follow changes sent on this route and brings the button and shopInfo in line with
     * them.
     */
    @WDSubscribe(route = "wdb_goods_shop_focus_state_change")
    public void onShopFocusStateChange(WDMessage message) {
        // The message value must be a ShopFollowStateMessage, or the cast throws.
        ShopFollowStateMessage msg = (ShopFollowStateMessage) message.getValue();

        // followShopButton is set only when a holder has been created.
        followShopButton.setFollow(msg.isFollow);
        // The count moves only when the state really changes: count "10", not collected, and a
        // follow message give "11". The count text itself refreshes on the next bind.
        if (shopInfo != null && shopInfo.userShopCollected != msg.isFollow) {
            if (!TextUtils.isEmpty(shopInfo.syveVanCount)) {
                shopInfo.syveVanCount = String.valueOf(Long.valueOf(shopInfo.syveVanCount) + (msg.isFollow ? 1 : -1));
            }
            shopInfo.userShopCollected = msg.isFollow;
        }
    }
}
