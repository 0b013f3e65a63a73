/*
 * Fills the single product-info item at the top of a product detail list: price, promotions,
 * coupons, SKU choice, delivery, instalments, services, rank and banners. setData stores the
 * response sections in fields via bindModel, sets needsRebind and calls notifyDataSetChanged;
 * bindDataViewHolder then runs the bind methods in a fixed order once per flag. setSkuEvent later
 * rebinds the SKU, price and share sections on the cached viewHolder, so setData and a first bind
 * must come first. Taps on the fixed rows reach onClick by view id and mostly open routed dialogs.
 * requestBigSaleImg answers asynchronously, writes banner URLs into the promotion data and sets
 * needsRebind again.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalnelix.android.wdb.goods.util.ItemNameFormatter;
import com.jalnelix.android.wdb.goods.util.GoodsDetailCallback;
import com.jalnelix.android.wdb.goods.util.SkuDialogHelper;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.goods.view.GoodsMemberGuidanceView;
import com.jalnelix.android.wdb.goods.view.GoodsWebView;
import com.jalnelix.android.wdb.goods.view.NewSpaceInstallmentView;
import com.jalnelix.android.wdb.goods.view.SaleGroupRuleTipView;
import com.jalnelix.android.wdb.goods.view.SaleProcessTipView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import melrelor.service.CommentService;

/**
 * 商品信息模块适配器
 */

public class GoodsModuleV2Adapter extends ParallaxRecyclerAdapter implements View.OnClickListener {
    private static final String PRICE_TYPE_SPECIAL = "1";
    private static final String PRICE_TYPE_POINT = "2";
    private static final long DAY_MILLIS = 86400000L;
    /**
     * Remembers whether a calendar reminder is set for a preheat promotion, keyed by item name
     * plus start time and limited to 10 entries. It is static, so every adapter instance shares it
     * and it outlives rebinds. A key that is missing or evicted makes bindPreHeatPromotion query
     * the calendar again.
     */
    private static LruCache<String, Boolean> remindStateCache = new LruCache<>(10);
    /**
     * Gates bindDataViewHolder. setData and the big-sale callback set it; the bind clears it.
     * Later rebinds caused by scrolling or notifyDataSetChanged therefore skip the full bind,
     * which would restart countdowns, send the exposure events again and start another coupon
     * request.
     */
    private boolean needsRebind = false;
    /**
     * Cast to Activity and FragmentActivity in several places (calendar calls, page properties,
     * startActivityForResult, fragment transactions), so it must be an Activity context.
     */
    private Context context;
    /**
     * Read only by checkDiscountVisibility to find the first visible list position.
     */
    private VirtualLayoutManager layoutManager;
    /**
     * Receives the numeric module click codes that onClick and showSkuDialog report.
     */
    private GoodsDetailCallback clickTracker;
    /**
     * Set through setWebView and may be null. The share-assist click loads the share URL only when
     * it is present.
     */
    private GoodsWebView webView;
    private ItemInfoResponse.ItemInfo itemInfo;
    /**
     * The holder from the last full bind. setSkuEvent, showCouponDialog, bindFusionBanner and
     * checkDiscountVisibility work on it, so it is null until the first bindDataViewHolder pass
     * with data.
     */
    private ViewHolder viewHolder;
    /**
     * The current SKU selection from setSkuEvent. bindPrice, the price-text helpers and the tag
     * helpers read its priceType and skuModel to pick between item-level and SKU-level values.
     */
    private SkuEvent skuEvent;

    private ItemInfoResponse.SkuProperties skuProperties;
    /**
     * Display price strings. The item-level fields (originPrice, itemPrice, crossedPrice) are
     * copied in on each full bind. The SKU-level min/max fields are written only by setSkuEvent,
     * which clears them back to empty strings when no SKU model is selected.
     */
    private PriceInfo priceInfo = new PriceInfo();
    private ItemInfoResponse.ShopInfo shopInfo;
    private ItemInfoResponse.PromotionInfo promotionInfo;
    private ItemInfoResponse.DeliveryInfo deliveryInfo;
    private ItemInfoResponse.SellerRule sellerRule;
    private ItemInfoResponse.ConsumerProtect consumerProtect;
    private ItemInfoResponse.MemberGuidance memberGuidance;
    private ItemInfoResponse.ServicePromise servicePromise;
    private ArrayList<ItemInfoResponse.BgCategory> bgCategories;
    private ItemInfoResponse.ItemRankInfo itemRankInfo;
    /**
     * Arguments for the service-guarantee dialog route. bindConsumerProtect fills it. Entries are
     * only ever added or overwritten, never removed, so a value from an earlier bind stays until
     * the same key is written again.
     */
    private Bundle extras = new Bundle();
    /**
     * Returned by getDataCount as the item count of this module. checkDiscountVisibility also uses
     * it as the largest first-visible position that still counts as the discount row being on
     * screen.
     */
    private static final int DEFAULT_SPAN_COUNT = 1;
    /**
     * Set through setOnItemClickListener. checkDiscountVisibility calls it without a null check,
     * so it must be set before that method runs.
     */
    private VisibilityListener visibilityListener;
    /**
     * First banner entry from the big-sale response. Its materialId and materialKey are added to
     * the banner click and exposure events when present.
     */
    private BigSaleImgResp.ItemDetailPromotionBannerData bigSaleBanner;

    /**
     * Once the user expands the sell-point text, it stays true for this adapter, so later binds
     * show the full text with no expand icon.
     */
    private boolean descExpanded = false;

    public GoodsModuleV2Adapter(Context context, GoodsDetailCallback clickTracker, VirtualLayoutManager layoutManager) {
        this.context = context;
        this.clickTracker = clickTracker;
        this.layoutManager = layoutManager;
    }

    public void setWebView(GoodsWebView webView) {
        this.webView = webView;
    }

    /**
     * The whole module is a single view holder, so the data count is always DEFAULT_SPAN_COUNT,
     * which is 1.
     */
    @Override
    public int getDataCount(ParallaxRecyclerAdapter adapter) {
        return DEFAULT_SPAN_COUNT;
    }

