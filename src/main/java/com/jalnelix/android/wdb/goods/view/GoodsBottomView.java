/*
 * Renders the bottom action bar of an item page and turns one item response into button states:
 * bindData stores the item, shop, SKU, promotion and rights data, then applyBuyLimit picks the
 * buy, cart or cannot-buy layout from buyLimitInfo.limitStatus. Presale and restock reminders go
 * through updateButtonState, which installs click handlers that call subscribeItem or
 * unsubscribeItem and feed the server result back into updateButtonState. A single CountDownTimer
 * rewrites the buy button until futureSoldTime and then restores a purchasable state. bindData
 * must run before any click handler, and onNotificationResult must follow a shown push tip so a
 * pending subscription can resume.
 */
package com.jalnelix.android.wdb.goods.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.bean.RightsInterests;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.RoundedGradientDrawable;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.bean.message.SubscribeStateMessage;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponReq;
import com.jalnelix.android.wdb.goods.bean.request.SubscribeReq;
import com.jalnelix.transaction.vap.cart.model.BatchFetchShopCouponResp;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.bean.response.SubscribeResp;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinResult;
import com.jalnelix.android.wdb.goods.util.ItemInfoValidator;
import com.jalnelix.android.wdb.goods.util.GoodsUtTracker;
import com.jalnelix.android.wdb.goods.util.SkuDialogHelper;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.event.SkuEvent;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.cart.model.SkuModel;
import com.jalnelix.transaction.vap.cart.model.UnFetchedCoupon;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api2.GoodsThorApi;

/**
 * The class itself is the default click listener for every toolbar control, and onClick dispatches
 * on view id. The countdown can swap the buy button's listener for a reminder handler, and it sets
 * it back to this view when the reminder window closes or the timer finishes.
 */
public class GoodsBottomView extends FrameLayout implements View.OnClickListener {

    /**
     * This is the constructor's context, not getContext(). Several paths cast it to Activity to
     * append page properties, so those paths require the view to be hosted directly in an
     * Activity. It is also checked against GoodsDetailActivity to decide whether subscription
     * changes are broadcast.
     */
    private Context context;
    private TextView collectBtn;
    private ImageView collectIcon, chargeIcon;
    private TextView buyBtn, cartBtn;
    private TextView chargeBtn;

    private LinearLayout collectLayout, chargeLayout, shopLayout;
    private TextView cannotBuyBtn;
    private View imBtn;

    private ItemInfoResponse.ItemInfo itemInfo;
    private ItemInfoResponse.ShopInfo shopInfo;
    private ItemInfoResponse.SkuProperties skuProperties;
    private ItemInfoResponse.PromotionInfo promotionInfo;
    private RightsInterests rightsInterests;
    /**
     * Filled from promotionInfo in bindData. It is the fallback coupon list for the pre-order
     * coupon fetch and is passed unchanged to the SKU dialog.
     */
    private ArrayList<UnFetchedCoupon> unFetchedCoupons;
    /**
     * Supplied from outside through setSkuEvent. When present, its skuModel's coupon list replaces
     * unFetchedCoupons in fetchCouponsThenCallback, and the whole event is handed to the SKU and
     * speed-order dialogs.
     */
    private SkuEvent skuEvent;
    /**
     * Computed in bindData as true when the item carries no flag object. Otherwise it takes the
     * flag's isCanCart, and it decides cart visibility together with allowBuy.
     */
    private boolean canCart;
    /**
     * Created at most once. updateButtonState only builds a timer while this is null, so later
     * calls reuse the running timer with the data it captured. cancelCountDown resets it so a
     * later bind can start a fresh one.
     */
    private CountDownTimer countDownTimer;
    private GoodsUtTracker goodsUt;

    /**
     * These are static, so every instance shares them. setBuyButtonText overwrites them, and the
     * last texts set are reused by any later bind whose item has no buyLimitInfo.
     */
    public static String buyNowText = "立即购买";
    public static String buyNoteText = "";
    private SimilarGoodsView similarView;
    /**
     * Set to true when a push-permission tip is shown in place of subscribing.
     * onNotificationResult reads it to decide whether to retry and always clears it.
     */
    private boolean awaitingPermission;
    private PreCountDownListener preCountDownListener;

    public GoodsBottomView(Context context) {
        super(context);
        initView(context);
    }

