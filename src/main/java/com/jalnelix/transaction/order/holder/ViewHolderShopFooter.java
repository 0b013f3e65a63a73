/*
 * Binds the footer row of one shop in the order confirmation list: delivery fee and timeliness,
 * freight insurance, total price, buyer note, payment agreement, invoice, delivery type, period
 * delivery text and expected delivery time. bindShop must run before bindPreSale, because it
 * stores the ShopInfo that bindPreSale reads, and bindPreSale can then hide the delivery fee row
 * that bindShop showed. User choices flow back in two ways: by writing into the caller's maps and
 * ShopInfo fields, and by writing into static maps keyed by shop id. Those static maps are shared
 * by every holder, so a delivery day or time chosen in one bind is still there when the holder is
 * recycled or rebound.
 */
package com.jalnelix.transaction.order.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.dialog.ExpressInsuranceDialogActivity;
import com.jalnelix.transaction.dialog.SelectDeliverTypeDialogActivity;
import com.jalnelix.transaction.dialog.TimeSelectedDialogFragment;
import com.jalnelix.transaction.order.OrderConfirmAdapter;
import com.jalnelix.transaction.order.WriteInvoiceItemView;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.Express;
import com.jalnelix.transaction.vap.buy.model.ExpressTypeData;
import com.jalnelix.transaction.vap.buy.model.PreSaleInfo;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.OrderPreSaleInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewHolderShopFooter extends RecyclerView.ViewHolder {

    /**
     * Delivery type row, shown only when there are several shops and the shop offers a type list;
     * tapping it opens SelectDeliverTypeDialogActivity.
     */
    public RelativeLayout deliverContent;
    public TextView selectedDeliveryType;
    // 送到时间
    public RelativeLayout deliveryTimeContent;
    public TextView deliveryTitle;
    public TextView deliveryTime;

    /**
     * Shows the shop's period description and period delivery start text; hidden when both are
     * empty.
     */
    public RelativeLayout periodDeliverContent; // 配送时段
    public TextView periodDesc;
    public TextView periodStart;

    /**
     * Delivery fee row, filled from the first Express in the shop's list; bindPreSale hides it for
     * presale orders.
     */
    public RelativeLayout deliveryPriceContent;
    public TextView deliveryPrice;
    // 配送时效
    public TextView expressTimeliness;
    /**
     * Wraps the buyer note editor so presale stage 2 can hide the whole row.
     */
    public LinearLayout msgLeaveLayout;
    public ContentBoldEditTextView msgLeave;

    // 平台预售
    public OrderPreSaleInfoView preSaleSteps;

    /**
     * Payment agreement text, set by bindPayAgreement according to the agreement state of the
     * shop.
     */
    public TextView payAgreement;
    public TextView switchPay;
    public LinearLayout agreementLayout;

    /**
     * The total price is split over two views: the integer part with its dot, and the decimals
     * plus any points suffix.
     */
    public TextView priceTotalInt;
    public TextView priceTotalDec;

    public WriteInvoiceItemView writeInvoice;
    // 运费险
    public LinearLayout freightInsuranceContent;
    public TextView freightInsuranceTitle;
    public TextView freightInsuranceDesc;

    /**
     * Set by bindShop from the list at the bound position, then read by bindPreSale and by every
     * click and selection listener created during that bind.
     */
    private ShopInfo shopInfo;
    /**
     * Kept so the next bind can detach the note listener before it sets new text.
     */
    private TextWatcher msgLeaveWatcher;
    /**
     * Type of the selected express type, with 8 and 16 picking which period time map is used; it
     * keeps its old value (0 at first) if no type is marked selected.
     */
    private int deliverType;

    /**
     * Static maps shared by all holders and keyed by the shop's curShopId; they hold the chosen
     * delivery day (epoch millis), the chosen time slot, and the chosen period slot for
     * deliverType 8 and 16, and they outlive a single bind.
     */
    public static Map<String, Long> selectedDayByShop = new HashMap<>();
    public static Map<String, String> selectedTimeByShop = new HashMap<>();
    public static Map<String, String> periodTimeByShopType8 = new HashMap<>();
    public static Map<String, String> periodTimeByShopType16 = new HashMap<>();

    public ViewHolderShopFooter(View itemView) {
        super(itemView);
        deliverContent = itemView.findViewById(R.id.deliver_content);
        selectedDeliveryType = itemView.findViewById(R.id.tv_selected_delivery_type);
        periodDeliverContent = itemView.findViewById(R.id.period_deliver_content);
        periodDesc = itemView.findViewById(R.id.period_desc_tv);
        periodStart = itemView.findViewById(R.id.period_start_tv);
        deliveryTimeContent = itemView.findViewById(R.id.delivery_time_content);
        deliveryTitle = itemView.findViewById(R.id.tv_delivery_title);
        deliveryTime = itemView.findViewById(R.id.tv_delivery_time);
        deliveryPriceContent = itemView.findViewById(R.id.rl_delivery_price);
        deliveryPrice = itemView.findViewById(R.id.delivery_price);
        expressTimeliness = itemView.findViewById(R.id.tv_express_timeliness);
        msgLeaveLayout = itemView.findViewById(R.id.ll_msg_leave);
        msgLeave = itemView.findViewById(R.id.msg_leave);
        preSaleSteps = itemView.findViewById(R.id.ll_presale_steps);
        payAgreement = itemView.findViewById(R.id.pay_agreement);
        switchPay = itemView.findViewById(R.id.switch_pay);
        agreementLayout = itemView.findViewById(R.id.agreement_layout);
        priceTotalInt = itemView.findViewById(R.id.price_total_int);
        // Both price views use the shared price typeface so the two halves of the amount match.
        priceTotalInt.setTypeface(AppUtil.getmPriceTypeface());
        priceTotalDec = itemView.findViewById(R.id.price_total_dec);
        priceTotalDec.setTypeface(AppUtil.getmPriceTypeface());
        writeInvoice = itemView.findViewById(R.id.write_invoice);
        freightInsuranceContent = itemView.findViewById(R.id.freight_insuranc_content);
        freightInsuranceTitle = itemView.findViewById(R.id.freight_insuranc_title_tv);
        freightInsuranceDesc = itemView.findViewById(R.id.freight_insuranc_desc_tv);
    }

    /**
     * Reads shopInfo, so it needs an earlier bindShop call on this holder. With no presale info
     * the note row is shown. With presale info the presale steps are shown and bound, the delivery
     * fee row is hidden, and the note row is hidden at stage 2 only.
     */
    public void bindPreSale(ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress, final View.OnClickListener listener) {
        PreSaleInfo preSaleInfo = shopInfo.preSellInfo;
        if (preSaleInfo == null) {
            preSaleSteps.setVisibility(View.GONE);
            msgLeaveLayout.setVisibility(View.VISIBLE);
        } else {
            preSaleSteps.setVisibility(View.VISIBLE);
            preSaleSteps.bind(preSaleInfo, buyerAddress, listener);
            deliveryPriceContent.setVisibility(View.GONE);
            // At presale stage 2 the buyer note is hidden. Other stages show the note row.
            if (preSaleInfo.currentStage == 2) {
                msgLeaveLayout.setVisibility(View.GONE);
            } else {
                msgLeaveLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * pos is the shop index written as a decimal string, and it is parsed once for each use; it
     * picks the ShopInfo and the message slot. The caller's maps and lists are changed in place by
     * listeners created here, so they must outlive the holder's bind.
     */
    public void bindShop(List<ShopInfo> shopInfoList, final String pos,
                         final SparseArray<String> messages,
                         final SimpleArrayMap<String, Integer> shopPayAgreementState,
                         final SimpleArrayMap<String, Integer> shopSwitchPayState,
                         final Map<String, String> invoiceItemData,
                         final OrderConfirmAdapter.OrderConfirmCallback callback,
                         final ConfirmOrderRespProxyDTO.FlagInfo flagInfo,
                         final List<ExpressTypeData.ExpressType> allExpressTypes,
                         final int localTimeSelectedPositionInAdapter) {

        // No break, so if several types are marked selected, the last one wins.
        for (int i = 0; i < allExpressTypes.size(); i++) {
            if (allExpressTypes.get(i).selected == 1) {
                deliverType = allExpressTypes.get(i).type;
            }
        }

        shopInfo = shopInfoList.get(Integer.parseInt(pos));
        List<Express> deliveryFeeList = shopInfo.getExpressList();
        if (deliveryFeeList != null && deliveryFeeList.size() > 0) {
            // Only the first express is shown. A fee string exactly equal to "0.00" shows the
            // express name instead of a price; any other text, such as "0", is shown as yuan plus
            // fee.
            final Express firstExpress = deliveryFeeList.get(0 /*默认只取第一个快递*/);
            if (firstExpress.getExpressFee().equals("0.00")) {
                deliveryPrice.setText(firstExpress.getExpressName());
            } else {
                deliveryPrice.setText(itemView.getContext().getResources().getString(R.string.lib_transaction_yuan) + firstExpress.getExpressFee());
            }
            if (firstExpress.getExpressTimeless() != null) {
                Express.ExpressTimeliness timeliness = firstExpress.getExpressTimeless();
                // The pre text and the alert text are joined and the whole string is coloured,
                // since the span covers 0 to the full length.
                SpannableStringBuilder ssb = new SpannableStringBuilder(timeliness.preText + timeliness.alertText);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#E59E45"));
                ssb.setSpan(fcs, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                expressTimeliness.setVisibility(View.VISIBLE);
                expressTimeliness.setText(ssb);
            } else {
                expressTimeliness.setVisibility(View.GONE);
            }
            deliveryPriceContent.setVisibility(View.VISIBLE);
        } else {
            deliveryPriceContent.setVisibility(View.GONE);
        }

        // 运费险
        if (shopInfo.expressInsurance != null) {
            freightInsuranceContent.setVisibility(View.VISIBLE);
            freightInsuranceTitle.setText(shopInfo.expressInsurance.title);
            freightInsuranceDesc.setText(shopInfo.expressInsurance.desc);
            // Without a url the click listener is cleared, so a recycled holder does not open the
            // previous shop's insurance page.
            if (!TextUtils.isEmpty(shopInfo.expressInsurance.url)) {
                freightInsuranceContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog activity is started only when the holder's context is an
                        // Activity; on any other context the tap does nothing.
                        if (itemView.getContext() instanceof Activity) {
                            Intent intent = new Intent(v.getContext(), ExpressInsuranceDialogActivity.class);
                            intent.putExtra("url", shopInfo.expressInsurance.url);
                            itemView.getContext().startActivity(intent);
                        }
                    }
                });
            } else {
                freightInsuranceContent.setOnClickListener(null);
            }
        } else {
            freightInsuranceContent.setVisibility(View.GONE);
        }

        // The shop's total price must not be null here, because setPriceText splits it directly.
        setPriceText(shopInfo.getTotalPayPrice(), shopInfo.totalVjifen);

        // The old watcher must go before setText; otherwise setting this shop's note would fire
        // the previous bind's watcher and write the text into the previous position's slot.
        if (msgLeaveWatcher != null) {
            msgLeave.removeTextChangedListener(msgLeaveWatcher);
        }
        // Messages are kept by shop position, so text typed here survives recycling and is
        // restored on the next bind; a missing entry shows an empty note.
        msgLeave.setText(messages.get(Integer.parseInt(pos)));
        msgLeaveWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                messages.put(Integer.parseInt(pos), s.toString());
            }
        };
        msgLeave.addTextChangedListener(msgLeaveWatcher);

        // Once the note has more than three lines, the parent is asked not to intercept the touch,
        // so the field can scroll its own text inside the list. It returns false, so normal touch
        // and click handling still happen.
        msgLeave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (msgLeave.getLineCount() > 3) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // Tapping the note only reports a click event with the shop id; it does not change the
        // note.
        msgLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> s = new HashMap<>();
                s.put("shop_id", shopInfo.getShopBase().getShopId());
                TransactionUtil.commitClickEvent("trade_message", s);
            }
        });

        // The agreement row needs entries for this shop id in both state maps, because
        // bindPayAgreement unboxes them.
        if (null != shopInfoList && shopInfoList.size() > 0) {
            bindPayAgreement(shopInfo.getShopBase().getShopId(), shopInfo.getShopBase().getCanSwitchPay(), callback, shopPayAgreementState, shopSwitchPayState);
        } else {
            agreementLayout.setVisibility(View.GONE);
        }

        // A null invoice map hides the invoice item; any non-null map, even an empty one, shows
        // it.
        if (invoiceItemData != null) {
            writeInvoice.setVisibility(View.VISIBLE);
            writeInvoice.setData(invoiceItemData);
        } else {
            writeInvoice.setVisibility(View.GONE);
        }

        // The delivery type chooser is hidden for a single shop order and when the shop has no
        // express types.
        if (shopInfoList.size() == 1 || shopInfo.express_types == null || CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
            deliverContent.setVisibility(View.GONE);
        } else {
            deliverContent.setVisibility(View.VISIBLE);
            // Shows the desc of the first type marked selected, or empty text if none is.
            String selected = "";
            for (ExpressTypeData.ExpressType type : shopInfo.express_types.type_list) {
                if (type.selected == 1) {
                    selected = type.desc;
                    break;
                }
            }
            selectedDeliveryType.setText(selected);

            deliverContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), SelectDeliverTypeDialogActivity.class);
                    // The express types go to the dialog through a static field set just before
                    // startActivity, not through intent extras.
                    SelectDeliverTypeDialogActivity.expressTypes = shopInfo.express_types;
                    itemView.getContext().startActivity(intent);

                    WDUT.commitClickEvent("city_distribution");
                }
            });
        }

        if (!TextUtils.isEmpty(shopInfo.periodDesc) || !TextUtils.isEmpty(shopInfo.periodDeliveryDesc)) {
            periodDeliverContent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(shopInfo.periodDesc)) {
                periodDesc.setVisibility(View.VISIBLE);
                periodDesc.setText(shopInfo.periodDesc);
            } else {
                periodDesc.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(shopInfo.periodDeliveryDesc)) {
                periodStart.setVisibility(View.VISIBLE);
                periodStart.setText(shopInfo.periodDeliveryDesc);
            } else {
                periodStart.setVisibility(View.GONE);
            }
        } else {
            periodDeliverContent.setVisibility(View.GONE);
        }

        // curShopId is the key for all four static maps, while the payment agreement and tracking
        // use getShopId.
        final String shopId = shopInfo.getShopBase().curShopId;

        // The time row is shown for multi-shop or period-buy orders, and only when the shop's
        // timeDeliverySwitch is 1. Normal orders pick a day and time slot; period-buy orders pick
        // one slot that repeats for every period.
        if ((shopInfoList.size() > 1 || isPeriodBuy(flagInfo)) && shopInfo.shopDelivery != null && shopInfo.shopDelivery.timeDeliverySwitch == 1) {
            deliveryTimeContent.setVisibility(View.VISIBLE);
            if (!isPeriodBuy(flagInfo)) {
                deliveryTitle.setText("送达时间");
                // now is captured once, so the available dates and the dialog's reference
                // timestamp come from the same moment.
                final Long now = System.currentTimeMillis();
                final ArrayList selectDays = DeliveryTimeUtil.getAvailableDates(shopInfo.getShopDelivery(), now);
                // The first available day becomes the default the first time this shop is bound; a
                // day already stored is kept even if it is no longer in selectDays.
                if (selectedDayByShop.get(shopId) == null && selectDays != null && selectDays.size() > 0) {
                    ((Map) selectedDayByShop).put(shopId, selectDays.get(0));
                }
                // With no day available the expected time is cleared and tapping only shows a
                // toast.
                if (selectedDayByShop.get(shopId) == null) {
                    deliveryTime.setText("暂无可选时间段");
                    shopInfo.waiMaiExpectTime = "";
                    deliveryTimeContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransactionUtil.showToast("当前没有可选的送达时间");
                        }
                    });
                } else if (shopInfo.shopDelivery.fillTimeType != 0 && TextUtils.isEmpty(selectedTimeByShop.get(shopId))) {
                    //fillTimeType == 0 存在于 默认时间
                    shopInfo.localTimeSelectedView = deliveryTimeContent;
                    shopInfo.localTimeSelectedPositionInAdapter = localTimeSelectedPositionInAdapter;
                    deliveryTime.setTextColor(Color.parseColor("#C0C0C0"));
                    deliveryTime.setTypeface(FontUtils.getNormalFontTypeFace());
                    deliveryTime.setText("请选择期望送达的时间");
                    deliveryTimeContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle args = new Bundle();
                            args.putLong("selectTimeStamp", now);
                            args.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            args.putSerializable("selectDays", selectDays);
                            args.putBoolean("showDayInfo", true);
                            // The map is read at click time, so after a first pick the dialog
                            // opens on the previously chosen day and slot.
                            if (!TextUtils.isEmpty(selectedTimeByShop.get(shopId))) {
                                args.putLong("selectDay", selectedDayByShop.get(shopId));
                                args.putString("selectTime", selectedTimeByShop.get(shopId));
                            }
                            fragment.setArguments(args);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectDay, String selectTime, String periodExpectTime, String periodTime) {
                                    selectedDayByShop.put(shopId, selectDay);
                                    selectedTimeByShop.put(shopId, selectTime);
                                    // Setting -1 marks this shop as no longer waiting for a time
                                    // choice.
                                    shopInfo.localTimeSelectedPositionInAdapter = -1;
                                    String time = DeliveryTimeUtil.getDayLabel(selectDay) + " " + selectedTimeByShop.get(shopId);
                                    //时间被选中之后，文本字体颜色需要变成黑色
                                    deliveryTime.setTextColor(Color.parseColor("#333333"));
                                    deliveryTime.setTypeface(FontUtils.getBoldFontTypeFace());
                                    deliveryTime.setText(time);
                                    if (shopInfo != null) {
                                        // The saved expected time uses formatDate for the day,
                                        // while the label uses getDayLabel, so what is shown and
                                        // what is saved can differ in form.
                                        shopInfo.waiMaiExpectTime = DeliveryTimeUtil.formatDate(selectDay) + " " + selectedTimeByShop.get(shopId);
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeContent.getContext());
                        }
                    });
                } else {
                    // Default or already chosen case: if no slot is stored, the first available
                    // slot of the stored day is taken, so a pre-filled time is shown without user
                    // action.
                    if (TextUtils.isEmpty(selectedTimeByShop.get(shopId))) {
                        List<String> selectTimes = DeliveryTimeUtil.getAvailableTimeQuantums(shopInfo.getShopDelivery(), selectedDayByShop.get(shopId), now);
                        if (selectTimes != null && selectTimes.size() > 0) {
                            selectedTimeByShop.put(shopId, selectTimes.get(0));
                        }
                    }
                    deliveryTime.setTextColor(Color.parseColor("#333333"));
                    deliveryTime.setTypeface(FontUtils.getBoldFontTypeFace());
                    // If the stored day has no slots, the placeholder is shown and the expected
                    // time is cleared, but the row still opens the dialog.
                    if (TextUtils.isEmpty(selectedTimeByShop.get(shopId))) {
                        deliveryTime.setText("暂无可选时间段");
                        shopInfo.waiMaiExpectTime = "";
                    } else {
                        deliveryTime.setText(DeliveryTimeUtil.getDayLabel(selectedDayByShop.get(shopId)) + " " + selectedTimeByShop.get(shopId));
                        shopInfo.waiMaiExpectTime = DeliveryTimeUtil.formatDate(selectedDayByShop.get(shopId)) + " " + selectedTimeByShop.get(shopId);
                    }
                    deliveryTimeContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle args = new Bundle();
                            args.putLong("selectTimeStamp", now);
                            args.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            args.putSerializable("selectDays", selectDays);
                            // Reading the stored day by unboxing is valid here because this branch
                            // is reached only when selectedDayByShop has an entry for shopId.
                            args.putLong("selectDay", selectedDayByShop.get(shopId));
                            args.putBoolean("showDayInfo", true);
                            args.putString("selectTime", selectedTimeByShop.get(shopId));
                            fragment.setArguments(args);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectDay, String selectTime, String periodExpectTime, String periodTime) {
                                    selectedDayByShop.put(shopId, selectDay);
                                    selectedTimeByShop.put(shopId, selectTime);
                                    String time = DeliveryTimeUtil.getDayLabel(selectDay) + " " + selectedTimeByShop.get(shopId);
                                    deliveryTime.setText(time);
                                    if (shopInfo != null) {
                                        shopInfo.waiMaiExpectTime = DeliveryTimeUtil.formatDate(selectDay) + " " + selectedTimeByShop.get(shopId);
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeContent.getContext());
                        }
                    });
                }

            } else {
                // Period buy uses a repeating slot with no day. A slot is pre-filled when the shop
                // needs no choice (fillTimeType 0) or when one is already stored for the current
                // deliverType.
                deliveryTitle.setText("每期配送时段");
                if (shopInfo.shopDelivery.fillTimeType == 0 ||
                        (deliverType == 8 && !TextUtils.isEmpty(periodTimeByShopType8.get(shopId))) ||
                        (deliverType == 16 && !TextUtils.isEmpty(periodTimeByShopType16.get(shopId)))) {
                    //fillTimeType == 0 存在于 默认时间
                    String timeQuantum = null;
                    if (deliverType == 8) {
                        timeQuantum = periodTimeByShopType8.get(shopId);
                    } else if (deliverType == 16) {
                        timeQuantum = periodTimeByShopType16.get(shopId);
                    }
                    // If no slot is stored, the shop's first time quantum is used; with an empty
                    // list periodExpectTime becomes null and the placeholder text is shown.
                    if (TextUtils.isEmpty(timeQuantum) &&
                            shopInfo.getShopDelivery().timeQuantumList != null &&
                            shopInfo.getShopDelivery().timeQuantumList.size() > 0) {
                        timeQuantum = shopInfo.getShopDelivery().timeQuantumList.get(0);
                    }
                    shopInfo.periodExpectTime = timeQuantum;
                    deliveryTime.setText(TextUtils.isEmpty(timeQuantum) ? "暂无可选时间段" : "每期" + timeQuantum);
                    // The pre-selected slot passed to the dialog is fixed at bind time, so picks
                    // made after this bind are not pre-selected until the row is bound again.
                    final String selectedPeriodTime = timeQuantum;
                    deliveryTimeContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            args.putBoolean("showDayInfo", false);
                            args.putString("selectTime", selectedPeriodTime);
                            fragment.setArguments(args);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectDay, String selectTime, String periodExpectTime, String periodTime) {
                                    // For a deliverType other than 8 or 16 the pick is not stored
                                    // in either map; it only updates the text and shopInfo, so a
                                    // rebind falls back to the first quantum.
                                    if (deliverType == 8) {
                                        periodTimeByShopType8.put(shopId, selectTime);
                                    } else if (deliverType == 16) {
                                        periodTimeByShopType16.put(shopId, selectTime);
                                    }
                                    String time = "每期" + selectTime;
                                    deliveryTime.setText(time);
                                    if (shopInfo != null) {
                                        shopInfo.periodExpectTime = selectTime;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeContent.getContext());
                        }
                    });

                } else {
                    // The buyer must pick a period slot, so the row is recorded on shopInfo as
                    // waiting, like the non-period prompt, and the placeholder text is shown.
                    shopInfo.localTimeSelectedView = deliveryTimeContent;
                    shopInfo.localTimeSelectedPositionInAdapter = localTimeSelectedPositionInAdapter;
                    deliveryTime.setText("请选择期望送达的时间");
                    deliveryTimeContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            args.putBoolean("showDayInfo", false);
                            if (deliverType == 8) {
                                args.putString("selectTime", periodTimeByShopType8.get(shopId));
                            } else if (deliverType == 16) {
                                args.putString("selectTime", periodTimeByShopType16.get(shopId));
                            }
                            fragment.setArguments(args);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelected(Long selectDay, String selectTime, String periodExpectTime, String periodTime) {
                                    if (deliverType == 8) {
                                        periodTimeByShopType8.put(shopId, selectTime);
                                    } else if (deliverType == 16) {
                                        periodTimeByShopType16.put(shopId, selectTime);
                                    }
                                    String time = "每期" + selectTime;
                                    deliveryTime.setText(time);
                                    if (shopInfo != null) {
                                        shopInfo.periodExpectTime = selectTime;
                                        shopInfo.localTimeSelectedPositionInAdapter = -1;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeContent.getContext());
                        }
                    });
                }

            }
        } else {
            deliveryTimeContent.setVisibility(View.GONE);
        }
    }

    /**
     * A null flag info counts as not a period buy; only periodBuy equal to 1 counts as one.
     */
    private boolean isPeriodBuy(ConfirmOrderRespProxyDTO.FlagInfo flagInfo) {
        return flagInfo != null && flagInfo.periodBuy == 1;
    }

    /**
     * 绑定担保交易view
     *
     * @param shopId            店铺id
     * @param switchPayFlag     1:可以切换
     * @param agreementStateMap 担保交易状态
     * @param switchPayStateMap 点击切换后的状态
     */
    private void bindPayAgreement(final String shopId, final String switchPayFlag,
                                  final OrderConfirmAdapter.OrderConfirmCallback callback,
                                  final SimpleArrayMap<String, Integer> agreementStateMap,
                                  final SimpleArrayMap<String, Integer> switchPayStateMap) {
        // Both maps must hold an entry for shopId, because get returns an Integer that is unboxed
        // to int here. Both values are captured at bind time, and the click listeners later use
        // them as they were.
        final int agreementState = agreementStateMap.get(shopId);
        final int switchPayState = switchPayStateMap.get(shopId);
        // State 1 hides the row. State 2 is direct payment to the seller. States 3 and 4 are
        // guaranteed trading. Any other value leaves the views as they were last bound.
        if (agreementState == 1) {//没有使用担保
            agreementLayout.setVisibility(View.GONE);
        } else if (agreementState == 2) {//直接到账
            payAgreement.setText("正在使用直接到账，付款后资金直接进入卖家账户，如需退款退货，请与卖家联系，悦购不介入交易纠纷处理");
            payAgreement.setClickable(false);
            // Removes the guarantee icon that an earlier bind in state 3 or 4 may have set on this
            // recycled holder.
            payAgreement.setCompoundDrawables(null, null, null, null);
            payAgreement.setCompoundDrawablePadding(0);
            agreementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(switchPayFlag) && switchPayFlag.equals("1")) {
                switchPay.setText("切换为交易资金担保服务");
                switchPay.setVisibility(View.VISIBLE);
                switchPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching away from direct payment restores the stored switch state if
                        // it is set (not -1) and differs from the current one; otherwise it uses
                        // 3. For example, with switchPayState -1 the shop goes to state 3.
                        if (switchPayState != -1 && switchPayState != agreementState) {
                            agreementStateMap.put(shopId, switchPayState);
                        } else {
                            agreementStateMap.put(shopId, 3);//切换为担保交易
                        }
                        // The callback gets the state from before the change, while the map
                        // already holds the new one, so the adapter can compare the two and
                        // rebind.
                        callback.onItemCountChanged(shopId, agreementState);
                    }
                });
            } else {
                switchPay.setVisibility(View.GONE);
            }
        } else if (agreementState == 3 || agreementState == 4) {//担保交易
            payAgreement.setText("正在使用交易资金担保服务，让您购物更放心");
            Drawable guarantee = payAgreement.getResources().getDrawable(R.drawable.lib_transaction_wd_guarantee_icon);
            // setCompoundDrawables does not size the drawable itself, so its bounds are set to its
            // minimum size first; without this the icon would not show.
            guarantee.setBounds(0, 0, guarantee.getMinimumWidth(), guarantee.getMinimumHeight());
            payAgreement.setCompoundDrawables(guarantee, null, null, null);
            // A 3 dp gap, converted to pixels, separates the icon from the text.
            payAgreement.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F));
            agreementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(switchPayFlag) && switchPayFlag.equals("1")) {
                switchPay.setText("切换为直接到账");
                switchPay.setVisibility(View.VISIBLE);
                switchPay.setClickable(true);
                switchPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In state 3 or 4 switching always sets state 2; the callback again gets
                        // the state from before the switch.
                        agreementStateMap.put(shopId, 2);//切换为直接到账
                        callback.onItemCountChanged(shopId, agreementState);
                    }
                });
            } else {
                switchPay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits on the first '.', for example "128.50" gives "128." and "50". With "128", only the
     * integer part is set and priceTotalDec is cleared. totalPayPrice must not be
     * null.
     */
    private void setPriceText(String totalPayPrice, String totalVjifen) {
        // The dot is escaped because split takes a regex. Only the first two pieces are used, so
        // "1.2.3" shows "1." and "2".
        String[] splitResults = totalPayPrice.split("\\.");
        if (splitResults.length > 1) {
            priceTotalInt.setText(splitResults[0] + ".");
            priceTotalDec.setText(splitResults[1]);
        } else {
            priceTotalInt.setText(splitResults[0]);
            priceTotalDec.setText("");
        }
        // The points suffix is appended after the decimals. For example, "128.50" with "20" shows
        // "128." and "50+20积分", and "128" with "5" shows "128" and "+5积分".
        if (!TextUtils.isEmpty(totalVjifen)) {
            priceTotalDec.setText(priceTotalDec.getText() + "+" + totalVjifen + "积分");
        }
    }
}
