/*
 * Binds one buyer order row in a recycler list: the shop header, one CommodityView per sub-order,
 * a payment countdown, the price block and a row of action buttons. bindOrder is the entry point;
 * it fills each section in turn and keeps the adapter so later network callbacks can refresh or
 * remove the row. Each action button gets a click handler picked by its numeric type, which opens
 * a URL, shows a confirm dialog or sends an OrderService request whose result updates the shared
 * BuyerOrderResponse. When there are more than three buttons, the extras go into a popup menu
 * built from the moreButtons field. Payment goes through requestPayUrl and handlePayUrl, and
 * merged payment comes back through the OrderDialogs.PayResultCallback methods.
 */
package com.jalnelix.android.wdb.order.adapter.viewholder;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.adapter.center.BaseOrderAdapter;
import com.jalnelix.android.wdb.order.dialog.AllCommodityDialogSellOut;
import com.jalnelix.android.wdb.order.dialog.OrderDialogs;
import com.jalnelix.android.wdb.order.dialog.PartlyCommoditySellOutDialog;
import com.jalnelix.android.wdb.order.dialog.PickUpQRCodeDialogFragment;
import com.jalnelix.android.wdb.order.dialog.TipDescDialogFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerCheckOrderGoodRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerCloseOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerDelayConfirmOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerDeleteOrderRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.order.model.request.BuyerRemindDeliverRequest;
import com.jalnelix.android.wdb.order.model.request.MultiAddCartRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerCheckOrderResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.order.model.response.CartMultiAddRespDTO;
import com.jalnelix.android.wdb.order.model.response.CloseOrderResponse;
import com.jalnelix.android.wdb.order.model.response.ConfirmOrderResponse;
import com.jalnelix.android.wdb.order.model.response.IconItem;
import com.jalnelix.android.wdb.order.model.response.OrderDelayResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRemindDeliverResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.ui.CommodityView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.widget.IconTextSpan;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import melrelor.util.ToastHelper;

public class OrderViewHolder extends BaseViewHolder implements OrderDialogs.PayResultCallback {
    /**
     * Button type codes compared with OrderButton.getType() in bindButtonAction. Codes with no
     * case of their own fall to the default branch, which opens the button URL. TYPE_MORE is given
     * only to the locally built overflow button in bindButtons and is never read from the server.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_CLOSE_ORDER = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_REMIND_DELIVER = 3;
    public static final int TYPE_VIEW_LOGISTICS = 4;
    public static final int TYPE_DELAY_CONFIRM = 5;
    public static final int TYPE_CONFIRM_RECEIPT = 6;
    public static final int TYPE_COMMENT = 7;
    public static final int TYPE_DELETE_ORDER = 8;
    public static final int TYPE_INVITE = 9;
    public static final int TYPE_ADDITIONAL_COMMENT = 10;
    public static final int TYPE_BUY_AGAIN = 11;
    public static final int TYPE_CONTACT_SELLER = 12;
    public static final int TYPE_NORMAL_LINK = 13;
    public static final int TYPE_H5_LINK = 14;
    public static final int TYPE_TOGETHER_BUY = 16;
    public static final int TYPE_HIGHLIGHT_LINK = 17;
    public static final int TYPE_INSTALLMENT_PAY = 19; //分期付款
    public static final int TYPE_PAY_BUTTON = 25;
    /**
     * Lower bound used by isUrlRequiredType. removeInvalidButtons drops any button whose type is
     * at or above this value and whose URL is empty. Among the constants here that covers
     * TYPE_PICKUP_QRCODE (33) and TYPE_TRANSFER_ORDER (47), but not TYPE_PAY_BUTTON (25).
     */
    public static final int TYPE_URL_REQUIRED_MIN = 26;
    public static final int TYPE_PICKUP_QRCODE = 33;//取货码
    public static final int TYPE_TRANSFER_ORDER = 47;//转单



    /**
     * Button types that may get the red highlighted style. Being listed is not enough: styleButton
     * highlights a button only when it is also the last inline button. All three pay cases test
     * TYPE_PAY, so installment pay (19), which is not listed, is styled like a pay button.
     */
    private static final List<Integer> HIGHLIGHT_TYPES = Arrays.asList(TYPE_PAY, TYPE_REMIND_DELIVER, TYPE_CONFIRM_RECEIPT, TYPE_COMMENT, TYPE_INVITE,
            TYPE_BUY_AGAIN, TYPE_H5_LINK, TYPE_HIGHLIGHT_LINK, TYPE_PAY_BUTTON,TYPE_PICKUP_QRCODE);

    protected TextView shopNameView;
    protected ImageView selectView;
    protected WdImageView shopLogoView;
    protected WdImageView purpleVipView;
    protected ImageView shopArrowView;
    protected TextView statusView;
    protected LinearLayout commodityContainer;
    protected LinearLayout countdownContainer;
    protected TextView deadlineView;
    protected TextView deadlineHighlightView;
    protected WDImageView deadlineIconView;

    private LinearLayout pickUpContainer; //自提
    private TextView pickUpTitleView;
    private TextView pickUpSubTitleView;

    private LinearLayout freightInsuranceContainer;//运费保险
    private TextView freightInsuranceTitleView;
    private TextView freightInsuranceDescView;
    private TextView freightInsuranceStatusView;

    protected TextView complainView;
    protected TextView periodPriceView;//周期购的金额
    protected LinearLayout orderPriceContainer;
    protected TextView taxPriceView;
    protected TextView freightPriceView;
    protected WDPriceTextView totalPriceView;

    protected LinearLayout preOrderPriceContainer;
    protected TextView prePrefixView;
    protected WDPriceTextView preAmountView;
    protected TextView preSuffixView;
    protected TextView preCountAllView;

    protected LinearLayout modifiedOrderPriceContainer;
    protected TextView modifiedTaxPriceView;
    protected TextView modifiedFreightPriceView;
    protected TextView modifyTitlePriceView;
    protected TextView modifyTotalPriceView;
    protected TextView modifiedOrderView;

    protected LinearLayout tipContainer;
    protected TextView tipView;
    protected LinearLayout operationContainer;
    /**
     * One progress dialog per holder, created in the constructor and shown with an empty message
     * around every network call started from this row. It is dismissed in both the success and the
     * failure callbacks.
     */
    protected ProcessDialog loadingDialog;

    /**
     * Set on each bindOrder call. Delete, confirm-receipt and close callbacks use it to remove or
     * rebind this row, so none of those actions may run before the first bind.
     */
    protected BaseOrderAdapter adapter;

    /**
     * The overflow popup most recently opened by the "more" button, or null if none has been
     * opened. dismissMorePopup closes it whenever an action is chosen from it.
     */
    protected PopupWindow morePopup;

    /**
     * Buttons that do not fit inline, filled by bindButtons and read when the "more" popup is
     * opened. It is cleared and refilled only when an order has more than three buttons.
     */
    private List<BuyerOrderResponse.OrderButton> moreButtons = new ArrayList<>();

    /**
     * 每一行icons的宽度
     */
    private static int iconRowWidth = 0;

    /**
     * Looks up every child view once so each bind only sets content and visibility. The four
     * modified-price views get a strike-through. Paint.setFlags replaces the whole flag set, so
     * anti-aliasing is switched back on right after it; without that the struck text would lose
     * smoothing.
     */
    public OrderViewHolder(View itemView) {
        super(itemView);
        loadingDialog = new ProcessDialog(itemView.getContext());
        shopNameView = (TextView) itemView.findViewById(R.id.tv_shop_name);
        selectView = (ImageView) itemView.findViewById(R.id.iv_select);
        shopLogoView = (WdImageView) itemView.findViewById(R.id.img_shop_logo);
        purpleVipView = itemView.findViewById(R.id.purple_vip_sign);
        shopArrowView = (ImageView) itemView.findViewById(R.id.iv_shop_name_right_icon);
        statusView = (TextView) itemView.findViewById(R.id.tv_order_status);
        commodityContainer = (LinearLayout) itemView.findViewById(R.id.ll_commodity);
        countdownContainer = (LinearLayout) itemView.findViewById(R.id.ll_payment_countdown);
        deadlineView = (TextView) itemView.findViewById(R.id.tv_deadline);
        deadlineHighlightView = itemView.findViewById(R.id.tv_deadline_highlight);
        deadlineIconView = itemView.findViewById(R.id.iv_deadline);

        pickUpContainer = itemView.findViewById(R.id.pick_up_ll);
        pickUpTitleView = itemView.findViewById(R.id.pick_up_title_tv);
        pickUpSubTitleView = itemView.findViewById(R.id.pick_up_sub_title_tv);

        freightInsuranceContainer = itemView.findViewById(R.id.freight_insuranc_content);
        freightInsuranceTitleView = itemView.findViewById(R.id.freight_insuranc_title_tv);
        freightInsuranceDescView = itemView.findViewById(R.id.freight_insuranc_desc_tv);
        freightInsuranceStatusView = itemView.findViewById(R.id.freight_insuranc_status_tv);

        complainView = (TextView) itemView.findViewById(R.id.tv_complain);
        periodPriceView = (TextView) itemView.findViewById(R.id.tv_period_price);
        orderPriceContainer = (LinearLayout) itemView.findViewById(R.id.ll_order_price);
        taxPriceView = (TextView) itemView.findViewById(R.id.tv_tax_price);
        freightPriceView = (TextView) itemView.findViewById(R.id.tv_freight_price);
        totalPriceView = (WDPriceTextView) itemView.findViewById(R.id.tv_total_price);

        preOrderPriceContainer = (LinearLayout) itemView.findViewById(R.id.ll_order_pre_price);
        prePrefixView = (TextView) itemView.findViewById(R.id.tv_pre_prefix);
        preAmountView = (WDPriceTextView) itemView.findViewById(R.id.tv_pre_amount);
        preSuffixView = (TextView) itemView.findViewById(R.id.tv_pre_suffix);
        preCountAllView = (TextView) itemView.findViewById(R.id.tv_pre_count_all);

        modifiedOrderPriceContainer = (LinearLayout) itemView.findViewById(R.id.ll_modified_order_price);
        modifiedTaxPriceView = (TextView) itemView.findViewById(R.id.tv_modified_tax_price);
        modifiedTaxPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedTaxPriceView.getPaint().setAntiAlias(true);

        modifiedFreightPriceView = (TextView) itemView.findViewById(R.id.tv_modified_freight_price);
        modifiedFreightPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedFreightPriceView.getPaint().setAntiAlias(true);

        modifyTitlePriceView = (TextView) itemView.findViewById(R.id.tv_modify_title_price);
        modifyTitlePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifyTitlePriceView.getPaint().setAntiAlias(true);

        modifyTotalPriceView = (TextView) itemView.findViewById(R.id.tv_modify_total_price);
        modifyTotalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifyTotalPriceView.getPaint().setAntiAlias(true);

        modifiedOrderView = (TextView) itemView.findViewById(R.id.tv_modified_order);
        tipContainer = (LinearLayout) itemView.findViewById(R.id.ll_tip);
        tipView = (TextView) itemView.findViewById(R.id.tv_tip);
        operationContainer = (LinearLayout) itemView.findViewById(R.id.ll_operation);
    }

