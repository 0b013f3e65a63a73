package melrelor.discount;

import com.jalnelix.transaction.vap.buy.model.ShopDiscount;
import com.jalnelix.transaction.vap.buy.model.TransactionDiscount;

/**
 * Told which discount row of the amount detail the buyer chose: a platform discount, or one of a
 * shop.
 */
public interface SkuDiscountCallback {

    void platformDiscountSel(TransactionDiscount discount, String extra);

    void discountSel(ShopDiscount discount);
}
