/*
 * Renders the single content row of a goods detail page inside a VirtualLayoutManager list, and
 * redraws it when taps, SKU choices or network results change it. updateData copies the response's
 * default model into fields, marks the adapter dirty and calls notifyDataSetChanged.
 * bindContentViewHolder then runs once per dirty flag, remembers the holder in currentHolder and
 * calls the show* methods that fill the price, promotion, delivery, service and title sections.
 * onSkuChanged later rewrites the shared PriceInfo and redraws price, SKU and coupon rows on that
 * same holder, so a bind must come first. Row taps come back through onClick, which opens dialogs
 * by route, by Activity intent or through the SKU dialog helper.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.text.span.WDBImageSpan;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.bean.request.AutoFetchCashCouponRequest;
import com.jalnelix.android.wdb.goods.bean.request.BigSaleImgReq;
import com.jalnelix.android.wdb.goods.bean.response.AutoFetchCashCouponResponse;
import com.jalnelix.android.wdb.goods.bean.response.BigSaleImgResp;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.dialog.AutoFetchCouponDialog;
import com.jalnelix.android.wdb.goods.dialog.DeliveryAddressDialogActivity;
import com.jalnelix.android.wdb.goods.dialog.ServiceDetailDialogInGood;
import com.jalnelix.android.wdb.goods.dialog.WeightDescDialogInGood;
import com.jalnelix.android.wdb.goods.util.CalendarUtils;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.android.wdb.goods.util.SkuDialogHelper;
import com.jalnelix.android.wdb.goods.util.TextUtil2;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.goods.view.GoodsMemberGuidanceView;
import com.jalnelix.android.wdb.goods.view.GoodsWebView;
import com.jalnelix.android.wdb.goods.view.NewSpaceInstallmentView;
import com.jalnelix.android.wdb.goods.view.PurpleVBenefitBarView;
import com.jalnelix.android.wdb.goods.view.SaleGroupRuleTipView;
import com.jalnelix.android.wdb.goods.view.SaleProcessTipView;
import com.jalnelix.android.wdb.goods.view.ValidationUtil;
import com.jalnelix.android.wdb.goods.widget.CountDownTimeInPromotionTextView;
import com.jalnelix.android.wdb.goods.widget.ExposeRelativeLayout;
import com.jalnelix.android.wdb.goods.widget.FloatLayout;
import com.jalnelix.android.wdb.goods.widget.PriceTextView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.cart.model.PromotionTag;
import com.jalnelix.transaction.vap.cart.model.SkuTag;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import melrelor.api2.GoodsThorApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Single-row adapter: getContentCount returns 1, so one GoodsViewHolder shows the whole block, and
 * the adapter itself is the click listener for the rows wired in
 * GoodsViewHolder.bindClickListeners. Most show* methods dereference the model fields set by
 * bindDefaultModel, above all itemInfo. Several methods cast context to Activity or
 * FragmentActivity, so the adapter has to be built with an activity context.
 */
public class GoodsDetailAdapter extends StickyHeaderAdapter implements View.OnClickListener {

    /**
     * Static, so every adapter instance in the process shares it and it outlives the page. It
     * holds at most 10 entries, keyed by item name plus preheat start time: true when a calendar
     * reminder is known to exist, false when not. showPreHeatPromotion reads it before querying
     * the calendar, and the reminder callbacks update it after each add or delete.
     */
    private static LruCache<String, Boolean> reminderCache = new LruCache<>(10);

    /**
     * Set by setWebView. The share-assist row loads the first share URL into it and makes it
     * visible; while it is null, that tap does nothing after the login check.
     */
    private GoodsWebView webView;
    /**
     * Price strings that feed getDisplayPrice, getOriginalPriceText and getPriceLabel. itemPrice,
     * originPrice and crossedPrice are copied from itemInfo on each dirty bind. The low/high pairs
     * and limitNumText are written only by onSkuChanged, which either sets low and high to the
     * same value or resets them all to the empty string.
     */
    private static class PriceInfo {
        String itemPrice;
        String originPrice;
        String pointPriceLow;
        String pointPriceHigh;
        String skuPriceLow;
        String skuPriceHigh;
        String discountPriceLow;
        String discountPriceHigh;
        String limitNumText;
        String crossedPrice;
    }
    private GoodsUtTracker tracker;
    private VirtualLayoutManager layoutManager;
    /**
     * One instance reused for the adapter's lifetime. SKU-derived values from onSkuChanged
     * therefore stay until the next SKU event overwrites them, even across a data refresh.
     */
    private GoodsDetailAdapter.PriceInfo priceInfo = new PriceInfo();
    /**
     * Gate for bindContentViewHolder. updateData and a successful big-sale banner request set it
     * to true before notifyDataSetChanged, and the bind clears it. A later rebind of the same
     * holder, from scrolling or other notifications, then returns before the fill pass.
     */
    private boolean dirty = false;
    /**
     * Shared bundle handed to the service dialog route in onClick. showServiceIcons puts the
     * protect data and the service list into it under the ServiceDetailDialogInGood keys. Keys are
     * only ever added, so values stored by an earlier bind stay when a later bind has no data for
     * that key.
     */
    private Bundle extras = new Bundle();

    /**
     * Latest SKU choice from onSkuChanged; null until the first event. The price helpers compare
     * its priceType with PRICE_TYPE_POINT and PRICE_TYPE_FIXED, and showPriceInfo copies promotion
     * fields from its skuModel.
     */
    private SkuEvent skuEvent;
    private Context context;
    private final static int FLAG_ENABLED = 1;
    private ItemInfoResponse.ItemInfo itemInfo;
    private ItemInfoResponse.ShopInfo shopInfo;
    private ItemInfoResponse.SkuProperties skuProperties;
    private ItemInfoResponse.DeliveryInfo deliveryInfo;
    private ItemInfoResponse.PromotionInfo promotionInfo;
    private ItemInfoResponse.PurpleVBanner purpleVBanner;
    private ItemInfoResponse.ConsumerProtect consumerProtect;
    private ItemInfoResponse.ServicePromise servicePromise;
    private ArrayList<ItemInfoResponse.BgCategory> bgCategories;
    /**
     * Holder filled by the last dirty bind. onSkuChanged, showCouponDialog, showFusionBanner and
     * updateVisibilityTracking all use it, so they act on the row that bindContentViewHolder
     * filled most recently.
     */
    private GoodsDetailAdapter.GoodsViewHolder currentHolder;
    private GoodsActionListener actionListener;
    private ItemInfoResponse.ItemRankInfo itemRankInfo;
    private ItemInfoResponse.SellerRule sellerRule;
    private ItemInfoResponse.MemberGuidance memberGuidance;
    private BigSaleImgResp.ItemDetailPromotionBannerData bigSaleBannerData;

    /**
     * Values compared with SkuEvent.priceType. "2" selects point prices and point price tags. "1"
     * is the fixed-price type, which turns off the flash-sale matching and the point-deduct path.
     */
    private static final String PRICE_TYPE_POINT = "2";
    private static final String PRICE_TYPE_FIXED = "1";

    /**
     * 86,400,000 ms. showLimitDiscountCountdown uses it to split the remaining time into whole
     * days and a remainder.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Set when the user taps the sell-point expand image. Because it is an adapter field and not
     * holder state, later binds show the sell point fully expanded and without the image.
     */
    private boolean titleExpanded = false;

    /**
     * Must be called before the share-assist row is tapped for that tap to show anything.
     */
    public void setWebView(GoodsWebView webView) {
        this.webView = webView;
    }

