/*
 * Holds the views of the order-confirmation header: address, ID card, tax info, payment method,
 * points, delivery-type tabs, phone entry and delivery time. The constructor only looks up views,
 * rounds the address card's corners and registers the holder with `WDMessager`. Outside code fills
 * these public fields and does the binding. The holder updates itself only for country-code
 * messages, which arrive through the `@WDSubscribe` method.
 */
package com.jalnelix.transaction.order.holder;

import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.PayMethodView;
import com.jalnelix.transaction.order.PersonalAddressView;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.jalnelix.transaction.widget.ShopDeliveryView;

/**
 * 头布局
 */
public class ViewHolderHeader extends RecyclerView.ViewHolder {

    public static final String ROUTE_UPDATE_COUNTRY_CODE = "update_country_code";
    public static final String ROUTE_UPDATE_SELECT_TIME = "update_select_time";
    public PersonalAddressView addressView;
    public LinearLayout idCardArea;
    public ContentBoldEditTextView idCodeEdit;
    public LinearLayout taxIdLayout;
    public TextView taxIdText;
    public PayMethodView payMethodView;
    public ViewGroup integralLayout;
    public View deliveryInfoLayout;
    public ShopDeliveryView storeInfoView;
    public TextView expressTab;
    public TextView pickupTab;
    public TextView storeTab;
    public View deliveryTypeLayout;
    public LinearLayout customInfoLayout;
    public View addressLayout;

    //带填写手机号
    public LinearLayout receivePhoneLayout;
    public ContentBoldEditTextView receivePhoneEdit;
    public TextView countryCodeText;

    //送达时间
    public LinearLayout deliverTimeLayout;
    public TextView deliveryTimeText;

    public ShopInfo shopInfo;
    public String selectedTimeText;
    public Long selectedTimestamp;
    public boolean selected;

    public LinearLayout taxHintLayout;
    public TextView taxHintText;

    /**
     * Styles a delivery tab: when selected it is marked selected, colored 0xFFF2263F and bold;
     * otherwise it is colored 0xFF333333 in the normal typeface.
     */
    public void applySelectedStyle(TextView textView, boolean b) {
        textView.setSelected(b);
        textView.setTextColor(b ? 0xFFF2263F : 0xFF333333);
        if (b)
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        else
            textView.setTypeface(Typeface.DEFAULT);
    }

    public ViewHolderHeader(View itemView, ViewGroup parent) {
        super(itemView);
        // The finally block registers the holder with the messenger even if a lookup throws, for
        // example a cast error when the layout's view type differs from the field type.
        try {
            addressView = itemView.findViewById(R.id.address);
            idCardArea = itemView.findViewById(R.id.id_card_area);
            idCodeEdit = itemView.findViewById(R.id.id_code_edit);

            // 发票抬头
            taxIdLayout = itemView.findViewById(R.id.tax_id_ll);
            taxIdText = itemView.findViewById(R.id.tax_id_tv);

            payMethodView = itemView.findViewById(R.id.pay_method);
            integralLayout = itemView.findViewById(R.id.ll_integral);

            deliveryInfoLayout = itemView.findViewById(R.id.layout_wuliu);
            storeInfoView = itemView.findViewById(R.id.layout_ziti);
            expressTab = itemView.findViewById(R.id.tv_wuliu);
            pickupTab = itemView.findViewById(R.id.tv_waimai);
            storeTab = itemView.findViewById(R.id.tv_ziti);
            deliveryTypeLayout = itemView.findViewById(R.id.layout_delivery_type);
            customInfoLayout = itemView.findViewById(R.id.custom_view);

            addressLayout = itemView.findViewById(R.id.ll_address);

            // Outline clipping needs API 21, so older devices show square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addressLayout.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The outline is recomputed from the view's current width and height, with
                        // a 12dp corner radius converted to pixels.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12));
                    }
                });
                // Without clipping to the outline the rounded rect would only shape the shadow,
                // and the children would still draw square corners.
                addressLayout.setClipToOutline(true);
            }

            //带填写手机号
            receivePhoneLayout = itemView.findViewById(R.id.receive_phone_number_content);
            receivePhoneEdit = itemView.findViewById(R.id.receive_phone_number_edt);
            countryCodeText = itemView.findViewById(R.id.country_code_tv);
            deliverTimeLayout = itemView.findViewById(R.id.deliver_time_content);
            deliveryTimeText = itemView.findViewById(R.id.tv_delivery_time);

            taxHintLayout = itemView.findViewById(R.id.tax_hint_id_ll);
            taxHintText = itemView.findViewById(R.id.tax_hint_content_id_tv);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    @WDSubscribe(route = ROUTE_UPDATE_COUNTRY_CODE)
    public void updateCountryCode(final WDMessage message) {
        if (countryCodeText != null && message.getValue() instanceof TransactionCountryInfo) {
            TransactionCountryInfo countryInfo = (TransactionCountryInfo) message.getValue();
            countryCodeText.setText("+" + countryInfo.countryCode);
        }
    }

}
