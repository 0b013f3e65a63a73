/*
 * Shows and edits the pickup details of a confirm-order response: buyer name and phone, the pickup
 * address with its shop name and hours, an optional tip row, and an expected pickup time. Callers
 * pass the response to bind or updateData, and both run setData to fill the fields, choose
 * defaults and attach click handlers that open the address picker, the tip screen or a time
 * dialog. Name, phone and address are mirrored into static fields, so values typed by the user
 * survive a rebind and take priority over server values. The view registers with WDMessager when
 * built and again on reattach, and unregisters on detach. fillAddress posts on the same route that
 * onAddressSelect subscribes to.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogFragment;
import com.jalnelix.transaction.cart.SelfDeliveryAddressActivity;
import com.jalnelix.transaction.cart.SelfDeliveryTipDialogActivity;
import com.jalnelix.transaction.dialog.TimeSelectedDialogFragment;
import com.jalnelix.transaction.util.DeliveryTimeUtil;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自提方式下的收货人、自提地址与自提时间视图
 */
public class ShopDeliveryView extends FrameLayout {

    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView addressText;
    private TextView shopNameText;
    private TextView timeText;
    private ImageView addressIcon;
    private View zitiTipLayout;
    private TextView zitiMsgText;
    private LinearLayout zitiTimeContent;
    private TextView zitiTimeText;

    /**
     * Replaced by bind and updateData. Each constructor first sets an empty instance, so the
     * address click handler always has a non-null object to test.
     */
    private ConfirmOrderRespProxyDTO confirmOrderResp;
    /**
     * First shop of the response, refreshed on every setData. The time dialog callbacks write
     * selfDeliveryExpectTime into it.
     */
    private ShopInfo shopInfo;
    /**
     * Chosen pickup day as a timestamp taken from DeliveryTimeUtil.getAvailableDates. While it
     * stays null, setData shows the "no time available" panel.
     */
    private Long selectedDay;
    /**
     * Kept across rebinds, so setData computes a default only while it is null or empty.
     */
    private String selectedTime;
    /**
     * Set once the user confirms a time in the prompt-branch dialog. After that, setData takes the
     * branch that shows the chosen day and time instead of the prompt.
     */
    private boolean timeSelected;
    /**
     * Pairs the register and unregister calls across attach and detach. It starts true because
     * every constructor registers in its finally block.
     */
    private boolean messagerRegistered = true;

    /**
     * Static, so the value is shared by every instance and outlives this view. setData prefers a
     * non-empty saved name or phone over the response values.
     */
    public static String savedName;
    public static String savedPhone;
    /**
     * Written by fillAddress and onAddressSelect.
     */
    public static String savedAddress;

    public ShopDeliveryView(Context context) {
        super(context);
        try {
            confirmOrderResp = new ConfirmOrderRespProxyDTO();
            initViews();
        } finally {
            // Because this is in finally, the instance is subscribed even if initViews throws,
            // which matches the initial true of messagerRegistered.
            WDMessager.getInstance().register(this);
        }
    }

