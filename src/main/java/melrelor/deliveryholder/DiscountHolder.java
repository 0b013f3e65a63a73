/*
 * Shows one order-level discount in a DiscountItemView and, when there is something to choose,
 * makes it open the selection through ConfirmOrderCallback. The shop id handed to the callback is
 * read from the first shop in the confirm-order response at tap time, or left empty.
 */
package melrelor.deliveryholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.ConfirmOrderAdapter;
import com.jalnelix.transaction.order.DiscountItemView;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;

public class DiscountHolder extends RecyclerView.ViewHolder{

    public DiscountItemView discountView;

    public DiscountHolder(View itemView) {
        super(itemView);

        discountView = itemView.findViewById(R.id.discount_item);
    }

    public void bind(String shopId, final TransactionDiscount discount, ConfirmOrderAdapter.ConfirmOrderCallback callback,
         final ConfirmOrderRespProxyDTO proxyDto
    ) {
        discountView.setData(discount);
        // The view is tappable only if there are unavailable options to show or at least two
        // options. Example: no unavailable options and one option gives not clickable; two options
        // gives clickable.
        if ((CollectionUtil.isEmpty(discount.getUnOptionList())
                && (CollectionUtil.isEmpty(discount.getOptionList()) || discount.getOptionList().size() <= 1))) {
            discountView.setClickable(false);
        } else {
            discountView.setClickable(true);
            discountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tempShopId = "";
                    // Falls back to an empty id when there is no response or it has no shops.
                    if (proxyDto != null && !CollectionUtil.isEmpty(proxyDto.getShopProxyDTOs())) {
                        tempShopId = ((ShopInfo) proxyDto.getShopProxyDTOs().get(0)).getShopBase().cShopId;
                    }
                    // callback must be non-null by the time the view is tapped.
                    callback.onDiscountTextSelected(discount, tempShopId);
                }
            });
        }

    }
}
