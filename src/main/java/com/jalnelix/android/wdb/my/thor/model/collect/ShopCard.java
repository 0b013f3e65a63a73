/*
 * Declares the card type codes, 21 to 31 plus 41, that implementers such as RecentShop report
 * through getCardType.
 */
package com.jalnelix.android.wdb.my.thor.model.collect;

public interface ShopCard {
    int TYPE_CARD_NORMAL = 21;
    int TYPE_CARD_MORE = 22;
    int TYPE_CARD_GUESS_TITLE = 23;
    int TYPE_CARD_RECENT_TITLE = 24;
    int TYPE_CARD_RECENT = 25;
    int TYPE_CARD_RECENT_DIVI = 26;
    int TYPE_CARD_TITLE = 27;
    int TYPE_CARD_RECOMMEND = 28;
    int TYPE_CARD_RECOMMEND_TITLE = 29;
    int TYPE_CARD_NOTHING = 30;
    int TYPE_CARD_FOLLOW_USER = 31;
    int TYPE_CARD_RECENT_DIVI2 = 41;

    int getCardType();
}