    public ShopDeliveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            confirmOrderResp = new ConfirmOrderRespProxyDTO();
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public ShopDeliveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            confirmOrderResp = new ConfirmOrderRespProxyDTO();
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public ShopDeliveryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            confirmOrderResp = new ConfirmOrderRespProxyDTO();
            initViews();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout.
     * The lookups must finish before bindListeners attaches listeners to them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_shop_delivery_view, this, true);
        nameEdit = findViewById(R.id.edt_name);
        phoneEdit = findViewById(R.id.edt_number);
        addressText = findViewById(R.id.edt_address);
        shopNameText = findViewById(R.id.edt_shop_name);
        timeText = findViewById(R.id.edt_time);
        zitiTipLayout = findViewById(R.id.layout_ziti_tip);
        zitiMsgText = findViewById(R.id.tv_ziti_msg);
        zitiTimeContent = findViewById(R.id.ziti_time_content);
        zitiTimeText = findViewById(R.id.tv_ziti_time);
        addressIcon = findViewById(R.id.address_icon);

        bindListeners();
    }

    /**
     * Listeners are attached once and read the fields when they fire, so later binds take effect
     * without rebinding. The address click is set on the parent of addressText, which makes the
     * whole row clickable.
     */
    private void bindListeners() {
        ((ViewGroup) addressText.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // addressIcon is made visible only when setData found more than one pickup
                // address, so a single-address row does nothing on tap. isShown also requires
                // every ancestor to be visible.
                if (addressIcon.isShown()) {
                    WDUT.commitClickEvent("trade_delivery_address");
                    // The picker opens only when the first shop has a shop base. It receives the
                    // full address list and that shop's id.
                    if (confirmOrderResp != null
                            && !CollectionUtil.isEmpty(confirmOrderResp.getShopProxyDTOs())
                            && confirmOrderResp.getShopProxyDTOs().get(0).getShopBase() != null) {
                        SelfDeliveryAddressActivity.startActivity(getContext(),
                                confirmOrderResp.buyer_address.self_delivery_address,
                                confirmOrderResp.getShopProxyDTOs().get(0).getShopBase().getShopId());
                    }
                }
            }
        });
        // Opens the tip screen whatever data is bound. Tapping the row is the only way it opens
        // from this view.
        zitiTipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfDeliveryTipDialogActivity.open(getContext());
            }
        });

        nameEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("trade_delivery_name");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setData's setText also fires this watcher, so the static always mirrors what is
                // shown. A null passed to setText arrives here as an empty string.
                savedName = s.toString();
            }
        });

        phoneEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("trade_phone_number");
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the phone field in the same way as the name watcher, including values
                // set by setData.
                savedPhone = s.toString();
            }
        });
    }

    /**
     * Assigns without a null check. setData reads getShopProxyDTOs().get(0), so data must hold at
     * least one shop.
     */
    public void bind(ConfirmOrderRespProxyDTO data, int localTimeSelectedPositionInAdapter) {
        confirmOrderResp = data;
        setData(localTimeSelectedPositionInAdapter);
    }

    /**
     * The adapter position is stored on the shop only when the user still has to pick a time.
     */
    private void setData(final int localTimeSelectedPositionInAdapter) {
        // Only the first shop is used. An empty shop list throws here.
        shopInfo = confirmOrderResp.getShopProxyDTOs().get(0);

        //设置自提方式的地址
        if (confirmOrderResp.buyer_address != null && confirmOrderResp.buyer_address.self_delivery_address != null) {
            // One address is filled directly with the chooser icon hidden. With several, the icon
            // shows and the address with is_select == 1 is filled; for example, with three
            // addresses where the second is marked, the second is shown. With none marked, or with
            // an empty list, the previous text stays.
            if (confirmOrderResp.buyer_address.self_delivery_address.size() == 1) {
                fillAddress(confirmOrderResp.buyer_address.self_delivery_address.get(0));
                addressIcon.setVisibility(GONE);
            } else if (confirmOrderResp.buyer_address.self_delivery_address.size() > 1) {
                addressIcon.setVisibility(VISIBLE);
                fillAddress(findSelectedAddress(confirmOrderResp.buyer_address.self_delivery_address));
            }

            // The tip text is msg followed directly by action_desc with no separator. Tip
            // visibility is updated only when the address list is present.
            if (confirmOrderResp.buyer_address.buyer_address_tip != null) {
                zitiTipLayout.setVisibility(VISIBLE);
                zitiMsgText.setText(confirmOrderResp.buyer_address.buyer_address_tip.msg
                                + confirmOrderResp.buyer_address.buyer_address_tip.action_desc);
            } else {
                zitiTipLayout.setVisibility(GONE);
            }
        }

        // 名字
        if (TextUtils.isEmpty(savedName)) {
            // Server values are used only while the saved value is null or empty.
            nameEdit.setText(confirmOrderResp.buyer_address != null ? confirmOrderResp.buyer_address.buyer_name : null);
        } else {
            nameEdit.setText(savedName);
        }

        // 电话
        if (TextUtils.isEmpty(savedPhone)) {
            phoneEdit.setText(confirmOrderResp.buyer_address != null ? confirmOrderResp.buyer_address.phone : null);
        } else {
            phoneEdit.setText(savedPhone);
        }

        //自提方式下的时间 没有可以选择的则不展示
        if (shopInfo.getShopDelivery() != null
                && shopInfo.getShopDelivery().timeDeliverySwitch == 1
                && !isPeriodBuy()) {
            // The time row is shown only when the shop's timeDeliverySwitch is 1 and the order is
            // not a period buy. Otherwise it is hidden and no expected time is written.
            zitiTimeContent.setVisibility(VISIBLE);
            // Captured once per setData and reused by the defaults and by both dialog argument
            // bundles, so all of them compute from the same instant.
            final Long currentTime = System.currentTimeMillis();
            final ArrayList<Long> availableTimes = DeliveryTimeUtil.getAvailableDates(shopInfo.getShopDelivery(), currentTime);

            //设置的默认值
            if (selectedDay == null
                    && availableTimes != null
                    && availableTimes.size() > 0) {
                selectedDay = availableTimes.get(0);
            }
            if (TextUtils.isEmpty(selectedTime)) {
                List<String> availableDays = DeliveryTimeUtil.getAvailableTimeQuantums(shopInfo.getShopDelivery(), selectedDay, currentTime);
                if (availableDays != null && availableDays.size() > 0) {
                    selectedTime = availableDays.get(0);
                }
            }

            // With no available date, a placeholder text is shown, the submitted expected time is
            // cleared to an empty string, and a tap only shows a toast.
            if (selectedDay == null) {
                //当前无可选时间段 给一个默认panel
                zitiTimeText.setText("暂无可选时间段");
                confirmOrderResp.getShopProxyDTOs().get(0).selfDeliveryExpectTime = "";
                zitiTimeContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TransactionUtil.showToast("当前没有可选的配送时间");
                    }
                });
            } else if (shopInfo.getShopDelivery().fillTimeType != 0 && !timeSelected) {
                //让用户去填
                shopInfo.localTimeSelectedPositionInAdapter = localTimeSelectedPositionInAdapter;
                shopInfo.localTimeSelectedView = zitiTimeContent;

                zitiTimeText.setText("请选择预期自提的时间");
                zitiTimeText.setTextColor(Color.parseColor("#C0C0C0"));
                zitiTimeText.setTypeface(FontUtils.getNormalFontTypeFace());

                zitiTimeContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the first shop when tapped rather than when bound.
                        final ShopInfo info = confirmOrderResp.getShopProxyDTOs().get(0);
                        TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("selectTimeStamp", currentTime);
                        bundle.putSerializable("shopDelivery", info.getShopDelivery());
                        bundle.putSerializable("selectDays", availableTimes);
                        // This listener stays attached after a pick until the next setData. A
                        // second tap therefore passes the earlier choice back to the dialog.
                        if (timeSelected) {
                            bundle.putLong("selectDay", selectedDay);
                            bundle.putString("selectTime", selectedTime);
                        }
                        timeSelectedDialogFragment.setArguments(bundle);
                        timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelected(Long timeSelected, String timeQuantum, String label, String apiDateLabel) {
                                // Marking timeSelected sends the next setData to the else branch.
                                // apiDateLabel becomes the expected time sent with the order,
                                // while label is only displayed.
                                selectedDay = timeSelected;
                                selectedTime = timeQuantum;
                                ShopDeliveryView.this.timeSelected = true;
                                info.localTimeSelectedPositionInAdapter = -1;
                                zitiTimeText.setText(label);
                                zitiTimeText.setTextColor(Color.parseColor("#333333"));
                                zitiTimeText.setTypeface(FontUtils.getBoldFontTypeFace());

                                shopInfo.selfDeliveryExpectTime = apiDateLabel;
                            }
                        });
                        BaseDialogFragment.showFragment(timeSelectedDialogFragment, getContext());
                    }
                });
            } else {
                // Shows getDayLabel(day) + " " + time, and stores formatDate(day) + " " + time as
                // the expected time; for example, day d1 with "a" gives formatDate(d1) + " a".
                zitiTimeText.setText(DeliveryTimeUtil.getDayLabel(selectedDay) + " " + selectedTime);
                shopInfo.selfDeliveryExpectTime = DeliveryTimeUtil.formatDate(selectedDay) + " " + selectedTime;
                zitiTimeContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ShopInfo info = confirmOrderResp.getShopProxyDTOs().get(0);
                        TimeSelectedDialogFragment timeSelectedDialogFragment = new TimeSelectedDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("selectTimeStamp", currentTime);
                        bundle.putSerializable("shopDelivery", info.getShopDelivery());
                        bundle.putSerializable("selectDays", availableTimes);
                        // This branch always has a selection, so the dialog always receives the
                        // current day and time.
                        bundle.putLong("selectDay", selectedDay);
                        bundle.putString("selectTime", selectedTime);
                        timeSelectedDialogFragment.setArguments(bundle);
                        timeSelectedDialogFragment.setSelectListener(new TimeSelectedDialogFragment.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelected(Long timeSelected, String timeQuantum, String label, String apiDateLabel) {
                                // Unlike the prompt branch, the callback leaves timeSelected, the
                                // adapter position and the text styling unchanged.
                                selectedDay = timeSelected;
                                selectedTime = timeQuantum;
                                zitiTimeText.setText(label);
                                shopInfo.selfDeliveryExpectTime = apiDateLabel;
                            }
                        });
                        BaseDialogFragment.showFragment(timeSelectedDialogFragment, getContext());
                    }
                });
            }
        } else {
            zitiTimeContent.setVisibility(GONE);
        }

    }

    /**
     * True only when flagInfo is present and its periodBuy equals 1.
     */
    private boolean isPeriodBuy() {
        return confirmOrderResp.flagInfo != null
                && confirmOrderResp.flagInfo.periodBuy == 1;
    }

    /**
     * Returns the first address with is_select == 1. It returns null for a null or empty list, or
     * when no address is marked.
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress.DeliveryAddress findSelectedAddress(ArrayList<ConfirmOrderRespProxyDTO.BuyerAddress.DeliveryAddress> self_delivery_addresses) {
        if (!CollectionUtil.isEmpty(self_delivery_addresses)) {
            for (ConfirmOrderRespProxyDTO.BuyerAddress.DeliveryAddress address : self_delivery_addresses) {
                if (address.is_select == 1) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * A null address is ignored. An empty address_str or address_time hides that row, while the
     * shop name is always set. The address id is also written to the static sSelectAddressId on
     * SelfDeliveryAddressActivity.
     */
    private void fillAddress(ConfirmOrderRespProxyDTO.BuyerAddress.DeliveryAddress address) {
        if (address == null) {
            return;
        }
        setTextOrHide(addressText, address.address_str);
        shopNameText.setText(address.address_shop_name);
        setTextOrHide(timeText, address.address_time);
        savedAddress = address.address_str;
        SelfDeliveryAddressActivity.sSelectAddressId = address.address_id;
        WDMessage message = WDMessage.builder()
                .extra("address", address.address_str)
                .extra("shop_name", address.address_shop_name)
                .extra("address_id", address.address_id)
                .extra("address_time", address.address_time)
                .route("self_address_select").build();
        // The route is the one onAddressSelect subscribes to, so a registered instance can receive
        // its own post and set the same fields again.
        WDMessager.getInstance().post(message);
    }


    /**
     * Unlike bind, skips a null response or a null shop list and keeps the current data and views.
     */
    public void updateData(ConfirmOrderRespProxyDTO confirmOrderResp, int localTimeSelectedPositionInAdapter) {
        if (confirmOrderResp != null && confirmOrderResp.getShopProxyDTOs() != null) {
            this.confirmOrderResp = confirmOrderResp;
            this.setData(localTimeSelectedPositionInAdapter);
        }
    }

    /**
     * Null or empty text hides the view but leaves its old text in place.
     */
    public void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }

    /**
     * Runs whichever click handler setData last attached, or nothing if setData has not run or the
     * row is hidden with no handler.
     */
    public void triggerTimeSelect() {
        zitiTimeContent.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers only if a detach unregistered it, which avoids a double registration on the
        // first attach.
        if (!messagerRegistered) {
            WDMessager.getInstance().register(this);
            messagerRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops messages from reaching a view that is off screen.
        if (messagerRegistered) {
            WDMessager.getInstance().unregister(this);
            messagerRegistered = false;
        }
    }

    @WDSubscribe(route = "self_address_select")
    public void onAddressSelect(WDMessage msg) {
        String address = (String) msg.getExtra("address");
        String shopName = (String) msg.getExtra("shop_name");
        String time = (String) msg.getExtra("address_time");
        shopNameText.setText(shopName);
        setTextOrHide(timeText, time);
        setTextOrHide(addressText, address);
        savedAddress = address;

        Log.e("ShopDeliveryView", "address:" + address);
    }

}
