/*
 * Binds one shop's block on an order confirmation list: freight row and timeliness note, freight
 * insurance, total price, seller message, payment agreement, invoice, delivery type and expected
 * delivery time. bind picks the ShopInfo by parsing position into shopInfoList and stores it in
 * the shopInfo field; bindPreSale and every click listener read that field, so bind must run
 * before bindPreSale, and bindPreSale then overrides the freight row and message box visibility
 * set by bind. Chosen delivery days and time slots live in static maps keyed by shop id, so they
 * are shared by all holders and survive rebinds; the time picker dialogs write them back and also
 * copy the result into ShopInfo fields. Pay type switches are written into the caller's payTypeMap
 * and reported through the callback.
 */
package melrelor.deliveryholder;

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
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.order.WriteInvoiceItemView;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.util.TransactionUtil;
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

/**
 * ViewHolder for one shop's section; the same instance is rebound to different positions, so every
 * bind step sets both visibility and content, and it replaces listeners rather than adding them.
 */
public class DeliveryViewHolder extends RecyclerView.ViewHolder {

    /**
     * View references are public and assigned once in the constructor; bind and bindPreSale only
     * change their visibility, text and listeners.
     */
    public RelativeLayout deliverTypeLayout;
    public TextView deliverTypeText;
    public RelativeLayout periodDeliverLayout;
    public TextView periodDescText;
    public TextView periodStartText;
    public RelativeLayout deliveryTimeLayout;
    public TextView deliveryTitleText;
    public TextView deliveryTimeText;
    public RelativeLayout deliveryPriceLayout;
    public TextView deliveryPriceText;
    public LinearLayout msgLeaveLayout;
    public TextView expressTimelinessText;
    public ContentBoldEditTextView msgLeaveEdit;
    public LinearLayout agreementLayout;
    public TextView payAgreementText;
    public TextView switchPayText;
    public OrderPreSaleInfoView preSaleInfoView;
    public TextView priceIntText;
    public TextView priceDecText;
    public WriteInvoiceItemView invoiceView;
    public LinearLayout insuranceLayout;
    public TextView insuranceTitleText;
    public TextView insuranceDescText;

    /**
     * Set at the start of bind and read later by bindPreSale and by listeners when they fire, so a
     * listener always sees the shop from the latest bind of this holder.
     */
    private ShopInfo shopInfo;
    /**
     * Kept so the next bind can remove the previous watcher; without that, a recycled holder's
     * EditText would keep writing typed text into remarks under an old position as well.
     */
    private TextWatcher msgLeaveWatcher;
    /**
     * Taken from the selected entry of typeList in bind; only the values 8 and 16 choose a
     * per-period slot map, and any other value stores nothing.
     */
    private int selectedDeliverType;

    /**
     * Static, so it is shared by every holder: chosen delivery day as a timestamp, keyed by shop
     * id (curShopId).
     */
    public static Map<String, Long> selectedDayTimestamps = new HashMap<>();
    /**
     * Chosen time slot string for that day, keyed by shop id; an empty or missing value means no
     * slot has been chosen or defaulted yet.
     */
    public static Map<String, String> selectedDayTimes = new HashMap<>();
    /**
     * Per-period delivery slot chosen while selectedDeliverType is 8, keyed by shop id.
     */
    public static Map<String, String> periodTimesType8 = new HashMap<>();
    /**
     * Same as periodTimesType8, but for selectedDeliverType 16; keeping the two maps apart means
     * switching type does not carry a slot over.
     */
    public static Map<String, String> periodTimesType16 = new HashMap<>();

