/*
 * Binds one buyer order card in a recycler list and runs the network actions its buttons trigger.
 * It shows the shop header, the product rows, a payment countdown, a price block and up to three
 * action buttons, with any extra buttons moved into a "更多" popup. bind is the entry point: it
 * stores the adapter, fills each section in a fixed order and makes the whole card open the order
 * detail page. Buttons are built by createButton and wired by type in bindButton. Confirm and
 * close copy the server's updated fields into the bound response and ask the adapter to rebind
 * that row, while delete removes the row. Views are reused across binds, so every section resets
 * its visibility and listeners each time.
 */
package melrelor.order.holder;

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
import com.jalnelix.android.wdb.order.dialog.AllCommodityDialogSellOut;
import com.jalnelix.android.wdb.order.dialog.OrderDialogLauncher;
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
import com.jalnelix.transaction.widget.FrescoImageSpan;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.common.UiUtils;
import melrelor.order2.OrderCardAdapter;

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

/**
 * Implements MergePayCallback so that payOrder can pass this holder to the merge-pay dialog, which
 * reports back through onSuccess2 and onFailure2.
 */
public class BuyerOrderViewHolder extends BaseViewHolder implements OrderDialogLauncher.MergePayCallback {
    protected TextView shopNameView;
    protected ImageView selectView;
    protected WdImageView shopLogoView;
    protected WdImageView purpleVipView;
    protected ImageView shopArrowView;
    protected TextView statusView;
    protected LinearLayout commodityContainer;
    protected LinearLayout operationContainer;

    /**
     * Countdown row filled by bindCountdown. It is hidden whenever the order's bottom tip has no
     * deadline.
     */
    protected LinearLayout countdownContainer;
    protected TextView deadlineView;
    protected TextView deadlineHighlightView;
    protected WDImageView deadlineIconView;

    private LinearLayout pickUpContainer;//自提容器
    private TextView pickUpTitleView;
    private TextView pickUpSubTitleView;
    /**
     * Freight-insurance block filled by bindInsurance. The status label and the click target
     * appear only when the insurance carries at least one action.
     */
    private LinearLayout insuranceContainer;
    private TextView insuranceTitleView;
    private TextView insuranceDescView;
    private TextView insuranceStatusView;
    protected TextView complainView;
    protected TextView periodPriceView;

    /**
     * Normal price block. bindPrices hides it in favour of the modified block or the pre-price
     * block in the cases it checks.
     */
    protected LinearLayout orderPriceContainer;
    protected TextView taxPriceView;
    protected TextView freightPriceView;
    protected WDPriceTextView totalPriceView;

    /**
     * Pre-price block, shown only for orders whose source is "641" and whose priceInfo is present.
     */
    protected LinearLayout prePriceContainer;
    protected TextView prePrefixView;
    protected WDPriceTextView preAmountView;
    protected TextView preSuffixView;
    protected TextView preCountView;

    /**
     * Price block for modified orders. Its secondary price views are struck through, which the
     * constructor sets up once.
     */
    protected LinearLayout modifiedPriceContainer;
    protected TextView modifiedTaxView;
    protected TextView modifiedFreightView;
    protected TextView modifiedTitlePriceView;
    protected TextView modifiedTotalView;
    protected TextView modifiedOrderView;

    /**
     * Bubble tip floated over one action button. bind hides it and renderButtons may show it again
     * and position it.
     */
    protected LinearLayout tipContainer;
    protected TextView tipView;

    /**
     * Buttons that don't fit in the visible row. renderButtons fills this list and the "更多" popup
     * reads it when clicked, so it must hold the list from the latest bind.
     */
    private List<BuyerOrderResponse.OrderButton> moreButtons = new ArrayList<>();
    /**
     * The most recently shown "更多" popup. dismissMoreMenu closes it after an action inside the
     * popup is chosen.
     */
    protected PopupWindow moreMenuWindow;
    /**
     * Adapter given on each bind. Action callbacks use it to rebind or remove this order's row.
     */
    protected OrderCardAdapter adapter;

    /**
     * Progress dialog created once per holder. Every network action shows it before the request
     * and dismisses it in both the success and failure callbacks.
     */
    protected ProcessDialog processDialog;

    /**
     * Holds the icon span most recently attached to a product title by bindCommodity.
     */
    private FrescoImageSpan iconSpan;
    /**
     * Layout params shared by every icon view this holder adds: 14dp high, wrap-content wide, with
     * a 3dp right margin. They are created lazily on the first bindIcons call.
     */
    private LinearLayout.LayoutParams iconLayoutParams = null;
    /**
     * The bottom tip from the last bind, kept so that refreshCountdown can redraw the countdown
     * without a new response.
     */
    private BuyerOrderResponse.BottomTip bottomTip;


    /**
     * Button types as sent by the server in OrderButton.type. TYPE_MORE is never sent;
     * renderButtons creates it locally for the overflow button.
     */
    public static final int
            TYPE_MORE = 0,
            TYPE_ACTION_1 = 1,
            TYPE_PAY = 2,
            TYPE_REMIND_DELIVER = 3,//提醒发货
            TYPE_LOGISTICS = 4,//物流
            TYPE_DELAY_CONFIRM = 5,//延迟收货
            TYPE_CONFIRM_ORDER = 6,//确认收货
            TYPE_COMMENT = 7,//评价
            TYPE_DELETE = 8,//删除
            TYPE_INVITE = 9,//邀请
            TYPE_ADDITIONAL_COMMENT = 10,//追加评价
            TYPE_ONE_MORE = 11,//再来一单
            TYPE_CONTACT = 12,//联系卖家
            TYPE_ACTION_13 = 13,
            TYPE_DEFAULT_14 = 14,
            TYPE_ACTION_16 = 16,
            TYPE_ACTION_17 = 17,
            TYPE_INSTALLMENT = 19,// 分期支付
            TYPE_PAY_BUTTON = 25,
            TYPE_ACTION_26 = 26,
            TYPE_PICK_UP_QR = 33,
            TYPE_TRANSFER = 47;

    /**
     * Types whose button gets the red highlighted style, but only when it is the last non-flat
     * button in the row (see styleButton).
     */
    private static final List<Integer>
            HIGHLIGHT_TYPES = Arrays.asList(TYPE_PAY, TYPE_REMIND_DELIVER, TYPE_CONFIRM_ORDER, TYPE_COMMENT, TYPE_INVITE, TYPE_ONE_MORE, TYPE_DEFAULT_14, TYPE_ACTION_17, TYPE_PAY_BUTTON, TYPE_PICK_UP_QR);

    /**
     * Width of a product icon container, measured once and shared by all holders through this
     * static field. A value of 0 means no container has been measured yet, which makes bindIcons
     * defer the overflow check to a layout listener.
     */
    private static int measuredLayoutWidth = 0;

    /**
     * Looks up all child views once. The four modified-price views get a strike-through here, so
     * later binds only set their text.
     */
    public BuyerOrderViewHolder(View itemView) {
        super(itemView);
        // The progress dialog is tied to this item view's context, so it is shown over the screen
        // that hosts the list.
        processDialog = new ProcessDialog(itemView.getContext());
        shopNameView = itemView.findViewById(R.id.tv_shop_name);
        selectView = itemView.findViewById(R.id.iv_select);
        shopLogoView = itemView.findViewById(R.id.img_shop_logo);
        purpleVipView = itemView.findViewById(R.id.purple_vip_sign);
        shopArrowView = itemView.findViewById(R.id.iv_shop_name_right_icon);
        statusView = itemView.findViewById(R.id.tv_order_status);
        commodityContainer = itemView.findViewById(R.id.ll_commodity);

        countdownContainer = itemView.findViewById(R.id.ll_payment_countdown);
        deadlineView = itemView.findViewById(R.id.tv_deadline);
        deadlineHighlightView = itemView.findViewById(R.id.tv_deadline_highlight);
        deadlineIconView = itemView.findViewById(R.id.iv_deadline);

        pickUpContainer = itemView.findViewById(R.id.pick_up_ll);
        pickUpTitleView = itemView.findViewById(R.id.pick_up_title_tv);
        pickUpSubTitleView = itemView.findViewById(R.id.pick_up_sub_title_tv);
        insuranceContainer = itemView.findViewById(R.id.freight_insuranc_content);
        insuranceTitleView = itemView.findViewById(R.id.freight_insuranc_title_tv);
        insuranceDescView = itemView.findViewById(R.id.freight_insuranc_desc_tv);
        insuranceStatusView = itemView.findViewById(R.id.freight_insuranc_status_tv);
        complainView = itemView.findViewById(R.id.tv_complain);
        periodPriceView = itemView.findViewById(R.id.tv_period_price);

        orderPriceContainer = itemView.findViewById(R.id.ll_order_price);
        taxPriceView = itemView.findViewById(R.id.tv_tax_price);
        freightPriceView = itemView.findViewById(R.id.tv_freight_price);
        totalPriceView = itemView.findViewById(R.id.tv_total_price);

        prePriceContainer = itemView.findViewById(R.id.ll_order_pre_price);
        prePrefixView = itemView.findViewById(R.id.tv_pre_prefix);
        preAmountView = itemView.findViewById(R.id.tv_pre_amount);
        preSuffixView = itemView.findViewById(R.id.tv_pre_suffix);
        preCountView = itemView.findViewById(R.id.tv_pre_count_all);

        modifiedPriceContainer = itemView.findViewById(R.id.ll_modified_order_price);
        modifiedTaxView = itemView.findViewById(R.id.tv_modified_tax_price);
        // Paint.setFlags replaces the whole flag set, so anti-aliasing is switched back on right
        // after the strike-through. Without that line the text would be drawn without
        // anti-aliasing.
        modifiedTaxView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedTaxView.getPaint().setAntiAlias(true);
        modifiedFreightView = itemView.findViewById(R.id.tv_modified_freight_price);
        modifiedFreightView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedFreightView.getPaint().setAntiAlias(true);
        modifiedTitlePriceView = itemView.findViewById(R.id.tv_modify_title_price);
        modifiedTitlePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedTitlePriceView.getPaint().setAntiAlias(true);
        modifiedTotalView = itemView.findViewById(R.id.tv_modify_total_price);
        modifiedTotalView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        modifiedTotalView.getPaint().setAntiAlias(true);
        modifiedOrderView = itemView.findViewById(R.id.tv_modified_order);

        tipContainer = itemView.findViewById(R.id.ll_tip);
        tipView = itemView.findViewById(R.id.tv_tip);
        operationContainer = itemView.findViewById(R.id.ll_operation);
    }

