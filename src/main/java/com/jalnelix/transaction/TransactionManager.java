package com.jalnelix.transaction;

/**
 * Another older entry of the trade module: opens an item's sku dialog through WdTransaction.
 */
public class TransactionManager {

    private static final TransactionManager INSTANCE = new TransactionManager();

    public static TransactionManager getInstance() {
        return INSTANCE;
    }

    /**
     * buyType "1" adds to the cart, "2" buys now.
     */
    public void openSku(String itemId, String buyType) {
        WdTransaction.getInstance().showSkuDialog(itemId, buyType);
    }
}