    public DeliveryViewHolder(View itemView) {
        super(itemView);
        deliverTypeLayout = itemView.findViewById(R.id.deliver_content);
        deliverTypeText = itemView.findViewById(R.id.tv_selected_delivery_type);
        periodDeliverLayout = itemView.findViewById(R.id.period_deliver_content);
        periodDescText = itemView.findViewById(R.id.period_desc_tv);
        periodStartText = itemView.findViewById(R.id.period_start_tv);
        deliveryTimeLayout = itemView.findViewById(R.id.delivery_time_content);
        deliveryTitleText = itemView.findViewById(R.id.tv_delivery_title);
        deliveryTimeText = itemView.findViewById(R.id.tv_delivery_time);
        deliveryPriceLayout = itemView.findViewById(R.id.rl_delivery_price);
        deliveryPriceText = itemView.findViewById(R.id.delivery_price);
        expressTimelinessText = itemView.findViewById(R.id.tv_express_timeliness);
        msgLeaveLayout = itemView.findViewById(R.id.ll_msg_leave);
        msgLeaveEdit = itemView.findViewById(R.id.msg_leave);
        preSaleInfoView = itemView.findViewById(R.id.ll_presale_steps);
        payAgreementText = itemView.findViewById(R.id.pay_agreement);
        switchPayText = itemView.findViewById(R.id.switch_pay);
        agreementLayout = itemView.findViewById(R.id.agreement_layout);
        priceIntText = itemView.findViewById(R.id.price_total_int);
        // The two price parts get the price typeface once here, since bind only changes their
        // text.
        priceIntText.setTypeface(AppUtil.getmPriceTypeface());
        priceDecText = itemView.findViewById(R.id.price_total_dec);
        priceDecText.setTypeface(AppUtil.getmPriceTypeface());
        invoiceView = itemView.findViewById(R.id.write_invoice);
        insuranceLayout = itemView.findViewById(R.id.freight_insuranc_content);
        insuranceTitleText = itemView.findViewById(R.id.freight_insuranc_title_tv);
        insuranceDescText = itemView.findViewById(R.id.freight_insuranc_desc_tv);
    }

    /**
     * Requires shopInfo from an earlier bind call; with a null field the first line throws
     * NullPointerException.
     */
    public void bindPreSale(ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress, View.OnClickListener onClickListener) {
        PreSaleInfo preSaleInfo = shopInfo.preSellInfo;
        // Shown first so a holder that hid the box for a stage-2 presale shop shows it again on
        // rebind.
        msgLeaveLayout.setVisibility(View.VISIBLE);
        if (preSaleInfo == null) {//普通商品
            // Ordinary product: only the presale steps view is hidden, and the freight row keeps
            // whatever bind set.
            preSaleInfoView.setVisibility(View.GONE);
        } else {//预售商品
            preSaleInfoView.setVisibility(View.VISIBLE);
            preSaleInfoView.bind(preSaleInfo, buyerAddress, onClickListener);
            // Presale shops never show the freight row, overriding the visibility bind gave it.
            deliveryPriceLayout.setVisibility(View.GONE);
            // Stage 2 hides the message box. Other stages show it.
            if (preSaleInfo.currentStage == 2) {//隐藏留言框
                msgLeaveLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * position is a decimal string index into shopInfoList and is parsed twice: here for the shop,
     * and in the message watcher as the key into remarks.
     */
    public void bind(List<ShopInfo> shopInfoList, final String position, final SparseArray<String> remarks, final SimpleArrayMap<String, Integer> payTypeMap, final SimpleArrayMap<String, Integer> originalPayTypeMap, Map<String, String> invoiceInfo, final ConfirmOrderAdapter.ConfirmOrderCallback callback, ConfirmOrderRespProxyDTO.FlagInfo flagInfo, List<ExpressTypeData.ExpressType> typeList, int serverSuggestIndex) {

        // Every entry with selected == 1 overwrites the field, so the last selected entry wins;
        // with none selected the value from the previous bind (0 initially) remains.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).selected == 1) {
                selectedDeliverType = typeList.get(i).type;
            }
        }

        // A position that is not a decimal integer throws NumberFormatException; one outside the
        // list throws IndexOutOfBoundsException.
        shopInfo = shopInfoList.get(Integer.parseInt(position));

        List<Express> expressList = shopInfo.getExpressList();

        if (expressList != null && expressList.size() > 0) {

            // Only the first Express entry is shown in the freight row.
            Express express = expressList.get(0);
            // The fee is compared as a string: exactly "0.00" shows the express name instead of a
            // price, while "12.50" shows the lib_transaction_yuan string followed by "12.50"; a
            // fee such as "0" would still be shown as a price.
            if (express.getExpressFee().equals("0.00")) {
                deliveryPriceText.setText(express.getExpressName());
            } else {
                deliveryPriceText.setText(itemView.getContext().getResources().getString(R.string.lib_transaction_yuan) + express.getExpressFee());
            }
            if(express.getExpressTimeless() != null){
                Express.ExpressTimeliness expressTimeless = express.getExpressTimeless();
                // Pre-text and alert text are joined into one string and the color span below
                // covers all of it.
                SpannableStringBuilder ssb = new SpannableStringBuilder(expressTimeless.preText + expressTimeless.alertText);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E59E45"));
                // The span runs from 0 to the full length, so the whole note is drawn in one fixed
                // color.
                ssb.setSpan(colorSpan,0,ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                expressTimelinessText.setVisibility(View.VISIBLE);
                expressTimelinessText.setText(ssb);
            }else {
                expressTimelinessText.setVisibility(View.GONE);
            }

            // Shown after the optional note so the whole row is visible whenever the shop has at
            // least one Express.
            deliveryPriceLayout.setVisibility(View.VISIBLE);
        } else {
            deliveryPriceLayout.setVisibility(View.GONE);
        }

        // 快递险
        if (shopInfo.expressInsurance != null) {
            insuranceLayout.setVisibility(View.VISIBLE);
            insuranceTitleText.setText(shopInfo.expressInsurance.title);
            insuranceDescText.setText(shopInfo.expressInsurance.desc);
            // The click listener is cleared when url is empty.
            if (!TextUtils.isEmpty(shopInfo.expressInsurance.url))
                insuranceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog activity is started only from an Activity context; with any
                        // other context the click does nothing.
                        if (itemView.getContext() instanceof Activity) {
                            Intent intent = new Intent(v.getContext(), ExpressInsuranceDialogActivity.class);
                            intent.putExtra("url", shopInfo.expressInsurance.url);
                            itemView.getContext().startActivity(intent);
                        }
                    }
                });
            else
                insuranceLayout.setOnClickListener(null);
        } else {
            insuranceLayout.setVisibility(View.GONE);
        }