    public GoodsBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoodsBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The inflate must come before findViews, because every looked-up id lives in the inflated
     * layout. Binding the listeners afterwards depends on those lookups being non-null.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_view_bottom, this);
        findViews();
        bindClickListeners();
    }

    public void setOnPreCountDownFinishListener(PreCountDownListener listener) {
        this.preCountDownListener = listener;
    }

    /**
     * An invalid response returns early and leaves any earlier bound state and button layout in
     * place. canCart is derived before applyBuyLimit, which reads both it and itemInfo.
     * promotionInfo is dereferenced without a check, so a response that passes validation must
     * carry it.
     */
    public void bindData(ItemInfoResponse response, GoodsUtTracker goodsUt) {

        if (!ItemInfoValidator.isValid(response)) {
            return;
        }
        this.goodsUt = goodsUt;
        itemInfo = response.defaultModel.itemInfo;
        shopInfo = response.defaultModel.shopInfo;
        skuProperties = response.defaultModel.skuProperties;
        promotionInfo = response.defaultModel.promotionInfo;
        rightsInterests = response.defaultModel.rightsInterests;
        canCart = itemInfo.flag == null ? true : itemInfo.flag.isCanCart;
        applyBuyLimit(itemInfo.buyLimitInfo, canCart);
        setUnFetchCouponList(promotionInfo.unFetchedCoupons);

        // When the item is crowdfunded, the charge panel is shown. The colored icon appears once
        // the user has charged this item, and the label is the server's chargeCount or the default
        // text when that count is empty. Every other item hides the panel.
        if (isCrowdfunded()) {
            chargeLayout.setVisibility(VISIBLE);
            if (itemInfo.userItemCharge) {
                chargeIcon.setImageResource(R.drawable.wdb_goods_toolbar_charge_colors);
            } else {
                chargeIcon.setImageResource(R.drawable.wdb_goods_toolbar_charge);
            }

            if (TextUtils.isEmpty(itemInfo.chargeCount)) {
                chargeBtn.setText("充电");
            } else {
                chargeBtn.setText(itemInfo.chargeCount);
            }
            WDUT.trackExposure(new HashMap<String, String>(), WDUT.getCurPage(), "chargingPanel");
        } else {
            chargeLayout.setVisibility(GONE);
        }
    }

    /**
     * This check is null-safe on both itemInfo and flag. It returns true only when the flag exists
     * and isCrowdfunded is set, and false in every other case.
     */
    private boolean isCrowdfunded() {
        if (itemInfo != null && itemInfo.flag != null && this.itemInfo.flag.isCrowdfunded) {
            return itemInfo.flag.isCrowdfunded;
        }
        return false;
    }

    private boolean isPurpleShop() {
        return shopInfo != null && shopInfo.purpleShop;
    }

    private boolean isPurpleCardLimit() {
        return itemInfo != null && itemInfo.purpleCardLimit;
    }

    /**
     * Does nothing unless the item is crowdfunded. Every caller runs it after applyPurpleStyle on
     * the same button, so for a crowdfunded item in a purple shop this background and text color
     * win. The disabled form uses 0x80 alpha on black text and the translucent drawable.
     */
    private void applyCrowdfundStyle(TextView button, boolean allowBuy) {
        if (!isCrowdfunded()) {
            return;
        }
        if (allowBuy) {
            button.setTextColor(Color.parseColor("#ff000000"));
            button.setBackgroundResource(R.drawable.wdb_goods_shape_6_dcff14_a6ff4d);
        } else {
            button.setTextColor(Color.parseColor("#80000000"));
            button.setBackgroundResource(R.drawable.wdb_goods_shape_6_80dcff14_80a6ff4d);
        }
    }

    /**
     * Applies when the shop is purple or the item has a purple-card limit. It builds a new
     * gradient drawable with a 6dp corner radius on every call. The disabled state only lowers the
     * drawable alpha to Math.round(255 * 0.4f), while the text stays opaque white in both states.
     */
    private void applyPurpleStyle(TextView button, boolean allowBuy) {
        if (!isPurpleShop() && !isPurpleCardLimit()) {
            return;
        }

        RoundedGradientDrawable drawable = new RoundedGradientDrawable(RoundedGradientDrawable.GradientPresets.presetColors, RoundedGradientDrawable.GradientPresets.presetPositions, AppUtil.DensityUtil.dip2px(getContext(), 6));
        if (allowBuy) {
            button.setTextColor(Color.parseColor("#ffFFFFFF"));
            drawable.setAlpha(255);
            button.setBackground(drawable);
        } else {
            button.setTextColor(Color.parseColor("#ffFFFFFF"));
            drawable.setAlpha(Math.round(255 * 0.4f)); // 设置 alpha 为 102
            button.setBackground(drawable);
        }
    }

    public void setGoodsUt(GoodsUtTracker ut) {
        this.goodsUt = ut;
    }

    /**
     * Always syncs the favorite icon first. A null info means no purchase limit: buy is enabled,
     * text comes from the shared static texts or the default label, updateBuyButtons applies
     * allowBuy and showCart, and the shown button text is recorded as a page property. Otherwise
     * limitStatus picks the layout, and statuses not listed fall to a disabled button with the
     * server's text.
     */
    private void applyBuyLimit(ItemInfoResponse.BuyLimitInfo info, boolean canCart) {
        setFavoriteStatus(itemInfo.userItemCollected);
        if (info == null) {
            setButtonState(true, "", canCart);
            // setBuyButtonText runs when at least one of the static texts is non-empty. With both
            // empty, the plain default label is set directly without the size span that
            // setBuyButtonText would add.
            if (!TextUtils.isEmpty(buyNowText) || !TextUtils.isEmpty(buyNoteText)) {
                setBuyButtonText(buyNowText, buyNoteText);
            } else {
                buyBtn.setText("立即购买");
            }
            updateBuyButtons();

            Map<String, String> params = new HashMap<>();
            params.put("buyButtonText", buyBtn.getText().toString());
            WDUT.appendPageProperty((Activity) context, params);
        } else {
            switch (info.limitStatus) {
                // Sold out shows the cannot-buy button, and setSoldOutStatus turns it into a
                // restock-reminder control using subscribe type 3.
                case 2: // out of stock
                    setButtonState(false, "", canCart);
                    setSoldOutStatus(info);
                    break;
                case 21:// preSale status
                    // Presale takes buy and cart state from the item's own allowBuy and showCart
                    // rather than canCart. applyLimitStatus then maps status 21 to subscribe type
                    // 6.
                    setButtonState(itemInfo.allowBuy, itemInfo.buyLimitInfo.buyButtonText, itemInfo.showCart);
                    applyLimitStatus(info.limitStatus, info);
                    break;
                case 6: //presale before
                    // Before presale the buy button is forced visible, and applyLimitStatus maps
                    // this status to subscribe type 1 for a sale reminder.
                    setButtonState(true, "", canCart);
                    applyLimitStatus(info.limitStatus, info);
                    break;
                case 5: //不可购买
                    // Not purchasable: only the cannot-buy button remains, styled as a
                    // similar-goods entry. Its click does nothing unless setSimilarView was called
                    // earlier, and otherwise it queries and reveals similar items for this itemId
                    // and shopId.
                    cannotBuyBtn.setVisibility(VISIBLE);
                    cannotBuyBtn.setText(info.buyButtonText);
                    cannotBuyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_similar_goods_btn);
                    cannotBuyBtn.setTextSize(15);
                    cannotBuyBtn.setTextColor(Color.parseColor("#FF1F50"));
                    cartBtn.setVisibility(GONE);
                    buyBtn.setVisibility(GONE);
                    findViewById(R.id.view_spacer).setVisibility(GONE);
                    cannotBuyBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (similarView != null) {
                                similarView.setQuery(itemInfo.itemId, itemInfo.shopId);
                                similarView.animateVisibility(true);
                            }
                        }
                    });
                    break;
                case 10:// members only
                    // Members only: setButtonState installs a no-op listener first, and
                    // setMemberBootStatus then replaces it with the membership jump. This order
                    // matters because the reverse would drop the jump.
                    setButtonState(false, info.buyButtonText, canCart);
                    setMemberBootStatus(info);
                    break;
                default:
                    setButtonState(false, info.buyButtonText, canCart);
                    break;
            }
        }
    }

    /**
     * A disallowed buy button is made unclickable with the greyed background. The purple style
     * counts a purple-card limit as allowed, so such an item keeps the full-opacity gradient even
     * when allowBuy is false. The crowdfund style uses the raw allowBuy. The cart is greyed the
     * same way when showCart is false.
     */
    private void updateBuyButtons() {
        if (!itemInfo.allowBuy) {
            // disable buy button
            buyBtn.setClickable(false);
            buyBtn.setTextColor(Color.parseColor("#ffffff"));
            buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy_untouch);
        } else {
            buyBtn.setClickable(true);
        }
        applyPurpleStyle(buyBtn, itemInfo.allowBuy || isPurpleCardLimit());
        applyCrowdfundStyle(buyBtn, itemInfo.allowBuy);

        if (!itemInfo.showCart) {
            // disable cart button
            cartBtn.setClickable(false);
            cartBtn.setTextColor(Color.parseColor("#ffffff"));
            cartBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_cart_untouch);
        } else {
            cartBtn.setClickable(true);
        }

    }

    /**
     * Maps the limit status to a subscribe type: 21 becomes 6, and anything else becomes 1, which
     * in practice is status 6. commit is false, so the initial render does not broadcast a
     * subscription change.
     */
    private void applyLimitStatus(int limitStatus, ItemInfoResponse.BuyLimitInfo info) {
        updateButtonState(limitStatus == 21? 6:1, info, false);
    }

    private void setSoldOutStatus(ItemInfoResponse.BuyLimitInfo info) {
        updateButtonState(3, info, false);
    }

    /**
     * In a purple shop, this logs an exposure with shopId and itemId and uses the gradient
     * background. Other shops use the member-guidance background. A JSONException from building
     * the payload is rethrown unchecked. The click opens info.jumpUrl through HybridClient and, in
     * a purple shop, also logs a click event.
     */
    private void setMemberBootStatus(final ItemInfoResponse.BuyLimitInfo info) {
        if (isPurpleShop()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("shopId", itemInfo.shopId);
                jsonObject.put("itemId", itemInfo.itemId);
                WDUT.trackExposure(jsonObject, WDUT.getCurPage(), "memberOnlyExpose");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            RoundedGradientDrawable drawable = new RoundedGradientDrawable(RoundedGradientDrawable.GradientPresets.presetColors, RoundedGradientDrawable.GradientPresets.presetPositions, AppUtil.DensityUtil.dip2px(getContext(), 6));
            cannotBuyBtn.setBackground(drawable);
        } else {
            cannotBuyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_member_guidance_btn);
        }

        cannotBuyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPurpleShop()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("shopId", itemInfo.shopId);
                        jsonObject.put("itemId", itemInfo.itemId);
                        WDUT.trackExposure(jsonObject, WDUT.getCurPage(), "memberOnlyClick");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                HybridClient.request(getContext(), info.jumpUrl);
            }
        });

    }

    /**
     * On a successful response, the shared info object is mutated in place with the server's
     * button text and noticeSubScribed set to true. The toast is shown, then updateButtonState
     * runs with commit true so other screens can sync. A non-success response or a transport
     * failure only shows a toast and leaves the button unchanged.
     */
    private void subscribeItem(String itemId, final int subscribeType, final ItemInfoResponse.BuyLimitInfo info) {

        SubscribeReq subscribeReq = new SubscribeReq();
        subscribeReq.itemId = itemId;
        subscribeReq.subscribeType = subscribeType;
        ThorManager.getInstance().getService(GoodsThorApi.class).subscribeItemNotice(subscribeReq, new ThorCallback<SubscribeResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SubscribeResp subscribeResp) {
                handleSubscribeResult(thorStatus, subscribeResp);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(getContext(), e.getDescription());
            }

            private void handleSubscribeResult(ThorStatus thorStatus, SubscribeResp subscribeResp) {

                if (subscribeResp.isSuccess()) {
                    info.buyButtonText = subscribeResp.getBuyButtonText();
                    info.noticeSubScribed = true;
                    ToastManager.appDefaultToast(getContext(), subscribeResp.getToastMessage());
                    updateButtonState(subscribeType, info, true);
                } else {
                    ToastManager.appDefaultToast(getContext(), subscribeResp.getToastMessage());
                }
            }
        });
    }

    /**
     * Cancelling uses the same subscribeItemNotice endpoint. The type passed in, 7 from the
     * presale click handler, is what separates a cancel from a subscribe. On success, an empty
     * server text falls back to the default reminder label, noticeSubScribed is cleared, and the
     * button is re-rendered with commit true.
     */
    private void unsubscribeItem(String itemId, int subscribeType, final ItemInfoResponse.BuyLimitInfo info) {

        SubscribeReq subscribeReq = new SubscribeReq();
        subscribeReq.itemId = itemId;
        subscribeReq.subscribeType = subscribeType;
        ThorManager.getInstance().getService(GoodsThorApi.class).subscribeItemNotice(subscribeReq, new ThorCallback<SubscribeResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, SubscribeResp subscribeResp) {
                handleSubscribeResult(thorStatus, subscribeResp);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(getContext(), e.getDescription());
            }

            private void handleSubscribeResult(ThorStatus thorStatus, SubscribeResp subscribeResp) {

                if (subscribeResp.isSuccess()) {
                    if (TextUtils.isEmpty(subscribeResp.getBuyButtonText())) {
                        info.buyButtonText = "预约提醒";
                    } else {
                        info.buyButtonText = subscribeResp.getBuyButtonText();
                    }
                    info.noticeSubScribed = false;
                    ToastManager.appDefaultToast(getContext(), subscribeResp.getToastMessage());
                    updateButtonState(subscribeType, info, true);
                } else {
                    ToastManager.appDefaultToast(getContext(), subscribeResp.getToastMessage());
                }
            }
        });
    }

    /**
     * When commit is true and the host is not GoodsDetailActivity, the new subscribed flag, limit
     * status and button text are posted under "wdb_goods_subscribe_change" so another listener can
     * mirror them. Type 3 drives the cannot-buy button for restock reminders. Types 1, 6 and 7
     * drive the buy button and its countdown. Any other type only posts.
     */
    private void updateButtonState(final int subscribeType,final ItemInfoResponse.BuyLimitInfo info, boolean commit) {
        if (!(context instanceof GoodsDetailActivity) && commit) {
            SubscribeStateMessage message = new SubscribeStateMessage();
            message.noticeSubScribed = info.noticeSubScribed;
            message.limitStatus = info.limitStatus;
            message.buyButtonText = info.buyButtonText;
            WDMessager.getInstance().post("wdb_goods_subscribe_change", message);
        }
        switch (subscribeType) {
            case 3: //cannot buy
                // Subscribed restock reminders are locked: the background switches and clicks are
                // ignored. attentionType is recorded as 2 for subscribed and 1 for not subscribed.
                if (info.noticeSubScribed) {
                    cannotBuyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy_subscribed);
                    cannotBuyBtn.setClickable(false);

                    Map<String, String> params = new HashMap<>();
                    params.put("attentionType", "2");
                    WDUT.appendPageProperty((Activity) context, params);
                } else {

                    Map<String, String> params = new HashMap<>();
                    params.put("attentionType", "1");
                    WDUT.appendPageProperty((Activity) context, params);
                    cannotBuyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy);
                    cannotBuyBtn.setClickable(true);
                    // The click logs an arrive_attention event and tracks action 14, then requires
                    // login. With notifications off, it shows the push tip of type 1 and waits for
                    // onNotificationResult. Otherwise it subscribes with type 3.
                    cannotBuyBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            HashMap<String, String> ut = new HashMap<>();
                            ut.put("itemId", itemInfo.itemId);
                            ut.put("shopId", itemInfo.shopId);
                            WDUT.commitClickEvent("arrive_attention", ut);


                            if (goodsUt != null) {
                                goodsUt.trackAction(14);
                            }
                            if (!LoginHelper.checkLogin(getContext(), null)) {
                                return;
                            }
                            SubscribeReq subscribeReq = new SubscribeReq();
                            subscribeReq.itemId = itemInfo.itemId;
                            subscribeReq.subscribeType = 3;

                            if (!NotificationsUtils.isNotificationEnabled(GoodsBottomView.this.getContext())) {
                                showPushTip(1);
                                awaitingPermission = true;
                            } else {
                                subscribeItem(itemInfo.itemId, 3, info);
                            }
                        }
                    });
                }
                // The text color and label are reset after the branch so both subscribed and
                // unsubscribed states show the server's current buyButtonText. Both styles treat
                // "not yet subscribed" as the enabled look.
                cannotBuyBtn.setTextColor(Color.parseColor("#ffffff"));
                cannotBuyBtn.setText(info.buyButtonText);
                applyPurpleStyle(cannotBuyBtn, !info.noticeSubScribed);
                applyCrowdfundStyle(cannotBuyBtn, !info.noticeSubScribed);
                break;
            case 1:
            case 7:
            case 6:
                // attentionType encodes two cases: crowdfunded items record 5 or 6, other items
                // record 3 or 4, and the higher value in each pair means already subscribed.
                if (info.noticeSubScribed) {
                    buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy_subscribed);
                    buyBtn.setClickable(false);
                } else {
                    buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy);
                    buyBtn.setClickable(true);

                    HashMap<String, String> ut = new HashMap<>();
                    WDUT.appendPageProperty((Activity) context, ut);
                }
                Map<String, String> params = new HashMap<>();
                if (isCrowdfunded()) {
                    params.put("attentionType", info.noticeSubScribed ? "6" : "5");
                } else {
                    params.put("attentionType", info.noticeSubScribed ? "4" : "3");
                }
                WDUT.appendPageProperty((Activity) context, params);

                buyBtn.setTextColor(getResources().getColor(R.color.wdb_goods_detail_shoporbuy_color));
                applyPurpleStyle(buyBtn, !info.noticeSubScribed);
                applyCrowdfundStyle(buyBtn, !info.noticeSubScribed);
                // Type 6 stays clickable even when subscribed, because a second tap on a
                // subscribed presale item cancels the reminder through unsubscribeItem with type
                // 7.
                if(subscribeType == 6){
                    buyBtn.setClickable(true);
                }
                if (countDownTimer == null) {
                    // noticeTime is in seconds and becomes milliseconds, with null treated as 0.
                    // For example, a sale 60,000 ms away with noticeTime 30 shows the reminder
                    // button for the first 30 s of ticks and the disabled "即将开售" state for the
                    // last 30 s.
                    long subscribeShowTimer = info.noticeTime == null ? 0 : info.noticeTime * 1000;
                    long countDown = itemInfo.futureSoldTime - System.currentTimeMillis();
                    // hasCountDown records whether the sale time was still ahead when the timer
                    // was built. If countDown is not positive, CountDownTimer.start() calls
                    // onFinish at once without ticking.
                    final boolean hasCountDown = countDown >= 0;
                    countDownTimer = new CountDownTimer(countDown, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each 10 ms tick rebuilds the two-line label. While the remaining
                            // time exceeds the notice window, a fresh reminder listener is
                            // installed on every tick.
                            String subscribeText = info.buyButtonText + "\n";
                            if (subscribeShowTimer < millisUntilFinished) {
                                buyBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        HashMap<String, String> ut = new HashMap<>();
                                        ut.put("itemId", itemInfo.itemId);
                                        ut.put("shopId", itemInfo.shopId);
                                        WDUT.commitClickEvent("sale_attention", ut);

                                        if (goodsUt != null) {
                                            goodsUt.trackAction(13);
                                        }
                                        if (!LoginHelper.checkLogin(getContext(), null)) {
                                            return;
                                        }
                                        SubscribeReq subscribeReq = new SubscribeReq();
                                        subscribeReq.itemId = itemInfo.itemId;
                                        subscribeReq.subscribeType = subscribeType;

                                        if (subscribeType == 6 && info.noticeSubScribed) {
                                            unsubscribeItem(itemInfo.itemId, 7, info);
                                            if(isCrowdfunded()) {
                                                ut.put("status", "0");
                                                WDUT.commitClickEvent("presaleRemind", ut);
                                            }
                                        } else if (!NotificationsUtils.isNotificationEnabled(GoodsBottomView.this.getContext())) {
                                            showPushTip(0);
                                            awaitingPermission = true;
                                        } else {
                                            subscribeItem(itemInfo.itemId, subscribeType, info);
                                            if(isCrowdfunded()) {
                                                ut.put("status", "1");
                                                WDUT.commitClickEvent("presaleRemind", ut);
                                            }
                                        }
                                    }
                                });
                                // Clickability reads itemInfo.buyLimitInfo instead of the captured
                                // info, then type 6 is forced clickable so a cancel remains
                                // possible.
                                buyBtn.setClickable(itemInfo.buyLimitInfo.noticeSubScribed ? false : true);
                                if(subscribeType == 6){
                                    buyBtn.setClickable(true);
                                }
                            } else {
                                // Inside the notice window, the button is disabled and greyed, its
                                // listener is reset to this view's onClick, and the first line
                                // becomes "即将开售".
                                buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy_subscribed);
                                applyPurpleStyle(buyBtn, false);
                                applyCrowdfundStyle(buyBtn,false);
                                buyBtn.setOnClickListener(GoodsBottomView.this);
                                buyBtn.setClickable(false);
                                subscribeText = "即将开售\n";
                            }
                            String countdown;
                            int countdownColor = Color.WHITE;
                            // Crowdfunded items show black countdown text, dimmed to 0x80 alpha
                            // once subscribed, and only whole days when a day or more remains.
                            // Other items use white text and the full h:m:s format.
                            if(isCrowdfunded()){
                                countdownColor = Color.BLACK;
                                if (itemInfo.buyLimitInfo.noticeSubScribed) {
                                    countdownColor = 0x80000000;
                                }
                                countdown = formatDaysCountdown(millisUntilFinished);
                            }else{
                                countdown = formatCountdown(millisUntilFinished);
                            }
                            countdown = countdown + "后开售";
                            String buttonText = subscribeText + countdown;
                            SpannableStringBuilder builder = new SpannableStringBuilder(buttonText);

                            ForegroundColorSpan span = new ForegroundColorSpan(countdownColor);
                            // The first line, including its trailing newline, gets the countdown
                            // color at 12sp when it is 10 or more characters long and 15sp
                            // otherwise. "即将开售\n" is 5 characters, so it uses 15sp. The countdown
                            // line is fixed at 10sp in normal style.
                            builder.setSpan(span, 0, subscribeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new AbsoluteSizeSpan(subscribeText.length() >= 10 ? 12 : 15, true), 0, subscribeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(countdownColor), subscribeText.length(), buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new AbsoluteSizeSpan(10, true), subscribeText.length(), buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.setSpan(new StyleSpan(Typeface.NORMAL), subscribeText.length(), buttonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            buyBtn.setText(builder);
                        }

                        @Override
                        public void onFinish() {
                            // Reads the current buyLimitInfo at finish time. A presale item whose
                            // status is still 21 takes its server allowBuy and showCart, and fires
                            // onPreSaleStart only when the sale time was still ahead at creation.
                            // Any other case is forced to a plain purchasable state: 14sp white
                            // "立即购买" with the default listener. onCountdownFinished fires in both
                            // cases.
                            if (itemInfo.buyLimitInfo != null && itemInfo.buyLimitInfo.limitStatus == 21) {
                                setButtonState(itemInfo.allowBuy, itemInfo.buyLimitInfo.buyButtonText, itemInfo.showCart);
                                if (hasCountDown && preCountDownListener != null) {
                                    preCountDownListener.onPreSaleStart();
                                }
                                buyBtn.setOnClickListener(GoodsBottomView.this);
                            } else {
                                setButtonState(true, "", canCart);
                                buyBtn.setClickable(true);
                                buyBtn.setBackgroundResource(R.drawable.wdb_goods_bg_bottom_buy);
                                cartBtn.setClickable(true);
                                buyBtn.setTextColor(Color.WHITE);
                                applyPurpleStyle(buyBtn, true);
                                applyCrowdfundStyle(buyBtn, true);
                                buyBtn.setTextSize(14);
                                buyBtn.setText("立即购买");
                                buyBtn.setOnClickListener(GoodsBottomView.this);
                            }
                            if (preCountDownListener != null) {
                                preCountDownListener.onCountdownFinished();
                            }
                        }
                    };

                    countDownTimer.start();
                }
                break;
        }
    }

    /**
     * Callbacks from the buy-button countdown. onPreSaleStart fires only for a status-21 item
     * whose countdown was running. onCountdownFinished fires on every finish, including an
     * immediate finish.
     */
    public interface PreCountDownListener {
        void onPreSaleStart();

        void onCountdownFinished();
    }

    /**
     * Splits milliseconds into days, hours, minutes and one-decimal seconds, with no zero padding.
     * For example, 3,723,400 ms gives 0 days, 1 hour, 2 minutes and 3.4 s, so the result is
     * "1:2:3.4". 90,000,000 ms gives "1天1:0:0.0". String.format uses the default locale, so the
     * decimal separator follows it.
     */
    public static String formatCountdown(long millis) {
        long days = millis / (24 * 60 * 60 * 1000);
        long hours = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (millis % (60 * 1000)) / 1000;
        long milliseconds = millis % 1000;

        double totalSeconds = seconds + milliseconds / Long.valueOf(1000).doubleValue();

        if (days == 0) {
            return hours + ":" + minutes + ":" + String.format("%.1f", totalSeconds);
        }

        return days + "天" + hours + ":" + minutes + ":" + String.format("%.1f", totalSeconds);
    }
    /**
     * Below one day, the output is the same as formatCountdown. From one day upward, only the
     * whole day count is shown, so 90,000,000 ms gives "1天".
     */
    private String formatDaysCountdown(long millis) {
        long days = millis / (24 * 60 * 60 * 1000);
        long hours = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long minutes = (millis % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (millis % (60 * 1000)) / 1000;
        long milliseconds = millis % 1000;

        double totalSeconds = seconds + milliseconds / Long.valueOf(1000).doubleValue();

        if (days == 0) {
            return hours + ":" + minutes + ":" + String.format("%.1f", totalSeconds);
        }

        return days + "天";
    }

    /**
     * The cart shows only when both allowBuy and canCart are true. The buy button shows exactly
     * when the cannot-buy button does not. An empty buyText keeps the cannot-buy button's previous
     * label. Any earlier cannot-buy listener is replaced by a no-op, so callers that need a
     * handler must install theirs after this call.
     */
    private void setButtonState(boolean allowBuy, String buyText, boolean canCart) {
        cartBtn.setVisibility(allowBuy && canCart ? VISIBLE : GONE);
        buyBtn.setVisibility(allowBuy ? VISIBLE : GONE);
        cannotBuyBtn.setVisibility(allowBuy ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(buyText)) {
            cannotBuyBtn.setText(buyText);
        }
        cannotBuyBtn.setTextSize(15);
        cannotBuyBtn.setTextColor(Color.parseColor("#ffffff"));
        cannotBuyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Nothing here
            }
        });

        findViewById(R.id.view_spacer).setVisibility(allowBuy ? VISIBLE : GONE);
        applyPurpleStyle(cannotBuyBtn, allowBuy);
        // Like updateBuyButtons, a purple-card limit keeps the buy button's full gradient, while
        // the cannot-buy button follows allowBuy alone.
        applyPurpleStyle(buyBtn, allowBuy || isPurpleCardLimit());
        applyCrowdfundStyle(cannotBuyBtn, allowBuy);
        applyCrowdfundStyle(buyBtn, allowBuy);
    }

    public void setSkuEvent(SkuEvent event) {
        skuEvent = event;
    }

    private void findViews() {
        imBtn = findViewById(R.id.wdb_im_btn);
        collectBtn = findViewById(R.id.wdb_collect_btn);
        collectIcon = (ImageView) findViewById(R.id.wdb_collect_icon);
        collectLayout = (LinearLayout) findViewById(R.id.wdb_collect_ll);
        chargeLayout = (LinearLayout) findViewById(R.id.wdb_charge_ll);
        chargeBtn = findViewById(R.id.wdb_charge_btn);
        chargeIcon = (ImageView) findViewById(R.id.wdb_charge_icon);
        shopLayout = (LinearLayout) findViewById(R.id.wdb_enter_shop_ll);
        cartBtn = (TextView) findViewById(R.id.wdb_add_shopping_cart_btn);
        buyBtn = (TextView) findViewById(R.id.wdb_buy_btn);
        cannotBuyBtn = findViewById(R.id.wdb_cannot_buy_btn);
    }

    private void bindClickListeners() {
        imBtn.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        cartBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
    }

    /**
     * The charge, cart and buy branches dereference itemInfo, so bindData must have run with a
     * valid response before these buttons are tapped.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.wdb_im_btn) {
            openIm();
            if (goodsUt != null) {
                goodsUt.trackImClick();
            }
        } else if (i == R.id.wdb_collect_ll) {
            toggleCollect();
        } else if (i == R.id.wdb_charge_ll) {
            // Items with limit status 1, 3 or 4 are refused with a toast. Charging also requires
            // login, and an anonymous user is sent to the login page instead. On success, the code
            // routes to "vcharge" with type 3 and request code 200 and logs a charge click.
            if (itemInfo.buyLimitInfo != null) {
                if (itemInfo.buyLimitInfo.limitStatus == 1 || itemInfo.buyLimitInfo.limitStatus == 3 || itemInfo.buyLimitInfo.limitStatus == 4) {
                    ToastManager.appDefaultToast(getContext(), "失效商品不能充电");
                    return;
                }
            }
            if (!WdLogin.getInstance().isLogin()) {
                WdLogin.getInstance().jumpToLoginPage(getContext());
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "3");
            params.put("targetId", itemInfo.itemId);
            RouteUtils.route(context, RouteUtils.getRouteURL("vcharge", params), 200);

            Map<String, String> us = new HashMap<>();
            us.put("itemId", itemInfo.itemId);
            WDUT.commitClickEvent("charge", us);
        } else if (i == R.id.wdb_enter_shop_ll) {
            openShop();
        } else if (i == R.id.wdb_add_shopping_cart_btn) {
            // Double taps are dropped. Login is enforced only for a non-point item with no SKUs
            // and no instalment support. In the other cases the cart-mode SKU dialog opens
            // straight away. itemInfo.flag is read directly here, so it must be non-null.
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (goodsUt != null) {
                goodsUt.trackAction(10);
                goodsUt.trackAddCart();
            }
            if (!itemInfo.flag.isPointItem) {
                if (this.skuProperties == null || this.skuProperties.sku == null || this.skuProperties.sku.size() <= 0) {
                    if (!itemInfo.flag.isSupportWdInstalment) {
                        if (!LoginHelper.checkLogin(getContext(), null)) {
                            return;
                        }
                    }
                }
            }
            buy(false);
        } else if (i == R.id.wdb_buy_btn) { //buy or subscribe
            if (ClickUtils.isFastClick()) {
                return;
            }
            // Inside GoodsDetailActivity, an item with orderPopUp goes to the speed-order flow
            // after login. Otherwise, point items, items with SKUs and instalment items open the
            // buy-mode SKU dialog without a login check, and any remaining item needs login first.
            // The buyButton click event is logged whether or not a dialog opened.
            if (itemInfo.orderPopUp && getContext() instanceof GoodsDetailActivity) {
                if (goodsUt != null) {
                    goodsUt.trackAction(15);
                }
                if (LoginHelper.checkLogin(context, null)) {
                    handleRightsClick(rightsInterests);
                }
            } else {
                if (goodsUt != null) {
                    goodsUt.trackAction(1);
                    goodsUt.trackBuy();
                }
                if (itemInfo.flag.isPointItem) {
                    buy(true);
                } else {
                    if ((this.skuProperties != null && this.skuProperties.sku != null && this.skuProperties.sku.size() > 0) || itemInfo.flag.isSupportWdInstalment) {
                        buy(true);
                    } else if (LoginHelper.checkLogin(getContext(), null)) {
                        buy(true);
                    }
                }
            }

            Map<String, String> params = new HashMap<>();
            params.put("buyButtonText", buyBtn.getText().toString());
            params.put("itemId", itemInfo.itemId);
            params.put("actionName", "go_buy");
            WDUT.commitClickEvent("buyButton", params);
        }
    }

    /**
     * A one-shot flag for each view instance. Nothing here resets it, so coupons are batch-fetched
     * only before the first speed-order dialog.
     */
    private boolean couponsFetched = false;

    /**
     * On the first call, the flag is set and coupons are fetched, and the callback re-enters this
     * method, which now skips ahead to the dialog. fetchCouponsThenCallback calls back on empty
     * lists, on success and on failure, so the dialog opens in each of those cases.
     */
    public void handleRightsClick(RightsInterests rights) {
        if (!couponsFetched) {
            couponsFetched = true;
            fetchCouponsThenCallback(skuEvent == null ? null : skuEvent.skuModel, unFetchedCoupons, new FetchCallback() {
                @Override
                public void onComplete() {
                    handleRightsClick(rights);
                }
            });
            return;
        }

        WdTransaction.getInstance().showSpeedOrderDialog(itemInfo.itemId, skuEvent, itemInfo.sourceWfr, rights);
    }

    /**
     * Rounds down to one optional decimal place. Values of 10000 and above are shown in units of
     * ten thousand with the 万 suffix. For example, 12345 gives 1.2345, which becomes "1.2万";
     * 9999.99 gives "9999.9"; and 5.0 gives "5".
     */
    private String formatPrice(double price) {
        String formatPrice;
        DecimalFormat df = new DecimalFormat("0.#");
        df.setRoundingMode(RoundingMode.DOWN);
        if (price >= 10000) {
            formatPrice = df.format(price / 10000) + "万";
        } else {
            formatPrice = df.format(price);
        }
        return formatPrice;
    }

    /**
     * Marks the item as charged so a later bindData of the same object keeps the colored icon,
     * then shows targetVcoinCount through formatPrice. itemInfo must already be bound.
     */
    public void onVCoinCharged(VCoinResult result) {
        double num = result.targetVcoinCount;
        itemInfo.userItemCharge = true;
        chargeBtn.setText(formatPrice(num));
        chargeIcon.setImageResource(R.drawable.wdb_goods_toolbar_charge_colors);
    }

    /**
     * Does nothing before data is bound. A stock below 1 shows a toast and stops before the SKU
     * dialog opens. shouldRefreshFlows selects buy mode when true and cart mode when false.
     */
    public void buy(boolean shouldRefreshFlows) {
        if (goodsUt != null) {
            goodsUt.trackAction(1);
        }
        if (!isDataReady()) {
            return;
        }
        if (itemInfo.stock < 1) {
            TransactionUtil.showToast("库存不足，请选择其他商品");
            return;
        }
        openSkuSelector(shouldRefreshFlows);
    }

    private void openSkuSelector(boolean shouldRefreshFlows) {
        if (!isDataReady()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemInfo.itemId);
        WDUT.commitClickEvent("sku_into", params);

        // Event 2201 marks isBuyClick as 1 only for a buy-mode open inside GoodsDetailActivity. A
        // cart open, or an open from any other host, records 0.
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201).setArg1("selectSkuPop");
        HashMap<String,String> eventParams = new HashMap<>();
        if (shouldRefreshFlows && getContext() instanceof GoodsDetailActivity) {
            eventParams.put("isBuyClick","1");
        } else {
            eventParams.put("isBuyClick","0");
        }
        traceBuilder.setArgs(eventParams);
        WDUT.commitEvent(traceBuilder);

        // The dialog mode is "2" for buy and "1" for cart. The point and instalment flags default
        // to false when the item has no flag object. The overload that takes sourceWfr is used
        // only when that value is non-empty.
        final boolean hasSku = skuProperties != null && skuProperties.sku != null && skuProperties.sku.size() > 0;
        if (!TextUtils.isEmpty(itemInfo.sourceWfr)) {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId, shouldRefreshFlows ? "2" : "1", hasSku, skuEvent, itemInfo.flag == null ? false : itemInfo.flag.isPointItem, itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment, unFetchedCoupons, itemInfo.sourceWfr, itemInfo.saleFloorLimit > 1,itemInfo.periodItem);
        } else {
            SkuDialogHelper.showSkuDialog(itemInfo.itemId, shouldRefreshFlows ? "2" : "1", hasSku, skuEvent, itemInfo.flag == null ? false : itemInfo.flag.isPointItem, itemInfo.flag == null ? false : itemInfo.flag.isSupportWdInstalment, unFetchedCoupons, itemInfo.saleFloorLimit > 1, itemInfo.periodItem);
        }
    }

    public void openShop() {
        if (!isDataReady()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", shopInfo.shopId);
        WDBRoute.shopDetail(getContext(), params);
        Map<String, String> shopParam = new HashMap<>();
        shopParam.put("shopId", shopInfo.shopId);
        WDUT.commitClickEvent("item_jindian", shopParam);

    }

    public void openIm() {
        if (goodsUt != null) {
            goodsUt.trackAction(5);
        }
        getIMAndJump();
    }

    private void getIMAndJump() {
        if (!isDataReady()) {
            return;
        }
        WDUT.commitClickEvent("item_kefu");
        openImChat();
    }

    public boolean isDataReady() {
        return (itemInfo != null && shopInfo != null);
    }

    /**
     * Uses the application context, not this view's context. shopId serves as both the chat title
     * and the sid. The price is itemLowPrice divided by 100.0 with the currency string prefixed,
     * and the share link and head image are encoded with RouteUtils.encodeStr.
     */
    private void openImChat() {
        Context context = AppUtil.getAppContext();
        Map<String, String> map = new HashMap<>();
        map.put("key_title", shopInfo.shopId);
        map.put("sid", shopInfo.shopId);
        map.put("productID", itemInfo.itemId);
        map.put("message_source_id", itemInfo.itemId);
        map.put("message_source_type", "2");

        map.put("productName", itemInfo.itemName);
        map.put("productLink", RouteUtils.encodeStr(itemInfo.itemShareUrl));
        map.put("productPrice", context.getString(R.string.wdb_goods_rmb) + NumberParser.parseDivision(itemInfo.itemLowPrice, 100.0));
        map.put("productUrl", RouteUtils.encodeStr(itemInfo.itemHead));
        WDBRoute.imChatDetail(context, map, null);
    }

    /**
     * Requires login. The collect button's selected state is the source of truth for the toggle.
     * The icon and itemInfo.userItemCollected change only in the success callback, while the click
     * event is logged at once whatever the outcome. Only the collect event carries shopId.
     */
    public void toggleCollect() {
        if (goodsUt != null) {
            goodsUt.trackAction(3);
        }
        if (!LoginHelper.checkLogin(getContext(), null)) {
            return;
        }
        boolean isCollected = collectBtn.isSelected();
        if (itemInfo != null) {
            if (isCollected) {
                CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(itemInfo.itemId);
                param.productIds = productIds;
                CommodityCollectControlCenter.getInstance().cancelCollectItem(param, new ThorCallback<CollectCommodityRecordBean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CollectCommodityRecordBean collectDO) {
                        handleCollectResult(thorStatus,collectDO);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }

                    private void handleCollectResult(ThorStatus thorStatus, CollectCommodityRecordBean collectDO) {
                            setFavoriteStatus(false);
                            itemInfo.userItemCollected = false;
                    }
                });

                Map<String, String> params = new HashMap<>();
                params.put("itemId", itemInfo.itemId);
                params.put("type", "normal");
                if (goodsUt != null) {
                    params.put("spoor", goodsUt.getSpoor());
                }
                WDUT.commitClickEvent("item_collect_cancel", params);
            } else {
                CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(itemInfo.itemId);
                param.productIds = productIds;
                CommodityCollectControlCenter.getInstance().collectCommodity(param, new ThorCallback<CollectCommodityRecordBean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CollectCommodityRecordBean collectDO) {
                        handleCollectResult(thorStatus, collectDO);

                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }

                    private void handleCollectResult(ThorStatus thorStatus, CollectCommodityRecordBean collectDO) {
                            setFavoriteStatus(true);
                            itemInfo.userItemCollected = true;
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("itemId", itemInfo.itemId);
                params.put("shopId", shopInfo.shopId);
                if (goodsUt != null) {
                    params.put("spoor", goodsUt.getSpoor());
                }
                params.put("type", "normal");
                WDUT.commitClickEvent("item_collect", params);
            }
        }
    }

    public void setFavoriteStatus(boolean isFavorite) {
        if (isFavorite) {
            collectBtn.setSelected(true);
            collectBtn.setText("已收藏");
            collectIcon.setImageResource(R.drawable.wdb_goods_toolbar_like);
        } else {
            collectBtn.setSelected(false);
            collectBtn.setText("收藏");
            collectIcon.setImageResource(R.drawable.wdb_goods_toolbar_unlike);
        }
    }

    /**
     * Stops the running countdown and clears the field, which is what allows the next
     * updateButtonState to build a new timer for freshly bound data.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setSimilarView(SimilarGoodsView similarGoodsView) {
        similarView = similarGoodsView;
    }

    /**
     * Writes the shared static texts, which affects every instance and later binds. The main text
     * is 12sp at 10 or more characters and 15sp otherwise, so "立即购买", at 4 characters, uses 15sp.
     * The note is appended after a newline at 10sp, starting at the newline. A note alone is shown
     * at 10sp, and with both texts empty the default label is shown at 15sp.
     */
    public void setBuyButtonText(String buyNowText, String buyNoteText) {

        this.buyNowText = buyNowText;
        this.buyNoteText = buyNoteText;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(buyNowText)) {
            sb.append(buyNowText);
            sb.setSpan(new AbsoluteSizeSpan(sb.length() >= 10 ? 12 : 15, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(buyNoteText)) {
                sb.append("\n" + buyNoteText);
                sb.setSpan(new AbsoluteSizeSpan(10, true), buyNowText.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } else if (!TextUtils.isEmpty(buyNoteText)) {
            sb.append(buyNoteText);
            sb.setSpan(new AbsoluteSizeSpan(10, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            sb.append("立即购买");
            sb.setSpan(new AbsoluteSizeSpan(15, true), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        buyBtn.setText(sb);

    }

    /**
     * The windowType is 0 when the tip comes from the presale reminder and 1 when it comes from
     * the restock reminder.
     */
    private void showPushTip(int type) {
        HashMap<String, String> ut = new HashMap<>();
        ut.put("windowType", String.valueOf(type));
        PushTipDialogActivity.showFromItem(getContext(), ut);
    }

    public void setUnFetchCouponList(ArrayList<UnFetchedCoupon> coupons) {
        this.unFetchedCoupons = coupons;
    }

    /**
     * A non-null model always replaces the passed list, even when the model's own list is null. An
     * empty or null list calls back at once without a request. Each coupon is sent with its
     * couponId and shopId, plus retailId when itemShopId is non-zero. Success toasts only when
     * coupons were actually returned, failure shows a retry toast, and both call back.
     */
    private void fetchCouponsThenCallback(SkuModel model, List<UnFetchedCoupon> unFetchedCoupons, final FetchCallback callback) {
        BatchFetchShopCouponReq batchFetchShopCouponReq = new BatchFetchShopCouponReq();

        if (model != null) {
            unFetchedCoupons = model.unfetchedCoupons;
        }
        if (unFetchedCoupons == null || unFetchedCoupons.size() == 0) {
            callback.onComplete();
            return;
        }

        List<BatchFetchShopCouponReq.Coupon> couponQueryList = new ArrayList<>();
        for (int i = 0; unFetchedCoupons != null && i < unFetchedCoupons.size(); i++) {
            BatchFetchShopCouponReq.Coupon coupon = new BatchFetchShopCouponReq.Coupon();
            UnFetchedCoupon tmp = unFetchedCoupons.get(i);
            coupon.couponId = tmp.couponId;
            coupon.shopId = tmp.shopId;
            if (tmp.itemShopId != 0) {
                coupon.retailId = tmp.itemShopId;
            }
            couponQueryList.add(coupon);
        }
        batchFetchShopCouponReq.couponQueryList = couponQueryList;

        ThorManager.getInstance().getService(GoodsThorApi.class).batchFetchShopCoupon(batchFetchShopCouponReq, new ThorCallback<BatchFetchShopCouponResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BatchFetchShopCouponResp batchFetchShopCouponResp) {
                handleFetchResult(thorStatus,batchFetchShopCouponResp);
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "领券失败，请在商详领券入口重新领取 ");

                if (callback != null) {
                    callback.onComplete();
                }
            }
            private void handleFetchResult(ThorStatus thorStatus, BatchFetchShopCouponResp batchFetchShopCouponResp) {
                    if (batchFetchShopCouponResp != null && batchFetchShopCouponResp.resultVOList != null && batchFetchShopCouponResp.resultVOList.size() > 0) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "已为您领取优惠券，下单更优惠");
                    }

                    if (callback != null) {
                        callback.onComplete();
                    }
            }

        });
    }

    interface FetchCallback {
        void onComplete();
    }

    /**
     * Does nothing unless a push tip was shown. When permission is now granted, it retries the
     * subscription that was pending: presale 21 uses type 6, pre-presale 6 uses type 1, and
     * sold-out 2 uses type 3. Other statuses are skipped. A denied permission only shows a toast.
     * The flag is cleared in every case, so a second result is ignored.
     */
    public void onNotificationResult() {
        if (awaitingPermission) {
            if (NotificationsUtils.isNotificationEnabled(getContext())) {
                switch (itemInfo.buyLimitInfo.limitStatus) {
                    case 21:
                        subscribeItem(itemInfo.itemId, 6, itemInfo.buyLimitInfo);
                        break;
                    case 6:
                        subscribeItem(itemInfo.itemId, 1, itemInfo.buyLimitInfo);
                        break;
                    case 2:
                        subscribeItem(itemInfo.itemId, 3, itemInfo.buyLimitInfo);
                        break;
                }
            } else {
                ToastManager.appDefaultToast(getContext(), "设置失败");
            }
        }
        awaitingPermission = false;
    }
}
