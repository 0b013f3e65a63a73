package melrelor.deliveryholder;

import android.view.View;

/**
 * A shop's discount row of the confirm-order list; it is the discount row with its picker.
 */
public class ShopDiscountViewHolder extends DiscountViewHolder {

    public ShopDiscountViewHolder(View itemView) {
        super(itemView);
    }
}
