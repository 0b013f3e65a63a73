/*
 * Holds the order form part of the confirm-order list. The constructor finds the address, ID, tax,
 * payment, points, delivery type, phone and delivery time views and exposes them as public fields
 * for other code to fill. Fields such as shopInfo, deliverTimestamp and countryCodeValue carry
 * state without being set here. The holder registers itself with a message bus so that an
 * update_country_code message changes the shown dial code, and setSelectedStyle switches a
 * delivery-type tab between its selected and normal look.
 */
package melrelor.deliveryholder;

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

public class OrderFormViewHolder extends RecyclerView.ViewHolder {

    /**
     * Route names matched by the bus's subscribe annotations; updateCountryCode listens on the
     * country code route.
     */
    public static final String ROUTE_UPDATE_COUNTRY_CODE = "update_country_code";
    public static final String ROUTE_UPDATE_SELECT_TIME = "update_select_time";

    public PersonalAddressView addressView;
    public LinearLayout idCardLayout;
    public ContentBoldEditTextView idCodeEdit;
    public LinearLayout taxIdLayout;
    public TextView taxIdText;
    public PayMethodView payMethodView;
    public ViewGroup integralLayout;

    public View logisticsLayout;
    public ShopDeliveryView pickupDeliveryView;
    public TextView logisticsText;
    public TextView takeoutText;
    public TextView pickupText;

    public View deliveryTypeLayout;
    public LinearLayout customLayout;
    public View addressLayout;
    public LinearLayout receivePhoneLayout;
    public ContentBoldEditTextView receivePhoneEdit;
    public TextView countryCodeText;
    public LinearLayout deliverTimeLayout;
    public TextView deliverTimeText;
    public boolean taxIdRequired;
    public ShopInfo shopInfo;
    public Long deliverTimestamp;
    public String countryCodeValue;
    public LinearLayout taxHintLayout;
    public TextView taxHintText;

    public OrderFormViewHolder(View itemView, ViewGroup parent) {
        super(itemView);
        // Registration sits in finally, so the holder subscribes to messages even if a view lookup
        // or the outline setup throws; the exception still propagates out of the constructor.
        try {
            // 个人信息
            addressView = itemView.findViewById(R.id.address);
            idCardLayout = itemView.findViewById(R.id.id_card_area);
            idCodeEdit = itemView.findViewById(R.id.id_code_edit);
            taxIdLayout = itemView.findViewById(R.id.tax_id_ll);
            taxIdText = itemView.findViewById(R.id.tax_id_tv);

            // 付款方式
            payMethodView = itemView.findViewById(R.id.pay_method);

            // 积分抵扣
            integralLayout = itemView.findViewById(R.id.ll_integral);

            // 配送方式
            logisticsText = itemView.findViewById(R.id.tv_wuliu);
            takeoutText = itemView.findViewById(R.id.tv_waimai);
            pickupText = itemView.findViewById(R.id.tv_ziti);
            logisticsLayout = itemView.findViewById(R.id.layout_wuliu);
            pickupDeliveryView = itemView.findViewById(R.id.layout_ziti);

            deliveryTypeLayout = itemView.findViewById(R.id.layout_delivery_type);
            customLayout = itemView.findViewById(R.id.custom_view);
            addressLayout = itemView.findViewById(R.id.ll_address);
            // View outlines and outline clipping exist from API 21 on; on older versions no
            // clipping outline is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                addressLayout.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // Computed on each outline query from the view's current size, so the 12dp
                        // rounded rectangle follows layout changes; setClipToOutline then cuts the
                        // children to that shape.
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12));
                    }
                });
                addressLayout.setClipToOutline(true);
            }

            receivePhoneLayout = itemView.findViewById(R.id.receive_phone_number_content);
            receivePhoneEdit = itemView.findViewById(R.id.receive_phone_number_edt);
            countryCodeText = itemView.findViewById(R.id.country_code_tv);

            deliverTimeLayout = itemView.findViewById(R.id.deliver_time_content);
            deliverTimeText = itemView.findViewById(R.id.tv_delivery_time);

            taxHintLayout = itemView.findViewById(R.id.tax_hint_id_ll);
            taxHintText = itemView.findViewById(R.id.tax_hint_content_id_tv);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Marks a tab as selected or not and sets a matching color and weight: selected tabs are bold
     * with the first color, unselected ones regular with the second.
     */
    public void setSelectedStyle(TextView textView, boolean selected){
        textView.setSelected(selected);
        final int selectedColor = 0xFFF2263F;
        final int normalColor = 0xFF333333;
        textView.setTextColor(selected ? selectedColor : normalColor);
        if(selected){
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Called by the message bus for messages on the country code route. Values that are not
     * TransactionCountryInfo are ignored, and countryCode 44 would be shown as "+44".
     */
    @WDSubscribe(route = ROUTE_UPDATE_COUNTRY_CODE)
    public void updateCountryCode(WDMessage message){
        // countryCodeText is null if the layout has no view with that id, since findViewById
        // returns null for missing ids.
        if(countryCodeText != null){
            if (message.getValue() instanceof TransactionCountryInfo){
                TransactionCountryInfo transactionCountryInfo = (TransactionCountryInfo)message.getValue();
                countryCodeText.setText("+"+transactionCountryInfo.countryCode);
            }
        }
    }

}
