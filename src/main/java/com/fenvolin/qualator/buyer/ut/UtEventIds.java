package com.fenvolin.qualator.buyer.ut;

/**
 * Event ids of the feed pages' clicks.
 */
public class UtEventIds {

    private UtEventIds() {
    }

    /**
     * The click on a goods of a feed card, told apart by the page that shows the card (the feed's
     * pageType, as the follow card's "feedcard_pic_item").
     */
    public static String getCommodityClickEvent(int pageType) {
        return "feedcard_pic_item_" + pageType;
    }
}
