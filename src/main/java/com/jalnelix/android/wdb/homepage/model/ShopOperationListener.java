package com.jalnelix.android.wdb.homepage.model;

/**
 * Told by the shop cards when a shop was collected or operated on, or one of its items clicked.
 */
public interface ShopOperationListener {
    void collectShopSucess(int position);

    void operateShop(int position, long operateTime, int itemIndex);

    void clickItem(int position, String itemId);

    /**
     * The card holders hand their item index on as text; it is the card's front type.
     */
    default void operateShop(int position, long operateTime, String itemIndex) {
        int index;
        try {
            index = Integer.parseInt(itemIndex);
        } catch (NumberFormatException e) {
            index = -1;
        }
        operateShop(position, operateTime, index);
    }
}