    /**
     * The countdown data from the last bind, kept so refreshCountdown can redraw the remaining
     * time later without the response.
     */
    private BuyerOrderResponse.BottomTip bottomTip;


    /**
     * Fills the row from a response, returning early on null. The order of the steps matters.
     * tipContainer is hidden before bindButtons, so the bubble tip from a recycled row does not
     * stay on screen, and bindButtons can show it again when one of this order's buttons has
     * bubble text. The response is captured by the click listeners, so later changes made by
     * copyOrderStatus are seen when the row is rebound.
     */
    public void bindOrder(final BuyerOrderResponse response, int position, BaseOrderAdapter baseOrderAdapter) {
        if (response == null) {
            return;
        }
        this.adapter = baseOrderAdapter;

        bindShop(response);
        bindCommodities(response);
        bindBottomTip(response);

        tipContainer.setVisibility(View.GONE);

        bindPrices(response);
        bindButtons(response, position);


        // A tap on the row outside any child that handles clicks opens the order detail page, with
        // sub-order item IDs and period data added to the URL by buildDetailUrl, then logs an
        // "order_detail" click event.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridClient.request(v.getContext(), buildDetailUrl(response.getOrder_detail_url(), response.getSub_orders(), response.getPeriodNum(), response.getPeriodQuantity()));
                Map<String, String> map = new HashMap<>();
                map.put("shopId", response.getShop_id() + "");
                map.put("shopUrl", response.getShop_url() + "");
                map.put("orderId", response.getOrder_id() + "");
                map.put("status", response.getStatus_desc() + "");
                WDUT.commitClickEvent("order_detail", map);
            }
        });
    }

    /**
     * Returns the detail URL unchanged only when there are no sub-orders and periodQuantity is 0.
     * Otherwise it appends parameters, using '?' if the URL has none yet and '&' if it does.
     * Example: a URL without '?', items 11 and 22, periodNum 2, periodQuantity 3 becomes
     * "…?itemIds=11_22&periodNum=2&periodQuantity=3".
     */
    private String buildDetailUrl(String detailUrl, List<BuyerOrderResponse.Sub_order> subOrderList, int periodNum, int periodQuantity) {
        if (subOrderList == null || subOrderList.isEmpty()) {
            if (periodQuantity == 0) {
                return detailUrl;
            }
        }

        // Joins the sub-order item IDs with underscores, for example "11_22_33". The joined string
        // is URL-encoded as UTF-8 so any reserved characters in an ID cannot break the query.
        StringBuilder itemIdBuilder = new StringBuilder();
        for (int i = 0; i < subOrderList.size(); i++) {
            if (i != 0) {
                itemIdBuilder.append('_');
            }
            itemIdBuilder.append(subOrderList.get(i).getItem_id());
        }

        String itemIdStr = null;
        try {
            itemIdStr = URLEncoder.encode(itemIdBuilder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An empty encoded string adds no itemIds parameter. That happens when the list is empty,
        // or when encoding failed and itemIdStr stayed null.
        if (!TextUtils.isEmpty(itemIdStr)) {
            int indexOfArgs = detailUrl.indexOf('?');
            if (indexOfArgs == -1) {
                detailUrl += '?';
            } else {
                detailUrl += '&';
            }
            detailUrl += "itemIds=" + itemIdStr;
        }
        // The '?' check runs again because the itemIds step above may already have added the query
        // separator.
        if (periodQuantity > 0) { //周期购时附带期数参数
            int indexOfArgs = detailUrl.indexOf('?');
            if (indexOfArgs == -1) {
                detailUrl += '?';
            } else {
                detailUrl += '&';
            }
            detailUrl += "periodNum=" + periodNum + "&periodQuantity=" + periodQuantity;
        }
        return detailUrl;
    }

    /**
     * Header binding. The logo and the optional purple badge load from URLs, and the badge is
     * hidden when its URL is empty. The name and status text are set directly. The selection
     * checkbox is always hidden in this holder.
     */
    private void bindShop(final BuyerOrderResponse response) {
        shopLogoView.showImgWithUri(response.getShop_logo());
        if (TextUtils.isEmpty(response.getPurpleLogo())) {
            purpleVipView.setVisibility(View.GONE);
        } else {
            purpleVipView.setVisibility(View.VISIBLE);
            purpleVipView.load(response.getPurpleLogo());
        }
        shopNameView.setText(response.getShop_name());
        statusView.setText(response.getStatus_desc());

        selectView.setVisibility(View.GONE);
        // Shop navigation needs both a shop URL and getCan_jump_to_shop() equal to 1. Otherwise
        // the arrow is hidden and the listeners are cleared, so a recycled row cannot keep the
        // previous order's shop link.
        if (TextUtils.isEmpty(response.getShop_url()) || response.getCan_jump_to_shop() != 1) {
            shopArrowView.setVisibility(View.GONE);
            setShopClickListener(null);
        } else {
            shopArrowView.setVisibility(View.VISIBLE);
            setShopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HybridClient.request(view.getContext(), response.getShop_url());
                    Map<String, String> map = new HashMap<>();
                    map.put("shopId", response.getShop_id() + "");
                    map.put("shopUrl", response.getShop_url() + "");
                    map.put("orderId", response.getOrder_id() + "");
                    map.put("status", response.getStatus_desc() + "");
                    WDUT.commitClickEvent("order_shop", map);
                }
            });
        }
    }

    /**
     * The logo, name and arrow share one listener, so the whole header acts as a single tap
     * target. Passing null removes it from all three.
     */
    private void setShopClickListener(@Nullable View.OnClickListener listener) {
        shopLogoView.setOnClickListener(listener);
        shopNameView.setOnClickListener(listener);
        shopArrowView.setOnClickListener(listener);
    }

    /**
     * Splits milliseconds into whole days plus the remainder, and adds a day prefix only when at
     * least one full day is left. Examples: 3,661,000 ms gives "01:01:01"; 90,061,000 ms gives 1
     * day and the remainder 3,661,000, shown as "1天01:01:01"; 0 gives "00:00:00".
     */
    private String formatCountdown(long timerRemains) {
        long dt = timerRemains / (24 * 60 * 60 * 1000);
        long left = timerRemains % (24 * 60 * 60 * 1000);
        // Under one day, hours come straight from the remainder, which can reach 23. No modulo is
        // needed because the days were already taken out.
        if (dt == 0) {
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(left),
                    TimeUnit.MILLISECONDS.toMinutes(left) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(left) % 60
            );
        }

        return String.format("%d天%02d:%02d:%02d",
                dt,
                TimeUnit.MILLISECONDS.toHours(left),
                TimeUnit.MILLISECONDS.toMinutes(left) % 60,
                TimeUnit.MILLISECONDS.toSeconds(left) % 60
        );
    }

    /**
     * Stores the tip for later refreshes, then draws it. A missing tip or deadline hides the
     * countdown row. An exception while drawing also hides it instead of failing the whole bind.
     */
    private void bindBottomTip(BuyerOrderResponse response) {
        bottomTip = response.bottomTip;
        if (bottomTip == null || bottomTip.deadline == null) {
            countdownContainer.setVisibility(View.GONE);
            return;
        }

        try {
            bindCountdown(bottomTip);
        } catch (Exception e) {
            e.printStackTrace();
            countdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the countdown from the stored tip using the current clock, without rebinding the
     * row. Unlike bindBottomTip, it does not catch exceptions from bindCountdown.
     */
    public void refreshCountdown() {
        if (bottomTip != null && bottomTip.deadline != null) {
            bindCountdown(bottomTip);
        } else {
            countdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "text：countdown" as one spannable string. The optional label and the full-width colon
     * are grey (#737373) and the time is red (#F53939). The icon and the highlight text are shown
     * only when they are non-empty.
     */
    private void bindCountdown(BuyerOrderResponse.BottomTip bottomTip) {
        // deadline is an absolute epoch time in milliseconds. A deadline already past is clamped
        // to 0, so the display stops at "00:00:00" instead of showing a negative value.
        long timerRemains = bottomTip.deadline - System.currentTimeMillis();
        if (timerRemains < 0) {
            timerRemains = 0;
        }

        String countdownStr = formatCountdown(timerRemains);

        countdownContainer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bottomTip.logo)) {
            deadlineIconView.load(bottomTip.logo);
            deadlineIconView.setVisibility(View.VISIBLE);
        } else {
            deadlineIconView.setVisibility(View.GONE);
        }
        int deadlineBaseColor = Color.parseColor("#737373");
        int deadlineHighlightColor = Color.parseColor("#F53939");

        if (!TextUtils.isEmpty(bottomTip.highlight_text)) {
            deadlineHighlightView.setText(bottomTip.highlight_text);
            deadlineHighlightView.setVisibility(View.VISIBLE);
        } else {
            deadlineHighlightView.setVisibility(View.GONE);
        }

        // Start of the red span. It stays 0 when there is no label, so the whole string is red.
        int startIndex = 0;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(bottomTip.text)) {
            spannableStringBuilder.append(bottomTip.text);
            spannableStringBuilder.append("：");
        }
        spannableStringBuilder.append(countdownStr);

        // Grey covers the label plus the one-character colon. Example: a 4-character label gives
        // grey over [0,5) and red from 5 to the end.
        if (!TextUtils.isEmpty(bottomTip.text)) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(deadlineBaseColor);
            startIndex = bottomTip.text.length() + 1;
            spannableStringBuilder.setSpan(foregroundColorSpan,
                    0,
                    startIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(deadlineHighlightColor);
        spannableStringBuilder.setSpan(foregroundColorSpan2,
                startIndex,
                spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        deadlineView.setText(spannableStringBuilder);

    }

    /**
     * Reuses the CommodityView children already in the container, binding the first min(children,
     * sub-orders) of them. It then creates views for any extra sub-orders, or removes any surplus
     * views, so the child count always ends equal to the sub-order count.
     */
    private void bindCommodities(BuyerOrderResponse response) {
        int commodityCount = response.getSub_orders().size();
        //周期购回填，转换成标准sub_order数据格式进行处理
        if (commodityCount > 0 && response.getIsPeriodOrder() == 1) {
            // For a period order, the order-level period quantity and expected delivery time are
            // copied onto each sub-order flagged is_period. This changes the shared response so
            // bindCommodity can show the period row from the sub-order alone.
            for (int i = 0; i < commodityCount; i++) {
                BuyerOrderResponse.Sub_order subOrder = response.getSub_orders().get(i);
                if (subOrder != null && subOrder.getIs_period() == 1) {
                    subOrder.setPeriodQuantity(response.getPeriodQuantity());
                    subOrder.setExpectDeliveryTime(response.getExpectDeliveryTime());
                }
            }
        }

        for (int i = 0; i < commodityContainer.getChildCount() && i < commodityCount; i++) {
            CommodityView commodityView = (CommodityView) commodityContainer.getChildAt(i);
            BuyerOrderResponse.Sub_order item = response.getSub_orders().get(i);
            bindCommodity(commodityView, item);
        }

        // Example: with 2 existing children and 5 sub-orders, the loop above binds 2 and this
        // branch creates and appends 3. With 4 children and 1 sub-order, the else branch removes 3
        // views starting at index 1.
        if (commodityContainer.getChildCount() < commodityCount) {
            for (int i = commodityContainer.getChildCount(); i < commodityCount; i++) {
                BuyerOrderResponse.Sub_order item = response.getSub_orders().get(i);
                CommodityView commodityView = new CommodityView(itemView.getContext());
                bindCommodity(commodityView, item);
                commodityContainer.addView(commodityView);
            }
        } else {
            commodityContainer.removeViews(commodityCount, commodityContainer.getChildCount() - commodityCount);
        }
    }

    private IconTextSpan lastIconSpan;

    /**
     * Fills one commodity card from a sub-order. Every optional part (SKU title, spec, icons,
     * points, original price, description, price description, tip, period info) is both shown and
     * hidden explicitly, because a recycled card can still show the previous order's state.
     */
    private void bindCommodity(CommodityView commodityView, final BuyerOrderResponse.Sub_order item) {
        commodityView.imageView.showImgWithUri(item.getImg_head());
        // Only the icon spans in this commodity view's current title are detached, before a new
        // title is built.
        CharSequence oldTitle = commodityView.titleView.getText();
        if (oldTitle instanceof Spanned) {
            for (IconTextSpan oldSpan : ((Spanned) oldTitle).getSpans(0, oldTitle.length(), IconTextSpan.class)) {
                oldSpan.detach();
            }
        }
        // Only the first ahead icon is used, and only when TransactionUtil.isUrl accepts its URL.
        // Otherwise the plain title is shown with no icon.
        if (item.getAheadIcons() != null && !item.getAheadIcons().isEmpty() && TransactionUtil.isUrl(item.getAheadIcons().get(0).iconUrl)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            IconItem icon = item.getAheadIcons().get(0);
            String iconUrl = icon.iconUrl;

            // The placeholder character and a space are put before the title. The IconTextSpan set
            // on [0,1) draws the icon over that first character, so the title text starts after
            // the space.
            spannableStringBuilder.append("图 ");
            spannableStringBuilder.append(item.getItem_title());

            // The span is built from the title view and sized to a height of 15dp. setAlign(2) is
            // passed to the IconTextSpan builder as is. The span is attached before load so the
            // image can load into the span.
            IconTextSpan iconTextSpan = IconTextSpan.from(commodityView.titleView)
                    .setAlign(2)
                    .setSize(0, TransactionUtil.DpUtil.dp2px(15f))
                    .build();
            spannableStringBuilder.setSpan(iconTextSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            iconTextSpan.attach();
            iconTextSpan.load(Uri.parse(iconUrl));

            lastIconSpan = iconTextSpan;
            commodityView.titleView.setText(spannableStringBuilder);
        } else {
            commodityView.titleView.setText(item.getItem_title());
        }

        if (TextUtils.isEmpty(item.getItem_sku_title())) {
            commodityView.skuTitleView.setVisibility(View.GONE);
        } else {
            commodityView.skuTitleView.setVisibility(View.VISIBLE);
            commodityView.skuTitleView.setText(item.getItem_sku_title());
        }

        // Unit price in yuan, shown as the raw string from the sub-order with no reformatting.
        commodityView.priceView.setText("￥" + item.getPrice());

        // The spec line shows the spec content and gets a wider touch area before its listener is
        // set. A tap opens a tip dialog filled from the first entry of the spec's tips; if that
        // entry is null, the dialog is shown with no title or content set.
        if (item.getItemSpec() != null && !TextUtils.isEmpty(item.getItemSpec().content)) {
            commodityView.specView.setVisibility(View.VISIBLE);
            commodityView.specView.setText(item.getItemSpec().content);

            TouchUtil.expendTouchArea(commodityView.specView, 50);
            commodityView.specView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipDescDialogFragment tipDescDialogFragment = new TipDescDialogFragment();
                    BuyerOrderResponse.Tip tip = item.getItemSpec().tips.get(0);
                    if (tip != null) {
                        tipDescDialogFragment.setContent(tip.content);
                        tipDescDialogFragment.setTitle(tip.title);
                    }
                    TipDescDialogFragment.show(tipDescDialogFragment, v.getContext());
                }
            });
        } else {
            commodityView.specView.setVisibility(View.GONE);
        }

        // Icons are rebuilt from scratch on each bind. bindIcons clears the container again
        // itself, and caps the count at four.
        if (item.getIcons() != null && !item.getIcons().isEmpty()) {
            commodityView.iconContainer.setVisibility(View.VISIBLE);
            commodityView.iconContainer.removeAllViews();
            bindIcons(commodityView.iconContainer, item.getIcons());
        } else {
            commodityView.iconContainer.setVisibility(View.GONE);
        }

        // Points are shown as "+N积分" next to the price. The original price gets a strike-through
        // only when it is present.
        if (TextUtils.isEmpty(item.getGoods_integral())) {
            commodityView.integralView.setVisibility(View.GONE);
        } else {
            commodityView.integralView.setVisibility(View.VISIBLE);
            commodityView.integralView.setText("+".concat(item.getGoods_integral()).concat("积分"));
        }

        if (TextUtils.isEmpty(item.getOriginal_price())) {
            commodityView.originalPriceView.setVisibility(View.GONE);
        } else {
            commodityView.originalPriceView.setVisibility(View.VISIBLE);
            commodityView.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            commodityView.originalPriceView.setText("￥" + item.getOriginal_price());
        }

        commodityView.quantityView.setText("x" + item.getQuantity());

        if (!TextUtils.isEmpty(item.getSub_order_desc())) {
            commodityView.descView.setVisibility(View.VISIBLE);
            commodityView.descView.setText(item.getSub_order_desc());
        } else {
            commodityView.descView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getPrice_desc())) {
            commodityView.showPriceDesc(true);
            commodityView.priceDescView.setText(item.getPrice_desc());
        } else {
            commodityView.showPriceDesc(false);
        }

        // Only the first tip string is shown. The tip is hidden when the list is null, empty, or
        // starts with an empty string.
        if (item.getTips() != null && item.getTips().size() > 0 && !TextUtils.isEmpty(item.getTips().get(0))) {
            commodityView.tipView.setVisibility(View.VISIBLE);
            commodityView.tipView.setText(item.getTips().get(0));
        } else {
            commodityView.tipView.setVisibility(View.GONE);
        }

        // The period row appears when there is either a period quantity or a delivery time, and
        // each of its two lines hides on its own. Period quantities reach the sub-order through
        // the copy in bindCommodities.
        if (item.getPeriodQuantity() > 0 || !TextUtils.isEmpty(item.getExpectDeliveryTime())) {
            commodityView.periodContainer.setVisibility(View.VISIBLE);
            if (item.getPeriodQuantity() > 0) {//周期期数
                commodityView.periodQuantityView.setVisibility(View.VISIBLE);
                commodityView.periodQuantityView.setText("周期购×" + item.getPeriodQuantity() + "期");
            } else {
                commodityView.periodQuantityView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.getExpectDeliveryTime())) {//周期配送时间
                commodityView.deliveryTimeView.setVisibility(View.VISIBLE);
                commodityView.deliveryTimeView.setText(item.getExpectDeliveryTime());
            } else {
                commodityView.deliveryTimeView.setVisibility(View.GONE);
            }

        } else {
            commodityView.periodContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Created on first use and then reused for every icon and tag this holder adds. It gives each
     * child a 14dp height, natural width and a 3dp right margin.
     */
    private LinearLayout.LayoutParams iconLayoutParams = null;

    /**
     * Adds up to four children to an icon row. A sub-order icon with text becomes a small red text
     * tag, and one with only an image URL becomes an image view. Entries with neither are skipped
     * but still count toward the four. The row width is then used to drop the fourth child when
     * all four do not fit.
     */
    private void bindIcons(final LinearLayout container, final List<IconItem> icons) {
        if (iconLayoutParams == null) {
            int iconHeight = AppUtil.DensityUtil.dip2px(itemView.getContext(), 14f);
            int iconNormalMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3f);
            iconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconHeight);
            iconLayoutParams.setMargins(0, 0, iconNormalMargin, 0);
        }

        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        //允许同时展示的tag数量
        int tagCount = 4;
        for (int i = 0; i < tagCount && i < icons.size(); i++) {
            final IconItem item = icons.get(i);

            if (!TextUtils.isEmpty(item.text)) {
                TextView tagView = new TextView(itemView.getContext());
                tagView.setTextSize(9);
                tagView.setText(item.text);
                tagView.setTextColor(0xFFF2263F);
                tagView.setGravity(Gravity.CENTER);
                tagView.setIncludeFontPadding(false);
                tagView.setBackgroundResource(R.drawable.wdb_order_bg_order_item_tag);
                int horizontalPadding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);
                tagView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                container.addView(tagView, iconLayoutParams);
            } else if (!TextUtils.isEmpty(item.iconUrl)) {
                WdImageView wdImageView = new WDImageView(itemView.getContext());
                wdImageView.enableAutoRatio(1);
                wdImageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

                wdImageView.load(item.iconUrl);
                container.addView(wdImageView, iconLayoutParams);
            }

            // iconRowWidth is static, so it is shared by every holder. Until one row has been laid
            // out it is 0, and a one-shot global-layout listener records the width and trims that
            // row. After that, rows are trimmed at once using a measurement taken here.
            if (iconRowWidth == 0) {
                container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        iconRowWidth = container.getWidth();
                        trimIconRow(4, container);
                    }
                });
            } else if (container.getChildCount() == 4) {
                // measure(0,0) is an unspecified measure pass that fills in each child's measured
                // width before layout. trimIconRow needs those widths.
                container.measure(0, 0);
                trimIconRow(4, container);
            }
        }
    }

    /**
     * Works only when the container holds exactly tagCount children. It adds up their measured
     * widths and right margins, and removes the last child when the total reaches the row width.
     * Example: a 300px row with four 70px children and 3px margins totals 292 and is kept; with
     * 80px children it totals 332 and the fourth is removed.
     */
    private void trimIconRow(int tagCount, LinearLayout container) {
        if (container.getChildCount() != tagCount) {
            return;
        }
        int sumChildWidth = 0;
        for (int i = 0; i < tagCount; i++) {
            sumChildWidth += container.getChildAt(i).getMeasuredWidth();
            sumChildWidth += ((ViewGroup.MarginLayoutParams) container.getChildAt(i).getLayoutParams()).rightMargin;
        }
        if (iconRowWidth <= sumChildWidth) {
            //放不下时去掉最后一个标签
            container.removeViewAt(tagCount - 1);
        }
    }

    /**
     * Renders the action bar. Invalid URL buttons are removed first, and all but the last three
     * buttons go into moreButtons. A "more" button comes first, then the last three buttons in
     * order. If any rendered button has bubble text, a tip is placed above it; when several do,
     * the last one wins.
     */
    private void bindButtons(final BuyerOrderResponse response, final int position) {
        if (response.getButtons() == null || response.getButtons().size() == 0) {
            operationContainer.setVisibility(View.GONE);
            return;
        }
        // This removes buttons from the response's own list, so the counts below and any later
        // rebind see the filtered list.
        removeInvalidButtons(response);
        operationContainer.setVisibility(View.VISIBLE);
        operationContainer.removeAllViews();

        // Example: with 5 buttons, indices 0 and 1 go into the popup, and "more" plus indices 2, 3
        // and 4 are shown inline. With 3 or fewer buttons there is no "more" button and all of
        // them are inline.
        int MORE_LIMIT = 3;//设定开始使用更多的按钮个数
        if (response.getButtons() != null && response.getButtons().size() > MORE_LIMIT) {
            moreButtons.clear();
            for (int i = 0; i < response.getButtons().size() - MORE_LIMIT; i++) {
                moreButtons.add(response.getButtons().get(i));
            }

            // A local button with no URL that exists only to carry TYPE_MORE. bindButtonAction
            // gives it the popup behaviour and no border style.
            BuyerOrderResponse.OrderButton fakeButton = new BuyerOrderResponse.OrderButton();
            fakeButton.setText("更多");
            fakeButton.setType(TYPE_MORE);
            TextView more = createButton(response, fakeButton, response.getOrder_id(), position, false);
            operationContainer.addView(more);
        }

        // The list can be empty here because removeInvalidButtons may have removed every button.
        // The bar is then left visible but with no buttons.
        if (response.getButtons() == null || response.getButtons().size() <= 0) {
            return;
        }

        View bubbleView = null;
        String bubbleDescText = null;
        // The start index is max(0, size − 3), so the loop always renders the tail of the list.
        for (int i = response.getButtons().size() - MORE_LIMIT < 0 ? 0 : response.getButtons().size() - MORE_LIMIT; i < response.getButtons().size(); i++) {
            TextView textView = null;
            // Only the last button is passed plain=true. styleButton takes that as the "important"
            // flag, so only the rightmost button can get the red highlighted border.
            if (i == response.getButtons().size() - 1) {
                textView = createButton(response, response.getButtons().get(i), response.getOrder_id(), position, true);
            } else {
                textView = createButton(response, response.getButtons().get(i), response.getOrder_id(), position, false);
            }
            operationContainer.addView(textView);
            if (!TextUtils.isEmpty(response.getButtons().get(i).getBubbleDesc())) {
                bubbleView = textView;
                bubbleDescText = response.getButtons().get(i).getBubbleDesc();
            }
        }

        if (bubbleView != null) {
            tipContainer.setVisibility(View.VISIBLE);
            tipView.setText(bubbleDescText);

            // Nothing has been laid out during bind, so positions are forced here. The tip is
            // measured, and the grandparent of the button is measured and laid out at full screen
            // width. After that, getY and getLeft return usable values for placing the tip.
            tipContainer.measure(0, 0);
            ViewGroup actions = (ViewGroup) bubbleView.getParent().getParent();
            actions.measure(0, 0);
            actions.layout(0, 0, AppUtil.getScreenWidth(itemView.getContext()), 0);
            ViewGroup buttonContainer = (ViewGroup) bubbleView.getParent();


            // The tip's bottom edge sits at the button's top, moved down by 6dp so it overlaps
            // slightly. Example: container Y 0, button Y 40, tip height 30, 6dp equal to 18px
            // gives a translation of 28.
            int translationY = (int) (buttonContainer.getY() + bubbleView.getY()) - tipContainer.getMeasuredHeight() + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);


            // The button container is laid out with a 9dp inset on each side, the same as the left
            // margin each button gets in createButton, so the button's left edge is known before
            // the real layout pass.
            buttonContainer.layout(AppUtil.DensityUtil.dip2px(itemView.getContext(), 9), 0, AppUtil.getScreenWidth(itemView.getContext()) - AppUtil.DensityUtil.dip2px(itemView.getContext(), 9), 0);

            // (left·2 + width)/2 is the button's centre. Subtracting half the tip width centres
            // the tip over the button. Example: left 300, width 200, tip width 160 gives 400 − 80
            // = 320.
            int translationX = (bubbleView.getLeft() * 2 + bubbleView.getMeasuredWidth()) / 2 - tipContainer.getMeasuredWidth() / 2;
            tipContainer.setTranslationX(translationX);
            tipContainer.setTranslationY(translationY);
        }
    }

    /**
     * Removes, in place, any button whose type needs a URL (see isUrlRequiredType) but has none.
     * After a removal, i is stepped back so the element that moved into slot i is checked too.
     * Example: [QR code with empty URL, pay] removes the first and then checks pay at index 0.
     */
    private void removeInvalidButtons(BuyerOrderResponse response) {
        if (response.getButtons() == null || response.getButtons().isEmpty()) {
            return;
        }
        for (int i = 0; i < response.getButtons().size(); i++) {
            if (isUrlRequiredType(response.getButtons().get(i).getType())
                    && TextUtils.isEmpty(response.getButtons().get(i).getUrl())) {
                response.getButtons().remove(i);
                i--;
            }
        }
    }

    /**
     * Binds the pickup, freight insurance, complaint and price areas. The three price containers
     * are decided in order and later steps override earlier ones: first the normal container, then
     * the strike-through "modified" container if any extension entry has type 1, then the
     * pre-order container when priceInfo is present and the order source is "641".
     */
    private void bindPrices(BuyerOrderResponse response) {
        bindPickUp(response);
        bindFreightInsurance(response);
        boolean showComplain = false;
        // The complaint text comes from the last extension entry with type 1, because each match
        // overwrites the previous one. The view is hidden when no entry matches.
        if (response.getOrder_extend() != null && !response.getOrder_extend().isEmpty()) {
            for (int i = 0; i < response.getOrder_extend().size(); i++) {
                if (response.getOrder_extend().get(i).getType() == 1) {
                    complainView.setVisibility(View.VISIBLE);
                    complainView.setText(response.getOrder_extend().get(i).getText());
                    showComplain = true;
                }
            }
            if (!showComplain) {
                complainView.setVisibility(View.GONE);
            }
        } else {
            complainView.setVisibility(View.GONE);
        }

        orderPriceContainer.setVisibility(View.VISIBLE);
        modifiedOrderPriceContainer.setVisibility(View.GONE);
        // Period orders get an extra line of the form "第N期金额 ¥P(含运费¥F)", which shows the current
        // period number, its amount and the freight included, each formatted by PriceUtil.
        if (response.getIsPeriodOrder() == 1) {
            periodPriceView.setVisibility(View.VISIBLE);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("第");
            stringBuilder.append(String.valueOf(response.getPeriodNum()));
            stringBuilder.append("期金额 ¥");
            stringBuilder.append(PriceUtil.getPriceString(response.getPeriodPrice()));
            stringBuilder.append("(含运费¥").append(PriceUtil.getPriceString(response.getPeriodExpressPrice())).append(")");
            periodPriceView.setText(stringBuilder);
        } else {
            periodPriceView.setVisibility(View.GONE);
        }

        taxPriceView.setVisibility(View.GONE);

        // The freight line is shown only for a non-empty, non-zero value. A string that fails to
        // parse leaves freightPrice at 0 and so also hides the line, but the text shown is the raw
        // string, not the parsed value.
        if (!TextUtils.isEmpty(response.getExpress_price())) {
            double freightPrice = 0d;
            try {
                freightPrice = Double.valueOf(response.getExpress_price());
            } catch (Exception e) {
            }

            if (freightPrice == 0) {
                freightPriceView.setVisibility(View.GONE);
            } else {
                freightPriceView.setVisibility(View.VISIBLE);
                freightPriceView.setText("运费￥" + response.getExpress_price());
            }
        } else {
            freightPriceView.setVisibility(View.GONE);
        }

        // The total is reparsed and reformatted through PriceUtil and written back into the
        // response. Later readers, such as the modified-price branch below, therefore see the
        // formatted string.
        response.setTotal_price(PriceUtil.getPriceString(Double.valueOf(response.getTotal_price())));
        if (TextUtils.isEmpty(response.getOrder_integral())) {
            totalPriceView.showPriceText(response.getTotal_price());
        } else {
            totalPriceView.showPriceText(response.getTotal_price(), response.getOrder_integral());
        }
        modifiedOrderView.setVisibility(View.GONE);

        // A type 1 extension entry switches from the normal totals to the modified container,
        // whose freight and total views are struck through by the constructor. The tax line is
        // always hidden. Points are added to the total as "+N积分".
        boolean showModifyOrder = false;
        if (response.getOrder_extend() != null && !response.getOrder_extend().isEmpty()) {
            for (int i = 0; i < response.getOrder_extend().size(); i++) {
                if (response.getOrder_extend().get(i).getType() == 1) {
                    orderPriceContainer.setVisibility(View.GONE);
                    modifiedOrderPriceContainer.setVisibility(View.VISIBLE);
                    modifiedTaxPriceView.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(response.getExpress_price())) {
                        double freightPrice = 0d;
                        try {
                            freightPrice = Double.valueOf(response.getExpress_price());
                        } catch (Exception e) {
                        }

                        if (freightPrice == 0) {
                            modifiedFreightPriceView.setVisibility(View.GONE);
                        } else {
                            modifiedFreightPriceView.setVisibility(View.VISIBLE);
                            modifiedFreightPriceView.setText("运费￥" + response.getExpress_price());
                        }
                    } else {
                        modifiedFreightPriceView.setVisibility(View.GONE);
                    }

                    response.setTotal_price(PriceUtil.getPriceString(Double.valueOf(response.getTotal_price())));
                    if (TextUtils.isEmpty(response.getOrder_integral())) {
                        modifyTotalPriceView.setText(response.getTotal_price());
                    } else {
                        modifyTotalPriceView.setText(response.getTotal_price() + "+" + response.getOrder_integral() + "积分");
                    }
                    modifiedOrderView.setVisibility(View.VISIBLE);
                    modifiedOrderView.setText(response.getOrder_extend().get(i).getText());
                    showModifyOrder = true;
                }
            }
            if (!showModifyOrder) {
                modifiedOrderView.setVisibility(View.GONE);
            }
        } else {
            modifiedOrderView.setVisibility(View.GONE);
        }

        // Pre-order display hides both other price containers and shows prefix + amount + suffix
        // with "共N件". The prefix and suffix are hidden first and shown again only if their text is
        // non-empty. The head and tail sizes of the amount are set in pixels from 14dp and 13dp.
        if (response.priceInfo != null && "641".equals(response.getOrder_source())) {
            orderPriceContainer.setVisibility(View.GONE);
            modifiedOrderPriceContainer.setVisibility(View.GONE);
            preOrderPriceContainer.setVisibility(View.VISIBLE);
            preSuffixView.setVisibility(View.GONE);
            prePrefixView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(response.priceInfo.suffix)) {
                preSuffixView.setText(response.priceInfo.suffix);
                preSuffixView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(response.priceInfo.prefix)) {
                prePrefixView.setText(response.priceInfo.prefix);
                prePrefixView.setVisibility(View.VISIBLE);
            }
            preCountAllView.setText("共" + response.getItem_count() + "件");
            preAmountView.showPriceText(response.priceInfo.amount);
            preAmountView.setHeadSize(AppUtil.DensityUtil.dip2px(preAmountView.getContext(), 14));
            preAmountView.setTailSize(AppUtil.DensityUtil.dip2px(preAmountView.getContext(), 13));
        } else {
            preOrderPriceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The pickup block is shown only when pickup info is present, with its title and subtitle set
     * directly.
     */
    private void bindPickUp(BuyerOrderResponse response) {
        if (response.getPickUpInfo() == null) {
            pickUpContainer.setVisibility(View.GONE);
        } else {
            pickUpContainer.setVisibility(View.VISIBLE);
            pickUpTitleView.setText(response.getPickUpInfo().title);
            pickUpSubTitleView.setText(response.getPickUpInfo().subTitle);
        }
    }


    /**
     * 运费险
     */
    private void bindFreightInsurance(final BuyerOrderResponse response) {
        // Freight insurance shows its two text lines. The status label and the tap action come
        // from the first action entry only. With no actions, the listener is cleared so a recycled
        // row cannot keep an old target.
        if (response.getExpressInsurance() == null) {
            freightInsuranceContainer.setVisibility(View.GONE);
        } else {
            freightInsuranceContainer.setVisibility(View.VISIBLE);
            freightInsuranceTitleView.setText(response.getExpressInsurance().insuranceDesc);
            freightInsuranceDescView.setText(response.getExpressInsurance().bizDesc);

            if (!CollectionUtil.isEmpty(response.getExpressInsurance().action)) {
                freightInsuranceStatusView.setVisibility(View.VISIBLE);
                freightInsuranceStatusView.setText(response.getExpressInsurance().action.get(0).text);
                freightInsuranceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(itemView.getContext()).toUri(response.getExpressInsurance().action.get(0).url);
                    }
                });
            } else {
                freightInsuranceStatusView.setVisibility(View.GONE);
                freightInsuranceContainer.setOnClickListener(null);
            }

        }
    }


    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an AppCompatActivity.
     * It returns null once it reaches a context that is not a wrapper, for example an application
     * context, or a plain Activity whose base context is not itself an activity.
     */
    public AppCompatActivity findActivity(View target) {
        Context ctx = target.getContext();
        while (true) {
            if (ctx instanceof ContextWrapper) {
                if (ctx instanceof AppCompatActivity) {
                    return (AppCompatActivity) ctx;
                } else {
                    ctx = ((ContextWrapper) ctx).getBaseContext();
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Creates an inline button with natural size, a 76dp minimum width and a 9dp left margin. Its
     * behaviour and style come from bindButtonAction with the inline style (textStyle false).
     * plain marks the rightmost button.
     */
    private TextView createButton(final BuyerOrderResponse response, final BuyerOrderResponse.OrderButton button, final String order_id, final int position, boolean plain) {
        TextView textView = new TextView(itemView.getContext());
        textView.setText(button.getText());
        textView.setMinWidth(DensityUtils.dip2px(ToastHelper.getAppContext(), 76));
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtils.dip2px(itemView.getContext(), 9), 0, 0, 0);
        textView.setLayoutParams(params);
        bindButtonAction(response, textView, button, order_id, false, position, plain);
        return textView;
    }


    /**
     * Copies only the buttons, the merge flag and the status text from a server order onto the
     * bound one, and does nothing when src is null. The caller then rebinds the row, so the new
     * state shows without reloading the list.
     */
    protected void copyOrderStatus(BuyerOrderResponse dest, BuyerOrderResponse src) {
        if (src == null) {
            return;
        }
        dest.setButtons(src.getButtons());
        dest.setCan_merge_order(src.getCan_merge_order());
        dest.setStatus_desc(src.getStatus_desc());
    }

    /**
     * Gives one button its style and click handler according to its type. It is used both for
     * inline buttons (textStyle false) and for rows in the "more" popup (textStyle true). Handlers
     * in the popup call dismissMorePopup so the popup closes once an action is chosen. A
     * transfer-order button is logged as an exposure each time it is bound.
     */
    private void bindButtonAction(final BuyerOrderResponse response, TextView textView, final BuyerOrderResponse.OrderButton button, final String order_id, final boolean textStyle, final int position, final boolean plain) {
        //交易功能埋点
        if (button.getType() == OrderViewHolder.TYPE_TRANSFER_ORDER) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", button.getType() + "");
            map.put("url", button.getUrl());
            map.put("orderId", response.getOrder_id());
            map.put("shopId", response.getShop_id() + "");
            WDUT.trackExposure(map, WDUT.getCurPage(), "transfer_order");
        }
        switch (button.getType()) {
            // The overflow button has no border, grey text, a 50dp minimum size and 13sp text.
            // Each tap builds a new popup and binds every entry of moreButtons in popup style, so
            // the menu always matches the last bindButtons call.
            case TYPE_MORE:
                textView.setBackgroundDrawable(null);
                textView.setTextColor(0xFF999999);
                textView.setMinWidth(DensityUtils.dip2px(ToastHelper.getAppContext(), 50));
                textView.setMinHeight(DensityUtils.dip2px(ToastHelper.getAppContext(), 50));
                textView.setTextSize(13);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        View moreMenu = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_order_dialog_more_operation, null, false);
                        LinearLayout moreLayout = (LinearLayout) moreMenu.findViewById(R.id.ll_content);
                        moreLayout.removeAllViews();
                        for (int i = 0; i < moreButtons.size(); i++) {
                            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_order_more_item, null, false);
                            TextView moreItemView = (TextView) linearLayout.findViewById(R.id.txt_item);
                            moreItemView.setText(moreButtons.get(i).getText());
                            bindButtonAction(response, moreItemView, moreButtons.get(i), order_id, true, position, plain);
                            moreLayout.addView(linearLayout);
                        }

                        // The popup is 116dp wide and focusable, and a touch outside it closes it.
                        // Its position depends on which half of the screen the button is in, so
                        // the menu always opens toward the larger space.
                        morePopup = new PopupWindow(moreMenu, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        morePopup.setOutsideTouchable(true);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int screenHeight = AppUtil.getScreenHeight(v.getContext());
                        // In the lower half the popup opens upward. Its top is the button's top
                        // minus (n·39 + 9)dp, where n is the number of entries, so two entries
                        // place it 87dp above. The x offset centres the 116dp popup on the button:
                        // left − (58dp − width/2).
                        if (location[1] > screenHeight / 2) {
                            morePopup.setBackgroundDrawable(AppUtil.getAppContext().getDrawable(R.drawable.wdb_order_bg_popup_window_up));
                            morePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116) / 2 - v.getMeasuredWidth() / 2),
                                    location[1] - DensityUtils.dip2px(v.getContext(), moreButtons.size() * 39 + 12 - 3));
                        } else {
                            // In the upper half the popup opens downward, with its top 4dp below
                            // the button's vertical centre and the same centring on x.
                            morePopup.setBackgroundDrawable(AppUtil.getAppContext().getDrawable(R.drawable.wdb_order_bg_popup_window_down));
                            morePopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116) / 2 - v.getMeasuredWidth() / 2),
                                    location[1] + v.getMeasuredHeight() / 2 + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
                        }
                        // The popup's window root view is found by going up from the content view.
                        // On API levels above 22 it is two parents up, because the content is
                        // wrapped in an extra layer there; on older levels it is one.
                        View popupContainer;
                        if (Build.VERSION.SDK_INT > 22) {
                            popupContainer = (View) morePopup.getContentView().getParent().getParent();
                        } else {
                            popupContainer = (View) morePopup.getContentView().getParent();
                        }

                        // The popup window's params are replaced with FLAG_DIM_BEHIND and a dim
                        // amount of 0, then applied through the WindowManager. Any exception here,
                        // such as the params not being WindowManager.LayoutParams, is ignored and
                        // the popup stays as shown.
                        try {
                            WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                            WindowManager.LayoutParams p = (WindowManager.LayoutParams) popupContainer.getLayoutParams();
                            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            p.dimAmount = 0.0f;
                            windowManager.updateViewLayout(popupContainer, p);
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            // Closing an order opens the reason dialog (see showCloseOrderDialog) and dismisses
            // the popup right away, before a reason is picked.
            case TYPE_CLOSE_ORDER:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_CLOSE_ORDER), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showCloseOrderDialog(v, response, textView, button, order_id, textStyle, position);
                        dismissMorePopup(textStyle);
                    }
                });
                break;
            // Together-buy is never highlighted. It builds a page URL for the current environment
            // (daily, pre or production host) with the order ID. It loads that URL through the
            // SybeZa delegate with the progress dialog up, and closes the dialog on error, page
            // finish, URL override or title error.
            case TYPE_TOGETHER_BUY:
                styleButton(textView, textStyle, false, plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);

                        loadingDialog.showMessage("");
                        EnvController.Env env = EnvController.getInstance().getCurrentEnv();
                        String host;
                        if (env == EnvController.Env.Daily) {
                            host = "https://daily.shop.example";
                        } else if (env == EnvController.Env.Pre) {
                            host = "https://pre.shop.example";
                        } else {
                            host = "https://shop.example";
                        }
                        String url = host + "/cart/pay-result/together-buy.php?order_id=" + order_id;
                        SybeZa.INSTANCE.getDelegate().load(itemView.getContext(), url, new LoadStatusListener() {
                            @Override
                            public void onReceivedError(int i, String s, String s1) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onPageFinished(String s) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void overrideUrlLoading(String s, String s1) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void webViewTitleError(String s, String s1) {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onWebViewShowStatus(boolean b, int i) {

                            }
                        });
                        Map<String, String> map = new HashMap<>();
                        map.put("url", button.getUrl());
                        WDUT.commitClickEvent("redpacket_share", map);
                    }
                });
                break;
            // Opens an IM chat with the seller. It uses the uid from the button's ext when
            // present, otherwise the shop ID as "sid". The order ID is the message source with
            // source type "1".
            case TYPE_CONTACT_SELLER:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_CONTACT_SELLER), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);
                        Map<String, String> map = new HashMap<>();

                        if (button.getExt() != null && !TextUtils.isEmpty(button.getExt().uid)) {
                            map.put("uid", button.getExt().uid);
                        } else {
                            map.put("sid", response.getShop_id() + "");
                        }

                        map.put("message_source_id", response.getOrder_id() + "");
                        map.put("message_source_type", "1");
                        WDBRoute.imChatDetail(v.getContext(), map, null);

                        Map<String, String> mapc = new HashMap<>();
                        mapc.put("orderId", order_id);
                        mapc.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_contact", mapc);
                    }
                });
                break;
            // "Buy again" first asks the server which of the order's goods can still be bought,
            // then splits them into unusable items (sold out or not normal) and usable items.
            case TYPE_BUY_AGAIN:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_BUY_AGAIN), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopup(textStyle);
                        loadingDialog.showMessage("");
                        BuyerCheckOrderGoodRequest request = new BuyerCheckOrderGoodRequest();
                        request.setOrder_id(response.getOrder_id());
                        OrderService.getService().checkOrderGood(request, new ThorCallback<BuyerCheckOrderResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, BuyerCheckOrderResponse result) {
                                loadingDialog.dismiss();
                                List<BuyerCheckOrderResponse.CommodityItem> userUnfulItems = new ArrayList<>();
                                List<BuyerCheckOrderResponse.CommodityItem> usefulItems = new ArrayList<>();
                                List<BuyerCheckOrderResponse.CommodityItem> items = result.getItem_list();
                                for (int i = 0; result != null && i < result.getItem_list().size(); i++) {
                                    if (items.get(i).sold_out || !items.get(i).normal) {
                                        userUnfulItems.add(items.get(i));
                                    } else {
                                        usefulItems.add(items.get(i));
                                    }
                                }
                                // If nothing is usable, including the case of an empty item list
                                // where both counts are 0, the all-sold-out dialog opens with the
                                // shop ID. If only some items are usable, a dialog gets both
                                // lists. If all are usable, they go straight to the cart.
                                if (userUnfulItems.size() == items.size()) {
                                    AllCommodityDialogSellOut dialogSellOut = new AllCommodityDialogSellOut();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shopId", response.getShop_id() + "");
                                    dialogSellOut.setData(bundle);
                                    dialogSellOut.show(itemView.getContext());
                                } else if (userUnfulItems.size() >= 1) {
                                    PartlyCommoditySellOutDialog dialogSellOut = new PartlyCommoditySellOutDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("soldOutItem", (Serializable) userUnfulItems);
                                    bundle.putSerializable("usefulItem", (Serializable) usefulItems);
                                    dialogSellOut.setData(bundle);
                                    dialogSellOut.show(itemView.getContext());
                                } else {
                                    addItemsToCart(toCartItems(usefulItems));
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("shopId", response.getShop_id() + "");
                                map.put("orderId", response.getOrder_id() + "");
                                WDUT.commitClickEvent("order_onemore", map);
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                loadingDialog.dismiss();
                                if (!TextUtils.isEmpty(e.getDescription())) {
                                    ToastManager.appDefaultToast(v.getContext(), e.getDescription());
                                }
                            }
                        });
                    }
                });
                break;
            case TYPE_ADDITIONAL_COMMENT: //追加评论
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_ADDITIONAL_COMMENT), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopup(textStyle);
                        openButtonUrl(v.getContext(), response, button);
                        Map<String, String> map = new HashMap<>();
                        map.put("orderId", order_id);
                        map.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_additional_comment", map);
                    }
                });
                break;
            case TYPE_INVITE:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_INVITE), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopup(textStyle);
                        WDUT.commitClickEvent("order_invite");
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;
            case TYPE_COMMENT:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_COMMENT), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopup(textStyle);
                        Map<String, String> map = new HashMap<>();
                        map.put("url", button.getUrl());
                        map.put("orderId", order_id);
                        map.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_comment", map);
                        openButtonUrl(v.getContext(), response, button);
                        Intent intent = new Intent();
                        intent.setAction("refresh_order_list");
                        LocalBroadcastUitl.sendBroadcast(v.getContext(), intent);
                    }
                });
                break;
            // Deleting asks for confirmation with the server-supplied message. On success it
            // removes this row from the adapter, and on either failure path it shows the same
            // failure toast.
            case TYPE_DELETE_ORDER:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_DELETE_ORDER), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);
                        Map<String, String> map = new HashMap<>();
                        map.put("orderId", order_id);
                        map.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_delete", map);
                        CommonDialog.newInstance().
                                isShowTitle(false).
                                setBodyText(button.getConfirm_message() + "").
                                setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok).
                                setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel).
                                setCommonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadingDialog.showMessage("");
                                        BuyerDeleteOrderRequest request = new BuyerDeleteOrderRequest();
                                        request.setFrom("native");
                                        request.setOrder_id(order_id);
                                        OrderService.getService().deleteOrder(request, new ThorCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(ThorStatus thorStatus, Boolean result) {
                                                handleResult(thorStatus, result);
                                            }

                                            public void handleResult(ThorStatus thorStatus, Boolean result) {
                                                loadingDialog.dismiss();
                                                if (result) {
                                                    ToastHelper.show(itemView.getContext(), "订单删除成功~");
                                                    // 刷新订单列表
                                                    int updatePosition = getLayoutPosition();
                                                    // getLayoutPosition() is negative when the holder is
                                                    // no longer laid out, and then no row is removed.
                                                    // When the row is the only one left, the data is
                                                    // cleared and the whole set refreshed; otherwise
                                                    // adapter.remove takes out just that position.
                                                    if (updatePosition >= 0) {
                                                        if (adapter.getData().size() == 1) {
                                                            adapter.getData().remove(updatePosition);
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            adapter.remove(updatePosition);
                                                        }
                                                    }
                                                } else {
                                                    ToastHelper.show(itemView.getContext(), "订单删除失败~");
                                                }
                                            }

                                            @Override
                                            public void onFailure(ThorException e) {
                                                loadingDialog.dismiss();
                                                ToastHelper.show(itemView.getContext(), "订单删除失败~");
                                            }
                                        });
                                    }
                                }).
                                showDialog(itemView.getContext());

                    }
                });
                break;
            // Confirming receipt logs a click and opens the confirmation dialog. The request and
            // the row refresh happen in showConfirmReceiptDialog.
            case TYPE_CONFIRM_RECEIPT:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_CONFIRM_RECEIPT), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);
                        WDUT.commitClickEvent("order_confirm");
                        showConfirmReceiptDialog(v, response, textView, button, order_id, textStyle, position);
                    }
                });
                break;
            // Extending the confirmation deadline asks for confirmation first, then sends the
            // request and toasts the server message on success or the error description on
            // failure. The row itself is not rebound.
            case TYPE_DELAY_CONFIRM:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_DELAY_CONFIRM), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);
                        WDUT.commitClickEvent("order_delay");
                        CommonDialog.newInstance().
                                isShowTitle(false).
                                setBodyText(button.getConfirm_message() + "").
                                setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok).
                                setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel).
                                setCommonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WDUT.commitClickEvent("order_delay_confirm");
                                        loadingDialog.showMessage("");
                                        BuyerDelayConfirmOrderRequest request = new BuyerDelayConfirmOrderRequest();
                                        request.setFrom("native");
                                        request.setOrder_id(order_id);
                                        OrderService.getService().delayConfirmOrder(request, new ThorCallback<OrderDelayResponse>() {
                                            @Override
                                            public void onSuccess(ThorStatus thorStatus, OrderDelayResponse result) {
                                                handleResult(thorStatus, result);
                                            }

                                            public void handleResult(ThorStatus thorStatus, OrderDelayResponse result) {
                                                ToastHelper.show(itemView.getContext(), String.valueOf(result.message));
                                                loadingDialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(ThorException e) {
                                                loadingDialog.dismiss();
                                                ToastHelper.show(v.getContext(), e.getDescription());
                                            }
                                        });
                                    }
                                }).
                                showDialog(itemView.getContext());
                    }
                });
                break;
            case TYPE_VIEW_LOGISTICS:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_VIEW_LOGISTICS), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopup(textStyle);
                        WDUT.commitClickEvent("order_log");
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;
            // Reminding the seller to ship sends the request at once, with no confirmation dialog.
            // The reply decides what follows: a plain toast, or a dialog that offers to call the
            // seller.
            case TYPE_REMIND_DELIVER:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_REMIND_DELIVER), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMorePopup(textStyle);
                        WDUT.commitClickEvent("order_remind");
                        BuyerRemindDeliverRequest request = new BuyerRemindDeliverRequest();
                        request.setOrder_id(order_id);
                        loadingDialog.showMessage("");
                        OrderService.getService().remindDeliver(request, new ThorCallback<OrderRemindDeliverResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, OrderRemindDeliverResponse result) {
                                handleResult(thorStatus, result);
                            }

                            public void handleResult(ThorStatus thorStatus, final OrderRemindDeliverResponse result) {
                                loadingDialog.dismiss();
                                // With no contact phone, only the server message is toasted. With
                                // a phone, confirming opens the dialer with the number prefilled
                                // (ACTION_DIAL does not place the call itself), and any exception
                                // while starting it shows a "cannot dial" toast.
                                if (TextUtils.isEmpty(result.contract_phone)) {
                                    ToastHelper.show(v.getContext(), result.message);
                                } else {
                                    CommonDialog.newInstance().
                                            isShowTitle(false).
                                            setBodyText(result.message).
                                            setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok).
                                            setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel).
                                            setCommonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + result.contract_phone));
                                                        itemView.getContext().startActivity(intent);
                                                    } catch (Exception e) {
                                                        ToastManager.appDefaultToast(v.getContext(), "无法进行拨号");
                                                    }
                                                }
                                            }).
                                            showDialog(itemView.getContext());
                                }
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                loadingDialog.dismiss();
                                ToastHelper.show(v.getContext(), e.getDescription());
                            }
                        });
                    }
                });
                break;
            case TYPE_H5_LINK:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_H5_LINK), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;
            // All three pay types share one handler and the TYPE_PAY highlight rule. They differ
            // only in the click event logged and in the type passed to requestPayUrl, which
            // decides the installment flag and the cashier URL parameter.
            case TYPE_PAY: //支付
            case TYPE_INSTALLMENT_PAY://分期
            case TYPE_PAY_BUTTON:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_PAY), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (button.getType() == TYPE_PAY) {
                            WDUT.commitClickEvent("order_pay");
                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("orderId", order_id);
                            if (TYPE_PAY_BUTTON == button.getType()) {
                                WDUT.commitClickEvent("payBotton", map);
                            } else if (TYPE_INSTALLMENT_PAY == button.getType()) {
                                WDUT.commitClickEvent("order_fenqi", map);
                            }
                        }
                        requestPayUrl(order_id, v.getContext(), response, button.getType());

                    }
                });
                break;
            case TYPE_HIGHLIGHT_LINK:
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_HIGHLIGHT_LINK), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;
            // Shows the pickup QR code dialog, using the button URL plus the pickup code, QR name
            // and QR URL from the button's ext object.
            case TYPE_PICKUP_QRCODE:    //取货码（pickup qr code）
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(TYPE_PICKUP_QRCODE), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PickUpQRCodeDialogFragment pickUpQRCodeDialogFragment = new PickUpQRCodeDialogFragment();
                        pickUpQRCodeDialogFragment.setUrl(button.getUrl());
                        pickUpQRCodeDialogFragment.setPickUpCode(button.getExt().puCode);
                        pickUpQRCodeDialogFragment.setQrName(button.getExt().qrName);
                        pickUpQRCodeDialogFragment.setQrUrl(button.getExt().qrUrl);
                        PickUpQRCodeDialogFragment.show(pickUpQRCodeDialogFragment, v.getContext());
                    }
                });
                break;

            // Normal, H5 and any other link types are styled by their own HIGHLIGHT_TYPES
            // membership and open the button URL.
            default:
                //button 字体统一设置
                styleButton(textView, textStyle, HIGHLIGHT_TYPES.contains(button.getType()), plain);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;
        }

    }


    //通知订单数量变化
    private void notifyOrderNumChanged() {
        // Posts the order-count-changed message. It also tells the adapter's action listener, if
        // one is set, when the adapter reports it has no order cards left.
        WDMessager.getInstance().post("notify_order_num_change");
        if (adapter.getActionListener() != null && adapter.isOrderCardsEmpty()) {
            adapter.getActionListener().onOrderListEmpty();
        }
    }

    /**
     * Opens the button URL through HybridClient and logs an "order_h5_button" event with the type
     * and URL. A transfer order also logs its own "transfer_order" click first. The order and shop
     * IDs are added only when a response is given.
     */
    private void openButtonUrl(Context context, BuyerOrderResponse response, BuyerOrderResponse.OrderButton button) {
        //交易功能埋点
        if (button.getType() == TYPE_TRANSFER_ORDER) {
            Map<String, String> map = new HashMap<>();
            map.put("type", button.getType() + "");
            map.put("url", button.getUrl());
            if (response != null) {
                map.put("orderId", response.getOrder_id());
                map.put("shopId", response.getShop_id() + "");
            }
            WDUT.commitClickEvent("transfer_order", map);
        }
        HybridClient.request(context, button.getUrl());

        Map<String, String> map = new HashMap<>();
        map.put("type", button.getType() + "");
        map.put("url", button.getUrl());
        if (response != null) {
            map.put("orderId", response.getOrder_id());
            map.put("shopId", response.getShop_id() + "");
        }

        WDUT.commitClickEvent("order_h5_button", map);
    }

    /**
     * Closes the last "more" popup if one was ever created. Calling dismiss on a popup that is not
     * showing has no effect, so inline handlers call this too.
     */
    private void dismissMorePopup(boolean popStyle) {
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    /**
     * Popup rows get only 13sp dark text. Inline buttons get a border and a text appearance: red
     * only when important (the rightmost button) and highlight are both true, grey otherwise. They
     * also get 6dp vertical padding.
     */
    private void styleButton(TextView view, boolean popupStyle, boolean highlight, boolean important) {
        if (!popupStyle) {
            if (important && highlight) {
                view.setBackgroundResource(R.drawable.wdb_order_shape_red_border);
                view.setTextAppearance(view.getContext(), R.style.wdb_order_btn_highlight_order_operation);
            } else {
                view.setBackgroundResource(R.drawable.wdb_order_shape_gray_border);
                view.setTextAppearance(view.getContext(),R.style.wdb_order_btn_normal_order_operation);
            }
            int textPadding = AppUtil.DensityUtil.dip2px(view.getContext(), 6);

            view.setPadding(0, textPadding, 0, textPadding);
        } else {
            view.setTextColor(0xFF333333);
            view.setTextSize(13);
        }
    }

    /**
     * Asks for confirmation with the button's message, then sends a confirm request that includes
     * the order source. On success the row is rebound and the comment page opens if the server
     * returned a comment URL.
     */
    protected void showConfirmReceiptDialog(final View v, final BuyerOrderResponse response, TextView textView, final BuyerOrderResponse.OrderButton button, final String order_id, boolean textStyle, final int position) {
        WDUT.commitClickEvent("order_confrim");
        CommonDialog.newInstance().
                isShowTitle(false).
                setBodyText(button.getConfirm_message()).
                setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok).
                setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel).
                setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Map<String, String> map = new HashMap<>();
                        map.put("url", button.getUrl());
                        map.put("orderId", order_id);
                        map.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_confirm_confirm", map);
                        loadingDialog.showMessage("");
                        BuyerConfirmOrderRequest request = new BuyerConfirmOrderRequest();
                        request.setFrom("native");
                        request.setOrder_id(order_id);
                        request.setOrder_source(response.getOrder_source());
                        OrderService.getService().confirmOrder(request, new ThorCallback<ConfirmOrderResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, ConfirmOrderResponse result) {
                                handleResult(thorStatus, result);
                            }

                            public void handleResult(ThorStatus thorStatus, ConfirmOrderResponse result) {
                                // Copies the new status and buttons from the returned order onto
                                // the shared response, then rebinds just this position so
                                // bindOrder redraws the row.
                                copyOrderStatus(response, result.getOrder());
                                adapter.notifyItemRangeChanged(position, 1);
                                loadingDialog.dismiss();

                                Map<String, String> map1 = new HashMap<>();
                                map1.put("url", result.getComment_url());
                                WDUT.commitClickEvent("order_confrim_confirm", map1);

                                if (!TextUtils.isEmpty(result.getComment_url())) {
                                    HybridClient.request(view.getContext(), result.getComment_url());
                                }
                            }

                            @Override
                            public void onFailure(ThorException e) {
                                loadingDialog.dismiss();
                                ToastHelper.show(view.getContext(), e.getDescription());
                            }
                        });
                    }
                }).
                showDialog(itemView.getContext());
    }


    /**
     * Shows the close-reason dialog with the button's reason list. The chosen reason code goes to
     * the close request and the reason text is logged. On success the returned status is copied in
     * and the row is rebound.
     */
    protected void showCloseOrderDialog(final View v, final BuyerOrderResponse response, TextView textView, final BuyerOrderResponse.OrderButton button, final String order_id, boolean textStyle, final int position) {
        WDUT.commitClickEvent("order_close");
        OrderDialogs.showCloseReasonDialog(itemView.getContext(), button.getSelect_list(), new OrderDialogs.ReasonSelectListener() {
            @Override
            public void onClick(String code, String reason) {
                Map<String, String> map = new HashMap<>();
                map.put("reason", reason);
                WDUT.commitClickEvent("order_close_reason", map);
                loadingDialog.showMessage("");
                BuyerCloseOrderRequest request = new BuyerCloseOrderRequest();
                request.setFrom("native");
                request.setOrder_id(order_id);
                request.setReason(code);
                OrderService.getService().closeOrder(request, new ThorCallback<CloseOrderResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CloseOrderResponse result) {
                        handleResult(thorStatus, result);
                    }

                    public void handleResult(ThorStatus thorStatus, CloseOrderResponse result) {
                        copyOrderStatus(response, result.getOrder());
                        adapter.notifyItemRangeChanged(position, 1);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastHelper.show(v.getContext(), e.getDescription());
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }


    /**
     * Requests a cashier URL for this single order. The installment flag is "1" only for
     * TYPE_INSTALLMENT_PAY and "0" otherwise. The request object is final so the merge-pay dialog
     * can get the same order ID list back.
     */
    private void requestPayUrl(String order_id, final Context context, final BuyerOrderResponse response, final int payType) {
        final BuyerPayUrlRequest request = new BuyerPayUrlRequest();
        List<String> orderIds = new ArrayList<>();
        orderIds.add(order_id);
        request.setOrder_ids(orderIds);
        //分期
        if (payType == TYPE_INSTALLMENT_PAY) {
            request.setUse_installment("1");
        } else {
            request.setUse_installment("0");
        }
        loadingDialog.showMessage("");
        OrderService.getService().payUrl(request, new ThorCallback<BuyerPayUrlResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerPayUrlResponse result) {
                handleResult(thorStatus, result);
            }

            public void handleResult(ThorStatus thorStatus, final BuyerPayUrlResponse result) {
                loadingDialog.dismiss();
                // Only the pay-button type adds type=7 to the cashier URL query, keeping any
                // existing parameters. Example: query "x=1" becomes "x=1&type=7". The URL is
                // rebuilt through java.net.URI; if that throws, the original URL is kept.
                if (!TextUtils.isEmpty(result.getCashier_url()) && payType == TYPE_PAY_BUTTON) {
                    try {
                        Uri uri = Uri.parse(result.getCashier_url());
                        String queryParameter = uri.getQuery();
                        if (queryParameter != null) {
                            queryParameter += "&type=7";
                        } else {
                            queryParameter = "type=7";
                        }
                        URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), queryParameter, uri.getFragment());
                        result.setCashier_url(newUri.toString());
                    } catch (Exception e) {

                    }
                    result.setCashier_url(result.getCashier_url() + "");
                }

                // When the server reports a merged order, the merge-pay dialog takes over and
                // later calls back onMergeOrderPay or onRequestFailed on this holder. Otherwise
                // the URL is handled directly.
                if (result.isMergerOrder()) {
                    // 合并支付
                    OrderDialogs.showMergePayDialog(context, result, request.getOrder_ids(), OrderViewHolder.this);
                } else {
                    handlePayUrl(result, response);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                loadingDialog.dismiss();
                onRequestFailed(e);
            }
        });

    }

    /**
     * On a SUCCESS operation type, the native pay route is tried first with the cashier URL
     * encoded as its url parameter. If Nav cannot open it, the cashier URL opens in the hybrid web
     * container. Any other operation type shows the pay error dialog.
     */
    private void handlePayUrl(BuyerPayUrlResponse result, BuyerOrderResponse response) {
        if (result.getOperation_type() == BuyerPayUrlResponse.SUCCESS) {
            if (Nav.from(Globals.getApplication()).toUri(Uri.parse("shopbuyer://wdb/pay?url=" + Uri.encode(result.getCashier_url())))) {
            } else {
                HybridClient.request(itemView.getContext(), result.getCashier_url());
            }
        } else {
            showPayErrorDialog(result, response);
        }
    }

    /**
     * Merge-pay results have no single order response, so null is passed. A later error dialog
     * then leaves out the shop and order fields from the IM chat parameters.
     */
    @Override
    public void onMergeOrderPay(BuyerPayUrlResponse response, List<String> orderIds) {
        handlePayUrl(response, null);
    }

    @Override
    public void onRequestFailed(ThorException exception) {
        ToastHelper.show(itemView.getContext(), exception.getDescription());
    }

    /**
     * Shows the server's reason why the order cannot be paid, or a default "订单无法支付" message when
     * it is empty. The dialog offers to contact the seller over IM using the response's IM ID.
     */
    private void showPayErrorDialog(final BuyerPayUrlResponse result, final BuyerOrderResponse response) {
        if (TextUtils.isEmpty(result.getMessage())) {
            result.setMessage("订单无法支付");
        }

        CommonDialog.newInstance().
                isShowTitle(false).
                setBodyText(result.getMessage() + "").
                setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_connect_im).
                setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel).
                setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = itemView.getContext();
                        Map<String, String> map = new HashMap<>();
                        if (response != null) {
                            map.put("key_title", response.getShop_id() + "");
                        }
                        map.put("key_to_userid", result.getIm_id());
                        map.put("message_source_type", "1");

                        if (response != null) {
                            map.put("message_source_id", response.getOrder_id() + "");
                        }
                        WDBRoute.imChatDetail(context, map, null);
                    }
                }).showDialog(itemView.getContext());
    }

    /**
     * Adds the items to the cart in one request, then opens the cart page with the items that
     * succeeded. If none succeeded, it shows an error toast: the errmsg of the first entry with
     * errno 9, if there is one, or else a generic "add to cart failed, please retry" message.
     */
    private void addItemsToCart(List<MultiAddCartRequest.Item> itemList) {
        MultiAddCartRequest request = new MultiAddCartRequest();
        request.setItemList(itemList);
        OrderService.getService().multiAddCart(request, new ThorCallback<List<CartMultiAddRespDTO>>() {
            @Override
            public void onSuccess(ThorStatus status, List<CartMultiAddRespDTO> resultList) {
                handleResult(status, resultList);
            }

            public void handleResult(ThorStatus status, List<CartMultiAddRespDTO> resultList) {
                // Builds a comma-separated items list of itemId_skuId for entries with errno 0.
                // Example: results {11, sku 7, errno 0}, {12, sku "0", errno 0} and {13, errno 3}
                // give "…?items=11_7,12_". The flag records whether anything was added.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("shopbuyer://trade/cart?items=");
                boolean autoIfailure = false;
                boolean isFirst = true;
                for (int i = 0; resultList != null && i < resultList.size(); i++) {
                    if (resultList.get(i).errno == 0) {
                        // An entry with an empty or "0" SKU but a non-empty item ID is added as
                        // "itemId_" with an empty SKU part. An entry without an item ID is
                        // skipped.
                        if (TextUtils.isEmpty(resultList.get(i).itemId) || TextUtils.isEmpty(resultList.get(i).skuId) || "0".equals(resultList.get(i).skuId)) {
                            if ((!TextUtils.isEmpty(resultList.get(i).skuId) && !"0".equals(resultList.get(i).skuId)) || TextUtils.isEmpty(resultList.get(i).itemId)) {
                                continue;

                            }
                            if (!isFirst) {
                                autoIfailure = true;
                                stringBuilder.append(",").append(resultList.get(i).itemId).append("_");
                            } else {
                                stringBuilder.append(resultList.get(i).itemId).append("_");
                            }

                            autoIfailure = true;
                            isFirst = false;
                            continue;
                        }

                        if (!isFirst) {
                            autoIfailure = true;
                            stringBuilder.append(",").append(resultList.get(i).itemId).append("_").append(resultList.get(i).skuId);
                        } else {
                            stringBuilder.append(resultList.get(i).itemId).append("_").append(resultList.get(i).skuId);
                        }
                        autoIfailure = true;
                        isFirst = false;
                    }
                }
                // A null result list adds nothing, and the errno 9 search is guarded against null,
                // so that case ends in the generic toast.
                if (!autoIfailure) {
                    int errorIndex = 0;
                    boolean containGiftError = false;
                    for (int i = 0; resultList != null && i < resultList.size(); i++) {
                        if (resultList.get(i).errno == 9) {
                            containGiftError = true;
                            errorIndex = i;
                            break;
                        }
                    }

                    if (containGiftError) {
                        ToastManager.appDefaultToast(itemView.getContext(), resultList.get(errorIndex).errmsg);
                    } else {
                        ToastManager.appDefaultToast(itemView.getContext(), "商品加购失败，请重试");
                    }

                } else {
                    WDBRoute.webviewPost(itemView.getContext(), stringBuilder.toString(), null, null);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(itemView.getContext(), e.getDescription());
            }
        });
    }

    /**
     * Converts checked commodities into cart request items, one for one, copying the item ID, SKU
     * ID and count. A null input gives an empty list.
     */
    private List<MultiAddCartRequest.Item> toCartItems(List<BuyerCheckOrderResponse.CommodityItem> commodities) {
        List<MultiAddCartRequest.Item> items = new ArrayList<>();
        for (int i = 0; commodities != null && i < commodities.size(); i++) {
            MultiAddCartRequest.Item item = new MultiAddCartRequest.Item();

            item.itemId = commodities.get(i).item_id;
            item.skuId = commodities.get(i).sku_id;
            item.count = commodities.get(i).count;

            items.add(item);
        }
        return items;
    }


    /**
     * True for every type at or above TYPE_URL_REQUIRED_MIN (26). removeInvalidButtons uses it to
     * drop such buttons when their URL is empty.
     */
    private boolean isUrlRequiredType(int type) {
        return type >= TYPE_URL_REQUIRED_MIN;
    }

}