    /**
     * Rebinds every section from the response. bindBottomTip must run before bind hides the tip
     * container, and renderButtons must run after that hide, because renderButtons may show the
     * bubble tip again.
     */
    public void bind(final BuyerOrderResponse response, final int position, OrderCardAdapter adapter) {
        // A null response leaves the views as they were from the previous bind.
        if (response == null)
            return;

        // The adapter is refreshed on every bind, because the action callbacks below reach the
        // list through this field.
        this.adapter = adapter;

        bindHeader(response);

        bindCommodities(response);

        bindBottomTip(response);

        // Resets the bubble tip left over from a recycled bind. renderButtons shows it again only
        // if one of the visible buttons has a bubble description.
        tipContainer.setVisibility(View.GONE);

        bindPrices(response);
        // The position passed here is captured by the button listeners and later used for
        // notifyItemRangeChanged after confirm or close.
        renderButtons(response, position);

        // A card click opens the detail URL built from the current response and then records an
        // "order_detail" click event with the shop and order identifiers.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HybridClient.request(v.getContext(), buildDetailUrl(response.getOrder_detail_url(), response.getSub_orders(), response.getPeriodNum(), response.getPeriodQuantity()));
                Map<String, String> clickKv = new HashMap<>();
                clickKv.put("shopId", "" + response.getShop_id());
                clickKv.put("shopUrl", "" + response.getShop_url());
                clickKv.put("orderId", "" + response.getOrder_id());
                clickKv.put("status", "" + response.getStatus_desc());
                WDUT.commitClickEvent("order_detail", clickKv);
            }
        });
    }

    /**
     * Appends item ids and period data as query parameters to the detail URL. For example, a URL
     * with no '?', sub-orders with item ids 11 and 22, and period 2 of 4 gives
     * "?itemIds=11_22&periodNum=2&periodQuantity=4". Each append checks for an existing '?' to
     * decide between '?' and '&'.
     */
    private String buildDetailUrl(String orderDetailUrl, List<BuyerOrderResponse.Sub_order> subOrders, int periodNum, int periodQuantity) {
        // With no sub-orders and no period quantity, the server URL is returned unchanged.
        if ((subOrders == null || subOrders.isEmpty()) && periodQuantity == 0)
            return orderDetailUrl;
        StringBuilder stringBuilder = new StringBuilder();
        // Joins item ids with '_'. For example, ids 11, 22 and 33 become "11_22_33".
        for (int i = 0; i < subOrders.size(); i++) {
            if (i != 0)
                stringBuilder.append("_");
            stringBuilder.append(subOrders.get(i).getItem_id());
        }
        String idsString = null;
        try {
            // URL-encodes the joined ids. If the charset were rejected, idsString stays null and
            // the itemIds parameter is skipped.
            idsString = URLEncoder.encode(stringBuilder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(idsString)) {
            if (orderDetailUrl.indexOf('?') == -1)
                orderDetailUrl += "?";
            else
                orderDetailUrl += "&";

            orderDetailUrl += "itemIds=" + idsString;
        }

        //周期购
        if (periodQuantity > 0) {
            // Checks for '?' again because the itemIds step may already have added the query
            // string.
            if (orderDetailUrl.indexOf('?') == -1) {
                orderDetailUrl += "?";
            } else {
                orderDetailUrl += "&";
            }

            orderDetailUrl += ("periodNum=" + periodNum + "&periodQuantity=" + periodQuantity);
        }
        return orderDetailUrl;
    }

    //绑定头部
    private void bindHeader(final BuyerOrderResponse response) {
        // Refreshes every header view and listener, because recycled holders would otherwise keep
        // the previous order's logo, badge or click target.
        shopLogoView.showImgWithUri(response.getShop_logo());
        // The purple badge is shown only when the response supplies a logo URL.
        if (TextUtils.isEmpty(response.getPurpleLogo())) {
            purpleVipView.setVisibility(View.GONE);
        } else {
            purpleVipView.setVisibility(View.VISIBLE);
            purpleVipView.load(response.getPurpleLogo());
        }
        shopNameView.setText(response.getShop_name());
        statusView.setText(response.getStatus_desc());
        // The select checkbox is always hidden in this holder.
        selectView.setVisibility(View.GONE);
        // The shop becomes clickable only when a shop URL exists and can_jump_to_shop equals 1.
        // Any other value hides the arrow.
        if (TextUtils.isEmpty(response.getShop_url())
                || response.getCan_jump_to_shop() != 1) {
            shopArrowView.setVisibility(View.GONE);
            // Clears the listeners on the logo, name and arrow, so a recycled row from a jumpable
            // shop doesn't stay clickable.
            setShopClickListener(null);
        } else {
            shopArrowView.setVisibility(View.VISIBLE);
            setShopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), response.getShop_url());
                    final Map<String, String> clickKv = new HashMap<>();
                    clickKv.put("shopId", "" + response.getShop_id());
                    clickKv.put("shopUrl", "" + response.getShop_url());
                    clickKv.put("orderId", "" + response.getOrder_id());
                    clickKv.put("status", "" + response.getStatus_desc());
                    WDUT.commitClickEvent("order_shop", clickKv);
                }
            });
        }
    }

    /**
     * Applies the same listener to the logo, the name and the arrow, so all three behave as one
     * tap target. Passing null clears all three.
     */
    private void setShopClickListener(View.OnClickListener listener) {
        shopLogoView.setOnClickListener(listener);
        shopNameView.setOnClickListener(listener);
        shopArrowView.setOnClickListener(listener);
    }

    /**
     * Formats remaining milliseconds as HH:mm:ss, with a day prefix once a full day remains. For
     * example, 3,661,000 ms gives "01:01:01" and 90,061,000 ms gives 1 day plus 3,661,000 ms,
     * which is "1天01:01:01".
     */
    private String formatCountdown(long millis) {
        long dayMillis = 24 * 60 * 60 * 1000;
        long days = millis / (dayMillis);
        long remaining = millis % (dayMillis);

        // Hours come from the remainder after whole days, so they stay within 0..23. Minutes and
        // seconds are taken modulo 60.
        String formattedText = days == 0 ? String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining) % 60, TimeUnit.MILLISECONDS.toSeconds(remaining) % 60) :
                String.format("%d天%02d:%02d:%02d",
                        days,
                        TimeUnit.MILLISECONDS.toHours(remaining),
                        TimeUnit.MILLISECONDS.toMinutes(remaining) % 60, TimeUnit.MILLISECONDS.toSeconds(remaining) % 60);

        return formattedText;
    }

    /**
     * Saves the tip for refreshCountdown and draws the countdown only when a deadline exists.
     */
    private void bindBottomTip(BuyerOrderResponse response) {
        bottomTip = response.bottomTip;
        if (bottomTip != null && bottomTip.deadline != null) {
            try {
                bindCountdown(bottomTip);
            } catch (Exception e) {
                e.printStackTrace();
                countdownContainer.setVisibility(View.GONE);
            }
        } else {
            countdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the countdown from the current clock using the tip saved by the last bind. Unlike
     * bindBottomTip, it does not catch exceptions.
     */
    public void refreshCountdown() {

        if (bottomTip != null && bottomTip.deadline != null) {
            bindCountdown(bottomTip);
        } else {
            countdownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the countdown row: an optional icon, optional highlight text, then "text：countdown"
     * with the label in gray and the time in red.
     */
    private void bindCountdown(BuyerOrderResponse.BottomTip bottomTip) {
        // The deadline is compared with System.currentTimeMillis(), so it is expected in epoch
        // milliseconds.
        long millis = bottomTip.deadline - System.currentTimeMillis();
        // A passed deadline is clamped to zero, so it shows "00:00:00" instead of a negative time.
        if (millis < 0) millis = 0;
        String countdown = formatCountdown(millis);

        countdownContainer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(bottomTip.logo)) {
            deadlineIconView.load(bottomTip.logo);
            deadlineIconView.setVisibility(View.VISIBLE);
        } else {
            deadlineIconView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bottomTip.highlight_text)) {
            deadlineHighlightView.setText(bottomTip.highlight_text);
            deadlineHighlightView.setVisibility(View.VISIBLE);
        } else {
            deadlineHighlightView.setVisibility(View.GONE);
        }

        // The label is followed by a full-width colon before the time is appended.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(bottomTip.text)) {
            stringBuilder.append(bottomTip.text).append("：");
        }
        stringBuilder.append(countdown);
        int redStart = 0;
        if (!TextUtils.isEmpty(bottomTip.text)) {
            ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(Color.parseColor("#737373"));
            // Covers the label plus its one-character colon. For example, a label of length 2
            // gives redStart 3, so the gray span covers characters 0..2.
            redStart = bottomTip.text.length() + 1;
            stringBuilder.setSpan(grayColorSpan, 0, redStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // The red span runs from redStart to the end, which colours the whole string red when
        // there is no label.
        ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.parseColor("#F53939"));
        stringBuilder.setSpan(redColorSpan, redStart, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        deadlineView.setText(stringBuilder);
    }

    //绑定商品信息
    private void bindCommodities(final BuyerOrderResponse response) {

        // getSub_orders must not be null, because size() is called on it directly.
        int commodityCount = response.getSub_orders().size();
        // For period orders, the order-level period quantity and delivery time are copied into
        // each period sub-order, because bindCommodity reads them only from the sub-order.
        if (commodityCount > 0 && response.getIsPeriodOrder() == 1) {
            for (int i = 0; i < commodityCount; i++) {
                final BuyerOrderResponse.Sub_order sub_order = response.getSub_orders().get(i);
                if (sub_order != null && sub_order.getIs_period() == 1) {
                    sub_order.setPeriodQuantity(response.getPeriodQuantity());
                    sub_order.setExpectDeliveryTime(response.getExpectDeliveryTime());
                }
            }
        }
        //bind exist commodity
        for (int i = 0; i < commodityContainer.getChildCount() && i < commodityCount; i++) {
            // Reuses existing child views. Every child of the container must be a CommodityView,
            // because the cast here assumes it.
            CommodityView commodityView = (CommodityView) commodityContainer.getChildAt(i);
            final BuyerOrderResponse.Sub_order subOrder = response.getSub_orders().get(i);
            bindCommodity(commodityView, subOrder);
        }

        //set up new commodities
        if (commodityContainer.getChildCount() < commodityCount) {
            // Creates and binds views for the sub-orders beyond the existing children. For
            // example, with 2 children and 5 sub-orders, views 2, 3 and 4 are added.
            for (int i = commodityContainer.getChildCount(); i < commodityCount; i++) {
                final BuyerOrderResponse.Sub_order subOrder = response.getSub_orders().get(i);
                CommodityView commodityView = new CommodityView(itemView.getContext());
                bindCommodity(commodityView, subOrder);
                commodityContainer.addView(commodityView);
            }
        }
        //remove surplus commodity views
        else {
            // Removes surplus children from the end. When the counts are equal, the remove count
            // is zero and nothing changes.
            commodityContainer.removeViews(commodityCount, commodityContainer.getChildCount() - commodityCount);
        }
    }

    /**
     * Fills one product row. Every optional part is set to visible or gone on each call, because
     * the view may hold another order's product.
     */
    private void bindCommodity(CommodityView commodityView, final BuyerOrderResponse.Sub_order subOrder) {
        //绑定商品头图
        commodityView.imageView.showImgWithUri(subOrder.getImg_head());

        // Only the icon spans in this commodity view's current title are detached before this
        // commodity's title is bound.
        CharSequence oldTitle = commodityView.titleView.getText();
        // Detaching the old spans stops them from drawing into a title that is about to be
        // replaced.
        if (oldTitle instanceof Spanned) {
            for (FrescoImageSpan oldSpan : ((Spanned) oldTitle).getSpans(0, oldTitle.length(), FrescoImageSpan.class)) {
                oldSpan.detach();
            }
        }

        //bind title
        if (subOrder.getAheadIcons() != null && !subOrder.getAheadIcons().isEmpty() && TransactionUtil.isUrl(subOrder.getAheadIcons().get(0).iconUrl)) {
            // A title icon is used only when the first ahead-icon has a URL that
            // TransactionUtil.isUrl accepts. Otherwise the plain title is shown.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            IconItem iconItem = subOrder.getAheadIcons().get(0);
            // The "图" character is a placeholder that the image span below replaces. The space
            // separates the icon from the title text.
            builder.append("图 ").append(subOrder.getItem_title());
            // The icon is capped at 15dp high and sized by the span's loader.
            FrescoImageSpan span = FrescoImageSpan.builder(commodityView.titleView)
                    .setVerticalAlignment(2).setMaxSize(0, TransactionUtil.Dimens.dp2px(15))
                    .build();
            // The span covers only the placeholder character, index 0 to 1.
            builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The span is attached before loading, and detached again on the next bind of this
            // view.
            span.attach();
            Uri uri = Uri.parse(iconItem.iconUrl);
            span.loadImage(uri);
            iconSpan = span;
            commodityView.titleView.setText(builder);
        } else {
            commodityView.titleView.setText(subOrder.getItem_title());
        }

        //绑定商品规格
        if (TextUtils.isEmpty(subOrder.getItem_sku_title())) {
            commodityView.skuView.setVisibility(View.GONE);
        } else {
            commodityView.skuView.setVisibility(View.VISIBLE);
            commodityView.skuView.setText(subOrder.getItem_sku_title());
        }

        //绑定商品价格
        commodityView.priceView.setText("￥" + subOrder.getPrice());

        //绑定规格描述
        if (subOrder.getItemSpec() != null && !TextUtils.isEmpty(subOrder.getItemSpec().content)) {
            // The spec label opens a tip dialog built from the spec's first tip. If that tip is
            // null, the dialog is shown without a title or description.
            commodityView.specView.setVisibility(View.VISIBLE);
            commodityView.specView.setText(subOrder.getItemSpec().content);
            // Enlarges the small spec label's touch area by 50, in the units
            // TouchUtil.expendTouchArea uses.
            TouchUtil.expendTouchArea(commodityView.specView, 50);
            commodityView.specView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TipDescDialogFragment tipDescDialogFragment = new TipDescDialogFragment();
                    // tips must hold at least one element when the label is tapped, because get(0)
                    // is called on it directly.
                    BuyerOrderResponse.Tip tip = subOrder.getItemSpec().tips.get(0);
                    if (tip != null) {
                        tipDescDialogFragment.setDesc(tip.content);
                        tipDescDialogFragment.setTitle(tip.title);
                    }
                    TipDescDialogFragment.showFragment(tipDescDialogFragment, view.getContext());
                }
            });
        } else {
            commodityView.specView.setVisibility(View.GONE);
        }

        //bind icons
        if (subOrder.getIcons() != null && !subOrder.getIcons().isEmpty()) {
            // Shows the icon row only for a non-empty icon list. bindIcons clears and fills it
            // again.
            commodityView.iconContainer.setVisibility(View.VISIBLE);
            commodityView.iconContainer.removeAllViews();
            bindIcons(commodityView.iconContainer, subOrder.getIcons());
        } else {
            commodityView.iconContainer.setVisibility(View.GONE);
        }


        //bind integral
        if (TextUtils.isEmpty(subOrder.getGoods_integral())) {
            commodityView.integralView.setVisibility(View.GONE);
        } else {
            commodityView.integralView.setVisibility(View.VISIBLE);
            commodityView.integralView.setText("+" + subOrder.getGoods_integral() + "积分");
        }

        //绑定原价
        if (TextUtils.isEmpty(subOrder.getOriginal_price())) {
            commodityView.originalPriceView.setVisibility(View.GONE);
        } else {
            commodityView.originalPriceView.setVisibility(View.VISIBLE);
            // The strike-through flag is set on each bind, because a recycled view may not have it
            // yet.
            commodityView.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            commodityView.originalPriceView.setText("￥" + subOrder.getOriginal_price());
        }

        //绑定数量
        commodityView.quantityView.setText("x" + subOrder.getQuantity());
        //绑定子订单描述
        if (!TextUtils.isEmpty(subOrder.getSub_order_desc())) {
            commodityView.descView.setVisibility(View.VISIBLE);
            commodityView.descView.setText(subOrder.getSub_order_desc());
        } else {
            commodityView.descView.setVisibility(View.GONE);
        }

        //绑定价格描述
        if (!TextUtils.isEmpty(subOrder.getPrice_desc())) {
            commodityView.showPriceDesc(true);
            commodityView.priceDescView.setText(subOrder.getPrice_desc());
        } else {
            commodityView.showPriceDesc(false);
        }

        //bind tip
        if (subOrder.getTips() != null && subOrder.getTips().size() > 0 && !TextUtils.isEmpty(subOrder.getTips().get(0))) {
            commodityView.tipView.setVisibility(View.VISIBLE);
            commodityView.tipView.setText(subOrder.getTips().get(0));
        } else {
            commodityView.tipView.setVisibility(View.GONE);
        }

        //bind period order
        if (subOrder.getPeriodQuantity() > 0 || !TextUtils.isEmpty(subOrder.getExpectDeliveryTime())) {
            // The period block shows a period count label, a delivery time, or both. Each part is
            // hidden on its own when its value is missing.
            commodityView.periodContainer.setVisibility(View.VISIBLE);
            if (subOrder.getPeriodQuantity() > 0) {
                commodityView.periodQuantityView.setVisibility(View.VISIBLE);
                commodityView.periodQuantityView.setText("周期购×" + subOrder.getPeriodQuantity() + "期");

            } else {
                commodityView.periodQuantityView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(subOrder.getExpectDeliveryTime())) {
                commodityView.deliveryTimeView.setVisibility(View.VISIBLE);
                commodityView.deliveryTimeView.setText(subOrder.getExpectDeliveryTime());
            } else {
                commodityView.deliveryTimeView.setVisibility(View.GONE);
            }
        } else {
            commodityView.periodContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds up to four icons, each either a red text tag (when text is set) or an image from a URL.
     * The last one is dropped if the four don't fit the container width.
     */
    private void bindIcons(LinearLayout iconContainer, List<IconItem> icons) {
        int iconWidth = 14;
        int iconMargin = 3;
        // Sizes are in dp and converted to pixels once. The same params object is reused for every
        // icon.
        if (iconLayoutParams == null) {
            int iconSize = AppUtil.DensityUtil.dip2px(itemView.getContext(), iconWidth);
            int rightMargin = AppUtil.DensityUtil.dip2px(itemView.getContext(), iconMargin);
            iconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconSize);
            iconLayoutParams.setMargins(0, 0, rightMargin, 0);
        }
        // Starts from an empty container, so repeated binds don't add icons twice.
        iconContainer.removeAllViews();
        iconContainer.setVisibility(View.VISIBLE);

        // Stops at four icons. Icons with neither text nor URL add no view but still count toward
        // the four slots.
        for (int i = 0; i < 4; i++) {
            if (i < icons.size()) {
                IconItem icon = icons.get(i);
                // Text takes priority over the image URL when an icon has both.
                if (!TextUtils.isEmpty(icon.text)) {
                    TextView label = new TextView(itemView.getContext());
                    label.setTextSize(9);
                    label.setText(icon.text);
                    label.setTextColor(0xFFF2263F);
                    label.setGravity(Gravity.CENTER);
                    label.setIncludeFontPadding(false);
                    label.setBackgroundResource(R.drawable.wdb_order_bg_order_item_tag);
                    int padding = AppUtil.DensityUtil.dip2px(itemView.getContext(), 3);
                    label.setPadding(padding, 0, padding, 0);
                    iconContainer.addView(label, iconLayoutParams);
                } else if (!TextUtils.isEmpty(icon.iconUrl)) {
                    // The image is loaded with CENTER_CROP and an auto ratio of 1 within the fixed
                    // 14dp height.
                    WdImageView image = new WDImageView(itemView.getContext());
                    image.enableAutoRatio(1);
                    image.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    image.load(icon.iconUrl);
                    iconContainer.addView(image, iconLayoutParams);
                }

                // the container width is measured once and shared by all holders
                if (measuredLayoutWidth == 0) {
                    // While the shared width is unknown, waits for a layout pass to read the
                    // container width. Until that first measurement, one listener is registered
                    // for each added icon.
                    iconContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself, so it runs once per registration.
                            iconContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            measuredLayoutWidth = iconContainer.getWidth();
                            // After the first measurement, the overflow check runs with the real
                            // measured child widths.
                            removeOverflowIcon(4, iconContainer);
                        }
                    });
                } else if (iconContainer.getChildCount() == 4) {
                    // Once the width is known, the container is measured right away after the
                    // fourth icon is added, so the children have measured widths for the check.
                    iconContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    removeOverflowIcon(4, iconContainer);
                }

            } else {
                break;
            }
        }
    }

    /**
     * Drops the last icon when exactly maxCount icons are present and their total width reaches
     * the shared container width. For example, four 40px icons with 9px margins total 196px; with
     * a 180px container, the fourth icon is removed.
     */
    private void removeOverflowIcon(int maxCount, LinearLayout iconContainer) {
        if (iconContainer.getChildCount() == maxCount) {
            int totalWidth = 0;
            for (int i = 0; i < maxCount; i++) {
                // Each child's width includes its right margin. The cast relies on LinearLayout
                // params being MarginLayoutParams.
                totalWidth += iconContainer.getChildAt(i).getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) iconContainer.getChildAt(i).getLayoutParams()).rightMargin;
            }
            // With fewer than maxCount children this point is never reached, so three icons are
            // never trimmed.
            if (measuredLayoutWidth <= totalWidth) {
                iconContainer.removeViewAt(maxCount - 1);
            }
        }
    }

    //绑定操作按钮
    private void renderButtons(final BuyerOrderResponse response, int position) {
        // With no buttons the whole operation row is hidden and no tip is placed.
        if (response.getButtons() == null || response.getButtons().size() == 0) {
            operationContainer.setVisibility(View.GONE);
            return;
        }

        // Filters the response's own button list in place, so the counts below already exclude
        // dropped buttons.
        removeInvalidButtons(response);

        operationContainer.setVisibility(View.VISIBLE);
        // Previous buttons are removed first, because the row is rebuilt on every bind.
        operationContainer.removeAllViews();
        // With more than three buttons, all but the last three go into the "更多" popup. For
        // example, five buttons put indexes 0 and 1 in moreButtons and show 2, 3 and 4.
        if (response.getButtons() != null && response.getButtons().size() > 3) {
            moreButtons.clear();
            for (int i = 0; i < response.getButtons().size() - 3; i++) {
                moreButtons.add(response.getButtons().get(i));
            }
            // The synthetic "更多" button is added before the visible ones, so it sits at the left
            // of the row.
            BuyerOrderResponse.OrderButton orderButton = new BuyerOrderResponse.OrderButton();
            orderButton.setText("更多");
            orderButton.setType(TYPE_MORE);
            TextView moreView = createButton(response, orderButton, response.getOrder_id(), position, false);
            operationContainer.addView(moreView);
        }

        TextView bubbledBtn = null;
        String bubbleDesc = null;
        if (response.getButtons() != null && response.getButtons().size() > 0) {
            // Start index of the visible buttons, clamped to 0. For example, two buttons give -1,
            // which becomes 0, so both are shown.
            int lastThreeStart = response.getButtons().size() - 3;
            if (lastThreeStart < 0) {
                lastThreeStart = 0;
            }
            for (int i = lastThreeStart; i < response.getButtons().size(); i++) {
                TextView textView = null;
                // Only the rightmost button gets lastButton=true, the only position where
                // styleButton applies the highlight.
                if (i == response.getButtons().size() - 1) {
                    textView = createButton(response, response.getButtons().get(i), response.getOrder_id(), position, true);
                } else {
                    textView = createButton(response, response.getButtons().get(i), response.getOrder_id(), position, false);
                }
                operationContainer.addView(textView);
                // If several visible buttons have a bubble description, the last one wins.
                if (!TextUtils.isEmpty(response.getButtons().get(i).getBubbleDesc())) {
                    bubbledBtn = textView;
                    bubbleDesc = response.getButtons().get(i).getBubbleDesc();
                }
            }

            //show bubble tip
            if (bubbledBtn != null) {
                // The tip is shown before measuring, so it has a size for the offset math below.
                tipContainer.setVisibility(View.VISIBLE);
                tipView.setText(bubbleDesc);
                // Measures and lays out the button row and its parent at screen width by hand, so
                // the button's position is known before the real layout pass has run.
                tipContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                ((ViewGroup) bubbledBtn.getParent().getParent()).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                ((ViewGroup) bubbledBtn.getParent().getParent()).layout(0, 0, AppUtil.getScreenWidth(itemView.getContext()), 0);
                // Vertical offset: the row's Y plus the button's Y, minus the tip height, plus
                // 6dp, which places the tip above the button with a 6dp overlap.
                final int tipY = (int) (((ViewGroup) bubbledBtn.getParent()).getY() + bubbledBtn.getY()) - tipContainer.getMeasuredHeight() + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6);
                ((ViewGroup) bubbledBtn.getParent()).layout(AppUtil.DensityUtil.dip2px(itemView.getContext(), 9),
                        0,
                        (AppUtil.getScreenWidth(itemView.getContext()) - AppUtil.DensityUtil.dip2px(itemView.getContext(), 9)), 0);
                // Centres the tip over the button. For example, a button with left 100 and width
                // 80 has centre (200+80)/2 = 140; a tip 60 wide then gives tipX = 110.
                final int tipX = (bubbledBtn.getLeft() * 2 + bubbledBtn.getMeasuredWidth()) / 2 - tipContainer.getMeasuredWidth() / 2;

                tipContainer.setTranslationX(tipX);
                tipContainer.setTranslationY(tipY);
            }
        }
    }

    //按条件清除按钮
    private void removeInvalidButtons(BuyerOrderResponse response) {
        // A null or empty list is left as it is.
        if (response.getButtons() == null || response.getButtons().isEmpty()) {
            return;
        }
        // Buttons of an extra type with an empty URL are removed from the response itself. After a
        // removal, j-- makes the next pass check the element that moved into the freed index.
        for (int j = 0; j < response.getButtons().size(); j++) {
            if (isExtraButtonType(response.getButtons().get(j).getType())) {
                if (TextUtils.isEmpty(response.getButtons().get(j).getUrl())) {
                    response.getButtons().remove(j);
                    j--;
                }
            }
        }
    }

    //绑定价格信息
    private void bindPrices(BuyerOrderResponse response) {
        // Fills the pick-up, insurance, complaint, period, freight and total sections, then
        // decides which of the three price blocks is visible.
        bindPickUp(response);

        bindInsurance(response);

        // The complaint label shows the text of an order_extend entry of type 1. With several such
        // entries, the last one's text remains.
        if (response.getOrder_extend() == null || response.getOrder_extend().isEmpty()) {
            complainView.setVisibility(View.GONE);
        } else {
            boolean hasComplain = false;

            for (int i = 0; i < response.getOrder_extend().size(); i++) {
                if (response.getOrder_extend().get(i).getType() == 1) {
                    complainView.setVisibility(View.VISIBLE);
                    complainView.setText(response.getOrder_extend().get(i).getText());
                    hasComplain = true;
                }
            }
            if (!hasComplain) {
                complainView.setVisibility(View.GONE);
            }
        }

        // Starts from the normal price block. The later checks may switch to the modified or
        // pre-price block.
        orderPriceContainer.setVisibility(View.VISIBLE);
        modifiedPriceContainer.setVisibility(View.GONE);

        //绑定周期价格
        if (response.getIsPeriodOrder() == 1) {
            // Period orders show the current period's amount with its freight in brackets, for
            // example "第2期金额 ¥…(含运费¥…)".
            periodPriceView.setVisibility(View.VISIBLE);
            SpannableStringBuilder periodPriceString = new SpannableStringBuilder("第");
            periodPriceString.append(String.valueOf(response.getPeriodNum()))
                    .append("期金额")
                    .append(" ¥")
                    .append(PriceUtil.getPriceString(response.getPeriodPrice()))
                    .append("(含运费¥").append(PriceUtil.getPriceString(response.getPeriodExpressPrice())).append(")");
            periodPriceView.setText(periodPriceString);
        } else {
            periodPriceView.setVisibility(View.GONE);
        }


        //绑定税费
        taxPriceView.setVisibility(View.GONE);

        //绑定运费
        if (!TextUtils.isEmpty(response.getExpress_price())) {
            // Freight that is zero or fails to parse stays at 0 and hides the freight label. For
            // example, "0.00" and a non-numeric string are both hidden.
            double freightPrice = 0;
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


        //绑定总价
        response.setTotal_price(PriceUtil.getPriceString(Double.valueOf(response.getTotal_price())));
        // The total is first reformatted through PriceUtil and written back into the response,
        // then shown with integral points when the order has any.
        if (TextUtils.isEmpty(response.getOrder_integral())) {
            totalPriceView.showPriceText(response.getTotal_price());
        } else {
            totalPriceView.showPriceText(response.getTotal_price(), response.getOrder_integral());
        }

        //bind modifiedOrderView
        modifiedOrderView.setVisibility(View.GONE);
        // Any order_extend entry of type 1 swaps the normal price block for the modified one and
        // fills it with the same freight and total values.
        if (response.getOrder_extend() == null || response.getOrder_extend().isEmpty()) {
            modifiedOrderView.setVisibility(View.GONE);
        } else {
            boolean hasModifiedOrderContent = false;
            for (int i = 0; i < response.getOrder_extend().size(); i++) {
                // Type 1 drives both the complaint label above and this modified-price block.
                if (response.getOrder_extend().get(i).getType() == 1) {
                    // This runs once per type-1 entry, and the last matching entry's text ends up
                    // in modifiedOrderView.
                    orderPriceContainer.setVisibility(View.GONE);
                    modifiedPriceContainer.setVisibility(View.VISIBLE);

                    //绑定税费
                    modifiedTaxView.setVisibility(View.GONE);


                    //绑定运费
                    if (!TextUtils.isEmpty(response.getExpress_price())) {
                        double freightPrice = 0;
                        try {
                            freightPrice = Double.valueOf(response.getExpress_price());
                        } catch (Exception e) {
                        }

                        if (freightPrice == 0) {
                            modifiedFreightView.setVisibility(View.GONE);
                        } else {
                            modifiedFreightView.setVisibility(View.VISIBLE);
                            modifiedFreightView.setText("运费￥" + response.getExpress_price());
                        }
                    } else {
                        modifiedFreightView.setVisibility(View.GONE);
                    }


                    //绑定总价
                    response.setTotal_price(PriceUtil.getPriceString(Double.valueOf(response.getTotal_price())));
                    // Unlike the normal block, the modified total is plain text, with integral
                    // points appended as "+N积分".
                    if (TextUtils.isEmpty(response.getOrder_integral())) {
                        modifiedTotalView.setText(response.getTotal_price());
                    } else {
                        modifiedTotalView.setText(response.getTotal_price() + "+" + response.getOrder_integral() + "积分");
                    }

                    modifiedOrderView.setVisibility(View.VISIBLE);
                    modifiedOrderView.setText(response.getOrder_extend().get(i).getText());
                    hasModifiedOrderContent = true;
                }
            }
            if (!hasModifiedOrderContent) {
                modifiedOrderView.setVisibility(View.GONE);
            }
        }

        //来源为 641 的订单单独展示价格
        if (response.priceInfo != null && "641".equals(response.getOrder_source())) {
            // For source "641" with priceInfo present, this block overrides both earlier choices:
            // both price blocks are hidden and the pre-price block shows the optional prefix and
            // suffix, the item count and the amount.
            orderPriceContainer.setVisibility(View.GONE);
            modifiedPriceContainer.setVisibility(View.GONE);
            prePriceContainer.setVisibility(View.VISIBLE);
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

            // The item count is shown as "共N件".
            preCountView.setText("共" + response.getItem_count() + "件");

            // Head and tail sizes are set after the text is shown, at 14dp and 13dp.
            preAmountView.showPriceText(response.priceInfo.amount);
            preAmountView.setHeadSize(AppUtil.DensityUtil.dip2px(preAmountView.getContext(), 14));
            preAmountView.setTailSize(AppUtil.DensityUtil.dip2px(preAmountView.getContext(), 13));
        } else {
            prePriceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定自提点信息
     * @param response
     */
    private void bindPickUp(BuyerOrderResponse response) {
        // The pick-up block shows the title and subtitle whenever pick-up info is present.
        if (response.getPickUpInfo() == null) {
            pickUpContainer.setVisibility(View.GONE);
        } else {
            pickUpContainer.setVisibility(View.VISIBLE);
            pickUpTitleView.setText(response.getPickUpInfo().title);
            pickUpSubTitleView.setText(response.getPickUpInfo().subTitle);
        }
    }

    /**
     * 绑定运费险信息
     * @param response
     */
    private void bindInsurance(final BuyerOrderResponse response) {
        // The insurance block is hidden when the order has no insurance.
        if (response.getExpressInsurance() == null) {
            insuranceContainer.setVisibility(View.GONE);
        } else {
            insuranceContainer.setVisibility(View.VISIBLE);
            insuranceTitleView.setText(response.getExpressInsurance().insuranceDesc);
            insuranceDescView.setText(response.getExpressInsurance().bizDesc);
            // Only the first action is used, both for the status label and for the click target.
            if (!CollectionUtil.isEmpty(response.getExpressInsurance().action)) {
                insuranceStatusView.setVisibility(View.VISIBLE);
                insuranceStatusView.setText(response.getExpressInsurance().action.get(0).text);
                // A click navigates with Nav to the first action's URL.
                insuranceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(itemView.getContext()).toUri(response.getExpressInsurance().action.get(0).url);
                    }
                });
            } else {
                insuranceStatusView.setVisibility(View.GONE);
                // The listener is cleared so a recycled row without actions isn't clickable.
                insuranceContainer.setOnClickListener(null);
            }
        }
    }

    /**
     * Walks the ContextWrapper chain from the view's context to the first AppCompatActivity. It
     * returns null if the chain ends without one.
     */
    public AppCompatActivity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Creates a wrap-content button with a 76dp minimum width and a 9dp left margin, then wires it
     * through bindButton as a row button, not a popup entry.
     */
    private TextView createButton(final BuyerOrderResponse response, final BuyerOrderResponse.OrderButton button, String orderId, final int position, boolean lastButton) {
        TextView textView = new TextView(itemView.getContext());
        textView.setText(button.getText());
        textView.setMinWidth(DensityUtils.dip2px(UiUtils.getContext(), 76f));
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DensityUtils.dip2px(itemView.getContext(), 9), 0, 0, 0);
        textView.setLayoutParams(layoutParams);

        // flat=false marks a row button, which gets bordered styling instead of the popup text
        // styling.
        bindButton(response, textView, button, orderId, false, position, lastButton);
        return textView;
    }

    /**
     * Copies the fields that confirm and close responses update (buttons, the merge flag and the
     * status text) into the response already bound to this row, so the next rebind shows them.
     */
    protected void copyOrderFields(BuyerOrderResponse dest, BuyerOrderResponse src) {
        // A null order in the server response leaves the bound response unchanged.
        if (src == null) {
            return;
        }

        //复制操作列表
        dest.setButtons(src.getButtons());
        //是否可以合并订单
        dest.setCan_merge_order(src.getCan_merge_order());
        dest.setStatus_desc(src.getStatus_desc());

    }

    /**
     * Styles the view and attaches the click behaviour for one button type. flat=true marks an
     * entry inside the "更多" popup, which is styled as plain text and dismisses the popup when
     * clicked.
     */
    private void bindButton(final BuyerOrderResponse response, TextView textView, final BuyerOrderResponse.OrderButton button, final String orderId, final boolean flat, final int position, boolean lastButton) {

        // An exposure event for TYPE_TRANSFER buttons is recorded every time the button is bound,
        // including rebinds of the same row.
        if (button.getType() == TYPE_TRANSFER) {
            HashMap<String, String> exposureKv = new HashMap<>();
            exposureKv.put("type", "" + button.getType());
            exposureKv.put("url", button.getUrl());
            exposureKv.put("orderId", response.getOrder_id());
            exposureKv.put("shopId", "" + response.getShop_id());
            WDUT.trackExposure(exposureKv, WDUT.getCurPage(), "transfer_order");
        }
        switch (button.getType()) {
            // The overflow button has no background, gray text and a 50dp minimum size. Clicking
            // it builds a popup that lists moreButtons.
            case TYPE_MORE:
                textView.setBackgroundDrawable(null);
                textView.setTextColor(0xff999999);
                textView.setMinWidth(DensityUtils.dip2px(UiUtils.getContext(), 50));
                textView.setMinHeight(DensityUtils.dip2px(UiUtils.getContext(), 50));
                textView.setTextSize(13);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The popup is inflated fresh on each click, so its entries match the
                        // current moreButtons list.
                        final View inflate = LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_order_dialog_more_operation, null, false);
                        final LinearLayout linearLayout = inflate.findViewById(R.id.ll_content);
                        linearLayout.removeAllViews();
                        for (int i = 0; i < moreButtons.size(); i++) {
                            final LinearLayout layout = (LinearLayout) LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_order_more_item, null, false);
                            TextView textView = layout.findViewById(R.id.txt_item);
                            textView.setText(moreButtons.get(i).getText());
                            // Each popup entry is bound with flat=true, so selecting it runs the
                            // same action as a row button and then dismisses this popup.
                            bindButton(response, textView, moreButtons.get(i), orderId, true, position, lastButton);
                            linearLayout.addView(layout);
                        }

                        // The popup is 116dp wide and focusable, and a touch outside it dismisses
                        // it.
                        moreMenuWindow = new PopupWindow(inflate, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116), WindowManager.LayoutParams.WRAP_CONTENT, true);
                        moreMenuWindow.setOutsideTouchable(true);
                        int[] locations = new int[2];
                        // The button's screen position decides whether the popup opens above or
                        // below it.
                        v.getLocationOnScreen(locations);
                        int height = AppUtil.getScreenHeight(v.getContext());
                        // In the lower half of the screen the popup opens above the button, with
                        // its height estimated as 39dp per entry plus 9dp. For example, two
                        // entries place it 87dp above the button's top.
                        if (locations[1] > height / 2) {
                            moreMenuWindow.setBackgroundDrawable(AppUtil.getAppContext().getDrawable(R.drawable.wdb_order_bg_popup_window_up));
                            // x is shifted so the 116dp popup is centred on the button: the
                            // button's left minus (58dp minus half the button width).
                            moreMenuWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                                    locations[0] - ((AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116) / 2 - v.getMeasuredWidth() / 2)),
                                    locations[1] - DensityUtils.dip2px(v.getContext(), moreButtons.size() * 39 + 12 - 3));
                        } else {
                            // In the upper half of the screen the popup opens just below the
                            // button's vertical centre, offset by 4dp.
                            moreMenuWindow.setBackgroundDrawable(AppUtil.getAppContext().getDrawable(R.drawable.wdb_order_bg_popup_window_down));
                            moreMenuWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                                    locations[0] - ((AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 116) / 2 - v.getMeasuredWidth() / 2)),
                                    locations[1] + v.getMeasuredHeight() / 2 + AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 4));
                        }

                        // Finds the popup's window view through the view hierarchy: the content's
                        // grandparent above LOLLIPOP_MR1, its parent otherwise.
                        View containerView;
                        {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                containerView = (View) (moreMenuWindow.getContentView().getParent().getParent());
                            } else {
                                containerView = (View) (moreMenuWindow.getContentView().getParent());
                            }

                            // Sets the window flags to 2 with a dim amount of 0 and applies them
                            // through WindowManager. Any failure is ignored, and the popup stays
                            // as shown.
                            try {
                                WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
                                WindowManager.LayoutParams p = (WindowManager.LayoutParams) containerView.getLayoutParams();
                                p.flags = 2;
                                p.dimAmount = 0.0f;
                                wm.updateViewLayout(containerView, p);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
                break;

            // Opens the close-reason picker. dismissMoreMenu runs right after the picker is
            // opened.
            case TYPE_ACTION_1://取消
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_ACTION_1), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showCloseDialog(v, response, textView, button, orderId, flat, position);
                        dismissMoreMenu(flat);
                    }
                });
                break;

            // The installment, pay-button and pay types share one styling and one click path, and
            // differ only in the click event recorded and in payOrder's handling of the type.
            case TYPE_INSTALLMENT://分期支付
            case TYPE_PAY_BUTTON:
            case TYPE_PAY:
                // All three use TYPE_PAY's highlight, so any of them is red when it is the last
                // row button.
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_PAY), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // TYPE_PAY records "order_pay" with no data. The other two record their
                        // own event names with the order id.
                        if (button.getType() == TYPE_PAY) {
                            WDUT.commitClickEvent("order_pay");
                        } else {
                            final Map<String, String> clickKv = new HashMap<>();
                            clickKv.put("orderId", orderId);
                            if (TYPE_PAY_BUTTON == button.getType()) {
                                WDUT.commitClickEvent("payBotton", clickKv);
                            } else if (TYPE_INSTALLMENT == button.getType()) {
                                WDUT.commitClickEvent("order_fenqi", clickKv);
                            }
                        }
                        payOrder(orderId, view.getContext(), response, button.getType());
                    }
                });
                break;

            // Sends a remind-deliver request. If the response has no contact phone, its message is
            // shown as a toast; otherwise a dialog offers to dial that phone.
            case TYPE_REMIND_DELIVER://提醒发货
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_REMIND_DELIVER), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        WDUT.commitClickEvent("order_remind");
                        BuyerRemindDeliverRequest request = new BuyerRemindDeliverRequest();
                        request.setOrder_id(orderId);
                        // Shown with an empty message. Both callbacks dismiss it.
                        processDialog.showMessage("");
                        OrderService.getService().remindDeliver(request, new ThorCallback<OrderRemindDeliverResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, OrderRemindDeliverResponse remindDeliverResponse) {
                                processDialog.dismiss();
                                if (TextUtils.isEmpty(remindDeliverResponse.contract_phone)) {
                                    UiUtils.showToast(v.getContext(), remindDeliverResponse.message);
                                } else {
                                    CommonDialog.newInstance()
                                            .isShowTitle(false)
                                            .setBodyText(remindDeliverResponse.message)
                                            .setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok)
                                            .setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel)
                                            .setCommonListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Opens the dialer with the phone filled in instead
                                                        // of placing the call. If no activity can handle the
                                                        // intent, a toast says dialing is not possible.
                                                        Intent mIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + remindDeliverResponse.contract_phone));
                                                        itemView.getContext().startActivity(mIntent);
                                                    } catch (Exception e) {
                                                        ToastManager.appDefaultToast(v.getContext(), "无法进行拨号");
                                                    }
                                                }
                                            }).showDialog(itemView.getContext());
                                }

                            }

                            @Override
                            public void onFailure(ThorException exception) {
                                processDialog.dismiss();
                                UiUtils.showToast(v.getContext(), exception.getDescription());
                            }
                        });
                    }
                });
                break;

            // The logistics button opens the button's URL through openButtonUrl after recording
            // "order_log".
            case TYPE_LOGISTICS://物流
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_LOGISTICS), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        WDUT.commitClickEvent("order_log");
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;

            // Asks for confirmation with the button's confirm message, then sends a delay-confirm
            // request and shows the server's message as a toast.
            case TYPE_DELAY_CONFIRM://延迟自动确认收货
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_DELAY_CONFIRM), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        WDUT.commitClickEvent("order_delay");
                        // String.valueOf turns a null confirm message into the text "null", not an
                        // empty body.
                        CommonDialog.newInstance()
                                .isShowTitle(false)
                                .setBodyText(String.valueOf(button.getConfirm_message()))
                                .setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok)
                                .setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel)
                                .setCommonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        WDUT.commitClickEvent("order_delay_confirm");
                                        processDialog.showMessage("");
                                        BuyerDelayConfirmOrderRequest request = new BuyerDelayConfirmOrderRequest();
                                        // "native" is sent as the request origin, as in the
                                        // confirm, close and delete requests.
                                        request.setFrom("native");
                                        request.setOrder_id(orderId);
                                        OrderService.getService().delayConfirmOrder(request, new ThorCallback<OrderDelayResponse>() {
                                            @Override
                                            public void onSuccess(ThorStatus thorStatus, OrderDelayResponse confirmOrderResponse) {
                                                UiUtils.showToast(itemView.getContext(), String.valueOf(confirmOrderResponse.message));
                                                processDialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(ThorException exception) {
                                                processDialog.dismiss();
                                                UiUtils.showToast(v.getContext(), exception.getDescription());
                                            }
                                        });
                                    }
                                }).showDialog(itemView.getContext());
                    }
                });
                break;
            // Confirm-receipt goes through showConfirmDialog, which refreshes this row from the
            // server's response.
            case TYPE_CONFIRM_ORDER://确认收货
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_CONFIRM_ORDER), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        WDUT.commitClickEvent("order_confirm");
                        showConfirmDialog(v, response, textView, button, orderId, flat, position);
                    }
                });
                break;

            // Opens the comment URL, then broadcasts "refresh_order_list" locally right away,
            // without waiting for the comment to be submitted.
            case TYPE_COMMENT://立即评论
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_COMMENT), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        final Map<String, String> clickKv = new HashMap<>();
                        clickKv.put("url", button.getUrl());
                        clickKv.put("orderId", orderId);
                        clickKv.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_comment", clickKv);
                        openButtonUrl(v.getContext(), response, button);
                        Intent intent = new Intent();
                        intent.setAction("refresh_order_list");
                        LocalBroadcastUitl.sendBroadcast(v.getContext(), intent);
                    }
                });
                break;

            // Checks the order's goods again, then shows a sold-out dialog for all or some items,
            // or adds all the usable items to the cart.
            case TYPE_ONE_MORE://再来一单
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_ONE_MORE), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        processDialog.showMessage("");
                        BuyerCheckOrderGoodRequest request = new BuyerCheckOrderGoodRequest();
                        request.setOrder_id(response.getOrder_id());
                        OrderService.getService().checkOrderGood(request, new ThorCallback<BuyerCheckOrderResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, BuyerCheckOrderResponse checkResponse) {
                                processDialog.dismiss();
                                // Splits the items into unavailable ones (sold out or not normal)
                                // and usable ones.
                                List<BuyerCheckOrderResponse.CommodityItem> soldOutItem = new ArrayList<BuyerCheckOrderResponse.CommodityItem>();
                                List<BuyerCheckOrderResponse.CommodityItem> usefulItem = new ArrayList<BuyerCheckOrderResponse.CommodityItem>();
                                List<BuyerCheckOrderResponse.CommodityItem> item_list = checkResponse.getItem_list();
                                for (int i = 0; checkResponse != null && i < checkResponse.getItem_list().size(); i++) {
                                    if (checkResponse.getItem_list().get(i).sold_out || !checkResponse.getItem_list().get(i).normal) {
                                        soldOutItem.add(item_list.get(i));
                                    } else {
                                        usefulItem.add(item_list.get(i));
                                    }
                                }
                                // An empty item list also lands here, because zero sold-out items
                                // equals zero items.
                                if (soldOutItem.size() == item_list.size()) {
                                    AllCommodityDialogSellOut allCommodityDialog = new AllCommodityDialogSellOut();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("shopId", response.getShop_id() + "");
                                    allCommodityDialog.setExtras(bundle);
                                    allCommodityDialog.showDialog(itemView.getContext());
                                } else if (soldOutItem.size() >= 1) {
                                    PartlyCommoditySellOutDialog partlyCommoditySellOutDialog = new PartlyCommoditySellOutDialog();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("soldOutItem", (Serializable) soldOutItem);
                                    bundle.putSerializable("usefulItem", (Serializable) usefulItem);
                                    partlyCommoditySellOutDialog.setDialogArgs(bundle);
                                    partlyCommoditySellOutDialog.showDialog(itemView.getContext());
                                } else {

                                    // When every item is usable, all of them are added to the cart
                                    // in one request.
                                    multiAddCart2(toCartItems(usefulItem));
                                }

                                // The "order_onemore" event is recorded after any of the three
                                // outcomes.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("shopId", response.getShop_id() + "");
                                map.put("orderId", response.getOrder_id() + "");
                                WDUT.commitClickEvent("order_onemore", map);
                            }

                            @Override
                            public void onFailure(ThorException exception) {
                                processDialog.dismiss();
                                if (!TextUtils.isEmpty(exception.getDescription())) {
                                    ToastManager.appDefaultToast(v.getContext(), exception.getDescription());
                                }
                            }
                        });

                    }
                });
                break;

            // Opens the button's URL without dismissing the popup and without its own click event.
            case TYPE_DEFAULT_14:
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_DEFAULT_14), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;

            // Always uses the normal style, because highlight is passed as false. Loads a page for
            // this order whose base URL depends on the current EnvController environment.
            case TYPE_ACTION_16:
                styleButton(textView, flat, false, lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        processDialog.showMessage("");
                        EnvController.Env currentEnv = EnvController.getInstance().getCurrentEnv();
                        String baseUrl;
                        // The Daily and Pre environments each have their own host; any other
                        // environment uses the default host.
                        if (currentEnv == EnvController.Env.Daily) {
                            baseUrl = "https://daily.shop.example/cart/pay-result/together-buy.php?order_id=";
                        } else if (currentEnv == EnvController.Env.Pre) {
                            baseUrl = "https://pre.shop.example/cart/pay-result/together-buy.php?order_id=";
                        } else {
                            baseUrl = "https://shop.example/cart/pay-result/together-buy.php?order_id=";
                        }
                        // The progress dialog is dismissed on page finish, on a load error, on a
                        // URL override or on a title error. A show-status change leaves it alone.
                        SybeZa.INSTANCE.getDelegate().load(itemView.getContext(), baseUrl + orderId, new LoadStatusListener() {
                            @Override
                            public void onReceivedError(int errorCode, String description, String failingUrl) {
                                processDialog.dismiss();
                            }

                            @Override
                            public void onPageFinished(String url) {
                                processDialog.dismiss();
                            }

                            @Override
                            public void overrideUrlLoading(String url, String target) {
                                processDialog.dismiss();
                            }

                            @Override
                            public void webViewTitleError(String title, String url) {
                                processDialog.dismiss();
                            }

                            @Override
                            public void onWebViewShowStatus(boolean show, int status) {
                            }
                        });
                        Map<String, String> clickKv = new HashMap<>();
                        clickKv.put("url", button.getUrl());
                        WDUT.commitClickEvent("redpacket_share", clickKv);
                    }
                });
                break;

            // Opens the chat screen for this order. The ext uid is used when present; otherwise
            // the shop id is sent as "sid".
            case TYPE_CONTACT://联系卖家
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_CONTACT), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        Map<String, String> map = new HashMap<String, String>();
                        // The uid takes priority over the shop id, and only one of the two keys is
                        // put in the map.
                        if (button.getExt() != null && !TextUtils.isEmpty(button.getExt().uid)) {
                            map.put("uid", button.getExt().uid);
                        } else {
                            map.put("sid", response.getShop_id() + "");
                        }
                        map.put("message_source_id", response.getOrder_id() + "");
                        map.put("message_source_type", "1");
                        // The order id is passed as the message source, with source type "1".
                        WDBRoute.imChatDetail(v.getContext(), map, null);
                        Map<String, String> clickKv = new HashMap<String, String>();
                        clickKv.put("orderId", orderId);
                        clickKv.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_contact", clickKv);
                    }
                });
                break;

            // The invite button opens its URL after recording "order_invite".
            case TYPE_INVITE:
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_INVITE), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        WDUT.commitClickEvent("order_invite");
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
                break;

            // The additional-comment button opens its URL first, then records the click with the
            // order and shop ids.
            case TYPE_ADDITIONAL_COMMENT://追加评价
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_ADDITIONAL_COMMENT), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        openButtonUrl(v.getContext(), response, button);
                        final Map<String, String> clickKv = new HashMap<>();
                        clickKv.put("orderId", orderId);
                        clickKv.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_additional_comment", clickKv);
                    }
                });
                break;

            // Records the click, then asks for confirmation with the button's confirm message
            // before the delete request is sent.
            case TYPE_DELETE://刪除订单
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_DELETE), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismissMoreMenu(flat);
                        Map<String, String> clickKv = new HashMap<>();
                        clickKv.put("orderId", orderId);
                        clickKv.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_delete", clickKv);
                        CommonDialog.newInstance()
                                .isShowTitle(false)
                                .setBodyText(String.valueOf(button.getConfirm_message()))
                                .setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok)
                                .setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel)
                                .setCommonListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {

                                        processDialog.showMessage("");
                                        BuyerDeleteOrderRequest request = new BuyerDeleteOrderRequest();
                                        request.setFrom("native");
                                        request.setOrder_id(orderId);
                                        // The server answers with a Boolean. Only true removes the
                                        // row; false and a network failure both show the failure
                                        // toast.
                                        OrderService.getService().deleteOrder(request, new ThorCallback<Boolean>() {
                                            @Override
                                            public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                                                processDialog.dismiss();
                                                // A null Boolean would throw here when unboxed.
                                                if (aBoolean) {
                                                    UiUtils.showToast(itemView.getContext(), "订单删除成功~");
                                                    // The deleted order's row is found in the data;
                                                    // nothing is removed when it is gone. The last
                                                    // remaining row is removed from the data and
                                                    // followed by a full refresh, other rows go through
                                                    // adapter.remove.
                                                    final int i = adapter.getData().indexOf(response);
                                                    if (i >= 0) {
                                                        if (adapter.getData().size() == 1) {
                                                            adapter.getData().remove(i);
                                                            adapter.notifyDataSetChanged();
                                                        } else {
                                                            adapter.remove(i);
                                                        }
                                                    }
                                                } else {
                                                    UiUtils.showToast(itemView.getContext(), "订单删除失败~");
                                                }
                                            }

                                            @Override
                                            public void onFailure(ThorException exception) {
                                                processDialog.dismiss();
                                                UiUtils.showToast(itemView.getContext(), "订单删除失败~");
                                            }
                                        });
                                    }
                                }).showDialog(itemView.getContext());
                    }
                });
                break;

            // Fills the pick-up QR dialog from the button's URL and its ext fields. ext must be
            // non-null, because its fields are read directly.
            case TYPE_PICK_UP_QR://自提点二维码
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(TYPE_PICK_UP_QR), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        PickUpQRCodeDialogFragment pickUpQRCodeDialogFragment = new PickUpQRCodeDialogFragment();
                        pickUpQRCodeDialogFragment.setDetailUrl(button.getUrl());
                        pickUpQRCodeDialogFragment.setCodeText(button.getExt().puCode);
                        pickUpQRCodeDialogFragment.setName(button.getExt().qrName);
                        pickUpQRCodeDialogFragment.setQrContent(button.getExt().qrUrl);
                        PickUpQRCodeDialogFragment.showFragment(pickUpQRCodeDialogFragment, v.getContext());
                    }
                });
                break;

            // All other types, including 13, 17, 26 and TYPE_TRANSFER, open the button's URL.
            // Types from 26 up reach this point only with a non-empty URL, because
            // removeInvalidButtons drops them otherwise.
            default:
                // The highlight is looked up with the button's actual type, so 14 and 17 can be
                // highlighted here.
                styleButton(textView, flat, HIGHLIGHT_TYPES.contains(button.getType()), lastButton);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        openButtonUrl(v.getContext(), response, button);
                    }
                });
        }
    }


    /**
     * Broadcasts that the order count changed and calls the adapter's empty listener when no
     * orders remain.
     */
    private void notifyOrderNumChanged() {
        WDMessager.getInstance().post("notify_order_num_change");
        // The empty callback fires only when a listener is set and the adapter reports no orders.
        if (adapter.getEmptyListener() != null && adapter.hasNoOrders()) {
            adapter.getEmptyListener().onEmpty();
        }
    }

    /**
     * Hands the button's URL to HybridClient and records an "order_h5_button" click. Transfer
     * buttons also record "transfer_order" first.
     */
    private void openButtonUrl(final Context context, BuyerOrderResponse response, BuyerOrderResponse.OrderButton button) {
        // Transfer buttons get two click events: "transfer_order" here and the generic one below.
        if (button.getType() == TYPE_TRANSFER) {
            HashMap<String, String> clickKv = new HashMap<>();
            clickKv.put("type", "" + button.getType());
            clickKv.put("url", button.getUrl());
            if (response != null) {
                clickKv.put("orderId", response.getOrder_id());
                clickKv.put("shopId", "" + response.getShop_id());
            }
            WDUT.commitClickEvent("transfer_order", clickKv);
        }

        // The page is opened before the click is recorded.
        HybridClient.request(context, button.getUrl());

        // The order and shop ids are included only when a response is given.
        HashMap<String, String> clickKv = new HashMap<>();
        clickKv.put("type", "" + button.getType());
        clickKv.put("url", button.getUrl());
        if (response != null) {
            clickKv.put("orderId", response.getOrder_id());
            clickKv.put("shopId", "" + response.getShop_id());
        }
        WDUT.commitClickEvent("order_h5_button", clickKv);
    }

    /**
     * Closes the last popup shown by this holder, if any. A popup that is already dismissed is
     * dismissed again without effect.
     */
    private void dismissMoreMenu(boolean flat) {
        if (moreMenuWindow != null) {
            moreMenuWindow.dismiss();
        }
    }

    /**
     * Row buttons get a border and a text style plus 6dp vertical padding. Popup entries only get
     * dark gray 13sp text.
     */
    private void styleButton(TextView textView, boolean flat, boolean hightlight, boolean lastButton) {
        if (!flat) {
            // Red only when the type is highlighted and the button is the rightmost one. For
            // example, a highlighted pay button in the middle of the row stays gray.
            if (hightlight && lastButton) {
                textView.setBackgroundResource(R.drawable.wdb_order_shape_red_border);
                textView.setTextAppearance(textView.getContext(), R.style.wdb_order_btn_highlight_order_operation);
            } else {
                textView.setBackgroundResource(R.drawable.wdb_order_shape_gray_border);
                textView.setTextAppearance(textView.getContext(), R.style.wdb_order_btn_normal_order_operation);
            }
            // The padding replaces any existing padding, with zero horizontal padding, so width
            // comes from the 76dp minimum set in createButton.
            int size = AppUtil.DensityUtil.dip2px(textView.getContext(), 6);
            textView.setPadding(0, size, 0, size);
        } else {
            // Popup entries keep their layout's background and padding; only the text colour and
            // size change.
            textView.setTextColor(0xff333333);
            textView.setTextSize(13);
        }

    }

    /**
     * Shows the confirm-receipt dialog. On confirmation it sends the request, copies the updated
     * order into the bound response and rebinds this row. If the server returns a comment URL, it
     * opens it.
     */
    protected void showConfirmDialog(final View anchor, final BuyerOrderResponse response, final TextView textView, final BuyerOrderResponse.OrderButton button, final String orderId, final boolean flat, final int position) {

        // This pre-dialog event is "order_confrim", separate from the "order_confirm" recorded by
        // the button's own click.
        WDUT.commitClickEvent("order_confrim");
        CommonDialog.newInstance()
                .isShowTitle(false)
                .setBodyText(button.getConfirm_message())
                .setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_ok)
                .setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Map<String, String> clickMap = new HashMap<>();
                        clickMap.put("url", button.getUrl());
                        clickMap.put("orderId", orderId);
                        clickMap.put("shopId", response.getShop_id() + "");
                        WDUT.commitClickEvent("order_confirm_confirm", clickMap);
                        // The order source is sent along with the order id, which the close and
                        // delete requests don't do.
                        processDialog.showMessage("");
                        BuyerConfirmOrderRequest request = new BuyerConfirmOrderRequest();
                        request.setFrom("native");
                        request.setOrder_id(orderId);
                        request.setOrder_source(response.getOrder_source());
                        OrderService.getService().confirmOrder(request, new ThorCallback<ConfirmOrderResponse>() {
                            @Override
                            public void onSuccess(ThorStatus thorStatus, ConfirmOrderResponse confirmOrderResponse) {
                                // Updates the response already held by the adapter, so the rebind
                                // below shows the new status and buttons.
                                copyOrderFields(response, confirmOrderResponse.getOrder());
                                // Rebinds only this row, using the position captured when the
                                // button was bound.
                                adapter.notifyItemRangeChanged(position, 1);
                                processDialog.dismiss();
                                Map<String, String> clickMap = new HashMap<String, String>();
                                clickMap.put("url", confirmOrderResponse.getComment_url());
                                WDUT.commitClickEvent("order_confrim_confirm", clickMap);
                                // The comment page opens only when the server returns a non-empty
                                // comment URL.
                                if (!TextUtils.isEmpty(confirmOrderResponse.getComment_url()))
                                    HybridClient.request(v.getContext(), confirmOrderResponse.getComment_url());
                            }

                            @Override
                            public void onFailure(ThorException exception) {
                                processDialog.dismiss();
                                UiUtils.showToast(v.getContext(), exception.getDescription());
                            }

                        });
                    }
                }).showDialog(itemView.getContext());
    }

    /**
     * Opens the close-reason picker with the button's options. The chosen value is sent as the
     * reason, and the row is refreshed from the server's updated order.
     */
    protected void showCloseDialog(final View anchor, final BuyerOrderResponse response, final TextView textView, final BuyerOrderResponse.OrderButton button, final String orderId, final boolean flat, final int position) {

        WDUT.commitClickEvent("order_close");
        // The picker's callback receives both the reason value, which is sent to the server, and
        // its display name, which is recorded for analytics.
        OrderDialogLauncher.openCloseOrder(itemView.getContext(), button.getSelect_list(), new OrderDialogLauncher.OptionClickListener() {
            @Override
            public void onClick(String value, String name) {
                //埋点

                Map<String, String> tracker = new HashMap<>();
                tracker.put("reason", name);
                WDUT.commitClickEvent("order_close_reason", tracker);

                processDialog.showMessage("");
                BuyerCloseOrderRequest request = new BuyerCloseOrderRequest();
                request.setFrom("native");
                request.setOrder_id(orderId);
                // The reason value, not its name, goes into the request.
                request.setReason(value);

                OrderService.getService().closeOrder(request, new ThorCallback<CloseOrderResponse>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CloseOrderResponse closeOrderResponse) {
                        // As with confirm, the updated fields are copied into the bound response
                        // before the row is rebound.
                        copyOrderFields(response, closeOrderResponse.getOrder());
                        adapter.notifyItemRangeChanged(position, 1);
                        processDialog.dismiss();
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        // The failure toast uses the context of the view that opened the picker.
                        UiUtils.showToast(anchor.getContext(), exception.getDescription());
                        processDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Requests a payment URL for this single order. For merged orders it opens the merge-pay
     * dialog; otherwise it hands the result to handlePayUrl.
     */
    private void payOrder(final String orderId, final Context context, final BuyerOrderResponse orderResponse, final int type) {
        final BuyerPayUrlRequest request = new BuyerPayUrlRequest();
        // The service takes a list of order ids, so the single id is wrapped in a one-element
        // list.
        List<String> demo = new ArrayList<String>();
        demo.add(orderId);
        request.setOrder_ids(demo);
        // Only TYPE_INSTALLMENT asks for installments ("1"); the pay and pay-button types send
        // "0".
        if (type == TYPE_INSTALLMENT)
            request.setUse_installment("1");
        else
            request.setUse_installment("0");
        processDialog.showMessage("");
        OrderService.getService().payUrl(request, new ThorCallback<BuyerPayUrlResponse>() {

            @Override
            public void onSuccess(ThorStatus thorStatus, BuyerPayUrlResponse buyerPayUrlResponse) {
                processDialog.dismiss();
                // For TYPE_PAY_BUTTON only, "type=7" is added to the cashier URL's query.
                if (!TextUtils.isEmpty(buyerPayUrlResponse.getCashier_url()) && type == TYPE_PAY_BUTTON)
                {
                    try {
                        Uri uri = Uri.parse(buyerPayUrlResponse.getCashier_url());
                        // The existing query is extended. For example, "a=1" becomes "a=1&type=7",
                        // and a URL with no query gets "type=7".
                        String queryParameter = uri.getQuery();
                        if (queryParameter != null)
                            queryParameter += "&type=7";
                        else
                            queryParameter = "type=7";
                        // Rebuilds the URL from its parsed parts with the new query. If parsing or
                        // building fails, the original URL stays as it was.
                        buyerPayUrlResponse.setCashier_url(new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), queryParameter, uri.getFragment()).toString());
                    } catch (Exception ex) {
                    }
                    buyerPayUrlResponse.setCashier_url(buyerPayUrlResponse.getCashier_url());
                }
                // Merged orders go to OrderDialogLauncher, which reports back through onSuccess2
                // or onFailure2 on this holder.
                if (buyerPayUrlResponse.isMergerOrder()) {
                    OrderDialogLauncher.openMergePay(context, buyerPayUrlResponse, request.getOrder_ids(), BuyerOrderViewHolder.this);
                } else
                    handlePayUrl(buyerPayUrlResponse, orderResponse);
            }

            @Override
            public void onFailure(ThorException exception) {
                processDialog.dismiss();
                onFailure2(exception);
            }

        });
    }


    /**
     * Opens the cashier URL when the operation type is SUCCESS. Any other operation type shows the
     * error dialog.
     */
    private void handlePayUrl(final BuyerPayUrlResponse buyerPayUrlResponse, final BuyerOrderResponse orderResponse) {
        if (buyerPayUrlResponse.getOperation_type() == BuyerPayUrlResponse.SUCCESS) {
            // First tries the app's pay route with the cashier URL encoded as its "url" parameter.
            // Nav returns false when no route handles it.
            if (!Nav.from(Globals.getApplication()).toUri(Uri.parse("weidianbuyer://wdb/pay?url=" + Uri.encode(buyerPayUrlResponse.getCashier_url())))) {
                // Fallback when the pay route isn't handled: the cashier URL is opened directly
                // through HybridClient.
                HybridClient.request(itemView.getContext(), buyerPayUrlResponse.getCashier_url());
            }
        } else {
            //错误处理
            showPayErrorDialog(buyerPayUrlResponse, orderResponse);
        }
    }

    /**
     * Called by the merge-pay dialog. There is no single order here, so handlePayUrl gets null and
     * the error dialog omits the shop and order parameters.
     */
    @Override
    public void onSuccess2(BuyerPayUrlResponse response, List<String> orderIds) {
        handlePayUrl(response, null);
    }

    /**
     * Shared failure path. The payOrder failure callback and the merge-pay dialog both show the
     * exception's description as a toast.
     */
    @Override
    public void onFailure2(ThorException exception) {
        UiUtils.showToast(itemView.getContext(), exception.getDescription());
    }

    /**
     * Shows the server's pay error with a button that opens a chat using the response's IM id. The
     * shop id and order id are added when an order is known.
     */
    private void showPayErrorDialog(final BuyerPayUrlResponse buyerPayUrlResponse, final BuyerOrderResponse orderResponse) {
        // An empty server message is replaced with a default text before the dialog is built.
        if (TextUtils.isEmpty(buyerPayUrlResponse.getMessage())) {
            buyerPayUrlResponse.setMessage("订单无法支付");
        }
        CommonDialog.newInstance()
                .isShowTitle(false)
                .setBodyText(buyerPayUrlResponse.getMessage())
                .setCommonButtonTextById(itemView.getContext(), R.string.wdb_order_connect_im)
                .setLeftButtonTextById(itemView.getContext(), R.string.wdb_order_cancel)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = itemView.getContext();
                        Map<String, String> params = new HashMap<>();
                        // The shop id is sent as the chat title only when this holder's order is
                        // known.
                        if (orderResponse != null) {
                            params.put("key_title", "" + orderResponse.getShop_id());
                        }
                        params.put("key_to_userid", buyerPayUrlResponse.getIm_id());
                        params.put("message_source_type", "1");

                        if (orderResponse != null) {
                            params.put("message_source_id", "" + orderResponse.getOrder_id());
                        }
                        WDBRoute.imChatDetail(context, params, null);
                    }
                }).showDialog(itemView.getContext());
    }

    /**
     * Adds the items to the cart in one request, then opens the cart route with the ids of the
     * items that were added. If none were added, it shows an error toast.
     */
    private void multiAddCart2(List<MultiAddCartRequest.Item> cartItemList) {
        MultiAddCartRequest request = new MultiAddCartRequest();
        request.setItemList(cartItemList);
        OrderService.getService().multiAddCart(request, new ThorCallback<List<CartMultiAddRespDTO>>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, List<CartMultiAddRespDTO> cartMultiAddRespDTOs) {
                StringBuilder sb = new StringBuilder();
                // The items parameter collects "itemId_skuId" pairs separated by commas.
                sb.append("weidianbuyer://trade/cart?items=");
                boolean firstFlag = true;
                boolean shouldToCart = false;//是否要跳转至购物车
                for (int i = 0; cartMultiAddRespDTOs != null && (i < cartMultiAddRespDTOs.size()); i++) {
                    // Only results with errno 0 are added to the route. Failed items are left out
                    // of the cart link.
                    if (cartMultiAddRespDTOs.get(i).errno == 0) {
                        // With a real SKU, the pair is "itemId_skuId". For example, item 1 with
                        // SKU s9 and item 2 with SKU "0" give "items=1_s9,2_".
                        if (!TextUtils.isEmpty(cartMultiAddRespDTOs.get(i).itemId)
                                && !TextUtils.isEmpty(cartMultiAddRespDTOs.get(i).skuId)
                                && !"0".equals(cartMultiAddRespDTOs.get(i).skuId)) {
                            if (firstFlag) {
                                sb.append(cartMultiAddRespDTOs.get(i).itemId + "_" + cartMultiAddRespDTOs.get(i).skuId);
                                firstFlag = false;
                            } else {
                                sb.append("," + cartMultiAddRespDTOs.get(i).itemId + "_" + cartMultiAddRespDTOs.get(i).skuId);
                            }
                            shouldToCart = true;
                        } else if (TextUtils.isEmpty(cartMultiAddRespDTOs.get(i).skuId) ||
                                "0".equals(cartMultiAddRespDTOs.get(i).skuId)) {
                            // An empty or "0" SKU keeps the trailing underscore; a result with no
                            // item id at all is skipped.
                            if (TextUtils.isEmpty(cartMultiAddRespDTOs.get(i).itemId)) continue;
                            if (firstFlag) {
                                sb.append(cartMultiAddRespDTOs.get(i).itemId + "_");
                                firstFlag = false;
                            } else {
                                sb.append("," + cartMultiAddRespDTOs.get(i).itemId + "_");
                            }
                            shouldToCart = true;
                        }

                    }
                }

                // When nothing could be added, the first result with errno 9 supplies the toast
                // message; otherwise a generic retry message is shown.
                if (!shouldToCart) {
                    boolean interfereFlag = false;
                    int errno = 0;
                    for (int j = 0; cartMultiAddRespDTOs != null && j < cartMultiAddRespDTOs.size(); j++) {
                        // Only the first errno-9 result is used; errno stores its index, not an
                        // error code.
                        if (cartMultiAddRespDTOs.get(j).errno == 9) {
                            interfereFlag = true;
                            errno = j;
                            break;
                        }
                    }
                    if (interfereFlag) {
                        ToastManager.appDefaultToast(itemView.getContext(), cartMultiAddRespDTOs.get(errno).errmsg);
                    } else {
                        ToastManager.appDefaultToast(itemView.getContext(), "商品加购失败，请重试");
                    }
                } else {
                    // At least one item was added, so the cart route is opened with the collected
                    // items.
                    WDBRoute.webviewPost(itemView.getContext(), sb.toString(), null, null);
                }

            }

            @Override
            public void onFailure(ThorException exception) {
                ToastManager.appDefaultToast(itemView.getContext(), exception.getDescription());
            }
        });
    }

    /**
     * Maps checked commodity items to cart request items by item id, SKU id and count. A null list
     * gives an empty list.
     */
    private List<MultiAddCartRequest.Item> toCartItems(List<BuyerCheckOrderResponse.CommodityItem> commodityItem) {
        List<MultiAddCartRequest.Item> cartList = new ArrayList<MultiAddCartRequest.Item>();
        for (int i = 0; commodityItem != null && (i < commodityItem.size()); i++) {
            MultiAddCartRequest.Item item = new MultiAddCartRequest.Item();
            item.itemId = commodityItem.get(i).item_id;
            item.skuId = commodityItem.get(i).sku_id;
            item.count = commodityItem.get(i).count;
            cartList.add(item);
        }
        return cartList;
    }


    // buttons of these types are dropped when they carry no url
    private boolean isExtraButtonType(int type) {
        // Among the named constants, this covers TYPE_ACTION_26, TYPE_PICK_UP_QR (33) and
        // TYPE_TRANSFER (47); any other type from 26 up counts too.
        return type >= TYPE_ACTION_26;
    }
}
