/*
 * Static entry point that opens the shopping cart through the shared transaction instance.
 */
package melrelor.shop3;

import com.jalnelix.transaction.WdTransaction;

public class CartLauncher {

    private CartLauncher() {
    }

    public static void openShoppingCart() {
        WdTransaction.getInstance().showShoppingCart();

    }

}