    /**
     * Handles the rows that ViewHolder.bindClickListeners registers with this adapter. Each branch
     * matches one view id and returns. An id matched by no branch does nothing here; the
     * instalment row's adapter listener is replaced by its own listener in bindInstalment whenever
     * that row is shown.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 商品名称复制
        if (id == R.id.txt_commodity_name) {
            // Before setData has given an item, the tap is ignored.
            if (itemInfo != null)
                showCopyPopup(view, itemInfo.itemName);
            return;
        }

        // 优惠券
        if (id == R.id.coupon_rl) {
            // The module code is reported before the login check, so a click counts even when
            // login stops it.
            clickTracker.onModuleClick(8);
            // When LoginHelper reports the user is not logged in, the click stops here and no
            // coupon dialog opens.
            if (!LoginHelper.checkLogin(context, null)) {
                return;
            }

            // The debounce comes after the login check, so a second tap during login handling is
            // still filtered before the dialog route.
            if (ClickUtils.isFastClick()) return;
            showCouponDialog();
            return;
        }

        // 分享利得
        if (id == R.id.show_coupon_rl) {
            clickTracker.onModuleClick(12);
            WDUT.commitClickEvent("item_coupon_share");
            if (!LoginHelper.checkLogin(context, null)) {
                return;
            }

            // The share row is visible only when bindShareAssist found a non-empty shareAssists
            // list, so get(0) has an element when this row can be tapped.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(promotionInfo.shareAssists.get(0).shareUrl);
            }
            return;
        }

        // 承接利得
        if (id == R.id.inflate_coupon_rl) {
            // The inflate-coupon row is shown only when promotionInfo.inflateCoupon is non-null,
            // so the tap can read its buyUrl.
            HybridClient.request(AppUtil.getAppContext(), promotionInfo.inflateCoupon.buyUrl);
            return;
        }

        // 规格
        if (id == R.id.sku_rl) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            WDUT.commitClickEvent("item_sku");
            showSkuDialog();
            return;
        }

        // 收货地址
        if (id == R.id.delivery_place_ll) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            openDeliveryAddress();
            WDUT.commitClickEvent("address");
            return;
        }

        // 配送服务
        if (id == R.id.delivery_service_rl) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            showDeliveryServices();
            WDUT.commitClickEvent("address_tag");
            return;
        }

        // 运费
        if (id == R.id.delivery_fee_rl) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            showFreightDialog();
            WDUT.commitClickEvent("freight");
            return;
        }

        // 服务保障.
        if (id == R.id.service_icons_ll) {
            // extras carries the guarantee and service-icon lists that bindConsumerProtect stored,
            // so the dialog shows what the row displayed.
            RouteUtils.route(context, RouteUtils.getRouteURL("goods_service_dialog"), extras);
            WDUT.commitClickEvent("item_service");
            return;
        }

        // 店铺热销.
        if (id == R.id.rank_info_rl) {
            // 防暴力点击
            if (ClickUtils.isFastClick())
                return;
            // itemRankInfo is non-null whenever the rank row is visible, because bindRankInfo
            // hides the row otherwise. buildRankParams and itemRankUrl depend on that.
            TransactionUtil.commitClickEvent("list", buildRankParams());
            HybridClient.request(AppUtil.getAppContext(), itemRankInfo.itemRankUrl);
            return;
        }

        // 商品参数
        if (id == R.id.parameter_rl) {
            // 防暴力点击
            if (ClickUtils.isFastClick())
                return;
            // The parameter dialog receives the same bgCategories list that bindBgCategory joined
            // into the row's text.
            showParameterDialog();
            return;
        }
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        // The ViewHolder constructor looks up every child view and registers this adapter as their
        // click listener, so the inflated layout must contain all the ids used in findViews.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_goods_module_goods_v2_view, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
        // A full bind happens only when data exists and needsRebind is set. The flag is cleared
        // first, so re-entrant notifications during the bind do not trigger a second full pass.
        // Holders of any other type are ignored.
        if (itemInfo != null && needsRebind && holder instanceof ViewHolder) {
            needsRebind = false;

            // Cached for setSkuEvent and the other methods that work on the holder outside a bind
            // call.
            viewHolder = (ViewHolder) holder;

            // A no-op listener makes the root view clickable, so taps on empty parts of the module
            // are consumed by this item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Runs on every full bind, including the one triggered by the big-sale banner
            // callback, so the coupon request can go out more than once per page.
            autoFetchCashCoupon();
            // The item-level prices are copied in before bindPrice reads priceInfo. SKU-level
            // fields keep whatever setSkuEvent last stored.
            priceInfo.originPrice = itemInfo.originPrice;
            priceInfo.itemPrice = itemInfo.itemPrice;
            priceInfo.crossedPrice = itemInfo.crossedPrice;
            // The preheat block is bound before the price block. Both read promotionInfo, and
            // bindPrice may later overwrite several promotionInfo fields with the selected SKU's
            // values.
            bindPreHeatPromotion(viewHolder);
            // skuTags is null here, so buildPriceTags takes its item-level or special-price branch
            // instead of the SKU-tag branches.
            bindPrice(viewHolder, null, itemInfo.pointPriceDesc);
            bindPreSaleProcess(viewHolder, itemInfo.pre_sale_info, sellerRule);
            // Passing false gives the pre-sale delivery text the 6dp top margin instead of 12dp.
            bindTextWithTopMargin(viewHolder.preSellDeliveryText, itemInfo.fullAmountPreSaleDelivery, false);
            bindCrossBorder(viewHolder, itemInfo.crossBorderInfo);
            bindQuantifyInfo(viewHolder, itemInfo.itemQuantifyInfoValue);
            viewHolder.memberGuidanceView.setData(itemInfo.memberGuidance);
            bindActivityTags(viewHolder, itemInfo.tag);
            bindItemName(viewHolder.commodityNameText);
            bindSellPoint(viewHolder, itemInfo.sellPoint);
            bindTicketAndCard(viewHolder);
            bindShareAssist(viewHolder, skuEvent);
            bindBigSaleBanner(viewHolder);
            setCyclePurchasingVisible(viewHolder, itemInfo.periodItem);
            // Binds the SKU row from the field skuEvent, which is null on the first bind and holds
            // the last selection after setSkuEvent.
            bindSku(viewHolder, skuEvent);
            bindDelivery(viewHolder);
            bindInstalment(viewHolder);
            bindBgCategory(viewHolder);
            bindConsumerProtect(viewHolder);
            bindRankInfo(viewHolder);
            // bindFusionBanner works on this.viewHolder, so it must run after the assignment
            // above.
            bindFusionBanner();
        }
    }

    /**
     * Shows the weight-refund row with its title when quantify info exists. A tap opens the
     * description dialog, passing desc under the key "content". Without the info the row is
     * hidden.
     */
    private void bindQuantifyInfo(final ViewHolder holder, final ItemInfoResponse.ItemQuantifyInfoValue itemQuantifyInfoValue) {
        if (itemQuantifyInfoValue != null) {
            holder.weightRefundLayout.setVisibility(View.VISIBLE);
            holder.weightRefundText.setText(itemQuantifyInfoValue.title);
            holder.weightRefundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeightDescDialogInGood weightDescDialogInGood = new WeightDescDialogInGood();
                    Bundle bundle = new Bundle();
                    bundle.putString("content", itemQuantifyInfoValue.desc);
                    weightDescDialogInGood.setArguments(bundle);
                    WeightDescDialogInGood.showDialog(weightDescDialogInGood, v.getContext());
                }
            });
        } else {
            holder.weightRefundLayout.setVisibility(View.GONE);
        }
    }

    private void setCyclePurchasingVisible(ViewHolder holder, boolean isPeriodItem) {
        // Period items show the cycle-purchase row; every other item hides it.
        holder.cyclePurchasingLayout.setVisibility(isPeriodItem ? View.VISIBLE : View.GONE);
    }

    /**
     * 绑定卖点文案，多行时默认折叠为一行
     */
    private void bindSellPoint(final ViewHolder holder, String itemValue) {

        // An empty or null sell point hides the whole row, including the expand icon.
        if (TextUtils.isEmpty(itemValue)) {
            holder.sellPointLayout.setVisibility(View.GONE);
        } else {
            holder.sellPointLayout.setVisibility(View.VISIBLE);
            holder.sellPointText.setText(itemValue);

            // Resets the line cap first, so a one-line fold left by an earlier bind does not cap
            // the line count read below. That count comes from the TextView's current layout, so
            // it is only meaningful once the view has been measured.
            holder.sellPointText.setMaxLines(Integer.MAX_VALUE);
            if (descExpanded) {
                holder.sellPointImage.setVisibility(View.GONE);
            } else {
                // Text longer than one line is folded to a single line with the expand icon. A tap
                // expands it for good by setting descExpanded.
                if (holder.sellPointText.getLineCount() > 1) {
                    holder.sellPointImage.setVisibility(View.VISIBLE);
                    holder.sellPointText.setMaxLines(1);
                    holder.sellPointImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            descExpanded = true;
                            holder.sellPointText.setMaxLines(Integer.MAX_VALUE);
                            holder.sellPointImage.setVisibility(View.GONE);
                            // requestLayout makes the parent re-measure, so the row grows to the
                            // full text height right after expanding.
                            holder.sellPointText.requestLayout();
                        }
                    });
                    // The hit rect is read inside a posted Runnable because the icon's bounds are
                    // only known after layout. Each side grows by 100px; for example, an icon at
                    // left 300, top 10, right 324, bottom 34 becomes 200, -90, 424, 134. The
                    // parent holds a single TouchDelegate, so this replaces any earlier one.
                    final View parent = (View) holder.sellPointImage.getParent();
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            Rect delegateArea = new Rect();
                            holder.sellPointImage.getHitRect(delegateArea);
                            delegateArea.top -= 100; // expand 100px
                            delegateArea.bottom += 100; // expand 100px
                            delegateArea.left -= 100;
                            delegateArea.right += 100;
                            TouchDelegate expandedArea = new TouchDelegate(delegateArea,
                                    holder.sellPointImage);
                            parent.setTouchDelegate(expandedArea);
                        }
                    });
                } else {
                    holder.sellPointImage.setVisibility(View.GONE);
                }
            }
        }
    }

    private void bindCrossBorder(ViewHolder holder, final ItemInfoResponse.CrossBorderInfo crossBorderInfo) {
        // The cross-border row needs a non-empty priceBar; the corner image and the detail entry
        // are then decided separately.
        if (crossBorderInfo != null && !TextUtils.isEmpty(crossBorderInfo.priceBar)) {
            holder.crossBorderLayout.setVisibility(View.VISIBLE);
            holder.crossBorderText.setText(crossBorderInfo.priceBar);

            // 角标图片展示规则是：若有图片url则展示图片，否则不展示
            if (!TextUtils.isEmpty(crossBorderInfo.tagUrl)) {
                holder.crossBorderImage.setVisibility(View.VISIBLE);
                holder.crossBorderImage.load(crossBorderInfo.tagUrl);
            } else {
                holder.crossBorderImage.setVisibility(View.GONE);
            }

            // 入口图片展示规则是：若有详情则展示图片，否则不展示
            if (CollectionUtil.isEmpty(crossBorderInfo.crossBorderInfoValues)) {
                holder.crossBorderTipImage.setVisibility(View.GONE);
                // Clearing the listener keeps a reused row from still opening the tax dialog when
                // the new data has no detail entries.
                holder.crossBorderLayout.setOnClickListener(null);
            } else {
                holder.crossBorderTipImage.setVisibility(View.VISIBLE);
                holder.crossBorderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showTaxDialog reads itemInfo.crossBorderInfo at tap time; this listener
                        // is set only when crossBorderInfoValues was non-empty.
                        showTaxDialog();
                    }
                });
            }
        } else {
            holder.crossBorderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets visibility from the text and applies a 12dp top margin for the first text in a group,
     * or 6dp otherwise. The margin is applied even when the view is gone. The view's layout params
     * must be MarginLayoutParams, or the cast throws.
     */
    private void bindTextWithTopMargin(TextView textView, String text, boolean isFirstText) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if (isFirstText) {
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 12);
        } else {
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 6);
        }
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
    }

    /**
     * Hides the rank row when no rank info is bound. Otherwise it sends an exposure event on every
     * full bind, then fills the title and either a highlighted rank or the subtitle.
     */
    private void bindRankInfo(ViewHolder holder) {
        if (itemRankInfo == null) {
            holder.rankInfoLayout.setVisibility(View.GONE);
            return;
        }

        holder.rankInfoLayout.setVisibility(View.VISIBLE);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setArg1("list").setEventId(2201);
        builder.setArgs(buildRankParams());
        WDUT.commitEvent(builder);

        if (itemRankInfo.itemRankTitle != null) {
            // Before layout getWidth returns 0, so the comparison fails and the weighted width
            // stays. After layout, a title narrower than the view switches it to wrap content so
            // the text sits at the start. The params object is changed in place, so the switch
            // persists across rebinds.
            float titleTextLength = holder.rankContentText.getPaint().measureText(itemRankInfo.itemRankTitle);
            // 如果文字长度没有参与约束的宽度长，则改变宽度.
            if (titleTextLength < holder.rankContentText.getWidth()) {
                LinearLayout.LayoutParams rankLayoutParams = (LinearLayout.LayoutParams) holder.rankContentText.getLayoutParams();
                rankLayoutParams.weight = 0;
                rankLayoutParams.gravity = Gravity.START;
                rankLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.rankContentText.setLayoutParams(rankLayoutParams);
            }
            holder.rankContentText.setText(itemRankInfo.itemRankTitle);
        }
        // A successful rank string returns early, so the subtitle below shows only when rank is
        // null or building the span threw.
        if (itemRankInfo.rank != null) {
            try {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append("第").append(String.valueOf(itemRankInfo.rank)).append("名");
                // The span covers every character between "第" and "名". For rank 5, "第5名" has
                // length 3 and the span [1, 2) covers "5".
                sb.setSpan(new ForegroundColorSpan(0xFFFF1F50), 1, sb.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rankText.setText(sb);
                return;
            } catch (Throwable e) {

            }
        }
        if (itemRankInfo.itemRankSubTitle != null) {
            holder.rankText.setText(itemRankInfo.itemRankSubTitle);
        }

    }

    /**
     * Builds the tracking map shared by the exposure in bindRankInfo and the click in onClick.
     * Only non-null fields are added, so the map can be empty. itemRankInfo itself must be
     * non-null.
     */
    private HashMap<String, String> buildRankParams() {
        HashMap<String, String> params = new HashMap<>();
        if (itemRankInfo.itemRankTitle != null) {
            params.put("itemRankTitle", itemRankInfo.itemRankTitle);
        }
        if (itemRankInfo.rank != null) {
            params.put("rank", itemRankInfo.rank.toString());
        }

        if (itemRankInfo.itemRankUrl != null) {
            params.put("itemRankUrl", itemRankInfo.itemRankUrl);
        }

        if (itemRankInfo.itemRankSubTitle != null) {
            params.put("itemRankSubTitle", itemRankInfo.itemRankSubTitle);
        }

        return params;
    }

    /**
     * Shows the credential banner when the item reports a fusion banner, sending an exposure event
     * and loading bannerPic. A tap routes to bannerRedirectUrl and tracks the click only when that
     * URL is non-empty. setData skips the big-sale request for such items.
     */
    private void bindFusionBanner() {
        if (itemInfo != null && itemInfo.isFusionItemBanner()) {
            HashMap<String, String> asgParam = new HashMap<>();
            asgParam.put("itemId", this.itemInfo.itemId);
            WDUT.trackExposure(asgParam, "item", "digital_banner_click");

            this.viewHolder.credentialLayout.setVisibility(View.VISIBLE);
            this.viewHolder.credentialBannerImage.load(this.itemInfo.fusionItemMaterial.bannerPic);
            this.viewHolder.credentialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(itemInfo.fusionItemMaterial.bannerRedirectUrl)) {
                        RouteUtils.route(AppUtil.getAppContext(), itemInfo.fusionItemMaterial.bannerRedirectUrl);
                        Map<String, Object> commitParam = new HashMap<>(1);
                        commitParam.put("itemId", itemInfo.itemId);
                        WDUT.trackClickEvent("digital_banner_click", commitParam);
                    }
                }
            });
        } else {
            this.viewHolder.credentialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflating with a null parent drops the layout_ attributes of the XML root; the flow layout
     * supplies its own params on addView.
     */
    private View createServiceIcon(ItemInfoResponse.BaseService promiseValue) {
        View serviceIcon = LayoutInflater.from(context).inflate(R.layout.wdb_goods_service_icon_ll, null);
        TextView serviceText = (TextView) serviceIcon.findViewById(R.id.name_txt);
        serviceText.setText(promiseValue.promiseName);
        WdImageView icon = (WdImageView) serviceIcon.findViewById(R.id.img_icon_txt);
        icon.load(R.drawable.wdb_goods_common_service_icon);
        return serviceIcon;
    }

    /**
     * Shows the preheat promotion only when the first list entry has time left before start and a
     * positive price. The price is in cents: 12900 becomes 129.0 before PriceUtil formats it. A
     * "起" suffix marks a price range. The block also wires a calendar reminder toggle.
     */
    private void bindPreHeatPromotion(final ViewHolder holder) {
        if (promotionInfo == null
                || promotionInfo.preHeatPromotionList == null
                || promotionInfo.preHeatPromotionList.size() <= 0) {
            holder.preDiscountLayout.setVisibility(View.GONE);
            return;
        }

        holder.preDiscountLayout.setVisibility(View.VISIBLE);
        final ItemInfoResponse.AppPromotion preheatPromotion = promotionInfo.preHeatPromotionList.get(0);
        if (preheatPromotion.startTimeLeft <= 0 || preheatPromotion.promotionPrice <= 0) {
            holder.preDiscountLayout.setVisibility(View.GONE);
            return;
        }

        // Only the first preheat promotion is displayed; the rest of the list is ignored.
        holder.preTitleText.setText(preheatPromotion.title + ":  ");

        // startTime is epoch milliseconds, which SimpleDateFormat.format accepts as a Number. The
        // pattern gives month, day, hour and minute.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
        String date = sdf.format(preheatPromotion.startTime);
        holder.startTimeText.setText(date + "开抢, 限时");
        SpannableStringBuilder priceTextBuilder = new SpannableStringBuilder();
        SpannableStringBuilder priceSpannable = new SpannableStringBuilder("￥" + PriceUtil.getPriceString(preheatPromotion.promotionPrice / 100.0));
        priceSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")), 0, priceSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        priceTextBuilder.append(priceSpannable);
        // Equal low and high prices show a single price; otherwise "起" is appended to mark the low
        // end of a range.
        if (preheatPromotion.promotionPrice == preheatPromotion.promotionPriceHigh) {
            holder.labelPriceText.setText(priceTextBuilder);
        } else {
            priceTextBuilder.append("起");
            holder.labelPriceText.setText(priceTextBuilder);
        }
        // 需要根据活动开始时间和商品名称设置唯一key
        final String key = itemInfo.itemName + preheatPromotion.startTime;
        // 设置提醒我按钮
        String shareUrl = "";
        try {
            Uri uri;
            if (!TextUtils.isEmpty(itemInfo.itemOriginalShareUrl)) {
                uri = Uri.parse(itemInfo.itemOriginalShareUrl);
            } else {
                uri = Uri.parse(itemInfo.itemShareUrl);
            }
            // Appends calendarWake=1 with "&" when the URL already has a query and "?" otherwise;
            // for example, a URL with query id=5 gets "&calendarWake=1". If parsing throws, for
            // example when both share URLs are null, shareUrl stays the empty string.
            shareUrl = uri.getQueryParameterNames().isEmpty() ? uri.toString() + "?calendarWake=1" : uri.toString() + "&calendarWake=1";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final String finalShareUrl = shareUrl;
        holder.promotionNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label text decides whether a tap adds or deletes the reminder, so
                // the label and remindStateCache must be kept in step.
                if ("提醒我".equals(holder.promotionNotifyText.getText())) {
                    // Uses the same startTime as both start and end of the event, with 5 as the
                    // reminder lead that the success toast describes as five minutes.
                    CalendarUtils.addRemindEvent((Activity) context,
                            itemInfo.itemName,
                            finalShareUrl,
                            preheatPromotion.startTime,
                            preheatPromotion.startTime,
                            5,
                            new CalendarUtils.onCalendarRemindListener() {
                                @Override
                                public void onSuccess() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("remindType", "0");
                                    WDUT.commitClickEvent("remind_discount", params);
                                    if (holder.promotionNotifyText == null) return;
                                    // The toast, the label change and the cache write are posted
                                    // to the view's message queue, so they run on the UI thread
                                    // whatever thread delivers the callback.
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "提醒设置成功，会在活动开始前5分钟通知您");
                                            holder.promotionNotifyText.setText("取消提醒");
                                            remindStateCache.put(key, true);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(CalendarUtils.onCalendarRemindListener.Status status) {
                                    if (holder.promotionNotifyText == null) return;
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "提醒设置失败");
                                        }
                                    });
                                }
                            });
                } else {
                    // Deletion matches on the same title, URL and times used when adding, so
                    // shareUrl must be built the same way as when the event was added.
                    CalendarUtils.deleteRemindEvent((Activity) context,
                            itemInfo.itemName,
                            finalShareUrl,
                            preheatPromotion.startTime,
                            preheatPromotion.startTime,
                            new CalendarUtils.onCalendarRemindListener() {
                                @Override
                                public void onSuccess() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("remindType", "1");
                                    WDUT.commitClickEvent("remind_discount", params);
                                    if (holder.promotionNotifyText == null) return;
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "您已取消提醒");
                                            holder.promotionNotifyText.setText("提醒我");
                                            remindStateCache.put(key, false);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(CalendarUtils.onCalendarRemindListener.Status status) {
                                    if (holder.promotionNotifyText == null) return;
                                    holder.promotionNotifyText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastManager.appDefaultToast(context, "取消收藏失败");
                                        }
                                    });
                                }
                            });
                }
            }
        });
        // 距活动开始超过5分钟才设置提醒状态
        if (preheatPromotion.startTime - System.currentTimeMillis() > 300000) {
            holder.promotionNotifyText.setVisibility(View.VISIBLE);
            // A cached state skips the calendar query, so returning to the page shows the last
            // known state without reading the calendar.
            if (remindStateCache.get(key) != null) {
                if (remindStateCache.get(key)) {
                    holder.promotionNotifyText.setText("取消提醒");
                } else {
                    holder.promotionNotifyText.setText("提醒我");
                }
            } else {
                // Before Android M, calendar permissions are granted at install time. From M on,
                // both read and write must be granted before the calendar is queried; without them
                // the button defaults to "提醒我".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || AppUtil.getAppContext().getPackageManager().checkPermission(
                        Manifest.permission.WRITE_CALENDAR, AppUtil.getAppContext().getPackageName()) == PackageManager.PERMISSION_GRANTED
                        && AppUtil.getAppContext().getPackageManager().checkPermission(
                        Manifest.permission.READ_CALENDAR, AppUtil.getAppContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    // A negative calendar id means no usable calendar was found, so there can be
                    // no matching event.
                    long calID = CalendarUtils.getCalendarId((Activity) context);
                    if (calID < 0) {
                        holder.promotionNotifyText.setText("提醒我");
                        remindStateCache.put(key, false);
                    } else {
                        // A non-empty result URI means an event with this title, URL and times
                        // exists. The answer is cached either way.
                        String uri = CalendarUtils.queryRemindEvent((Activity) context, calID, itemInfo.itemName, shareUrl, preheatPromotion.startTime, preheatPromotion.startTime);
                        if (TextUtils.isEmpty(uri)) {
                            holder.promotionNotifyText.setText("提醒我");
                            remindStateCache.put(key, false);
                        } else {
                            holder.promotionNotifyText.setText("取消提醒");
                            remindStateCache.put(key, true);
                        }
                    }
                } else {
                    holder.promotionNotifyText.setText("提醒我");
                    remindStateCache.put(key, false);
                }
            }
        }
    }

    /**
     * Recomputes the price block. It hides the price views first, then shows the main price,
     * merges the selected SKU's promotion data into itemInfo and promotionInfo, and picks the
     * special-price banner, crossed price and pre-sale styling. Called from the full bind and from
     * setSkuEvent.
     */
    private void bindPrice(ViewHolder holder, List<SkuTag> skuTags, String pointDeductTitle) {
        // 先隐藏价格
        hidePriceViews(holder);

        //生成多价格标签
        buildPriceTags(skuTags, itemInfo.priceTagList, itemInfo.pointPriceTagList);

        //展示商品价格
        holder.priceInfoLayout.setVisibility(View.VISIBLE);
        String price = getDisplayPrice(priceInfo);
        // A range such as "19.90-29.90" shows "19.90" with "起". A string like "19.90-" splits into
        // a single part and is shown whole.
        if (price.contains("-")) {
            String[] split = price.split("-");
            if (split.length > 1) {
                holder.priceText.setPrice(split[0], "起");
            } else {
                holder.priceText.setPrice(price, "");
            }
        } else {
            holder.priceText.setPrice(price, "");
        }

        Long discountPrice = null;
        String discountSufText = "";
        // Values of the selected SKU are written back into itemInfo and promotionInfo. Later
        // reads, such as isSpecialPriceSelected, the coupon dialog and the special-price branches
        // below, see the SKU's data rather than the item's. Without promotionInfo only the
        // itemInfo values are written.
        if (skuEvent != null && skuEvent.skuModel != null && promotionInfo != null) {
            //判断是否显示倒计时
            if (skuEvent.skuModel.limitDiscountInfo != null) {
                // The SKU's countdown is copied into promotionInfo for bindLimitDiscount. A SKU
                // with no limit discount sets endTimeLeft to 0, which hides the countdown.
                if (promotionInfo.limitDiscountInfo == null) {
                    promotionInfo.limitDiscountInfo = new ItemInfoResponse.LimitDiscountInfo();
                }
                promotionInfo.limitDiscountInfo.endTimeLeft = skuEvent.skuModel.limitDiscountInfo.endTimeLeft;
            }
            else if (promotionInfo.limitDiscountInfo != null) {
                promotionInfo.limitDiscountInfo.endTimeLeft = 0;
            }
            //取出所选规格的价格信息
            itemInfo.specialPriceType = skuEvent.skuModel.priceType;
            itemInfo.activityId = skuEvent.skuModel.activityId;
            promotionInfo.preMainPromotionTips = skuEvent.skuModel.preMainPromotionTips;
            promotionInfo.formulaPrice = skuEvent.skuModel.formulaPrice;
            discountPrice = skuEvent.skuModel.mainPrice;
            discountSufText = skuEvent.skuModel.sufMainPromotionTips;
            //取出所选规格的"优惠标签"，显示在优惠券区域
            if (skuEvent.skuModel.promotionTagInfos != null && skuEvent.skuModel.promotionTagInfos.size() > 0) {
                // Only discountPrice, promotionDesc and promotionType are copied from each SKU
                // tag. The activityId, couponId and toolCode fields read by trackPromotionExposure
                // stay unset on these copies.
                ArrayList<ItemInfoResponse.PromotionTag> promotionTagList = new ArrayList<>();
                for (int i = 0; i < skuEvent.skuModel.promotionTagInfos.size(); i++) {
                    PromotionTag promotionTag = skuEvent.skuModel.promotionTagInfos.get(i);
                    ItemInfoResponse.PromotionTag promotionTagInfo = new ItemInfoResponse.PromotionTag();
                    promotionTagInfo.discountPrice = promotionTag.discountPrice;
                    promotionTagInfo.promotionDesc = promotionTag.promotionDesc;
                    promotionTagInfo.promotionType = promotionTag.promotionType;
                    promotionTagList.add(promotionTagInfo);
                }
                promotionInfo.promotionTagInfos = promotionTagList;
            } else {
                promotionInfo.promotionTagInfos = null;
            }
            if (skuEvent.skuModel.discountPriceFormula != null && skuEvent.skuModel.discountPriceFormula.size() > 0) {
                ArrayList<ItemInfoResponse.PromotionTag> promotionTagList = new ArrayList<>();
                for (int i = 0; i < skuEvent.skuModel.discountPriceFormula.size(); i++) {
                    PromotionTag promotionTag = skuEvent.skuModel.discountPriceFormula.get(i);
                    ItemInfoResponse.PromotionTag promotionTagInfo = new ItemInfoResponse.PromotionTag();
                    promotionTagInfo.discountPrice = promotionTag.discountPrice;
                    promotionTagInfo.promotionDesc = promotionTag.promotionDesc;
                    promotionTagInfo.promotionType = promotionTag.promotionType;
                    promotionTagList.add(promotionTagInfo);
                }
                promotionInfo.discountPriceFormula = promotionTagList;
            } else {
                promotionInfo.discountPriceFormula = null;
            }
            promotionInfo.priceMore = skuEvent.skuModel.priceMore;
        } else if (skuEvent != null && skuEvent.skuModel != null) {
            itemInfo.specialPriceType = skuEvent.skuModel.priceType;
            itemInfo.activityId = skuEvent.skuModel.activityId;
        }

        if (promotionInfo != null) {
            // A missing or zero SKU main price falls back to the item-level mainPrice and its
            // suffix text.
            if (discountPrice == null || discountPrice == 0) {
                discountPrice = promotionInfo.mainPrice;
                discountSufText = promotionInfo.sufMainPromotionTips;
            }
            // Prices are cents: 990 becomes 9.9 before formatting. A negative value hides only
            // couponPriceText; preCouponPriceText keeps its previous state.
            if (discountPrice != null && discountPrice >= 0) {
                holder.couponPriceText.setVisibility(View.VISIBLE);
                holder.couponPriceText.setPromotionPrice(PriceUtil.getPriceString(discountPrice / 100.0), discountSufText);
                holder.preCouponPriceText.setVisibility(View.VISIBLE);
                holder.preCouponPriceText.setPromotionPrice(PriceUtil.getPriceString(discountPrice / 100.0), discountSufText);
            } else {
                holder.couponPriceText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(promotionInfo.preMainPromotionTips)) {
                holder.couponContainerLayout.setVisibility(View.VISIBLE);
                holder.preCouponPriceLayout.setVisibility(View.VISIBLE);
                holder.couponPriceTipText.setVisibility(View.VISIBLE);
                holder.preCouponText.setVisibility(View.VISIBLE);
                String svipPriceString = promotionInfo.preMainPromotionTips;
                SpannableStringBuilder spannableString;
                // When the tip ends in a currency sign, only that last character is made bold; for
                // example, in a four-character tip the span covers index 3 to 4.
                if (svipPriceString.endsWith("¥") || svipPriceString.endsWith("￥")) {
                    spannableString = new SpannableStringBuilder(svipPriceString);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.couponPriceTipText.setText(spannableString);
                    holder.preCouponText.setText(spannableString);
                } else {
                    holder.couponPriceTipText.setText(promotionInfo.preMainPromotionTips);
                    holder.preCouponText.setText(promotionInfo.preMainPromotionTips);
                }
                // When priceMore is set, the right arrow opens the same coupon dialog as the
                // coupon row.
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
                holder.preCouponText.setVisibility(View.GONE);
                holder.couponPriceTipText.setVisibility(View.GONE);
                holder.preCouponPriceLayout.setVisibility(View.GONE);
                holder.couponContainerLayout.setVisibility(View.GONE);
            }
            //优惠标签
            if (promotionInfo.promotionTagInfos != null && promotionInfo.promotionTagInfos.size() > 0) {
                holder.couponLayout.setVisibility(View.VISIBLE);
                List<ItemInfoResponse.PromotionTag> promotionTagInfos = promotionInfo.promotionTagInfos;
                // Old tags are removed before the new ones are added, so a rebind does not
                // duplicate them. findViews limits the flow layout to one line.
                holder.couponFlowLayout.removeAllViews();
                for (int i = 0; i < promotionTagInfos.size(); i++) {
                    TextView promotionTagView = new TextView(context);
                    promotionTagView.setGravity(Gravity.CENTER);
                    promotionTagView.setTextColor(Color.parseColor("#FF1F50"));
                    promotionTagView.setTextSize(12);
                    promotionTagView.setIncludeFontPadding(false);
                    promotionTagView.setBackgroundResource(R.drawable.wdb_goods_detail_promotion_rank_bg);
                    promotionTagView.setText(promotionTagInfos.get(i).promotionDesc);
                    holder.couponFlowLayout.addView(promotionTagView);
                }
                trackPromotionExposure(promotionTagInfos);
                // The coupon-row title depends on whether coupons exist. The exposure event below
                // reads that title back from the view.
                if (promotionInfo.coupons != null && promotionInfo.coupons.size() > 0) {
                    holder.couponTitleText.setText("领券");
                } else {
                    holder.couponTitleText.setText("促销");
                }
                HashMap<String, String> promotionTagParams = new HashMap<>();
                promotionTagParams.put("textType", String.valueOf(holder.couponTitleText.getText()));
                WDUT.trackExposure(promotionTagParams, "item", "item_coupon");
            } else {
                holder.couponLayout.setVisibility(View.GONE);
            }
        }
        // Zero width and height specs are MeasureSpec.UNSPECIFIED, so the price view measures at
        // its natural size.
        holder.priceText.measure(0, 0);
        holder.cutDownTimer.setPaintColor(Color.parseColor("#ffffff"));
        holder.cutDownTimer.setRectBgColor(Color.parseColor("#333333"));
        // The price layout must sit inside a FrameLayout. Its top margin is 50dp when a
        // special-price banner is shown above it and 0 otherwise; the change takes effect at the
        // setLayoutParams call below.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.priceInfoLayout.getLayoutParams();
        if (itemInfo.platformPriceType == 1) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(itemInfo.bannerLogo);
            if (itemInfo.platformEndTimeLeft > 0) {
                // Milliseconds to whole hours: 108000000 ms gives 30. Up to 24 hours runs the live
                // timer. Beyond that, bannerDesc is shown if present, or else whole days, e.g. 30
                // / 24 = 1.
                long hour = itemInfo.platformEndTimeLeft / 1000 / 60 / 60;
                if (hour <= 24) {
                    holder.cutDownTimeLayout.setVisibility(View.VISIBLE);
                    holder.cutDownTimer.setVisibility(View.VISIBLE);
                    holder.cutDownDayText.setVisibility(View.GONE);
                    holder.cutDownEndDayText.setVisibility(View.GONE);
                    holder.cutDownTimer.start(itemInfo.platformEndTimeLeft);
                } else if (!TextUtils.isEmpty(itemInfo.bannerDesc)) {
                    holder.cutDownTimeLayout.setVisibility(View.GONE);
                    holder.rightDescText.setVisibility(View.VISIBLE);
                    holder.cutDownDayText.setVisibility(View.GONE);
                    holder.rightDescText.setText(itemInfo.bannerDesc);
                } else {
                    holder.rightDescText.setVisibility(View.GONE);
                    holder.cutDownTimer.setVisibility(View.GONE);
                    holder.cutDownTimeLayout.setVisibility(View.VISIBLE);
                    holder.cutDownDayText.setVisibility(View.VISIBLE);
                    holder.cutDownDayText.setText(hour / 24 + "");
                    holder.cutDownEndDayText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.cutDownTimeLayout.setVisibility(View.GONE);
                holder.rightDescText.setVisibility(View.VISIBLE);
                holder.rightDescText.setText(itemInfo.bannerDesc);
            }
        } else if (itemInfo.specialPriceType == 4) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_new_buyer_bg);
            bindLimitDiscount(holder);
            if (holder.cutDownTimeLayout.getVisibility() == View.GONE) {
                holder.rightDescText.setVisibility(View.VISIBLE);
                holder.rightDescText.setText("新客首单立减");
            }
        } else if (itemInfo.specialPriceType == 2) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_limitdiscount);
            bindLimitDiscount(holder);
        } else if (itemInfo.specialPriceType == 6) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_membersale);
            bindLimitDiscount(holder);
            if (holder.cutDownTimeLayout.getVisibility() == View.GONE) {
                holder.rightDescText.setVisibility(View.VISIBLE);
                holder.rightDescText.setText("会员专享权益");
            }
        } else if (itemInfo.specialPriceType == 12) {
            holder.specialFunctionLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 50);
            holder.discountBgImage.load(R.drawable.wdb_goods_detail_sercertdiscount);
            bindLimitDiscount(holder);
        } else {
            layoutParams.topMargin = AppUtil.DensityUtil.dip2px(context, 0);
            holder.specialFunctionLayout.setVisibility(View.GONE);
        }
        // The combined background is used only when both the special banner and the coupon row are
        // visible, so it depends on both visibility choices made above.
        if (holder.specialFunctionLayout.getVisibility() == View.VISIBLE && holder.couponLayout.getVisibility() == View.VISIBLE) {
            holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_discount_price_bg);
        } else {
            holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_normal_price_bg);
        }
        // The price-label exposure carries activityId when the item or selected SKU has one, and
        // an empty map otherwise.
        if (holder.specialFunctionLayout.getVisibility() == View.VISIBLE) {
            HashMap<String, String> dtParams = new HashMap<>();
            if (!TextUtils.isEmpty(itemInfo.activityId)) {
                dtParams.put("activityId", itemInfo.activityId);
            }
            WDUT.trackExposure(dtParams, "item", "priceLabel");
        }
        holder.priceInfoLayout.setLayoutParams(layoutParams);
        //商品价格旁边的划线价
        if ((itemInfo.specialPriceType != 0
                        && !TextUtils.isEmpty(
                        getDisplayPriceText(priceInfo, itemInfo.specialPriceType != 0))
                || !TextUtils.isEmpty(priceInfo.crossedPrice))) {
            holder.originalPriceText.setVisibility(View.VISIBLE);

            holder.originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.originalPriceText.getPaint().setAntiAlias(true);
            String displayPrice = getDisplayPriceText(priceInfo, itemInfo.specialPriceType != 0);
            // A range is shortened to its low end plus "起", the same rule as for the main price.
            if (displayPrice.contains("-")) {
                String[] split = displayPrice.split("-");
                if (split.length > 1) {
                    holder.originalPriceText.setText(split[0] + "起");
                } else {
                    holder.originalPriceText.setText(displayPrice);
                }
            } else {
                holder.originalPriceText.setText(displayPrice);
            }
        }
        // The conditional operator binds looser than &&, so this reads as (itemInfo, flag and
        // isCrowdfunded all set) ? isCrowdfunded : false, which is true only for crowdfunded
        // items.
        if (itemInfo != null && itemInfo.flag != null && itemInfo.flag.isCrowdfunded ? itemInfo.flag.isCrowdfunded : false) {
            //预售颜色
            holder.priceText.setTextColor(GoodsDetailActivity.preSaleColor);
            holder.discountContainerLayout.setBackgroundResource(R.drawable.wdb_goods_normal_price_bg);
            holder.couponContainerLayout.setVisibility(View.GONE);
            holder.originalPriceText.setVisibility(View.GONE);

            if (itemInfo.pre_sale_info != null && !TextUtils.isEmpty(itemInfo.pre_sale_info.clustersText)) {
                holder.presaleClustersLayout.setVisibility(View.VISIBLE);
                holder.presaleClustersLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The group-rule tip opens only when the seller rule has crowdfunding
                        // text; sellerRule is read at tap time.
                        if (TextUtils.isEmpty(sellerRule.waCrowdfunding)) {
                            return;
                        }
                        SaleGroupRuleTipView.show(context, sellerRule);
                        Map<String, String> params = new HashMap<>();
                        params.put("itemId", itemInfo.itemId);
                        WDUT.commitClickEvent("groupNumber", params);
                    }
                });
                holder.presaleClustersText.setText(itemInfo.pre_sale_info.clustersText);
                holder.presaleClustersText.setTextColor(GoodsDetailActivity.preSaleColor);
                ImageView imageView = (ImageView) holder.presaleClustersLayout.findViewById(R.id.iv_presale_clusters);
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    // A fresh, mutated drawable from the constant state is tinted, so other views
                    // sharing the same drawable resource keep their original color.
                    Drawable temp = DrawableCompat.wrap(drawable.getConstantState().newDrawable().mutate());
                    DrawableCompat.setTint(temp, GoodsDetailActivity.preSaleColor);
                    imageView.setImageDrawable(temp);
                }
            }
        } else {
            // For items that are not crowdfunded, the pre-coupon price row is hidden even if the
            // preMainPromotionTips branch above showed it.
            holder.preCouponPriceLayout.setVisibility(View.GONE);
        }
        holder.installmentView.setData(itemInfo.instalmentPayInfo);
        if (itemInfo.flag != null && itemInfo.flag.isTightStock) {
            holder.tightStockText.setVisibility(View.VISIBLE);
        } else {
            holder.tightStockText.setVisibility(View.GONE);
        }
        // The sold count appears only when the text is non-empty; hidePriceViews hid it at the
        // start.
        if (!TextUtils.isEmpty(itemInfo.sold90Text)) {
            holder.soldOutNumText.setVisibility(View.VISIBLE);
            holder.soldOutNumText.setText(itemInfo.sold90Text);
        }

    }

    /**
     * Shows the pre-sale steps when the rule has a title and image and the step list is non-empty.
     * On the early return the layout's visibility is left unchanged. The list scrolls to the first
     * step whose state is 1: states [2, 1, 0] give position 1, and a list with no such step
     * scrolls to its size.
     */
    private void bindPreSaleProcess(final ViewHolder holder, ItemInfoResponse.PreSaleInfo preSaleInfo, final ItemInfoResponse.SellerRule rule) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleProcessTipView.show((Activity) context, rule);
                Map<String, String> params = new HashMap<>();
                params.put("itemId", itemInfo.itemId);
                WDUT.commitClickEvent("presaleBar", params);
            }
        };
        if (rule == null || TextUtils.isEmpty(rule.title)
                || TextUtils.isEmpty(rule.img)
                || preSaleInfo == null
                || preSaleInfo.preProcessList == null
                || preSaleInfo.preProcessList.isEmpty()) {
            return;
        }

        holder.presaleProcessLayout.setVisibility(View.VISIBLE);
        holder.presaleProcessTipText.setText(rule.title);
        holder.presaleProcessLayout.setOnClickListener(clickListener);
        // The same listener is given to the row and to the step adapter, so tapping a step opens
        // the same tip view as tapping the row.
        PreSaleProcessAdapter preSaleProcessAdapter = new PreSaleProcessAdapter(preSaleInfo.preProcessList, clickListener);
        holder.presaleProcessList.setAdapter(preSaleProcessAdapter);
        int defaultPosition = 0;
        for (ItemInfoResponse.PreProcess preProcess : preSaleInfo.preProcessList) {
            if (preProcess.state == 1) {
                break;
            }
            defaultPosition++;
        }
        holder.presaleProcessList.scrollToPosition(defaultPosition);
    }

    /**
     * 展示限时折扣
     *
     * @param holder
     */
    private void bindLimitDiscount(ViewHolder holder) {
        // Shows the countdown only while the limit discount has time left. Whole days go to the
        // day text and the remainder to the timer: 90000000 ms gives day 1 and a 3600000 ms (one
        // hour) timer. Callers read cutDownTimeLayout's visibility afterwards to decide on
        // fallback text.
        if (promotionInfo != null
                && promotionInfo.limitDiscountInfo != null
                && promotionInfo.limitDiscountInfo.endTimeLeft > 0) {
            holder.cutDownTimeLayout.setVisibility(View.VISIBLE);

            holder.rightDescText.setVisibility(View.GONE);
            //计算倒计时的天数和时分秒毫秒
            long endTimeLeft = promotionInfo.limitDiscountInfo.endTimeLeft;
            long day = endTimeLeft / 86400000;
            long cut = endTimeLeft % 86400000;

            holder.cutDownTimer.start(cut);
            if (day > 0) {
                holder.cutDownDayText.setVisibility(View.VISIBLE);
                holder.cutDownEndDayText.setVisibility(View.VISIBLE);
                holder.cutDownDayText.setText(day + "");
            } else {
                holder.cutDownDayText.setVisibility(View.GONE);
                holder.cutDownEndDayText.setVisibility(View.GONE);
            }
        } else {
            holder.cutDownTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 对商品使用的优惠活动和优惠券进行数据埋点
     *
     * @param promotionTagInfos 优惠活动和优惠券
     */
    private void trackPromotionExposure(List<ItemInfoResponse.PromotionTag> promotionTagInfos) {
        // Each tag is reported once per tag object, because localExposed marks it. activityIds and
        // couponIds are joined with "_". activityIds collects activity ids and coupon ids;
        // couponIds collects tool codes and is sent under "activityName". For example, tags
        // {activityId A1} and {couponId C2, toolCode T} send activityId "A1_C2" and activityName
        // "T".
        if (promotionTagInfos == null || promotionTagInfos.size() == 0) {
            return;
        }
        StringBuilder activityIds = new StringBuilder();
        StringBuilder couponIds = new StringBuilder();
        for (int i = 0; i < promotionTagInfos.size(); i++) {
            if (promotionTagInfos.get(i).localExposed) {
                continue;
            }
            if (!TextUtils.isEmpty(promotionTagInfos.get(i).activityId)) {
                if (activityIds.length() != 0) {
                    activityIds.append("_");
                }
                activityIds.append(promotionTagInfos.get(i).activityId);
            }
            if (!TextUtils.isEmpty(promotionTagInfos.get(i).couponId)) {
                if (activityIds.length() != 0) {
                    activityIds.append("_");
                }
                activityIds.append(promotionTagInfos.get(i).couponId);
            }
            if (!TextUtils.isEmpty(promotionTagInfos.get(i).toolCode)) {
                if (couponIds.length() != 0) {
                    couponIds.append("_");
                }
                couponIds.append(promotionTagInfos.get(i).toolCode);
            }
            promotionTagInfos.get(i).localExposed = true;
        }
        // Tags that were all reported before, or that carry no ids, send no event.
        if (activityIds.length() == 0 && couponIds.length() == 0) {
            return;
        }
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setArg1("priceLabel").setEventId(2201);
        HashMap<String, String> params = new HashMap<>();
        params.put("activityId", activityIds.toString());
        params.put("activityName", couponIds.toString());
        traceBuilder.setArgs(params);
        WDUT.commitEvent(traceBuilder);
    }

    /**
     * Resets the views bindPrice shows only conditionally, so values from an earlier bind do not
     * remain.
     */
    private void hidePriceViews(ViewHolder holder) {
        holder.priceInfoLayout.setVisibility(View.GONE);
        holder.originalPriceText.setVisibility(View.GONE);
        holder.soldOutNumText.setVisibility(View.GONE);
    }

    /**
     * Builds a 12sp text view holding the crossed-price text. It reads itemInfo, so it needs bound
     * data.
     */
    private TextView createPriceTextView() {
        TextView priceTextView = new TextView(context);
        priceTextView.setTextSize(12);
        priceTextView.setTextColor(Color.parseColor("#333333"));
        priceTextView.setText(getDisplayPriceText(priceInfo, itemInfo.specialPriceType != 0));
        return priceTextView;
    }

    private TextView createColoredTextView(int color, int textSize, String content) {
        TextView textView = new TextView(context);
        textView.setTextSize(textSize);
        textView.setTextColor(color);
        textView.setText(content);
        return textView;
    }

    /**
     * Ticket dates are chosen in order: expireDate, then a start–end pair, then start alone with
     * "开始", then end alone with "结束". The ticket part only ever shows views and never hides them.
     * Card info shows when it has labels, a shop name or an address, and the card part can also
     * show ticketInfoLayout.
     */
    private void bindTicketAndCard(ViewHolder holder) {
        if (itemInfo.ticketItemInfo != null) {
            final ItemInfoResponse.TicketItemInfo ticketInfo = itemInfo.ticketItemInfo;
            //时间
            if (!TextUtils.isEmpty(ticketInfo.expireDate)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                holder.ticketFirstTimeText.setText(ticketInfo.expireDate);
            } else {
                if (!TextUtils.isEmpty(ticketInfo.startTime)
                        && !TextUtils.isEmpty(ticketInfo.endTime)) {
                    holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                    holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setText(ticketInfo.startTime);
                    holder.ticketDivideText.setVisibility(View.VISIBLE);
                    holder.ticketSecondTimeText.setVisibility(View.VISIBLE);
                    holder.ticketSecondTimeText.setText(ticketInfo.endTime);
                } else if (!TextUtils.isEmpty(ticketInfo.startTime)) {
                    holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                    holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setText(ticketInfo.startTime + "开始");
                } else if (!TextUtils.isEmpty(ticketInfo.endTime)) {
                    holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                    holder.ticketTimeLayout.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setVisibility(View.VISIBLE);
                    holder.ticketFirstTimeText.setText(ticketInfo.endTime + "结束");
                }
            }

            //位置
            if (!TextUtils.isEmpty(ticketInfo.address)) {
                holder.ticketInfoLayout.setVisibility(View.VISIBLE);
                holder.ticketLocationLayout.setVisibility(View.VISIBLE);
                holder.ticketLocationText.setText(ticketInfo.address);
            }
        }

        if (itemInfo.cardItemInfo != null
                && (itemInfo.cardItemInfo.labels != null && itemInfo.cardItemInfo.labels.size() > 0
                || !TextUtils.isEmpty(itemInfo.cardItemInfo.shopName)
                || !TextUtils.isEmpty(itemInfo.cardItemInfo.shopAddress))) {
            final ItemInfoResponse.CardItemInfo cardInfo = itemInfo.cardItemInfo;
            holder.ticketInfoLayout.setVisibility(View.VISIBLE);
            holder.cardInfoLayout.setVisibility(View.VISIBLE);
            if (cardInfo.labels != null && cardInfo.labels.size() > 0) {
                holder.cardTagsLayout.setVisibility(View.VISIBLE);
                // Labels are rebuilt from scratch, with 3dp padding left and right on each.
                holder.cardTagsLayout.removeAllViews();
                for (int i = 0; i < cardInfo.labels.size(); i++) {
                    TextView labelTextView = new TextView(holder.itemView.getContext());
                    labelTextView.setText(cardInfo.labels.get(i));
                    labelTextView.setTextColor(Color.parseColor("#FF1F50"));
                    labelTextView.setTextSize(10);
                    labelTextView.setBackgroundResource(R.drawable.wdb_goods_bg_coupon_rank_icon);
                    labelTextView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3), 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3), 0);
                    holder.cardTagsLayout.addView(labelTextView);
                }
            } else {
                holder.cardTagsLayout.setVisibility(View.GONE);
            }
            // The shop block starts hidden and becomes visible only when a name or an address is
            // present.
            holder.cardShopInfoLayout.setVisibility(View.GONE);
            holder.cardShopInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name and address are joined with no separator before copying.
                    AppUtil.copyToClipboard(cardInfo.shopName + cardInfo.shopAddress);
                    ToastManager.appDefaultToast(v.getContext(), "已复制到剪贴板");
                }
            });
            ViewGroup.LayoutParams layoutParams = holder.cardShopInfoLayout.getLayoutParams();
            // Width is the screen width minus 12dp on each side. With a 1080px screen at density 3
            // that is 1080 - 72 = 1008px, and the minimum height below is 1008 * 60 / 351 = 172px
            // after integer division.
            layoutParams.width = AppUtil.getScreenWidth(AppUtil.getAppContext()) - (AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12) * 2);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.cardShopInfoLayout.setLayoutParams(layoutParams);
            //最小高度按宽高比 351 : 60 计算
            holder.cardShopInfoLayout.setMinimumHeight(layoutParams.width * 60 / 351);
            if (!TextUtils.isEmpty(cardInfo.shopName)) {
                holder.cardShopInfoLayout.setVisibility(View.VISIBLE);
                holder.cardShopNameText.setVisibility(View.VISIBLE);
                holder.cardShopNameText.setText(cardInfo.shopName);
            } else {
                holder.cardShopNameText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(cardInfo.shopAddress)) {
                holder.cardShopInfoLayout.setVisibility(View.VISIBLE);
                holder.cardShopAddressText.setVisibility(View.VISIBLE);
                holder.cardShopAddressText.setText(cardInfo.shopAddress);
            } else {
                holder.cardShopAddressText.setVisibility(View.GONE);
            }
        } else {
            holder.cardInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads deliveryInfo without a null check, so it must be set. When blockSuccess is false the
     * whole delivery block is hidden; the true branch never sets deliveryLayout visible, so it
     * keeps its earlier visibility. The fee row is bound in both cases.
     */
    private void bindDelivery(ViewHolder holder) {
        if (deliveryInfo.blockSuccess) {
            //寄件地址
            holder.deliveryPlaceLayout.setVisibility(View.GONE);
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
            //收货地址
            if (deliveryInfo.chosedAddress != null && !TextUtils.isEmpty(deliveryInfo.chosedAddress.addressStr)) {
                holder.deliveryPlaceLayout.setVisibility(View.VISIBLE);
                holder.receivePlaceText.setText(deliveryInfo.chosedAddress.addressStr);
            } else {
                holder.receivePlaceText.setText("");
            }
            //配送时效
            if (TextUtils.isEmpty(deliveryInfo.deliveryTimePromise)
                    && TextUtils.isEmpty(deliveryInfo.buyerAreaLimitText)
                    && TextUtils.isEmpty(deliveryInfo.timelinesInfoHighlight)) {
                holder.deliveryTimeText.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(deliveryInfo.buyerAreaLimitText)) {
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
            //配送服务
            if (deliveryInfo.deliveryServices != null && deliveryInfo.deliveryServices.size() > 0) {
                holder.deliveryServiceLayout.setVisibility(View.VISIBLE);
                holder.deliveryServiceContent.removeAllViews();
                // A single service of type 1 shows its desc with its first service string; type 3
                // shows a count of pickup addresses; any other type adds nothing. With two or more
                // services, only the first two become tags.
                if (deliveryInfo.deliveryServices.size() == 1) {
                    if (deliveryInfo.deliveryServices.get(0).type == 1) {
                        holder.deliveryServiceContent.addView(createPromotionItem(deliveryInfo.deliveryServices.get(0).desc,
                                deliveryInfo.deliveryServices.get(0).services.get(0)));
                    } else if (deliveryInfo.deliveryServices.get(0).type == 3) {
                        holder.deliveryServiceContent.addView(createPromotionItem(deliveryInfo.deliveryServices.get(0).desc,
                                "共" + deliveryInfo.deliveryServices.get(0).addressList.size() + "个门店提货地址"));
                    }
                } else {
                    for (int i = 0; i < 2; i++) {
                        holder.deliveryServiceContent.addView(createServiceTag(deliveryInfo.deliveryServices.get(i).desc));
                    }
                }
            } else {
                holder.deliveryServiceLayout.setVisibility(View.GONE);
            }
        } else {
            holder.deliveryLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(deliveryInfo.expressPostageDesc)) {
            holder.deliveryFeeLayout.setVisibility(View.VISIBLE);
            holder.deliveryFeeText.setText(deliveryInfo.expressPostageDesc);
            if ((deliveryInfo.postageInfosNew != null && deliveryInfo.postageInfosNew.size() > 0)
                    || !TextUtils.isEmpty(deliveryInfo.expressFeeDesc)) {
                // The arrow is made INVISIBLE rather than GONE, so the fee text keeps its position
                // whether or not a detail dialog is available.
                holder.deliveryFeeArrowImage.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryFeeArrowImage.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.deliveryFeeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the instalment row when the seller allows instalments, a title exists and showSpace is
     * 0. Tapping opens uniteUrl and tracks the click; an exposure listener tracks display; the
     * title, memo and button text are added as page properties.
     */
    private void bindInstalment(ViewHolder holder) {
        final ItemInfoResponse.InstalmentPayInfo instalmentPayInfo = itemInfo.instalmentPayInfo;
        if (!itemInfo.sellerCloseInstallment
                && instalmentPayInfo != null
                && !TextUtils.isEmpty(instalmentPayInfo.title)
                && instalmentPayInfo.showSpace == 0) {
            holder.instalmentLayout.setVisibility(View.VISIBLE);
            holder.instalmentTitleText.setText(instalmentPayInfo.title);
            holder.instalmentContentText.setText(instalmentPayInfo.uniteMemo);
            holder.instalmentButtonText.setText(instalmentPayInfo.uniteButtonName);
            if (!TextUtils.isEmpty(instalmentPayInfo.uniteUrl)) {
                holder.instalmentArrowImage.setVisibility(View.VISIBLE);
            } else {
                holder.instalmentArrowImage.setVisibility(View.INVISIBLE);
            }
            // This listener replaces the adapter listener set in bindClickListeners, which has no
            // branch for this row.
            holder.instalmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(AppUtil.getAppContext(), instalmentPayInfo.uniteUrl);
                    Map<String, String> params = new HashMap<>();
                    params.put("url", instalmentPayInfo.uniteUrl);
                    params.put("content", instalmentPayInfo.uniteMemo);
                    params.put("position", "0");
                    WDUT.commitClickEvent("instalmentBanner", params);
                }
            });
            holder.instalmentLayout.setOnExposeListener(new ExposeRelativeLayout.OnExposeListener() {
                @Override
                public void onExpose() {
                    TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201).setArg1("instalmentBanner");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", instalmentPayInfo.uniteUrl);
                    params.put("content", instalmentPayInfo.uniteMemo);
                    params.put("position", "0");
                    traceBuilder.setArgs(params);
                    WDUT.commitEvent(traceBuilder);
                }
            });
            HashMap<String, String> pageProperty = new HashMap<>();
            pageProperty.put("content", instalmentPayInfo.title);
            pageProperty.put("copywriting", instalmentPayInfo.uniteMemo);
            pageProperty.put("buyButtonText", instalmentPayInfo.uniteButtonName);
            WDUT.appendPageProperty((Activity) context, pageProperty);
        } else {
            holder.instalmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Parameter names are joined with single spaces: [A, B, C] becomes "A B C".
     */
    private void bindBgCategory(ViewHolder holder) {
        if (bgCategories != null && bgCategories.size() > 0) {
            holder.parameterLayout.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bgCategories.size(); i++) {
                if (i != 0) {
                    sb.append(" ");
                }
                sb.append(bgCategories.get(i).propertyName);
            }

            holder.parameterText.setText(sb);
        } else {
            holder.parameterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the service area when guarantee entries or common service promises exist. Guarantees
     * show an optional logo and one icon each. Common services show at most three icons, and the
     * arrow shows only when there are no guarantees. Both lists are stored in extras for the
     * service dialog.
     */
    private void bindConsumerProtect(ViewHolder holder) {
        boolean hasProtect = consumerProtect != null
                && consumerProtect.protects != null
                && consumerProtect.protects.size() > 0;
        boolean hasCommonService = servicePromise != null
                && servicePromise.supportPromises != null
                && servicePromise.supportPromises.size() > 0;
        if (!hasProtect && !hasCommonService) {
            holder.serviceIconsLayout.setVisibility(View.GONE);
        } else {
            holder.serviceIconsLayout.setVisibility(View.VISIBLE);

            if (hasProtect) {
                holder.protectContentLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(consumerProtect.logoUrl)) {
                    holder.protectLogoImage.setVisibility(View.GONE);
                } else {
                    holder.protectLogoImage.setVisibility(View.VISIBLE);
                    holder.protectLogoImage.setResizeDownload(false);
                    // The aspect ratio is read from the image URL path, with the given default
                    // when the path carries none.
                    float ratio = WdImageUrl.from(consumerProtect.logoUrl).getRatioInPath(4.769231f);
                    holder.protectLogoImage.setAspectRatio(ratio);
                    holder.protectLogoImage.load(consumerProtect.logoUrl);
                }

                holder.protectIconsFlow.removeAllViews();
                holder.protectIconsFlow.setVisibility(View.VISIBLE);
                for (int i = 0; i < consumerProtect.protects.size(); i++) {
                    holder.protectIconsFlow.addView(createProtectIcon(consumerProtect.protects.get(i)));
                }

                extras.putSerializable(ServiceDetailDialogInGood.WDGUARANTEE, consumerProtect);
            } else {
                holder.protectContentLayout.setVisibility(View.GONE);
            }

            if (hasCommonService) {
                holder.commonContentLayout.setVisibility(View.VISIBLE);

                if (hasProtect) {
                    holder.commonArrowImage.setVisibility(View.GONE);
                } else {
                    holder.commonArrowImage.setVisibility(View.VISIBLE);
                }

                holder.commonIconsFlow.removeAllViews();
                int maxIS = 3;
                ArrayList<ItemInfoResponse.BaseService> serviceIcons = servicePromise.supportPromises;
                // Entries whose promiseType is "partner_direct_sales" are skipped and raise the
                // limit by one, so they do not use up one of the three icon slots. For [A,
                // partner, B, C, D] the icons are A, B, C.
                for (int i = 0; i < maxIS && i < servicePromise.supportPromises.size(); i++) {
                    if ("partner_direct_sales".equals(servicePromise.supportPromises.get(i).promiseType)) {
                        maxIS += 1;
                    } else {
                        holder.commonIconsFlow.addView(createServiceIcon(servicePromise.supportPromises.get(i)));
                    }
                }
                extras.putSerializable(ServiceDetailDialogInGood.SERVICE_ICONS, serviceIcons);
            } else {
                holder.commonContentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one guarantee icon, showing only the promise name.
     */
    private View createProtectIcon(ItemInfoResponse.BaseService promiseValue) {
        View protectIcon = LayoutInflater.from(context).inflate(R.layout.wdb_goods_protect_icon_ll, null);
        TextView nameText = (TextView) protectIcon.findViewById(R.id.name_txt);
        nameText.setText(promiseValue.promiseName);
        return protectIcon;
    }

    /**
     * A selected SKU shows "已选" with its title and count, e.g. title "Red" and 2 gives "Red;2件".
     * Without a selection the row prompts for a choice and shows the SKU count, unless the buy
     * limit status is 1, which hides it. A single-SKU item shows that SKU as already chosen.
     */
    private void bindSku(ViewHolder holder, SkuEvent event) {
        if (event != null && event.skuModel != null) {
            holder.skuLayout.setVisibility(View.VISIBLE);
            holder.skuTitleText.setText("已选");
            holder.skuContentText.setText(event.skuModel.skuTitle + ";" + event.skuNum + "件");
            holder.skuTagsLayout.setVisibility(View.GONE);
        } else if (skuProperties != null
                && skuProperties.sku != null
                && !skuProperties.sku.isEmpty()) {
            if (itemInfo.buyLimitInfo != null && itemInfo.buyLimitInfo.limitStatus == 1) {
                holder.skuLayout.setVisibility(View.GONE);
            } else {
                holder.skuLayout.setVisibility(View.VISIBLE);
                holder.skuContentText.setText("请选择分类");
                holder.skuTagsLayout.setVisibility(View.VISIBLE);
                holder.skuCountTagText.setText("共" + skuProperties.skuCount + "个分类可选");
                holder.firstSkuTagText.setText(skuProperties.skuShowName);

                if (skuProperties.sku.size() == 1) {
                    ItemInfoResponse.Sku sku = skuProperties.sku.get(0);
                    holder.skuTitleText.setText("已选");
                    holder.skuContentText.setText(sku.title);
                    holder.skuTagsLayout.setVisibility(View.GONE);
                }
            }
        } else {
            holder.skuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the share-assist and inflate-coupon rows and reports whether the discount area is
     * visible as a page property. When promotionInfo exists but neither row applies,
     * discountLayout keeps its earlier visibility, and that value is what gets reported.
     */
    private void bindShareAssist(ViewHolder holder, SkuEvent skuEvent) {
        HashMap<String, String> params = new HashMap<>();
        // The discount block is hidden when promotionInfo is null. The else branch reads
        // promotionInfo directly.
        if (promotionInfo == null) {
            holder.discountLayout.setVisibility(View.GONE);
        } else {
            //分享诱导内容
            if (promotionInfo.shareAssists != null
                    && promotionInfo.shareAssists.size() > 0
                    && promotionInfo.shareAssists.get(0) != null
                    && (promotionInfo.shareAssists.get(0).assistNum != null || promotionInfo.shareAssists.get(0).reduce != null)) {
                ItemInfoResponse.ShareAssist shareAssist = promotionInfo.shareAssists.get(0);
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.showCouponLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Missing counts fall back to generic text. For assistNum 3 the text reads
                // "分享3人助力即可领取". reduce is in cents: 500 becomes 5.0 before PriceUtil formats it,
                // and "元" follows in the accent color.
                if (shareAssist.assistNum == null) {
                    builder.append("邀请指定人数助力即可领取");
                } else {
                    builder.append("分享").append(shareAssist.assistNum + "人").append("助力即可领取");
                }
                if (shareAssist.reduce == null) {
                    builder.append("特定优惠券");
                } else {
                    SpannableStringBuilder reduceBuilder = new SpannableStringBuilder(PriceUtil.getPriceString(shareAssist.reduce / 100.0) + "元");
                    reduceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")), 0, reduceBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.append(reduceBuilder);
                    if (!TextUtils.isEmpty(shareAssist.assistType)) {
                        builder.append(shareAssist.assistType);
                    }
                }
                holder.showCouponText.setText(builder);
            } else {
                holder.showCouponLayout.setVisibility(View.GONE);
            }
            //承接利得
            if (promotionInfo.inflateCoupon != null) {
                holder.discountLayout.setVisibility(View.VISIBLE);
                holder.inflateCouponLayout.setVisibility(View.VISIBLE);
                StringBuilder builder1 = new StringBuilder();
                // The null check is part of the loop condition, so a null title list leaves the
                // text empty. Titles are joined with a full-width comma.
                for (int i = 0; promotionInfo.inflateCoupon.couponTitleList != null
                        && i < promotionInfo.inflateCoupon.couponTitleList.size(); i++) {
                    if (builder1.length() > 0) {
                        builder1.append("，");
                    }
                    builder1.append(promotionInfo.inflateCoupon.couponTitleList.get(i));
                }
                holder.inflateCouponText.setText(builder1);
            } else {
                holder.inflateCouponLayout.setVisibility(View.GONE);
            }
        }
        if (holder.discountLayout.getVisibility() == View.VISIBLE) {
            params.put("discountArea", "1");
        } else {
            params.put("discountArea", "0");
        }
        WDUT.appendPageProperty((Activity) context, params);
    }

    /**
     * Shows the big-sale banner when its image URL is set, either from the response or from the
     * async big-sale request. An exposure event is sent on each full bind. A tap tracks and opens
     * the redirect URL and does nothing when that URL is empty.
     */
    private void bindBigSaleBanner(ViewHolder holder) {
        if (promotionInfo != null
                && !TextUtils.isEmpty(promotionInfo.bigSaleImgUrl)) {
            holder.bigSaleBannerImage.setVisibility(View.VISIBLE);
            holder.bigSaleBannerImage.load(promotionInfo.bigSaleImgUrl);
            holder.bigSaleBannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(promotionInfo.bigSaleRedirectUrl)) {
                        return;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("url", promotionInfo.bigSaleRedirectUrl);
                    params.put("actionName", "rs_banner");
                    if (bigSaleBanner != null) {
                        params.put("materialId", bigSaleBanner.materialId);
                        params.put("materialKey", bigSaleBanner.materialKey);
                    }
                    WDUT.commitClickEvent("banner", params);
                    HybridClient.request(v.getContext(), promotionInfo.bigSaleRedirectUrl);
                }
            });
            TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
            HashMap<String, String> params = new HashMap<>();
            params.put("url", promotionInfo.bigSaleRedirectUrl);
            params.put("actionName", "rs_banner");
            if (bigSaleBanner != null) {
                params.put("materialId", bigSaleBanner.materialId);
                params.put("materialKey", bigSaleBanner.materialKey);
            }
            traceBuilder.setEventId(2201);
            traceBuilder.setArgs(params);
            traceBuilder.setArg1("banner");
            WDUT.commitEvent(traceBuilder);
        } else {
            holder.bigSaleBannerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A plain linear helper is enough because the module contributes a single item to the
        // virtual layout.
        return new LinearLayoutHelper();
    }

    /**
     * Holds the module's views. The constructor looks them up first and then registers the adapter
     * as their click listener, so every view used in bindClickListeners must be found before it
     * runs. It is an inner class so it can reach the adapter's context.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        //预售显示
        TextView preSellDeliveryText;
        //颜值好物
        LinearLayout easeChooseLayout;
        WDImageView easeChooseImage;
        TextView easeChooseText;

        // 商品名称
        public TextView commodityNameText;
        //卖点
        public LinearLayout sellPointLayout;
        public ImageView sellPointImage;
        public TextView sellPointText;
        //税费文案
        public LinearLayout crossBorderLayout;
        public TextView crossBorderText;
        public ImageView crossBorderTipImage;
        public WDImageView crossBorderImage;
        public LinearLayout weightRefundLayout;
        public TextView weightRefundText;
        public GoodsMemberGuidanceView memberGuidanceView;
        //门票
        public LinearLayout ticketInfoLayout;
        public LinearLayout ticketTimeLayout;//空容器
        public TextView ticketFirstTimeText;
        public TextView ticketDivideText;
        public LinearLayout preDiscountLayout;
        public TextView ticketSecondTimeText;
        public LinearLayout ticketLocationLayout;//空容器
        public TextView ticketLocationText;
        //卡券
        public LinearLayout cardInfoLayout;
        public LinearLayout cardTagsLayout;//空容器，动态设置标签
        //可复制
        public FrameLayout cardShopInfoLayout;
        public LinearLayout cardShopInfoContainer;
        public TextView cardShopNameText;
        public TextView cardShopAddressText;

        //福利
        public LinearLayout discountLayout;
        public LinearLayout extraLinearLayout;
        //券内容区
        public RelativeLayout couponLayout;
        public TextView couponTitleText;
        public FloatLayout couponFlowLayout;
        public RelativeLayout showCouponLayout;
        public TextView showCouponText;
        public RelativeLayout inflateCouponLayout;
        public TextView inflateCouponText;
        public RelativeLayout extraRelativeLayout;
        public LinearLayout extraLayoutTwo;
        public TextView extraTitleText;
        public TextView extraContentText;
        public TextView extraButtonText;
        //大促预热卡
        public WdImageView bigSaleBannerImage;
        public LinearLayout cyclePurchasingLayout;

        // 规格标签
        public RelativeLayout skuLayout;
        // 规格标题
        public TextView skuTitleText;
        // 规格内容
        public TextView skuContentText;
        //规格标签
        public RelativeLayout skuTagsLayout;
        //首个规格标签
        public TextView firstSkuTagText;
        //规格数量标签
        public TextView skuCountTagText;

        // 配送标签
        public RelativeLayout deliveryLayout;
        // 地点
        public LinearLayout deliveryPlaceLayout;
        public ImageView postPlaceImage;
        public TextView postPlaceText;
        public TextView receivePlaceText;
        // 时效
        public TextView deliveryTimeText;
        // 配送服务
        public RelativeLayout deliveryServiceLayout;
        //配送服务列表
        public LinearLayout deliveryServiceContent;
        // 运费
        public RelativeLayout deliveryFeeLayout;
        public ImageView deliveryFeeArrowImage;
        public TextView deliveryFeeText;

        // 分期标签
        public ExposeRelativeLayout instalmentLayout;
        public TextView instalmentTitleText;
        public TextView instalmentContentText;
        public TextView instalmentButtonText;
        public ImageView instalmentArrowImage;

        // 产品参数
        public RelativeLayout parameterLayout;
        public TextView parameterText;

        // 服务详情
        public LinearLayout serviceIconsLayout;
        //店铺保障
        public LinearLayout protectContentLayout;
        public WdImageView protectLogoImage;
        public FlowLayout protectIconsFlow;
        //常用服务
        public LinearLayout commonContentLayout;
        public ImageView commonArrowImage;
        public FlowLayout commonIconsFlow;

        //商品热销
        public RelativeLayout rankInfoLayout;
        public TextView rankContentText;
        public TextView rankText;
        public LinearLayout credentialLayout;
        public WdImageView credentialBannerImage;
        public TextView preTitleText;
        public TextView labelPriceText;
        public TextView startTimeText;
        public TextView promotionNotifyText;
        public LinearLayout priceInfoLayout;
        public ViewGroup priceLayout;
        public PriceTextView priceText;
        public TextView originalPriceText;
        public TextView soldOutNumText;
        public LinearLayout presaleProcessLayout;
        public LinearLayout presaleProcessTipLayout;
        public TextView presaleProcessTipText;
        public RecyclerView presaleProcessList;
        public LinearLayout presaleClustersLayout;
        public TextView presaleClustersText;
        public PriceTextView couponPriceText;
        public PriceTextView preCouponPriceText;
        public TextView couponPriceTipText;
        public TextView preCouponText;
        public ImageView rightArrowImage;
        public LinearLayout couponContainerLayout;
        public LinearLayout preCouponPriceLayout;
        public WdImageView discountBgImage;
        public LinearLayout discountContainerLayout;
        public NewSpaceInstallmentView installmentView;
        public RelativeLayout specialFunctionLayout;
        public LinearLayout cutDownTimeLayout;
        public TextView cutDownDayText;
        public TextView cutDownEndDayText;
        public CountDownTimeInPromotionTextView cutDownTimer;
        public TextView rightDescText;
        public TextView tightStockText;

        public ViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
            bindClickListeners();
        }

        /**
         * Registers the adapter's onClick for the fixed rows. Row-specific listeners set in bind
         * methods replace these.
         */
        private void bindClickListeners() {
            commodityNameText.setOnClickListener(GoodsModuleV2Adapter.this);
            couponLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            showCouponLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            inflateCouponLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            deliveryPlaceLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            deliveryServiceLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            deliveryFeeLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            instalmentLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            parameterLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            skuLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            serviceIconsLayout.setOnClickListener(GoodsModuleV2Adapter.this);
            rankInfoLayout.setOnClickListener(GoodsModuleV2Adapter.this);
        }

        /**
         * Looks up every child view. The pre-sale step list gets its horizontal layout manager and
         * overlap decoration here, once per holder, so binds only need to swap the adapter. The
         * coupon flow is limited to one line and both service flows to a single line.
         */
        private void findViews(View itemView) {
            preDiscountLayout = (LinearLayout) itemView.findViewById(R.id.rl_pre_discount_label);
            preTitleText = (TextView) itemView.findViewById(R.id.pre_title_tv);
            labelPriceText = (TextView) itemView.findViewById(R.id.label_price_tv);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_start_time);
            promotionNotifyText = (TextView) itemView.findViewById(R.id.tv_promotion_notify);
            priceInfoLayout = (LinearLayout) itemView.findViewById(R.id.price_info_ll);
            priceLayout = (ViewGroup) itemView.findViewById(R.id.price_ll);
            priceText = (PriceTextView) itemView.findViewById(R.id.price_tv);
            originalPriceText = (TextView) itemView.findViewById(R.id.price_line_original_price_tv);
            installmentView = (NewSpaceInstallmentView) itemView.findViewById(R.id.new_space_installment_view);
            couponPriceText = (PriceTextView) itemView.findViewById(R.id.coupon_price_tv);
            couponPriceTipText = (TextView) itemView.findViewById(R.id.coupon_price_tip_tv);
            discountBgImage = (WdImageView) itemView.findViewById(R.id.discount_bg);
            couponContainerLayout = (LinearLayout) itemView.findViewById(R.id.coupon_container_ll);
            preCouponPriceLayout = (LinearLayout) itemView.findViewById(R.id.ll_pre_coupon_price);
            preCouponPriceText = (PriceTextView) itemView.findViewById(R.id.tv_pre_coupon_price);
            preCouponText = (TextView) itemView.findViewById(R.id.tv_pre_coupon_txt);
            rightArrowImage = (ImageView) itemView.findViewById(R.id.right_arrow_iv);
            specialFunctionLayout = (RelativeLayout) itemView.findViewById(R.id.special_function_rl);
            cutDownTimeLayout = (LinearLayout) itemView.findViewById(R.id.cut_down_time_ll);
            cutDownDayText = (TextView) itemView.findViewById(R.id.cut_down_time_day_tv);
            cutDownEndDayText = (TextView) itemView.findViewById(R.id.cut_down_end_day_tv);
            cutDownTimer = (CountDownTimeInPromotionTextView) itemView.findViewById(R.id.cut_down_time);
            rightDescText = (TextView) itemView.findViewById(R.id.right_des_tv);
            tightStockText = (TextView) itemView.findViewById(R.id.tight_stock_tv);
            soldOutNumText = (TextView) itemView.findViewById(R.id.price_line_sold_out_num);
            presaleProcessLayout = (LinearLayout) itemView.findViewById(R.id.ll_presale_process_view);
            presaleProcessTipLayout = (LinearLayout) itemView.findViewById(R.id.ll_presale_process_tip);
            presaleProcessTipText = (TextView) itemView.findViewById(R.id.tv_presale_process_tip);
            presaleProcessList = (RecyclerView) itemView.findViewById(R.id.recycler_presale_process);
            presaleProcessList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            presaleProcessList.addItemDecoration(new PreSaleProcessAdapter.OverlapItemDecoration());
            VIcon vIcon = (VIcon) itemView.findViewById(R.id.vi_presale_process_tip);
            vIcon.setIconData("&#xe771;");
            vIcon.setSize(12);

            vIcon.setColor(Color.parseColor("#ff999999"));

            //预售团详情
            presaleClustersLayout = (LinearLayout) itemView.findViewById(R.id.ll_presale_clusters);
            presaleClustersText = (TextView) itemView.findViewById(R.id.tv_presale_clusters);
            discountContainerLayout = (LinearLayout) itemView.findViewById(R.id.discount_container_ll);
            preSellDeliveryText = (TextView) itemView.findViewById(R.id.pre_sell_delivery_time_tv);
            easeChooseLayout = (LinearLayout) itemView.findViewById(R.id.ease_choose_ll);
            easeChooseImage = (WDImageView) itemView.findViewById(R.id.ease_choose_img);
            easeChooseText = (TextView) itemView.findViewById(R.id.ease_choose_tv);

            commodityNameText = (TextView) itemView.findViewById(R.id.txt_commodity_name);

            sellPointLayout = (LinearLayout) itemView.findViewById(R.id.sell_point_ll);
            sellPointImage = (ImageView) itemView.findViewById(R.id.sell_point_img);
            sellPointText = (TextView) itemView.findViewById(R.id.sell_point_tv);

            crossBorderLayout = (LinearLayout) itemView.findViewById(R.id.cross_board_tax_ll);
            crossBorderText = (TextView) itemView.findViewById(R.id.cross_board_tax_tv);
            crossBorderTipImage = (ImageView) itemView.findViewById(R.id.cross_board_image_tip);
            crossBorderImage = (WDImageView) itemView.findViewById(R.id.cross_board_tax_img);

            weightRefundLayout = (LinearLayout) itemView.findViewById(R.id.weight_refund_ll);
            weightRefundText = (TextView) itemView.findViewById(R.id.weight_refund_tv);

            memberGuidanceView = (GoodsMemberGuidanceView) itemView.findViewById(R.id.member_guidance_view);

            //门票
            ticketInfoLayout = (LinearLayout) itemView.findViewById(R.id.ticket_info_ll);
            ticketTimeLayout = (LinearLayout) itemView.findViewById(R.id.ticket_time_ll);
            ticketFirstTimeText = (TextView) itemView.findViewById(R.id.ticket_first_time);
            ticketSecondTimeText = (TextView) itemView.findViewById(R.id.ticket_second_time);
            ticketDivideText = (TextView) itemView.findViewById(R.id.ticket_divide_line);
            ticketLocationLayout = (LinearLayout) itemView.findViewById(R.id.ticket_location_ll);
            ticketLocationText = (TextView) itemView.findViewById(R.id.ticket_location_tv);

            //卡券
            cardInfoLayout = (LinearLayout) itemView.findViewById(R.id.card_info_ll);
            cardTagsLayout = (LinearLayout) itemView.findViewById(R.id.card_tags_ll);
            cardShopInfoLayout = (FrameLayout) itemView.findViewById(R.id.card_shop_info_fl);
            cardShopInfoContainer = (LinearLayout) itemView.findViewById(R.id.card_shop_info_ll);
            cardShopNameText = (TextView) itemView.findViewById(R.id.card_shop_name_tv);
            cardShopAddressText = (TextView) itemView.findViewById(R.id.card_shop_address_tv);

            //福利
            discountLayout = (LinearLayout) itemView.findViewById(R.id.discount_ll);
            couponLayout = (RelativeLayout) itemView.findViewById(R.id.coupon_rl);
            couponTitleText = (TextView) itemView.findViewById(R.id.coupon_title_tv);
            couponFlowLayout = (FloatLayout) itemView.findViewById(R.id.coupon_ll);
            couponFlowLayout.setMaxLines(1);
            showCouponLayout = (RelativeLayout) itemView.findViewById(R.id.show_coupon_rl);
            showCouponText = (TextView) itemView.findViewById(R.id.show_coupon_content_tv);
            inflateCouponLayout = (RelativeLayout) itemView.findViewById(R.id.inflate_coupon_rl);
            inflateCouponText = (TextView) itemView.findViewById(R.id.inflate_coupon_content_tv);
            bigSaleBannerImage = (WdImageView) itemView.findViewById(R.id.big_sale_banner);
            cyclePurchasingLayout = (LinearLayout) itemView.findViewById(R.id.cycle_purchasing_ll);

            // 规格标签
            skuLayout = (RelativeLayout) itemView.findViewById(R.id.sku_rl);
            skuTitleText = (TextView) itemView.findViewById(R.id.sku_title_tv);
            skuContentText = (TextView) itemView.findViewById(R.id.sku_content_tv);
            skuTagsLayout = (RelativeLayout) itemView.findViewById(R.id.sku_tags_rl);
            firstSkuTagText = (TextView) itemView.findViewById(R.id.first_sku_tag);
            skuCountTagText = (TextView) itemView.findViewById(R.id.sku_count_tag);

            // 配送标签
            deliveryLayout = (RelativeLayout) itemView.findViewById(R.id.delivery_rl);
            // 地点
            deliveryPlaceLayout = (LinearLayout) itemView.findViewById(R.id.delivery_place_ll);
            postPlaceImage = (ImageView) itemView.findViewById(R.id.post_place_img);
            postPlaceText = (TextView) itemView.findViewById(R.id.post_place_tv);
            receivePlaceText = (TextView) itemView.findViewById(R.id.receive_place_tv);
            // 时效
            deliveryTimeText = (TextView) itemView.findViewById(R.id.delivery_time_tv);
            // 配送服务
            deliveryServiceLayout = (RelativeLayout) itemView.findViewById(R.id.delivery_service_rl);
            deliveryServiceContent = (LinearLayout) itemView.findViewById(R.id.delivery_service_content);
            // 运费
            deliveryFeeLayout = (RelativeLayout) itemView.findViewById(R.id.delivery_fee_rl);
            deliveryFeeArrowImage = (ImageView) itemView.findViewById(R.id.delivery_fee_arrow_img);
            deliveryFeeText = (TextView) itemView.findViewById(R.id.delivery_fee_content_tv);

            // 分期标签
            instalmentLayout = (ExposeRelativeLayout) itemView.findViewById(R.id.instalment_rl);
            instalmentTitleText = (TextView) itemView.findViewById(R.id.instalment_title_tv);
            instalmentContentText = (TextView) itemView.findViewById(R.id.instalment_content_tv);
            instalmentButtonText = (TextView) itemView.findViewById(R.id.instalment_btn_tv);
            instalmentArrowImage = (ImageView) itemView.findViewById(R.id.instalment_arrow_img);

            // 产品参数
            parameterLayout = (RelativeLayout) itemView.findViewById(R.id.parameter_rl);
            parameterText = (TextView) itemView.findViewById(R.id.parameter_content_tv);

            // 服务详情
            serviceIconsLayout = (LinearLayout) itemView.findViewById(R.id.service_icons_ll);
            //店铺保障
            protectContentLayout = (LinearLayout) itemView.findViewById(R.id.protect_content_ll);
            protectLogoImage = (WdImageView) itemView.findViewById(R.id.protect_logo_img);
            protectIconsFlow = (FlowLayout) itemView.findViewById(R.id.protect_icons_fl);
            protectIconsFlow.setSingleLine(true);

            //常用服务
            commonContentLayout = (LinearLayout) itemView.findViewById(R.id.common_content_ll);
            commonArrowImage = (ImageView) itemView.findViewById(R.id.common_arrow_img);
            commonIconsFlow = (FlowLayout) itemView.findViewById(R.id.common_icons_fl);
            commonIconsFlow.setSingleLine(true);

            //商品热销
            rankInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rank_info_rl);
            rankContentText = (TextView) itemView.findViewById(R.id.rank_content_tv);
            rankText = (TextView) itemView.findViewById(R.id.rank_tv);

            credentialLayout = (LinearLayout) itemView.findViewById(R.id.layout_credential);
            credentialBannerImage = (WdImageView) itemView.findViewById(R.id.iv_credential_banner);
        }
    }

    /**
     * Opens the coupon dialog with the shop, item, promotions, discount formula and the original
     * price. Any exception while filling the bundle, including one from a null viewHolder before
     * the first bind, is reported as an event and the dialog still opens with what was put so far.
     */
    private void showCouponDialog() {
        Bundle bundle = new Bundle();
        try {
            if (viewHolder.couponLayout.getVisibility() == View.VISIBLE
                    && !TextUtils.isEmpty(viewHolder.couponTitleText.getText())) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("textType", String.valueOf(viewHolder.couponTitleText.getText()));
                WDUT.trackClickEvent("item_coupon", params);
            }
            if (shopInfo != null) {
                bundle.putString("shopId", shopInfo.shopId);
                ArrayList<String> itemIds = new ArrayList<>();
                itemIds.add(itemInfo.itemId);
                bundle.putStringArrayList("itemIds", itemIds);
                bundle.putString("source", "itemDetail");
            }
            if (promotionInfo != null && promotionInfo.appPromotionList != null) {
                bundle.putSerializable("promotion", promotionInfo.appPromotionList);
            }

            if (promotionInfo != null && promotionInfo.discountPriceFormula != null) {
                bundle.putSerializable("discountPriceFormula", promotionInfo.discountPriceFormula);
            }

            // formulaPrice is in cents, so 1990 becomes 19.9 before formatting.
            if (promotionInfo != null && promotionInfo.formulaPrice != null && promotionInfo.formulaPrice >= 0) {
                bundle.putString("formulaPrice", PriceUtil.getPriceString(promotionInfo.formulaPrice / 100.0));
                bundle.putString("sufMainPromotionTips", promotionInfo.sufMainPromotionTips);
            }

            // The origin price is used when set, otherwise the display price. Only the half-width
            // "¥" is stripped. A range keeps its low end plus "起": "19.90-29.90" becomes "19.90起".
            String orgPrice = getOriginPriceText(priceInfo);
            if (TextUtils.isEmpty(orgPrice)) {
                orgPrice = getDisplayPrice(priceInfo);
            }

            if (orgPrice.contains("¥")) {
                orgPrice = orgPrice.replace("¥", "");
            }

            if (orgPrice.contains("-")) {
                String[] split = orgPrice.split("-");
                if (split.length > 1) {
                    bundle.putString("orgPrice", split[0] + "起");
                } else {
                    bundle.putString("orgPrice", orgPrice);
                }
            } else {
                bundle.putString("orgPrice", orgPrice);
            }
        } catch (Exception e) {
            Map<String, Object> params = new HashMap<>();
            params.put("Exception", e.getMessage());
            WDUT.trackEvent(new UTEventInfo.Builder()
                            .setEventId(9999)
                            .setArg1("item_showCouponDialog_ex")
                            .setArgs(params)
                            .build()
            );
        }

        RouteUtils.route(context, RouteUtils.getRouteURL("goods_favorable_dialog"), bundle);
    }

    /**
     * Opens the promotion dialog with the app promotion list; promotionInfo must be non-null.
     */
    private void showPromotionDialog() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", promotionInfo.appPromotionList);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_promotion_dialog"), bundle);
    }

    /**
     * Picks the SKU dialog type: "2" when the cart is hidden, "1" for future-sold items, "0"
     * otherwise. It reports the click and opens the dialog, passing unfetched coupons only when
     * the list is non-empty. promotionInfo is read without a null check, so it must be bound.
     */
    private void showSkuDialog() {
        if (itemInfo == null) {
            return;
        }
        String type;
        if (!itemInfo.showCart) {
            type = "2";
        } else if (itemInfo.flag != null && itemInfo.flag.isFutureSold) {
            type = "1";
        } else {
            type = "0";
        }
        clickTracker.onModuleClick(7);
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemInfo.itemId);
        WDUT.commitClickEvent("sku_into", params);
        boolean hasSku = skuProperties != null && skuProperties.sku != null;
        if (promotionInfo.unFetchedCoupons != null && promotionInfo.unFetchedCoupons.size() > 0) {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId,
                    type,
                    hasSku,
                    skuEvent,
                    itemInfo.flag != null && itemInfo.flag.isPointItem && !TextUtils.isEmpty(itemInfo.pointPriceDesc),
                    itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment,
                    promotionInfo.unFetchedCoupons,
                    itemInfo.sourceWfr, itemInfo.saleFloorLimit > 1, itemInfo.periodItem);
        } else {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId,
                    type,
                    hasSku,
                    skuEvent,
                    itemInfo.flag != null && itemInfo.flag.isPointItem && !TextUtils.isEmpty(itemInfo.pointPriceDesc),
                    itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment,
                    null,
                    itemInfo.sourceWfr, itemInfo.saleFloorLimit > 1, itemInfo.periodItem);
        }
    }

    /**
     * 打开收货地址
     */
    public void openDeliveryAddress() {
        // Without delivery data nothing opens. The chosen address is handed over, and the result
        // comes back to the hosting Activity's onActivityResult under request code 1000.
        if (deliveryInfo == null) {
            return;
        }

        Intent intent = new Intent(context, DeliveryAddressDialogActivity.class);
        intent.putExtra("buyer_address", deliveryInfo.chosedAddress);
        ((Activity) context).startActivityForResult(intent, 1000);
    }

    /**
     * deliveryInfo must be non-null; an empty or missing service list opens nothing.
     */
    private void showDeliveryServices() {
        if (deliveryInfo.deliveryServices == null || deliveryInfo.deliveryServices.size() == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("deliveryServices", deliveryInfo.deliveryServices);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_delivery_service_dialog"), bundle);
    }

    /**
     * Opens the freight dialog only when there is a postage list or a fee description, the same
     * condition under which bindDelivery shows the arrow.
     */
    private void showFreightDialog() {
        if (deliveryInfo != null
                && ((deliveryInfo.postageInfosNew != null && deliveryInfo.postageInfosNew.size() > 0)
                || !TextUtils.isEmpty(deliveryInfo.expressFeeDesc))) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("post_info", deliveryInfo.postageInfosNew);
            bundle.putString("express_fee_desc", deliveryInfo.expressFeeDesc);
            RouteUtils.route(context, RouteUtils.getRouteURL("goods_freight_dialog"), bundle);
        }

    }

    /**
     * Reachable only from the listener set when crossBorderInfoValues is non-empty.
     */
    private void showTaxDialog() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("cross_board_info", itemInfo.crossBorderInfo.crossBorderInfoValues);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_tax_dialog"), bundle);
    }

    private void showParameterDialog() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("parameter_info", bgCategories);
        RouteUtils.route(context, RouteUtils.getRouteURL("goods_parameter_dialog"), bundle);
    }

    /**
     * For logged-in buyers whose cash-coupon tips report t0Buyer without hasAppCommonCoupon,
     * requests automatic cash coupons. On a non-empty result it shows a dialog for the first
     * coupon. Once the coupon is fetched, a cash red packet entry is appended to appPromotionList.
     * needsRebind is not set there, so the notify does not run a full bind; the entry is seen by
     * the next coupon dialog.
     */
    @Deprecated
    private void autoFetchCashCoupon() {
        final ItemInfoResponse.CashCouponTips info = itemInfo.cashCouponTips;
        if (WdLogin.getInstance().isLogin() && info != null && info.t0Buyer && !info.hasAppCommonCoupon) {
            //已登录且为T+0买家
            AutoFetchCashCouponRequest request = new AutoFetchCashCouponRequest();
            request.channel = "native";
            request.page = "newBuyer";
            ThorManager.getInstance().getService(CommentService.class).autoFetchCashCoupon(request, new ThorCallback() {
                @Override
                public void onSuccess(ThorStatus thorStatus, Object o) {
                    final AutoFetchCashCouponResponse response = (AutoFetchCashCouponResponse) o;
                    if (response.cashCouponFetchList != null && response.cashCouponFetchList.size() > 0) {
                        AutoFetchCouponDialog dialog = new AutoFetchCouponDialog();
                        dialog.setOnFetchListener(new AutoFetchCouponDialog.OnFetchListener() {
                            @Override
                            public void onFetched() {
                                if (promotionInfo.appPromotionList != null) {
                                    ItemInfoResponse.AppPromotion appPromotion = new ItemInfoResponse.AppPromotion();
                                    appPromotion.title = "现金红包";
                                    appPromotion.content = response.cashCouponFetchList.get(0).tipsText;
                                    promotionInfo.appPromotionList.add(appPromotion);
                                } else {
                                    promotionInfo.appPromotionList = new ArrayList<ItemInfoResponse.AppPromotion>();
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
                        dialog.setArguments(bundle);
                        // showFragment does not add a second dialog while one with the same class
                        // tag is attached, so repeated binds do not stack dialogs.
                        showFragment(dialog);
                    }
                }

                @Override
                public void onFailure(ThorException e) {
                }
            });
        }
    }

    /**
     * Hides the row first, then shows it for tags of type 1. When several tags have type 1, the
     * last one's image and text win. The image ratio defaults to 38/9 when the URL path gives
     * none.
     */
    private void bindActivityTags(ViewHolder holder, List<ItemInfoResponse.ActivityTag> tag) {
        holder.easeChooseLayout.setVisibility(View.GONE);
        if (tag == null || tag.size() == 0) {
            return;
        }
        for (int i = 0; i < tag.size(); i++) {
            //颜值精选
            if (tag.get(i).type == 1) {
                holder.easeChooseLayout.setVisibility(View.VISIBLE);
                float ratio = WdImageUrl.from(tag.get(i).smallIcon).getRatioInPath(38f / 9);
                holder.easeChooseImage.setAspectRatio(ratio);
                holder.easeChooseImage.load(tag.get(i).smallIcon);
                holder.easeChooseText.setText(tag.get(i).tagDesc);
            }
        }
    }

    /**
     * Puts an optional icon before the formatted item name. The icon is purpleCardLimitUrl if set,
     * otherwise the first tag's icon unless that tag is type 1, which bindActivityTags shows
     * elsewhere. The first character of "图 " is replaced by the image span, and the space after it
     * is stretched 2x to form a gap. install runs after setText, once the span is in the text.
     */
    private void bindItemName(final TextView commodityNameTextView) {
        if (itemInfo == null)
            return;
        String path = null;
        if (!TextUtils.isEmpty(itemInfo.purpleCardLimitUrl)) {
            path = itemInfo.purpleCardLimitUrl;

        } else {
            if (itemInfo.tag != null && !itemInfo.tag.isEmpty() && itemInfo.tag.get(0) != null && itemInfo.tag.get(0).type != 1)
                path = itemInfo.tag.get(0).smallIcon;
        }
        String formatName = ItemNameFormatter.format(itemInfo.itemName);
        if (!TextUtils.isEmpty(formatName)) {

            if (TextUtils.isEmpty(path)) {
                commodityNameTextView.setText(formatName);
            } else {
                WDBImageSpan imageSpan = WDBImageSpan.with(commodityNameTextView).setVerticalAlignment(102).build();
                imageSpan.load(Uri.parse(path));
                StringBuilder ss = new StringBuilder("图 ").append(formatName);
                SpannableString sp = new SpannableString(ss);
                sp.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ScaleXSpan(2f), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commodityNameTextView.setText(sp);
                imageSpan.install();
            }
        } else {
            if (TextUtils.isEmpty(path)) {
                commodityNameTextView.setText("");
            } else {
                WDBImageSpan imageSpan = WDBImageSpan.with(commodityNameTextView).setVerticalAlignment(102).build();
                imageSpan.load(Uri.parse(path));
                StringBuilder ss = new StringBuilder("图 ");
                SpannableString sp = new SpannableString(ss);
                sp.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(new ScaleXSpan(2f), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commodityNameTextView.setText(sp);
                imageSpan.install();
            }
        }
    }

    /**
     * Callbacks that checkDiscountVisibility uses to report whether the discount area is on
     * screen.
     */
    public interface VisibilityListener {
        void onVisible();

        void onHidden();
    }

    /**
     * Null responses or responses without a default model are ignored. Otherwise the sections are
     * stored, a full bind is scheduled and, unless the item uses the fusion banner, the big-sale
     * image request is sent. bindModel dereferences itemInfo, so the default model must contain
     * one.
     */
    public void setData(ItemInfoResponse response) {
        if (response == null || response.defaultModel == null) {
            return;
        }
        bindModel(response.defaultModel);
        needsRebind = true;
        this.notifyDataSetChanged();

        boolean hasCW = itemInfo != null && itemInfo.isFusionItemBanner();


        if (!hasCW) {
            requestBigSaleImg(itemInfo.itemId, response);
        }
    }

    /**
     * Shows a copy popup centered above the tapped view. With a view 300 wide and 40 high and a
     * popup 120 by 50, xOff is 150 - 60 = 90 and the y offset is -(50 + 40) = -90, which lifts it
     * from below the view to above it. The background drawable lets outside touches dismiss it on
     * older platforms.
     */
    private void showCopyPopup(View view, final String content) {
        View popView = LayoutInflater.from(context).inflate(R.layout.wdb_goods_copy_background, null, false);
        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.copyToClipboard(content);
                popupWindow.dismiss();
            }
        });
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int xOff = view.getWidth() / 2 - popView.getMeasuredWidth() / 2;
        popupWindow.showAsDropDown(view, xOff,
                -(popView.getMeasuredHeight() + view.getHeight()));
    }

    /**
     * Inflates one delivery-service row with a name and content text.
     */
    private View createPromotionItem(String name, String content) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.wdb_goods_promotion_item, null);
        TextView nameText = (TextView) layout.findViewById(R.id.tv_promotion_name);
        TextView contentText = (TextView) layout.findViewById(R.id.tv_promotion_content);
        nameText.setText(name);
        contentText.setText(content);
        return layout;
    }

    /**
     * Builds a small tag for the multi-service case in bindDelivery.
     */
    private View createServiceTag(String tag) {
        TextView serviceTextView = new TextView(context);
        serviceTextView.setBackgroundResource(R.drawable.wdb_goods_services_btn_bg);
        serviceTextView.setTextColor(Color.parseColor("#FF1F50"));
        serviceTextView.setTextSize(11);
        serviceTextView.setText(tag);
        return serviceTextView;
    }

    /**
     * Returns false when the item has no flag. Otherwise it is true when the item's
     * specialPriceType is 1 and the SKU selection is absent or not priceType "1", or when the
     * selection has priceType "2".
     */
    private boolean isSpecialPriceSelected() {
        boolean isValidSpecialPrice = false;
        if (itemInfo.flag != null) {
            if (itemInfo.specialPriceType == 1
                    && (skuEvent == null || !"1".equals(skuEvent.priceType))) {
                isValidSpecialPrice = true;
            } else if (skuEvent != null && "2".equals(skuEvent.priceType)) {
                isValidSpecialPrice = true;
            }
        }
        return isValidSpecialPrice;
    }

    /**
     * The tag is the fragment class's toString, so only one dialog of a class is attached at a
     * time. commitAllowingStateLoss avoids an exception when this runs after the activity has
     * saved its state.
     */
    private void showFragment(DialogFragment fragment) {
        if (!fragment.isAdded()) {
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            if (manager.findFragmentByTag(fragment.getClass().toString()) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(fragment, fragment.getClass().toString());
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Formatted price strings shared by the price helpers. Empty strings and nulls both count as
     * absent, because every reader uses TextUtils checks.
     */
    private static class PriceInfo {
        String pointPriceMin;
        String pointPriceMax;
        String originPrice;
        String itemPrice;
        String skuPriceMin;
        String skuPriceMax;
        String discountPriceMin;
        String discountPriceMax;
        String limitNumText;
        String crossedPrice;
    }

    /**
     * Picks the main price text. Without point or discount prices it uses itemPrice, switching to
     * itemInfo.originPrice for SKU priceType "1" on a fixed special price, or to the point price
     * for priceType "2". With them, it uses the point range for priceType "2" and the discount
     * range otherwise. Equal min and max give one value, e.g. "9.90"; different ones give
     * "9.90-12.90".
     */
    private String getDisplayPrice(PriceInfo priceInfo) {
        String price = priceInfo.itemPrice;
        String discountPriceMin = priceInfo.discountPriceMin;
        String discountPriceMax = priceInfo.discountPriceMax;
        String pointPriceMin = priceInfo.pointPriceMin;
        String pointPriceMax = priceInfo.pointPriceMax;
        String displayPrice;

        if (TextUtils.isEmpty(pointPriceMin) && TextUtils.isEmpty(discountPriceMin)) {
            if (skuEvent != null && "1".equals(skuEvent.priceType)) {
                if (isSpecialPriceFixed()) {
                    displayPrice = itemInfo.originPrice;
                } else {
                    displayPrice = price;
                }
            } else if (skuEvent != null && "2".equals(skuEvent.priceType)) {
                if (itemInfo.pointPrice != null) {
                    displayPrice = itemInfo.pointPrice.price;
                } else {
                    displayPrice = "";
                }
            } else {
                displayPrice = price;
            }
        } else {
            if (skuEvent != null && "2".equals(skuEvent.priceType)) {
                if (!TextUtils.equals(pointPriceMin, pointPriceMax)) {
                    displayPrice = pointPriceMin + "-" + pointPriceMax;
                } else {
                    displayPrice = pointPriceMin;
                }
            } else {
                if (!TextUtils.equals(discountPriceMin, discountPriceMax)) {
                    displayPrice = discountPriceMin + "-" + discountPriceMax;
                } else {
                    displayPrice = discountPriceMin;
                }
            }
        }
        return displayPrice;
    }

    /**
     * Requests the promotion banner for this item. A valid first entry with a render image is kept
     * in bigSaleBanner, and its image and redirect URLs are written into
     * response.defaultModel.promotionInfo. That is the same object bindModel stored, so the next
     * bind sees them. needsRebind makes that bind a full one. Failures are ignored.
     */
    private void requestBigSaleImg(final String itemId, final ItemInfoResponse response) {
        BigSaleImgReq req = new BigSaleImgReq();
        BigSaleImgReq.BehaviorExtend behaviorExtend = new BigSaleImgReq.BehaviorExtend();
        behaviorExtend.itemId = itemId;
        BigSaleImgReq.ExhibitBehaviorParam exhibitBehaviorParam = new BigSaleImgReq.ExhibitBehaviorParam();
        exhibitBehaviorParam.behaviorExtend = behaviorExtend;
        req.exhibitBehaviorParam = exhibitBehaviorParam;
        ThorManager.getInstance().getService(CommentService.class).getBigSaleImg(req, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                final BigSaleImgResp resp = (BigSaleImgResp) o;
                if (resp == null
                        || resp.data == null
                        || resp.data.itemDetailPromotionBanner == null
                        || resp.data.itemDetailPromotionBanner.dataList == null
                        || resp.data.itemDetailPromotionBanner.dataList.size() < 1
                        || resp.data.itemDetailPromotionBanner.dataList.get(0) == null
                        || TextUtils.isEmpty(resp.data.itemDetailPromotionBanner.dataList.get(0).renderImage)) {
                    return;
                }
                bigSaleBanner = resp.data.itemDetailPromotionBanner.dataList.get(0);
                response.defaultModel.promotionInfo.bigSaleImgUrl = bigSaleBanner.renderImage;
                response.defaultModel.promotionInfo.bigSaleRedirectUrl = bigSaleBanner.redirectUrl;

                needsRebind = true;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(ThorException e) {

            }
        });
    }

    /**
     * True only for point items whose selected SKU does not have priceType "1".
     */
    private boolean isPointDeductShown() {
        boolean isShown = true;
        if (itemInfo.flag != null && itemInfo.flag.isPointItem) {
            if (skuEvent != null && "1".equals(skuEvent.priceType)) {
                isShown = false;
            } else {
                isShown = true;
            }
        } else {
            isShown = false;
        }
        return isShown;
    }

    /**
     * Returns the crossed-out price text. When no price list is shown it is just crossedPrice. A
     * SKU price that differs from the main display price is shown with the currency prefix, e.g.
     * min and max "29.90" against a display price of "19.90" give the prefix plus "29.90". Failing
     * that, an origin price that differs from the display price is used, and crossedPrice
     * otherwise.
     */
    private String getDisplayPriceText(PriceInfo priceInfo, boolean isPriceListShowing) {
        String originPrice = priceInfo.originPrice;
        String minSkuPrice = priceInfo.skuPriceMin;
        String maxSkuPrice = priceInfo.skuPriceMax;
        if (!isPriceListShowing) {
            return priceInfo.crossedPrice;
        }
        if (!TextUtils.isEmpty(minSkuPrice)) {
            if (!TextUtils.isEmpty(minSkuPrice)
                    && !TextUtils.isEmpty(maxSkuPrice)) {
                String displaySkuPrice = "";
                if (minSkuPrice.equals(maxSkuPrice)) {
                    displaySkuPrice = minSkuPrice;
                } else {
                    displaySkuPrice = minSkuPrice + "-" + maxSkuPrice;
                }
                if (!displaySkuPrice.equals(getDisplayPrice(priceInfo))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(context.getString(R.string.wdb_goods_rmb));
                    stringBuilder.append(minSkuPrice);
                    if (maxSkuPrice != null && !TextUtils.equals(minSkuPrice, maxSkuPrice)) {
                        stringBuilder.append("-");
                        stringBuilder.append(maxSkuPrice);
                    }

                    return stringBuilder.toString();
                } else {
                    return priceInfo.crossedPrice;
                }
            } else {
                return priceInfo.crossedPrice;
            }
        } else if (!TextUtils.isEmpty(originPrice)
                && !originPrice.equals(getDisplayPrice(priceInfo))) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(context.getString(R.string.wdb_goods_rmb)).append(originPrice);
            return spannableString.toString();
        } else {
            return priceInfo.crossedPrice;
        }

    }

    /**
     * Returns the SKU price or range when a selection supplied one, otherwise the item's origin
     * price; showCouponDialog uses it for the dialog's orgPrice.
     */
    private String getOriginPriceText(PriceInfo priceInfo) {
        String originPrice = priceInfo.originPrice;
        String minSkuPrice = priceInfo.skuPriceMin;
        String maxSkuPrice = priceInfo.skuPriceMax;
        if (TextUtils.isEmpty(minSkuPrice)) {
            return originPrice;
        } else {
            if (!TextUtils.isEmpty(minSkuPrice)
                    && !TextUtils.isEmpty(maxSkuPrice)) {
                String newPrice;
                if (minSkuPrice.equals(maxSkuPrice)) {
                    newPrice = minSkuPrice;
                } else {
                    newPrice = minSkuPrice + "-" + maxSkuPrice;
                }
                return newPrice;
            } else {
                return originPrice;
            }
        }
    }

    /**
     * Builds the price tag list from the point tags for SKU priceType "2", from the SKU tags when
     * any are given, from the point tags when a special price is selected, and from the item tags
     * otherwise. The point-tag branches tolerate a null list and return an empty one.
     */
    private List<ItemInfoResponse.PriceTag> buildPriceTags(List<SkuTag> skuTagList, List<ItemInfoResponse.PriceTag> priceTagList, List<ItemInfoResponse.PointPriceTag> pointPriceTagList) {
        if (skuTagList != null && skuEvent != null && "2".equals(skuEvent.priceType)) {
            List<ItemInfoResponse.PriceTag> priceTagInfoList = new ArrayList<>();
            for (int i = 0; pointPriceTagList != null && i < pointPriceTagList.size(); i++) {
                ItemInfoResponse.PriceTag priceTagInfo = new ItemInfoResponse.PriceTag();
                priceTagInfo.showType = pointPriceTagList.get(i).showType;
                priceTagInfo.tagLogo = pointPriceTagList.get(i).tagLogo;
                priceTagInfo.tagText = pointPriceTagList.get(i).tagText;
                priceTagInfo.tagType = pointPriceTagList.get(i).tagType;
                priceTagInfoList.add(priceTagInfo);
            }
            return priceTagInfoList;
        } else if (skuTagList != null) {
            List<ItemInfoResponse.PriceTag> priceTagInfoList = new ArrayList<>();
            for (int i = 0; i < skuTagList.size(); i++) {
                ItemInfoResponse.PriceTag priceTagInfo = new ItemInfoResponse.PriceTag();
                priceTagInfo.showType = skuTagList.get(i).showType;
                priceTagInfo.tagLogo = skuTagList.get(i).tagIcon;
                priceTagInfo.tagText = skuTagList.get(i).tagName;
                priceTagInfo.tagType = skuTagList.get(i).tagType;
                priceTagInfoList.add(priceTagInfo);
            }
            return priceTagInfoList;
        } else if (isSpecialPriceSelected()) {
            List<ItemInfoResponse.PriceTag> priceTagInfoList = new ArrayList<>();
            for (int i = 0; pointPriceTagList != null && i < pointPriceTagList.size(); i++) {
                ItemInfoResponse.PriceTag priceTagInfo = new ItemInfoResponse.PriceTag();
                priceTagInfo.showType = pointPriceTagList.get(i).showType;
                priceTagInfo.tagLogo = pointPriceTagList.get(i).tagLogo;
                priceTagInfo.tagText = pointPriceTagList.get(i).tagText;
                priceTagInfo.tagType = pointPriceTagList.get(i).tagType;
                priceTagInfoList.add(priceTagInfo);
            }
            return priceTagInfoList;
        } else {
            return priceTagList;
        }

    }

    private boolean isSpecialPriceFixed() {
        // A specialPriceType of 1 makes getDisplayPrice show the origin price for SKU priceType
        // "1".
        return itemInfo.specialPriceType == 1;
    }

    /**
     * Public entry that logs and swallows any exception the coupon dialog path throws outside its
     * own catch, such as from routing.
     */
    public void showCouponDialogSafely() {
        try {
            showCouponDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the SKU choice and rebinds the SKU, price and share rows on the cached holder, so a
     * full bind must already have happened. The SKU's cent strings become prices: "1990" becomes
     * 19.9 before PriceUtil formats it, and a non-numeric string throws NumberFormatException.
     * Each min equals its max because one SKU has one price. A null skuModel clears these fields
     * and rebinds with item-level values.
     */
    public void setSkuEvent(SkuEvent skuEvent) {
        this.skuEvent = skuEvent;
        if (skuEvent.skuModel != null) {
            bindSku(viewHolder, skuEvent);
            final String pPriceMin;
            if (!TextUtils.isEmpty(skuEvent.skuModel.pointPrice)) {
                pPriceMin = PriceUtil.getPriceString(
                        Double.valueOf(skuEvent.skuModel.pointPrice) / 100.d);
            } else {
                pPriceMin = "";
            }

            final String skuPrice;
            if (!TextUtils.isEmpty(skuEvent.skuModel.getSkuPrice())) {
                skuPrice = PriceUtil.getPriceString(
                        Double.valueOf(skuEvent.skuModel.getSkuPrice()) / 100.d);
            } else {
                skuPrice = "";
            }
            final String discountPrice;
            if (!TextUtils.isEmpty(skuEvent.skuModel.getDiscountPrice())) {
                discountPrice = PriceUtil.getPriceString(
                        Double.valueOf(skuEvent.skuModel.getDiscountPrice()) / 100.d);
            } else {
                discountPrice = "";
            }
            priceInfo.pointPriceMin = pPriceMin;
            priceInfo.pointPriceMax = pPriceMin;
            priceInfo.skuPriceMin = skuPrice;
            priceInfo.skuPriceMax = skuPrice;
            priceInfo.discountPriceMin = discountPrice;
            priceInfo.discountPriceMax = discountPrice;
            priceInfo.limitNumText = skuEvent.skuModel.limitNumText;
            // The deduct title is passed only for point items not in priceType "1"; otherwise an
            // empty title is passed.
            if (!TextUtils.isEmpty(skuEvent.skuModel.pointDeductTitle) && isPointDeductShown()) {
                bindPrice(viewHolder, skuEvent.skuModel.skuTagList, skuEvent.skuModel.pointDeductTitle);
            } else {
                bindPrice(viewHolder, skuEvent.skuModel.skuTagList, "");
            }
            bindShareAssist(viewHolder, this.skuEvent);
        } else {
            bindSku(viewHolder, (SkuEvent) null);
            priceInfo.pointPriceMin = "";
            priceInfo.pointPriceMax = "";
            priceInfo.skuPriceMin = "";
            priceInfo.skuPriceMax = "";
            priceInfo.discountPriceMin = "";
            priceInfo.discountPriceMax = "";
            priceInfo.limitNumText = "";
            bindPrice(viewHolder, null, itemInfo.pointPriceDesc);
            bindShareAssist(viewHolder, null);
        }
    }

    /**
     * Despite its name, this stores the discount visibility listener.
     */
    public void setOnItemClickListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }


    /**
     * Reports the discount row as visible when some part of it is on screen and the first visible
     * list position is at most 1. Otherwise it reports hidden. Nothing happens before the first
     * full bind. The measured rect is logged on each call.
     */
    public void checkDiscountVisibility() {
        if (viewHolder == null || viewHolder.discountLayout == null) {
            return;
        }
        Rect rect = new Rect();
        boolean viewVisible = viewHolder.discountLayout.getGlobalVisibleRect(rect);
        if (viewVisible && layoutManager.findFirstVisibleItemPosition() <= DEFAULT_SPAN_COUNT) {
            visibilityListener.onVisible();
        } else {
            visibilityListener.onHidden();
        }
        Log.e("RECT", rect.toString());
    }

    /**
     * Copies the default model's sections into fields, replacing the previous ones. itemInfo must
     * be non-null, because its rank info is read here. bgCategories becomes null when the item has
     * no category property.
     */
    private void bindModel(ItemInfoResponse.DefaultModel defaultModel) {
        sellerRule = defaultModel.seller_rule;
        itemInfo = defaultModel.itemInfo;
        shopInfo = defaultModel.shopInfo;
        skuProperties = defaultModel.skuProperties;
        promotionInfo = defaultModel.promotionInfo;
        deliveryInfo = defaultModel.deliveryInfo;
        consumerProtect = defaultModel.consumerProtect;
        servicePromise = defaultModel.servicePromise;
        itemRankInfo = itemInfo.itemRankInfo;
        bgCategories = defaultModel.bgCategoryProperty == null ? null : defaultModel.bgCategoryProperty.propertyList;
    }

}
