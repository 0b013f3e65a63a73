/*
 * Shows the buyer's delivery address for a speed order in one of three layouts, chosen in bind.
 * With no address id, it prompts the user to add an address. When the first express entry has
 * timeliness data, the top line holds the contact and address and the bottom line holds that
 * timeliness text in color. Otherwise, the address is on top and the contact below. Each layout
 * sets a click handler that starts a screen with startActivityForResult and request code 100, so
 * the view's Context must be an Activity.
 */
package com.jalnelix.transaction.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.address.ChooseAddressDialogActivity;
import com.jalnelix.transaction.order.dialog.FillInAddressDialogActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.Express;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;

/**
 * 极速下单地址选择view
 */
public class SpeedOrderAddressView extends FrameLayout {

    /**
     * Stored by bind.
     */
    private ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress;

    private TextView topText;
    private TextView bottomText;

    public SpeedOrderAddressView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with a non-null root attaches the layout to this view. The arrow icon's data is
     * set once here.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_order_address_view, this);
        topText = findViewById(R.id.address_top_tv);
        bottomText = findViewById(R.id.address_bottom_tv);
        VIcon arrowIcon = findViewById(R.id.address_arrow_vIcon);
        arrowIcon.setIconData("&#xe739;");
    }

    /**
     * Makes the view visible and replaces any previous click handler. buyerAddress must be
     * non-null, since its address_id is read at once.
     */
    public void bind(final ConfirmOrderRespProxyDTO.BuyerAddress buyerAddress, final ShopInfo shopInfo) {
        setVisibility(VISIBLE);
        this.buyerAddress = buyerAddress;
        final String addressId = buyerAddress.address_id;
        // A null or empty address id means the buyer has no saved address.
        if (TextUtils.isEmpty(addressId)) {
            topText.setText("暂无收货地址，立即添加");
            bottomText.setVisibility(GONE);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the fill-in screen with showMap set to true and the buyer's phone
                    // filled in. The result returns to the host Activity under code 100.
                    Intent intent = new Intent(getContext(), FillInAddressDialogActivity.class);
                    intent.putExtra("showMap", true);
                    intent.putExtra("phone_number", buyerAddress.phone);
                    ((Activity) getContext()).startActivityForResult(intent, 100);
                }
            });
        } else {
            // Uses the timeliness layout only when the express list has a non-null first entry
            // with timeliness data.
            if (shopInfo.getExpressList() != null && shopInfo.getExpressList().size() > 0
                    && shopInfo.getExpressList().get(0) != null && shopInfo.getExpressList().get(0).getExpressTimeless() != null) {
                StringBuilder sb = new StringBuilder();
                // For example, name "A", phone "1" and address "X" produce "A 1 X".
                sb.append(buyerAddress.buyer_name).append(" ").append(buyerAddress.phone).append(" ").append(buyerAddress.address_str);
                topText.setText(sb);
                bottomText.setVisibility(VISIBLE);
                Express.ExpressTimeliness expressTimeliness = shopInfo.getExpressList().get(0).getExpressTimeless();
                // preText and alertText are joined with no separator, and the color span covers
                // the whole string.
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(expressTimeliness.preText + expressTimeliness.alertText);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE59E45")), 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                bottomText.setText(stringBuilder);
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the shop's curShopId and the current address id, and turns
                        // location off. Both address layouts use the same code 100.
                        Intent intent = new Intent(getContext(), ChooseAddressDialogActivity.class);
                        intent.putExtra("ORDER_SHOP_ID", shopInfo.getShopBase().curShopId);
                        intent.putExtra("OLD_ADDRESS_ID", addressId);
                        intent.putExtra("NEED_LOCATION", false);
                        ((Activity) getContext()).startActivityForResult(intent, 100);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // The empty-string concatenation turns a null address id into "null".
                        hashMap.put("addressId", "" + buyerAddress.address_id);
                        TransactionUtil.commitClickEvent("trade_address", hashMap);
                    }
                });
            } else {
                // Fallback layout: the address is on the top line and the name and phone are below
                // it.
                topText.setText(buyerAddress.address_str);
                bottomText.setVisibility(VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append(buyerAddress.buyer_name).append(" ").append(buyerAddress.phone);
                bottomText.setText(sb);
                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ChooseAddressDialogActivity.class);
                        intent.putExtra("ORDER_SHOP_ID", shopInfo.getShopBase().curShopId);
                        intent.putExtra("OLD_ADDRESS_ID", addressId);
                        intent.putExtra("NEED_LOCATION", false);
                        ((Activity) getContext()).startActivityForResult(intent, 100);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("addressId", "" + buyerAddress.address_id);
                        TransactionUtil.commitClickEvent("trade_address", hashMap);
                    }
                });
            }
        }
    }
}