        String shopTotalPay;
        shopTotalPay = shopInfo.getTotalPayPrice();

        // The total price string is split into the two price views; see setPriceText for how
        // points are appended.
        setPriceText(shopTotalPay, shopInfo.totalVjifen);

        // 给卖家留言的输入框设定监听器
        if (msgLeaveWatcher != null) {
            // Removal must come before adding the new watcher so the EditText holds exactly one
            // watcher for the current position.
            msgLeaveEdit.removeTextChangedListener(msgLeaveWatcher);
        }
        msgLeaveWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit replaces the stored remark for this position; remarks keeps the
                // latest full text, not the changes.
                remarks.put(Integer.parseInt(position), s.toString());
            }
        };
        msgLeaveEdit.addTextChangedListener(msgLeaveWatcher);

        msgLeaveEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the message spans more than 3 lines the parent is asked not to steal the
                // touch, so the box can scroll its own text; returning false keeps the EditText's
                // normal touch handling.
                if(msgLeaveEdit.getLineCount() > 3){//超过3行时禁止父控件拦截滑动
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        msgLeaveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map = new HashMap<>();
                // Reports a click event carrying this shop's id from getShopId().
                map.put("shop_id",shopInfo.getShopBase().getShopId());
                TransactionUtil.commitClickEvent("trade_message",map);
            }
        });

        if (shopInfoList != null && shopInfoList.size() > 0) {
            // Pay agreement is keyed by getShopId(), while the delivery time maps further down use
            // curShopId.
            bindPayAgreement(shopInfo.getShopBase().getShopId(), shopInfo.getShopBase().getCanSwitchPay(), callback, payTypeMap, originalPayTypeMap);
        } else {
            agreementLayout.setVisibility(View.GONE);
        }

        // 发票
        if (invoiceInfo != null) {
            invoiceView.setVisibility(View.VISIBLE);
            invoiceView.setData(invoiceInfo);
        } else {
            invoiceView.setVisibility(View.GONE);
        }

        //配送方式选择
        if (shopInfoList.size() != 1 && shopInfo.express_types != null && !CollectionUtil.isEmpty(shopInfo.express_types.type_list)) {
            deliverTypeLayout.setVisibility(View.VISIBLE);
            String desc = "";
            for (ExpressTypeData.ExpressType item : shopInfo.express_types.type_list) {
                if (item.selected == 1) {
                    desc = item.desc;
                    break;
                }
            }
            deliverTypeText.setText(desc);
            deliverTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(), SelectDeliverTypeDialogActivity.class);
                    // The types reach the dialog through its static field, not through the intent,
                    // so the field is assigned before startActivity.
                    SelectDeliverTypeDialogActivity.expressTypes = shopInfo.express_types;
                    itemView.getContext().startActivity(intent);
                    WDUT.commitClickEvent("city_distribution");
                }
            });
        } else {
            deliverTypeLayout.setVisibility(View.GONE);
        }

        //每期发描述
        if (!TextUtils.isEmpty(shopInfo.periodDesc) || !TextUtils.isEmpty(shopInfo.periodDeliveryDesc)) {
            periodDeliverLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(shopInfo.periodDesc)) {
                periodDescText.setVisibility(View.VISIBLE);
                periodDescText.setText(shopInfo.periodDesc);
            } else {
                periodDescText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(shopInfo.periodDeliveryDesc)) {
                periodStartText.setVisibility(View.VISIBLE);
                periodStartText.setText(shopInfo.periodDeliveryDesc);
            } else {
                periodStartText.setVisibility(View.GONE);
            }
        } else {
            periodDeliverLayout.setVisibility(View.GONE);
        }

        // 期望送达时间
        final String shopId = shopInfo.getShopBase().curShopId;
        // The time row needs more than one shop or a period purchase, plus a shopDelivery with
        // timeDeliverySwitch == 1.
        if ((shopInfoList.size() > 1 || isPeriodBuy(flagInfo)) && shopInfo.shopDelivery != null && shopInfo.shopDelivery.timeDeliverySwitch == 1) {
            deliveryTimeLayout.setVisibility(View.VISIBLE);
            if (!isPeriodBuy(flagInfo)) {
                deliveryTitleText.setText("送达时间");
                // The clock is read once at bind time; the same value drives the available dates
                // here and is passed to the dialog later, even if it is opened much later.
                final Long selectTimeStamp = System.currentTimeMillis();
                final ArrayList availableDays = DeliveryTimeUtil.getAvailableDates(shopInfo.getShopDelivery(), selectTimeStamp);
                // A day is defaulted to the first available date only when none is stored, so an
                // earlier pick or default is kept on later binds.
                if (selectedDayTimestamps.get(shopId) == null && availableDays != null && availableDays.size() > 0) {
                    selectedDayTimestamps.put(shopId, (Long) availableDays.get(0));
                }
                // Still no day means no dates were available: the row shows the no-slot text,
                // clears waiMaiExpectTime and answers clicks with a toast only.
                if (selectedDayTimestamps.get(shopId) == null) {//没有可选时间段
                    deliveryTimeText.setText("暂无可选时间段");
                    shopInfo.waiMaiExpectTime = "";
                    deliveryTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransactionUtil.showToast("当前没有可选的送达时间");
                        }
                    });
                } else if (shopInfo.shopDelivery.fillTimeType != 0 && TextUtils.isEmpty(selectedDayTimes.get(shopId))) {//用户未选择
                    shopInfo.localTimeSelectedPositionInAdapter = serverSuggestIndex;
                    shopInfo.localTimeSelectedView = deliveryTimeLayout;
                    // Grey text in the normal font marks the prompt; a pick switches to dark bold
                    // text.
                    deliveryTimeText.setTextColor(Color.parseColor("#C0C0C0"));
                    deliveryTimeText.setTypeface(FontUtils.getNormalFontTypeFace());
                    deliveryTimeText.setText("请选择期望送达的时间");
                    deliveryTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("selectTimeStamp", selectTimeStamp);
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putSerializable("selectDays", availableDays);
                            bundle.putBoolean("showDayInfo", true);
                            // The stored map is read at click time, so reopening the dialog after
                            // a pick preselects that day and slot even though the row was bound in
                            // prompt mode.
                            if (!TextUtils.isEmpty(selectedDayTimes.get(shopId))) {
                                bundle.putLong("selectDay", selectedDayTimestamps.get(shopId));
                                bundle.putString("selectTime", selectedDayTimes.get(shopId));
                            }
                            fragment.setArguments(bundle);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {

                                @Override
                                public void onTimeSelected(Long dayTimestamp, String dayTime, String initDayLabel, String initTime) {
                                    // A pick updates both shared maps before building the label,
                                    // so other binds for this shop see the new choice.
                                    selectedDayTimestamps.put(shopId, dayTimestamp);
                                    selectedDayTimes.put(shopId, dayTime);
                                    shopInfo.localTimeSelectedPositionInAdapter = -1;
                                    // waiMaiExpectTime here is built from getDayLabel, while the
                                    // default branch below builds it from formatDate.
                                    String expectTime = DeliveryTimeUtil.getDayLabel(dayTimestamp) + " " + selectedDayTimes.get(shopId);
                                    deliveryTimeText.setTextColor(Color.parseColor("#333333"));
                                    deliveryTimeText.setTypeface(FontUtils.getBoldFontTypeFace());
                                    deliveryTimeText.setText(expectTime);
                                    if (shopInfo != null) {
                                        shopInfo.waiMaiExpectTime = expectTime;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeLayout.getContext());
                        }
                    });
                } else {
                    // Reached when fillTimeType is 0 or a slot is already stored; only the first
                    // case with no stored slot takes the first available slot for the stored day
                    // as a default.
                    if (TextUtils.isEmpty(selectedDayTimes.get(shopId))) {//按选择时设定的默认项选择
                        final List<String> availableTimes = DeliveryTimeUtil.getAvailableTimeQuantums(shopInfo.getShopDelivery(), selectedDayTimestamps.get(shopId), selectTimeStamp);
                        if (availableTimes != null && availableTimes.size() > 0) {
                            selectedDayTimes.put(shopId, availableTimes.get(0));
                        }
                    }
                    deliveryTimeText.setTextColor(Color.parseColor("#333333"));
                    deliveryTimeText.setTypeface(FontUtils.getBoldFontTypeFace());
                    // Empty even after defaulting means the stored day has no slots, so the
                    // no-slot text shows and waiMaiExpectTime is cleared.
                    if (TextUtils.isEmpty(selectedDayTimes.get(shopId))) {
                        deliveryTimeText.setText("暂无可选时间段");
                        shopInfo.waiMaiExpectTime = "";
                    } else {
                        // The row shows the day label, while waiMaiExpectTime gets formatDate for
                        // the same day, each followed by a space and the slot.
                        deliveryTimeText.setText(DeliveryTimeUtil.getDayLabel(selectedDayTimestamps.get(shopId)) + " " + selectedDayTimes.get(shopId));
                        shopInfo.waiMaiExpectTime = DeliveryTimeUtil.formatDate(selectedDayTimestamps.get(shopId)) + " " + selectedDayTimes.get(shopId);
                    }
                    deliveryTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putLong("selectTimeStamp", selectTimeStamp);
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putSerializable("selectDays", availableDays);
                            // selectDay is read from the map at click time; in this branch a day
                            // was stored above, and a later pick replaces it.
                            bundle.putLong("selectDay", selectedDayTimestamps.get(shopId));
                            bundle.putBoolean("showDayInfo", true);
                            bundle.putString("selectTime", selectedDayTimes.get(shopId));
                            fragment.setArguments(bundle);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {

                                @Override
                                public void onTimeSelected(Long dayTimestamp, String dayTime, String initDayLabel, String initTime) {
                                    // A pick here leaves color, font and
                                    // localTimeSelectedPositionInAdapter alone, since this branch
                                    // already shows a chosen slot.
                                    selectedDayTimestamps.put(shopId, dayTimestamp);
                                    selectedDayTimes.put(shopId, dayTime);
                                    String expectTime = DeliveryTimeUtil.getDayLabel(dayTimestamp) + " " + selectedDayTimes.get(shopId);
                                    deliveryTimeText.setText(expectTime);
                                    if (shopInfo != null) {
                                        shopInfo.waiMaiExpectTime = expectTime;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeLayout.getContext());
                        }
                    });
                }
            } else {//每期发期望时间选择
                // Period purchase: only a time slot is chosen, with no day, and it is kept per
                // deliver type.
                deliveryTitleText.setText("每期配送时段");
                // Prompt mode needs fillTimeType not 0 and no stored slot for the current type.
                // For type 8 with an empty periodTimesType8 both type clauses are true, so it
                // prompts; with a stored slot the first clause fails, so it falls to the default
                // branch. For any type other than 8 or 16 both clauses are true, so it prompts
                // whenever fillTimeType is not 0.
                if (shopInfo.shopDelivery.fillTimeType != 0
                        && (!(selectedDeliverType == 8) || TextUtils.isEmpty(periodTimesType8.get(shopId)))
                        && (!(selectedDeliverType == 16) || TextUtils.isEmpty(periodTimesType16.get(shopId)))) {//用户未选择
                    shopInfo.localTimeSelectedView = deliveryTimeLayout;
                    shopInfo.localTimeSelectedPositionInAdapter = serverSuggestIndex;
                    deliveryTimeText.setText("请选择期望送达的时间");
                    deliveryTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putBoolean("showDayInfo", false);
                            // selectTime is preset only for types 8 and 16, and is read from the
                            // map at click time.
                            if (selectedDeliverType == 8) {
                                bundle.putString("selectTime", periodTimesType8.get(shopId));
                            } else if (selectedDeliverType == 16) {
                                bundle.putString("selectTime", periodTimesType16.get(shopId));
                            }

                            fragment.setArguments(bundle);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {

                                @Override
                                public void onTimeSelected(Long dayTimestamp, String dayTime, String initDayLabel, String initTime) {
                                    // The pick is stored only under the current type's map, but
                                    // periodExpectTime is set for every type.
                                    if (selectedDeliverType == 8) {
                                        periodTimesType8.put(shopId, dayTime);
                                    } else if (selectedDeliverType == 16) {
                                        periodTimesType16.put(shopId, dayTime);
                                    }
                                    String expectTime = "每期" + dayTime;
                                    deliveryTimeText.setText(expectTime);
                                    if (shopInfo != null) {
                                        shopInfo.periodExpectTime = dayTime;
                                        shopInfo.localTimeSelectedPositionInAdapter = -1;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeLayout.getContext());
                        }
                    });
                } else {//按选择时设定的默认项选择
                    // Default slot: the stored slot for the current type, otherwise the first
                    // timeQuantumList entry, otherwise null, which leaves periodExpectTime null
                    // and shows the no-slot text.
                    String periodCrossTime = null;
                    if (selectedDeliverType == 8) {
                        periodCrossTime = periodTimesType8.get(shopId);
                    } else if (selectedDeliverType == 16) {
                        periodCrossTime = periodTimesType16.get(shopId);
                    }
                    if (TextUtils.isEmpty(periodCrossTime) && shopInfo.getShopDelivery().timeQuantumList != null && shopInfo.getShopDelivery().timeQuantumList.size() > 0) {
                        periodCrossTime = shopInfo.getShopDelivery().timeQuantumList.get(0);
                    }
                    shopInfo.periodExpectTime = periodCrossTime;
                    deliveryTimeText.setText(TextUtils.isEmpty(periodCrossTime) ? "暂无可选时间段" : "每期" + periodCrossTime);
                    // A final copy is needed because periodCrossTime is reassigned above and so
                    // cannot be captured by the listener; clicks preselect the value from bind
                    // time.
                    final String defaultPeriodTime = periodCrossTime;
                    deliveryTimeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TimeSelectedDialogFragment fragment = new TimeSelectedDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shopDelivery", shopInfo.getShopDelivery());
                            bundle.putBoolean("showDayInfo", false);
                            bundle.putString("selectTime", defaultPeriodTime);
                            fragment.setArguments(bundle);
                            fragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {

                                @Override
                                public void onTimeSelected(Long dayTimestamp, String dayTime, String initDayLabel, String initTime) {
                                    if (selectedDeliverType == 8) {
                                        periodTimesType8.put(shopId, dayTime);
                                    } else if (selectedDeliverType == 16) {
                                        periodTimesType16.put(shopId, dayTime);
                                    }
                                    String expectTime = "每期" + dayTime;
                                    deliveryTimeText.setText(expectTime);
                                    if (shopInfo != null) {
                                        shopInfo.periodExpectTime = dayTime;
                                    }
                                }
                            });
                            BaseDialogFragment.showFragment(fragment, deliveryTimeLayout.getContext());
                        }
                    });
                }
            }
        } else {
            // Hidden when neither multi-shop nor period purchase applies, or delivery times are
            // switched off.
            deliveryTimeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A null flagInfo counts as not a period purchase; only periodBuy == 1 returns true.
     */
    private boolean isPeriodBuy(ConfirmOrderRespProxyDTO.FlagInfo flagInfo) {
        if (flagInfo != null && flagInfo.periodBuy == 1) {
            return true;
        }
        return false;
    }

    /**
     * Both maps must hold an entry for shopId, because get returns an Integer that is unboxed into
     * int and a missing entry throws NullPointerException.
     */
    private void bindPayAgreement(String shopId, String canSwitchPay, final ConfirmOrderAdapter.ConfirmOrderCallback callback, final SimpleArrayMap<String, Integer> payTypeMap, final SimpleArrayMap<String, Integer> originalPayTypeMap) {
        final int payType = payTypeMap.get(shopId);
        final int originalPayType = originalPayTypeMap.get(shopId);

        // 1 hides the agreement; 2, 3 and 4 show it; any other value changes none of these views.
        if (payType == 1) {//不展示
            agreementLayout.setVisibility(View.GONE);
        } else if (payType == 2) {
            payAgreementText.setText("正在使用直接到账，付款后资金直接进入卖家账户，如需退款退货，请与卖家联系，示例平台不介入交易纠纷处理");
            // Drawable and padding are cleared because this holder may last have shown the icon
            // used for types 3 and 4.
            payAgreementText.setClickable(false);
            payAgreementText.setCompoundDrawables(null, null, null, null);
            payAgreementText.setCompoundDrawablePadding(0);
            agreementLayout.setVisibility(View.VISIBLE);
            // The switch link appears only when canSwitchPay is exactly "1".
            if (!TextUtils.isEmpty(canSwitchPay) && canSwitchPay.equals("1")) {
                switchPayText.setText("切换为交易资金担保服务");
                switchPayText.setVisibility(View.VISIBLE);
                switchPayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching away from 2 restores the original type unless it is -1 or also
                        // 2, in which case 3 is used. For example, original 4 gives 4, while
                        // original 2 gives 3.
                        if (originalPayType == -1 || originalPayType == payType) {
                            payTypeMap.put(shopId, 3);
                        } else {
                            payTypeMap.put(shopId, originalPayType);
                        }
                        // The callback gets the type captured at bind, which is the type being
                        // left, not the new one now in payTypeMap.
                        callback.onPayTypeChanged(shopId, payType);
                    }
                });
            } else {
                switchPayText.setVisibility(View.GONE);
            }
        } else if (payType == 3 || payType == 4) {
            payAgreementText.setText("正在使用交易资金担保服务，让您购物更放心");
            Drawable left = payAgreementText.getResources().getDrawable(R.drawable.lib_transaction_wd_guarantee_icon);
            // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
            // minimum size first; the 3 dp gap is converted to pixels.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            payAgreementText.setCompoundDrawables(left, null, null, null);
            payAgreementText.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),3F));
            agreementLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(canSwitchPay) && canSwitchPay.equals("1")) {
                switchPayText.setText("切换为直接到账");
                switchPayText.setVisibility(View.VISIBLE);
                switchPayText.setClickable(true);
                switchPayText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching from 3 or 4 always sets 2; the callback again receives the
                        // type being left.
                        payTypeMap.put(shopId, 2);
                        callback.onPayTypeChanged(shopId, payType);
                    }
                });
            } else {
                switchPayText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "6798.34" with "99" gives "6798." and "34+99积分". "6798" with an empty vjifen sets the
     * integer part and empties the decimal view.
     */
    private void setPriceText(String totalPrice, String vjifen) {//6798.34+99积分
        // The dot is escaped because split takes a regex, and a bare dot would match every
        // character and leave an empty array; for "1.2.3" only "1." and "2" are shown.
        String[] totalPrices = totalPrice.split("\\.");
        if (totalPrices.length > 1) {
            priceIntText.setText(totalPrices[0] + ".");
            priceDecText.setText(totalPrices[1]);
        } else {
            priceIntText.setText(totalPrices[0]);
            priceDecText.setText("");
        }
        if (!TextUtils.isEmpty(vjifen)) {
            // Appends to whatever the decimal view now holds, so a whole-number price with points
            // shows "+", the points and the points suffix in the decimal view.
            priceDecText.setText(priceDecText.getText() + "+" + vjifen + "积分");
        }
    }

}
