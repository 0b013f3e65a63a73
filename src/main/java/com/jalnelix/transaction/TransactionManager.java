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

    private String orderItems;
    private String orderPrice;
    private String orderSourceId;
    private String orderExt;
    private String orderFrom;

    /**
     * Keeps the order that a buy-now is about to create: items is "itemId_count_skuId", as the
     * order confirm page takes them, with its price, source, extra and channel ("1" an order channel).
     */
    public void saveOrderInfo(String items, String price, String sourceId, String ext, String from) {
        orderItems = items;
        orderPrice = price;
        orderSourceId = sourceId;
        orderExt = ext;
        orderFrom = from;
    }
}