    /**
     * Dispatches by view id for the rows wired in GoodsViewHolder.bindClickListeners. Most
     * branches drop rapid repeat taps through ClickUtils.isFastClick. The coupon and share rows
     * first require login through LoginHelper.checkLogin and do nothing when it returns false. The
     * share, inflate and rank branches read promotionInfo or itemRankInfo directly; the binds make
     * those rows visible only when that data is present.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_commodity_name) {
            if(itemInfo != null) {
                showCopyPopup(v, itemInfo.itemName);
            }
        } else if (id == R.id.coupon_rl) {
            // trackClick takes a numeric code defined by GoodsUtTracker. The event is sent before
            // the login check, so taps are counted even when login is refused.
            tracker.trackClick(8);
            if (LoginHelper.checkLogin(context, null)) {
                if (!ClickUtils.isFastClick()) {
                    showCouponDialog();
                }
            }
        } else if (id == R.id.show_coupon_rl) {
            tracker.trackClick(12);
            WDUT.commitClickEvent("item_coupon_share");
            if (LoginHelper.checkLogin(context, null)) {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    // Only the first share-assist entry is used, the same entry
                    // showShareAssistAndCoupon builds the row text from.
                    webView.loadUrl(promotionInfo.shareAssists.get(0).shareUrl);
                }
            }
        } else if (id == R.id.inflate_coupon_rl) {
            HybridClient.request(AppUtil.getAppContext(), promotionInfo.inflateCoupon.buyUrl);
        } else if (id == R.id.sku_rl) {
            // Unlike the other branches, a fast repeat tap here returns before the tracking event
            // is sent.
            if (ClickUtils.isFastClick()) {
                return;
            }
            WDUT.commitClickEvent("item_sku");
            openSkuDialog();
        } else if (id == R.id.delivery_place_ll) {
            if (!ClickUtils.isFastClick()) {
                openDeliveryAddress();
                WDUT.commitClickEvent("address");
            }
        } else if (id == R.id.delivery_service_rl) {
            if (!ClickUtils.isFastClick()) {
                openDeliveryService();
                WDUT.commitClickEvent("address_tag");
            }
        } else if (id == R.id.delivery_fee_rl) {
            if (!ClickUtils.isFastClick()) {
                openFreightDialog();
                WDUT.commitClickEvent("freight");
            }
        } else if (id == R.id.service_icons_ll) {
            // Passes the shared extras bundle filled by showServiceIcons, so the dialog receives
            // whatever protect data and service list the binds have stored.
            RouteUtils.route(context, RouteUtils.getRouteURL("goods_service_dialog"), extras);
            WDUT.commitClickEvent("item_service");
        } else if (id == R.id.rank_info_rl) {
            if (!ClickUtils.isFastClick()) {
                // The parameters are rebuilt from itemRankInfo at tap time. This is the same map
                // setScrollListener sends with the exposure event.
                TransactionUtil.commitClickEvent("list", buildItemRankParams());
                HybridClient.request(AppUtil.getAppContext(), itemRankInfo.itemRankUrl);
            }
        } else if (id == R.id.parameter_rl) {
            if (!ClickUtils.isFastClick()) {
                openParameterDialog();
            }
        }
    }

    //当ViewHolder绑定View时调用这个方法
    //我们在该block中进行布局控件的设置
    //所有模块数据解析完成后再调用
    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, StickyHeaderAdapter adapter, int position) {
        // Fills the single content row once per data change. Without itemInfo, or with dirty
        // already cleared, it returns at once, so rebinding the same holder does not repeat the
        // network call, the exposure tracking or the view rebuilding. The order of the steps below
        // matters. priceInfo must be filled before the price methods read it.
        // hidePurpleVBenefitBar runs after showPreHeatPromotion so that it can hide the preheat
        // label that method may have shown.
        if (itemInfo == null || !dirty) {
            return;
        }
        if (holder instanceof GoodsDetailAdapter.GoodsViewHolder) {

            //dirty只有数据更新后才会判定为true
            dirty = false;
            // Kept for calls that happen outside a bind, such as onSkuChanged and the coupon
            // dialog.
            currentHolder = (GoodsDetailAdapter.GoodsViewHolder) holder;
            // Setting any listener also makes the root view clickable. Taps on blank parts of the
            // row are therefore handled here and do nothing.
            currentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            //拉取现金券
            fetchCashCoupon();

            //价格布局
            priceInfo.originPrice = itemInfo.originPrice;
            // These three come from itemInfo on every dirty bind. The SKU-related fields of
            // priceInfo keep whatever onSkuChanged last set.
            priceInfo.itemPrice = itemInfo.itemPrice;
            priceInfo.crossedPrice = itemInfo.crossedPrice;
            //加载商品的预热数据
            showPreHeatPromotion(currentHolder);
            // Passes a null tag list, so buildPriceTags falls back to the item-level tag lists;
            // onSkuChanged later passes the SKU's tags.
            showPriceInfo(currentHolder, null, itemInfo.pointPriceDesc);
            //加载预售进度条
            showPreSaleProcess(currentHolder, itemInfo.pre_sale_info, sellerRule);
            // Hidden when the full-amount presale delivery text is empty. The false flag selects
            // the 6dp top margin.
            setTextWithMargin(currentHolder.preSellDeliveryTimeText, itemInfo.fullAmountPreSaleDelivery, false);

            //跨境类目展示出商品税
            showCrossBorderTax(currentHolder, itemInfo.crossBorderInfo);

            showWeightRefund(currentHolder, itemInfo.itemQuantifyInfoValue);

            currentHolder.memberGuidanceView.setData(itemInfo.memberGuidance);

            hidePurpleVBenefitBar(currentHolder);
            showActivityTags(currentHolder, itemInfo.tag);
            //加载标题栏
            setItemTitle(currentHolder.commodityNameText);

            //卖点属性
            showSellPoint(currentHolder, itemInfo.sellPoint);

            //商品卡券信息
            showTicketAndCardInfo(currentHolder);
            //优惠编辑信息
            showShareAssistAndCoupon(currentHolder, skuEvent);
            showBigSaleBanner(currentHolder);

            //周期购买
            setCyclePurchasingVisible(currentHolder, itemInfo.periodItem);

            // Uses the skuEvent kept from an earlier onSkuChanged, so a data refresh after a SKU
            // choice keeps showing the chosen SKU.
            showSkuInfo(currentHolder, skuEvent);

            showDeliveryInfo(currentHolder);

            showInstalmentBanner(currentHolder);

            //商品基础参数
            showParameterInfo(currentHolder);

            //商品服务信息
            showServiceIcons(currentHolder);

            //榜单信息
            setScrollListener(currentHolder);

            //融合数字商品
            showFusionBanner();
        }
    }

    /**
     * Shows the weight-refund row only when quantify info exists. Each tap builds a fresh
     * WeightDescDialogInGood, puts the description under the "content" argument key and shows it
     * against the tapped view's context.
     */
    private void showWeightRefund(GoodsViewHolder holder, final ItemInfoResponse.ItemQuantifyInfoValue info) {
        if (info != null) {
            holder.weightRefundLayout.setVisibility(View.VISIBLE);
            holder.weightRefundText.setText(info.title);
            holder.weightRefundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View s) {
                    WeightDescDialogInGood descDialog = new WeightDescDialogInGood();
                    Bundle arguments = new Bundle();
                    arguments.putString("content", info.desc);
                    descDialog.setArguments(arguments);
                    WeightDescDialogInGood.showDialog(descDialog, s.getContext());
                }
            });
        } else {
            holder.weightRefundLayout.setVisibility(View.GONE);
        }
    }

    private void setCyclePurchasingVisible(GoodsViewHolder holder, boolean isCyclePurchasingEnabled) {
        holder.cyclePurchasingLayout.setVisibility(isCyclePurchasingEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * When the sell point needs more than one line and the user has not expanded it, it is
     * collapsed to one line with an expand image. Max lines are reset to unlimited first, which
     * clears a one-line limit left on this recycled holder by an earlier bind. Tapping the image
     * sets titleExpanded, restores unlimited lines and requests a new layout.
     */
    private void showSellPoint(final GoodsViewHolder holder, String sellPoint) {
        if (TextUtils.isEmpty(sellPoint)) {
            holder.sellPointLayout.setVisibility(View.GONE);
        } else {
            holder.sellPointLayout.setVisibility(View.VISIBLE);
            holder.sellPointText.setText(sellPoint);
            holder.sellPointText.setMaxLines(Integer.MAX_VALUE);
            if (titleExpanded) {
                holder.sellPointImage.setVisibility(View.GONE);
            } else {
                if (holder.sellPointText.getLineCount() > 1) {
                    holder.sellPointImage.setVisibility(View.VISIBLE);
                    holder.sellPointText.setMaxLines(1);
                    holder.sellPointImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            titleExpanded = true;
                            holder.sellPointText.setMaxLines(Integer.MAX_VALUE);
                            holder.sellPointImage.setVisibility(View.GONE);
                            holder.sellPointText.requestLayout();
                        }
                    });
                    // Posted to the parent so the hit rect is read after layout. The TouchDelegate
                    // then widens the tappable area by 100 px on every side. A 40×40 image at left
                    // 500, top 10 gets the rect 400..640 by -90..150, a 240×240 target. A parent
                    // holds one delegate, so this replaces any earlier one.
                    final View parent = (View) holder.sellPointImage.getParent();
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            Rect bounds = new Rect();
                            holder.sellPointImage.getHitRect(bounds);
                            bounds.top -= 100;    // increase top hit area
                            bounds.bottom += 100; // increase bottom hit area
                            bounds.left -= 100;   // increase left hit area
                            bounds.right += 100;  // increase right hit area
                            parent.setTouchDelegate(new TouchDelegate(bounds, holder.sellPointImage));
                        }
                    });
                } else {
                    holder.sellPointImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the tax row only when a price-bar text exists. The tag image follows tagUrl. The row
     * becomes tappable, with a tip image, only when there are tax detail values for openTaxDialog
     * to pass on. Otherwise the listener is cleared, removing one set by an earlier bind.
     */
    private void showCrossBorderTax(GoodsViewHolder holder, ItemInfoResponse.CrossBorderInfo info) {
        if (info != null && !TextUtils.isEmpty(info.priceBar)) {
            holder.crossBoardTaxLayout.setVisibility(View.VISIBLE);
            holder.crossBoardTaxText.setText(info.priceBar);
            if (!TextUtils.isEmpty(info.tagUrl)) {
                holder.crossBoardTaxImage.setVisibility(View.VISIBLE);
                holder.crossBoardTaxImage.load(info.tagUrl);
            } else {
                holder.crossBoardTaxImage.setVisibility(View.GONE);
            }
            if (CollectionUtil.isEmpty(info.crossBorderInfoValues)) {
                holder.crossBoardImageTip.setVisibility(View.GONE);
                holder.crossBoardTaxLayout.setOnClickListener(null);
            } else {
                holder.crossBoardImageTip.setVisibility(View.VISIBLE);
                holder.crossBoardTaxLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTaxDialog();
                    }
                });
            }
        } else {
            holder.crossBoardTaxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the view for empty content but still sets its margin and text. The top margin is 12dp
     * with hasPadding and 6dp without; on a density-3 screen that is 36 px or 18 px. The view's
     * layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     */
    private void setTextWithMargin(TextView textView, String content, boolean hasPadding) {
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if (hasPadding) {
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 12);
        } else {
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 6);
        }
        textView.setLayoutParams(layoutParams);
        textView.setText(content);
    }

    /**
     * Fills the rank row; no listener is registered here. With rank info present it commits an
     * exposure event on every dirty bind and sets the title. It then prefers the rank number: when
     * rank is set, the method returns after drawing it. The subtitle is written only when rank is
     * null or building the rank text throws.
     */
    private void setScrollListener(final GoodsViewHolder holder) {
        //rankInfo数据隐藏与显示
        if(itemRankInfo == null) {
            holder.rankInfoLayout.setVisibility(View.GONE);
        } else {
            holder.rankInfoLayout.setVisibility(View.VISIBLE);
            //标记曝光
            TraceInfo.TraceBuilder tracePageBuilder = new TraceInfo.TraceBuilder()
                    .setArg1("list")
                    .setEventId(2201);
            tracePageBuilder.setArgs(buildItemRankParams());
            WDUT.commitEvent(tracePageBuilder);
            if(itemRankInfo.itemRankTitle != null) {
                float textWidth = holder.rankContentText.getPaint().measureText(itemRankInfo.itemRankTitle);
                // When the measured title is narrower than the view's current width, the view
                // drops its weight and wraps its content at the start; a wider title keeps the
                // weighted width. getWidth is 0 before the first layout, so the test then fails
                // and the weighted layout stays.
                if (textWidth < holder.rankContentText.getWidth()) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.rankContentText.getLayoutParams();
                    lp.weight = 0;
                    lp.gravity = Gravity.START;
                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    holder.rankContentText.setLayoutParams(lp);
                }
                holder.rankContentText.setText(itemRankInfo.itemRankTitle);
            }
            if(itemRankInfo.rank != null) {
                try {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append("第").append(String.valueOf(itemRankInfo.rank)).append("名");
                    // Colors every character between 第 and 名. For "第5名" that is the digit 5.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff1f50), 1, spannableStringBuilder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.rankText.setText(spannableStringBuilder);
                    // Returning here keeps the subtitle from overwriting the rank text.
                    return;
                } catch (Throwable e) {
                    //忽略
                }
            }
            if(itemRankInfo.itemRankSubTitle != null) {
                holder.rankText.setText(itemRankInfo.itemRankSubTitle);
            }
        }
    }

    /**
     * Collects only the non-null rank fields, with rank as its string form. Both the exposure
     * event and the click event use it, so they report the same keys. It reads itemRankInfo
     * directly, so itemRankInfo must be non-null.
     */
    private HashMap<String, String> buildItemRankParams() {
        HashMap<String, String> argMap = new HashMap<>();
        if(itemRankInfo.itemRankTitle != null) {
            argMap.put("itemRankTitle", itemRankInfo.itemRankTitle);
        }
        if(itemRankInfo.rank != null) {
            argMap.put("rank", itemRankInfo.rank.toString());
        }
        if(itemRankInfo.itemRankUrl != null) {
            argMap.put("itemRankUrl", itemRankInfo.itemRankUrl);
        }
        if(itemRankInfo.itemRankSubTitle != null) {
            argMap.put("itemRankSubTitle", itemRankInfo.itemRankSubTitle);
        }
        return argMap;
    }

    //融合数字商品
    private void showFusionBanner() {
        // Uses currentHolder rather than a parameter, so it must run after bindContentViewHolder
        // has assigned it. For a fusion item it records an exposure and loads the banner picture.
        // A tap routes to the redirect URL and tracks the click, both only when that URL is
        // non-empty. It relies on fusionItemMaterial being present whenever isFusionItemBanner
        // returns true.
        if(itemInfo == null || !itemInfo.isFusionItemBanner() ) {
            currentHolder.credentialLayout.setVisibility(View.GONE);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itemId",itemInfo.itemId);
        WDUT.trackExposure(map, "item", "digital_banner_click");
        currentHolder.credentialLayout.setVisibility(View.VISIBLE);
        currentHolder.credentialBannerImage.load(itemInfo.fusionItemMaterial.bannerPic);
        currentHolder.credentialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(itemInfo.fusionItemMaterial.bannerRedirectUrl)) {
                    RouteUtils.route(AppUtil.getAppContext(), itemInfo.fusionItemMaterial.bannerRedirectUrl);
                    Map<String, Object> stringStringMap = new HashMap<String, Object>(1);
                    stringStringMap.put("itemId", itemInfo.itemId);
                    WDUT.trackClickEvent("digital_banner_click", stringStringMap);
                }
            }
        });
    }

    /**
     * Inflated with a null parent, so the view gets its layout params when the flow layout adds
     * it. Every icon loads the same drawable; only the promise name differs.
     */
    private View createServiceIconView(ItemInfoResponse.BaseService service) {
        View layout = LayoutInflater.from(context).inflate(R.layout.wdb_goods_service_icon_ll, null);
        TextView nameText = layout.findViewById(R.id.name_txt);
        nameText.setText(service.promiseName);
        WdImageView iconImage = layout.findViewById(R.id.img_icon_txt);
        iconImage.load(R.drawable.wdb_goods_common_service_icon);
        return layout;
    }


    /**
     * Runs after the special-price branches in showPriceInfo and overrides them when
     * ValidationUtil.isValid accepts the member-discount flag and description. The top margin
     * becomes 45dp instead of 50dp, the loaded banner image is cleared for a fixed background, and
     * the countdown is hidden in favour of the description. The margin goes into the params object
     * that showPriceInfo applies afterwards, so it takes effect only through that later
     * setLayoutParams call.
     */
    private void showPurpleVDiscount(GoodsViewHolder holder, FrameLayout.LayoutParams priceInfoParams) {
        if (holder == null) {
            return;
        }
        boolean isValid = ValidationUtil.isValid(itemInfo != null && itemInfo.purpleVMemberDiscount, itemInfo == null ? null : itemInfo.purpleVDiscountDesc);
        if (isValid) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            priceInfoParams.topMargin = AppUtil.DensityUtil.dip2px(context, 45);
            holder.discountBgImage.setImageDrawable(null);
            holder.discountBgImage.setBackgroundResource(R.drawable.wdb_goods_purple_v_discount_bg);
            if (holder.purpleVPriceLogo != null) {
                holder.purpleVPriceLogo.setVisibility(View.VISIBLE);
            }
            //隐藏限时倒计时
            holder.cutDownTimeLayout.setVisibility(View.GONE);
            //显示文案
            holder.rightDesText.setVisibility(View.VISIBLE);
            holder.rightDesText.setText(itemInfo.purpleVDiscountDesc);
        } else {
            if (holder.purpleVPriceLogo != null) {
                holder.purpleVPriceLogo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the preheat label row when PurpleVBenefitBarView.isVisibleToUser reports the banner as
     * visible, so the two do not show together. It only ever hides the row; it never shows it
     * again.
     */
    private void hidePurpleVBenefitBar(GoodsViewHolder holder) {
        if (holder == null) {
            return;
        }
        if (holder.preDiscountLabelLayout == null) {
            return;
        }
        if (PurpleVBenefitBarView.isVisibleToUser(purpleVBanner)) {
            holder.preDiscountLabelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the preheat row from the first entry of preHeatPromotionList and wires a calendar
     * reminder toggle. The row is hidden when the list is empty, when startTimeLeft ≤ 0 (start
     * already reached) or when the price is not positive. The toggle keeps its state in its own
     * text. The click handler picks add or delete by comparing the text with the remind label, and
     * the callbacks switch the text and record the new state in reminderCache.
     */
    private void showPreHeatPromotion(final GoodsViewHolder holder) {
        if (promotionInfo == null || promotionInfo.preHeatPromotionList == null || promotionInfo.preHeatPromotionList.size() <= 0) {
            holder.preDiscountLabelLayout.setVisibility(View.GONE);
            return;
        }
        //加载预热
        holder.preDiscountLabelLayout.setVisibility(View.VISIBLE);
        final ItemInfoResponse.AppPromotion preHeatPromotion = promotionInfo.preHeatPromotionList.get(0);
        if (preHeatPromotion.startTimeLeft <= 0 || preHeatPromotion.promotionPrice <= 0) {
            holder.preDiscountLabelLayout.setVisibility(View.GONE);
            return;
        }
        holder.preTitleText.setText(preHeatPromotion.title + ":  ");
        // Created on each call rather than shared. It formats startTime, taken as epoch
        // milliseconds, in the device time zone with month, day, hour and minute.
        final SimpleDateFormat f=new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        String start = f.format(preHeatPromotion.startTime);
        holder.startTimeText.setText(start + "开抢, 限时");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // promotionPrice is in cents: 1990 becomes 19.9 before PriceUtil.getPriceString formats
        // it. When the high price differs from the low one, the 起 suffix is appended, so a range
        // shows only its lowest price.
        SpannableStringBuilder label = new SpannableStringBuilder("￥" + PriceUtil.getPriceString(preHeatPromotion.promotionPrice / 100.0));
        label.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")), 0, label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(label);
        if (preHeatPromotion.promotionPrice == preHeatPromotion.promotionPriceHigh) {
            holder.labelPriceText.setText(spannableStringBuilder);
        } else {
            spannableStringBuilder.append("起");
            holder.labelPriceText.setText(spannableStringBuilder);
        }
        // Key for reminderCache. Another page instance for the same item name and start time finds
        // the state recorded earlier in the process.
        final String remindKey = itemInfo.itemName + preHeatPromotion.startTime;
        String shareUrl = "";
        try {
            Uri uri;
            // Prefers the original share URL and falls back to itemShareUrl. A URL with no query
            // gets ?calendarWake=1 appended; one that already has a query gets &calendarWake=1. If
            // parsing throws, the stack trace is printed and shareUrl keeps its initial value.
            if (!TextUtils.isEmpty(itemInfo.itemOriginalShareUrl)) {
                uri = Uri.parse(itemInfo.itemOriginalShareUrl);
            } else {
                uri = Uri.parse(itemInfo.itemShareUrl);
            }
            Set<String> queryKeys = uri.getQueryParameterNames();
            if (queryKeys.isEmpty()) {
                shareUrl = uri.toString() + "?calendarWake=1";
            } else {
                shareUrl = uri.toString() + "&calendarWake=1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String finalShareUrl = shareUrl;
        holder.promotionNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text decides the action. The remind label adds an event whose start and end
                // are both startTime, passing 5 as the reminder value, which matches the
                // five-minute wording of the success toast. Any other text deletes the event. Add
                // and delete receive the same name, URL and times.
                if ("提醒我".equals(holder.promotionNotifyText.getText())) {
                    CalendarUtils.addEventWithReminder((Activity) context, itemInfo.itemName, finalShareUrl,
                            preHeatPromotion.startTime, preHeatPromotion.startTime, 5, new CalendarUtils.onCalendarRemindListener() {
                                @Override
                                public void onFailure(CalendarUtils.onCalendarRemindListener.Status status) {
                                    if (holder.promotionNotifyText == null) {
                                        return;
                                    }
                                    // post runs the toast on the view's UI thread, whatever thread
                                    // CalendarUtils calls back on.
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "提醒设置失败");
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    // The click event is committed before the null check, so it is
                                    // sent even if the label cannot be updated. remindType is 0
                                    // for adding and 1 for deleting.
                                    Map<String, String> argMap = new HashMap<>();
                                    argMap.put("remindType", "0");
                                    WDUT.commitClickEvent("remind_discount", argMap);
                                    if (holder.promotionNotifyText == null) {
                                        return;
                                    }
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "提醒设置成功，会在活动开始前5分钟通知您");
                                            holder.promotionNotifyText.setText("取消提醒");
                                            // Writing the cache inside the posted runnable keeps
                                            // it in step with the label the user sees.
                                            reminderCache.put(remindKey, true);
                                        }
                                    });
                                }
                            });
                } else {
                    CalendarUtils.deleteEventReminder((Activity) context, itemInfo.itemName, finalShareUrl,
                            preHeatPromotion.startTime, preHeatPromotion.startTime, new CalendarUtils.onCalendarRemindListener() {
                                @Override
                                public void onFailure(CalendarUtils.onCalendarRemindListener.Status status) {
                                    if (holder.promotionNotifyText == null) {
                                        return;
                                    }
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "取消收藏失败");
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess() {
                                    Map<String, String> argMap = new HashMap<>();
                                    argMap.put("remindType", "1");
                                    WDUT.commitClickEvent("remind_discount", argMap);
                                    if (holder.promotionNotifyText == null) {
                                        return;
                                    }
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "您已取消提醒");
                                            holder.promotionNotifyText.setText("提醒我");
                                            reminderCache.put(remindKey, false);
                                        }
                                    });
                                }
                            });
                }
            }
        });
        // The reminder button is made visible only when the start is more than 300,000 ms (five
        // minutes) away; for a nearer start this method leaves its visibility unchanged. The label
        // comes from the cache when an entry exists. The calendar provider is therefore queried at
        // most once per key while that entry stays in the cache.
        if (preHeatPromotion.startTime - System.currentTimeMillis() > 5 * 60 * 1000) {
            holder.promotionNotifyText.setVisibility(View.VISIBLE);
            if (reminderCache.get(remindKey) != null) {
                if (reminderCache.get(remindKey)) {
                    holder.promotionNotifyText.setText("取消提醒");
                } else {
                    holder.promotionNotifyText.setText("提醒我");
                }
            } else {
                // Without calendar read and write permission, no event can be found, so the state
                // is cached as not reminded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The runtime check applies only from API 23. On older versions the code goes
                    // straight to the calendar lookup.
                    int result1 = AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.WRITE_CALENDAR, AppUtil.getAppContext().getPackageName());
                    int result2 = AppUtil.getAppContext().getPackageManager().checkPermission(Manifest.permission.READ_CALENDAR, AppUtil.getAppContext().getPackageName());
                    if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED) {
                        holder.promotionNotifyText.setText("提醒我");
                        reminderCache.put(remindKey, false);
                        return;
                    }
                }
                // A negative id is handled like a missing permission: the label becomes the remind
                // text and false is cached.
                long localCalendarId = CalendarUtils.obtainCalendarId((Activity) context);
                if (localCalendarId < 0) {
                    holder.promotionNotifyText.setText("提醒我");
                    reminderCache.put(remindKey, false);
                    return;
                }
                // An event found with the same name, URL and times marks the item as already
                // reminded, so the label becomes the cancel text and true is cached.
                String eventId = CalendarUtils.queryEventId((Activity) context, localCalendarId, itemInfo.itemName, shareUrl, preHeatPromotion.startTime, preHeatPromotion.startTime);
                if (TextUtils.isEmpty(eventId)) {
                    holder.promotionNotifyText.setText("提醒我");
                    reminderCache.put(remindKey, false);
                } else {
                    holder.promotionNotifyText.setText("取消提醒");
                    reminderCache.put(remindKey, true);
                }
            }
        }
    }

    /**
     * Redraws the whole price block: main price, coupon price, promotion tags, special-price
     * banner and countdown, crossed price, crowdfunding styling, instalments, stock and sales
     * text. It first hides the price layout and two side texts, so anything not shown again below
     * stays hidden. With a chosen SKU it also writes SKU values into itemInfo and promotionInfo.
     * Later methods such as showCouponDialog and showLimitDiscountCountdown then see the SKU's
     * promotion data rather than the item's.
     */
    private void showPriceInfo(GoodsViewHolder holder, List<SkuTag> skuTagList, String pointDeductTitle) {
        hidePriceInfo(holder);

        buildPriceTags(skuTagList, itemInfo.priceTagList, itemInfo.pointPriceTagList);

        holder.priceInfoLayout.setVisibility(View.VISIBLE);

        String displayPrice = getDisplayPrice(priceInfo);
        // A display price containing a dash is a range: "10-20" shows 10 with the 起 unit, while a
        // single price shows with no unit.
        String[] displayPriceParts = displayPrice.split("-");
        if (displayPriceParts.length > 1) {
            holder.priceText.setPriceWithUnit(displayPriceParts[0], "起");
        } else {
            holder.priceText.setPriceWithUnit(displayPrice, "");
        }

        Long mainPrice = null;
        String sufMainPromotionTips = "";
        // With both a SKU model and promotion data, the SKU's promotion fields replace the
        // item-level ones in promotionInfo. The limit-discount end time is copied, creating the
        // object if needed, or set to 0 when the SKU has none; showLimitDiscountCountdown then
        // hides the countdown.
        if (skuEvent != null && skuEvent.skuModel != null && promotionInfo != null) {
            //冗余上一次的发券信息
            if (skuEvent.skuModel.limitDiscountInfo != null) {
                if (promotionInfo.limitDiscountInfo == null) {
                    promotionInfo.limitDiscountInfo = new ItemInfoResponse.LimitDiscountInfo();
                }
                promotionInfo.limitDiscountInfo.endTimeLeft = skuEvent.skuModel.limitDiscountInfo.endTimeLeft;
            } else if (promotionInfo.limitDiscountInfo != null) {
                promotionInfo.limitDiscountInfo.endTimeLeft = 0;
            }

            // Written into itemInfo itself, so the specialPriceType branches below and later binds
            // follow the selected SKU.
            itemInfo.specialPriceType = skuEvent.skuModel.priceType;
            itemInfo.activityId = skuEvent.skuModel.activityId;
            promotionInfo.preMainPromotionTips = skuEvent.skuModel.preMainPromotionTips;
            promotionInfo.formulaPrice = skuEvent.skuModel.formulaPrice;
            mainPrice = skuEvent.skuModel.mainPrice;
            sufMainPromotionTips = skuEvent.skuModel.sufMainPromotionTips;
            // SKU promotion tags are copied field by field into new item-level tag objects. The
            // copies do not carry localExposed over, so trackPromotionExposure may report them
            // again.
            if (skuEvent.skuModel.promotionTagInfos != null && skuEvent.skuModel.promotionTagInfos.size() > 0) {
                ArrayList<ItemInfoResponse.PromotionTag> tags = new ArrayList<>();
                for (int i = 0; i < skuEvent.skuModel.promotionTagInfos.size(); i++) {
                    PromotionTag temp = skuEvent.skuModel.promotionTagInfos.get(i);
                    ItemInfoResponse.PromotionTag tag = new ItemInfoResponse.PromotionTag();
                    tag.discountPrice = temp.discountPrice;
                    tag.promotionDesc = temp.promotionDesc;
                    tag.promotionType = temp.promotionType;
                    tags.add(tag);
                }
                promotionInfo.promotionTagInfos = tags;
            } else {
                promotionInfo.promotionTagInfos = null;
            }
            if (skuEvent.skuModel.discountPriceFormula != null && skuEvent.skuModel.discountPriceFormula.size() > 0) {
                ArrayList<ItemInfoResponse.PromotionTag> discountPriceFormulas = new ArrayList<>();
                for (int i = 0; i < skuEvent.skuModel.discountPriceFormula.size(); i++) {
                    PromotionTag temp = skuEvent.skuModel.discountPriceFormula.get(i);
                    ItemInfoResponse.PromotionTag tag = new ItemInfoResponse.PromotionTag();
                    tag.discountPrice = temp.discountPrice;
                    tag.promotionDesc = temp.promotionDesc;
                    tag.promotionType = temp.promotionType;
                    discountPriceFormulas.add(tag);
                }
                promotionInfo.discountPriceFormula = discountPriceFormulas;
            } else {
                promotionInfo.discountPriceFormula = null;
            }
            promotionInfo.priceMore = skuEvent.skuModel.priceMore;
        } else if (skuEvent != null && skuEvent.skuModel != null) {
            itemInfo.specialPriceType = skuEvent.skuModel.priceType;
            itemInfo.activityId = skuEvent.skuModel.activityId;
        }

        if (promotionInfo != null) {
            // A SKU main price that is null or 0 falls back to the item's mainPrice and its suffix
            // text. A 0 from the item itself still passes the ≥ 0 test and is shown. Prices are in
            // cents, so 12345 becomes 123.45 before formatting.
            if (mainPrice == null || mainPrice == 0) {
                mainPrice = promotionInfo.mainPrice;
                sufMainPromotionTips = promotionInfo.sufMainPromotionTips;
            }

            if (mainPrice != null && mainPrice >= 0) {
                holder.couponPriceText.setVisibility(View.VISIBLE);
                holder.couponPriceText.setDecimalPrice(PriceUtil.getPriceString(mainPrice.longValue() / 100.0), sufMainPromotionTips);
                //预发券
                holder.preCouponPriceText.setVisibility(View.VISIBLE);
                holder.preCouponPriceText.setDecimalPrice(PriceUtil.getPriceString(mainPrice.longValue() / 100.0), sufMainPromotionTips);
            } else {
                holder.couponPriceText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(promotionInfo.preMainPromotionTips)) {
                holder.couponContainerLayout.setVisibility(View.VISIBLE);
                holder.preCouponPriceLayout.setVisibility(View.VISIBLE);
                holder.couponPriceTipText.setVisibility(View.VISIBLE);
                holder.preCouponTxtText.setVisibility(View.VISIBLE);
                String tip = promotionInfo.preMainPromotionTips;
                // A tip ending in either yuan sign has that last character bolded. The same text
                // goes to both the coupon tip and the pre-coupon tip.
                if (tip.endsWith("¥") || tip.endsWith("￥")) {
                    SpannableStringBuilder text = new SpannableStringBuilder(tip);
                    text.setSpan(new StyleSpan(Typeface.BOLD), text.length() - 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.couponPriceTipText.setText(text);
                    holder.preCouponTxtText.setText(text);
                } else {
                    holder.couponPriceTipText.setText(promotionInfo.preMainPromotionTips);
                    holder.preCouponTxtText.setText(promotionInfo.preMainPromotionTips);

                }
                // priceMore adds an arrow that opens the coupon dialog directly.
                if (promotionInfo.priceMore) {
                    holder.rightArrowImage.setVisibility(View.VISIBLE);
                    holder.rightArrowImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCouponDialog();
                        }
                    });
                } else {
                    holder.rightArrowImage.setVisibility(View.GONE);
                }
            } else {
                holder.preCouponTxtText.setVisibility(View.GONE);
                holder.couponPriceTipText.setVisibility(View.GONE);
                holder.preCouponPriceLayout.setVisibility(View.GONE);
                holder.couponContainerLayout.setVisibility(View.GONE);
            }

            // Tags are rebuilt from scratch: the float layout is cleared, one red TextView per
            // description is added, and the one-line limit set in bindViews decides how many fit.
            // The title uses the coupon wording when coupons exist and the promotion wording
            // otherwise. An exposure event records which title was shown.
            if (promotionInfo.promotionTagInfos != null && promotionInfo.promotionTagInfos.size() > 0) {
                holder.couponLayout.setVisibility(View.VISIBLE);
                List<ItemInfoResponse.PromotionTag> tmp = promotionInfo.promotionTagInfos;
                holder.couponFloatLayout.removeAllViews();
                for (int i = 0; i < tmp.size(); i++) {
                    TextView tagText = new TextView(context);
                    tagText.setGravity(Gravity.CENTER);
                    tagText.setTextColor(Color.parseColor("#FF1F50"));
                    tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tagText.setIncludeFontPadding(false);
                    tagText.setBackgroundResource(R.drawable.wdb_goods_detail_promotion_rank_bg);
                    tagText.setText(tmp.get(i).promotionDesc);
                    holder.couponFloatLayout.addView(tagText);
                }
                trackPromotionExposure(tmp);
                if (promotionInfo.coupons != null && promotionInfo.coupons.size() > 0) {
                    holder.couponTitleText.setText("领券");
                } else {
                    holder.couponTitleText.setText("促销");
                }
                {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("textType", String.valueOf(holder.couponTitleText.getText()));
                    WDUT.trackExposure(map, "item", "item_coupon");
                }
            } else {
                holder.couponLayout.setVisibility(View.GONE);
            }
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the price text is measured at its natural
        // size.
        holder.priceText.measure(0, 0);
        holder.cutDownTimer.setPaintColor(Color.parseColor("#ffffff"));
        holder.cutDownTimer.setRectBgColor(Color.parseColor("#333333"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.priceInfoLayout.getLayoutParams();
        //平台营销类型
        if (itemInfo.platformPriceType == 1) {
            // platformPriceType 1 takes precedence over every specialPriceType branch below, and
            // the remaining time decides the right side. Up to 24 hours shows the running timer.
            // Beyond that, the banner description is shown if present, otherwise a whole-day
            // count. For 90,000,000 ms, hours is 25, so without a description the day text is 25 /
            // 24 = 1. With no time left, the description is shown.
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(itemInfo.bannerLogo);
            if (itemInfo.platformEndTimeLeft > 0) {
                long hours = itemInfo.platformEndTimeLeft / 1000 / 60 / 60;
                if (hours <= 24) {
                    holder.cutDownTimeLayout.setVisibility(View.VISIBLE);
                    holder.cutDownTimer.setVisibility(View.VISIBLE);
                    holder.cutDownDayText.setVisibility(View.GONE);
                    holder.cutDownEndDayText.setVisibility(View.GONE);
                    holder.cutDownTimer.startCountDown(itemInfo.platformEndTimeLeft);
                } else {
                    if (!TextUtils.isEmpty(itemInfo.bannerDesc)) {
                        holder.cutDownTimeLayout.setVisibility(View.GONE);
                        holder.rightDesText.setVisibility(View.VISIBLE);
                        holder.cutDownDayText.setVisibility(View.GONE);
                        holder.rightDesText.setText(itemInfo.bannerDesc);
                    } else {
                        holder.rightDesText.setVisibility(View.GONE);
                        holder.cutDownTimer.setVisibility(View.GONE);
                        holder.cutDownTimeLayout.setVisibility(View.VISIBLE);
                        holder.cutDownDayText.setVisibility(View.VISIBLE);
                        holder.cutDownDayText.setText(hours / 24 + "");
                        holder.cutDownEndDayText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.cutDownTimeLayout.setVisibility(View.GONE);
                holder.rightDesText.setVisibility(View.VISIBLE);
                holder.rightDesText.setText(itemInfo.bannerDesc);
            }
        } else if (itemInfo.specialPriceType == 4) {
            // The special-type branches share one pattern: show the banner with a fixed
            // background, then let showLimitDiscountCountdown decide on the timer. Types 4 and 6
            // add a fallback description when the timer ended up hidden.
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_new_buyer_bg);
            showLimitDiscountCountdown(holder);
            if(holder.cutDownTimeLayout.getVisibility() == View.GONE) {
                holder.rightDesText.setVisibility(View.VISIBLE);
                holder.rightDesText.setText("新客首单立减");
            }
        } else if (itemInfo.specialPriceType == 2) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_limitdiscount);
            showLimitDiscountCountdown(holder);
        } else if (itemInfo.specialPriceType == 6) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_membersale);
            showLimitDiscountCountdown(holder);
            if (holder.cutDownTimeLayout.getVisibility() == View.GONE) {
                holder.rightDesText.setVisibility(View.VISIBLE);
                holder.rightDesText.setText("会员专享权益");
            }
        } else if (itemInfo.specialPriceType == 12) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_sercertdiscount);
            showLimitDiscountCountdown(holder);
        } else {
            lp.topMargin = AppUtil.DensityUtil.dip2px(context, 0);
            holder.specialFunctionLayout.setVisibility(View.GONE);
        }

        showPurpleVDiscount(holder, lp);

        // The discount background depends on both the banner and the coupon row being visible. The
        // crowdfunding branch below can still replace it.
        if (holder.specialFunctionLayout.getVisibility() == View.VISIBLE) {
            if (holder.couponLayout.getVisibility() == View.VISIBLE) {
                holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_discount_price_bg);
            } else {
                holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_normal_price_bg);
            }
        } else {
            holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_normal_price_bg);
        }
        //商品价格信息 第一个tag活动标签信息
        if(holder.specialFunctionLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> map = new HashMap<>();
            if(!TextUtils.isEmpty(itemInfo.activityId)) {
                map.put("activityId", itemInfo.activityId);
            }
            WDUT.trackExposure(map, "item", "priceLabel");
        }
        holder.priceInfoLayout.setLayoutParams(lp);

        // The crossed price appears for any special price type with a non-empty label, or whenever
        // crossedPrice is set. A ranged label such as "¥10-20" is shown as its low end plus 起.
        if (itemInfo.specialPriceType != 0 && !TextUtils.isEmpty(getPriceLabel(priceInfo, itemInfo.specialPriceType != 0)) || (!TextUtils.isEmpty(priceInfo.crossedPrice))) {
            holder.priceLineOriginalText.setVisibility(View.VISIBLE);
            holder.priceLineOriginalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.priceLineOriginalText.getPaint().setAntiAlias(true);//抗锯齿

            String priceLabel = getPriceLabel(priceInfo, itemInfo.specialPriceType != 0);
            String[] split = priceLabel.split("-");
            if (split.length > 1) {
                holder.priceLineOriginalText.setText(split[0] + "起");
            } else {
                holder.priceLineOriginalText.setText(priceLabel);
            }
        }

        // The conditional is true only when itemInfo, its flag and isCrowdfunded all hold.
        // Crowdfunded items get the presale color and the plain background, and the coupon and
        // crossed-price rows are hidden. The clusters row appears only with clusters text, and its
        // tap opens the rule tip only when the seller rule has crowdfunding text.
        if (itemInfo != null && itemInfo.flag != null && itemInfo.flag.isCrowdfunded ? itemInfo.flag.isCrowdfunded : false) {
            holder.priceText.setTextColor(GoodsDetailActivity.preSaleColor);
            holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_normal_price_bg);
            holder.couponContainerLayout.setVisibility(View.GONE);
            holder.priceLineOriginalText.setVisibility(View.GONE);

            //显示团购
            if (itemInfo.pre_sale_info != null && !TextUtils.isEmpty(itemInfo.pre_sale_info.clustersText)) {
                LinearLayout layout = holder.presaleClustersLayout;
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(sellerRule.waCrowdfunding)) {
                            SaleGroupRuleTipView.show(context, sellerRule);
                            Map<String, String> buriedPoint = new HashMap<>();
                            buriedPoint.put("itemId", itemInfo.itemId);
                            WDUT.commitClickEvent("groupNumber", buriedPoint);
                        }
                    }
                });
                holder.presaleClustersText.setText(itemInfo.pre_sale_info.clustersText);
                holder.presaleClustersText.setTextColor(GoodsDetailActivity.preSaleColor);
                ImageView imageView = layout.findViewById(R.id.iv_presale_clusters);
                Drawable drawable = imageView.getDrawable();
                if(drawable != null) {
                    // The icon drawable is copied through its constant state and mutated before
                    // tinting. The tint then does not change other views that share the same
                    // drawable resource.
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable.getConstantState().newDrawable().mutate());
                    DrawableCompat.setTint(wrapDrawable, GoodsDetailActivity.preSaleColor);
                    imageView.setImageDrawable(wrapDrawable);
                }
            }
        }else {
            // Outside the crowdfunding case the pre-coupon layout is hidden, overriding the
            // visibility set with the promotion tips above.
            holder.preCouponPriceLayout.setVisibility(View.GONE);
        }
        //分期展示
        holder.installmentView.setData(itemInfo.instalmentPayInfo);
        if (itemInfo.flag != null && itemInfo.flag.isTightStock) {
            holder.tightStockText.setVisibility(View.VISIBLE);
        } else {
            holder.tightStockText.setVisibility(View.GONE);
        }

        // Only shown here. hidePriceInfo at the start of the method is what hides it when the text
        // is empty.
        if (!TextUtils.isEmpty(itemInfo.sold90Text)) {
            holder.priceLineSoldOutText.setVisibility(View.VISIBLE);
            holder.priceLineSoldOutText.setText(itemInfo.sold90Text);
        }
    }

    /**
     * 预售进度条
     */
    private void showPreSaleProcess(GoodsViewHolder holder, ItemInfoResponse.PreSaleInfo preSaleInfo, final ItemInfoResponse.SellerRule rule) {
        // Returns without touching the row when the seller rule lacks a title or an image, or the
        // presale stage list is empty; the row then keeps whatever visibility it already had.
        // Otherwise the same listener is attached to the row and handed to ProcessProgressAdapter,
        // so taps on a stage and on the row open the same tip.
        if (rule == null || TextUtils.isEmpty(rule.title) || TextUtils.isEmpty(rule.img) || preSaleInfo == null || preSaleInfo.preProcessList == null || preSaleInfo.preProcessList.isEmpty()) {
            return;
        }
        holder.presaleProcessLayout.setVisibility(View.VISIBLE);
        holder.presaleProcessTipText.setText(rule.title);
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleProcessTipView.show((Activity) context, rule);
                //打点
                Map<String, String> buriedPoint = new HashMap<>();
                buriedPoint.put("itemId", itemInfo.itemId);
                WDUT.commitClickEvent("presaleBar", buriedPoint);
            }
        };
        holder.presaleProcessLayout.setOnClickListener(clickListener);
        ProcessProgressAdapter progressAdapter = new ProcessProgressAdapter(preSaleInfo.preProcessList, clickListener);
        holder.presaleProcessRecycler.setAdapter(progressAdapter);
        //滚动到当前所处的阶段
        int processStartPos = 0;
        // Scrolls to the first stage with state 1: for states [2, 2, 1, 0] the counter stops at 2.
        // If no stage has state 1, the counter ends at the list size.
        for (ItemInfoResponse.PreProcess preProcess : preSaleInfo.preProcessList) {
            if (preProcess.state == 1) {
                break;
            }
            processStartPos++;
        }
        holder.presaleProcessRecycler.scrollToPosition(processStartPos);
    }

    private void showLimitDiscountCountdown(GoodsViewHolder holder) {
        if (promotionInfo != null && promotionInfo.limitDiscountInfo != null
                && promotionInfo.limitDiscountInfo.endTimeLeft > 0) {
            holder.cutDownTimeLayout.setVisibility(View.VISIBLE);
            holder.rightDesText.setVisibility(View.GONE);
            // Splits the remaining time into whole days and a remainder. 100,000,000 ms gives 1
            // day, and 13,600,000 ms (3 h 46 min 40 s) goes to the timer, with the day text
            // showing 1. Under one day only the timer shows. With no limit info or no time left
            // the countdown layout is hidden, and the callers test that visibility to decide on a
            // fallback description.
            long endTimeLeftMillis = promotionInfo.limitDiscountInfo.endTimeLeft;
            long days = endTimeLeftMillis / ONE_DAY_MILLIS;
            long daysMillis = days * ONE_DAY_MILLIS;
            long restMillis = endTimeLeftMillis - daysMillis;
            holder.cutDownTimer.startCountDown(restMillis);
            if (days > 0) {
                holder.cutDownDayText.setVisibility(View.VISIBLE);
                holder.cutDownEndDayText.setVisibility(View.VISIBLE);
                holder.cutDownDayText.setText(days + "");
            } else {
                holder.cutDownDayText.setVisibility(View.GONE);
                holder.cutDownEndDayText.setVisibility(View.GONE);
            }
        } else {
            holder.cutDownTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports each tag object once. For unreported tags, activityId and couponId are joined by
     * underscores into one string and toolCode into another, and each tag is then marked
     * localExposed. Tags A (activityId a1) and B (couponId c2, toolCode t9) give activityId
     * "a1_c2" and activityName "t9". Nothing is sent when both strings stay empty, for example
     * when every tag was reported before.
     */
    private void trackPromotionExposure(List<ItemInfoResponse.PromotionTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        StringBuilder activityIds = new StringBuilder();
        StringBuilder chargeIds = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (!tags.get(i).localExposed) {
                if (!TextUtils.isEmpty(tags.get(i).activityId)) {
                    if (activityIds.length() != 0) {
                        activityIds.append("_");
                    }
                    activityIds.append(tags.get(i).activityId);
                }
                if (!TextUtils.isEmpty(tags.get(i).couponId)) {
                    if (activityIds.length() != 0) {
                        activityIds.append("_");
                    }
                    activityIds.append(tags.get(i).couponId);
                }
                if (!TextUtils.isEmpty(tags.get(i).toolCode)) {
                    if (chargeIds.length() != 0) {
                        chargeIds.append("_");
                    }
                    chargeIds.append(tags.get(i).toolCode);
                }
                tags.get(i).localExposed = true;
            }
        }
        if (activityIds.length() == 0 && chargeIds.length() == 0) {
            return;
        }
        TraceInfo.TraceBuilder tracePageBuilder = new TraceInfo.TraceBuilder()
                .setArg1("priceLabel")
                .setEventId(2201);
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("activityId", activityIds.toString());
        argsMap.put("activityName", chargeIds.toString());
        tracePageBuilder.setArgs(argsMap);
        WDUT.commitEvent(tracePageBuilder);
    }

    /**
     * Resets the three views that showPriceInfo shows only conditionally, so each redraw starts
     * with them hidden.
     */
    private void hidePriceInfo(GoodsViewHolder holder) {
        holder.priceInfoLayout.setVisibility(View.GONE);
        holder.priceLineOriginalText.setVisibility(View.GONE);
        holder.priceLineSoldOutText.setVisibility(View.GONE);
    }

    /**
     * Builds a 12sp dark text view holding the price label for the current special-price state.
     */
    private TextView createSpecialPriceView() {
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(getPriceLabel(priceInfo, itemInfo.specialPriceType != 0));
        return tv;
    }

    private TextView createColoredTextView(int color, int textSize, String text) {
        TextView tv = new TextView(context);
        tv.setTextSize(textSize);
        tv.setTextColor(color);
        tv.setText(text);
        return tv;
    }

    /**
     * Shows one ticket time line, chosen in this order: expire date; start and end together with a
     * divider; start alone with a start suffix; end alone with an end suffix. The address row and
     * the card section each make ticketInfoLayout visible on their own. This method only shows
     * ticket rows; it never hides them.
     */
    private void showTicketAndCardInfo(GoodsViewHolder holder) {
        //展示票券信息
        ItemInfoResponse.TicketItemInfo ticketItemInfo = itemInfo.ticketItemInfo;
        if (ticketItemInfo != null) {
            if (!TextUtils.isEmpty(ticketItemInfo.expireDate)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setText(ticketItemInfo.expireDate);
            } else if (!TextUtils.isEmpty(ticketItemInfo.startTime) && !TextUtils.isEmpty(ticketItemInfo.endTime)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setText(ticketItemInfo.startTime);
                holder.ticketDivideLineText.setVisibility(View.VISIBLE);
                holder.ticketSecondTimeText.setVisibility(View.VISIBLE);
                holder.ticketSecondTimeText.setText(ticketItemInfo.endTime);
            } else if (!TextUtils.isEmpty(ticketItemInfo.startTime)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setText(ticketItemInfo.startTime + "开始");
            } else if (!TextUtils.isEmpty(ticketItemInfo.endTime)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setText(ticketItemInfo.endTime + "结束");
            }
            if (!TextUtils.isEmpty(ticketItemInfo.address)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketLocationLayout.setVisibility(View.VISIBLE);
                holder.ticketLocationText.setText(ticketItemInfo.address);
            }
        }
        //展示卡券信息
        final ItemInfoResponse.CardItemInfo cardItemInfo = itemInfo.cardItemInfo;
        // The card section needs at least one of labels, shop name or shop address. Labels are
        // rebuilt as small red tag views with 3dp of padding on each side.
        if (cardItemInfo != null && ((cardItemInfo.labels != null && cardItemInfo.labels.size() > 0) || (!TextUtils.isEmpty(cardItemInfo.shopName) || (!TextUtils.isEmpty(cardItemInfo.shopAddress))))) {
            holder.ticketInfoLayout.setVisibility(View.VISIBLE);
            holder.cardInfoLayout.setVisibility(View.VISIBLE);
            if (cardItemInfo.labels != null && cardItemInfo.labels.size() > 0) {
                holder.cardTagsLayout.setVisibility(View.VISIBLE);
                holder.cardTagsLayout.removeAllViews();
                for (int i = 0; i < cardItemInfo.labels.size(); i++) {
                    TextView tagView = new TextView(holder.itemView.getContext());
                    tagView.setText(cardItemInfo.labels.get(i));
                    tagView.setTextColor(Color.parseColor("#FF1F50"));
                    tagView.setTextSize(10);
                    tagView.setBackgroundResource(R.drawable.wdb_goods_bg_coupon_rank_icon);
                    tagView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3), 0);
                    holder.cardTagsLayout.addView(tagView);
                }
            } else {
                holder.cardTagsLayout.setVisibility(View.GONE);
            }
            // The shop frame starts hidden and becomes visible when a name or an address exists.
            // Tapping it copies the name and address joined with no separator.
            holder.cardShopInfoFrame.setVisibility(View.GONE);
            holder.cardShopInfoFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.copyToClipboard(cardItemInfo.shopName + cardItemInfo.shopAddress);
                    ToastManager.appDefaultToast(v.getContext(), "已复制到剪贴板");
                }
            });
            ViewGroup.LayoutParams layoutParams = holder.cardShopInfoFrame.getLayoutParams();
            // The frame spans the screen width minus 12dp on each side, and its minimum height
            // keeps a 351:60 ratio. On a 1080 px screen at density 3 the width is 1080 − 72 = 1008
            // px and the minimum height is 1008 × 60 / 351 = 172 px after integer division.
            layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - (AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            holder.cardShopInfoFrame.setLayoutParams(layoutParams);
            holder.cardShopInfoFrame.setMinimumHeight(layoutParams.width * 60 / 351);
            if (!TextUtils.isEmpty(cardItemInfo.shopName)) {
                holder.cardShopInfoFrame.setVisibility(View.VISIBLE);
                holder.cardShopNameText.setVisibility(View.VISIBLE);
                holder.cardShopNameText.setText(cardItemInfo.shopName);
            } else {
                holder.cardShopNameText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(cardItemInfo.shopAddress)) {
                holder.cardShopInfoFrame.setVisibility(View.VISIBLE);
                holder.cardShopAddressText.setVisibility(View.VISIBLE);
                holder.cardShopAddressText.setText(cardItemInfo.shopAddress);
            } else {
                holder.cardShopAddressText.setVisibility(View.GONE);
            }
        } else {
            holder.cardInfoLayout.setVisibility(View.GONE);
        }
    }

    private void showDeliveryInfo(GoodsViewHolder holder) {
        // When blockSuccess is false the delivery block is hidden. The fee row below is still
        // evaluated, because it sits outside this if. The place row starts hidden and is shown by
        // either a dispatch city or a chosen address.
        if (!deliveryInfo.blockSuccess) {
            holder.deliveryLayout.setVisibility(View.GONE);
        } else {
            holder.deliveryPlaceLayout.setVisibility(View.GONE);
            //配送城市
            if (deliveryInfo.deliveryAddress != null && !TextUtils.isEmpty(deliveryInfo.deliveryAddress.city)) {
                holder.deliveryPlaceLayout.setVisibility(View.VISIBLE);
                holder.postPlaceText.setText(deliveryInfo.deliveryAddress.city);
                holder.postPlaceText.setVisibility(View.VISIBLE);
                holder.postPlaceImage.setVisibility(View.VISIBLE);
            } else {
                holder.postPlaceText.setText("");
                holder.postPlaceText.setVisibility(View.GONE);
                holder.postPlaceImage.setVisibility(View.GONE);
            }
            if (deliveryInfo.chosedAddress != null && !TextUtils.isEmpty(deliveryInfo.chosedAddress.addressStr)) {
                holder.deliveryPlaceLayout.setVisibility(View.VISIBLE);
                holder.receivePlaceText.setText(deliveryInfo.chosedAddress.addressStr);
            } else {
                holder.receivePlaceText.setText("");
            }

            //地址限制
            if (TextUtils.isEmpty(deliveryInfo.deliveryTimePromise) && TextUtils.isEmpty(deliveryInfo.buyerAreaLimitText) && TextUtils.isEmpty(deliveryInfo.timelinesInfoHighlight)) {
                // Three texts compete for one line and are checked in this order: the area-limit
                // text in red, then the highlighted timeline text in orange, then the plain
                // delivery promise in dark grey.
                holder.deliveryTimeText.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(deliveryInfo.buyerAreaLimitText)) {
                    holder.deliveryTimeText.setVisibility(View.VISIBLE);
                    holder.deliveryTimeText.setText(deliveryInfo.buyerAreaLimitText);
                    holder.deliveryTimeText.setTextColor(Color.parseColor("#FF1F50"));
                } else if (!TextUtils.isEmpty(deliveryInfo.timelinesInfoHighlight)) {
                    holder.deliveryTimeText.setVisibility(View.VISIBLE);
                    holder.deliveryTimeText.setText(deliveryInfo.timelinesInfoHighlight);
                    holder.deliveryTimeText.setTextColor(Color.parseColor("#E59E45"));
                } else {
                    holder.deliveryTimeText.setVisibility(View.VISIBLE);
                    holder.deliveryTimeText.setText(deliveryInfo.deliveryTimePromise);
                    holder.deliveryTimeText.setTextColor(Color.parseColor("#333333"));
                }
            }
            if (deliveryInfo.deliveryServices != null && deliveryInfo.deliveryServices.size() > 0) {
                holder.deliveryServiceLayout.setVisibility(View.VISIBLE);
                holder.deliveryServiceContent.removeAllViews();
                //如果只有一个配送，则按照规范展示
                if(deliveryInfo.deliveryServices.size() == 1) {
                    // A single service is drawn by type. Type 1 shows its description with its
                    // first service entry. Type 3 shows the pickup address count, e.g. "共3个门店提货地址"
                    // for three addresses. Other types add nothing. With two or more services,
                    // only the first two descriptions are shown, as chips.
                    if(deliveryInfo.deliveryServices.get(0).type == 1) {
                        holder.deliveryServiceContent.addView(createPromotionItemView(deliveryInfo.deliveryServices.get(0).desc, deliveryInfo.deliveryServices.get(0).services.get(0)));
                    } else if(deliveryInfo.deliveryServices.get(0).type == 3) {
                        int addrListCount = deliveryInfo.deliveryServices.get(0).addressList.size();
                        holder.deliveryServiceContent.addView(createPromotionItemView(deliveryInfo.deliveryServices.get(0).desc, "共" + addrListCount + "个门店提货地址"));
                    }
                } else {
                    int showCount = 2;
                    for(int i = 0; i < showCount; i++) {
                        holder.deliveryServiceContent.addView(createServiceTextView(deliveryInfo.deliveryServices.get(i).desc));
                    }
                }
            } else {
                holder.deliveryServiceLayout.setVisibility(View.GONE);
            }
        }
        // The fee arrow is made invisible rather than gone when there are no postage details or
        // fee description, so it keeps its space in the row. openFreightDialog applies the same
        // test and returns without opening.
        if (!TextUtils.isEmpty(deliveryInfo.expressPostageDesc)) {
            holder.deliveryFeeLayout.setVisibility(View.VISIBLE);
            holder.deliveryFeeContentText.setText(deliveryInfo.expressPostageDesc);
            if ((deliveryInfo.postageInfosNew != null && deliveryInfo.postageInfosNew.size() > 0) || !TextUtils.isEmpty(deliveryInfo.expressFeeDesc)) {
                holder.deliveryFeeArrowImage.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryFeeArrowImage.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.deliveryFeeLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The banner appears only when the seller has not closed instalments, the pay info has a title
     * and showSpace is 0. The click listener set here replaces the one from bindClickListeners, so
     * taps open uniteUrl instead of reaching onClick. Exposure is reported through
     * ExposeRelativeLayout's callback. The title, memo and button text are appended as page
     * properties.
     */
    private void showInstalmentBanner(GoodsViewHolder holder) {
        final ItemInfoResponse.InstalmentPayInfo payInfo = itemInfo.instalmentPayInfo;
        if (itemInfo.sellerCloseInstallment || payInfo == null || TextUtils.isEmpty(payInfo.title) || payInfo.showSpace != 0) {
            holder.instalmentLayout.setVisibility(View.GONE);
        } else {
            holder.instalmentLayout.setVisibility(View.VISIBLE);
            holder.instalmentTitleText.setText(payInfo.title);
            holder.instalmentContentText.setText(payInfo.uniteMemo);
            holder.instalmentButtonText.setText(payInfo.uniteButtonName);
            if (!TextUtils.isEmpty(payInfo.uniteUrl)) {
                holder.instalmentArrowImage.setVisibility(View.VISIBLE);
            } else {
                holder.instalmentArrowImage.setVisibility(View.INVISIBLE);
            }
            holder.instalmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(AppUtil.getAppContext(), payInfo.uniteUrl);

                    Map<String, String> map = new HashMap<>();
                    map.put("url", payInfo.uniteUrl);
                    map.put("content", payInfo.uniteMemo);
                    map.put("position", "0");

                    WDUT.commitClickEvent("instalmentBanner", map);
                }
            });
            holder.instalmentLayout.setOnExposeListener(new ExposeRelativeLayout.ExposeListener() {
                @Override
                public void onExpose() {
                    TraceInfo.TraceBuilder tracePageBuilder = new TraceInfo.TraceBuilder()
                            .setEventId(2201)
                            .setArg1("instalmentBanner");
                    HashMap<String, String> argsMap = new HashMap<>();
                    argsMap.put("url", payInfo.uniteUrl);
                    argsMap.put("content", payInfo.uniteMemo);
                    argsMap.put("position", "0");
                    tracePageBuilder.setArgs(argsMap);
                    WDUT.commitEvent(tracePageBuilder);
                }
            });
            Map<String, String> uplitPageProperty = new HashMap<>();
            uplitPageProperty.put("content", payInfo.title);
            uplitPageProperty.put("copywriting", payInfo.uniteMemo);
            uplitPageProperty.put("buyButtonText", payInfo.uniteButtonName);

            WDUT.appendPageProperty((Activity) context, uplitPageProperty);
        }
    }

    /**
     * Joins every property name with single spaces: ["Brand", "Size"] gives "Brand Size". Tapping
     * the row reaches onClick, which passes the same bgCategories list to the parameter dialog.
     */
    private void showParameterInfo(GoodsViewHolder holder) {
        if (bgCategories == null || bgCategories.size() <= 0) {
            holder.parameterLayout.setVisibility(View.GONE);
        } else {
            holder.parameterLayout.setVisibility(View.VISIBLE);
            StringBuilder parameterNameStr = new StringBuilder();
            for (int i = 0; i < bgCategories.size(); i++) {
                if (i != 0) {
                    parameterNameStr.append(" ");
                }
                parameterNameStr.append(bgCategories.get(i).propertyName);
            }
            holder.parameterContentText.setText(parameterNameStr);
        }
    }

    /**
     * Shows up to two rows, one for consumer-protection entries and one for ordinary service
     * promises. The block is hidden only when both lists are empty. The protect logo's aspect
     * ratio comes from WdImageUrl.getRatioInPath on its URL, with 4.769231 as the fallback
     * argument. The protect data is stored in extras for the service dialog.
     */
    private void showServiceIcons(GoodsViewHolder holder) {
        boolean isExist1 = consumerProtect != null && consumerProtect.protects != null && consumerProtect.protects.size() > 0;
        boolean isExist2 = servicePromise != null && servicePromise.supportPromises != null && servicePromise.supportPromises.size() > 0;
        if (!isExist1 && !isExist2) {
            holder.serviceIconsLayout.setVisibility(View.GONE);
        } else {
            holder.serviceIconsLayout.setVisibility(View.VISIBLE);
            //消费者保障服务
            if (!isExist1) {
                holder.protectContentLayout.setVisibility(View.GONE);
            } else {
                holder.protectContentLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(consumerProtect.logoUrl)) {
                    holder.protectLogoImage.setVisibility(View.GONE);
                } else {
                    holder.protectLogoImage.setVisibility(View.VISIBLE);
                    holder.protectLogoImage.setResizeDownload(false);
                    float ratio = WdImageUrl.from(consumerProtect.logoUrl).getRatioInPath(4.769231F);
                    holder.protectLogoImage.setAspectRatio(ratio);
                    holder.protectLogoImage.load(consumerProtect.logoUrl);
                }
                holder.protectIconsFlow.removeAllViews();
                holder.protectIconsFlow.setVisibility(View.VISIBLE);
                for (int i = 0; i < consumerProtect.protects.size(); i++) {
                    holder.protectIconsFlow.addView(createProtectIconView(consumerProtect.protects.get(i)));
                }
                extras.putSerializable(ServiceDetailDialogInGood.WDGUARANTEE, consumerProtect);
            }
            //普通的服务
            if (!isExist2) {
                holder.commonContentLayout.setVisibility(View.GONE);
            } else {
                holder.commonContentLayout.setVisibility(View.VISIBLE);
                // The arrow on the service row shows only when there is no protect row above it.
                if (isExist1) {
                    holder.commonArrowImage.setVisibility(View.GONE);
                } else {
                    holder.commonArrowImage.setVisibility(View.VISIBLE);
                }
                holder.commonIconsFlow.removeAllViews();
                ArrayList<ItemInfoResponse.BaseService> supportPromises = servicePromise.supportPromises;
                //最多展示3个，partner_direct_sales不计入展示数量
                int limit = 3;
                // Up to three service icons are added. Each partner_direct_sales entry is skipped
                // and raises the limit by one. For [partner_direct_sales, a, b, c, d] the loop
                // skips index 0, raises the limit to 4, adds a, b and c, and stops. The full list,
                // skipped entries included, goes into extras.
                for (int count = 0; count < limit && count < servicePromise.supportPromises.size(); count++) {
                    if("partner_direct_sales".equals(servicePromise.supportPromises.get(count).promiseType)) {
                        limit++;
                    } else {
                        holder.commonIconsFlow.addView(createServiceIconView(servicePromise.supportPromises.get(count)));
                    }
                }
                extras.putSerializable(ServiceDetailDialogInGood.SERVICE_ICONS, supportPromises);
            }
        }
    }

    /**
     * Same pattern as createServiceIconView, but only the name text is set.
     */
    private View createProtectIconView(ItemInfoResponse.BaseService service) {
        View layout = LayoutInflater.from(context).inflate(R.layout.wdb_goods_protect_icon_ll, null);
        TextView nameText = layout.findViewById(R.id.name_txt);
        nameText.setText(service.promiseName);
        return layout;
    }

    /**
     * With a chosen SKU, the row shows the selected label with the SKU title and count, e.g.
     * "Red;2件". Without one, the row is hidden when there are no SKUs or the buy-limit status is
     * 1. Otherwise it shows the prompt and the tag summary, except that a single SKU is shown as
     * already selected, with its title.
     */
    private void showSkuInfo(GoodsViewHolder holder, SkuEvent event) {
        if(event != null && event.skuModel != null) {
            holder.skuLayout.setVisibility(View.VISIBLE);
            holder.skuTitleText.setText("已选");
            holder.skuContentText.setText(event.skuModel.skuTitle + ";" + event.skuNum + "件");
            holder.skuTagsLayout.setVisibility(View.GONE);
        } else {
            if (skuProperties == null || skuProperties.sku == null || skuProperties.sku.isEmpty() || (itemInfo.buyLimitInfo != null && itemInfo.buyLimitInfo.limitStatus == 1)) {
                holder.skuLayout.setVisibility(View.GONE);
            } else {
                holder.skuLayout.setVisibility(View.VISIBLE);
                holder.skuContentText.setText("请选择分类");
                holder.skuTagsLayout.setVisibility(View.VISIBLE);
                holder.skuCountTagText.setText("共" + skuProperties.skuCount + "个分类可选");
                holder.firstSkuTagText.setText(skuProperties.skuShowName);
                //增加有且只有一个sku属性时的兼容
                if(skuProperties.sku.size() == 1) {
                    ItemInfoResponse.Sku sku = skuProperties.sku.get(0);
                    holder.skuTitleText.setText("已选");
                    holder.skuContentText.setText(sku.title);
                    holder.skuTagsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the share-assist sentence from the first entry. It uses the inviter count, or a
     * generic wording when that is null, then either the reduce amount in red plus the assist
     * type, or a generic coupon wording when reduce is null. reduce is in cents: 500 becomes 5.0
     * before formatting. Once both rows are decided, discountArea 1 or 0 is added as a page
     * property, following the discount layout's visibility.
     */
    private void showShareAssistAndCoupon(GoodsViewHolder holder, SkuEvent event) {
        Map<String, String> map = new HashMap<>();
        if (promotionInfo == null) {
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            //分享助力
            if (promotionInfo.shareAssists != null
                    && promotionInfo.shareAssists.size() > 0
                    && promotionInfo.shareAssists.get(0) != null
                    && (promotionInfo.shareAssists.get(0).assistNum != null || promotionInfo.shareAssists.get(0).reduce != null)) {
                ItemInfoResponse.ShareAssist assist = promotionInfo.shareAssists.get(0);
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.showCouponLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder text = new SpannableStringBuilder();
                if (assist.assistNum == null) {
                    text.append("邀请指定人数助力即可领取");
                } else {
                    text.append("分享").append(assist.assistNum + "人").append("助力即可领取");
                }
                if (assist.reduce == null) {
                    text.append("特定优惠券");
                } else {
                    SpannableStringBuilder reduceText = new SpannableStringBuilder(PriceUtil.getPriceString(assist.reduce.longValue() / 100.0) + "元");
                    reduceText.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")), 0, reduceText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    text.append(reduceText);
                    if (!TextUtils.isEmpty(assist.assistType)) {
                        text.append(assist.assistType);
                    }
                }
                holder.showCouponContentText.setText(text);
            } else {
                holder.showCouponLayout.setVisibility(View.GONE);
            }

            //充值
            if (promotionInfo.inflateCoupon != null) {
                // Coupon titles are joined with full-width commas. A null title list leaves the
                // text empty while the row is still shown.
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.inflateCouponLayout.setVisibility(View.VISIBLE);
                StringBuilder text = new StringBuilder();
                if (promotionInfo.inflateCoupon.couponTitleList != null) {
                    for (int i = 0; i < promotionInfo.inflateCoupon.couponTitleList.size(); i++) {
                        if (text.length() > 0) {
                            text.append("，");
                        }
                        text.append(promotionInfo.inflateCoupon.couponTitleList.get(i));
                    }
                }
                holder.inflateCouponContentText.setText(text);
            } else {
                holder.inflateCouponLayout.setVisibility(View.GONE);
            }
        }

        if (holder.discountLayout.getVisibility() == View.VISIBLE) {
            //优惠整体打点
            map.put("discountArea", "1");
        } else {
            map.put("discountArea", "0");
        }
        WDUT.appendPageProperty((Activity) context, map);

    }

    /**
     * The image URL is filled in asynchronously by requestBigSaleBanner, so the banner appears on
     * a bind after that request succeeds. An exposure event is committed on every bind that shows
     * it. A tap does nothing without a redirect URL.
     */
    private void showBigSaleBanner(GoodsViewHolder holder) {
        if (promotionInfo == null || TextUtils.isEmpty(promotionInfo.bigSaleImgUrl)) {
            holder.bigSaleBannerImage.setVisibility(View.GONE);
            return;
        }
        holder.bigSaleBannerImage.setVisibility(View.VISIBLE);
        holder.bigSaleBannerImage.load(promotionInfo.bigSaleImgUrl);
        holder.bigSaleBannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(promotionInfo.bigSaleRedirectUrl)) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("url", promotionInfo.bigSaleRedirectUrl);
                map.put("actionName", "rs_banner");
                if (bigSaleBannerData != null) {
                    map.put("materialId", bigSaleBannerData.materialId);
                    map.put("materialKey", bigSaleBannerData.materialKey);
                }
                WDUT.commitClickEvent("banner", map);

                HybridClient.request(v.getContext(), promotionInfo.bigSaleRedirectUrl);
            }
        });
        //标记曝光
        TraceInfo.TraceBuilder tracePageBuilder = new TraceInfo.TraceBuilder();
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("url", promotionInfo.bigSaleRedirectUrl);
        argsMap.put("actionName", "rs_banner");
        if (bigSaleBannerData != null) {
            argsMap.put("materialId", bigSaleBannerData.materialId);
            argsMap.put("materialKey", bigSaleBannerData.materialKey);
        }
        tracePageBuilder.setEventId(2201);
        tracePageBuilder.setArgs(argsMap);
        tracePageBuilder.setArg1("banner");
        WDUT.commitEvent(tracePageBuilder);
    }

    /**
     * Keeps the context for inflation, routing and the Activity casts elsewhere. layoutManager is
     * used only by updateVisibilityTracking.
     */
    public GoodsDetailAdapter(Context context, GoodsUtTracker tracker, VirtualLayoutManager layoutManager) {
        this.context = context;
        this.tracker = tracker;
        this.layoutManager = layoutManager;
    }

    /**
     * Inflates the whole detail block, taking layout params from the parent without attaching to
     * it; the holder then finds every view and wires the clicks.
     */
    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, StickyHeaderAdapter adapter, int viewType) {
        return new GoodsDetailAdapter.GoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_module_goods_v2_view, parent, false));
    }

    //每一个Adapter都需要返回一个支持的layoutHelper
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A plain linear helper is enough, because the adapter has a single row.
        return new LinearLayoutHelper();
    }

    /**
     * Reports through actionListener whether the discount area is on screen. Visible needs a
     * visible global rect for discountLayout and a first visible list position of 0 or 1. Once a
     * holder is bound, setOnItemClickListener must have been called. Each call logs the rect.
     */
    public void updateVisibilityTracking() {
        if (currentHolder == null || currentHolder.discountLayout == null) {
            return;
        }
        Rect rect = new Rect();
        if (currentHolder.discountLayout.getGlobalVisibleRect(rect) && layoutManager.findFirstVisibleItemPosition() <= 1) {
            actionListener.onVisible();
        } else {
            actionListener.onInvisible();
        }
        Log.e("RECT", rect.toString());
    }

    /**
     * Copies the default model's parts into fields by reference. Later writes to promotionInfo or
     * itemInfo, such as SKU overrides, the coupon dialog callback or the big-sale request,
     * therefore change the response object too. itemInfo must be non-null here, since its rank
     * info is read directly.
     */
    private void bindDefaultModel(ItemInfoResponse.DefaultModel defaultModel) {
        sellerRule = defaultModel.seller_rule;
        itemInfo = defaultModel.itemInfo;
        shopInfo = defaultModel.shopInfo;
        purpleVBanner = defaultModel.purpleVBanner;
        skuProperties = defaultModel.skuProperties;
        promotionInfo = defaultModel.promotionInfo;
        deliveryInfo = defaultModel.deliveryInfo;
        consumerProtect = defaultModel.consumerProtect;
        servicePromise = defaultModel.servicePromise;
        //rankInfo
        itemRankInfo = itemInfo.itemRankInfo;

        bgCategories = defaultModel.bgCategoryProperty == null ? null : defaultModel.bgCategoryProperty.propertyList;
    }

    /**
     * Collects shop, item, promotion, formula-price and original-price arguments into a fresh
     * bundle and routes to the favorable dialog. Any exception during collection is reported as a
     * tracking event, and the dialog still opens with the arguments gathered so far. formulaPrice
     * is in cents: 9900 becomes 99.0 before formatting.
     */
    private void showCouponDialog() {
        Bundle extras = new Bundle();
        try {
            if (currentHolder.couponLayout.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(currentHolder.couponTitleText.getText())) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("textType", String.valueOf(currentHolder.couponTitleText.getText()));
                    WDUT.trackClickEvent("item_coupon", map);
                }
            }
            if (shopInfo != null) {
                extras.putString("shopId", shopInfo.shopId);
                ArrayList<String> objects = new ArrayList<>();
                objects.add(itemInfo.itemId);
                extras.putStringArrayList("itemIds", objects);
                extras.putString("source", "itemDetail");
            }
            if (promotionInfo != null && promotionInfo.appPromotionList != null) {
                extras.putSerializable("promotion", promotionInfo.appPromotionList);
            }
            if (promotionInfo != null && promotionInfo.discountPriceFormula != null) {
                extras.putSerializable("discountPriceFormula", promotionInfo.discountPriceFormula);
            }
            if (promotionInfo != null && promotionInfo.formulaPrice != null && promotionInfo.formulaPrice >= 0) {
                extras.putString("formulaPrice", PriceUtil.getPriceString(promotionInfo.formulaPrice.longValue() / 100.0));
                extras.putString("sufMainPromotionTips", promotionInfo.sufMainPromotionTips);
            }
            // The original price prefers a SKU price or range and falls back to originPrice; if
            // that is empty, the display price is used. The half-width yuan sign is stripped, and
            // a range such as "10-20" is sent as "10起".
            String originalPriceText = getOriginalPriceText(priceInfo);
            if (TextUtils.isEmpty(originalPriceText)) { //没有原价
                originalPriceText = getDisplayPrice(priceInfo);
            }

            if (originalPriceText.contains("¥")) {
                originalPriceText = originalPriceText.replace("¥", "");
            }
            String[] split = originalPriceText.split("-");
            if (split.length > 1) {
                extras.putString("orgPrice", split[0] + "起");
            } else {
                extras.putString("orgPrice", originalPriceText);
            }
        } catch (Exception e) {
            //异常信息，需要搜集下
            Map<String, Object> arg = new HashMap<>();
            arg.put("Exception", e.getMessage());
            WDUT.trackEvent(new UTEventInfo.Builder().setEventId(9999)
                    .setArg1("item_showCouponDialog_ex")
                    .setArgs(arg)
                    .build());
        }
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_favorable_dialog"), extras);
    }

    /**
     * Routes the appPromotionList of promotionInfo to the promotion dialog.
     */
    private void showPromotionDialog() {
        Bundle extras = new Bundle();
        extras.putSerializable("promotion", promotionInfo.appPromotionList);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_promotion_dialog"), extras);
    }

    /**
     * skuType is "2" when the cart is hidden, "1" for future-sold items and "0" otherwise, checked
     * in that order. Point pricing is flagged only for a point item with a point description. The
     * floor-limit flag is true when saleFloorLimit is above 1. Unfetched coupons are passed only
     * when the list has entries; an empty list is passed as null.
     */
    private void openSkuDialog() {
        if (itemInfo == null) {
            return;
        }
        String skuType;
        if(!itemInfo.showCart) {
            skuType = "2";
        }else if(itemInfo.flag != null && itemInfo.flag.isFutureSold) {
            skuType = "1";
        }else {
            skuType = "0";
        }
        tracker.trackClick(7);
        Map<String, String> map = new HashMap<>();
        map.put("itemId", itemInfo.itemId);
        WDUT.commitClickEvent("sku_into", map);
        boolean hasSku = skuProperties != null && skuProperties.sku != null;
        if (promotionInfo.unFetchedCoupons != null && promotionInfo.unFetchedCoupons.size() > 0) {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId, skuType, hasSku, skuEvent, itemInfo.flag != null && itemInfo.flag.isPointItem && !TextUtils.isEmpty(itemInfo.pointPriceDesc),
                    itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment, promotionInfo.unFetchedCoupons, itemInfo.sourceWfr, itemInfo.saleFloorLimit > 1, itemInfo.periodItem);
        } else {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId, skuType, hasSku, skuEvent, itemInfo.flag != null && itemInfo.flag.isPointItem && !TextUtils.isEmpty(itemInfo.pointPriceDesc),
                    itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment, null, itemInfo.sourceWfr, itemInfo.saleFloorLimit > 1, itemInfo.periodItem);
        }
    }

    /**
     * Starts the address picker for a result with request code 1000, passing the currently chosen
     * address. The hosting Activity receives the result, not this adapter.
     */
    public void openDeliveryAddress() {
        if (deliveryInfo == null) {
            return;
        }
        Intent intent = new Intent(context, DeliveryAddressDialogActivity.class);
        intent.putExtra("buyer_address", deliveryInfo.chosedAddress);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    /**
     * Does nothing without services. Otherwise the full list goes to the delivery service dialog,
     * not just the chips shown in the row.
     */
    private void openDeliveryService() {
        if (deliveryInfo.deliveryServices == null || deliveryInfo.deliveryServices.size() == 0) return;
        Bundle extras = new Bundle();
        extras.putSerializable("deliveryServices", deliveryInfo.deliveryServices);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_delivery_service_dialog"), extras);
    }

    /**
     * Opens only when there are postage details or a fee description, the same test that shows the
     * fee arrow in showDeliveryInfo.
     */
    private void openFreightDialog() {
        if (deliveryInfo == null || ((deliveryInfo.postageInfosNew == null || deliveryInfo.postageInfosNew.size() <= 0) && TextUtils.isEmpty(deliveryInfo.expressFeeDesc))) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putSerializable("post_info", deliveryInfo.postageInfosNew);
        extras.putString("express_fee_desc", deliveryInfo.expressFeeDesc);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_freight_dialog"), extras);
    }

    /**
     * Reached only from the tax row's listener, which showCrossBorderTax sets only when
     * crossBorderInfoValues is non-empty.
     */
    private void openTaxDialog() {
        Bundle extras = new Bundle();
        extras.putSerializable("cross_board_info", itemInfo.crossBorderInfo.crossBorderInfoValues);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_tax_dialog"), extras);
    }

    /**
     * Passes the same list that showParameterInfo joined for the row text.
     */
    private void openParameterDialog() {
        Bundle extras = new Bundle();
        extras.putSerializable("parameter_info", bgCategories);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_parameter_dialog"), extras);
    }

    /**
     * Requests an automatic cash coupon for a logged-in user whose tips set t0Buyer and have no
     * app common coupon. On success with at least one coupon, it shows AutoFetchCouponDialog for
     * the first coupon. When that dialog closes, an entry with the first coupon's tips text is
     * appended to appPromotionList, which is created if missing, so the coupon dialog can list it.
     * Failures are ignored. It runs on every dirty bind.
     */
    @Deprecated
    private void fetchCashCoupon() {

        ItemInfoResponse.CashCouponTips cashCouponTips = itemInfo.cashCouponTips;
        if (WdLogin.getInstance().isLogin() && cashCouponTips != null && cashCouponTips.t0Buyer && !cashCouponTips.hasAppCommonCoupon) {
            AutoFetchCashCouponRequest request = new AutoFetchCashCouponRequest();
            request.channel = "native";
            request.page = "newBuyer";
            ThorManager.getInstance().getService(GoodsThorApi.class)
                    .autoFetchCashCoupon(request, new ThorCallback<AutoFetchCashCouponResponse>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, final AutoFetchCashCouponResponse response) {
                            if (response.cashCouponFetchList != null && response.cashCouponFetchList.size() > 0) {
                                AutoFetchCouponDialog couponDialog = new AutoFetchCouponDialog();
                                couponDialog.setDismissListener(new AutoFetchCouponDialog.DismissListener() {

                                    @Override
                                    public void onDismiss() {
                                        //已有促销活动列表则追加
                                        //否则先创建
                                        if (promotionInfo.appPromotionList != null) {
                                            ItemInfoResponse.AppPromotion appPromotion = new ItemInfoResponse.AppPromotion();
                                            appPromotion.title = "现金红包";
                                            appPromotion.content = response.cashCouponFetchList.get(0).tipsText;
                                            promotionInfo.appPromotionList.add(appPromotion);
                                        } else {
                                            promotionInfo.appPromotionList = new ArrayList<>();
                                            ItemInfoResponse.AppPromotion appPromotion = new ItemInfoResponse.AppPromotion();
                                            appPromotion.title = "现金红包";
                                            appPromotion.content = response.cashCouponFetchList.get(0).tipsText;
                                            promotionInfo.appPromotionList.add(appPromotion);
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("coupon_info", response.cashCouponFetchList.get(0));
                                couponDialog.setArguments(bundle);
                                // showFragment skips adding when a fragment of the same class is
                                // already present, so repeated successes do not stack dialogs.
                                showFragment(couponDialog);
                            }
                        }

                        @Override
                        public void onFailure(ThorException e) {

                        }
                    });
        }
    }

    /**
     * Shows the ease-choose row for type-1 tags. The loop does not stop at the first match, so
     * with several type-1 tags the last one's icon and text remain. The icon's aspect ratio comes
     * from its URL, with 38/9 (about 4.22) as the fallback argument.
     */
    private void showActivityTags(final GoodsViewHolder holder, final List<ItemInfoResponse.ActivityTag> tags) {
        holder.easeChooseLayout.setVisibility(View.GONE);
        if (tags == null || tags.size() == 0) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).type == 1) {
                holder.easeChooseLayout.setVisibility(View.VISIBLE);
                float ratio = WdImageUrl.from(tags.get(i).smallIcon).getRatioInPath(38F / 9F);
                holder.easeChooseImage.setAspectRatio(ratio);
                holder.easeChooseImage.load(tags.get(i).smallIcon);
                holder.easeChooseText.setText(tags.get(i).tagDesc);
            }
        }
    }

    //标题栏
    private void setItemTitle(TextView textView) {
        // Builds the title from the item name with line breaks removed, optionally led by a logo
        // image. The logo comes from purpleCardLimitUrl first, otherwise from the first tag's
        // small icon. The text starts with one placeholder character that the image span covers,
        // followed by a space that ScaleXSpan widens to twice its width as a gap.
        if (itemInfo == null) {
            return;
        }
        String logo = null;
        if (!TextUtils.isEmpty(itemInfo.purpleCardLimitUrl)) {
            logo = itemInfo.purpleCardLimitUrl;
        } else {
            // A first tag of type 1 is shown in the ease-choose row instead, so it is not used as
            // a title logo. An empty tag list gives no logo.
            if (itemInfo.tag != null && itemInfo.tag.size() > 0 && itemInfo.tag.get(0) != null && itemInfo.tag.get(0).type != 1) {
                logo = itemInfo.tag.get(0).smallIcon;
            }
        }
        String itemName = TextUtil2.removeLineBreaks(itemInfo.itemName);
        if (!TextUtils.isEmpty(itemName)) {
            if (TextUtils.isEmpty(logo)) {
                textView.setText(itemName);
            } else {
                WDBImageSpan imageSpan = WDBImageSpan.with(textView).setVerticalAlignment(102).build();
                imageSpan.load(Uri.parse(logo));
                StringBuilder logoText = new StringBuilder("图 ");
                logoText.append(itemName);
                final SpannableString titleString = new SpannableString(logoText);
                titleString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                //扩大X轴的宽度
                titleString.setSpan(new ScaleXSpan(2.0f), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(titleString);
                imageSpan.install();
            }
        } else {
            // With an empty name but a logo, the title is only the logo and the widened space.
            if (TextUtils.isEmpty(logo)) {
                textView.setText("");
            } else {
                WDBImageSpan imageSpan = WDBImageSpan.with(textView).setVerticalAlignment(102).build();
                imageSpan.load(Uri.parse(logo));
                StringBuilder logoText = new StringBuilder("图 ");
                final SpannableString titleString = new SpannableString(logoText);
                titleString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                //扩大X轴的宽度
                titleString.setSpan(new ScaleXSpan(2.0f), 1, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(titleString);
                imageSpan.install();
            }
        }
    }

    /**
     * Ignores a null response or a null model. The fusion flag is read before binding, so the
     * big-sale request is skipped for fusion items. The request is sent after notifyDataSetChanged
     * with the item id just bound, and its success triggers a second dirty refresh.
     */
    public void updateData(ItemInfoResponse data) {
        if (data == null || data.defaultModel == null) {
            return;
        }
        ItemInfoResponse.ItemInfo itemInfo = data.defaultModel.itemInfo;
        boolean isFusionItem = itemInfo == null ? false : itemInfo.isFusionItemBanner();
        bindDefaultModel(data.defaultModel);
        dirty = true;//标识下数据更新了才进行刷新
        notifyDataSetChanged();
        if (!isFusionItem) {
            //融合商品外请求大促海报
            requestBigSaleBanner(this.itemInfo.itemId, data);
        }
    }

    /**
     * Shows a focusable popup above the tapped view. Tapping the popup copies the text and
     * dismisses it, and a touch outside closes it. The popup is measured with unspecified specs to
     * get its natural size, then offset. x centres it on the anchor: a 600 px anchor and a 200 px
     * popup give 200. y lifts it by its own height plus the anchor's height, so its bottom meets
     * the anchor's top.
     */
    private void showCopyPopup(View v, final String content) {
        final View view = LayoutInflater.from(context).inflate(R.layout.wdb_goods_copy_background, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 对TextView 设置监听
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.copyToClipboard(content);
                popupWindow.dismiss();
            }
        });
        view.measure(0, 0);// 获取宽，高的测量值
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        popupWindow.showAsDropDown(v, v.getWidth() / 2 - width / 2, -height - v.getHeight());// 设置弹出框的位置
    }

    /**
     * Inflates a name/content pair with a null parent, so deliveryServiceContent supplies the
     * layout params when it adds the view.
     */
    private View createPromotionItemView(String name,String content) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wdb_goods_promotion_item, null);
        TextView nameTv = view.findViewById(R.id.tv_promotion_name);
        TextView contentTv= view.findViewById(R.id.tv_promotion_content);
        nameTv.setText(name);
        contentTv.setText(content);
        return view;
    }


    /**
     * A red 11sp chip with a service description, used when there are several delivery services.
     */
    private View createServiceTextView(String serviceText) {
        TextView view = new TextView(context);
        view.setBackgroundResource(R.drawable.wdb_goods_services_btn_bg);
        view.setTextColor(Color.parseColor("#FF1F50"));
        view.setTextSize(11);
        view.setText(serviceText);
        return view;
    }

    /**
     * Holds every view of the single detail block. As an inner class it can register the enclosing
     * adapter as click listener and use its context to set up the presale stage list.
     */
    public final class GoodsViewHolder extends RecyclerView.ViewHolder {
        public NewSpaceInstallmentView installmentView;
        public RelativeLayout specialFunctionLayout;
        public LinearLayout cutDownTimeLayout;
        public TextView cutDownDayText;
        public TextView cutDownEndDayText;
        public CountDownTimeInPromotionTextView cutDownTimer;
        public TextView rightDesText;
        public TextView tightStockText;
        TextView preSellDeliveryTimeText;
        LinearLayout easeChooseLayout;
        WDImageView easeChooseImage;
        TextView easeChooseText;
        public TextView commodityNameText;
        public LinearLayout sellPointLayout;
        public ImageView sellPointImage;
        public TextView sellPointText;
        public LinearLayout crossBoardTaxLayout;
        public TextView crossBoardTaxText;
        public ImageView crossBoardImageTip;
        public WDImageView crossBoardTaxImage;
        public LinearLayout weightRefundLayout;
        public TextView weightRefundText;
        public GoodsMemberGuidanceView memberGuidanceView;
        public LinearLayout ticketInfoLayout;
        public LinearLayout ticketTimeLayout;
        public TextView ticketFirstTimeText;
        public LinearLayout preDiscountLabelLayout;
        public RelativeLayout skuLayout;
        public TextView skuTitleText;
        public TextView skuContentText;
        public RelativeLayout skuTagsLayout;
        public TextView firstSkuTagText;
        public TextView skuCountTagText;
        public RelativeLayout deliveryLayout;
        public LinearLayout deliveryPlaceLayout;
        public ImageView postPlaceImage;
        public TextView postPlaceText;
        public TextView receivePlaceText;
        public TextView deliveryTimeText;
        public RelativeLayout deliveryServiceLayout;
        public LinearLayout deliveryServiceContent;
        public RelativeLayout deliveryFeeLayout;
        public ImageView deliveryFeeArrowImage;
        public TextView deliveryFeeContentText;
        public ExposeRelativeLayout instalmentLayout;
        public TextView instalmentTitleText;
        public TextView instalmentContentText;
        public TextView instalmentButtonText;
        public ImageView instalmentArrowImage;
        public RelativeLayout parameterLayout;
        public TextView parameterContentText;
        public LinearLayout serviceIconsLayout;
        public LinearLayout protectContentLayout;
        public TextView ticketDivideLineText;
        public TextView ticketSecondTimeText;
        public LinearLayout ticketLocationLayout;
        public TextView ticketLocationText;
        public LinearLayout cardInfoLayout;
        public LinearLayout cardTagsLayout;
        public FrameLayout cardShopInfoFrame;
        public LinearLayout cardShopInfoLayout;
        public TextView cardShopNameText;
        public TextView cardShopAddressText;
        public LinearLayout discountLayout;
        public LinearLayout extraDiscountLayout;
        public TextView extraDiscountTitleText;
        public TextView extraDiscountContentText;
        public TextView extraDiscountTipText;
        public RelativeLayout couponLayout;
        public TextView couponTitleText;
        public FloatLayout couponFloatLayout;
        public RelativeLayout showCouponLayout;
        public TextView showCouponContentText;
        public RelativeLayout inflateCouponLayout;
        public TextView inflateCouponContentText;
        public RelativeLayout extraBannerLayout;
        public LinearLayout extraBannerContentLayout;
        public WdImageView bigSaleBannerImage;
        public LinearLayout cyclePurchasingLayout;
        public TextView preTitleText;
        public WdImageView protectLogoImage;
        public FlowLayout protectIconsFlow;
        public LinearLayout commonContentLayout;
        public ImageView commonArrowImage;
        public FlowLayout commonIconsFlow;
        public RelativeLayout rankInfoLayout;
        public TextView rankContentText;
        public TextView rankText;
        public LinearLayout credentialLayout;
        public WdImageView credentialBannerImage;
        public TextView labelPriceText;
        public TextView startTimeText;
        public TextView promotionNotifyText;
        public LinearLayout priceInfoLayout;
        public ViewGroup priceLayout;
        public PriceTextView priceText;
        public TextView priceLineOriginalText;
        public TextView priceLineSoldOutText;
        public LinearLayout presaleProcessLayout;
        public LinearLayout presaleProcessTipLayout;
        public TextView presaleProcessTipText;
        public RecyclerView presaleProcessRecycler;
        public LinearLayout presaleClustersLayout;
        public TextView presaleClustersText;
        public PriceTextView couponPriceText;
        public PriceTextView preCouponPriceText;
        public TextView couponPriceTipText;
        public TextView preCouponTxtText;
        public ImageView rightArrowImage;
        public LinearLayout couponContainerLayout;
        public LinearLayout preCouponPriceLayout;
        public WdImageView discountBgImage;
        public LinearLayout discountContainerLayout;
        public ImageView purpleVPriceLogo;


        /**
         * Views are found before listeners are attached, because bindClickListeners dereferences
         * them.
         */
        public GoodsViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            bindClickListeners();
        }

        /**
         * These rows route to the adapter's onClick, so their ids must match the ids onClick
         * tests. onClick has no branch for instalmentLayout; showInstalmentBanner gives that row
         * its own listener.
         */
        private void bindClickListeners() {
            commodityNameText.setOnClickListener(GoodsDetailAdapter.this);
            couponLayout.setOnClickListener(GoodsDetailAdapter.this);
            showCouponLayout.setOnClickListener(GoodsDetailAdapter.this);
            inflateCouponLayout.setOnClickListener(GoodsDetailAdapter.this);
            deliveryPlaceLayout.setOnClickListener(GoodsDetailAdapter.this);
            deliveryServiceLayout.setOnClickListener(GoodsDetailAdapter.this);
            deliveryFeeLayout.setOnClickListener(GoodsDetailAdapter.this);
            instalmentLayout.setOnClickListener(GoodsDetailAdapter.this);
            parameterLayout.setOnClickListener(GoodsDetailAdapter.this);
            skuLayout.setOnClickListener(GoodsDetailAdapter.this);
            serviceIconsLayout.setOnClickListener(GoodsDetailAdapter.this);
            rankInfoLayout.setOnClickListener(GoodsDetailAdapter.this);
        }

        /**
         * Looks up each view once and applies fixed setup that the binds rely on. The presale
         * stages get a horizontal layout manager and a spacing decoration. The tip icon gets its
         * glyph, size 12 and a grey color. The coupon float layout is limited to one line, and
         * both service flows to a single line.
         */
        private void bindViews(View itemView) {
            preDiscountLabelLayout = itemView.findViewById(R.id.rl_pre_discount_label);
            preTitleText = itemView.findViewById(R.id.pre_title_tv);
            labelPriceText = itemView.findViewById(R.id.label_price_tv);
            startTimeText = itemView.findViewById(R.id.tv_start_time);
            promotionNotifyText = itemView.findViewById(R.id.tv_promotion_notify);

            priceInfoLayout = itemView.findViewById(R.id.price_info_ll);
            priceLayout = itemView.findViewById(R.id.price_ll);
            priceText = itemView.findViewById(R.id.price_tv);
            priceLineOriginalText = (TextView) itemView.findViewById(R.id.price_line_original_price_tv);
            installmentView = itemView.findViewById(R.id.new_space_installment_view);
            couponPriceText = itemView.findViewById(R.id.coupon_price_tv);
            couponPriceTipText = itemView.findViewById(R.id.coupon_price_tip_tv);
            discountBgImage = itemView.findViewById(R.id.discount_bg);
            couponContainerLayout = itemView.findViewById(R.id.coupon_container_ll);
            preCouponPriceLayout = itemView.findViewById(R.id.ll_pre_coupon_price);
            preCouponPriceText = itemView.findViewById(R.id.tv_pre_coupon_price);
            preCouponTxtText = itemView.findViewById(R.id.tv_pre_coupon_txt);
            rightArrowImage = itemView.findViewById(R.id.right_arrow_iv);
            specialFunctionLayout = itemView.findViewById(R.id.special_function_rl);
            cutDownTimeLayout = itemView.findViewById(R.id.cut_down_time_ll);
            cutDownDayText = itemView.findViewById(R.id.cut_down_time_day_tv);
            cutDownEndDayText = itemView.findViewById(R.id.cut_down_end_day_tv);
            cutDownTimer = itemView.findViewById(R.id.cut_down_time);
            rightDesText = itemView.findViewById(R.id.right_des_tv);
            tightStockText = itemView.findViewById(R.id.tight_stock_tv);
            priceLineSoldOutText = itemView.findViewById(R.id.price_line_sold_out_num);
            presaleProcessLayout = itemView.findViewById(R.id.ll_presale_process_view);
            presaleProcessTipLayout = itemView.findViewById(R.id.ll_presale_process_tip);
            presaleProcessTipText = itemView.findViewById(R.id.tv_presale_process_tip);
            presaleProcessRecycler = itemView.findViewById(R.id.recycler_presale_process);
            presaleProcessRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            presaleProcessRecycler.addItemDecoration(new ProcessProgressAdapter.ProcessSpacingDecoration());
            VIcon icon = itemView.findViewById(R.id.vi_presale_process_tip);
            icon.setIconData("&#xe771;");
            icon.setSize(12);
            icon.setColor(Color.parseColor("#ff999999"));
            presaleClustersLayout = itemView.findViewById(R.id.ll_presale_clusters);
            presaleClustersText = itemView.findViewById(R.id.tv_presale_clusters);
            discountContainerLayout = itemView.findViewById(R.id.discount_container_ll);
            purpleVPriceLogo = itemView.findViewById(R.id.purple_v_price_logo_iv);
            preSellDeliveryTimeText = itemView.findViewById(R.id.pre_sell_delivery_time_tv);
            easeChooseLayout = itemView.findViewById(R.id.ease_choose_ll);
            easeChooseImage = itemView.findViewById(R.id.ease_choose_img);
            easeChooseText = itemView.findViewById(R.id.ease_choose_tv);
            commodityNameText = itemView.findViewById(R.id.txt_commodity_name);
            sellPointLayout = itemView.findViewById(R.id.sell_point_ll);
            sellPointImage = itemView.findViewById(R.id.sell_point_img);
            sellPointText = itemView.findViewById(R.id.sell_point_tv);
            crossBoardTaxLayout = itemView.findViewById(R.id.cross_board_tax_ll);
            crossBoardTaxText = itemView.findViewById(R.id.cross_board_tax_tv);
            crossBoardImageTip = itemView.findViewById(R.id.cross_board_image_tip);
            crossBoardTaxImage = itemView.findViewById(R.id.cross_board_tax_img);
            weightRefundLayout = itemView.findViewById(R.id.weight_refund_ll);
            weightRefundText = itemView.findViewById(R.id.weight_refund_tv);
            memberGuidanceView = itemView.findViewById(R.id.member_guidance_view);
            ticketInfoLayout = itemView.findViewById(R.id.ticket_info_ll);
            ticketTimeLayout = itemView.findViewById(R.id.ticket_time_ll);
            ticketFirstTimeText = itemView.findViewById(R.id.ticket_first_time);
            ticketSecondTimeText = itemView.findViewById(R.id.ticket_second_time);
            ticketDivideLineText = itemView.findViewById(R.id.ticket_divide_line);
            ticketLocationLayout = itemView.findViewById(R.id.ticket_location_ll);
            ticketLocationText = itemView.findViewById(R.id.ticket_location_tv);
            cardInfoLayout = itemView.findViewById(R.id.card_info_ll);
            cardTagsLayout = itemView.findViewById(R.id.card_tags_ll);
            cardShopInfoFrame = itemView.findViewById(R.id.card_shop_info_fl);
            cardShopInfoLayout = itemView.findViewById(R.id.card_shop_info_ll);
            cardShopNameText = itemView.findViewById(R.id.card_shop_name_tv);
            cardShopAddressText = itemView.findViewById(R.id.card_shop_address_tv);
            discountLayout = itemView.findViewById(R.id.discount_ll);
            couponLayout = itemView.findViewById(R.id.coupon_rl);
            couponTitleText = itemView.findViewById(R.id.coupon_title_tv);
            couponFloatLayout = itemView.findViewById(R.id.coupon_ll);
            couponFloatLayout.setMaxLines(1);
            showCouponLayout = itemView.findViewById(R.id.show_coupon_rl);
            showCouponContentText = itemView.findViewById(R.id.show_coupon_content_tv);
            inflateCouponLayout = itemView.findViewById(R.id.inflate_coupon_rl);
            inflateCouponContentText = itemView.findViewById(R.id.inflate_coupon_content_tv);
            bigSaleBannerImage = itemView.findViewById(R.id.big_sale_banner);
            cyclePurchasingLayout = itemView.findViewById(R.id.cycle_purchasing_ll);
            skuLayout = itemView.findViewById(R.id.sku_rl);
            skuTitleText = itemView.findViewById(R.id.sku_title_tv);
            skuContentText = itemView.findViewById(R.id.sku_content_tv);
            skuTagsLayout = itemView.findViewById(R.id.sku_tags_rl);
            firstSkuTagText = itemView.findViewById(R.id.first_sku_tag);
            skuCountTagText = itemView.findViewById(R.id.sku_count_tag);
            deliveryLayout = itemView.findViewById(R.id.delivery_rl);
            deliveryPlaceLayout = itemView.findViewById(R.id.delivery_place_ll);
            postPlaceImage = itemView.findViewById(R.id.post_place_img);
            postPlaceText = itemView.findViewById(R.id.post_place_tv);
            receivePlaceText = itemView.findViewById(R.id.receive_place_tv);
            deliveryTimeText = itemView.findViewById(R.id.delivery_time_tv);
            deliveryServiceLayout = itemView.findViewById(R.id.delivery_service_rl);
            deliveryServiceContent = itemView.findViewById(R.id.delivery_service_content);
            deliveryFeeLayout = itemView.findViewById(R.id.delivery_fee_rl);
            deliveryFeeArrowImage = itemView.findViewById(R.id.delivery_fee_arrow_img);
            deliveryFeeContentText = itemView.findViewById(R.id.delivery_fee_content_tv);
            instalmentLayout = itemView.findViewById(R.id.instalment_rl);
            instalmentTitleText = itemView.findViewById(R.id.instalment_title_tv);
            instalmentContentText = itemView.findViewById(R.id.instalment_content_tv);
            instalmentButtonText = itemView.findViewById(R.id.instalment_btn_tv);
            instalmentArrowImage = itemView.findViewById(R.id.instalment_arrow_img);
            parameterLayout = itemView.findViewById(R.id.parameter_rl);
            parameterContentText = itemView.findViewById(R.id.parameter_content_tv);
            serviceIconsLayout = itemView.findViewById(R.id.service_icons_ll);
            protectContentLayout = itemView.findViewById(R.id.protect_content_ll);
            protectLogoImage = itemView.findViewById(R.id.protect_logo_img);
            protectIconsFlow = itemView.findViewById(R.id.protect_icons_fl);
            protectIconsFlow.setSingleLine(true);
            commonContentLayout = itemView.findViewById(R.id.common_content_ll);
            commonArrowImage = itemView.findViewById(R.id.common_arrow_img);
            commonIconsFlow = itemView.findViewById(R.id.common_icons_fl);
            commonIconsFlow.setSingleLine(true);
            rankInfoLayout = itemView.findViewById(R.id.rank_info_rl);
            rankContentText = itemView.findViewById(R.id.rank_content_tv);
            rankText = itemView.findViewById(R.id.rank_tv);

            //增加购买资格组件
            credentialLayout = itemView.findViewById(R.id.layout_credential);
            credentialBannerImage = itemView.findViewById(R.id.iv_credential_banner);
        }

    }

    /**
     * Applies a SKU selection to the bound holder. With a model, the point, SKU and discount
     * prices arrive as cent strings and are converted: "1299" becomes 12.99 before formatting. A
     * non-numeric string makes Double.valueOf throw NumberFormatException. Each value is stored as
     * both low and high, so getDisplayPrice shows a single price. Without a model, every SKU price
     * field is reset and the item's point description is passed again. Both paths redraw on
     * currentHolder, so a bind must come first.
     */
    public void onSkuChanged(SkuEvent event) {
        skuEvent = event;
        if(skuEvent.skuModel != null) {
            showSkuInfo(currentHolder, skuEvent);
            String pointPrice = "";
            String skuPrice = "";
            String discountPrice = "";
            if (!TextUtils.isEmpty(skuEvent.skuModel.pointPrice)) {
                pointPrice = PriceUtil.getPriceString(Double.valueOf(skuEvent.skuModel.pointPrice) / 100);
            }

            if (!TextUtils.isEmpty(skuEvent.skuModel.getSkuPrice())) {
                skuPrice = PriceUtil.getPriceString(Double.valueOf(skuEvent.skuModel.getSkuPrice()) / 100);
            }
            if (!TextUtils.isEmpty(skuEvent.skuModel.getDiscountPrice())) {
                discountPrice = PriceUtil.getPriceString(Double.valueOf(skuEvent.skuModel.getDiscountPrice()) / 100);
            }

            priceInfo.pointPriceLow = pointPrice;
            priceInfo.pointPriceHigh = pointPrice;
            priceInfo.skuPriceLow = skuPrice;
            priceInfo.skuPriceHigh = skuPrice;
            priceInfo.discountPriceLow = discountPrice;
            priceInfo.discountPriceHigh = discountPrice;
            priceInfo.limitNumText = skuEvent.skuModel.limitNumText;

            // The SKU's point-deduct title is passed only when isPointDeductEnabled holds;
            // otherwise the title is empty.
            if (!TextUtils.isEmpty(skuEvent.skuModel.pointDeductTitle) && isPointDeductEnabled()) {
                showPriceInfo(currentHolder, skuEvent.skuModel.skuTagList, skuEvent.skuModel.pointDeductTitle);
            } else {
                showPriceInfo(currentHolder, skuEvent.skuModel.skuTagList, "");
            }
            //需要刷一下优惠券状态
            showShareAssistAndCoupon(currentHolder, skuEvent);
        } else {
            showSkuInfo(currentHolder, null);

            //重置价格信息
            priceInfo.pointPriceLow = "";
            priceInfo.pointPriceHigh = "";
            priceInfo.skuPriceLow = "";
            priceInfo.skuPriceHigh = "";
            priceInfo.discountPriceLow = "";
            priceInfo.discountPriceHigh = "";
            priceInfo.limitNumText = "";

            showPriceInfo(currentHolder, null, itemInfo.pointPriceDesc);
            //需要刷一下优惠券状态
            showShareAssistAndCoupon(currentHolder, null);
        }
    }

    /**
     * True for point items unless the chosen SKU has the fixed price type "1"; with no SKU chosen,
     * a point item counts as enabled.
     */
    private boolean isPointDeductEnabled() {
        return (itemInfo.flag != null && itemInfo.flag.isPointItem) && (skuEvent == null || !PRICE_TYPE_FIXED.equals(skuEvent.priceType));
    }

    /**
     * Must be set before updateVisibilityTracking runs with a bound holder.
     */
    public void setOnItemClickListener(GoodsActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * One content row holds the whole block.
     */
    @Override
    public int getContentCount(StickyHeaderAdapter adapter) {
        return 1;
    }

    /**
     * Called by updateVisibilityTracking as the discount area enters or leaves the screen.
     */
    public interface GoodsActionListener {
        void onVisible();

        void onInvisible();
    }

    /**
     * Decides whether buildPriceTags uses point price tags when no SKU tag list is given. Without
     * item flags it returns false. A flash sale (specialPriceType 1) matches unless the SKU has
     * the fixed price type, and any SKU with the point price type matches.
     */
    private boolean isPriceTypeMatched() {
        if (itemInfo.flag == null) {
            return false;
        }
        if (itemInfo.specialPriceType == 1) {
            if (skuEvent == null || !PRICE_TYPE_FIXED.equals(skuEvent.priceType)) {
                return true;
            }
        }
        if (skuEvent != null && PRICE_TYPE_POINT.equals(skuEvent.priceType)) {
            return true;
        }
        return false;
    }

    private boolean isFlashSale() {
        return itemInfo.specialPriceType == 1;
    }

    /**
     * Adds the dialog fragment with its class name as tag. It skips this instance when it is
     * already added, or when another fragment already holds that tag. commitAllowingStateLoss
     * allows the commit after the activity has saved its state without the IllegalStateException
     * that commit would throw; the addition may then be lost on restore.
     */
    private void showFragment(DialogFragment fragment) {
        if (fragment.isAdded()) {
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(fragment.getClass().toString()) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, fragment.getClass().toString());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Public entry that reopens the coupon dialog and prints any exception instead of propagating
     * it. showCouponDialog already catches exceptions while collecting its arguments, so this
     * mainly covers the routing step.
     */
    public void refreshCoupon() {
        try {
            showCouponDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the main price string. Without SKU point or discount prices it starts from
     * itemPrice. A fixed-price SKU on a flash sale switches to originPrice, and a point-price SKU
     * uses the item's point price, or "" when there is none. With SKU prices, a point-price SKU
     * shows the point range and any other SKU the discount range. Different low and high values
     * join with a dash ("10" and "20" give "10-20"); equal values collapse to one.
     */
    private String getDisplayPrice(PriceInfo priceInfo) {
        String itemPrice = priceInfo.itemPrice;
        String discountPriceLow = priceInfo.discountPriceLow;
        String discountPriceHigh = priceInfo.discountPriceHigh;
        String pointPriceLow = priceInfo.pointPriceLow;
        String pointPriceHigh = priceInfo.pointPriceHigh;
        String price = itemPrice;
        if (TextUtils.isEmpty(pointPriceLow) && TextUtils.isEmpty(discountPriceLow)) {
            if (skuEvent != null && PRICE_TYPE_FIXED.equals(skuEvent.priceType)) {
                if (isFlashSale()) {
                    price = itemInfo.originPrice;
                }
            } else if (skuEvent != null && PRICE_TYPE_POINT.equals(skuEvent.priceType)) {
                if (itemInfo.pointPrice != null) {
                    price = itemInfo.pointPrice.price;
                } else {
                    price = "";
                }
            }
        } else {
            if (skuEvent != null && PRICE_TYPE_POINT.equals(skuEvent.priceType)) {
                if (!TextUtils.equals(pointPriceLow, pointPriceHigh)) {
                    price = pointPriceLow + "-" + pointPriceHigh;
                } else {
                    price = pointPriceLow;
                }
            } else {
                if (!TextUtils.equals(discountPriceLow, discountPriceHigh)) {
                    price = discountPriceLow + "-" + discountPriceHigh;
                } else {
                    price = discountPriceLow;
                }
            }
        }
        return price;
    }

    /**
     * Returns the SKU price, or its range when low and high differ, and originPrice when no SKU
     * price is set. Only showCouponDialog calls it.
     */
    private String getOriginalPriceText(PriceInfo priceInfo) {
        String itemPrice = priceInfo.originPrice;
        String priceOriginalLow = priceInfo.skuPriceLow;
        String priceOriginalHigh = priceInfo.skuPriceHigh;
        String priceLineOriginalText = itemPrice;
        if (!TextUtils.isEmpty(priceOriginalLow)) {
            if (!TextUtils.isEmpty(priceOriginalLow) && !TextUtils.isEmpty(priceOriginalHigh)) {
                if (!priceOriginalLow.equals(priceOriginalHigh)) {
                    priceLineOriginalText = priceOriginalLow + "-" + priceOriginalHigh;
                } else {
                    priceLineOriginalText = priceOriginalLow;
                }
            }
        }
        return priceLineOriginalText;
    }

    /**
     * Builds the crossed-out price text. Without a special price type it returns crossedPrice
     * unchanged. With one and no SKU price, originPrice gets the currency prefix from
     * R.string.wdb_goods_rmb, unless it equals the display price, in which case crossedPrice is
     * returned. With SKU prices, the SKU range or single price is compared with the display price.
     * Equal falls back to crossedPrice; different gives the prefixed SKU price or range.
     */
    private String getPriceLabel(PriceInfo priceInfo, boolean isTag) {
        String originPrice = priceInfo.originPrice;
        String skuPriceLow = priceInfo.skuPriceLow;
        String skuPriceHigh = priceInfo.skuPriceHigh;
        if (!isTag) {
            return priceInfo.crossedPrice;
        }
        String crossedPrice;
        if (TextUtils.isEmpty(skuPriceLow)) {
            if (!TextUtils.isEmpty(originPrice) && !originPrice.equals(getDisplayPrice(priceInfo))) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(context.getString(R.string.wdb_goods_rmb)).append(originPrice);
                return sb.toString();
            } else {
                //没有规格的情况, 以crossedPrice为准
                return priceInfo.crossedPrice;
            }
        } else {
            if (!TextUtils.isEmpty(skuPriceLow) && !TextUtils.isEmpty(skuPriceHigh)) {
                if (!skuPriceLow.equals(skuPriceHigh)) {
                    crossedPrice = skuPriceLow + "-" + skuPriceHigh;
                } else {
                    crossedPrice = skuPriceLow;
                }
                if (crossedPrice.equals(getDisplayPrice(priceInfo))) {
                    return priceInfo.crossedPrice;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.wdb_goods_rmb));
                sb.append(skuPriceLow);
                if (skuPriceHigh != null && (!TextUtils.equals(skuPriceLow, skuPriceHigh))) {
                    sb.append("-");
                    sb.append(skuPriceHigh);
                }
                return sb.toString();
            } else {
                return priceInfo.crossedPrice;
            }
        }
    }

    /**
     * Picks the price tag list by source. For a point-price SKU with tags, the item's point price
     * tags are converted. Any other SKU tag list is converted field by field. With no SKU tags,
     * isPriceTypeMatched decides between the point tags and the item's tag list. A missing point
     * tag list gives an empty list, and the item tag list is returned as it is, possibly null.
     */
    private List<ItemInfoResponse.PriceTag> buildPriceTags(List<SkuTag> skuTagList, List<ItemInfoResponse.PriceTag> tagList, List<ItemInfoResponse.PointPriceTag> pointPriceTagList) {
        if (skuTagList != null && skuEvent != null && PRICE_TYPE_POINT.equals(skuEvent.priceType)) {
            List<ItemInfoResponse.PriceTag> priceTags = new ArrayList<>();
            if (pointPriceTagList == null) {
                return priceTags;
            }
            for (int i = 0; i < pointPriceTagList.size(); i++) {
                ItemInfoResponse.PriceTag tag = new ItemInfoResponse.PriceTag();
                tag.showType = pointPriceTagList.get(i).showType;
                tag.tagLogo = pointPriceTagList.get(i).tagLogo;
                tag.tagText = pointPriceTagList.get(i).tagText;
                tag.tagType = pointPriceTagList.get(i).tagType;
                priceTags.add(tag);
            }
            return priceTags;
        } else if (skuTagList != null) {
            List<ItemInfoResponse.PriceTag> priceTags = new ArrayList<>();
            for (int i = 0; i < skuTagList.size(); i++) {
                ItemInfoResponse.PriceTag tag = new ItemInfoResponse.PriceTag();
                tag.showType = skuTagList.get(i).showType;
                tag.tagLogo = skuTagList.get(i).tagIcon;
                tag.tagText = skuTagList.get(i).tagName;
                tag.tagType = skuTagList.get(i).tagType;
                priceTags.add(tag);
            }
            return priceTags;
        } else {
            if (isPriceTypeMatched()) {
                List<ItemInfoResponse.PriceTag> priceTags = new ArrayList<>();
                if (pointPriceTagList == null) {
                    return priceTags;
                }
                for (int i = 0; i < pointPriceTagList.size(); i++) {
                    ItemInfoResponse.PriceTag tag = new ItemInfoResponse.PriceTag();
                    tag.showType = pointPriceTagList.get(i).showType;
                    tag.tagLogo = pointPriceTagList.get(i).tagLogo;
                    tag.tagText = pointPriceTagList.get(i).tagText;
                    tag.tagType = pointPriceTagList.get(i).tagType;
                    priceTags.add(tag);
                }
                return priceTags;
            } else {
                return tagList;
            }
        }
    }

    /**
     * 请求大促海报
     *
     * @param itemId
     */
    private void requestBigSaleBanner(String itemId, final ItemInfoResponse data) {
        // Requests big-sale material for the item. A null or empty response, or a first entry
        // without a render image, changes nothing. Otherwise the first entry is kept for its
        // tracking keys, and its image and redirect URLs are written into the response's promotion
        // info. That is the same object promotionInfo refers to unless newer data has been bound
        // since. A new dirty refresh then makes showBigSaleBanner draw it. Failures are ignored.
        BigSaleImgReq bigSaleImgReq = new BigSaleImgReq();
        BigSaleImgReq.BehaviorExtend behaviorExtend = new BigSaleImgReq.BehaviorExtend();
        behaviorExtend.itemId = itemId;
        BigSaleImgReq.ExhibitBehaviorParam param = new BigSaleImgReq.ExhibitBehaviorParam();
        param.behaviorExtend = behaviorExtend;
        bigSaleImgReq.exhibitBehaviorParam = param;
        ThorManager.getInstance().getService(GoodsThorApi.class)
                .getBigSaleMaterial(bigSaleImgReq, new ThorCallback<BigSaleImgResp>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, BigSaleImgResp bigSaleImgResp) {
                        //bigSaleImgResp可能为null
                        if (bigSaleImgResp == null || bigSaleImgResp.data == null
                                || bigSaleImgResp.data.itemDetailPromotionBanner == null
                                || bigSaleImgResp.data.itemDetailPromotionBanner.dataList == null
                                || bigSaleImgResp.data.itemDetailPromotionBanner.dataList.size() < 1
                                || bigSaleImgResp.data.itemDetailPromotionBanner.dataList.get(0) == null
                                || TextUtils.isEmpty(bigSaleImgResp.data.itemDetailPromotionBanner.dataList.get(0).renderImage)) {
                            return;
                        }
                        bigSaleBannerData = bigSaleImgResp.data.itemDetailPromotionBanner.dataList.get(0);
                        data.defaultModel.promotionInfo.bigSaleImgUrl = bigSaleBannerData.renderImage;
                        data.defaultModel.promotionInfo.bigSaleRedirectUrl = bigSaleBannerData.redirectUrl;
                        dirty = true;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(ThorException e) {
                    }
                });
    }
}
